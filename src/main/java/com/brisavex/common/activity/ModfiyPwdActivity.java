/*
 * Lets the user change a password of the type given by the pwd_type extra, for one of two accounts
 * chosen by the modfiy_pwd extra. initView reads the extras and binds the three fields. modfiyPwd
 * validates the input and takes a stricter six-character path when the qsid is 220.
 * sendModfiyPwdRequest then hands a ModfiyPwdBean to the matching trading connection. A success
 * message in onReceiveMessage updates the cached password and clears the fields.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码界面
 */

public class ModfiyPwdActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * True reads and updates app.qqAccountInfo and sends through mTradeqqNet, false uses
     * app.gpAccountInfo and mTradegpNet; it defaults to true when the extra is absent.
     */
    private boolean isQqAccount = true;
    private TextView pwdNotice;

    /**
     * 1, 2 and 4 set a title, and any other value leaves it empty. Only 1 triggers the local
     * old-password check and the cached-password update after success.
     */
    private int pwdType;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // qsid 220 is also the value that routes modfiyPwd to validateSixDigitPwd, so the layout
        // and the rules change together.
        if(app.mConfigInfo.getQsid() == 220) {
            setContentView(R.layout.ql_activity_modfiy_pwd_lianchu);
        } else {
            setContentView(R.layout.ql_activity_modfiy_pwd);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            // FLAG_SECURE keeps the window content out of screenshots while passwords are on
            // screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initView() {
        try {
            isQqAccount = (boolean) getIntent().getBooleanExtra("modfiy_pwd", true);
            // If reading an extra throws, the error is logged and the field defaults stay, giving
            // an empty title.
            pwdType = getIntent().getIntExtra("pwd_type", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        String pwdStr = "";
        switch (pwdType) {
            case 1:
                pwdStr = "修改交易密码";
                break;
            case 2:
                pwdStr = "修改资金密码";
                break;
            case 4:
                pwdStr = "修改口令密码";
                break;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(pwdStr);
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());
        oldPwdEdit = (EditText) findViewById(R.id.et_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_newPwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirmPwd);
        pwdNotice = (TextView) findViewById(R.id.tv_pwd_notice);
    }

    @Override
    protected void initListener() {
        oldPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        newPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        confirmPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(app.mConfigInfo.getPasswordNotice())) {
            pwdNotice.setText(app.mConfigInfo.getPasswordNotice());
        }
    }

    public void modfiyPwd(View v) {
        if(app.mConfigInfo.getQsid() == 220) {//标准接口，密码6位及连续性等限制
            validateSixDigitPwd();
            return;
        }
        String oldPwd = oldPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        // The old password is compared locally only for type 1, because only that password is
        // cached in the account info; for other types the entered text is sent unchecked.
        if (pwdType == 1) {
            String password= isQqAccount?app.qqAccountInfo.mBasicInfo.PassWord: app.gpAccountInfo.mBasicInfo.PassWord;
            if (!oldPwd.equals(password)) {
                showToast("原密码输入错误");
                return;
            }
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        if (clientId == 9) {//需要密码强度检查
            boolean validPassword = StringUtils.isValidPassword(newPwd);
            if (!validPassword) {
                showToast("新" + getResources().getString(R.string.login_pwd_error));
                return;
            }
        }
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (clientId == 9) {//需要密码强度检查
            boolean validPassword = StringUtils.isValidPassword(confirmPwd);
            if (!validPassword) {
                showToast("确认" + getResources().getString(R.string.login_pwd_error));
                return;
            }
        }
        // Checks stop at the first failure, each showing one toast. Comparisons use trimmed text,
        // so " abc" and "abc" count as equal.
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        if (TextUtils.equals(newPwd, oldPwd)) {
            showToast("新旧密码一致,请重新输入新交易密码");
            return;
        }

        //发送修改请求
        sendModfiyPwdRequest(oldPwd, newPwd, pwdType);

    }

    /*
     * 验证六位数字密码的合法性
     * */
    public void validateSixDigitPwd() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        // Only the old password is capped at 15 characters, while the new and confirm passwords
        // must be exactly 6.
        if(oldPwd.length()>15){
            showToast("请输入长度小于或等于15位的原密码");
            return;
        }
        if (pwdType == 1) {
            String password= isQqAccount?app.qqAccountInfo.mBasicInfo.PassWord: app.gpAccountInfo.mBasicInfo.PassWord;
            if (!oldPwd.equals(password)) {
                showToast("原密码输入错误");
                return;
            }
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)||newPwd.length()!=6) {
            showToast("请输入长度为6位的新密码");
            return;
        }
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)||confirmPwd.length()!=6) {
            showToast("请输入长度为6位的确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        if (TextUtils.equals(newPwd, oldPwd)) {
            showToast("新旧密码一致,请重新输入新密码");
            return;
        }
        // The checks are chained so that each runs only if the one before it passed. For example,
        // 123456 fails the sequence check, a123bc fails the consecutive check, and 112131 fails
        // only the repeat check.
        boolean notSequence = isNotSequence(newPwd);
        if (notSequence) {
            notSequence = isNotConsecutive(newPwd);
            if (notSequence) {
                notSequence = isNotRepeatedTooOften(newPwd);
            }
        }
        if (!notSequence) {
            showToast("密码复杂度不符合要求,请重新输入!");
            return;
        }
        //发送修改请求
        sendModfiyPwdRequest(oldPwd, newPwd, pwdType);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only what 100 with arg1 25 counts as success; any other message leaves the fields and
        // the cache untouched.
        if(msg.what == 100 && msg.arg1 == 25){
            showToast("修改成功");
            PushManager.getInstance().buildAccountBean();
            // Read before the fields are cleared below, since clearing them first would store an
            // empty password.
            String newPwd = newPwdEdit.getText().toString().trim();
            if (isQqAccount) {
                // Only type 1 is cached, matching the local check in modfiyPwd, so the next change
                // is compared against the new value.
                if (pwdType == 1) {
                    app.qqAccountInfo.mBasicInfo.PassWord = newPwd;
                }
            } else {
                if (pwdType == 1) {
                    app.gpAccountInfo.mBasicInfo.PassWord = newPwd;
                }
            }
            oldPwdEdit.setText("");
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
        }
    }

    /**
     * 发送修改密码的请求
     */
    private void sendModfiyPwdRequest(String newPwd, String modfiyPwd, int pwdType) {
        showProgressDialog("");
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        // The first parameter carries the old password into pwd and the second carries the new one
        // into newPwd. tradePwd is the cached account password, not the typed one.
        modfiyPwdBean.pwd = newPwd;
        modfiyPwdBean.newPwd = modfiyPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (isQqAccount) {
            modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null) {
                // The handler is set on the shared connection before sending, so its reply is
                // delivered to this activity's mainHandler.
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
            }
        } else {
            modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(modfiyPwdBean);
            }
        }
    }

    /**
     * 检查非连续数字
     */
    private boolean isNotConsecutive(String password) {
        // This matches three or more digits that rise by one each, wrapping 9 to 0, because the
        // lookahead group must repeat at least twice and then be followed by a digit. So 123 and
        // 901 match, but 12 does not. regex2 does the same for falling runs such as 321. find
        // searches anywhere, so a1234b is rejected.
        String regex1 = "(0(?=1)|1(?=2)|2(?=3)|3(?=4)|4(?=5)|5(?=6)|6(?=7)|7(?=8)|8(?=9)|9(?=0)){2,}[0-9]";
        String regex2 = "(9(?=8)|8(?=7)|7(?=6)|6(?=5)|5(?=4)|4(?=3)|3(?=2)|2(?=1)|1(?=0)|0(?=9)){2,}[0-9]";
        Pattern p1 = Pattern.compile(regex1);
        Pattern p2 = Pattern.compile(regex2);
        Matcher m1 = p1.matcher(password);
        Matcher m2 = p2.matcher(password);
        return !(m1.find() || m2.find());
    }

    /**
     * 检查出现3次及以上的字符
     */
    private boolean isNotRepeatedTooOften(String password) {
        // Counts a character by removing every copy of it and comparing lengths. For 112131,
        // removing the 1s leaves 23, a drop of 4, so the method returns false. The comparison is
        // case-sensitive.
        char[] chars = password.toCharArray();
        for (char c : chars) {
            String temp = password.replace(String.valueOf(c), "");
            if ((password.length() - temp.length()) >= 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否无序：全部相同或等差有序（如 abcdef, ABCDEF, 1234567 , 7654321）时返回false
     */
    private boolean isNotSequence(String password) {
        int step;
        boolean type = false;//true表示存在不同字符
        StringBuilder sb = new StringBuilder(password);
        // Needs at least two characters, and callers reach here only with six-character input.
        step = sb.charAt(1) - sb.charAt(0);
        // If every character equals the first, as in 111111, type stays false and the method
        // returns false.
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(0) != sb.charAt(i)) {
                type = true;
                break;
            }
        }
        if (type) {
            // Each character must equal the first plus step times its index. For 123456 the step
            // is 1 and every position matches, so the result is false. For 135792 the last
            // position expects '1'+10 but finds '2', so the result is true.
            for (int i = 1; i <= sb.length(); i++) {
                if (sb.charAt(0) + step * (i - 1) != sb.charAt(i - 1)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


}
