/*
 * Shows a list of lockable holdings, lets the user pick one and enter a quantity, and submits a
 * lock or unlock request through LockUnlockPresenter, which answers through the ILockUnlockView
 * methods here. initViews looks up the views, then initBase creates the presenter and the adapter,
 * then bindListeners attaches the handlers. The presenter is only created in initBase, so every
 * path that calls it relies on initViews having run. mIsLock and mSelectedSecu are the shared
 * state: the tab sets the mode and the list sets the row. Together they decide which quantity
 * (canlockNum or lockedNum) is shown, capped and refreshed.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.presenter.LockUnlockPresenter;
import com.sellalia.options.qqtrade.view.ILockUnlockView;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LockUnlockFragment extends BaseLazyFragment implements ILockUnlockView, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = LockUnlockFragment.class.getSimpleName();
    private TextView mTvTitle;
    private RadioGroup mRgTab;
    private ImageView mIvRefresh;
    private TextView mTvKssl, mTvSdsl, mTvCode, mTvName, mEtKssl;
    private Button mBtnPerform;
    private ListView mListView;

    private EditText mEtNum;
    private boolean mIsLock=true;//true锁定，false解锁
    /**
     * Null until showLockList receives a non-empty list or a row is tapped; the presenter reads it
     * through getSelectedLock.
     */
    private CoveredEnableLock mSelectedSecu = null;
    private QuickAdapter<CoveredEnableLock> mListAdapter;
    private LockUnlockPresenter mPresenter = null;
    /**
     * Tapping a row makes it the selection and refills the form from it, which resets the entered
     * quantity to 0.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedSecu = mListAdapter.getItem(position);
            loadContent();
        }
    };

    /**
     * Builds the confirmation lines: account, shareholder account, code and name, operation type
     * and quantity. It then shows OrderConfirmDialog, whose confirm sends the request, or sends
     * the request at once when the is_order_confirm preference is false. That preference defaults
     * to true. Nothing happens without a selected row.
     */
    private void showOrderConfirm(final String num) {
        ArrayList<String> contents = new ArrayList<>();
        Bundle args = new Bundle();
        String title, strOrder;
        if (mIsLock) {
            title = "锁定";
            strOrder = "操作类别:" + "锁定";
        } else {
            title = "解锁";
            strOrder = "操作类别:" + "解锁";
        }
        if (mSelectedSecu == null) {
            return;
        }
        args.putString("order_name", title);
        contents.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // Uses the row's own gdzh when it is non-empty, otherwise the account that qqAccountInfo
        // gives for the row's market.
        String account = TextUtils.isEmpty(mSelectedSecu.gdzh) ? app.qqAccountInfo.getAccount(mSelectedSecu.market) : mSelectedSecu.gdzh;
        contents.add("股东账号：" + account);
        contents.add("证券代码：" + mSelectedSecu.zqdm + " (" + mSelectedSecu.zqmc + ")");
        contents.add(strOrder);
        contents.add("委托数量：" + num);
        args.putStringArrayList("order_content", contents);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        dialog.setConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm() {
                // Sends num as captured when the dialog was built, and mIsLock as it stands at the
                // moment of confirming.
                mPresenter.toggleLockByCode(num,mIsLock);
            }
        });
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getChildFragmentManager(), "orderConfirmDialog");
        } else {
            mPresenter.toggleLockByCode(num,mIsLock);
        }
    }
    /**
     * Missing row values show as empty text; market 1 is labelled Shanghai and any other value
     * Shenzhen.
     */
    private void setupAdapter() {
        mListAdapter = new QuickAdapter<CoveredEnableLock>(getActivity(), R.layout.ql_item_listview_lockunlock) {
            @Override
            protected void convert(BaseAdapterHelper helper, CoveredEnableLock item) {
                helper.setText(R.id.tv_name, TextUtils.isEmpty(item.zqmc) ? "" : item.zqmc);
                helper.setText(R.id.tv_zqdm, TextUtils.isEmpty(item.zqdm) ? "" : item.zqdm);
                helper.setText(R.id.tv_locked, TextUtils.isEmpty(item.lockedNum) ? "" :item.lockedNum);
                helper.setText(R.id.tv_lock, TextUtils.isEmpty(item.canlockNum) ? "" :item.canlockNum);
                helper.setText(R.id.tv_market,item.market==1?"上海":"深圳");
            }
        };
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Copies the selection into the form. The available field shows canlockNum in lock mode and
     * lockedNum in unlock mode, and the quantity is reset to 0 with the cursor after it.
     */
    private void loadContent() {
        L.i(TAG,"loadContent");
        if (mSelectedSecu == null) {
            return;
        }
        L.i(TAG,"loadContent11111111111");
        mTvCode.setText(mSelectedSecu.zqdm);
        mTvName.setText(mSelectedSecu.zqmc);
        mEtKssl.setText(mIsLock?""+mSelectedSecu.canlockNum:""+mSelectedSecu.lockedNum);
        mEtNum.setText("0");
        mEtNum.setSelection(mEtNum.getText().toString().trim().length());
    }

    @Override
    public void showLockList(List<CoveredEnableLock> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        mListAdapter.replaceData(list);//刷新adapter
        mSelectedSecu = list.get(0);//默认加载第一个
        loadContent();
    }

    @Override
    public void showEnableQuantity(String quantity) {
        if(mIsLock){
          mSelectedSecu.canlockNum=quantity;
        }else{
           mSelectedSecu.lockedNum=quantity;
    }
        mEtKssl.setText(quantity);
        mIvRefresh.clearAnimation();//刷新结束
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_lockunlock;
    }

    @Override
    public void initViews() {
        mRgTab = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        mTvName = (TextView) rootView.findViewById(R.id.tv_name);
        mTvCode = (TextView) rootView.findViewById(R.id.tv_type);
        mEtNum = (EditText) rootView.findViewById(R.id.et_num);
        mBtnPerform = (Button) rootView.findViewById(R.id.btn_perform);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        mIvRefresh = (ImageView) rootView.findViewById(R.id.iv_refresh);

        // These lookups replace the mTvCode, mTvName and mEtNum set above, so the form uses the
        // et_zqdm, et_zqmc and et_sdsl views.
        mTvCode = (TextView) rootView.findViewById(R.id.et_zqdm);
        mTvName = (TextView) rootView.findViewById(R.id.et_zqmc);
        mEtKssl = (TextView) rootView.findViewById(R.id.et_kssl);
        mEtNum = (EditText) rootView.findViewById(R.id.et_sdsl);
        mTvKssl = (TextView) rootView.findViewById(R.id.tv_kssl);
        mTvSdsl = (TextView) rootView.findViewById(R.id.tv_sdsl);
        // initBase checks the first tab before bindListeners attaches the change listener, so that
        // first check does not fire onCheckedChanged or a quantity load.
        initBase();
        bindListeners();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mIsLock = (checkedId == R.id.rbtn_1);
        mTvKssl.setText(mIsLock ? "可锁数量" : "可解数量");
        mTvSdsl.setText(mIsLock ? "锁定数量" : "解锁数量");
        mBtnPerform.setText(mIsLock ? "锁定" : "解锁");
        //加载可用数量
        mPresenter.toggleLock(mIsLock);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_perform) {
            // An empty entry, a leading zero and a parsed value of 0 are each refused with a
            // toast. For example, "0" and "05" stop at the leading-zero check, while "-0" reaches
            // the parse and is refused as zero.
            final String num = mEtNum.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                showToast(mIsLock ? "请输入锁定量" : "请输入解锁量");
                return;
            }
            if (num.startsWith("0")) {
                showToast("请输入正确的数字");
                return;
            }
            if (Integer.parseInt(num) == 0) {
                showToast(mIsLock ? "锁定数量不能为0" : "解锁数量不能为0");
                return;
            }
            showOrderConfirm(num);
        } else if (i == R.id.tv_back) {   // 返回
            getActivity().finish();
        } else if (i == R.id.iv_refresh) {  // 刷新
            // Refresh runs only while app.isTradeLogin is set; the icon spins at constant speed
            // until showEnableQuantity clears it.
            if (!app.isTradeLogin) {
                return;
            }
            Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), com.sellalia.options.R.anim.refresh);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            if (rotateAnimation != null) {
                mIvRefresh.startAnimation(rotateAnimation);//开始动画
            }
            mPresenter.toggleLock(mIsLock);
        } else if (i == R.id.ll_hand_del) {
            if (TextUtils.isEmpty(mEtNum.getText().toString().trim())
                    || mEtNum.getText().toString().trim().length() <= 0
                    || mSelectedSecu == null) {
                return;
            }
            // Steps down by 10000 with a floor of 0: 25000 becomes 15000, and 8000 becomes 0.
            int value = Integer.parseInt(mEtNum.getText().toString().trim());
            value = (value - 10000) <= 0 ? 0 : (value - 10000);
            mEtNum.setText(String.valueOf(value));
            mEtNum.setSelection(mEtNum.getText().toString().trim().length());
        } else if (i == R.id.ll_hand_add) {
            if (TextUtils.isEmpty(mEtNum.getText().toString().trim())
                    || mEtNum.getText().toString().trim().length() <= 0
                    || mSelectedSecu == null) {
                return;
            }
            int value = Integer.parseInt(mEtNum.getText().toString().trim());
            // Steps up by 10000 with a ceiling of the current mode's available quantity, and does
            // nothing if that is empty. With a cap of 30000, 25000 becomes 30000 and 5000 becomes
            // 15000.
            String cap = mIsLock?mSelectedSecu.canlockNum:mSelectedSecu.lockedNum;
            if (TextUtils.isEmpty(cap)) {
                return;
            }
            value = (value + 10000) >= Integer.parseInt(cap) ? Integer.parseInt(cap) : (value + 10000);
            mEtNum.setText(String.valueOf(value));
            mEtNum.setSelection(mEtNum.getText().toString().trim().length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unregisterEventBus();
    }

    @Override
    public void loadData() {
        L.i(TAG, "---onFirstUserVisible---");
        mPresenter.registerEventBus();
        if (app.isTradeLogin){
            mPresenter.loadLockList();
        };

    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        mPresenter.unregisterEventBus();
    }

    @Override
    public void onVisible() {
        // Repeats the same registration and reload whenever the page becomes visible again, so the
        // list is fresh on return.
        L.i(TAG, "---onUserVisible---");
        mPresenter.registerEventBus();
        if (app.isTradeLogin) mPresenter.loadLockList();;
    }

    /**
     * Creates the presenter, sets the title and shows the refresh icon. It checks the first tab if
     * it is a RadioButton, which matches the lock default of mIsLock, then attaches the adapter.
     */
    protected void initBase() {
        mPresenter = new LockUnlockPresenter(this);//当前页面逻辑类
        mTvTitle.setText("锁定解锁");
        mIvRefresh.setVisibility(View.VISIBLE);
        View childView = mRgTab.getChildAt(0);
        if (childView instanceof RadioButton) {
            ((RadioButton) childView).setChecked(true);
        }
        setupAdapter();
        List<CoveredEnableLock> lists = new ArrayList<>();
    }

    protected void bindListeners() {
        // Every click target shares this fragment's onClick, which dispatches on the view id.
        mRgTab.setOnCheckedChangeListener(this);
        mBtnPerform.setOnClickListener(this);
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        mIvRefresh.setOnClickListener(this);
        rootView.findViewById(R.id.ll_hand_del).setOnClickListener(this);
        rootView.findViewById(R.id.ll_hand_add).setOnClickListener(this);
    }

    @Override
    public void showStatusMessage(String message) {
        showToast("委托成功！委托编号：" + message);
        mPresenter.loadLockList();
        //加载可用数量
        mPresenter.toggleLock(mIsLock);
    }

    @Override
    public void showErrorMessage(String message) {
        showMessageDialog(message);
    }
    @Override
    public CoveredEnableLock getSelectedLock() {
        return mSelectedSecu;
    }
}
