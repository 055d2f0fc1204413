package com.brisavex.yun.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The account record built by PushManager.buildAccountBean.
 */
public class YunAccountBean {
    public String accountId;//String	账号
    public int accountType;//int	账号类型
    public String jiguangPushId;//String	推送ID
    public String password;//String	密码
    public String userName;//String	用户名称

    /**
     * Created empty so entries can be appended with no null check. Each holds one exchange and
     * stock account pair.
     */
    public List<StockAccountListBean> stockAccountList=new ArrayList<>();//List<StockAccountListBean>	账号列表


    public static class StockAccountListBean {
        public int exchange;//int	交易市场
        public String stockAccount;//String	股东账号
    }
}
