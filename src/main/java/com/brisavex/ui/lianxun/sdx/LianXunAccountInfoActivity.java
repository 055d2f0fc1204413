/*
 * Shows and edits the basic account information of the account chosen by the "from_where" extra.
 * initView collects the form's TextViews and EditTexts in layout order and loads field labels and
 * keys from the "opt_期权客户基础信息" config section; the labels go into the TextViews by position. A
 * query reply fills the EditTexts by position in fieldKeys order and builds the education,
 * occupation and honesty-type spinners from fields 165, 164 and 1991. Spinner selections update
 * the shared education, occupation and honestType KeyValues. updateAccountInfo sends those keys
 * and fixed EditText positions; after a successful update the account info is queried again. The
 * positional indices only work if the layout's EditText order matches the config's field order.
 */
package com.brisavex.ui.lianxun.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.UpdateAccountInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 功能：账户信息
 */
public class LianXunAccountInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trade config, read lazily from app on the first loadFieldKeys.
     */
    private MIniFile iniFile = null;
    /**
     * Response field keys in the order their EditTexts appear; fillFields uses the i-th key to
     * fill the i-th EditText.
     */
    private List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Labels from every config entry, including the three spinner fields left out of fieldKeys, so
     * this list can be longer than fieldKeys.
     */
    private List<String> fieldValues = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    private List<EditText> editTexts = new ArrayList<>();
    private List<Spinner> spinners = new ArrayList<>();
    private List<KeyValue> educationItems = new ArrayList<>();
    private List<String> educationNames = new ArrayList<>();
    private KeyValue education = new KeyValue();
    private List<KeyValue> occupationItems = new ArrayList<>();
    private List<String> occupationNames = new ArrayList<>();
    private KeyValue occupation = new KeyValue();
    private List<KeyValue> honestTypeItems = new ArrayList<>();
    private List<String> honestTypeNames = new ArrayList<>();
    private KeyValue honestType = new KeyValue();
    private CanModifyField modifyField = new CanModifyField();
    private ScrollView scrollView;
    private Spinner educationSpinner;
    private Spinner occupationSpinner;
    private Spinner honestTypeSpinner;
    private Button updateButton;
    /**
     * Activity-wide flag, so only the very first honesty-type selection event is ignored.
     */
    private boolean initialSelection = true;

    /**
     * 从配置文件中加载要查询的字段
     */
    private void loadFieldKeys() {
        String section = "opt_期权客户基础信息";
        if (this.iniFile == null) {
            this.iniFile = this.app.getTradeCfg();
        }
        MIniFile f = iniFile;
        // Entry count "cn" defaults to 0, which leaves fieldKeys empty and makes fillFields fill
        // nothing by position.
        int cn = f.ReadInt(section, "cn", 0);
        this.fieldKeys.clear();
        String key = null;
        String value = "";
        String valueStyle;
        int fieldKey;
        // Entries are read as keys c1 through c{cn}. Each value is split on commas: part 1 is the
        // label, and part 3 holds the response field key before its colon.
        for (int i = 0; i < cn; ) {
            key = "c" + (i + 1);
            value = f.ReadString(section, key, "");
            valueStyle = STD.getValue(value, 1, ',');
            String fStr = STD.getValue(value, 3, ',');
            fieldKey = STD.getValueInt(fStr, 1, ':');
            // The counter is advanced before the switch, so the continue for spinner fields still
            // moves to the next entry.
            ++i;
            this.fieldValues.add(valueStyle);
            L.i("AccountInfoActivity", "filedKey:" + fieldKey);
            // Keys 164, 165 and 1991 feed the spinners in fillFields, so they get a label but no
            // EditText slot.
            switch (fieldKey) {
                case 164:
                case 165:
                case 1991:
                    continue;
            }
            this.fieldKeys.add(fieldKey);
        }
    }

    /**
     * 发送查询
     */
    private void queryAccountInfo() {
        SdxInfo sdxInfo = new SdxInfo();
        Bundle extras = this.getIntent().getExtras();
        // from_where 1 queries through mTradeqqNet with the qq account, 2 through mTradegpNet with
        // the gp account; any other value sends nothing.
        int fromWhere = extras.getInt("from_where");
        if (fromWhere == 1) {
            AccountInfo.BasicInfo qq = app.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = qq.ZJZH;
            sdxInfo.tradePwd = qq.PassWord;
            app.mTradeqqNet.setHandler(this.mainHandler);
            TradeNetProcess.sendSdxQueryD(app.mTradeqqNet, sdxInfo);
        } else if (fromWhere == 2) {
            AccountInfo.BasicInfo gp = app.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = gp.ZJZH;
            sdxInfo.tradePwd = gp.PassWord;

            app.mTradegpNet.setHandler(this.mainHandler);
            TradeNetProcess.sendSdxQueryD(app.mTradegpNet, sdxInfo);
        }
    }

    /**
     * 发送更新
     */
    private void updateAccountInfo() {
        // The EditText indices (4-10, 16, 17) are positions in collectViews order; spinner fields
        // send the keys held by education, occupation and honestType, not display text.
        UpdateAccountInfo info = new UpdateAccountInfo();
        info.mobile = editTexts.get(4).getText().toString();
        info.email = editTexts.get(5).getText().toString();
        info.address = editTexts.get(6).getText().toString();
        info.zip = editTexts.get(7).getText().toString();
        info.edu = this.education.key;
        info.vocation = this.occupation.key;
        info.duty = editTexts.get(8).getText().toString();
        info.investor = editTexts.get(9).getText().toString();
        info.beneficiary = editTexts.get(10).getText().toString();
        info.honestyType = honestType.key;
        info.honestyScore = editTexts.get(16).getText().toString();
        info.commonCode = editTexts.get(17).getText().toString();

        Bundle extras = this.getIntent().getExtras();
        int fromWhere = extras.getInt("from_where");
        if(fromWhere == 1){
            AccountInfo.BasicInfo qq = app.qqAccountInfo.mBasicInfo;
            info.faccount = qq.ZJZH;
            info.tradePwd = qq.PassWord;

            app.mTradeqqNet.setHandler(this.mainHandler);

            // The handler is set before this null check, so a null connection just returns without
            // sending.
            QlMobileApp myApp = this.app;
            if (myApp == null || myApp.mTradeqqNet == null)
                return;
            TradeNetProcess.sendUpdateAccount(myApp.mTradeqqNet, info);
        }else if(fromWhere == 2){
            AccountInfo.BasicInfo gp = app.gpAccountInfo.mBasicInfo;
            info.faccount = gp.ZJZH;
            info.tradePwd = gp.PassWord;
            app.mTradegpNet.setHandler(this.mainHandler);

            QlMobileApp myApp = this.app;
            if (myApp == null || myApp.mTradegpNet == null)
                return;
            TradeNetProcess.sendUpdateAccount(myApp.mTradegpNet, info);
        }
    }

    /**
     * 测试字符串是否全是数字
     *
     * @return 是否全是数字
     */
    public static boolean isDigits(String integer) {
        // The star allows zero digits, so an empty string also counts as all digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(integer).matches();
    }

    /**
     * 查下拉项的选择值
     *
     * @param spinnerId 下拉框编号
     * @param value     值
     * @return key
     */
    private String lookupValue(int spinnerId, String value) {
        // Maps a spinner's display text back to its option key by scanning that spinner's items;
        // the first matching value wins.
        if (spinnerId == R.id.spinner_education) {
            for (KeyValue kv : educationItems) {
                if (value.equals(kv.value)) {
                    return kv.key;
                }
            }
        } else if (spinnerId == R.id.spinner_occupation) {
            for (KeyValue kv : occupationItems) {
                if (value.equals(kv.value)) {
                    return kv.key;
                }
            }
        } else if (spinnerId == R.id.spinner_honest_type) {
            // An empty honesty-type text maps to "-1", which the listener treats as no selection.
            if (TextUtils.isEmpty(value)) {
                return "-1";
            }

            for (KeyValue kv : honestTypeItems) {
                if (value.equals(kv.value)) {
                    return kv.key;
                }
            }
        }
        // Unknown spinner id or no match gives "", which the listener takes to mean no change.
        return "";
    }

    private void fillModifyField() {
        // Records the editable values right after a fill; the KeyValues are copied so later
        // spinner changes don't alter this record.
        modifyField.mobile = editTexts.get(4).getText().toString();
        modifyField.email = editTexts.get(5).getText().toString();
        modifyField.address = editTexts.get(6).getText().toString();
        modifyField.zip = editTexts.get(7).getText().toString();
        modifyField.duty = editTexts.get(8).getText().toString();
        KeyValue educationCopy = new KeyValue();
        educationCopy.key = education.key;
        educationCopy.value = education.value;
        modifyField.education = educationCopy;

        KeyValue occupationCopy = new KeyValue();
        occupationCopy.key = occupation.key;
        occupationCopy.value = occupation.value;
        modifyField.occupation = occupationCopy;
        modifyField.investor = editTexts.get(9).getText().toString();
        modifyField.beneficiary = editTexts.get(10).getText().toString();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The first query runs with fieldKeys already loaded by initView.
        queryAccountInfo();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Reloads the field keys before querying again; the progress dialog opened here is
        // dismissed by whichever message arrives next.
        if (viewId == R.id.btn_query_data) {
            showProgressDialog("请稍等,正在加载中...");
            fieldKeys.clear();
            loadFieldKeys();
            queryAccountInfo();
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else if (viewId == R.id.btn_update_data) {
            showProgressDialog("请稍等...");
            updateAccountInfo();
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /*******************************
     * 初始化View
     ***********************************/
    @Override
    protected void initView() {
        // The header's back view closes the activity.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LianXunAccountInfoActivity.this.finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("账户基础信息");
        this.textViews.clear();
        this.editTexts.clear();

        findViewById(R.id.btn_query_data).setOnClickListener(this);

        this.updateButton = (Button) findViewById(R.id.btn_update_data);
        updateButton.setOnClickListener(this);
        updateButton.setTag(0);

        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.educationSpinner = (Spinner) findViewById(R.id.spinner_education);
        educationSpinner.setOnItemSelectedListener(new MyOnItemClickSelectedListener(R.id.spinner_education));

        this.occupationSpinner = (Spinner) findViewById(R.id.spinner_occupation);
        occupationSpinner.setOnItemSelectedListener(new MyOnItemClickSelectedListener(R.id.spinner_occupation));

        this.honestTypeSpinner = (Spinner) findViewById(R.id.spinner_honest_type);
        honestTypeSpinner.setOnItemSelectedListener(new MyOnItemClickSelectedListener(R.id.spinner_honest_type));

        this.spinners.clear();
        spinners.add(educationSpinner);
        spinners.add(occupationSpinner);
        spinners.add(honestTypeSpinner);

        LinearLayout linRootView = (LinearLayout) findViewById(R.id.line_account_content);
        // Must run before loadFieldKeys's labels are applied, since labels go to textViews by
        // position; there must be at least as many TextViews as config entries.
        this.collectViews(linRootView);
        loadFieldKeys();
        int position = 0;
        for (String value : fieldValues) {
            textViews.get(position).setText(value);
            ++position;
        }
    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        this.setContentView(R.layout.lianxun_activity_account_info);
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initListener() {
    }

    /**
     * @param viewRoot EditText和TextView的根视图
     */
    private void collectViews(ViewGroup viewRoot) {
        // Depth-first walk: nested groups are searched in place, so the lists follow on-screen
        // layout order.
        int childCount = viewRoot.getChildCount();
        View childView = null;
        String subClassName;
        for (int i = 0; i < childCount; ++i) {
            childView = viewRoot.getChildAt(i);
            if (childView instanceof ViewGroup) {
                collectViews((ViewGroup) childView);
            } else {
                subClassName = childView.getClass().getSimpleName();
                // Matches by simple class name, so subclasses such as AppCompatTextView count; a
                // name containing "EditText" but not "TextView" goes to editTexts, and Buttons are
                // skipped.
                if (subClassName.contains("TextView")) {
                    this.textViews.add((TextView) childView);
                } else if (subClassName.contains("EditText")) {
                    this.editTexts.add((EditText) childView);
                }
            }
        }
    }


    @Override
    public void onReceiveMessage(Message msg) {
        // Any incoming message closes the progress dialog, even one not handled below.
        dismissProgressDialog(); // 关闭等待窗口
        switch (msg.what) {
            case 100:
                // With what 100, arg1 32 is a query reply to fill in; arg1 33 confirms an update
                // and queries again so the form shows the saved data.
                if (msg.arg1 == 32) {
                    this.fillFields((MDBFNew) msg.obj);
                } else if (msg.arg1 == 33) {
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                    queryAccountInfo();
                }
                break;
        }
    }

    /**
     * 填充字段
     *
     * @param mdbf 响应报文
     */
    private void fillFields(MDBFNew mdbf) {
        EditText edt = null;
        int i = 0;
        int filedKey = 0;
        String text = null;
        // i indexes both fieldKeys and editTexts, so the third kept key fills the third EditText.
        while (i < fieldKeys.size()) {
            filedKey = fieldKeys.get(i);
            text = mdbf.getString(filedKey);
            switch (filedKey) {
                case 161:
                    this.editTexts.get(i).setText(text);
                    break;
                case 156:
                    this.editTexts.get(i).setText(text);
                    break;
                // Fields 1987 and 1988 stay editable only while blank; once the reply has a
                // non-blank value they are filled and locked.
                case 1987:
                case 1988:
                    // 回填，并且不能修改
                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                        this.editTexts.get(i).setEnabled(true);
                        this.editTexts.get(i).setBackgroundResource(R.drawable.bg_text_can_enabled);
                        // 这里不填充置空
                    } else {
                        this.editTexts.get(i).setEnabled(false);
                        this.editTexts.get(i).setBackgroundResource(R.drawable.bg_text_enabled);
                        EditText editText = this.editTexts.get(i);
                        editText.setText(text);
                    }
                    break;
                default:
                    edt = this.editTexts.get(i);
                    edt.setText(text);
                    break;
            }
            ++i;
        }
        // 要刷新下拉框{我的文化程度、我的职业、客户诚信类别}
        text = mdbf.getString(165);
        // The lists are cleared before parsing; education keeps its previous key and value when
        // the reply lacks a current value.
        this.educationItems.clear();
        this.educationNames.clear();
        this.parseOptions(text, this.education, this.educationItems, this.educationNames);

        // Field 164 fills the occupation spinner the same way.
        text = mdbf.getString(164);

        this.occupationItems.clear();
        this.occupationNames.clear();

        this.parseOptions(text, this.occupation, this.occupationItems, this.occupationNames);

        // Field 1991 fills the honesty-type spinner; its current key decides below whether that
        // spinner and EditTexts 16 and 17 can be edited.
        text = mdbf.getString(1991);
        this.honestTypeItems.clear();
        this.honestTypeNames.clear();

        this.parseOptions(text, this.honestType, this.honestTypeItems, this.honestTypeNames);
        ArrayAdapter adapter = null;

        int selection = 0;

        int j = 0;
        // Spinner order in spinners is education, occupation, honesty type, set in initView; j
        // picks the matching names list.
        for (Spinner spinner : spinners) {
            if (j == 0) {
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, educationNames);
            } else if (j == 1) {
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, occupationNames);
            } else {
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, honestTypeNames);
            }

            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinner.setAdapter(adapter);

            if (j == 0) {
                selection = findSelectionIndex(education, educationNames);
                spinner.setSelection(selection);
            } else if (j == 1) {
                selection = findSelectionIndex(occupation, occupationNames);
                spinner.setSelection(selection);
            } else {
                // 客户诚信类别，上一次没有采集，就不能填
                if (TextUtils.isEmpty(honestType.key)) {
                    // No current honesty-type key in the reply disables the spinner and the two
                    // related EditTexts; they still take part in updates.
                    spinner.setEnabled(false);
                    editTexts.get(16).setEnabled(false);
                    editTexts.get(17).setEnabled(false);
                    editTexts.get(16).setBackgroundResource(R.drawable.bg_text_enabled);
                    editTexts.get(17).setBackgroundResource(R.drawable.bg_text_enabled);
                } else {
                    spinner.setEnabled(true);
                    editTexts.get(16).setEnabled(true);
                    editTexts.get(17).setEnabled(true);
                    editTexts.get(16).setBackgroundResource(R.drawable.bg_text_can_enabled);
                    editTexts.get(17).setBackgroundResource(R.drawable.bg_text_can_enabled);
                    selection = findSelectionIndex(honestType, honestTypeNames);
                    spinner.setSelection(selection);
                }
            }

            ++j;
        }

        // Takes the record only after spinners and fields are set, so it reflects the reply.
        this.fillModifyField();
    }

    private int findSelectionIndex(KeyValue kv, List<String> items) {
        // Returns position 0 both for an empty value and when the value is absent from the list.
        if(TextUtils.isEmpty(kv.value)){
            return 0;
        }

        int selection = 0;
        int i = 0;
        String cur = null;
        for (; i < items.size(); ++i) {
            cur = items.get(i);
            if (kv.value.equals(cur)) {
                selection = i;
                break;
            }
        }
        return selection;
    }

    /**
     * 解析并填充下拉条目，并填充指定值
     *
     * @param optionText 数据报文段
     * @param lastValue  前一次提交的值
     * @param items      下拉条目
     * @param names      下拉条目名
     */
    private void parseOptions(String optionText, KeyValue lastValue, List<KeyValue> items, List<String> names) {
        // An empty option string leaves lastValue and the lists untouched.
        if (TextUtils.isEmpty(optionText))
            return;
        final String pars = "\\|";
        // Format is current key, then display,key pairs, all split on "|": "2|School,1|College,2"
        // sets key "2", names [School, College] and value "College".
        String[] datas = optionText.split(pars);
        KeyValue option;
        String[] kv;
        int i = 0, cnt = datas.length;
        while (i < cnt) {
            option = new KeyValue();
            if (i == 0) {
                // 当前值
                if (isDigits(datas[i])) {
                    // Only an all-digit first part becomes the current key; otherwise the earlier
                    // key stays.
                    lastValue.key = datas[i];
                }
            } else {
                // '|'分隔开每一项, 每项格式: 显示值,key
                kv = datas[i].split(",");
                // Each option part must contain a comma, or kv[1] is out of range.
                option.key = kv[1];
                option.value = kv[0];

                names.add(option.value);
                // 有采集数据时回填显示值
                if (!StringUtils.isEmpty((CharSequence) lastValue.key)) {
                    // Fills lastValue's display text from the option whose key equals the current
                    // key.
                    if (lastValue.key.equals(option.key)) {
                        lastValue.value = option.value;
                    }
                }

                items.add(option);
            }
            ++i;
        }
    }

    /**
     * key is the code sent in updates; value is the text shown in the spinner.
     */
    public static class KeyValue {
        public String key;
        public String value;

        @Override
        public String toString() {
            return "KeyValue{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Record of the editable values taken at the end of each fillFields.
     */
    public class CanModifyField {
        //电话 邮箱 通信地址 邮编 职务 学历 职业 投资年限 受益人
        public String mobile;
        public String email;
        public String address;
        public String zip;
        public String duty;
        public KeyValue education = new KeyValue();
        public KeyValue occupation = new KeyValue();
        public String investor;
        public String beneficiary;
    }

    /**
     * 下拉选择事件监听器
     */
    protected class MyOnItemClickSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Spinner view id that selects which item list and which KeyValue this listener uses.
         */
        private int spinnerId;

        public MyOnItemClickSelectedListener(int spinnerId) {
            this.spinnerId = spinnerId;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            String valueText = item.toString();
            // An empty key means the text matched no option, and the stored selection is left as
            // it was.
            String key = lookupValue(this.spinnerId, valueText);

            if (spinnerId == R.id.spinner_education) {
                if (!TextUtils.isEmpty(key)) {
                    education.value = valueText;
                    education.key = lookupValue(this.spinnerId, valueText);
                }
            } else if (spinnerId == R.id.spinner_occupation) {
                if (!TextUtils.isEmpty(key)) {
                    occupation.value = valueText;
                    occupation.key = lookupValue(this.spinnerId, valueText);
                }
            } else if (spinnerId == R.id.spinner_honest_type) {
                // Skips the first selection event for the honesty-type spinner and hides the view
                // it selected; later events show it again.
                if (initialSelection) {
                    // 由于Android Spinner组件默认会触发其OnItemSelectedListener监听器的onItemSelected方法一次，需要过滤掉
                    initialSelection = false;
                    // 初始化时隐藏默认选中项
                    view.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                // A key of "-1" (empty text) keeps the previous honesty-type selection.
                if ("-1".equals(key))
                    return;

                honestType.value = valueText;
                honestType.key = lookupValue(this.spinnerId, valueText);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
