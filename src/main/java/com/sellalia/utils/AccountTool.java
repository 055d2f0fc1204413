/*
 * Stores and loads an Account in SPUtils as Base64-encoded JSON. getUser also accepts values
 * stored as plain JSON and tells the two formats apart by encoding again. All three public methods
 * go through getKey, so they address the same entry for a given key and environment.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Account;

public class AccountTool {

    public static void clearUser(SPUtils spUtils,String accountKey){
        spUtils.clear(getKey(accountKey));
    }

    public static Account getUser(Gson mGson, SPUtils spUtils,String accountKey){
        String accountJson = spUtils.getKeyStringValue(getKey(accountKey),"");
        String accountDecode;
        Account account = null;
        // If Base64 decoding throws, the stored text is parsed as plain JSON instead, and a JSON
        // syntax error there gives null.
        try {
            accountDecode = Base64Util.decode(accountJson);
        }catch (Exception e){
            L.e(e.getMessage());
            try {
                account = mGson.fromJson(accountJson, Account.class);
            }catch (JsonSyntaxException jsonE){
                L.e(jsonE.getMessage());
            }

            return account;
        }
        if (TextUtils.isEmpty(accountDecode)){
           account = mGson.fromJson(accountJson, Account.class);
        }else {
            //解密成功，判断是加密前还是加密后的
            String accountEncode = Base64Util.encode(accountDecode);
            // Plain JSON can sometimes decode as Base64 without error, so the decoded text is used
            // only if encoding it again reproduces the stored string; trim ignores the line break
            // that Base64.DEFAULT appends.
            if (TextUtils.equals(accountJson.trim(),accountEncode.trim())){
                account = mGson.fromJson(accountDecode, Account.class);
            }else {
                account = mGson.fromJson(accountJson, Account.class);
            }
        }
         return account;
    }

    public static void saveUser(Account account,Gson mGson,SPUtils spUtils,String accountKey){
        // The caller's own Account object has its accPwd blanked before it is serialized.
        account.accPwd = "";
        String accountJson = mGson.toJson(account);
        spUtils.saveKey(getKey(accountKey), Base64Util.encode(accountJson));
    }

    private static String getKey(String oldKey){
        String newKey = oldKey;
        // Keys change only when environment switching is supported and environmentName is 1, e.g.
        // GP_Account_x becomes GP_Account_FZ_x.
        if (QlMobileApp.getInstance().mConfigInfo.isChangeEnvironmentSupported() && QlMobileApp.getInstance().environmentName == 1){
            if (oldKey.contains("QQ_Account")){
                newKey = oldKey.replace("QQ_Account", "QQ_Account_FZ");
            }else if (oldKey.contains("GP_Account")){
               newKey = oldKey.replace("GP_Account","GP_Account_FZ");
            }
        }
        return newKey;
    }

}
