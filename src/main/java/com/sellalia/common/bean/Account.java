package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved login account (funds account and its holder accounts), stored as JSON through
 * AccountTool, which saves no password.
 */
public class Account {
    public String accName;
    public String accPwd;
    public List<Shares> lst = new ArrayList<>();
}
