/*
 * Lets the user pick an underlying from app.mTMenu.menuList, sorted and grouped exactly as
 * QLPolicySelectActivity sorts it. The entry whose code matches the code extra is drawn in the
 * theme color. Tapping a row returns its list position as the position extra with RESULT_OK and
 * closes the screen; the back view closes it without a result. The caller maps that position back
 * onto its own sorted list, so the two sortMenus copies and the source list must stay in step.
 */
package com.brisavex.policy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QLPolicyTitleActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView backtext;
    private ListView listView;

    private QuickAdapter<TypeTmenu> adapter;

    /**
     * Code of the underlying chosen on the calling screen, taken from the code extra. If it is
     * null or empty, no row is highlighted.
     */
    private String selectedCode;

    @Override
    protected void initParams() {

    }

    /**
     * 分类并排序标的列表
     */
    private List<TypeTmenu> sortMenus(List<TypeTmenu> menuList) {
        // 分类
        List<TypeTmenu> sortList = new ArrayList<>();
        // Same grouping and ordering as QLPolicySelectActivity.sortMenus. Any change here must be
        // mirrored there, or the returned position selects a different underlying on the caller.
        List<TypeTmenu> shETFMenus = new ArrayList<>();
        List<TypeTmenu> shStockMenus = new ArrayList<>();
        List<TypeTmenu> szETFMenus = new ArrayList<>();
        List<TypeTmenu> szStockMenus = new ArrayList<>();

        TypeTmenu szetf50 = null;
        TypeTmenu hs300TypeTMenu = null;
        if (menuList != null && menuList.size() > 0) {
            for (TypeTmenu typeTmenu : menuList) {
                if (typeTmenu != null && !StringUtils.isEmpty(typeTmenu.name)) {
                    if (typeTmenu.zqlb == 5) {
                        if (typeTmenu.market == 1) {
                            shStockMenus.add(typeTmenu);
                            if ("510300".equals(typeTmenu.code)) {
                                hs300TypeTMenu = typeTmenu;
                            }
                        } else {
                            if ("159919".equals(typeTmenu.code)) {
                                szetf50 = typeTmenu;
                            } else {
                                szStockMenus.add(typeTmenu);
                            }
                        }
                    } else {// 其他
                        if (typeTmenu.market == 1) {
                            shETFMenus.add(typeTmenu);
                        } else {
                            szETFMenus.add(typeTmenu);
                        }
                    }
                }
            }
        }

        // As on the caller, 159919 is inserted after sorting so it sits directly after 510300, or
        // it joins szStockMenus when 510300 is absent.
        Collections.sort(shStockMenus);
        // 159919 排在 510300 之后，若无 510300 则归入 szStockMenus
        if (szetf50 != null) {
            if (hs300TypeTMenu != null) {
                int temp = -1;
                for (int j = 0; j < shStockMenus.size(); j++) {
                    TypeTmenu tmenu = shStockMenus.get(j);
                    if (tmenu != null && !StringUtils.isEmpty(tmenu.code)) {
                        if (TextUtils.equals("510300", tmenu.code)) {
                            temp = j;
                        }
                    }
                }
                if (temp != -1) {
                    if ((temp == shStockMenus.size() - 1)) {
                        shStockMenus.add(szetf50);
                    } else {
                        shStockMenus.add(temp + 1, szetf50);
                    }
                }
            } else {
                szStockMenus.add(szetf50);
            }

        }

        Collections.sort(shETFMenus);
        Collections.sort(szStockMenus);
        Collections.sort(szETFMenus);

        if (shStockMenus.size() > 0) {
            sortList.addAll(shStockMenus);
        }
        if (szStockMenus.size() > 0) {
            sortList.addAll(szStockMenus);
        }
        if (shETFMenus.size() > 0) {
            sortList.addAll(shETFMenus);
        }
        if (szETFMenus.size() > 0) {
            sortList.addAll(szETFMenus);
        }
        return sortList;
    }

    @Override
    protected void initData() {
        titleText.setText("选择期权标的");

        selectedCode = getIntent().getStringExtra("code");
        int okColor = getResources().getColor(R.color.ql_page_theme_color);
        // A throwaway row is inflated only to read the layout's default text colors. Rows that are
        // not the selected one are reset to these colors, so a reused row view does not keep an
        // earlier highlight.
        View itemPrototype = getLayoutInflater().inflate(R.layout.ql_item_listview_qqbd_stratege, listView, false);
        int titleColor = ((TextView) itemPrototype.findViewById(R.id.tv_listtitle)).getCurrentTextColor();
        int nameColor = ((TextView) itemPrototype.findViewById(R.id.tv_listXz)).getCurrentTextColor();
        // Sorted from the app's current menu; each row's position here is the value handed back to
        // the caller.
        List<TypeTmenu> menuList = sortMenus(app.mTMenu.menuList);

        adapter = new QuickAdapter<TypeTmenu>(this, R.layout.ql_item_listview_qqbd_stratege, menuList) {
            @Override
            protected void convert(BaseAdapterHelper helper, TypeTmenu typeTmenu) {
                helper.setText(R.id.tv_listtitle, typeTmenu.code);
                helper.setText(R.id.tv_listXz, typeTmenu.name);

                // Color is set on a match and reset to the layout default otherwise.
                if (!TextUtils.isEmpty(selectedCode) && selectedCode.equals(typeTmenu.code)) {
                    helper.setTextColor(R.id.tv_listtitle, okColor);
                    helper.setTextColor(R.id.tv_listXz, okColor);
                } else {
                    helper.setTextColor(R.id.tv_listtitle, titleColor);
                    helper.setTextColor(R.id.tv_listXz, nameColor);
                }
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Closing through the back view sets no result, so the caller sees RESULT_CANCELED and
        // keeps its selection.
        finish();
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backtext = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        backtext.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Highlights the tapped row, then returns its adapter position as the position extra with
     * RESULT_OK. The caller uses that position directly as an index into its own sorted menuList.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (AdapterView<?> parent, View view, int position, long id) -> {
        ((TextView)view.findViewById(R.id.tv_listtitle)).setTextColor(getResources().getColor(R.color.ql_page_theme_color));
        ((TextView)view.findViewById(R.id.tv_listXz)).setTextColor(getResources().getColor(R.color.ql_page_theme_color));

        Intent intent = new Intent();
        intent.putExtra("position",position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    };

    /**
     * Passes code for highlighting and uses the third argument as the request code for
     * startActivityForResult. The screen is started only when context is an Activity, since only
     * an Activity receives the result; for any other context nothing is started.
     */
    public static void startForResult(Context context, String code, int resultCode) {
        Intent intent = new Intent(context, QLPolicyTitleActivity.class);
        intent.putExtra("code", code);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, resultCode);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_title);
    }
}
