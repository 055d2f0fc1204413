/*
 * Shows a privacy and disclaimer agreement dialog when it is needed, stores the user's answer in
 * shared preferences and reports the outcome through a RiskOnclickLisenner. One shared instance
 * keeps the activity, listener, app reference, pageType and type from the latest
 * showDialogRiskWarning call, and the other dialog methods read those fields, so that call must
 * come first. Depending on the id from getQSIDFromMIniFile, the dialog shows either a text with
 * clickable protocol links or a checklist in which every entry must be ticked before confirm is
 * enabled. Confirming saves consent and calls confirm(type). Declining exits the app, goes back,
 * calls cancel or opens a follow-up notice.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TipInfor;

import java.util.ArrayList;
import java.util.List;

public class RiskWarningDialogUtils {

    /**
     * Lazily created shared instance. Only getInstance is synchronized, and every call to
     * showDialogRiskWarning overwrites the fields below, so the instance holds the state of one
     * dialog at a time.
     */
    private static RiskWarningDialogUtils mRiskWarningDialogUtils;
    /**
     * The main agreement dialog. It is kept so the next showDialogRiskWarning can dismiss it
     * first, which stops agreement dialogs from stacking.
     */
    private AlertDialog alertDialog;
    /**
     * Protocol entries from HqUtil.getPrivacyProtocol, replaced on each show that reaches the
     * dialog. The checklist scan uses its size as the number of entries to check.
     */
    private List<TipInfor> tipInfors = new ArrayList<>();
    /**
     * First protocol entry for the link-text layouts. It is assigned only when the list is
     * non-empty and otherwise keeps the value from an earlier call.
     */
    private TipInfor tipInfor = null;
    private Adapter<TipInfor> tipInforAdapter;
    protected MIniFile iniFile;
    private QlMobileApp qlApp;
    private Activity activity;
    private RiskOnclickLisenner riskOnclickLisenner;
    /**
     * Chooses what cancel does on the id-49 path: 0 calls confirm, 1 presses back, any other value
     * calls cancel. The two-argument overload leaves the earlier value in place.
     */
    private int pageType = 0;
    /**
     * Passed back through confirm(type). Only the four-argument overload sets it.
     */
    private int type = 0;

    public static synchronized RiskWarningDialogUtils getInstance() {
        if (mRiskWarningDialogUtils == null) {
            mRiskWarningDialogUtils = new RiskWarningDialogUtils();
        }
        return mRiskWarningDialogUtils;
    }

    /**
     * Builds the checklist. Confirm starts grey, each checkbox change first disables it, and it is
     * re-enabled in blue only when the change is a check and every entry is checked. For example,
     * with three entries, ticking the third after the first two enables confirm, and unticking any
     * one disables it again.
     */
    private void initListviewAdapter(ListView listView, Button confirmBtn) {
        confirmBtn.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_gray));
        tipInforAdapter = new Adapter<TipInfor>(activity, new int[]{R.layout.dialog_tip_item}) {
            @Override
            protected void convert(AdapterHelper helper, final TipInfor item) {
                // A null entry leaves its row unbound.
                if (item == null)
                    return;
                CheckBox chkBox = (CheckBox) helper.findView(R.id.item_check);
                TextView tvItemName = (TextView) helper.findView(R.id.item_name);
                tvItemName.setText(StringUtils.isEmpty((CharSequence) item.title) ? "" : item.title);

                // The new state is written back to the TipInfor so the scan below sees the latest
                // value of every row.
                chkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.isChecked = isChecked;
                    confirmBtn.setEnabled(false);
                    confirmBtn.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_gray));
                    if (isChecked) {
                        // the confirm button is enabled only once every item is checked
                        boolean isBtnEnable = true;
                        // Counts up to tipInfors.size() but reads adapter items. Both hold the
                        // same entries because replaceAll loads tipInfors after the adapter is
                        // attached.
                        for (int i = 0; i < tipInfors.size(); i++) {
                            if (!tipInforAdapter.getItem(i).isChecked) {
                                isBtnEnable = false;
                            }
                        }
                        if (isBtnEnable) {
                            confirmBtn.setEnabled(true);
                            confirmBtn.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_blue));
                        }
                    }
                });

                // Tapping a title opens its document. URL entries go to the external browser when
                // the config id is 220 and to an in-app page titled detailPageTitle otherwise.
                // Other entries treat urlOrFileName as an assets file name.
                tvItemName.setOnClickListener(v -> {
                    if (item.isUrl) {
                        if (qlApp.mConfigInfo.getQsid() == 220) {
                            PageUtils.openUrlToBrowser(activity, item.urlOrFileName);
                        } else {
                            PageUtils.openUrlPage(activity, item.detailPageTitle,
                                    item.urlOrFileName, false);
                        }
                    } else {
                        showDetailDialog(activity, item.urlOrFileName);
                    }
                });
            }
        };
        listView.setAdapter(tipInforAdapter);
        // Loads the current entries only after the adapter is set on the list.
        tipInforAdapter.replaceAll(tipInfors);
    }

    /**
     * 同意弹框
     */
    public void dialogShowHAn(AlertDialog agreementDialog) {
        // Exceptions while building or showing are caught here, so they do not reach the caller.
        try {
            String msg = "根据《中华人民共和国网络安全法》相关规定，" +
                    "星河券商建议您同意签署《星河期权宝隐私协议》。如您不同意，可选择星河券商期权宝PC版、营业部现场交易等方式继续使用星河券商相关服务。";
            DialogUtils dialog = new DialogUtils(activity, msg, "", null, true);
            dialog.show();
            dialog.setBtnYesTitle("我知道了");
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // Clears only the general consent key, even when the config id is 61.
                    qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                    dialog.dismiss();
                    if (agreementDialog != null && agreementDialog.isShowing()) {
                        agreementDialog.dismiss();
                    }
                    // Exits after both dialogs are closed.
                    qlApp.ExitApp();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                    if (agreementDialog != null && agreementDialog.isShowing()) {
                        agreementDialog.dismiss();
                    }
                    // Cancel closes both dialogs and passes the choice on to the caller's
                    // listener.
                    if (riskOnclickLisenner != null) {
                        riskOnclickLisenner.cancel();
                    }
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * 协议获取所需权限框
     */
    public void dialogShowPAAgree() {
        // Explains the permissions being requested. It is shown after acceptance on the id-31
        // path, and its button is the only way to reach confirm(type) there.
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View chooseView = inflater.inflate(R.layout.dialog_tip_info_agree, null, false);
            TextView tvTitle = chooseView.findViewById(R.id.tv_title);
            TextView tvMsg = chooseView.findViewById(R.id.tv_msg);
            TextView tvMsg1 = chooseView.findViewById(R.id.tv_msg1);
            TextView tvMsg2 = chooseView.findViewById(R.id.tv_msg2);
            TextView tvMsg3 = chooseView.findViewById(R.id.tv_msg3);
            Button btnConfirm = chooseView.findViewById(R.id.btn_confirm);
            tvTitle.setText("需要下列权限才能正常使用");

            tvMsg.setText("读取设备标识权限");
            tvMsg1.setText("由于监管机构要求交易时需要留痕,因此需要读取您的手机硬件信息.");
            tvMsg2.setText("获取设备存储权限");
            tvMsg3.setText("由于监管机构要求交易时需要留痕,同时为提升您的使用体验,记录崩溃日志,因此需要读取您的设备存储权限.");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_translucent);
            // Not cancelable, so back cannot skip the button and leave the listener uncalled.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            // Leaves 50 pixels of spacing on the left and right sides.
            dialog.setView(chooseView, 50, 0, 50, 0);
            dialog.show();
            // The listener is attached after show(). This works because the button belongs to the
            // view the dialog already displays.
            btnConfirm.setOnClickListener(v -> {
                dialog.dismiss();

                if (riskOnclickLisenner != null) {
                    riskOnclickLisenner.confirm(type);
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * 协议不同意弹框
     */
    public void dialogShowPADisagree() {
        // Decline notice for the id-31 path. It leaves the consent flag untouched: OK exits the
        // app and cancel does nothing.
        String msg = "根据《中华人民共和国网络安全法》等法律法规的规定，远山券商建议您同意签署《远山券商期权宝隐私政策协议》。" +
                "如您不同意协议，您将无法使用本APP提供的服务，您可以选择远山券商PC网上交易方式继续使用远山券商相关服务。";
        try {
            DialogUtils dialog = new DialogUtils(activity, "提示", msg, null, true);
            dialog.show();
            // Stops taps outside the notice from closing it without a choice.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setBtnYesTitle("我知道了");
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    qlApp.ExitApp();
                }

                @Override
                public void onClickCancel() {
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * 展示风险文件详情
     */
    public void showDetailDialog(Activity activity, String fileName) {

        // Uses the activity argument rather than the stored field, so the item click listener can
        // pass its own.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View chooseView = inflater.inflate(R.layout.dialog_yinsi_mianze_deteail, null, false);
        TextView tvContent = chooseView.findViewById(R.id.tv_content);
        // Makes long document text scroll inside the TextView.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        TextView tvConfirm = chooseView.findViewById(R.id.tv_confirm);

        // Content is the text of the named assets file.
        tvContent.setText(FileUtils.getFromAssets(activity, fileName));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_translucent);
        // Since the dialog cannot be cancelled, the confirm text is the only way to close it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // Adds 100 pixels of spacing at the bottom only.
        dialog.setView(chooseView, 0, 0, 0, 100);
        dialog.show();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
    }

    /**
     * 调用风险提示
     */
    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner riskCallBack, int pageType, int type) {
        // Stores pageType and type before delegating, so both buttons and later callbacks see
        // them.
        this.pageType = pageType;
        this.type = type;
        showDialogRiskWarning(activity, riskCallBack);
    }

    /**
     * Sets pageType only, and keeps type from an earlier call.
     */
    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner riskCallBack, int pageType) {
        this.pageType = pageType;
        showDialogRiskWarning(activity, riskCallBack);
    }

    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner riskCallBack) {
        // Dismisses an earlier dialog before any early return, including the null-activity case.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // With no activity the method returns without calling the listener at all.
        if (activity == null) {
            return;
        }
        this.riskOnclickLisenner = riskCallBack;
        this.activity = activity;
        this.qlApp = QlMobileApp.getInstance();
        iniFile = qlApp.getMIniFile();

        // The ini switch must read exactly 1 and the app must not be in SDK mode; otherwise the
        // dialog is skipped and confirm(type) runs at once.
        int isEnable = iniFile.ReadInt("PrivacyProtocol", "protocol", 0);
        int qsId = qlApp.getQSIDFromMIniFile();
        if (isEnable != 1 || qlApp.isSdk) {
            if (riskCallBack != null) {
                riskCallBack.confirm(type);
            }
            return;
        }
        // Config id 61 keeps consent under its own key. The confirm and cancel handlers pick the
        // key by the same test, so reads and writes match.
        boolean yinSiXieYiAndMianZe = qlApp.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        if (qlApp.mConfigInfo.getQsid() == 61) {
            yinSiXieYiAndMianZe = qlApp.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
        }

        // Consent was already given, so the caller proceeds without seeing a dialog.
        if (yinSiXieYiAndMianZe || qlApp.isSdk) {
            if (riskCallBack != null) {
                riskCallBack.confirm(type);
            }
            return;
        }

        // Entries are fetched only once the dialog is known to be needed.
        tipInfors = HqUtil.getPrivacyProtocol();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View chooseView = inflater.inflate(R.layout.dialog_tip_infor, null, false);
        TextView tvDialogTitle = chooseView.findViewById(R.id.tv_dialog_title);
        TextView tvTitle = chooseView.findViewById(R.id.tv_title);
        ListView listView = chooseView.findViewById(R.id.list_tip);
        Button btnCancel = chooseView.findViewById(R.id.btn_cancel);
        Button btnConfirm = chooseView.findViewById(R.id.btn_confirm);
        // The layout choices use qsId from getQSIDFromMIniFile, while the consent key choice reads
        // mConfigInfo.getQsid().
        if (qsId == 49 || qsId == 31) {
            btnCancel.setText("不同意");
            btnConfirm.setText("同意并继续");
        }
        // Link-text mode for ids 31 and 217: the checklist is hidden and confirm is enabled
        // straight away.
        if (qsId == 31 || qsId == 217) {
            tvDialogTitle.setVisibility(View.VISIBLE);
            tvDialogTitle.setText("温馨提示");
            tvTitle.setTypeface(null, Typeface.NORMAL);
            btnConfirm.setEnabled(true);
            listView.setVisibility(View.GONE);
            if (!tipInfors.isEmpty()) {
                tipInfor = tipInfors.get(0);
            }

            // LinkMovementMethod makes the clickable spans in the title respond to taps. The
            // transparent highlight removes the tint on the tapped span.
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            tvTitle.setHighlightColor(Color.TRANSPARENT);
            if (qsId == 31) {
                // Id 31 needs one entry. Without it the method returns before creating the dialog,
                // so no dialog appears and no callback is made.
                if (tipInfor == null)
                    return;
                DslUtil.privacySetSpanPA(activity, tvTitle, "尊敬的远山券商期权宝APP用户：\n\n感谢您对远山券商期权宝APP的信任"
                        + "。\n\n为了向您提供更优质的服务，依据相关法律法规，我们将在充分保障您知情权且获得您授权后收集、使用您的个人信息"
                        + "。\n\n请您在使用我们服务前务必仔细阅读",
                        "（后续可通过“设置”查看最新协议文本）。\n\n您需要通过点击“同意并继续”以代表您充分知晓、理解并同意本温馨提示以及协议的各项条款。"
                        , tipInfor.detailPageTitle, tipInfor.urlOrFileName);
            } else {
                btnCancel.setText("不同意退出");

                // Id 217 needs two entries. The size check guards get(1) on a one-entry list.
                TipInfor secondTipInfor = tipInfors.size() > 1 ? tipInfors.get(1) : null;

                if (this.tipInfor == null || secondTipInfor == null)
                    return;
                DslUtil.privacySetSpanLZ(activity, tvTitle, "本公司和第三方供应商对本软件所提供的服务及内容的准确性、完整性不做任何形式的担保，" +
                                "对于任何因使用或无法使用此项服务而直接或间接引起的赔偿、损失或是任何交易终止均不承担责任和义务。\n本公司和第三方供应商对本软件" +
                                "所提供的信息，仅供一般性参考，不构成提出任何投资建议或任何形式的服务。\n在未经本公司书面同意的情况下，不得把此APP" +
                                "提供的任何信息以任何方式有偿或无偿地提供给任何无关的第三方，由此产生的后果由用户自负。\n由于包括不限于互联网和移动通讯网" +
                                "络数据传输、黑客恶意攻击等非本公司原因，此APP的数据可能出现延迟、停顿、中断、错误等情况，用户据此操作或由此造成的" +
                                "损失与本公司无关，本公司不承担任何责任。\n本公司重视保障用户的隐私权，用户在使用本APP时，可能会收集和使用用户的相关信息，请仔细阅读",
                        "。如果隐私政策发生变更，我们会在本APP中及时发布这些更改。本公司保留随时修改隐私政策的权利，因此请经常查看，" +
                                "若用户在本隐私政策修订后继续使用本APP，表示用户已充分阅读、理解并接受修订后隐私政策并" +
                                "愿意受修订后的隐私政策约束。\n为向用户提供更加优质的服务，帮助用户了解本软件及所附服务、明确我司与用户之间的权利义务关系，特起草", "。" +
                                "在此特别提示，请仔细阅读协议中各条款。用户的安装、使用行为将视为接受本协议。如果用户不同意本协议的条款，则不能安装、使用本软件。"
                        , tipInfor.detailPageTitle, tipInfor.urlOrFileName, secondTipInfor.detailPageTitle, secondTipInfor.urlOrFileName);
            }
        } else {
            // Checklist mode. The title comes from the ini file with literal backslash-n and
            // backslash-t turned into real newlines and tabs, so "A\nB" written in the file shows
            // as two lines.
            btnConfirm.setEnabled(false);
            btnCancel.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_gray));
            tvTitle.setText(iniFile.ReadString("PrivacyProtocol", "c_title", "").replace("\\n", "\n").replace("\\t", "\t"));
            initListviewAdapter(listView, btnConfirm);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_translucent);
        builder.setCancelable(false);
        // Stored in the field so the click handlers and the next call can dismiss it.
        alertDialog = builder.create();
        alertDialog.setView(chooseView, 50, 0, 50, 0);
        alertDialog.show();
        // Saves consent as true under the id-dependent key before dismissing. Id 31 then goes
        // through the permission dialog, which itself calls confirm(type); every other id calls
        // confirm(type) directly.
        btnConfirm.setOnClickListener(v -> {

            if (qlApp.mConfigInfo.getQsid() == 61) {
                qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", true);
            } else {
                qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", true);
            }
            alertDialog.dismiss();
            if (qsId == 31) {
                dialogShowPAAgree();
            } else {
                if (riskCallBack != null) {
                    riskCallBack.confirm(type);
                }
            }

        });
        btnCancel.setOnClickListener(v -> {

            // Id 49 clears consent and routes by pageType. Id 31 keeps this dialog open and shows
            // the decline notice. Every other id clears consent and exits the app.
            if (qsId == 49) {
                qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                alertDialog.dismiss();
                if (pageType == 0) {
                    if (riskCallBack != null) {
                        riskCallBack.confirm(type);
                    }
                } else if (pageType == 1) {
                    // Navigates back without calling the listener.
                    activity.onBackPressed();
                } else {
                    if (riskCallBack != null) {
                        riskCallBack.cancel();
                    }
                }
            } else if (qsId == 31) {
                dialogShowPADisagree();
            } else {
                if (qlApp.mConfigInfo.getQsid() == 61) {
                    qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", false);
                } else {
                    qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                }
                alertDialog.dismiss();
                qlApp.ExitApp();
            }
        });
    }

    /**
     * Caller callback. confirm receives the stored type. cancel is called only on the id-49 path
     * with a pageType other than 0 or 1, and from dialogShowHAn.
     */
    public interface RiskOnclickLisenner {
        void confirm(int type);

        void cancel();
    }
}
