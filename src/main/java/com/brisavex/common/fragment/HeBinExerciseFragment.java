/*
 * Runs a combined option exercise screen. The user picks a first and a second contract from two
 * tab pages, and the fragment fills the call and put name fields, queries each contract's quote
 * and the pair's maximum exercisable quantity, then sends the exercise order once a confirmation
 * dialog is accepted. Child fragments call setFirstContract and then setSecondContract, and each
 * choice sends network requests whose replies are handled in dispatchMessage, which onEvent also
 * feeds. The two contract fields are shared state: the price query, the max-amount query and the
 * final order all read them, and picking a new first contract discards the second.
 */
package com.brisavex.common.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.SearchKeWeiTuoNum;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @See 组合行权
 */
public class HeBinExerciseFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HeBinExerciseFragment.class.getSimpleName();
    private EditText callNameInput; //认购合约
    private EditText putNameInput;  //认沽合约
    private EditText quantityInput; //可行权数量
    private Button confirmButton;
    private OrderQueryInfo firstContract;  //第一次选择的合约
    private OrderQueryInfo secondContract; //第二次选择的合约
    private String[] tabTitles; //标题
    private RadioGroup tabGroup;
    /**
     * Index order matters: each tab's RadioButton id equals its index here, so the checked id
     * doubles as the list index.
     */
    private List<BaseFragment> tabFragments;//存放Fragment
    // 光标图片
    private ImageView cursorImage;
    // 偏移量
    private int offset = 0;
    //cursor item 的宽度
    private int lineWidth = 60;
    // 记录选中的tab的Id
    private int selectedTab = -1;
    //单个Tab宽度
    private int tabWidth = 0;

    private void initBase() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        // Splits the screen evenly, so with a width of 1080 px and two titles each tab is 540 px
        // wide.
        tabWidth = screenWidth / tabTitles.length;
        // Centres the cursor line in the first tab: with a 540 px tab and lineWidth 60 dp at
        // density 3 (180 px), offset is (540 - 180) / 2 = 180.
        offset = (int) ((tabWidth - DensityUtils.dp2px(context, lineWidth)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // 将平移工具matrix添加进入mImgCursor
        cursorImage.setImageMatrix(matrix);
    }

    private void initFragments() {
        tabFragments = new ArrayList<BaseFragment>();
        HeBinExercisePositionFragment positionFragment =
                HeBinExercisePositionFragment.newInstance(this);
        HeBinPiPeiExercisePositionFragment otherFragment = HeBinPiPeiExercisePositionFragment.newInstance(this);
        // Position list goes in at index 0 and the matching list at index 1, matching the order of
        // tabTitles.
        tabFragments.add(positionFragment);
        tabFragments.add(otherFragment);
    }

    @Override
    public void onClick(View view) {

        // Values that fail parseInt, such as letters or numbers beyond Integer.MAX_VALUE, get the
        // error toast. Negative numbers and zero get the same toast and never reach the dialog.
        if (view.getId() == R.id.btn_ok) {
            // Surrounding spaces are dropped, so input that is only spaces counts as empty.
            String content = quantityInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();

            } else {
                try {
                    int count = Integer.parseInt(content);
                    if (count <= 0) {
                        Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Nothing shows if either contract is still unset, because showConfirmDialog
                    // returns early.
                    showConfirmDialog(count);
                } catch (Exception e) {
                    Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 转发查询返回的消息
     *
     * @param event
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {

        event.getType();
        int result = event.getResult();
        int mmlb = event.getArg2();
        int source = event.getArg1();

        // Only replies with source 16 and mmlb 2 pass on, so in dispatchMessage they land in case
        // 2 with arg2 16, the max-amount reply.
        if (source == 16 && mmlb == 2) {
            Message msg = new Message();
            msg.arg1 = mmlb;
            msg.arg2 = source;
            msg.obj = event.getObj();
            // The result code becomes what; dispatchMessage handles only what == 100.
            msg.what = result;
            dispatchMessage(msg);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_hebinexercise;
    }

    @Override
    public void initView() {

        app.getMIniFile().ReadInt("login", "qsdm", 0);
        //设置显示模式
        ColorStateList colors = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        tabTitles = new String[]{"持仓", "可匹配行权持仓"};
        for (int i = 0, len = tabTitles.length; i < len; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Setting the id to the loop index lets checkedChangeListener use checkedId directly
            // as a tabFragments index.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colors);
            radioButton.setTextSize(18);

            // Each button gets an equal share of the screen width and the group's full height.
            tabGroup.addView(radioButton, screenWidth / len, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initFragments();
        initBase();
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // Checking the first button fires the listener, which adds and shows tab 0 and sets
        // selectedTab to 0.
        View childAt = tabGroup.getChildAt(0);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }

    }

    @Override
    public void initData() {

        callNameInput = (EditText) rootView.findViewById(R.id.et_rengouhyname);
        putNameInput = (EditText) rootView.findViewById(R.id.et_renguhyname);
        quantityInput = (EditText) rootView.findViewById(R.id.et_kxqnum);
        confirmButton = (Button) rootView.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        // initView uses tabGroup, so it relies on this lookup having already run.
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        if (app.mTMenu.menuList.size() <= 0) {
            TMenu menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            TMenu menu = app.mTMenu;
        }
    }

    /**
     * 提交组合行权数量
     *
     * @param quantity
     */
    private void submitCombinedExercise(int quantity) {

        // Checked again because setFirstContract can clear secondContract while the confirmation
        // dialog is open.
        if (firstContract != null && secondContract != null) {
            ZuheXingQuanBean zuheXingQuanBean = new ZuheXingQuanBean();
            AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
            zuheXingQuanBean.zjzh = info.ZJZH; // 资金账号
            zuheXingQuanBean.tradePwd = info.PassWord;// 交易密码
            // Shareholder account and market come from the first contract alone; the second
            // contract supplies only its code.
            zuheXingQuanBean.gdzh = firstContract.gdzh; // 股东账号
            zuheXingQuanBean.market = firstContract.market; // 交易市场
            zuheXingQuanBean.wtNum = quantity; // 委托数量
            // A null or empty contract code is sent as an empty string, not as null.
            zuheXingQuanBean.ContractCode1 = StringUtils.isEmpty(firstContract.hydm) ? "" : firstContract.hydm;
            zuheXingQuanBean.ContractCode2 = StringUtils.isEmpty(secondContract.hydm) ? "" : secondContract.hydm;
            if (app != null && app.mTradeqqNet != null) {
                // The handler is set before each send, so replies go to mainHandler.
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendZuheXingQuan(17, 2, zuheXingQuanBean);
            }
        }
    }

    /**
     * 显示组合行权的确认窗口
     *
     * @param quantity
     */
    private void showConfirmDialog(final int quantity) {

        // 两个合约都选好后才能确认
        if (firstContract == null || secondContract == null) {
            return;
        }

        List<String> orderContent = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "合并行权");
        orderContent.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);

        if (app.mConfigInfo.getLoginAccountType() == 11) {//合约账号
            // 市场 1、2 原样使用，19 对应 2，其余对应 1
            int market = firstContract.market;
            // Example: market 19 keeps 2, market 18 or 5 becomes 1, and markets 1 and 2 go to the
            // else branch and are used unchanged.
            int accountMarket = 2;
            if (market != 1 && market != 2) {
                if (market == 18 || market != 19) {
                    accountMarket = 1;
                }
            } else {
                accountMarket = firstContract.market;
            }
            orderContent.add("合约账号：" + app.qqAccountInfo.getQqHyAccount(accountMarket));
        } else {
            orderContent.add("股东账号：" + firstContract.gdzh);
        }
        orderContent.add("合约代码：" + firstContract.hydm + "(" + firstContract.hyName + ")");
        orderContent.add("合约代码：" + secondContract.hydm + "(" + secondContract.hyName + ")");
        orderContent.add("行权数量：" + quantity);
        // The cast holds because orderContent was created as an ArrayList.
        bundle.putStringArrayList("order_content", (ArrayList<String>) orderContent);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        // The quantity is captured now, so later edits to the input field do not change what is
        // submitted.
        dialog.setConfirmListener(new OcListerner(quantity));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    @Override
    public void dispatchMessage(Message msg) {

        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        // Replies with any other result code are ignored without feedback.
        if (msg.what == 100) {
            switch (msg.arg1) {
                // A leading zero makes this an octal literal, but 003 still equals 3.
                case 003: //委托成功
                    if (msg.obj instanceof MDBFNew) {
                        String entrustNo = ((MDBFNew) msg.obj).getString(193);
                        Toast.makeText(context, "委托成功！委托编号：" + entrustNo, Toast.LENGTH_LONG).show();
                    }

                    // Waits two seconds on a background thread, then asks the tab shown at that
                    // moment (selectedTab) to reload through initBase.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                Thread.sleep(2000);
                                BaseFragment fragment = tabFragments.get(selectedTab);
                                if (fragment instanceof HeBinExercisePositionFragment) {
                                    ((HeBinExercisePositionFragment) fragment).initBase();
                                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                                    ((HeBinPiPeiExercisePositionFragment) fragment).initBase();
                                }
                            } catch (InterruptedException e) {
                                L.e(e.getMessage());
                                // Sets the interrupt flag again after the sleep is cut short, so
                                // the thread still reports the interruption.
                                Thread.currentThread().interrupt();
                            }

                        }
                    }.start();

                    break;
                // Same as case 3, except the entrust number arrives as a plain String, not an
                // MDBFNew.
                case 213:
                    if (msg.obj instanceof String) {
                        String entrustNo = (String) msg.obj;
                        Toast.makeText(context, "委托成功！委托编号：" + entrustNo, Toast.LENGTH_LONG).show();
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                Thread.sleep(2000);
                                BaseFragment fragment = tabFragments.get(selectedTab);
                                if (fragment instanceof HeBinExercisePositionFragment) {
                                    ((HeBinExercisePositionFragment) fragment).initBase();
                                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                                    ((HeBinPiPeiExercisePositionFragment) fragment).initBase();
                                }
                            } catch (InterruptedException e) {
                                L.e(e.getMessage());
                                Thread.currentThread().interrupt();
                            }

                        }
                    }.start();
                    break;
                // The reply to queryContract carries the quote used to price the contracts.
                case 252: //查询合约
                    if (msg.obj instanceof MDBF) {
                        //处理合约查询返回的价格
                        updateContractPrice((MDBF) msg.obj);
                    }
                    break;
                case 2:
                    // arg2 is the request source: 16 is the max-amount query sent by
                    // queryMaxAmount, 17 is the order sent by submitCombinedExercise.
                    if (msg.arg2 == 16) {
                        if (msg.obj != null && msg.obj instanceof SearchKeWeiTuoNum) {
                            SearchKeWeiTuoNum mSearchKeWeiTuoNum = (SearchKeWeiTuoNum) msg.obj;
                            // pageId 1 answers the first contract and 2 the second; replies with
                            // any other pageId are dropped.
                            if (mSearchKeWeiTuoNum.pageId == 1 || mSearchKeWeiTuoNum.pageId == 2) {
                                updateMaxHint(mSearchKeWeiTuoNum);
                            }
                        }
                    } else if (msg.arg2 == 17) {
                        if (msg.obj instanceof MDBFNew) {
                            String entrustNo = ((MDBFNew) msg.obj).getString(193);
                            Toast.makeText(context, "委托成功！委托编号：" + entrustNo, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }

    /***
     * 设置给第二合约.
     * 把这个Fragment中第二合约的信息传递给HeBinExercisePositionFragment
     * @param orderQueryInfo
     */
    public void setSecondContract(OrderQueryInfo orderQueryInfo) {
        if (orderQueryInfo == null) {
            return;
        }
        // Expects setFirstContract to have run, because firstContract is dereferenced below.
        secondContract = orderQueryInfo;
        //认购合约： C 认沽合约： P
        if (!StringUtils.isEmpty(secondContract.hyType) && TextUtils.equals(orderQueryInfo.hyType, "C")) {
            callNameInput.setText(secondContract.hyName);
        } else if (!StringUtils.isEmpty(secondContract.hyType) && TextUtils.equals(orderQueryInfo.hyType, "P")) {
            putNameInput.setText(secondContract.hyName);
        }

        //查询合约
        queryContract(secondContract.market, secondContract.hydm);

        //查询第一合约的最大可委托数量
        firstContract.contractCode2 = secondContract.hydm;
        // pageId 1 and 2 tag the two requests so updateMaxHint can tell whose reply arrived.
        queryMaxAmount(firstContract, 1);

        //查询第二合约的最大可委托数量
        secondContract.contractCode2 = firstContract.hydm;
        queryMaxAmount(secondContract, 2);

        // Passes the new selection to both child lists.
        if (tabFragments != null && tabFragments.size() > 0) {
            for (Fragment fragment : tabFragments) {
                if (fragment instanceof HeBinExercisePositionFragment) {
                    HeBinExercisePositionFragment hExFragment = (HeBinExercisePositionFragment) fragment;
                    hExFragment.setSelectedInfo(orderQueryInfo);
                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                    HeBinPiPeiExercisePositionFragment piPeiFragment = (HeBinPiPeiExercisePositionFragment) fragment;
                    piPeiFragment.setSelectedInfo(orderQueryInfo);
                }
            }
        }
    }

    /**
     * 查询所有账户可以组合行权的数量
     */
    private void queryMaxAmount(OrderQueryInfo info, int pageId) {

        if (info == null) {
            return;
        }

        QuMaxAmount quMaxAmount = new QuMaxAmount();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        quMaxAmount.zjzh = basicInfo.ZJZH;
        quMaxAmount.tradePwd = basicInfo.PassWord;
        quMaxAmount.gdzh = info.gdzh;
        quMaxAmount.hydm = info.hydm;
        quMaxAmount.market = info.market;
        // The remaining fields are fixed values sent with every max-amount query.
        quMaxAmount.mmlb = 36;
        quMaxAmount.xqType = info.hyType;
        quMaxAmount.kpcFlag = 0;
        quMaxAmount.bdFlag = 0;
        // wtPrice is filled in by updateContractPrice, so it stays unset until the matching quote
        // reply has arrived.
        quMaxAmount.wtPrice = info.wtPrice;
        quMaxAmount.contractCode2 = info.contractCode2;
        //翻页查询时pageId传1或2
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            // Source 16 and type 2 are the values onEvent filters for and dispatchMessage handles
            // in case 2.
            app.mTradeqqNet.sendMaxAmountPaged(16, 2, quMaxAmount, pageId);
        }
    }

    /**
     * 处理 可匹配持仓查询所有账户的Rsp.处理可行权数量
     *
     * @param obj
     */
    private void updateMaxHint(SearchKeWeiTuoNum obj) {

        // Stores the reply's stockAmount as the exercisable amount of the contract its pageId
        // names.
        if (obj.pageId == 1) {
            if (firstContract != null) {
                firstContract.kwtsl = obj.stockAmount;
            }
        } else if (obj.pageId == 2) {
            if (secondContract != null) {
                secondContract.kwtsl = obj.stockAmount;
            }
        }
        if (firstContract != null && secondContract != null) {
            // The pair can exercise only as many as the smaller side: with 10 and 4 available the
            // hint reads 可行权4张.
            quantityInput.setHint("可行权" + Math.min(firstContract.kwtsl, secondContract.kwtsl) + "张");
        }
    }


    /**
     * 重置组合行权第一合约
     *
     * @param orderQueryInfo
     */
    public void setFirstContract(OrderQueryInfo orderQueryInfo) {
        // The hint is reset even when the argument is null, so an old quantity never stays on
        // screen.
        quantityInput.setHint("可行权0张");
        if (orderQueryInfo == null) {
            return;
        }
        firstContract = orderQueryInfo;
        // Picking a new first contract drops any earlier second contract, so the user has to pick
        // the pair again.
        secondContract = null;
        // Both fields are rewritten so only the new contract's name appears, in the field that
        // matches its type.
        if (!StringUtils.isEmpty(firstContract.hyType) && TextUtils.equals(orderQueryInfo.hyType, "C")) {
            callNameInput.setText(firstContract.hyName);
            putNameInput.setText("");
        } else if (!StringUtils.isEmpty(firstContract.hyType) && TextUtils.equals(orderQueryInfo.hyType, "P")) {
            callNameInput.setText("");
            putNameInput.setText(firstContract.hyName);
        }

        //查询合约
        queryContract(firstContract.market, firstContract.hydm);

        // firstContract is already set here, so checkChangeListener's guard lets the matching tab
        // open.
        if (tabFragments != null && tabGroup != null) {
            View childAt;
            for(int i=0;i<tabFragments.size();i++){
                if (tabFragments.get(i) instanceof HeBinPiPeiExercisePositionFragment) {
                    // Checking this button fires checkedChangeListener, which switches the visible
                    // tab to the matching list.
                    childAt = tabGroup.getChildAt(i);

                    if (childAt instanceof RadioButton) {
                        ((RadioButton) childAt).setChecked(true);
                    }
                }
            }

            if (tabFragments != null && tabFragments.size() > 0) {
                for (Fragment fragment : tabFragments) {
                    if (fragment instanceof HeBinExercisePositionFragment) {
                        HeBinExercisePositionFragment hExFragment = (HeBinExercisePositionFragment) fragment;
                        hExFragment.setSelectedInfo(firstContract);
                        // secondContract is null at this point, so the last call gives this list a
                        // null selection.
                        hExFragment.setSelectedInfo(secondContract);
                    } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                        HeBinPiPeiExercisePositionFragment piPeiFragment = (HeBinPiPeiExercisePositionFragment) fragment;
                        // The matching list gets the first contract as its source and a null
                        // selection.
                        piPeiFragment.setSourceInfo(firstContract);
                        piPeiFragment.setSelectedInfo(secondContract);
                    }
                }
            }
        }
    }

    /**
     * 查询合约
     *
     * @param market
     * @param contractCode
     */
    private void queryContract(int market, String contractCode) {

        L.i(TAG, market + " hydm:" + contractCode);
        // The account number is read before the null check on app, so app must already be set.
        String custId = app.qqAccountInfo.mBasicInfo.ZJZH;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            // The reply is handled in dispatchMessage as case 252.
            app.mTradeqqNet.sendRequest252(custId, market, contractCode, null);
        }
    }

    /**
     * 处理合约查询返回的价格
     *
     * @param mdbf
     */
    private void updateContractPrice(MDBF mdbf) {
        // Moves to the first record before reading, so only that record's fields are used.
        mdbf.seekFirst();
        String contractCode = mdbf.getString(20);
        if(!StringUtils.isEmpty(contractCode)){
            // The returned code is compared with the first contract before the second, so if both
            // share a code only the first is updated.
            if (firstContract != null &&! StringUtils.isEmpty(firstContract.hydm) && TextUtils.equals(contractCode, firstContract.hydm)) {//第一合约
                // Field 27 is stored as the order price and field 28 as zqdm.
                firstContract.wtPrice = mdbf.getString(27);
                firstContract.zqdm = mdbf.getString(28);
            }else if(secondContract != null && !StringUtils.isEmpty(secondContract.hydm) && TextUtils.equals(contractCode, secondContract.hydm)){//第二合约
                secondContract.wtPrice = mdbf.getString(27);
                secondContract.zqdm = mdbf.getString(28);
            }
        }
    }

    /***
     * RadioGroup的点选事件
     */
    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Equals roughly one tab width: 180 * 2 + 180 = 540 px in the example above, so tab n's
         * cursor sits at n * padding.
         */
        private int padding = (int) (offset * 2 + DensityUtils.dp2px(context, lineWidth));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (tabFragments == null || tabFragments.size() == 0)
                return;

            // The matching tab needs a first contract; without one the previous button is checked
            // again, which fires this listener once more for the old tab, and the new one is
            // cleared.
            if(tabFragments.get(checkedId) instanceof HeBinPiPeiExercisePositionFragment && firstContract == null){
                View childAt = group.getChildAt(selectedTab);
                if (childAt instanceof RadioButton) {
                    ((RadioButton) childAt).setChecked(true);
                }
                childAt = group.getChildAt(checkedId);
                if (childAt instanceof RadioButton) {
                    ((RadioButton) childAt).setChecked(false);
                }
                Toast.makeText(context, "请先选择需要进行组合行权的合约", Toast.LENGTH_SHORT).show();
                return;
            }
            // Slides the cursor from the old tab to the new one, for example from 0 to 540 px when
            // moving from tab 0 to tab 1; setFillAfter keeps it at the end point.
            Animation animation = new TranslateAnimation(padding * selectedTab,
                    padding * checkedId, 0, 0);//平移动画
            animation.setFillAfter(true);// true:图片停在动画结束位置
            animation.setDuration(300);
            cursorImage.startAnimation(animation);
            // Reselecting the shown tab only replays the animation and leaves the fragments as
            // they are.
            if (selectedTab == checkedId) {
                return;
            } else {
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                // selectedTab is -1 only before the first selection, when there is nothing to
                // hide.
                if (selectedTab != -1)
                    trans.hide(tabFragments.get(selectedTab));
                // Each child is added to fl_query once; after that it is only hidden and shown, so
                // it keeps its state.
                if (!tabFragments.get(checkedId).isAdded()) {
                    //如果没有添加进来，那么添加到fl_query
                    trans.add(R.id.fl_query, tabFragments.get(checkedId));
                }
                trans.show(tabFragments.get(checkedId));
                trans.commit();
                // Updated only after the commit, so the next change knows which fragment to hide.
                selectedTab = checkedId;
            }

        }
    }

    /**
     * OrderConfirmDialog的事件监听
     */
    private class OcListerner implements OrderConfirmDialog.OrderConfirmListerner {

        /**
         * The quantity confirmed in the dialog.
         */
        private int quantity;

        private OcListerner(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onConfirm() {
            // Sends the order with the quantity captured when the dialog was built.
            submitCombinedExercise(quantity);
        }
    }
}
