/*
 * Runs a screen with a tab strip that swaps two or three fragments in one container, plus a market
 * picker popup that switches a numeric market code between 18 and 19. Changing tabs hides the
 * previous fragment and shows the one whose list index the checked tab maps to, adding it the
 * first time. On each market change and each resume, refreshMarket hands the market code to every
 * fragment, builds a fixed list of combination types for that market and passes it to every
 * fragment through updateComboTypes. Event-bus responses for group 115, sub-group 16 are repacked
 * into a Message and, when their page id matches requestPageId, feed the same update. initView
 * must run before initData, which reads rgTab, and initFragment must run before any tab change,
 * since onCheckedChanged indexes the fragment list.
 */
package com.brisavex.common.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.brisavex.common.fragment.SeparateFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDepositActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = GroupDepositActivity.class.getSimpleName();
    /**
     * Response data is matched against this id in onReceiveMessage. It is public and static, so any
     * code can change it, and that changes which responses this screen accepts.
     */
    public static int requestPageId = 105;

    private TextView tvBack;
    private RadioGroup rgTab;

    /**
     * The second tab. initView shows it only when combination positions are enabled, which is also
     * when initFragment puts a fragment at index 1 for it.
     */
    private RadioButton rbtn2;

    private TextView tvTitle;

    private TextView tvMarket;
    /**
     * A new window replaces it on each showMore. It is kept so that showMore can skip a second
     * open and onClick can dismiss it, and it is null until the picker is first opened.
     */
    private PopupWindow marketWindow;

    /**
     * Fragments in tab order, built by initFragment. onCheckedChanged and onResume index it by
     * position, while refreshMarket and updateComboTypes skip it while it is null or empty.
     */
    private List<BaseFragment> baseFragment;
    /**
     * Index in baseFragment of the fragment now shown, or -1 before any tab has been shown.
     * onCheckedChanged hides this one before showing the next, and returns early when the same
     * index comes again.
     */
    private int oldPosition = -1;
    /**
     * Only the popup items change it, to 18 or 19. marketName turns it into the label text, and
     * buildComboTypes turns it into the combination list.
     */
    private int marketType = 18;// 市场类型

    /**
     * Holds the last non-empty list given to updateComboTypes, as the same list object rather than
     * a copy.
     */
    private List<ZuHeCelueType> zuHeCelueTypeList = new ArrayList<>();

    /**
     * The layout must provide the ids looked up in initView and initListener, the rbtn_1 to rbtn_3
     * tabs and the fl_content container the fragments go into.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_group_deposit);
    }

    /**
     * Builds a fresh list on each call. With combination positions enabled it is
     * [CombinationFragment, CombinationPositionsFragment, SeparateFragment], otherwise
     * [CombinationFragment, SeparateFragment], so the separate tab sits at index 2 or 1.
     */
    private void initFragment() {
        // Drop tab fragments restored by the fragment manager so only the new instances are shown.
        FragmentTransaction restoredFt = getSupportFragmentManager().beginTransaction();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored.getId() == R.id.fl_content) {
                restoredFt.remove(restored);
            }
        }
        // commitNow finishes the removal before the method goes on to build the new list. When
        // nothing was restored, the transaction is empty.
        restoredFt.commitNow();
        baseFragment = new ArrayList<>();
        CombinationFragment combinationFragment = new CombinationFragment();
        CombinationPositionsFragment combinationPositionsFragment = new CombinationPositionsFragment();
        SeparateFragment separateFragment = new SeparateFragment();

        baseFragment.add(combinationFragment);
        // The index of every later fragment depends on this flag, and onCheckedChanged and
        // initView test the same flag. Change all three together.
        if (app.mConfigInfo.isCombinationPositionsEnabled()) {
            baseFragment.add(combinationPositionsFragment);
        }
        baseFragment.add(separateFragment);
    }

    /**
     * Must run after initView, because it reads rgTab. Checking the first child here fires no tab
     * listener yet, since initListener registers it afterwards. If the first child is not a
     * RadioButton, nothing is checked and no fragment shows until the user picks a tab.
     */
    @Override
    protected void initData() {
        initFragment();
        // 初始化添加Fragment
        View view = rgTab.getChildAt(0);
        if (view instanceof RadioButton) {
            RadioButton currtag = (RadioButton) view;
            currtag.setChecked(true);
        }
    }

    /**
     * rbtn2's visibility follows the same flag as initFragment. With the flag off the user cannot
     * tap rbtn_2, so index 1 is reached only through rbtn_3.
     */
    @Override
    protected void initView() {
        tvBack = findViewById(R.id.tv_back);
        rgTab = findViewById(R.id.rg_tab);
        tvTitle = findViewById(R.id.tv_title);
        tvMarket = findViewById(R.id.tv_market);

        tvTitle.setText("组合保证金");

        rbtn2 = findViewById(R.id.rbtn_2);
        if (app.mConfigInfo.isCombinationPositionsEnabled()) {
            rbtn2.setVisibility(View.VISIBLE);
        } else {
            rbtn2.setVisibility(View.GONE);
        }
    }

    /**
     * For clientId 220 the market label loses its drawables and gets no click listener, so the
     * popup cannot open and marketType stays at 18.
     */
    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        // 该配置下不允许切换市场
        if (clientId == 220) {
            tvMarket.setCompoundDrawables(null, null, null, null);
        } else {
            tvMarket.setOnClickListener(this);
        }
        rgTab.setOnCheckedChangeListener(this);
        // initData checked the first tab before this listener was set: show its fragment now.
        onCheckedChanged(rgTab, rgTab.getCheckedRadioButtonId());
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    /**
     * Example with combination positions off: the list is [Combination, Separate], so rbtn_3 maps
     * to 1. With the flag on, rbtn_3 maps to 2 and rbtn_2 to 1. Any other id, such as the -1 of a
     * group with nothing checked, leaves position at -1.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int position = -1;
        if (checkedId == R.id.rbtn_1) {
            position = 0;
        } else if (checkedId == R.id.rbtn_2) {
            position = 1;
        } else if (checkedId == R.id.rbtn_3) {
            if (app.mConfigInfo.isCombinationPositionsEnabled()) {
                position = 2;
            } else {
                position = 1;
            }
        }
        // Skips the transaction when the same tab comes again. It also returns when both values
        // are -1, as on the first call from initListener with no tab checked.
        if (oldPosition == position)
            return;
        // Fragments are added to fl_content once and afterwards only hidden or shown, so each
        // keeps its views and state across tab switches.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (oldPosition != -1) {
            ft.hide(baseFragment.get(oldPosition));
        }
        if (!baseFragment.get(position).isAdded()) {
            ft.add(R.id.fl_content, baseFragment.get(position));
        }
        ft.show(baseFragment.get(position));
        // commit() queues the transaction, so the calls below run before the switch is carried
        // out.
        ft.commit();
        // Each time the positions tab becomes current, its scroll positions are reset and its
        // positions refreshed. The other two fragments get no call here.
        if (baseFragment.get(position) instanceof CombinationPositionsFragment) {
            ((CombinationPositionsFragment) baseFragment.get(position)).resetScrollPositions();
            ((CombinationPositionsFragment) baseFragment.get(position)).refreshPositions();
        }
        // Recorded only after the transaction is built, so the next call hides this fragment.
        oldPosition = position;
    }

    /**
     * Serves the back label, the market label and the three views of the market popup, which
     * showMore wires to this same listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_market) {
            showMore(v);
        } else if (id == R.id.tv_market_shanghai) {//上证
            // The label set here is set again by refreshMarket through marketName, which gives the
            // same text for 18.
            marketType = 18;
            tvMarket.setText("上证");

            // Fragments and combination types are updated before the popup closes. dismiss then
            // triggers onDismiss, which restores the window alpha.
            refreshMarket();//市场变化刷新对应内容

            if (marketWindow != null) {
                marketWindow.dismiss();
            }

        } else if (id == R.id.tv_market_shegnzheng) {//深证
            // The Shenzhen item follows the same steps with code 19.
            marketType = 19;
            tvMarket.setText("深证");

            refreshMarket();//市场变化刷新对应内容

            if (marketWindow != null) {
                marketWindow.dismiss();
            }

        } else if (id == R.id.tv_cancel) {
            // Cancel only closes the popup. marketType and the fragments stay as they were.
            if (marketWindow != null) {
                marketWindow.dismiss();
            }

        }
    }

    /**
     * Runs on every dismissal, whether from a popup item, cancel or a touch outside, and undoes
     * the 0.5 alpha set by showMore.
     */
    @Override
    public void onDismiss() {
        setWindowAlpha(1.0f);
    }

    /**
     * Receives responses on the main thread. Only the result, arg1, arg2 and payload are used.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent response) {
        response.getType();
        int nResult = response.getResult();
        int groupId = response.getArg2();
        int subGroupId = response.getArg1();

        // Example: an event with arg1 16, arg2 115 and result 100 becomes a Message with what 100,
        // arg1 115 and arg2 16, which reaches the case 115 branch of onReceiveMessage. Events with
        // any other pair are dropped.
        if (subGroupId == 16 && groupId == 115) {
            Message msg = new Message();
            // The event carries the group in arg2 and the sub-group in arg1. The Message swaps
            // them so onReceiveMessage can switch on the group through arg1.
            msg.arg1 = groupId;
            msg.arg2 = subGroupId;
            msg.obj = response.getObj();
            msg.what = nResult;
            // Called directly on the main thread instead of being posted to a Handler, so the
            // message is handled before onEvent returns.
            onReceiveMessage(msg);
        }
    }

    /**
     * Rebuilds and reapplies the market and the combination types on every resume, not only on
     * first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //隐藏、显示刷新持仓数据用的
        refreshMarket();
        // If no tab has been shown yet, oldPosition is -1 and get throws. A null baseFragment also
        // throws here. Either exception is caught and its message logged, and the resume goes on.
        try {
            if (baseFragment.get(oldPosition) instanceof CombinationPositionsFragment) {
                ((CombinationPositionsFragment) baseFragment.get(oldPosition)).refreshPositions();
                ((CombinationPositionsFragment) baseFragment.get(oldPosition)).resetScrollPositions();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Runs in order: label first, then the market code into each fragment by class, then the
     * combination list. So the fragments already hold the new market when the new types arrive.
     */
    public void refreshMarket() {
        tvMarket.setText(marketName(marketType));

        // Guards calls made before initFragment has built the list.
        if (baseFragment != null && baseFragment.size() > 0) {
            for (Fragment fragment : baseFragment) {
                if (fragment instanceof CombinationFragment) {
                    ((CombinationFragment) fragment).setMarketFilter(marketType);
                }
                if (fragment instanceof CombinationPositionsFragment) {
                    ((CombinationPositionsFragment) fragment).setMarketType(marketType);
                }
                if (fragment instanceof SeparateFragment) {
                    ((SeparateFragment) fragment).setMarket(marketType);
                }
            }
        }

        //查询组合类型
        List<ZuHeCelueType> list = buildComboTypes(marketType);
        // For code 18 the list has seven Shanghai entries, and for 19 eight Shenzhen entries. An
        // unknown code gives an empty list, which updateComboTypes ignores, leaving the previous
        // types in place.
        updateComboTypes(list);//一次性使用本地组合类型写死的,不再请求
    }

    /**
     * Handles only what 100 with arg1 115 and a ZuHeCeLueTypeData payload. Any other message is
     * just logged.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 115:
                        if (msg.obj instanceof ZuHeCeLueTypeData) {
                            ZuHeCeLueTypeData data = (ZuHeCeLueTypeData) msg.obj;
                            // Payloads with another page id are ignored, so only data whose pageId
                            // equals requestPageId (105 unless changed) replaces the combination
                            // types.
                            if (data.pageId == requestPageId) {
                                updateComboTypes(data.zuHeCelueTypeList);
                            }
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns while the popup is already showing, so a second tap does not stack windows.
     * Otherwise it inflates a new full-width popup at the bottom of the window.
     */
    private void showMore(View v) {
        if (marketWindow != null && marketWindow.isShowing()) {
            return;
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.view_marketpopupwindow, null);
        marketWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marketWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable plus outside-touchable lets a touch outside close the popup, which then runs
        // onDismiss like any other close.
        marketWindow.setFocusable(true);
        marketWindow.setOutsideTouchable(true);
        marketWindow.setAnimationStyle(R.style.PopupWindow);
        marketWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        marketWindow.setOnDismissListener(this);

        // The popup's three views send their clicks to onClick, where their ids select 18, 19 or
        // cancel.
        TextView tvShShengzheng = popView.findViewById(R.id.tv_market_shanghai);
        TextView tvShenzheng = popView.findViewById(R.id.tv_market_shegnzheng);
        TextView tvCancel = popView.findViewById(R.id.tv_cancel);
        tvShShengzheng.setOnClickListener(this);
        tvShenzheng.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // Dims the activity window while the popup is open. onDismiss sets it back to 1.0.
        setWindowAlpha(0.5f);
    }

    /**
     * 更新组合类型
     */
    private void updateComboTypes(List<ZuHeCelueType> list) {
        // A null or empty list returns at once, keeping the current types and leaving the
        // fragments untouched.
        if (list == null || list.isEmpty()) return;
        //更新
        zuHeCelueTypeList.clear();
        // clear() has just emptied the previous list object, the one the fragments received on the
        // prior call. The field now takes the caller's list itself, not a copy. If the caller
        // passes the very list the field already holds, clear() empties it before the fragments
        // get it.
        zuHeCelueTypeList = list;
        if (baseFragment != null && baseFragment.size() > 0) {
            // Each fragment gets the list through the setter that matches its class:
            // refreshComboTypes, setComboTypes or setTypeList.
            for (Fragment fragment : baseFragment) {
                if (fragment instanceof CombinationFragment) {
                    ((CombinationFragment) fragment).refreshComboTypes(list);
                }
                if (fragment instanceof CombinationPositionsFragment) {
                    ((CombinationPositionsFragment) fragment).setComboTypes(list);
                }
                if (fragment instanceof SeparateFragment) {
                    ((SeparateFragment) fragment).setTypeList(list);
                }
            }
        }
    }

    /**
     * 按市场类型构建本地写死的组合类型
     */
    private List<ZuHeCelueType> buildComboTypes(int marketType) {
        // Returns a new list on each call. Codes 18 and 1 give seven entries with exchangeNum 1,
        // codes 19 and 2 give eight with exchangeNum 2, and any other code gives an empty list.
        // The local list shadows the field, which this method leaves unchanged. Example: 19 gives
        // CNSJC, CXSJC, PNSJC, PXSJC, KS, KKS, ZBD, ZXJ in that order.
        List<ZuHeCelueType> zuHeCelueTypeList = new ArrayList<>();
        ZuHeCelueType zuHeCelueType_001 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_002 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_003 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_004 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_005 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_006 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_007 = new ZuHeCelueType();
        ZuHeCelueType zuHeCelueType_008 = new ZuHeCelueType();
        switch (marketType) {
            case 18:
            case 1:
                // Two-leg entries set both legs and nearExpireDays. CNSJC has legRightNo 2 on leg
                // one and 1 on leg two, with direction "0" then "1" and type C on both.
                zuHeCelueType_001.exchangeNum = 1;
                zuHeCelueType_001.exchangeName = "上海";
                zuHeCelueType_001.comboCode = "CNSJC";
                zuHeCelueType_001.comboName = "认购牛市价差";
                zuHeCelueType_001.sameEndDateType = "S";
                zuHeCelueType_001.sameEndDateName = "相同";
                zuHeCelueType_001.sameObjectType = "S";
                zuHeCelueType_001.sameObjectName = "相同";
                zuHeCelueType_001.sameUnitType = "S";
                zuHeCelueType_001.sameUnitName = "相同";
                zuHeCelueType_001.legCount = 2;
                zuHeCelueType_001.legDirect1 = "0";
                zuHeCelueType_001.legDirectN1 = "权利方";
                zuHeCelueType_001.legType1 = "C";
                zuHeCelueType_001.legTypeN1 = "认购";
                zuHeCelueType_001.legRightNo1 = 2;
                zuHeCelueType_001.legAmount1 = 1;
                zuHeCelueType_001.legDirect2 = "1";
                zuHeCelueType_001.legDirectN2 = "义务方";
                zuHeCelueType_001.legType2 = "C";
                zuHeCelueType_001.legTypeN2 = "认购";
                zuHeCelueType_001.legRightNo2 = 1;
                zuHeCelueType_001.legAmount2 = 1;
                zuHeCelueType_001.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_001);
                //////
                zuHeCelueType_002.exchangeNum = 1;
                // Same as CNSJC except the code, the name and the legRightNo values, which are
                // swapped to 1 and 2.
                zuHeCelueType_002.exchangeName = "上海";
                zuHeCelueType_002.comboCode = "CXSJC";
                zuHeCelueType_002.comboName = "认购熊市价差";
                zuHeCelueType_002.sameEndDateType = "S";
                zuHeCelueType_002.sameEndDateName = "相同";
                zuHeCelueType_002.sameObjectType = "S";
                zuHeCelueType_002.sameObjectName = "相同";
                zuHeCelueType_002.sameUnitType = "S";
                zuHeCelueType_002.sameUnitName = "相同";
                zuHeCelueType_002.legCount = 2;
                zuHeCelueType_002.legDirect1 = "0";
                zuHeCelueType_002.legDirectN1 = "权利方";
                zuHeCelueType_002.legType1 = "C";
                zuHeCelueType_002.legTypeN1 = "认购";
                zuHeCelueType_002.legRightNo1 = 1;
                zuHeCelueType_002.legAmount1 = 1;
                zuHeCelueType_002.legDirect2 = "1";
                zuHeCelueType_002.legDirectN2 = "义务方";
                zuHeCelueType_002.legType2 = "C";
                zuHeCelueType_002.legTypeN2 = "认购";
                zuHeCelueType_002.legRightNo2 = 2;
                zuHeCelueType_002.legAmount2 = 1;
                zuHeCelueType_002.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_002);
                //////
                zuHeCelueType_003.exchangeNum = 1;
                // Same layout as CNSJC, but with type P on both legs.
                zuHeCelueType_003.exchangeName = "上海";
                zuHeCelueType_003.comboCode = "PNSJC";
                zuHeCelueType_003.comboName = "认沽牛市价差";
                zuHeCelueType_003.sameEndDateType = "S";
                zuHeCelueType_003.sameEndDateName = "相同";
                zuHeCelueType_003.sameObjectType = "S";
                zuHeCelueType_003.sameObjectName = "相同";
                zuHeCelueType_003.sameUnitType = "S";
                zuHeCelueType_003.sameUnitName = "相同";
                zuHeCelueType_003.legCount = 2;
                zuHeCelueType_003.legDirect1 = "0";
                zuHeCelueType_003.legDirectN1 = "权利方";
                zuHeCelueType_003.legType1 = "P";
                zuHeCelueType_003.legTypeN1 = "认沽";
                zuHeCelueType_003.legRightNo1 = 2;
                zuHeCelueType_003.legAmount1 = 1;
                zuHeCelueType_003.legDirect2 = "1";
                zuHeCelueType_003.legDirectN2 = "义务方";
                zuHeCelueType_003.legType2 = "P";
                zuHeCelueType_003.legTypeN2 = "认沽";
                zuHeCelueType_003.legRightNo2 = 1;
                zuHeCelueType_003.legAmount2 = 1;
                zuHeCelueType_003.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_003);
                //////
                zuHeCelueType_004.exchangeNum = 1;
                // Differs from PNSJC only in the code, the name and the swapped legRightNo values.
                zuHeCelueType_004.exchangeName = "上海";
                zuHeCelueType_004.comboCode = "PXSJC";
                zuHeCelueType_004.comboName = "认沽熊市价差";
                zuHeCelueType_004.sameEndDateType = "S";
                zuHeCelueType_004.sameEndDateName = "相同";
                zuHeCelueType_004.sameObjectType = "S";
                zuHeCelueType_004.sameObjectName = "相同";
                zuHeCelueType_004.sameUnitType = "S";
                zuHeCelueType_004.sameUnitName = "相同";
                zuHeCelueType_004.legCount = 2;
                zuHeCelueType_004.legDirect1 = "0";
                zuHeCelueType_004.legDirectN1 = "权利方";
                zuHeCelueType_004.legType1 = "P";
                zuHeCelueType_004.legTypeN1 = "认沽";
                zuHeCelueType_004.legRightNo1 = 1;
                zuHeCelueType_004.legAmount1 = 1;
                zuHeCelueType_004.legDirect2 = "1";
                zuHeCelueType_004.legDirectN2 = "义务方";
                zuHeCelueType_004.legType2 = "P";
                zuHeCelueType_004.legTypeN2 = "认沽";
                zuHeCelueType_004.legRightNo2 = 2;
                zuHeCelueType_004.legAmount2 = 1;
                zuHeCelueType_004.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_004);
                //////
                zuHeCelueType_005.exchangeNum = 1;
                // Both legs have direction "1", one is type C and one type P, each with legRightNo
                // 1, and nearExpireDays is "0".
                zuHeCelueType_005.exchangeName = "上海";
                zuHeCelueType_005.comboCode = "KS";
                zuHeCelueType_005.comboName = "跨式空头";
                zuHeCelueType_005.sameEndDateType = "S";
                zuHeCelueType_005.sameEndDateName = "相同";
                zuHeCelueType_005.sameObjectType = "S";
                zuHeCelueType_005.sameObjectName = "相同";
                zuHeCelueType_005.sameUnitType = "S";
                zuHeCelueType_005.sameUnitName = "相同";
                zuHeCelueType_005.legCount = 2;
                zuHeCelueType_005.legDirect1 = "1";
                zuHeCelueType_005.legDirectN1 = "义务方";
                zuHeCelueType_005.legType1 = "C";
                zuHeCelueType_005.legTypeN1 = "认购";
                zuHeCelueType_005.legRightNo1 = 1;
                zuHeCelueType_005.legAmount1 = 1;
                zuHeCelueType_005.legDirect2 = "1";
                zuHeCelueType_005.legDirectN2 = "义务方";
                zuHeCelueType_005.legType2 = "P";
                zuHeCelueType_005.legTypeN2 = "认沽";
                zuHeCelueType_005.legRightNo2 = 1;
                zuHeCelueType_005.legAmount2 = 1;
                zuHeCelueType_005.nearExpireDays = "0";
                zuHeCelueTypeList.add(zuHeCelueType_005);
                //////
                zuHeCelueType_006.exchangeNum = 1;
                // Same as KS except the code, the name and legRightNo2, which is 2 here.
                zuHeCelueType_006.exchangeName = "上海";
                zuHeCelueType_006.comboCode = "KKS";
                zuHeCelueType_006.comboName = "宽跨式空头";
                zuHeCelueType_006.sameEndDateType = "S";
                zuHeCelueType_006.sameEndDateName = "相同";
                zuHeCelueType_006.sameObjectType = "S";
                zuHeCelueType_006.sameObjectName = "相同";
                zuHeCelueType_006.sameUnitType = "S";
                zuHeCelueType_006.sameUnitName = "相同";
                zuHeCelueType_006.legCount = 2;
                zuHeCelueType_006.legDirect1 = "1";
                zuHeCelueType_006.legDirectN1 = "义务方";
                zuHeCelueType_006.legType1 = "C";
                zuHeCelueType_006.legTypeN1 = "认购";
                zuHeCelueType_006.legRightNo1 = 1;
                zuHeCelueType_006.legAmount1 = 1;
                zuHeCelueType_006.legDirect2 = "1";
                zuHeCelueType_006.legDirectN2 = "义务方";
                zuHeCelueType_006.legType2 = "P";
                zuHeCelueType_006.legTypeN2 = "认沽";
                zuHeCelueType_006.legRightNo2 = 2;
                zuHeCelueType_006.legAmount2 = 1;
                zuHeCelueType_006.nearExpireDays = "0";
                zuHeCelueTypeList.add(zuHeCelueType_006);
                //////
                zuHeCelueType_007.exchangeNum = 1;
                zuHeCelueType_007.exchangeName = "上海";
                zuHeCelueType_007.comboCode = "ZBD";
                zuHeCelueType_007.comboName = "普通转备兑";
                zuHeCelueType_007.sameEndDateType = "S";
                zuHeCelueType_007.sameEndDateName = "相同";
                zuHeCelueType_007.sameObjectType = "S";
                zuHeCelueType_007.sameObjectName = "相同";
                zuHeCelueType_007.sameUnitType = "S";
                zuHeCelueType_007.sameUnitName = "相同";
                // Single-leg entry: only leg one is set and nearExpireDays is not, so the leg-two
                // fields and nearExpireDays keep whatever ZuHeCelueType gives them by default.
                zuHeCelueType_007.legCount = 1;
                zuHeCelueType_007.legDirect1 = "1";
                zuHeCelueType_007.legDirectN1 = "义务方";
                zuHeCelueType_007.legType1 = "C";
                zuHeCelueType_007.legTypeN1 = "认购";
                zuHeCelueType_007.legRightNo1 = 1;
                zuHeCelueType_007.legAmount1 = 1;
                zuHeCelueTypeList.add(zuHeCelueType_007);
                //////

                break;
            // Repeats the seven Shanghai entries field for field, with exchangeNum 2 and name 深证,
            // then adds ZXJ.
            case 19:
            case 2:
                zuHeCelueType_001.exchangeNum = 2;
                zuHeCelueType_001.exchangeName = "深证";
                zuHeCelueType_001.comboCode = "CNSJC";
                zuHeCelueType_001.comboName = "认购牛市价差";
                zuHeCelueType_001.sameEndDateType = "S";
                zuHeCelueType_001.sameEndDateName = "相同";
                zuHeCelueType_001.sameObjectType = "S";
                zuHeCelueType_001.sameObjectName = "相同";
                zuHeCelueType_001.sameUnitType = "S";
                zuHeCelueType_001.sameUnitName = "相同";
                zuHeCelueType_001.legCount = 2;
                zuHeCelueType_001.legDirect1 = "0";
                zuHeCelueType_001.legDirectN1 = "权利方";
                zuHeCelueType_001.legType1 = "C";
                zuHeCelueType_001.legTypeN1 = "认购";
                zuHeCelueType_001.legRightNo1 = 2;
                zuHeCelueType_001.legAmount1 = 1;
                zuHeCelueType_001.legDirect2 = "1";
                zuHeCelueType_001.legDirectN2 = "义务方";
                zuHeCelueType_001.legType2 = "C";
                zuHeCelueType_001.legTypeN2 = "认购";
                zuHeCelueType_001.legRightNo2 = 1;
                zuHeCelueType_001.legAmount2 = 1;
                zuHeCelueType_001.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_001);
                //////
                zuHeCelueType_002.exchangeNum = 2;
                zuHeCelueType_002.exchangeName = "深证";
                zuHeCelueType_002.comboCode = "CXSJC";
                zuHeCelueType_002.comboName = "认购熊市价差";
                zuHeCelueType_002.sameEndDateType = "S";
                zuHeCelueType_002.sameEndDateName = "相同";
                zuHeCelueType_002.sameObjectType = "S";
                zuHeCelueType_002.sameObjectName = "相同";
                zuHeCelueType_002.sameUnitType = "S";
                zuHeCelueType_002.sameUnitName = "相同";
                zuHeCelueType_002.legCount = 2;
                zuHeCelueType_002.legDirect1 = "0";
                zuHeCelueType_002.legDirectN1 = "权利方";
                zuHeCelueType_002.legType1 = "C";
                zuHeCelueType_002.legTypeN1 = "认购";
                zuHeCelueType_002.legRightNo1 = 1;
                zuHeCelueType_002.legAmount1 = 1;
                zuHeCelueType_002.legDirect2 = "1";
                zuHeCelueType_002.legDirectN2 = "义务方";
                zuHeCelueType_002.legType2 = "C";
                zuHeCelueType_002.legTypeN2 = "认购";
                zuHeCelueType_002.legRightNo2 = 2;
                zuHeCelueType_002.legAmount2 = 1;
                zuHeCelueType_002.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_002);
                //////
                zuHeCelueType_003.exchangeNum = 2;
                zuHeCelueType_003.exchangeName = "深证";
                zuHeCelueType_003.comboCode = "PNSJC";
                zuHeCelueType_003.comboName = "认沽牛市价差";
                zuHeCelueType_003.sameEndDateType = "S";
                zuHeCelueType_003.sameEndDateName = "相同";
                zuHeCelueType_003.sameObjectType = "S";
                zuHeCelueType_003.sameObjectName = "相同";
                zuHeCelueType_003.sameUnitType = "S";
                zuHeCelueType_003.sameUnitName = "相同";
                zuHeCelueType_003.legCount = 2;
                zuHeCelueType_003.legDirect1 = "0";
                zuHeCelueType_003.legDirectN1 = "权利方";
                zuHeCelueType_003.legType1 = "P";
                zuHeCelueType_003.legTypeN1 = "认沽";
                zuHeCelueType_003.legRightNo1 = 2;
                zuHeCelueType_003.legAmount1 = 1;
                zuHeCelueType_003.legDirect2 = "1";
                zuHeCelueType_003.legDirectN2 = "义务方";
                zuHeCelueType_003.legType2 = "P";
                zuHeCelueType_003.legTypeN2 = "认沽";
                zuHeCelueType_003.legRightNo2 = 1;
                zuHeCelueType_003.legAmount2 = 1;
                zuHeCelueType_003.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_003);
                //////
                zuHeCelueType_004.exchangeNum = 2;
                zuHeCelueType_004.exchangeName = "深证";
                zuHeCelueType_004.comboCode = "PXSJC";
                zuHeCelueType_004.comboName = "认沽熊市价差";
                zuHeCelueType_004.sameEndDateType = "S";
                zuHeCelueType_004.sameEndDateName = "相同";
                zuHeCelueType_004.sameObjectType = "S";
                zuHeCelueType_004.sameObjectName = "相同";
                zuHeCelueType_004.sameUnitType = "S";
                zuHeCelueType_004.sameUnitName = "相同";
                zuHeCelueType_004.legCount = 2;
                zuHeCelueType_004.legDirect1 = "0";
                zuHeCelueType_004.legDirectN1 = "权利方";
                zuHeCelueType_004.legType1 = "P";
                zuHeCelueType_004.legTypeN1 = "认沽";
                zuHeCelueType_004.legRightNo1 = 1;
                zuHeCelueType_004.legAmount1 = 1;
                zuHeCelueType_004.legDirect2 = "1";
                zuHeCelueType_004.legDirectN2 = "义务方";
                zuHeCelueType_004.legType2 = "P";
                zuHeCelueType_004.legTypeN2 = "认沽";
                zuHeCelueType_004.legRightNo2 = 2;
                zuHeCelueType_004.legAmount2 = 1;
                zuHeCelueType_004.nearExpireDays = "2";
                zuHeCelueTypeList.add(zuHeCelueType_004);
                //////
                zuHeCelueType_005.exchangeNum = 2;
                zuHeCelueType_005.exchangeName = "深证";
                zuHeCelueType_005.comboCode = "KS";
                zuHeCelueType_005.comboName = "跨式空头";
                zuHeCelueType_005.sameEndDateType = "S";
                zuHeCelueType_005.sameEndDateName = "相同";
                zuHeCelueType_005.sameObjectType = "S";
                zuHeCelueType_005.sameObjectName = "相同";
                zuHeCelueType_005.sameUnitType = "S";
                zuHeCelueType_005.sameUnitName = "相同";
                zuHeCelueType_005.legCount = 2;
                zuHeCelueType_005.legDirect1 = "1";
                zuHeCelueType_005.legDirectN1 = "义务方";
                zuHeCelueType_005.legType1 = "C";
                zuHeCelueType_005.legTypeN1 = "认购";
                zuHeCelueType_005.legRightNo1 = 1;
                zuHeCelueType_005.legAmount1 = 1;
                zuHeCelueType_005.legDirect2 = "1";
                zuHeCelueType_005.legDirectN2 = "义务方";
                zuHeCelueType_005.legType2 = "P";
                zuHeCelueType_005.legTypeN2 = "认沽";
                zuHeCelueType_005.legRightNo2 = 1;
                zuHeCelueType_005.legAmount2 = 1;
                zuHeCelueType_005.nearExpireDays = "0";
                zuHeCelueTypeList.add(zuHeCelueType_005);
                //////
                zuHeCelueType_006.exchangeNum = 2;
                zuHeCelueType_006.exchangeName = "深证";
                zuHeCelueType_006.comboCode = "KKS";
                zuHeCelueType_006.comboName = "宽跨式空头";
                zuHeCelueType_006.sameEndDateType = "S";
                zuHeCelueType_006.sameEndDateName = "相同";
                zuHeCelueType_006.sameObjectType = "S";
                zuHeCelueType_006.sameObjectName = "相同";
                zuHeCelueType_006.sameUnitType = "S";
                zuHeCelueType_006.sameUnitName = "相同";
                zuHeCelueType_006.legCount = 2;
                zuHeCelueType_006.legDirect1 = "1";
                zuHeCelueType_006.legDirectN1 = "义务方";
                zuHeCelueType_006.legType1 = "C";
                zuHeCelueType_006.legTypeN1 = "认购";
                zuHeCelueType_006.legRightNo1 = 1;
                zuHeCelueType_006.legAmount1 = 1;
                zuHeCelueType_006.legDirect2 = "1";
                zuHeCelueType_006.legDirectN2 = "义务方";
                zuHeCelueType_006.legType2 = "P";
                zuHeCelueType_006.legTypeN2 = "认沽";
                zuHeCelueType_006.legRightNo2 = 2;
                zuHeCelueType_006.legAmount2 = 1;
                zuHeCelueType_006.nearExpireDays = "0";
                zuHeCelueTypeList.add(zuHeCelueType_006);
                //////
                zuHeCelueType_007.exchangeNum = 2;
                zuHeCelueType_007.exchangeName = "深证";
                zuHeCelueType_007.comboCode = "ZBD";
                zuHeCelueType_007.comboName = "普通转备兑";
                zuHeCelueType_007.sameEndDateType = "S";
                zuHeCelueType_007.sameEndDateName = "相同";
                zuHeCelueType_007.sameObjectType = "S";
                zuHeCelueType_007.sameObjectName = "相同";
                zuHeCelueType_007.sameUnitType = "S";
                zuHeCelueType_007.sameUnitName = "相同";
                zuHeCelueType_007.legCount = 1;
                zuHeCelueType_007.legDirect1 = "1";
                zuHeCelueType_007.legDirectN1 = "义务方";
                zuHeCelueType_007.legType1 = "C";
                zuHeCelueType_007.legTypeN1 = "认购";
                zuHeCelueType_007.legRightNo1 = 1;
                zuHeCelueType_007.legAmount1 = 1;
                zuHeCelueTypeList.add(zuHeCelueType_007);
                //////
                zuHeCelueType_008.exchangeNum = 2;
                // Only this branch uses the eighth object. For codes 18 and 1 it is created and
                // never added.
                zuHeCelueType_008.exchangeName = "深证";
                zuHeCelueType_008.comboCode = "ZXJ";
                zuHeCelueType_008.comboName = "备兑转普通";
                zuHeCelueType_008.sameEndDateType = "S";
                zuHeCelueType_008.sameEndDateName = "相同";
                zuHeCelueType_008.sameObjectType = "S";
                zuHeCelueType_008.sameObjectName = "相同";
                zuHeCelueType_008.sameUnitType = "S";
                zuHeCelueType_008.sameUnitName = "相同";
                // Like ZBD, a single-leg entry with the same leg-one values and no nearExpireDays.
                zuHeCelueType_008.legCount = 1;
                zuHeCelueType_008.legDirect1 = "1";
                zuHeCelueType_008.legDirectN1 = "义务方";
                zuHeCelueType_008.legType1 = "C";
                zuHeCelueType_008.legTypeN1 = "认购";
                zuHeCelueType_008.legRightNo1 = 1;
                zuHeCelueType_008.legAmount1 = 1;
                zuHeCelueTypeList.add(zuHeCelueType_008);
                //////

                break;
            // Returns the empty list, and updateComboTypes then keeps the earlier types.
            default:
                break;
        }
        return zuHeCelueTypeList;
    }

    /**
     * Changes the activity window's own alpha, so the screen fades while the popup, a separate
     * window, keeps its look. FLAG_DIM_BEHIND is added on each call and is not cleared here.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Only 18 and 19 have names. Codes 1 and 2, which buildComboTypes also accepts, give an empty
     * label.
     */
    public String marketName(int marketType) {

        if (marketType == 18) {
            return "上证";
        }
        if (marketType == 19) {
            return "深证";
        }

        return "";
    }

}
