/*
 * Drives an option-exercise screen, in which a row of tabs (one or two, depending on qsdm) swaps
 * child fragments inside R.id.fl_query while a cursor slides beneath the tabs. Choosing a contract
 * through setOrderInfo clears the quantity field, then sends a 252 position request and a
 * maximum-amount request. Replies arrive in dispatchMessage, which fills price, currentCode and
 * the quantity hint. Pressing OK checks the quantity, warns on exercise day when the option is out
 * of the money, shows a confirmation dialog, and sends the order only on confirm. After an order
 * reply, the shown tab is refreshed two seconds later.
 */
package com.brisavex.common.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.SearchKeWeiTuoNum;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 期权行权界面
 */
public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ExerciseFragment.class.getSimpleName();
    private TextView nameView;
    private EditText numEdit;
    private Button okButton;
    /**
     * The chosen contract, which stays null until setOrderInfo runs, so onClick, sendOrder and
     * queryMaxAmount check it first.
     */
    private OrderQueryInfo queryInfo;
    private List<BaseFragment> fragments;
    /**
     * Read from the "login" section of the app's ini file, with 0 when it is missing; 85 and 35
     * show only the position tab.
     */
    private int qsdm;
    private RadioGroup tabGroup;
    private ImageView cursor;
    /**
     * Left margin in pixels that centres the cursor inside one tab; set by initBase.
     */
    private int cursorOffset = 0; //偏移量
    /**
     * Cursor width in dp, turned into pixels with dp2px wherever it is used.
     */
    private int cursorWidth = 60;
    /**
     * Index of the tab whose fragment is shown, or -1 before the first tab is checked; both the
     * cursor animation and the hide step rely on that -1.
     */
    private int currentTab = -1; //记录选中Radio的索引
    private String[] tabTitles;
    private int tabWidth = 0;
    /**
     * Set by updatePriceData and copied into queryInfo.wtPrice, which the confirmation dialog
     * shows as the exercise price; getWarningMessage weighs it against the previous close.
     */
    private double price;
    /**
     * Code from the 252 reply, matched against tMenu entries to find the previous close.
     */
    private String currentCode;
    /**
     * Menu whose entries carry code and yesterday; it is taken from the app when the app's list
     * has entries, and otherwise parsed from the stored "txbj_menu" JSON.
     */
    private TMenu tMenu;
    /**
     * Needs tabTitles to be set and must run before checkedChangeListener is created, because that
     * listener's slideDistance is built from cursorOffset. Example: screenWidth 1080 with two tabs
     * gives tabWidth 540; at 3 px per dp the 60 dp cursor is 180 px, so cursorOffset is (540 −
     * 180) / 2 = 180.
     */
    private void initBase() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        //计算TabButton的宽度 屏幕宽度除以标签数量
        tabWidth = screenWidth / tabTitles.length;
        //计算偏移量 （TabButton宽度减去游标宽度）除以二 即得到左右边距（实际游标会出现在TabButton的中心位置）
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidth)) / 2f);
        Matrix matrix = new Matrix();
        //设置游标初始平移，使游标位于第一个TabButton的中心
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_exercise;
    }

    @Override
    public void initView() {
        qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        if (qsdm == 85 || qsdm == 35) {
            tabTitles =  new String[]{"持仓"};
        } else {
            tabTitles =  new String[]{"持仓", "被指派"};
        }
        // tabGroup is looked up in initData, so that method must have run before this one.
        int count = tabTitles.length;
        // Each button's id is its index, so the checkedId given to the listener also indexes
        // tabTitles and fragments; each button gets an equal share of the screen width, which
        // matches tabWidth in initBase.
        for (int i = 0; i < count; i++) {
            RadioButton rbButton = new RadioButton(context);
            rbButton.setId(i);
            rbButton.setButtonDrawable(android.R.color.transparent);
            rbButton.setGravity(Gravity.CENTER);
            rbButton.setText(tabTitles[i]);
            rbButton.setTextColor(colorStateList);
            rbButton.setTextSize(18);
            tabGroup.addView(rbButton, screenWidth / count, RadioGroup.LayoutParams.MATCH_PARENT);
        }
        // Fragments and cursorOffset have to exist before the listener is created, since its field
        // initializer reads cursorOffset.
        initFragments();
        initBase();
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // Checking the first button fires the listener once; with currentTab still -1, it adds and
        // shows fragment 0 and slides the cursor from −slideDistance to 0.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton)
            ((RadioButton) view).setChecked(true);
    }

    @Override
    public void initData() {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        numEdit = (EditText) rootView.findViewById(R.id.et_num);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        // An empty menu list in the app is the only case in which the stored JSON is parsed
        // instead.
        if(app.mTMenu.menuList.size()<=0){
            tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        }else {
            tMenu = app.mTMenu;
        }

    }

    /**
     * Returns a non-empty warning only when queryInfo.xqdate equals DateUtils.getCurDate() and
     * calcRatePercent comes out negative. For a call (hyType "C") it weighs the previous close
     * against price, so a close of 2.95 against a price of 3.0 gives −1.7 and warns; any other
     * type weighs price against the close. If no tMenu entry matches currentCode, newPrice stays
     * 0: a call then gives −100 and warns, while any other type has a zero base, so
     * calcRatePercent returns 0 and no warning appears.
     */
    private String getWarningMessage() {
        String warning = "";
        if(TextUtils.equals(queryInfo.xqdate, DateUtils.getCurDate())){
            //查找当前标的的昨收价
            double newPrice = 0;
            for (TypeTmenu typeTmenu:tMenu.menuList){
                if (TextUtils.equals(typeTmenu.code, currentCode)){
                    newPrice = typeTmenu.yesterday;
                    break;
                }
            }
            if (TextUtils.equals(queryInfo.hyType, "C")) {
                L.i("认购虚实度=="+calcRatePercent(newPrice,price));
                if (calcRatePercent(newPrice,price) < 0)
                    warning = "您行权的是虚值期权,请确认是否要行权!";
            } else {
                L.i("认沽虚实度=="+calcRatePercent(price,newPrice));
                if (calcRatePercent(price,newPrice) < 0)
                    warning = "您行权的是虚值期权,请确认是否要行权!";
            }
        }
        return warning;
    }

    /**
     * Builds the confirmation lines and ties the dialog's confirm action to sendOrder through an
     * OcListerner that carries exerciseNum.
     */
    private void showOrderConfirm(int exerciseNum) {
        ArrayList<String> orderContent = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "行权");
        orderContent.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        orderContent.add("股东账号：" + queryInfo.gdzh);
        orderContent.add("合约代码：" + queryInfo.hydm + "(" + queryInfo.hyName + ")");
        orderContent.add("行权类型：" + queryInfo.hyTypeName);
        orderContent.add("行权价格：" + queryInfo.wtPrice);
        orderContent.add("行权数量：" + exerciseNum);
        args.putStringArrayList("order_content", orderContent);
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(args);
        orderConfirmDialog.setConfirmListener(new OcListerner(exerciseNum));
        orderConfirmDialog.show(requireFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Goes straight to confirmation when there is no warning; otherwise the warning dialog comes
     * first, its OK leads on to confirmation, and cancel only dismisses it.
     */
    private void submitExercise(final int exerciseNum) {
        final String str = getWarningMessage();
        if (TextUtils.isEmpty(str)){
            showOrderConfirm(exerciseNum);
        } else {
            final DialogUtils dialogUtils = new DialogUtils(context,"提醒",str,null,false);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showOrderConfirm(exerciseNum);
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: a contract must be chosen, the trimmed text must be non-empty, and
        // it must then parse to a positive int; each failure shows a toast and sends nothing.
        if (v.getId() == R.id.btn_ok) {
            String numStr = numEdit.getText().toString().trim();
            if (queryInfo == null) {
                Toast.makeText(context, "请先选择行权合约", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(numStr)) {
                Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // parseInt rejects non-digit text and values outside int range. Zero and
                    // negative numbers parse but are rejected below.
                    int exerciseNum = Integer.parseInt(numStr);
                    if (exerciseNum <= 0) {
                        Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                    } else {
                        submitExercise(exerciseNum);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the visible child tab each time this fragment becomes visible again.
        if (!hidden) {
            refreshCurrentFragment();
        }
    }

    /**
     * Builds both child fragments whatever the tab count, so tab index i maps to fragments.get(i);
     * the position fragment is given a reference to this fragment.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        ExercisePositionFragment positionFragment = ExercisePositionFragment.newInstance(this);
        ExerciseAssignedFragment assignedFragment = new ExerciseAssignedFragment();
        fragments.add(positionFragment);
        fragments.add(assignedFragment);
    }

    /**
     * Keeps the quantity that was checked before the dialog opened, so confirming sends that value
     * even if the field is edited meanwhile.
     */
    private class OcListerner implements OrderConfirmDialog.OrderConfirmListerner {

        private int exerciseNum;

        private OcListerner(int exerciseNum) {
            this.exerciseNum = exerciseNum;
        }

        @Override
        public void onConfirm() {
            sendOrder(exerciseNum);
        }
    }

    /**
     * Reruns initBase on whichever child is shown; any exception is logged rather than thrown,
     * which covers fragments.get(-1) before any tab has been checked.
     */
    private void refreshCurrentFragment() {
        try {
            BaseFragment fragment = fragments.get(currentTab);
            if (fragment instanceof ExercisePositionFragment) {
                ((ExercisePositionFragment) fragment).initBase();
            } else if (fragment instanceof ExerciseAssignedFragment) {
                ((ExerciseAssignedFragment) fragment).initBase();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /*
        功能描述: 对Radio进行设置监听
     */
    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * 游标每切换一个标签的滑动距离
         */
        private int slideDistance = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidth));

        /*
            功能描述: 监听事件
            @params: int checkedId
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //使用内置动画 TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta)
            Animation translateAnimation = new TranslateAnimation(slideDistance * currentTab,
                    slideDistance * checkedId, 0, 0);
            // fillAfter leaves the cursor where the 300 ms animation ends, so the next animation
            // starts from slideDistance × currentTab. slideDistance is cursorOffset × 2 plus the
            // cursor's pixel width, which equals tabWidth: 180 × 2 + 180 = 540 in the initBase
            // example.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(300);
            cursor.startAnimation(translateAnimation);
            // Reselecting the shown tab only replays the animation; otherwise the old fragment is
            // hidden, the new one is added to fl_query on first use only, then shown, and
            // currentTab is updated after commit.
            if (currentTab != checkedId) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    ft.hide(fragments.get(currentTab));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    ft.add(R.id.fl_query, fragments.get(checkedId));
                }
                ft.show(fragments.get(checkedId));
                ft.commit();
                currentTab = checkedId;
            }
        }
    }

    /**
     * Sets the hint from field 27 of the 212 reply.
     */
    private void showAvailableNum(MDBF mdbf) {
        String availableAmount = mdbf.getString(27);
        numEdit.setHint("可行权" + availableAmount + "张");
    }

    private void showStockAmount(SearchKeWeiTuoNum stockAmountResponse) {
        numEdit.setHint("可行权" + stockAmountResponse.stockAmount + "张");
    }

    /**
     * Clears the typed quantity, shows the contract name, sets a zero hint until a reply replaces
     * it, and fires both requests. queryMaxAmount sends queryInfo.wtPrice as it stands at this
     * call, and updatePriceData replaces it only once the 252 reply is dispatched.
     */
    public void setOrderInfo(OrderQueryInfo queryInfo) {
        numEdit.setText("");
        this.queryInfo = queryInfo;
        nameView.setText(queryInfo.hyName);
        queryPosition(queryInfo.market, queryInfo.hydm);
        numEdit.setHint("可行权0张");
        queryMaxAmount();
    }

    private void queryPosition(int market, String hydm) {
        L.i(TAG,market + " hydm:" + hydm);
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        // mainHandler is set on mTradeqqNet before each request in this class; when mTradeqqNet is
        // null, the request is skipped without notice.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(zjzh, market, hydm, null);
        }
    }

    /**
     * Builds the exercise order from the chosen contract, the account's fund number and password,
     * and the confirmed quantity; the price is queryInfo.wtPrice as last rewritten by
     * updatePriceData.
     */
    private void sendOrder(int exerciseNum) {
        if (queryInfo == null) {
            return;
        }
        OrderBean params = new OrderBean();
        params.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        params.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        params.gdzh = queryInfo.gdzh;
        params.hydm = queryInfo.hydm;
        params.market = queryInfo.market;
        params.xqType = queryInfo.hyType;
        params.mmlb = 39;//行权 39
        params.wtPrice = queryInfo.wtPrice;
        params.wtNum = exerciseNum;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendOrder(16, 3, params);
        }
    }

    /**
     * 计算 current 相对 base 的涨跌百分比，保留一位小数
     * @param current
     * @param base
     */
    public double calcRatePercent(double current,double base) {
        // Gives 0 when base is 0 or equal to current; otherwise gives (current − base) / base ×
        // 100, rounded half-up to one decimal. For example, 3.3 against 3.0 gives 10.0, and 2.95
        // against 3.0 gives −1.666…, which becomes −1.7.
        double pert = 0.00;
        if(base != 0) {
            if(current == base) {
                pert = 0.00;
            } else {
                double a = (current-base)/base*100;
                L.i("a="+current+","+"---"+"b="+base);
                BigDecimal bigDecimal = BigDecimal.valueOf(a);
                return bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();
            }
        } else {
            pert = 0.00;
        }
        return pert;
    }

    private void queryMaxAmount() {
        if (queryInfo == null) {
            return;
        }
        // Sends the same contract fields and type 39 as the order itself, with kpcFlag and bdFlag
        // both 0.
        QuMaxAmount params = new QuMaxAmount();
        params.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        params.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        params.gdzh = queryInfo.gdzh;
        params.hydm = queryInfo.hydm;
        params.market = queryInfo.market;
        params.mmlb = 39;
        params.xqType = queryInfo.hyType;
        params.kpcFlag = 0;
        if (qsdm == 78) {
            params.kpcFlag = 0;
        }
        params.bdFlag = 0;
        params.wtPrice = queryInfo.wtPrice;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendMaxAmount(16, 2, params);
        }
    }

    private void updatePriceData(MDBF mdbf) {
        // Reads from the first record; an empty field 27 gives a price of 0. queryInfo.wtPrice is
        // rewritten as the double's text, so "3" becomes "3.0". queryInfo must already be set by
        // setOrderInfo, since it is used here without a check.
        mdbf.seekFirst();
        String sbPrice;
        sbPrice = mdbf.getString(27);
        if (TextUtils.isEmpty(sbPrice)) {
            price = Double.parseDouble("0");
        } else {
            price = Double.parseDouble(sbPrice);
        }
        queryInfo.wtPrice = String.valueOf(price);
        currentCode = mdbf.getString(28);
        L.i(TAG,mdbf.getString(27));
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only msg.what 100 is handled; arg1 picks the reply kind, and each branch checks the
        // object type before casting, so an object of an unexpected type is skipped.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 212:
                        if(msg.obj instanceof MDBF)
                            showAvailableNum((MDBF)msg.obj);
                        break;
                    case 3:
                        if (msg.obj instanceof MDBFNew){
                            String data = ((MDBFNew) msg.obj).getString(193);
                            Toast.makeText(context, "委托成功！委托编号：" + data, Toast.LENGTH_LONG).show();
                        }
                        // Waits two seconds on a new thread and then refreshes the shown tab,
                        // whether or not the success toast appeared; an interrupt is logged and
                        // the flag is restored.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(2000);
                                    refreshCurrentFragment();
                                } catch (InterruptedException e) {
                                    L.e(e.getMessage());
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }.start();
                        break;
                    case 2:
                        if (msg.obj instanceof SearchKeWeiTuoNum) {
                            showStockAmount((SearchKeWeiTuoNum) msg.obj);
                        }
                        break;
                    case 213:
                        if (msg.obj instanceof String) {
                            String data = (String) msg.obj;
                            Toast.makeText(context, "委托成功！委托编号：" + data, Toast.LENGTH_LONG).show();
                        }
                        // Same delayed refresh as the arg1 3 branch, here for a reply that carries
                        // the order number as a String.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(2000);
                                    refreshCurrentFragment();
                                } catch (InterruptedException e) {
                                    L.e(e.getMessage());
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }.start();
                        break;
                    case 252:
                        if (msg.obj instanceof MDBF) {
                            updatePriceData((MDBF) msg.obj);
                        }
                        break;
                }
                break;
        }
    }
}
