/*
 * A lazily created singleton looks up a push registration id through an ARouter-provided
 * IJpushService. When the trading config enables the feature, it then builds a YunAccountBean from
 * the current account. initJpushId must run before buildAccountBean, since the latter copies
 * jpushId and passes the stored context to its toast; both are null otherwise.
 */
package com.brisavex.yun.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.yun.bean.YunAccountBean;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.router.IJpushService;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.ToastUtils;

public class PushManager {
    private String jpushId;
    private Context context;
    private static PushManager instance;

    public YunAccountBean accountBean;

    /**
     * Synchronized so two threads calling this at once still get one shared instance.
     */
    public static synchronized PushManager getInstance(){
        if(instance==null){
            instance=new PushManager();
        }
        return instance;
    }

    public void initJpushId(Context context){
        this.context=context;
        // When no service implementation is found, jpushId keeps its previous value, which is null
        // if it was never set.
        IJpushService mJpushService = ARouter.getInstance().navigation(IJpushService.class);
        if (mJpushService != null) {
            this.jpushId = mJpushService.getRegistrationId(this.context);
            L.i("jpushId","jpushId:"+jpushId);
        }
    }

    public void buildAccountBean(){

        MIniFile mFile=QlMobileApp.getInstance().getMIniFile();

        int supportFlag = mFile.ReadInt("期权云单","support",0);
        String javaUrl = mFile.ReadString("期权云单","javaUrl","");

        // Both conditions must hold, support exactly 1 and a non-empty javaUrl; otherwise
        // accountBean is left as it was, null on the first call.
        if(supportFlag==1&&!TextUtils.isEmpty(javaUrl)){
            // Each successful call replaces the bean, so stockAccountList starts empty and does
            // not accumulate across calls.
            accountBean=new YunAccountBean();
            AccountInfo mCurAccount = QlMobileApp.getInstance().qqAccountInfo;
            accountBean.accountId=mCurAccount.mBasicInfo.ZJZH;
            accountBean.accountType=2;
            accountBean.jiguangPushId=jpushId;
            accountBean.password=mCurAccount.mBasicInfo.PassWord;
            // Adds one entry per shareholder account, copying its market code and account number
            // in list order.
            for(AccountInfo.StockHolderInfo stockHolderInfo:mCurAccount.gdzhList){
                YunAccountBean.StockAccountListBean	bean=new YunAccountBean.StockAccountListBean();
                bean.exchange=stockHolderInfo.jysc;
                bean.stockAccount=stockHolderInfo.gdzh;
                accountBean.stockAccountList.add(bean);
            }

            // The bean is still kept with an empty push id; the user only sees a warning.
            if(TextUtils.isEmpty(accountBean.jiguangPushId)){
                ToastUtils.showToast(context,"极光注册失败");
            }
        }
    }


    private PushManager(){

    }
}
