package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of option underlyings (T型报价菜单), one TypeTmenu an entry. Cached as JSON.
 */
public class TMenu {
    public List<TypeTmenu> menuList = new ArrayList<>();
}
