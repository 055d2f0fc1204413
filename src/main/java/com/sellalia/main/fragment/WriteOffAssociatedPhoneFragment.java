/*
 * Drives the trade-linked phone screen in three variants chosen by the "fragment_type" argument: 1
 * cancels the saved phone, 2 verifies the saved phone before a change, and 3 takes a new phone.
 * Each type maps to an IAssociatePhoneView that sets labels, supplies the phone to verify and acts
 * on confirm. The user must enter a locally generated four-character image code before an SMS code
 * is requested through app.mTradeqqNet. Replies arrive in ReceiveDataHandler and set verCode. The
 * confirm button is enabled only while the SMS text equals verCode, the image text equals
 * CurrentAuthCode, and the phone text fits mToPhone. initListeners relies on currentPhoneView,
 * which initData sets.
 */
package com.sellalia.main.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BaseFragmentNew;
import com.sellalia.common.net.MDBF;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.WriteOffOrModifyAssociatePhoneActivity;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.L;
import com.sellalia.utils.ObservableUtil;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class WriteOffAssociatedPhoneFragment extends BaseFragmentNew {

    private static final String TAG = WriteOffAssociatedPhoneFragment.class.getSimpleName();
    /**
     * Read in initViews and shown masked by types 1 and 2, so it must hold at least 11 characters
     * for maskPhone.
     */
    private String savedPhone;

    private AuthCode mAuthCode = new AuthCode(); // 验证码生成对象
    private String CurrentAuthCode; // 当前的图形验证码
    /**
     * Stays empty until a reply or the default-phone path sets it, and checkVerCode never matches
     * an empty value.
     */
    private String verCode; // 接口验证码
    private int fragmentType;

    /**
     * Installed on the shared trade connection whenever this screen requests a code, and replaced
     * by a main-looper handler in onDestroy.
     */
    private ReceiveDataHandler receiveDataHandler = new ReceiveDataHandler();
    private String secondaryValue;
    private TextView preTitleOfPhoneType;
    private EditText etPhone;
    private Button btn_getVerCode;
    private EditText et_smsCode;
    private EditText et_auth_code;
    private ImageView iv_auth_code;
    private Button btnRequest;

    /**
     * The phone the last code was requested for; while it is empty, any phone text passes the
     * button check.
     */
    private String mToPhone = "";

    /**
     * Registers one view per fragment type; a type other than 1 to 3 leaves currentPhoneView null.
     */
    public WriteOffAssociatedPhoneFragment() {
        mPhoneViews.put(1, new WriteOffView());
        mPhoneViews.put(2, new OldPhoneOfModify());
        mPhoneViews.put(3, new NewPhoneOfModify());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_write_off_associate_phone;
    }

    @Override
    public void initViews() {
        verCode = "";
        savedPhone = QlMobileApp.getInstance().spUtils.getString("phone");
        mToPhone = "";
    }

    @Override
    protected void initData() {
        // requireArguments throws unless the fragment was given arguments, as newInstance does.
        Bundle bundle = requireArguments();
        fragmentType = bundle.getInt("fragment_type");
        currentPhoneView = mPhoneViews.get(fragmentType);
        new TimeCount(60 * 1000, 1000);

        L.i(TAG, "initPresenter: " +  hashCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the SMS field emits a text change, so returning to the screen re-runs the
        // button check with an empty code, which always fails.
        resetState();
        et_smsCode.setText("");
    }

    @Override
    public void onDestroy() {
        // Restores a handler only if this screen's handler is still installed, so the connection
        // keeps a handler to post to once this screen is gone, and a handler set by another screen
        // is left in place.
        if (app.mTradeqqNet != null && app.mTradeqqNet.getHandler() == receiveDataHandler) {
            app.mTradeqqNet.setHandler(new Handler(Looper.getMainLooper()));
        }
        // Drops queued replies so handleMessage cannot run against destroyed views.
        receiveDataHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListeners() {
        preTitleOfPhoneType = rootView.findViewById(R.id.preTitleOfPhoneType);
        etPhone = rootView.findViewById(R.id.etPhone);
        btn_getVerCode = rootView.findViewById(R.id.btn_getVerCode);
        et_smsCode = rootView.findViewById(R.id.et_smsCode);

        et_auth_code = rootView.findViewById(R.id.et_auth_code);
        iv_auth_code = rootView.findViewById(R.id.iv_auth_code);
        btnRequest = rootView.findViewById(R.id.btnRequest);

        et_auth_code.setText("");
        et_smsCode.setText("");
        btnRequest.setEnabled(false);

        // 下一步 或 注销
        Observable.combineLatest(
                RxTextView.textChanges(et_smsCode)
                        .skip(1L)
                        .flatMap((Function<CharSequence, ObservableSource<Boolean>>) charSequence -> {
                            // skip(1) drops the initial empty emission, and combineLatest emits
                            // nothing until every source has emitted, so the button stays disabled
                            // until the user edits the SMS field.
                            boolean verCodeIsValid = checkVerCode(charSequence.toString());
                            return Observable.just(verCodeIsValid);
                        }),
                RxTextView.textChanges(et_auth_code)
                        .flatMap((Function<CharSequence, ObservableSource<Boolean>>) charSequence -> {
                            // notice is false here, so checking the initial empty text shows no
                            // toast. It returns before reaching CurrentAuthCode, which is still
                            // null at this point.
                            boolean authCodeIsValid = checkAuthCode(charSequence.toString(), false);
                            return Observable.just(authCodeIsValid);
                        }),
                RxTextView.textChanges(etPhone)
                        .flatMap((Function<CharSequence, ObservableSource<String>>) charSequence -> Observable.just(charSequence.toString()))
                        .flatMap((Function<String, ObservableSource<Boolean>>) phone -> {
                            boolean phoneIsValid = false;
                            // The check runs when the phone text changes, not when mToPhone
                            // changes. Example: after requesting for 13800000000, editing the
                            // field to 13800000001 disables the button.
                            if (mToPhone.isEmpty()) {
                                phoneIsValid = true;
                            } else {
                                if (mToPhone.equals(phone)) {
                                    phoneIsValid = true;
                                }
                            }
                            return Observable.just(phoneIsValid);
                        }),
                (verCodeIsValid, authCodeIsValid, phoneIsValid) -> verCodeIsValid && authCodeIsValid && phoneIsValid
        )
                .subscribe((Consumer<Boolean>) flag -> btnRequest.setEnabled(flag));

        // For types 1 and 2 this fills the phone field, and that text change feeds the phone check
        // above.
        currentPhoneView.updateViews();
        // Sets CurrentAuthCode before any non-empty image-code text can be compared against it.
        refreshAuthImage();
        iv_auth_code.setOnClickListener(v -> refreshAuthImage());

        bindGetCodeClick();
        bindRequestClick();

        ObservableUtil.startCountdownTime(btn_getVerCode, etPhone, ObservableUtil.maxAmountTimeRemain);

        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(requireActivity(), null, 1);
    }

    private IAssociatePhoneView currentPhoneView;

    private Map<Integer, IAssociatePhoneView> mPhoneViews = new HashMap<>();

    /**
     * A phone equal to the R.string.ql_phone resource skips the network request in requestSmsCode.
     */
    private boolean isDefaultPhone(String phone) {
        return getResources().getString(R.string.ql_phone).equals(phone);
    }

    public static WriteOffAssociatedPhoneFragment newInstance(int type) {
        WriteOffAssociatedPhoneFragment fragment = new WriteOffAssociatedPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", type);
        fragment.setArguments(bundle);
        L.i(TAG, "newInstance: " +  fragment.hashCode());
        return fragment;
    }

    /**
     * Returns true even when an exception is caught and only logged, so onConfirm always goes on
     * to the success path.
     */
    private boolean clearLocalPhone() {
        try {
            // The "yinSiXieYiAndMianZe" flag is reset only when configValue is 220 and the
            // "from_where" argument is 1.
            if (configValue == 220){
                Bundle bundle = requireArguments();
                int operation = bundle.getInt("from_where", 0);
                if (operation == 1) {
                    app.spUtils.putBooleanNew("yinSiXieYiAndMianZe",false);
                }
            }
            //清除本地保存的手机号
            app.spUtils.removeNew("phone");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return true;
    }

    /**
     * Returns false only when no trade connection can be created, and the caller starts the
     * countdown only on true. The code itself arrives later through receiveDataHandler.
     */
    private boolean requestSmsCode(String toPhone) {
        if (app.mTradeqqNet == null) {
            if (!initTradeNet()) {
                return false;
            }
        }

        // Rebinding on each request makes replies reach this screen's handler even when the
        // connection existed before this screen bound to it.
        bindTradeHandler();

        // The default phone gets a fixed local code and sends no query.
        if (isDefaultPhone(toPhone)) {
            setVerCode("123456");
            return true;
        }

        app.mTradeqqNet.sendQuery72Typed(toPhone, app.getQSIDFromMIniFile());

        return true;
    }

    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Accepts exactly 11 digits with a leading 1. Example: 13800000000 passes, while the
        // ten-digit 1380000000 fails.
        String regex = "^(1)\\d{10}$";
        return phone.matches(regex);
    }

    private void bindTradeHandler() {
        app.mTradeqqNet.setHandler(receiveDataHandler);
    }

    private boolean initTradeNet() {
        if (app.mTradeqqNet == null) {
            // The connection is built from the "addr_trade_qq" preference array. If mTradeqqNet is
            // still null afterwards, a toast is shown and false is returned.
            app.initQqTradeNet(app.spUtils.getArray("addr_trade_qq"));
        }

        if (app.mTradeqqNet == null) {
            Toast.makeText(getContext(), "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            return false;
        }


        //绑定交易消息接收Handler
        bindTradeHandler();

        // A disconnected client is told to connect, and one that is already connected is sent
        // startConnection instead.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
        return true;
    }

    private boolean checkVerCode(String input) {
        L.i(TAG, "验证: vercode length = " + verCode.length());
        // Because an empty verCode never matches, a blank SMS field cannot enable the button
        // before a code exists.
        if (verCode != null && !verCode.isEmpty() && verCode.equals(input)) {
            return true;
        }
        return false;
    }

    /**
     * notice selects whether a failure shows a toast: false for the live text check, true on a
     * code-button click. The comparison uses String.equals, so case matters.
     */
    private boolean checkAuthCode(String str, boolean notice) {
        if ("".equals(str) || str.length() < 1) {
            if (notice) {
                ToastUtils.showToast(getContext(), "请输入图形验证码");
            }
            return false;
        }

        if (!CurrentAuthCode.equals(str)) {
            if (notice) {
                ToastUtils.showToast(getContext(), "请输入正确的图形验证码");
            }
            return false;
        }
        return true;
    }

    private void bindGetCodeClick() {
        // throttleFirst ignores clicks within one second of an accepted one, so rapid taps send
        // one request.
        RxView.clicks(btn_getVerCode)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .flatMap((Function<Object, ObservableSource<String>>) o -> Observable.just(currentPhoneView.getPhone()))
                .filter((Predicate<String>) toPhone -> {
                    // The phone is checked before the image code, so one click shows at most one
                    // error toast.
                    if (!isValidPhone(toPhone)) {
                        ToastUtils.showToast(getContext(), "请输入合法手机号！");
                        return false;
                    }
                    return true;
                })
                .filter((Predicate<String>) toPhone -> {
                    String imgCode = et_auth_code.getText().toString().trim();
                    return checkAuthCode(imgCode, true);
                })
                .subscribe((Consumer<String>) toPhone -> {
                    if (currentPhoneView.matchesCode(toPhone)) {
                        ToastUtils.showToast(getContext(), "与原手机号一致！");
                    } else {
                        // mToPhone is set before the request, so both the phone check and a resend
                        // from ReceiveDataHandler use this number.
                        mToPhone = toPhone;
                        if (requestSmsCode(toPhone)) {
                            // The 60-second countdown starts only when requestSmsCode returned
                            // true.
                            ObservableUtil.startCountdownTime(btn_getVerCode, etPhone, 60);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void bindRequestClick() {
        // Clicks within one second of an accepted one are dropped, and the current view decides
        // what confirm does.
        RxView.clicks(btnRequest)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter((Predicate<Object>) o -> true)
                .subscribe((Consumer<Object>) o -> currentPhoneView.onConfirm());
    }

    private BitmapDrawable refreshAuthCode() {
        // Keeps the generated four-character code as the expected answer, then renders the same
        // string to a drawable.
        CurrentAuthCode = mAuthCode.genAuthCode(4);
        return mAuthCode.createAuthCode(CurrentAuthCode);
    }

    private boolean refreshAuthImage() {
        BitmapDrawable bitmapDrawable = refreshAuthCode();
        iv_auth_code.setBackground(bitmapDrawable);
        resetState();
        return true;
    }

    private void resetState() {

    }

    /**
     * When configValue is 49 the app stays open: the countdown is disposed, a sticky LoginEvent(3)
     * is posted for later subscribers, and only this activity finishes. Any other value finishes
     * the whole task and calls app.ExitApp.
     */
    private void exitAfterSuccess() {
        if (configValue == 49) {
            ObservableUtil.timeCountDispose();
            EventBus.getDefault().postSticky(new LoginEvent(3));
            requireActivity().finish();
        } else {
            requireActivity().finishAffinity();
            app.ExitApp();
        }
    }

    /**
     * While ticking it locks the phone field and code button and shows the whole seconds left. On
     * finish it unlocks them and draws a fresh image code.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            etPhone.setEnabled(true);
            btn_getVerCode.setText("重新获取");
            btn_getVerCode.setEnabled(true);
            refreshAuthImage();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            etPhone.setEnabled(false);
            btn_getVerCode.setEnabled(false);
            // Integer division truncates. Example: 59500 ms shows 59秒.
            btn_getVerCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Type 1 verifies the saved phone, then on confirm removes it from preferences and takes the
     * success exit.
     */
    private class WriteOffView implements IAssociatePhoneView {

        @Override
        public String getPhone() {
            return app.spUtils.getString("phone");
        }

        @Override
        public boolean matchesCode(String toPhone) {
            return false;
        }

        @Override
        public void updateViews() {
            preTitleOfPhoneType.setText("原手机号码：");
            etPhone.setEnabled(false);
            etPhone.setText(maskPhone(savedPhone));
            if (configValue == 49) {
                btnRequest.setText("确定注销");
            } else {
                btnRequest.setText("注销并退出APP");
            }
        }

        @Override
        public void onConfirm() {
            boolean rlt = clearLocalPhone();
            if (rlt) {
                ToastUtils.showToast(getContext(), "注销成功");
                exitAfterSuccess();
            }
        }
    }

    /**
     * Type 2 verifies the saved phone, then confirm pushes a type 3 instance onto the back stack,
     * so Back returns to this step.
     */
    private class OldPhoneOfModify implements IAssociatePhoneView {

        @Override
        public String getPhone() {
            return app.spUtils.getString("phone");
        }

        @Override
        public boolean matchesCode(String toPhone) {
            return false;
        }

        @Override
        public void updateViews() {
            preTitleOfPhoneType.setText("原手机号码：");
            etPhone.setEnabled(false);
            etPhone.setText(maskPhone(savedPhone));
            btnRequest.setText("下一步");
        }

        @Override
        public void onConfirm() {
            // The host must be WriteOffOrModifyAssociatePhoneActivity, or the cast on the next
            // line throws.
            ObservableUtil.timeCountDispose();
            ((WriteOffOrModifyAssociatePhoneActivity) getActivity()).replaceFragmentWithBackStack(newInstance(3));
        }
    }

    /**
     * Type 3 verifies the phone the user types, and its title and button text change with
     * configValue.
     */
    private class NewPhoneOfModify implements IAssociatePhoneView {
        @Override
        public String getPhone() {
            return etPhone.getText().toString().trim();
        }

        @Override
        public boolean matchesCode(String toPhone) {
            return false;
        }

        @Override
        public void updateViews() {
            preTitleOfPhoneType.setText("新手机号码：");
            if (configValue == 49) {
                btnRequest.setText("确定修改");
            } else {
                btnRequest.setText("确定并退出APP");
            }
        }

        @Override
        public void onConfirm() {
            // Saves mToPhone, the number the code was sent to. The enable check requires the field
            // text to equal it, so the saved number matches what was verified.
            app.spUtils.putStringNew("phone", mToPhone);
            exitAfterSuccess();
        }
    }

    private interface IAssociatePhoneView {
        void updateViews();

        String getPhone();

        boolean matchesCode(String toPhone);

        void onConfirm();
    }

    /**
     * 对手机号进行前三后四的掩码
     */
    private String maskPhone(String phone) {
        // Keeps the first three and the last four of eleven characters. Example: 13812345678
        // becomes 138****5678, and a string shorter than 11 throws
        // StringIndexOutOfBoundsException.
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    /**
     * A title per fragment type, readable by other classes; types 2 and 3 share a title.
     */
    public static Map<Integer, String> titleMap = new HashMap<>();

    static {
        titleMap.put(1, "注销交易关联手机号");
        titleMap.put(2, "修改交易关联手机号");
        titleMap.put(3, "修改交易关联手机号");
    }

    private void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    /**
     * Runs on the looper of the thread that created the fragment. what 100 carries a result chosen
     * by arg1, and what 102 carries text that is shown as a toast.
     */
    private class ReceiveDataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {
                        // arg1 0 resends the request for mToPhone, which also rebinds this
                        // handler.
                        case 0:
                            //再次申请验证码
                            requestSmsCode(mToPhone);
                            break;
                        case 253:
                            if (msg.obj instanceof MDBF) {
                                MDBF mdbf = (MDBF) msg.obj;
                                // Field 21 becomes verCode, but the button state is recomputed
                                // only on the next SMS text change, so a code typed before this
                                // reply needs another edit.
                                String vercode = mdbf.getString(21);
                                setVerCode(vercode);
                            }
                            break;
                        case 70:
                            if (msg.obj instanceof MDBF) {
                                MDBF mdbf = (MDBF) msg.obj;
                                secondaryValue = mdbf.getString(22);
                            }
                            break;
                        case 121:
                            if (msg.obj instanceof MDBF) {
                                MDBF mdbf = (MDBF) msg.obj;
                                mdbf.getString(23);
                            }
                            break;
                    }
                    break;
                case 102:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    Toast.makeText(getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
