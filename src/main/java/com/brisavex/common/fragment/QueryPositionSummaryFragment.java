/*
 * Shows a summary of the account's option positions: held quantities by side, a summed amount, and
 * summed delta, gamma, vega, theta and rho. initBase sends a position query through
 * app.mTradeqqNet, and dispatchMessage passes the reply to handleQueryResult. That method rebuilds
 * the position lists, filters them through matchesMenu, shows the counts and requests quotes for
 * each kept contract from app.mHqNet, tagged with pageId. The quote reply returns through
 * dispatchMessage to applyStockGreeks, which copies the Greeks onto matching positions before
 * refreshGreeks sums and shows them. setMenu resets the texts and runs the whole chain again.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓汇总
 */
public class QueryPositionSummaryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by every L call in this fragment.
     */
    private String tag3 = QueryPositionSummaryFragment.class.getSimpleName();

    private TextView zcclText;
    private TextView zszText;
    private TextView qlclText;
    private TextView ywclText;

    private TextView deltaText;
    private TextView gammaText;
    private TextView vegaText;
    private TextView thetaText;
    private TextView rhoText;

    private Button positionButton;

    private List<TextView> summaryViews = new ArrayList<>();
    /**
     * Kept positions after menu filtering, buys first and then sells; rebuilt on each query reply
     * and read by applyStockGreeks and refreshGreeks.
     */
    private List<PositionInfo> allPositions = new ArrayList<>();
    private List<PositionInfo> buyPositions = new ArrayList<>();
    private List<PositionInfo> sellPositions = new ArrayList<>();
    /**
     * Selected menu filter; a null menu, an empty code or the name 全部 means every position is kept
     * (see matchesMenu).
     */
    private TypeTmenu currentMenu;
    /**
     * Contracts whose quotes are requested, one per kept position; cleared and refilled in
     * handleQueryResult, then passed to HqNetProcess.requestStockListPage.
     */
    ArrayList<StockInfo> stockInfos = new ArrayList<>();

    /**
     * Sums of parsed sjcc values; totalQuantity is set to buyQuantity plus sellQuantity only after
     * the loop in handleQueryResult.
     */
    private int totalQuantity = 0;
    private int buyQuantity = 0;
    private int sellQuantity = 0;

    /**
     * Sum of the parsed cjsz values of kept positions.
     */
    private double totalAmount = 0;

    /**
     * Tag (77 decimal) sent with the quote request; dispatchMessage ignores quote replies whose
     * first StockInfo carries a different pageId.
     */
    private int pageId = 0x4d;

    /**
     * Factory that stores the given bundle as the fragment's arguments.
     */
    public static QueryPositionSummaryFragment newInstance(Bundle bundle) {
        QueryPositionSummaryFragment fragment = new QueryPositionSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_positionsummary;
    }

    @Override
    public void initView() {
        // The title is set only when the host is OptionsQueryManageActivity; the position query
        // starts either way.
        if(getActivity() instanceof OptionsQueryManageActivity){
            ((OptionsQueryManageActivity)getActivity()).titleText.setText("持仓汇总");
        }

        initBase();
    }

    @Override
    public void initData() {

        // Binds the summary text views. resetTexts, refreshCounts and refreshGreeks dereference
        // these fields, so they need this step to have run first.
        zcclText = (TextView) rootView.findViewById(R.id.tv_zccl);
        zszText = (TextView) rootView.findViewById(R.id.tv_zsz);
        qlclText = (TextView) rootView.findViewById(R.id.tv_qlcl);
        ywclText = (TextView) rootView.findViewById(R.id.tv_ywcl);
        deltaText = (TextView) rootView.findViewById(R.id.tv_delta);
        gammaText = (TextView) rootView.findViewById(R.id.tv_gamma);
        vegaText = (TextView) rootView.findViewById(R.id.tv_vega);
        thetaText = (TextView) rootView.findViewById(R.id.tv_theta);
        rhoText = (TextView) rootView.findViewById(R.id.tv_rho);

        summaryViews.add(zcclText);
        summaryViews.add(zszText);
        summaryViews.add(qlclText);
        summaryViews.add(ywclText);
        summaryViews.add(deltaText);
        summaryViews.add(gammaText);
        summaryViews.add(vegaText);
        summaryViews.add(thetaText);
        summaryViews.add(rhoText);

        positionButton = (Button) rootView.findViewById(R.id.btn_position);
        // The button opens OptionsOpenActivity through onClick.
        positionButton.setOnClickListener(this);
    }

    /**
     * Changes the filter, zeroes every shown value and then queries again; the new filter takes
     * effect when handleQueryResult handles the reply. Needs the views bound by initData.
     */
    public void setMenu(TypeTmenu menu) {
        this.currentMenu = menu;
        resetTexts();
        initBase();
    }

    /**
     * 请求持仓信息
     */
    public void initBase() {
        // Any exception here, including one thrown while reading app.qqAccountInfo, is only
        // logged, and no query is sent.
        try {
            L.i(tag3, "[16,8] 个股持仓查询");
            app.mTradeqqNet.setHandler(mainHandler);
            TradePosition tradeInfo = new TradePosition();
            // The query carries ZJZH and PassWord from the account's basic info.
            tradeInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            tradeInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                // The handler is set so that the reply is delivered to this fragment's
                // dispatchMessage.
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendPositionQuery(tradeInfo);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_position) {
            Intent openIntent = new Intent(getActivity(), OptionsOpenActivity.class);
            startActivity(openIntent);
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        L.i(tag3, "what:" + message.what + " arg1:" + message.arg1
                + ",arg2:" + message.arg2);
        // Only messages whose what is 100 are handled. Within them, arg2 16 with arg1 8 carries
        // the position result as an MDBFNew, and arg1 36 with arg2 145 carries a quote page as a
        // List of StockInfo.
        if (message.what == 100) {
            if (message.arg2 == 16 && message.arg1 == 8) { // 个股持仓
                if (message.obj instanceof MDBFNew) {
                    handleQueryResult((MDBFNew) message.obj);
                    return;
                }
            }
            if (message.arg1 == 36 && message.arg2 == 145) {
                // This local list shadows the stockInfos field. A quote page is applied only if
                // its first entry is non-null and carries this fragment's pageId, so pages
                // requested under another pageId are ignored.
                List<StockInfo> stockInfos = (List<StockInfo>) message.obj;
                if (stockInfos != null
                        && stockInfos.size() > 0
                        && stockInfos.get(0) != null
                        && stockInfos.get(0).pageId == pageId) {
                    applyStockGreeks(stockInfos);
                }
            }
        }
    }

    public void handleQueryResult(MDBFNew mdbfNew) {
        // Every list and total is reset first, so each reply replaces the previous summary instead
        // of adding to it.
        allPositions.clear();
        buyPositions.clear();
        sellPositions.clear();
        totalQuantity = 0;
        buyQuantity = 0;
        sellQuantity = 0;
        totalAmount = 0;
        stockInfos.clear();

        int size = mdbfNew.getRecordCount();
        for (int i = 0; i < size; i++) {

            // seek moves the cursor to record i, and the getInt and getString calls that follow
            // read fields of that record by numeric id.
            mdbfNew.seek(i);

            PositionInfo positionInfo = new PositionInfo();

            positionInfo.type = mdbfNew.getInt(1032);
            positionInfo.hydm = mdbfNew.getString(736);
            positionInfo.tradeMarket = mdbfNew.getInt(22);
            positionInfo.gdzh = mdbfNew.getString(190);
            positionInfo.hyName = mdbfNew.getString(737);
            positionInfo.typeName = mdbfNew.getString(1752);
            positionInfo.kysl = mdbfNew.getString(212);
            positionInfo.fdyk = mdbfNew.getString(198);
            // Each record built here is marked as held.
            positionInfo.isHasPosition = true;
            positionInfo.hyType = mdbfNew.getString(1704);
            positionInfo.contractID = mdbfNew.getString(1758);
            positionInfo.bdFlag = mdbfNew.getInt(1751);
            positionInfo.bdName = mdbfNew.getString(1754);
            positionInfo.sjcc = mdbfNew.getString(287);
            positionInfo.cjsz = mdbfNew.getString(264);
            positionInfo.CBJ = mdbfNew.getString(285);
            positionInfo.bzj = mdbfNew.getString(1755);
            positionInfo.buyCb = mdbfNew.getString(288);
            positionInfo.xj = mdbfNew.getString(192);
            positionInfo.ccjj = mdbfNew.getString(263);
            positionInfo.comboAmount = mdbfNew.getString(2091);

            // Positions that matchesMenu rejects join no list, add to no total and get no quote
            // request.
            if (matchesMenu(positionInfo)) {
                // Type 0 goes to the buy side and any other type to the sell side. For example,
                // records (type 0, sjcc "3") and (type 1, sjcc "2") give buyQuantity 3,
                // sellQuantity 2 and totalQuantity 5.
                if (positionInfo.type == 0) {
                    buyPositions.add(positionInfo);
                    // A quantity is added only when sjcc is non-empty and StringUtils.isNumeric
                    // accepts it; otherwise the position is listed but not counted.
                    if (!StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc)) {
                        buyQuantity += Integer.parseInt(positionInfo.sjcc);
                    }
                } else {
                    sellPositions.add(positionInfo);
                    if (!StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc)) {
                        sellQuantity += Integer.parseInt(positionInfo.sjcc);
                    }
                }

                if (!StringUtils.isEmpty(positionInfo.cjsz) && StringUtils.isNumeric(positionInfo.cjsz)) {
                    totalAmount += Double.parseDouble(positionInfo.cjsz);
                }

                StockInfo info = new StockInfo();
                info.zqdm = positionInfo.hydm;
                // Quote key for this contract: code hydm, with market byte 18 when tradeMarket is
                // 1 and 19 for any other value.
                info.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                stockInfos.add(info);
            }

        }

        // Buys are placed before sells.
        allPositions.addAll(buyPositions);
        allPositions.addAll(sellPositions);

        totalQuantity = sellQuantity + buyQuantity;
        // Counts appear now; the Greeks appear only after the quote reply arrives.
        refreshCounts();
        // 取行情
        List<Integer> paramIds = new ArrayList<>();
        // Field ids requested for each contract; ids 172 to 176 are the ones refreshGreeks reads
        // back with TradeUtil.getXiNaZiMuValueDouble.
        paramIds.add(10);
        paramIds.add(32);
        paramIds.add(19);
        paramIds.add(188);
        paramIds.add(5);
        paramIds.add(72);
        paramIds.add(73);
        paramIds.add(163);
        paramIds.add(160);
        paramIds.add(189);
        paramIds.add(172); // delta
        paramIds.add(173); // gamma
        paramIds.add(174); // vega
        paramIds.add(175); // theta
        paramIds.add(176); // rho
        paramIds.add(160);

        // No quote request is sent when app or mHqNet is null, and the Greek texts then keep their
        // old values. The handler is set before the request so the reply reaches dispatchMessage.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockListPage(app.mHqNet, stockInfos, paramIds, pageId);
        }

    }

    /**
     * Copies the Greeks of each quote onto every position whose hydm equals the quote's zqdm,
     * storing them as strings; if several quotes match, the last one in the list wins. Empty or
     * null input returns without changing the display.
     */
    private void applyStockGreeks(List<StockInfo> stockInfos) {
        if (stockInfos == null || allPositions == null || stockInfos.size() == 0 || allPositions.size() == 0)
            return;

        for (PositionInfo info1 : allPositions) {
            for (StockInfo info2 : stockInfos) {
                if (info2 != null && info1 != null
                        && !StringUtils.isEmpty(info1.hydm)
                        && !StringUtils.isEmpty(info2.zqdm)
                        && TextUtils.equals(info1.hydm, info2.zqdm)) {
                    info1.delta = String.valueOf(info2.Delta);
                    info1.gamma = String.valueOf(info2.Gamma);
                    info1.vega = String.valueOf(info2.Vega);
                    info1.theta = String.valueOf(info2.Theta);
                    info1.rho = String.valueOf(info2.Rho);
                    // unit is taken from VOLUNIT together with the Greeks.
                    info1.unit = info2.VOLUNIT.shortValue();
                }
            }
        }
        // Totals are recomputed over all positions, including any that matched no quote.
        refreshGreeks();
    }

    private boolean matchesMenu(PositionInfo positionInfo) {
        boolean isFind = true;
        // No filtering takes place when there is no menu, its code is empty or its name is 全部, so
        // every position is kept.
        if (currentMenu != null && !StringUtils.isEmpty(currentMenu.code)
                && !(!StringUtils.isEmpty(currentMenu.name)
                && TextUtils.equals(currentMenu.name, "全部"))) {
            if (positionInfo != null) {
                // First choice is a code from the data manager, keyed by market (tradeMarket + 17)
                // and hydm; when it is non-empty, it alone decides the match.
                String code = app.getDataManager().getSubMatterDm(positionInfo.tradeMarket + 17, positionInfo.hydm);
                if (!StringUtils.isEmpty(code)) {
                    if (TextUtils.equals(currentMenu.code, code)) {
                        isFind = true;
                    } else {
                        isFind = false;
                    }
                } else {
                    TypeTmenu subMenuItem = null;
                    // only markets 18 and 19 are matched against the menu by name
                    if (positionInfo.tradeMarket + 17 == 18
                            || positionInfo.tradeMarket + 17 == 19) {
                        // tradeMarket 1 gives market 18 and menu market 1; tradeMarket 2 gives
                        // market 19 and menu market 2.
                        int menuIndex = -1;
                        if (positionInfo.tradeMarket + 17 == 18) {
                            menuIndex = 1;
                        } else if (positionInfo.tradeMarket + 17 == 19) {
                            menuIndex = 2;
                        }

                        if (app.mTMenu != null && app.mTMenu.menuList != null && app.mTMenu.menuList.size() > 0) {
                            // Candidates are menu items of that market whose trimmed name occurs
                            // in the trimmed hyName; the last candidate in menuList wins.
                            for (final TypeTmenu item : app.mTMenu.menuList) {
                                if (item.market == menuIndex
                                        && !StringUtils.isEmpty(item.name)
                                        && !StringUtils.isEmpty(positionInfo.hyName)
                                        && positionInfo.hyName.trim().contains(item.name.trim())) {
                                    subMenuItem = item;
                                }
                            }
                        }

                        // Fallback: take the part of hyName before the first 购, or else before the
                        // first 沽, and look for menu items of that market whose name contains it.
                        // For example, hyName "ABC购…" gives "ABC". If neither character appears,
                        // or it comes first, name stays empty and nothing matches.
                        if (subMenuItem == null && positionInfo != null && !StringUtils.isEmpty(positionInfo.hyName)
                                && app.mTMenu != null && app.mTMenu.menuList != null) {
                            String name = "";
                            if (positionInfo.hyName.contains("购")) {
                                name = positionInfo.hyName.substring(0, positionInfo.hyName.indexOf("购"));
                            } else if (positionInfo.hyName.contains("沽")) {
                                name = positionInfo.hyName.substring(0, positionInfo.hyName.indexOf("沽"));
                            }
                            for (final TypeTmenu item : app.mTMenu.menuList) {
                                if (item.market == menuIndex
                                        && !StringUtils.isEmpty(item.name)
                                        && !StringUtils.isEmpty(name)
                                        && item.name.trim().contains(name.trim())) {
                                    subMenuItem = item;
                                }
                            }
                        }
                    }

                    // If no menu item with a code was found, the position is excluded.
                    if (subMenuItem != null && !StringUtils.isEmpty(subMenuItem.code)) {
                        if (TextUtils.equals(subMenuItem.code, currentMenu.code)) {
                            isFind = true;
                        } else {
                            isFind = false;
                        }
                    } else {
                        isFind = false;
                    }
                }
            } else {
                // A null position is excluded whenever a filter is active.
                isFind = false;
            }
        } else {
            isFind = true;
        }
        return isFind;
    }

    private void resetTexts() {
        // Every value is shown as 0, colored by STD.getColorId for 0.0 with flag false.
        zcclText.setText("0");
        zcclText.setTextColor(STD.getColorId(0.0, false));
        qlclText.setText("0");
        qlclText.setTextColor(STD.getColorId(0.0,false));
        ywclText.setText("0");
        ywclText.setTextColor(STD.getColorId(0.0,false));
        zszText.setText("0");
        zszText.setTextColor(STD.getColorId(0.0, false));
        deltaText.setText("0");
        deltaText.setTextColor(STD.getColorId(0.0, false));
        gammaText.setText("0");
        gammaText.setTextColor(STD.getColorId(0.0, false));
        vegaText.setText("0");
        vegaText.setTextColor(STD.getColorId(0.0, false));
        thetaText.setText("0");
        thetaText.setTextColor(STD.getColorId(0.0, false));
        rhoText.setText("0");
        rhoText.setTextColor(STD.getColorId(0.0, false));
    }

    /**
     * Shows the totals from handleQueryResult, each colored by STD.getColorId from its own value.
     * totalAmount is printed through String.valueOf(double), so an amount of 1500 appears as
     * 1500.0.
     */
    private void refreshCounts() {
        zcclText.setText(String.valueOf(totalQuantity));
        zcclText.setTextColor(STD.getColorId(totalQuantity, true));
        qlclText.setText(String.valueOf(buyQuantity));
        qlclText.setTextColor(STD.getColorId(buyQuantity,true));
        ywclText.setText(String.valueOf(sellQuantity));
        ywclText.setTextColor(STD.getColorId(sellQuantity,true));
        zszText.setText(String.valueOf(totalAmount));
        zszText.setTextColor(STD.getColorId(totalAmount, true));
    }

    /**
     * Sums each Greek over allPositions by id (172 delta to 176 rho), then formats each total with
     * ToolUtil.formatXiNaZiMuValue and colors it by STD.getColorId from its value.
     */
    private void refreshGreeks() {
        double totalDelta = 0;
        double totalGamma = 0;
        double totalVega = 0;
        double totalTheta = 0;
        double totalRho = 0;

        for (PositionInfo info : allPositions) {
            totalDelta += TradeUtil.getXiNaZiMuValueDouble(info, 172);
            totalGamma += TradeUtil.getXiNaZiMuValueDouble(info, 173);
            totalVega += TradeUtil.getXiNaZiMuValueDouble(info, 174);
            totalTheta += TradeUtil.getXiNaZiMuValueDouble(info, 175);
            totalRho += TradeUtil.getXiNaZiMuValueDouble(info, 176);
        }

        deltaText.setText(ToolUtil.formatXiNaZiMuValue(totalDelta));
        deltaText.setTextColor(STD.getColorId(totalDelta, true));
        gammaText.setText(ToolUtil.formatXiNaZiMuValue(totalGamma));
        gammaText.setTextColor(STD.getColorId(totalGamma, true));
        vegaText.setText(ToolUtil.formatXiNaZiMuValue(totalVega));
        vegaText.setTextColor(STD.getColorId(totalVega, true));
        thetaText.setText(ToolUtil.formatXiNaZiMuValue(totalTheta));
        thetaText.setTextColor(STD.getColorId(totalTheta, true));
        rhoText.setText(ToolUtil.formatXiNaZiMuValue(totalRho));
        rhoText.setTextColor(STD.getColorId(totalRho, true));
    }

}
