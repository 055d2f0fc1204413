/*
 * A fragment for scheduled transfers between a bank and the trading account. It builds its result
 * table's header columns from the trade configuration, and the column keys collected there decide
 * which record fields fillOrderList copies into OrderQueryInfo rows for YYqkAdapter. When the host
 * is a QQTransferActivity, the transfer, query and entrust-date actions are delegated to it.
 * Otherwise a transfer is validated against the visible password fields and sent through a router
 * service. Horizontal scroll views for the header and for each row are kept in one shared list so
 * they scroll in step.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.adapter.YYqkAdapter;
import com.brisavex.views.BankPickerWindow;
import com.brisavex.views.HScrollViewYYZZ;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约转账Fragment
 */
public class AdvanceTransferFragment extends BaseFragment implements View.OnClickListener, BaseTransferActivity.PasswordType {
    private static final String TAG = AdvanceTransferFragment.class.getSimpleName();

    private LinearLayout rootLayout;
    private TextView bankNameView; // 银行列表选择
    private TextView searchView; // 查询
    private TextView entrustDateView; // 委托日期
    protected EditText transferAmountInput; // 转账金额
    protected EditText bankPwdInput; // 银行密码
    protected EditText customPwdInput; // 期权密码
    protected Button transferButton; // 转出、转入按钮
    protected View bankPwdRoot; // 银行密码根布局
    protected View customPwdRoot; // 期权密码根布局
    /**
     * The header's scroll view. It is added first to scrollViews, and rows join it later through
     * bindScrollView.
     */
    HScrollViewYYZZ scrollView;
    TextView nameView;
    LinearLayout groupLayout;
    RelativeLayout bufferLayout;
    //列表视图
    ListView listView;
    public HScrollViewYYZZ headerScrollView;
    /**
     * Shared by every linked HScrollViewYYZZ through setViews, so adding a view here makes it part
     * of the synchronised group.
     */
    protected List<HScrollViewYYZZ> scrollViews = new ArrayList<HScrollViewYYZZ>();

    // 屏幕宽度
    protected int screenWidth2;
    //list加载
    protected List<OrderQueryInfo> orderList = new ArrayList<OrderQueryInfo>();
    YYqkAdapter adapter;
    /**
     * Holds one record key per header column after the first, in header order, so index j here
     * matches the j-th added header view.
     */
    protected List<Integer> filedKeys = new ArrayList<Integer>();

