/*
 * Wraps the "ql_data" SharedPreferences file in a process-wide singleton; saveKey,
 * getKeyStringValue and clear(String) use a separate "Account_info" file instead. When environment
 * switching is supported and environmentName is 1, getString, putString, getInt(String) and putInt
 * redirect selected keys to "_fz"/"_FZ" variants, so each environment keeps its own values in one
 * file. putString can Base64-encode or AES-encrypt values before saving. The New variants skip
 * that redirection, and all of them except putArrayNew write with commit instead of apply.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeLoginBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPUtils {

	/**
	 * These are static, so the file and the single shared Editor outlive any instance field. Every
	 * write method queues on this one Editor, so pending edits from one call are flushed by
	 * whichever apply or commit comes next.
	 */
	private static SharedPreferences saveInfo;
	private static Editor saveEditor;
	private static SPUtils spUtils;
	public static final String FILE_NAME = "ql_data";
	public static final String RISK_TIP_TIME = "risk_tip_time";
	/**
	 * Only the context from the first getInstance call is kept; contexts passed by later callers
	 * are ignored.
	 */
	private Context context;

	private SPUtils(Context context) {
		saveInfo = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		saveEditor = saveInfo.edit();
		this.context = context;
	}
	
	/**
	 * Applies only to "qqlogin_info" and "gplogin_info". The value must be TradeLoginBean JSON;
	 * its tradePwd is blanked and the re-serialized JSON is stored AES-encrypted. getString does
	 * not reverse this step, and other keys pass through unchanged.
	 */
	private String getAESValue(String key, String value){
		if(TextUtils.equals(key, "qqlogin_info") || TextUtils.equals(key, "gplogin_info")){
            TradeLoginBean tradeLoginBean = new Gson().fromJson(value, TradeLoginBean.class);
            tradeLoginBean.tradePwd = "";
            value = AesUtil.encryptDefault(new Gson().toJson(tradeLoginBean));
        }
		return value;
	}

	/**
	 * Decodes only when re-encoding gives back the same trimmed text and the decoded text has a
	 * printable character, so values that merely look like Base64 (and binary checksums kept as
	 * Base64, e.g. 16 zero bytes) are returned as stored. This runs for every key read by getString.
	 */
	private String getBase64DecodeValue(String value) {
		L.i("getBase64DecodeValue", "getBase64DecodeValue>>>value:" + value);
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		String decodeValue;
		try {
			decodeValue = Base64Util.decode(value);
			L.i("getBase64DecodeValue", "getBase64DecodeValue>>>decodeValue:" + decodeValue);
		} catch (Exception e) {
			return value;
		}
		if (TextUtils.isEmpty(decodeValue) || !TextUtils.isGraphic(decodeValue)) {
			return value;
		}
		String encodeValue = Base64Util.encode(decodeValue);
		L.i("getBase64DecodeValue", "getBase64DecodeValue>>>encodeValue:" + encodeValue);
		if (!TextUtils.equals(encodeValue.trim(), value.trim())) {
			return value;
		}
		L.i("getBase64DecodeValue", "getBase64DecodeValue>>>true:" + decodeValue);
		return decodeValue;
	}

	public static synchronized SPUtils getInstance(Context context) {
		if (spUtils == null) {
			spUtils = new SPUtils(context);
		}
		return spUtils;
	}

	public boolean contains(String key) {
		return saveInfo.contains(key);
	}

	/**
	 * Redirects the key through getKey, unlike getInt(key, defValue), so the two overloads can
	 * read different entries for the same key name.
	 */
	public int getInt(String key) {
		key = getKey(key);
		return saveInfo.getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return saveInfo.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		key = getKey(key);
		saveEditor.putInt(key, value);
		saveEditor.apply();
	}

	public void putIntNew(String key, int value) {
		saveEditor.putInt(key, value);
		saveEditor.commit();
	}

	/**
	 * Replaces every occurrence of the marker inside the key, so "QQACCOUNTVELUE_1" becomes
	 * "QQACCOUNTVELUE_FZ_1". Only one marker is handled, and QQ is checked before GP.
	 */
	private String getKey(String key) {
		if (QlMobileApp.getInstance().mConfigInfo.isChangeEnvironmentSupported() && QlMobileApp.getInstance().environmentName == 1) {
			if (key.contains("QQACCOUNTVELUE")) {
				key = key.replace("QQACCOUNTVELUE", "QQACCOUNTVELUE_FZ");
			} else if (key.contains("GPACCOUNTVELUE")) {
				key = key.replace("GPACCOUNTVELUE", "GPACCOUNTVELUE_FZ");
			}
		}
		return key;
	}

	public String getString(String key) {
		if (QlMobileApp.getInstance().mConfigInfo != null && QlMobileApp.getInstance().mConfigInfo.isChangeEnvironmentSupported() && QlMobileApp.getInstance().environmentName == 1) {
			// Remaps exact matches of seven keys; for example, "zx_data" reads "zx_data_fz". This
			// table must match the one in putString, or reads and writes go to different entries.
			switch (key) {
				case "account_qq":
					key = "account_qq_fz";
					break;
				case "account_gp":
					key = "account_gp_fz";
					break;
				case "select_addr_hq":
					key = "select_addr_hq_fz";
					break;
				case "select_addr_trade_qq":
					key = "select_addr_trade_qq_fz";
					break;
				case "select_addr_trade_gp":
					key = "select_addr_trade_gp_fz";
					break;
				case "zx_data":
					key = "zx_data_fz";
					break;
				case "is_add":
					key = "is_add_fz";
					break;
				default:
					break;
			}
		}
		// A missing key gives "", which getBase64DecodeValue returns unchanged.
		return getBase64DecodeValue(saveInfo.getString(key, ""));
	}

	public void putString(String key, String value) {
		if (QlMobileApp.getInstance().mConfigInfo != null && QlMobileApp.getInstance().mConfigInfo.isChangeEnvironmentSupported() && QlMobileApp.getInstance().environmentName == 1) {
			switch (key) {
				case "account_qq":
					key = "account_qq_fz";
					break;
				case "account_gp":
					key = "account_gp_fz";
					break;
				case "select_addr_hq":
					key = "select_addr_hq_fz";
					break;
				case "select_addr_trade_qq":
					key = "select_addr_trade_qq_fz";
					break;
				case "select_addr_trade_gp":
					key = "select_addr_trade_gp_fz";
					break;
				case "zx_data":
					key = "zx_data_fz";
					break;
				case "is_add":
					key = "is_add_fz";
					break;
				default:
					break;
			}
		}
		// Only "phone" is encoded before saving, so getString's round-trip check decodes it back
		// on read.
		if (TextUtils.equals("phone", key)) {
			value =  Base64Util.encode(value);
		}
		value = getAESValue(key, value);
		saveEditor.putString(key, value);
		saveEditor.apply();
	}

	/**
	 * Writes synchronously with commit and skips both the key redirection and the phone encoding,
	 * but the login-key AES step still applies.
	 */
	public void putStringNew(String key, String value) {
		value = getAESValue(key, value);
		saveEditor.putString(key, value);
		saveEditor.commit();
	}

	public float getFloat(String key, float defValue) {
		return saveInfo.getFloat(key, defValue);
	}

	public void putFloat(String key, float s) {
		saveEditor.putFloat(key, s);
		saveEditor.apply();
	}

	public boolean getBoolean(String key) {
		return saveInfo.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return saveInfo.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean s) {
		saveEditor.putBoolean(key, s);
		saveEditor.apply();
	}

	public void putBooleanNew(String key, boolean s) {
		saveEditor.putBoolean(key, s);
		saveEditor.commit();
	}

	public void remove(String key) {
		saveEditor.remove(key);
		saveEditor.apply();
	}

	public void removeNew(String key) {
		saveEditor.remove(key);
		saveEditor.commit();
	}

	/**
	 * Lists are stored as a count key plus one key per index. Saving a shorter list leaves the old
	 * higher-index entries in the file, but loading reads only up to the stored count; for
	 * example, saving [5, 7, 9] and then [1] stores a count of 1 and loads [1].
	 */
	public List<Integer> loadHybjFiledArray() {
		List<Integer> stringList = new ArrayList<>();
		int size = saveInfo.getInt("hybj_filed_num", 0);
		for (int i = 0; i < size; i++) {
			stringList.add(saveInfo.getInt("hybj_filed_id_" + i, 0));
		}
		return stringList;
	}

	public void saveHybjFiledArray(List<Integer> intArrays) {
		if (intArrays == null) {
			return;
		}
		int size = intArrays.size();
		saveEditor.putInt("hybj_filed_num", size);
		for (int i = 0; i < size; i++) {
			saveEditor.putInt("hybj_filed_id_" + i, intArrays.get(i));
		}
		saveEditor.apply();
	}

	public List<Integer> loadTxbjFiledArray() {
		List<Integer> stringList = new ArrayList<>();
		int size = saveInfo.getInt("txbj_filed_num", 0);
		for (int i = 0; i < size; i++) {
			stringList.add(saveInfo.getInt("txbj_filed_id_" + i, 0));
		}
		return stringList;
	}

	public void saveTxbjFiledArray(List<Integer> intArrays) {
		if (intArrays == null) {
			return;
		}
		int size = intArrays.size();
		saveEditor.putInt("txbj_filed_num", size);
		for (int i = 0; i < size; i++) {
			saveEditor.putInt("txbj_filed_id_" + i, intArrays.get(i));
		}
		saveEditor.apply();
	}

	public void putArray(List<String> values, String arrayName) {
		// A null or empty list is ignored, leaving any existing array as it was. putArrayNew
		// instead writes a count of 0 for an empty list, and it also uses apply.
		if (values == null || values.size() == 0) {
			return;
		}
		int size = values.size();
		saveEditor.putInt(arrayName + "_num", size);
		for (int i = 0; i < size; i++) {
			saveEditor.putString(arrayName + "_id_" + i, values.get(i));
		}
		saveEditor.apply();
	}

	public void putArrayNew(List<String> values, String arrayName) {
		if (values == null) {
			return;
		}
		int size = values.size();
		saveEditor.putInt(arrayName + "_num", size);
		for (int i = 0; i < size; i++) {
			saveEditor.putString(arrayName + "_id_" + i, values.get(i));
		}
		saveEditor.apply();
	}

	public List<String> getArray(String arrayName) {
		List<String> value = new ArrayList<>();
		int size = saveInfo.getInt(arrayName + "_num", 0);
		for (int i = 0; i < size; i++) {
			// Missing items read as "". Values are returned raw, without getString's decoding or
			// key redirection.
			value.add(saveInfo.getString(arrayName + "_id_" + i, ""));
		}
		return value;
	}

	/**
	 * Removes the items and "_num", so getArray then returns an empty list.
	 */
	public void clearArray(String arrayName) {
		int size = saveInfo.getInt(arrayName + "_num", 0);
		for (int i = 0; i < size; i++) {
			saveEditor.remove(arrayName + "_id_" + i);
		}
		saveEditor.remove(arrayName + "_num");
		saveEditor.apply();
	}

	/**
	 * Clears only "ql_data"; the "Account_info" file used by saveKey is left intact.
	 */
	public void clear() {
		saveEditor.clear();
		saveEditor.apply();
	}

	public Map<String, ?> getAll() {
		return saveInfo.getAll();
	}

	/**
	 * Reads the "Account_info" file directly, with no key redirection or decoding.
	 */
	public String getKeyStringValue(String key, String defaultValue) {
		SharedPreferences accountInfo = context.getSharedPreferences("Account_info",
				Context.MODE_PRIVATE);
		String result = null;
		if (accountInfo != null) {
			result = accountInfo.getString(key, defaultValue);
		}
		return result;
	}

	public void saveKey(String key, String value) {
		SharedPreferences accountInfo = context.getSharedPreferences("Account_info",
				Context.MODE_PRIVATE);
		if (accountInfo != null) {
			Editor edit = accountInfo.edit();
			edit.putString(key, value);
			edit.apply();
		}
	}

	public boolean isShowPingCangData() {
		// Defaults to the keep_one_day text when unset. The result is false only when the stored
		// value equals the don_not_show string resource as resolved for the current locale.
		String pcnum = saveInfo.getString("POSITION_FILTER_SETTINGS", context.getResources().getString(R.string.keep_one_day));
		return StringUtils.isEmpty((CharSequence) pcnum) || !StringUtils.equals(pcnum, context.getResources().getString(R.string.don_not_show));
	}

	/**
	 * Removes one key from "Account_info", not from "ql_data" as clear() does.
	 */
	public void clear(String key) {
		SharedPreferences accountInfo = context.getSharedPreferences("Account_info",
				Context.MODE_PRIVATE);
		if (accountInfo != null) {
			Editor edit = accountInfo.edit();
			edit.remove(key);
			edit.apply();
		}
	}
}
