/*
 * Shows a filter screen for a comparison view and returns the user's choices to the caller as a
 * result Intent. The screen has a target (TypeTmenu) and four groups of single-choice buttons.
 * initData loads the menu list from app.mTMenu, or from JSON in preferences when that is empty. It
 * can also restore the last saved choices. The SelectHy* handlers move a single highlight within
 * each button group. SelectMarket and SelectStock open popup pickers that rewrite stockList and
 * selectedStock. On OK, each chosen index minus one is sent back. When the save toggle is on,
 * onDestroy writes the choices to preferences.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.hq.R;
import com.sellalia.hq.views.MarketPickerWindow;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HybjFilterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView marketView;
    private TextView stockNameView;
    private ImageView saveView;
    private Button okButton;

    /**
     * Each array is ordered like its layout buttons, so an index in typePos, datePos, xsdPos or
     * hydPos is the button at that slot.
     */
    private Button[] typeButtons;
    private Button[] dateButtons;
    private Button[] xsdButtons;
    private Button[] hydButtons;

    /**
     * The target sent back on OK. It starts as the first menu entry and is replaced by the saved
     * title, a market change or the stock picker.
     */
    private TypeTmenu selectedStock;
    /**
     * Candidates shown by the stock picker, rebuilt by getFilteredStocks whenever the market
     * changes. SelectStock does nothing while this list is empty.
     */
    private List<TypeTmenu> stockList = new ArrayList<>();
    /**
     * Mirrors the "is_save_hysx" preference. It decides both whether initData restores saved
     * choices and whether onDestroy persists the current ones.
     */
    private boolean saveEnabled = false;
    /**
     * Set only by the OK button; onDestroy uses it to report RESULT_CANCELED for any other way of
     * leaving.
     */
    private boolean confirmed = false;

    /**
     * Each group keeps the current index and the highlighted index. The handlers compare the two
     * to know which button to clear.
     */
    private int lastTypePos = 0;
    private int typePos = 0;
    private int lastDatePos = 0;
    private int datePos = 0;
    private int lastXsdPos = 0;
    private int xsdPos = 0;
    /**
     * The hyd group defaults to its second button, so an untouched screen sends hyd 0 while the
     * other groups send -1.
     */
    private int lastHydPos = 1;
    private int hydPos = 1;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj_filter);
    }

    @Override
    protected void initView() {
        rootLayout = findViewById(R.id.ll_root);
        titleView = findViewById(R.id.tv_title);
        marketView = findViewById(R.id.tv_market);
        stockNameView = findViewById(R.id.tv_stock);
        saveView = findViewById(R.id.iv_save);
        okButton = findViewById(R.id.btn_ok);

        typeButtons = new Button[3];
        typeButtons[0] = findViewById(R.id.type_1);
        typeButtons[1] = findViewById(R.id.type_2);
        typeButtons[2] = findViewById(R.id.type_3);

        dateButtons = new Button[5];
        dateButtons[0] = findViewById(R.id.date_1);
        dateButtons[1] = findViewById(R.id.date_2);
        dateButtons[2] = findViewById(R.id.date_3);
        dateButtons[3] = findViewById(R.id.date_4);
        dateButtons[4] = findViewById(R.id.date_5);

        xsdButtons = new Button[7];
        xsdButtons[0] = findViewById(R.id.xsd_1);
        xsdButtons[1] = findViewById(R.id.xsd_2);
        xsdButtons[2] = findViewById(R.id.xsd_3);
        xsdButtons[3] = findViewById(R.id.xsd_4);
        xsdButtons[4] = findViewById(R.id.xsd_5);
        xsdButtons[5] = findViewById(R.id.xsd_6);
        xsdButtons[6] = findViewById(R.id.xsd_7);

        hydButtons = new Button[4];
        hydButtons[0] = findViewById(R.id.hyd_1);
        hydButtons[1] = findViewById(R.id.hyd_2);
        hydButtons[2] = findViewById(R.id.hyd_3);
        hydButtons[3] = findViewById(R.id.hyd_4);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        saveView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            MarketPickerWindow.setKeepInstance(true);
            StockPickerWindow.setCanReset(true);
            titleView.setText(R.string.ql_title_sxtj);

            // If the shared menu is empty, the list is parsed from the "txbj_menu" JSON. If that
            // is also empty, the method returns before any button is highlighted.
            if (app.mTMenu == null || app.mTMenu.menuList.isEmpty()) {
                TMenu tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
                app.mTMenu = tMenu;
                if (app.mTMenu == null || app.mTMenu.menuList.isEmpty()) {
                    return;
                }
            }
            // Default target. The saved branch below replaces it, and a null saved title ends
            // setup early at the check further down.
            selectedStock = app.mTMenu.menuList.get(0);
            if (app.spUtils.getBoolean("is_save_hysx")) {
                saveView.setImageResource(R.mipmap.rbtn_on);
                saveEnabled = true;
                String titleStr = app.spUtils.getString("hybj_title");
                selectedStock = new Gson().fromJson(titleStr, TypeTmenu.class);
                typePos = app.spUtils.getInt("hybj_type_pos");
                // Both copies of each restored position are set so the first click in a group
                // clears the restored button, not slot 0.
                lastTypePos = typePos;
                datePos = app.spUtils.getInt("hybj_date_pos");
                lastDatePos = datePos;
                xsdPos = app.spUtils.getInt("hybj_xsd_pos");
                lastXsdPos = xsdPos;
                hydPos = app.spUtils.getInt("hybj_hyd_pos");
                lastHydPos = hydPos;
            }
            if (selectedStock == null) return;
            marketView.setText(selectedStock.market == 1 ? "上海" : "深圳");
            stockNameView.setText(selectedStock.name);
            stockList.clear();
            // Markets 1 and 18 load the market-1 list and 2 and 19 the market-2 list. Any other
            // value loads the full list. For example, a saved target with market 18 yields only
            // market-1 funds and stocks.
            if (selectedStock.market == 1
                    || selectedStock.market == 18) {
                stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 1));
            } else if (selectedStock.market == 2
                    || selectedStock.market == 19) {
                stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 2));
            } else {
                stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 0));
            }
            // Saved positions index the arrays directly. Any exception here, or earlier in setup,
            // is caught below and only logged.
            typeButtons[typePos].setSelected(true);
            dateButtons[datePos].setSelected(true);
            xsdButtons[xsdPos].setSelected(true);
            hydButtons[hydPos].setSelected(true);
        }catch (Exception ex){
            L.e(ex.getMessage());
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * The result and the optional save happen at teardown, so leaving by back or by OK both
     * persist the choices when saving is on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!confirmed) {
            setResult(RESULT_CANCELED);
        }
        if (saveEnabled) {
            saveSettings();
        }
    }

    @Override
    public void onReceiveMessage(Message message) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_save) {
            // The toggle writes the preference at once, but the choices are only written later by
            // saveSettings in onDestroy.
            if (saveEnabled) {
                saveView.setImageResource(R.mipmap.rbtn_off);
                saveEnabled = false;
                this.app.spUtils.putBoolean("is_save_hysx", false);
            } else {
                saveView.setImageResource(R.mipmap.rbtn_on);
                saveEnabled = true;
                this.app.spUtils.putBoolean("is_save_hysx", true);
            }
        } else if (id == R.id.btn_ok) {
            confirmed = true;
            Intent intent = new Intent();
            intent.putExtra("hybj_title", selectedStock);
            // Positions are shifted down by one for the caller. For example, datePos 0 is sent as
            // -1 and hydPos 3 as 2.
            intent.putExtra("hybj_type", typePos - 1);
            intent.putExtra("hybj_date", datePos - 1);
            intent.putExtra("hybj_xsd", xsdPos - 1);
            intent.putExtra("hybj_hyd", hydPos - 1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Stores both the raw button positions, which initData reads back, and the minus-one values in
     * the same form sent with the OK result.
     */
    private void saveSettings() {
        this.app.spUtils.putString("hybj_title", new Gson().toJson(selectedStock));
        this.app.spUtils.putInt("hybj_type_pos", typePos);
        this.app.spUtils.putInt("hybj_date_pos", datePos);
        this.app.spUtils.putInt("hybj_xsd_pos", xsdPos);
        this.app.spUtils.putInt("hybj_hyd_pos", hydPos);
        this.app.spUtils.putInt("hybj_type", typePos - 1);
        this.app.spUtils.putInt("hybj_date", datePos - 1);
        this.app.spUtils.putInt("hybj_xsd", xsdPos - 1);
        this.app.spUtils.putInt("hybj_hyd", hydPos - 1);
    }

    /**
     * Maps the tapped view's id to a slot. An id that matches no slot leaves datePos unchanged, so
     * the equality check returns early. The other three group handlers follow the same pattern.
     */
    public void SelectHyDate(View view) {
        int id = view.getId();
        if (id == R.id.date_1) {
            datePos = 0;
        } else if (id == R.id.date_2) {
            datePos = 1;
        } else if (id == R.id.date_3) {
            datePos = 2;
        } else if (id == R.id.date_4) {
            datePos = 3;
        } else if (id == R.id.date_5) {
            datePos = 4;
        }
        // Checking before the swap keeps a repeated tap from clearing the only highlighted button.
        if (datePos == lastDatePos) return;
        dateButtons[datePos].setSelected(true);
        dateButtons[lastDatePos].setSelected(false);
        lastDatePos = datePos;
    }

    public void SelectHyHyd(View view) {
        int id = view.getId();
        if (id == R.id.hyd_1) {
            hydPos = 0;
        } else if (id == R.id.hyd_2) {
            hydPos = 1;
        } else if (id == R.id.hyd_3) {
            hydPos = 2;
        } else if (id == R.id.hyd_4) {
            hydPos = 3;
        }
        if (hydPos == lastHydPos) return;
        hydButtons[hydPos].setSelected(true);
        hydButtons[lastHydPos].setSelected(false);
        lastHydPos = hydPos;
    }

    public void SelectHyType(View view) {
        int id = view.getId();
        if (id == R.id.type_1) {
            typePos = 0;
        } else if (id == R.id.type_2) {
            typePos = 1;
        } else if (id == R.id.type_3) {
            typePos = 2;
        }
        if (typePos == lastTypePos) return;
        typeButtons[typePos].setSelected(true);
        typeButtons[lastTypePos].setSelected(false);
        lastTypePos = typePos;
    }

    public void SelectHyXsd(View view) {
        int id = view.getId();
        if (id == R.id.xsd_1) {
            xsdPos = 0;
        } else if (id == R.id.xsd_2) {
            xsdPos = 1;
        } else if (id == R.id.xsd_3) {
            xsdPos = 2;
        } else if (id == R.id.xsd_4) {
            xsdPos = 3;
        } else if (id == R.id.xsd_5) {
            xsdPos = 4;
        } else if (id == R.id.xsd_6) {
            xsdPos = 5;
        } else if (id == R.id.xsd_7) {
            xsdPos = 6;
        }
        if (xsdPos == lastXsdPos) return;
        xsdButtons[xsdPos].setSelected(true);
        xsdButtons[lastXsdPos].setSelected(false);
        lastXsdPos = xsdPos;
    }

    /**
     * Recreates the market popup on each open and preselects the market label. The listener
     * rebuilds stockList for the picked market and resets the target to its first entry.
     */
    public void SelectMarket(View view) {
        if (selectedStock == null) return;
        // The old popup is released first so getInstance builds a new one bound to this activity
        // and listener.
        MarketPickerWindow.release();
        MarketPickerWindow marketPickerWindow = MarketPickerWindow.getInstance(this, "请选择市场");
        marketPickerWindow.selectMarket(selectedStock.market == 1 ? "上海" : "深圳");
        marketPickerWindow.setSelectListener(new MarketPickerWindow.OnSelectMarketListener() {
            @Override
            public void onMarketSelected(String market) {
                stockList.clear();
                // "全部" asks for every market. Any other label maps to market 2 when it equals "深圳"
                // and to market 1 otherwise.
                if (TextUtils.equals(market, "全部")) {
                    stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 0));
                } else {
                    int marketFlag = TextUtils.equals(market, "深圳") ? 2 : 1; // 1：上海 2：深圳
                    if (marketFlag == 1) {
                        stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 1));
                    } else {
                        stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 2));
                    }
                    // When the chosen market has no entries, a toast is shown and stockList falls
                    // back to the full list. The method then returns, so the market label and
                    // selectedStock keep their previous values.
                    if (stockList.size() == 0 && marketFlag == 2) {
                        showToast("当前深圳市场无标的");
                        stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 0));
                        return;
                    }else if (stockList.size() == 0){
                        showToast("当前上海市场无标的");
                        stockList.addAll(getFilteredStocks(app.mTMenu.menuList, 0));
                        return;
                    }
                }
                // Reached only when the new list has entries; the first entry becomes the target,
                // so the market label and the target name stay consistent.
                marketView.setText(TextUtils.isEmpty(market) ? "" : market);
                selectedStock = stockList.get(0);
                stockNameView.setText(selectedStock.name);
                StockPickerWindow.setCanReset(true);
            }
        });
        marketPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDim(false);
            }
        });
        setWindowDim(true);
        marketPickerWindow.toggle(rootLayout);
    }

    /**
     * Opens a stock picker over the current stockList with the current target preselected by name.
     * A null pick clears the displayed name and also sets selectedStock to null.
     */
    public void SelectStock(View view) {
        if (stockList.size() == 0) return;
        StockPickerWindow.release();
        StockPickerWindow stockPickerWindow = StockPickerWindow.getInstance(this, stockList, "请选择标的");
        if (selectedStock != null) stockPickerWindow.selectItem(selectedStock.name);
        stockPickerWindow.setOnSelectStockListener(new StockPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelect(TypeTmenu item) {
                selectedStock = item;
                stockNameView.setText(item == null ? "" : item.name);
            }
        });
        stockPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDim(false);
            }
        });
        setWindowDim(true);
        stockPickerWindow.show(rootLayout);
    }

    /**
     * Dims the whole window to 70% opacity while a popup is open. Each popup's dismiss listener
     * calls this with false to restore full opacity.
     */
    private void setWindowDim(boolean dim) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (dim) {
            params.alpha = 0.7f;
        } else {
            params.alpha = 1f;
        }
        getWindow().setAttributes(params);
    }

    /**
     * 根据市场筛选标的
     *
     * @param market 0全部 1上海 2深圳
     */
    private List<TypeTmenu> getFilteredStocks(List<TypeTmenu> menuList, int market) {
        // Entries with zqlb 5 go to the fund lists and all other entries to the stock lists.
        // Market 1 goes to the Shanghai lists and any other market value to the Shenzhen lists. A
        // market argument other than 0, 1 or 2 returns an empty list.
        List<TypeTmenu> typeTmenuList = new ArrayList<>();
        List<TypeTmenu> shFundList = new ArrayList<>();//上海基金
        List<TypeTmenu> shStockList = new ArrayList<>();//上海股票
        List<TypeTmenu> szFundList = new ArrayList<>();//深圳基金
        List<TypeTmenu> szStockList = new ArrayList<>();//深圳股票
        // Full list order is Shanghai funds, Shenzhen funds, Shanghai stocks, Shenzhen stocks,
        // each sorted by TypeTmenu's natural order.
        if (market == 0) {
            TypeTmenu typeTmenu159919 = null;
            TypeTmenu typeTmenu510300 = null;
            if (menuList != null && menuList.size() > 0) {
                for (TypeTmenu typeTmenu : menuList) {
                    // Null entries and entries without a name are dropped in both branches, so
                    // they never reach the pickers.
                    if (typeTmenu == null || StringUtils.isEmpty(typeTmenu.name)) {
                        continue;
                    }
                    if (typeTmenu.zqlb == 5) {
                        if (typeTmenu.market == 1) {//上海基金
                            shFundList.add(typeTmenu);
                            if ("510300".equals(typeTmenu.code)) typeTmenu510300 = typeTmenu;
                        } else {//深圳基金
                            // A non-Shanghai fund with code "159919" is held back from the
                            // Shenzhen fund list so it can be placed beside "510300" below.
                            if ("159919".equals(typeTmenu.code)) typeTmenu159919 = typeTmenu;
                            else szFundList.add(typeTmenu);
                        }
                    } else if (typeTmenu.market == 1) {
                        shStockList.add(typeTmenu);
                    } else {
                        szStockList.add(typeTmenu);
                    }
                }
            }
            //两者都存在时，159919 排在 510300 之后，否则归入深圳基金
            Collections.sort(shFundList);
            // The insert happens after shFundList is sorted, so "159919" stays next to "510300".
            // For example, sorted [A, 510300, B] becomes [A, 510300, 159919, B]. Without "510300"
            // it joins the Shenzhen funds before they are sorted.
            if(typeTmenu159919!=null){
                if(typeTmenu510300 != null){
                    int index510300 = -1;
                    //510300 的位置
                    for(int i=0;i<shFundList.size();i++){
                        TypeTmenu typeTmenu = shFundList.get(i);
                        if (typeTmenu == null || StringUtils.isEmpty(typeTmenu.code)) continue;
                        if (TextUtils.equals("510300", typeTmenu.code)) index510300 = i;
                    }
                    if(index510300!=-1){
                        // When "510300" is last, the entry is appended, which gives the same
                        // placement as inserting at index + 1.
                        if(index510300 == (shFundList.size()-1)){
                            shFundList.add(typeTmenu159919);
                        }else{
                            shFundList.add(index510300 + 1,typeTmenu159919);
                        }
                    }
                }else{
                    szFundList.add(typeTmenu159919);
                }
            }
            Collections.sort(shStockList);
            Collections.sort(szFundList);
            Collections.sort(szStockList);

            // The empty-size guards only skip no-op addAll calls and do not change the result.
            if (shFundList.size() > 0) typeTmenuList.addAll(shFundList);
            if (szFundList.size() > 0) typeTmenuList.addAll(szFundList);
            if (shStockList.size() > 0) typeTmenuList.addAll(shStockList);
            if (szStockList.size() > 0) typeTmenuList.addAll(szStockList);
        } else if (market == 1 || market == 2) {
            // Single-market lists use the same split as the full list but without the special
            // "159919" placement.
            if (menuList != null && menuList.size() > 0) {
                for (TypeTmenu typeTmenu : menuList) {
                    if (typeTmenu == null || StringUtils.isEmpty(typeTmenu.name)) {
                        continue;
                    }
                    if (typeTmenu.zqlb == 5) {
                        if (typeTmenu.market == 1) {//上海基金
                            shFundList.add(typeTmenu);
                        } else {//深圳基金
                            szFundList.add(typeTmenu);
                        }
                    } else if (typeTmenu.market == 1) {
                        shStockList.add(typeTmenu);
                    } else {
                        szStockList.add(typeTmenu);
                    }
                }
            }

            Collections.sort(shFundList);
            Collections.sort(shStockList);
            Collections.sort(szFundList);
            Collections.sort(szStockList);
            // Only the requested market's funds and then its stocks are returned. For example,
            // market 2 yields sorted Shenzhen funds followed by sorted Shenzhen stocks.
            if (market == 1) {
                if (shFundList.size() > 0) typeTmenuList.addAll(shFundList);
                if (shStockList.size() > 0) typeTmenuList.addAll(shStockList);
            } else if (market == 2) {
                if (szFundList.size() > 0) typeTmenuList.addAll(szFundList);
                if (szStockList.size() > 0) typeTmenuList.addAll(szStockList);
            }
        }
        return typeTmenuList;
    }
}