    /**
     * Must run before initView, which uses scrollView, groupLayout and listView found here.
     * initData calls it.
     */
    private void initViews() {
        rootLayout = rootView.findViewById(R.id.line_root);
        bankNameView = rootView.findViewById(R.id.txt_bank_name);
        searchView = rootView.findViewById(R.id.text_search);
        entrustDateView = rootView.findViewById(R.id.tv_entrustDate);
        transferAmountInput = rootView.findViewById(R.id.etxt_transfer_amount);
        // The watcher enables the transfer button only while the amount field is non-empty.
        transferAmountInput.addTextChangedListener(new MyTextChangedListener());
        bankPwdInput = rootView.findViewById(R.id.etxt_bank_pwd1);
        TextView bankPwdText = rootView.findViewById(R.id.txt_bank_pwd_text1);
        customPwdInput = rootView.findViewById(R.id.etxt_custom_pwd2);
        TextView customPwdText = rootView.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = rootView.findViewById(R.id.btn_transfer_account);
        bankPwdRoot = rootView.findViewById(R.id.root_pwd1);
        customPwdRoot = rootView.findViewById(R.id.root_pwd2);

        scrollView = rootView.findViewById(R.id.hsvc);
        nameView = rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ql_divider));
        groupLayout = rootView.findViewById(R.id.ll_group);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        listView = rootView.findViewById(R.id.lv_yyzz);
    }

    // 初始化列头
    private void initHeaderColumns() {
        // Reads the "opt_预约转账" section: "cn" gives the column count (0 when absent, so no header
        // columns are added), and entries "c1", "c2" and so on describe each column.
        MIniFile ini = QlMobileApp.getInstance().getTradeCfg();
        int cn = ini.ReadInt("opt_预约转账", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String section = "c" + (i + 1);
            String column = ini.ReadString("opt_预约转账", section, "");
            // The column entry is read with STD.getValue: item 1, split on ',', gives the header
            // text, and item 3 is split again on ':' to give the record key.
            String columnName = STD.getValue(column, 1, ',');
            String column3 = STD.getValue(column, 3, ',');
            int filedKey = STD.getValueInt(column3, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);

            // Entry c1 produces neither a header view nor a key. With cn = 5, four columns (c2 to
            // c5) and four keys are added.
            if (i != 0) {
                TextView FiledView = new TextView(getContext());
                // Each column is a quarter of the screen width; on a 1080-pixel-wide screen that
                // is 270 px per column.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(screenWidth2 / 4, ViewGroup.LayoutParams.MATCH_PARENT);

                FiledView.setLayoutParams(linearParams);
                FiledView.setGravity(Gravity.CENTER);
                FiledView.setText(columnName);
                FiledView.setTextColor(getResources().getColor(R.color.ql_text_main));

                FiledView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ql_divider));
                TextSizeUtils.setTextSize(FiledView, getContext(), R.dimen.page_center_list_control_size);
                groupLayout.addView(FiledView);
                filedKeys.add(filedKey);
            }
        }
    }

    /**
     * 显示银行列表选择窗口
     */
    private void showBankPicker() {
        // The unconditional cast assumes the host activity is a BaseTransferActivity.
        List<BankDataInfo> list = ((BaseTransferActivity) getActivity()).bankDataList;
        if (list == null || list.size() == 0) {
            showDialogConfirm("提示", "无银行信息!");
            return;
        }

        // The existing picker instance is released before getInstance, so the window is built with
        // the current bank list and title.
        BankPickerWindow.release();
        BankPickerWindow window = BankPickerWindow.getInstance(getActivity(), list, "请选择存管银行");
        // Pre-selects the bank whose name is currently shown.
        window.selectItem(bankNameView.getText().toString());
        window.setOnSelectStockListener(new BankPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelected(BankDataInfo data) {
                // The label is updated first; the activity's bank selection is changed only when
                // the host is a BaseTransferActivity.
                bankNameView.setText(data.yhname);
                if (getActivity() instanceof BaseTransferActivity) {
                    ((BaseTransferActivity) getActivity()).setBankInfo(data);
                }
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDimmed(false);
            }
        });
        // The window is dimmed before the popup opens and restored in onDismiss, so every way of
        // closing the popup undims it.
        setWindowDimmed(true);
        window.togglePopup(rootLayout);
    }

    /**
     * 初始化输入框
     */
    public void initBase() {
        // Clears only the amount field and tolerates being called before initViews has run.
        try {
            if (transferAmountInput != null) {
                transferAmountInput.setText("");
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Unlike initBase, this also clears both password fields and needs the views to exist.
     */
    private void clearInputs() {
        transferAmountInput.setText("");
        bankPwdInput.setText("");
        customPwdInput.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_advancetransfer;
    }

    @Override
    public void initView() {
        BankPickerWindow.setReuseEnabled(true);
        //获取屏幕宽高
        screenWidth2 = ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.getScreenHeight(getActivity());

        initHeaderColumns();
        // The header's scroll view is added before any row view so that it leads the shared scroll
        // group.
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews, this);

        // The adapter gets the same filedKeys list, so the order of its row columns follows the
        // header.
        adapter = new YYqkAdapter(getContext(), screenWidth2, filedKeys, this);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Asks the host for next-trade data, which presumably comes back through setEntrustDate.
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).requestNextTradeData();
        }
    }

    @Override
    public void initData() {
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onBankDataSelected(BankDataInfo data) {
    }

    @Override
    public void onClick(View v) {
        // A QQTransferActivity host validates the amount and delegates the actions to the
        // activity. Any other host checks the fields here and submits through submitTransfer.
        if (getActivity() instanceof QQTransferActivity) {
            transferButton.getText().toString();
            if (v.getId() == R.id.img_go_bank_name) {
                //显示银行窗口
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                String amounStr = transferAmountInput.getText().toString();
                // An empty or non-numeric amount is rejected, and so is a numeric one at or below
                // zero: "0" and "abc" both show the toast.
                if (TextUtils.isEmpty(amounStr) || !StringUtils.isNumeric(amounStr) || (StringUtils.isNumeric(amounStr) && Double.parseDouble(amounStr) <= 0)) {
                    Toast.makeText(getActivity(), "请输入正确的转账金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((QQTransferActivity) getActivity())
                        .advanceTransfer(entrustDateView.getText().toString(), transferAmountInput.getText().toString());
            } else if (v.getId() == R.id.text_search) {
                if (getActivity() instanceof QQTransferActivity)
                    ((QQTransferActivity) getActivity()).queryWithdrawal(entrustDateView.getText().toString());
            }
        } else {
            // The transfer direction is taken from the button label: "转出到银行" sends type 0, and any
            // other label sends type 1.
            String type = transferButton.getText().toString();
            if (v.getId() == R.id.img_go_bank_name) {
                //显示银行窗口
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(transferAmountInput.getText().toString())) {
                    Toast.makeText(getActivity(), transferAmountInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A password is required only when its row is visible, which matches what
                // submitTransfer reads.
                if (bankPwdRoot.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPwdInput.getText())) {
                    Toast.makeText(getActivity(), bankPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (customPwdRoot.getVisibility() == View.VISIBLE && TextUtils.isEmpty(customPwdInput.getText())) {
                    Toast.makeText(getActivity(), customPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 转出到银行
                if ("转出到银行".equals(type)) {
                    submitTransfer(0);
                } else {
                    submitTransfer(1);
                }
                // The inputs are cleared right after the request is handed off, whatever its
                // outcome.
                clearInputs();// 清空输入框
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
    }

    private class MyTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is greyed out and disabled for an empty amount, and turned red and
            // enabled otherwise.
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }

    // 提交转账
    protected void submitTransfer(int type) {
        // Passwords from hidden rows are sent as empty strings.
        String TransferMoney = transferAmountInput.getText().toString();
        String password1 = "";
        String password2 = "";
        if (bankPwdRoot.getVisibility() == View.VISIBLE) {
            password1 = bankPwdInput.getText().toString();
        }
        if (customPwdRoot.getVisibility() == View.VISIBLE) {
            password2 = customPwdInput.getText().toString();
        }

        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transferFunds(type, TransferMoney, password1, password2);
        } else {
            // With no QQTransferActivity host and no registered trade service, the transfer is
            // silently dropped.
            if (ARouterUtils.getHSstockTradeService() != null) {
                ARouterUtils.getHSstockTradeService().openTradeActivityWithParams(getActivity(), type, TransferMoney, password1, password2);
            }
        }
    }

    /**
     * 显示当前银行，未选择时取第一个
     */
    public void showDefaultBank() {
        // A bank already chosen takes priority; otherwise the first entry of bankDataList is
        // shown, and an empty list leaves the label unchanged.
        if (((BaseTransferActivity) getActivity()).bankData != null) {
            BankDataInfo data = ((BaseTransferActivity) getActivity()).bankData;
            bankNameView.setText(data.yhname);
        } else {
            if (((BaseTransferActivity) getActivity()).bankDataList.size() > 0) {
                BankDataInfo data = ((BaseTransferActivity) getActivity()).bankDataList.get(0);
                if (data != null) {
                    bankNameView.setText(data.yhname);
                }
            }
        }
    }

    private void fillOrderList(MDBFNew mdbf) {
        orderList.clear();

        // Each record is made current with seek before it is read, and the reads then come from
        // that record.
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.seek(i);
            OrderQueryInfo filedInfo = new OrderQueryInfo();
            // market is always read from column 22, independent of the configured keys.
            filedInfo.market = mdbf.getInt(22);
            filedInfo.FiledList.clear();
            // Copies one string per configured key: with filedKeys [5, 7] the map becomes {5:
            // getString(5), 7: getString(7)}.
            for (int j = 0; j < filedKeys.size(); j++) {
                int key = filedKeys.get(j);
                String value = mdbf.getString(key);
                filedInfo.FiledList.put(key, value);
            }
            orderList.add(filedInfo);
        }
    }

    //查询结果展示
    public void showOrderQuery(MDBFNew mdbf) {
        // A null result leaves the current list and views untouched.
        if (mdbf == null) {
            return;
        }

        try {
            //填充list
            fillOrderList(mdbf);

            // When the result is empty, only the views are switched; the adapter is not updated,
            // so its earlier rows stay hidden behind bufferLayout.
            if (orderList == null || orderList.size() == 0) {
                //没数据，显示额外的视图
                bufferLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                //还原视图状态
                bufferLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                if (adapter != null) {
                    adapter.setOrders(orderList);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void setWindowDimmed(boolean isDimmed) {
        // An alpha of 0.7 fades the whole activity window behind the bank picker, and 1.0 restores
        // it.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (isDimmed) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 设置委托日期
     */
    public void setEntrustDate(NextTradeResponseBean data) {
        try {
            if (data != null && entrustDateView != null) {
                // The status value from the response becomes the entrust-date text, which onClick
                // later passes to advanceTransfer and queryWithdrawal.
                entrustDateView.setText(String.valueOf(data.status));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void bindScrollView(final HScrollViewYYZZ view) {
        // A new row's scroll view starts at the horizontal offset of the last registered view, so
        // it lines up with rows already scrolled sideways. The move is deferred with listView.post
        // and skipped when the offset is 0.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int scrollY = scrollViews.get(size - 1).getScrollX();
            if (scrollY != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        view.scrollTo(scrollY, 0);//滑动条移到上一次的位置
                    }
                });
            }
        }
        // The view joins the shared list and gets the whole group through setViews.
        scrollViews.add(view);
        view.setViews(scrollViews, this);
    }
}
