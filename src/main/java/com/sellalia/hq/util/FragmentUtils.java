/*
 * Builds the second-level menu for a quote screen from the quote configuration file. The market
 * type picks a config section, whose "showview" entry sets which header and detail views are
 * visible. Its "num" and "c1".."cN" entries give the tab titles and types. Each type becomes a
 * fragment through createIndexFragment, so titles and fragments are filled in the same order and
 * stay index-aligned.
 */
package com.sellalia.hq.util;

import androidx.fragment.app.Fragment;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.hq.fragment.MoneyFragment;
import com.sellalia.hq.fragment.OptionDetailFragment;
import com.sellalia.hq.fragment.QLMTxbjFragmentNew;
import com.sellalia.hq.fragment.StockDishFragment;
import com.sellalia.main.fragment.OtherWebviewPageFragment;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

public class FragmentUtils {

    /**
     * 根据市场类别选取行情配置中的节，读取二级菜单
     *
     * @param typeMarket 市场类别
     */
    public static SecondIndexBean getSecondIndexBean(int typeMarket) {
        QlMobileApp mApp = QlMobileApp.getInstance();
        SecondIndexBean bean = new SecondIndexBean();
        MIniFile iniFile = mApp.getHqCfg();
        // With no config loaded, the caller gets a freshly constructed bean and no tabs are added.
        if (iniFile == null) {
            return bean;
        }

        String cfgKey;
        if (typeMarket == 2) {
            cfgKey = "板块指数二级菜单";
        } else if (typeMarket == 8) {
            cfgKey = "美股二级菜单";
        } else if (typeMarket == 0) {
            cfgKey = "沪深港其他指数二级菜单";
        } else if (typeMarket == 12) {
            cfgKey = "股转指数二级菜单";
        } else if (typeMarket == 9) {
            cfgKey = "新三板非指数二级菜单";
        } else if (typeMarket == 6) {
            cfgKey = "股指期货二级菜单";
        } else if (typeMarket == 10) {
            cfgKey = "期权二级菜单";
        } else if (typeMarket == 14) {
            cfgKey = "期权波动指数二级菜单";
        } else if (typeMarket == 7) {
            cfgKey = "国际指数二级菜单";
        } else if (typeMarket == 1) {
            cfgKey = "沪深港主要指数二级菜单";
        } else if (typeMarket == 5) {
            cfgKey = "香港非指数二级菜单_login";
        } else {
            // Any market type not listed above, including unknown values, falls back to this
            // section.
            cfgKey = "沪深非指数二级菜单_login";
        }
        // showview is a comma-separated list read by position: field 1 is the index view, field 2
        // the warning view, and so on up to field 10. Only a value of 1 turns a view on; for
        // "1,0,1" the index and quick order views are on and the warning view is off.
        String showView = iniFile.ReadString(cfgKey, "showview", "");
        bean.isShowIndexView = STD.getValueInt(showView, 1, ',') == 1;
        bean.isShowWarningView = STD.getValueInt(showView, 2, ',') == 1;
        bean.isShowQucikOrderView = STD.getValueInt(showView, 3, ',') == 1;
        bean.isShowHeadView = STD.getValueInt(showView, 4, ',') == 1;
        bean.isShowFiveView = STD.getValueInt(showView, 5, ',') == 1;
        bean.isShowTenView = STD.getValueInt(showView, 6, ',') == 1;
        bean.isShowHeadUsView = STD.getValueInt(showView, 7, ',') == 1;
        bean.isShowUsDetailView = STD.getValueInt(showView, 8, ',') == 1;
        bean.isShowHkSpecialView = STD.getValueInt(showView, 9, ',') == 1;
        bean.isShowOptionHeadView = STD.getValueInt(showView, 10, ',') == 1;

        // Missing or zero num means no tabs are added.
        int size = iniFile.ReadInt(cfgKey, "num", 0);
        Fragment indexFragment;
        String category;
        int type;
        for (int i = 0; i < size; i++) {
            // Each entry has the form "tag,type": the first field is the tab title and the second
            // picks the fragment kind.
            category = iniFile.ReadString(cfgKey, "c" + (i + 1), "");
            String tag = STD.getValue(category, 1, ',');
            type = STD.getValueInt(category, 2, ',');

            bean.mIndexTitleList.add(tag);
            // The title array is rebuilt after every add, so once the loop ends it matches the
            // full list.
            bean.mIndexTitles = bean.mIndexTitleList.toArray(new String[bean.mIndexTitleList.size()]);

            indexFragment = createIndexFragment(type, typeMarket);

            bean.mIndexFragments.add(indexFragment);
        }
        return bean;
    }

    /**
     * Maps a tab type to its fragment. Types 1, 3, 4 and 5 open the web page fragment with that
     * same number; types 2 and 6 also receive the market. Unknown types get an empty Fragment, so
     * the fragment list never falls out of step with the title list.
     */
    public static Fragment createIndexFragment(int type, int typeMarket) {
        Fragment fragment;
        switch (type) {
            case 1:
                fragment = OtherWebviewPageFragment.newInstance(1);
                break;

            case 2:
                fragment = MoneyFragment.newInstance(typeMarket);
                break;

            case 3:
                fragment = OtherWebviewPageFragment.newInstance(3);
                break;

            case 4:
                fragment = OtherWebviewPageFragment.newInstance(4);
                break;

            case 5:
                fragment = OtherWebviewPageFragment.newInstance(5);
                break;

            case 6:
                fragment = StockDishFragment.newInstance(typeMarket);
                break;

            case 11:
                fragment = OptionDetailFragment.initBase();
                break;

            case 15:
                fragment = new QLMTxbjFragmentNew();
                break;

            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }
}
