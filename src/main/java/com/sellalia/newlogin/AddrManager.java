/*
 * Turns the semicolon-separated node string from a certification reply into address lists and
 * keeps them in SPUtils storage. saveAddrs reads the type field and the addr1 to addr20 entries of
 * each segment. It stores market-data (type 1), trade (type 2, written to both the QQ and stock
 * keys), news (type 3) and certification (type 6) lists. The market-data and trade lists are then
 * merged by mergeAddrs with the entries of the matching ipU INI section, and that merge also runs
 * for any of the three that received nothing. The single instance is created on the first
 * getInstance call.
 */
package com.sellalia.newlogin;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器地址管理：解析并保存行情、交易、资讯、认证地址
 */
public class AddrManager
{
    private static final String logTag = "AddrManager";

    private static AddrManager instance;

    private AddrManager()
    {
    }

    public static AddrManager getInstance()
    {
        if (instance == null)
        {
            instance = new AddrManager();
        }

        return instance;
    }

    public void saveAddrs(String addrs)
    {
        QlMobileApp app = QlMobileApp.getInstance();
        SPUtils spUtils = app.spUtils;
        int count = 0;
        // Segments are counted only when the string holds a ';'. A null string, or a single
        // segment without one, leaves count at 0, so no segment is parsed and only the fallback
        // merges at the end run.
        if(addrs != null && addrs.contains(";"))
        {
            String[] tem = addrs.split(";");
            count = tem.length;
        }

        String paras = "";
        int type = 0;
        int addrCount = 0;
        String addrTag = "addr";
        String addr = "";
        // The market-data and trade lists live outside the loop, so a second segment of the same
        // type appends to them and the combined list is stored again. The news and certification
        // lists are recreated for each segment.
        List<String> addrHqList = new ArrayList<>();        //行情新的ip
        List<String> addrTradeQQList = new ArrayList<>();   //QQ交易新的ip
        List<String> addrTradeGPList = new ArrayList<>();   //股票交易新的ip
        List<String> addrResearchList;       //资讯新的ip
        List<String> addrAttAstationList;    //认证新的ip

        for(int i = 0; i < count; i ++)
        {
            paras = STD.getValue(addrs, i + 1, ';');   //按';'取第 i+1 段数据
            // An empty segment ends parsing and skips any later segments.
            if (TextUtils.isEmpty(paras))
            {
                break;
            }
            L.i(logTag, paras);
            type = STD.getParaInt(paras, "type", '=', ',');
            switch (type)
            {
                case 1:   //行情地址的解析
                    // Unlike the other types, this loop checks all twenty slots and skips gaps, so
                    // addr1 and addr3 are both kept when addr2 is empty.
                    for(int j = 0; j < 20;j ++)
                    {
                        addrCount = j + 1;
                        addr = STD.getPara(paras, addrTag + addrCount, '=', ',');
                        if (!TextUtils.isEmpty(addr))
                        {
                            L.i(logTag, "行情地址：" + addr);
                            addrHqList.add(addr);
                        }
                    }

                    // The parsed list is saved first because mergeAddrs reads it back under the
                    // same key and then overwrites that key with the merged result.
                    spUtils.putArray(addrHqList, "addr_hq");  //保存行情地址
                    mergeAddrs("addr_hq",app.HqIp);
                    break;
                case 2:    //交易地址的解析
                    for(int j = 0; j < 20;j ++)
                    {
                        addrCount = j + 1;
                        addr = STD.getPara(paras, addrTag + addrCount, '=', ',');
                        // Stops at the first missing slot, so with addr1 and addr3 present but
                        // addr2 absent only addr1 is kept.
                        if (TextUtils.isEmpty(addr))
                        {
                            break;
                        }
                        L.d(logTag, "addr:" + addr);
                        // Each trade address goes into both lists, so the QQ and stock keys start
                        // from the same addresses before each is merged with its own INI section.
                        addrTradeQQList.add(addr);
                        addrTradeGPList.add(addr);
                    }

                    spUtils.putArray(addrTradeQQList, "addr_trade_qq"); //保存QQ交易地址
                    spUtils.putArray(addrTradeGPList, "addr_trade_gp"); //保存股票交易地址

                    mergeAddrs("addr_trade_qq",app.QqIp);
                    mergeAddrs("addr_trade_gp",app.GpIp);
                    break;
                case 3:     //资讯地址的解析
                    addrResearchList = new ArrayList<>();
                    for(int j = 0; j < 20;j ++)
                    {
                        addrCount = j + 1;
                        addr = STD.getPara(paras, addrTag + addrCount, '=', ',');
                        if (TextUtils.isEmpty(addr))
                        {
                            break;
                        }
                        L.e(logTag, "addr: " + addr);
                        // An address is kept only when the segment text contains 资讯. Otherwise the
                        // list stays empty, and the empty list is still stored and passed to
                        // initMessageNet.
                        if (paras.contains("资讯"))
                            addrResearchList.add(addr);
                    }

                    spUtils.putArray(addrResearchList, "addr_message");
                    app.initMessageNet(addrResearchList);
                    break;
                case 6:   //认证地址的解析
                    addrAttAstationList = new ArrayList<>();    //每一段数据都重新初始化
                    for(int j = 0; j < 20;j ++)
                    {
                        addrCount = j + 1;
                        addr = STD.getPara(paras, addrTag + addrCount, '=', ',');
                        if (TextUtils.isEmpty(addr))
                        {
                            break;
                        }
                        L.i(logTag, "addr: " + addr);
                        // Same marker check, here with 认证. The certification list is stored as
                        // parsed, with no INI merge.
                        if (paras.contains("认证"))
                            addrAttAstationList.add(addr);
                    }

                    spUtils.putArray(addrAttAstationList, "addr_attestation");
                    break;
                default:
                    break;
            }
        }

        //没有获取到新地址时，合并ipU文件与本地已存的地址

        if (addrHqList.isEmpty()) {
            mergeAddrs("addr_hq",app.HqIp);
        }
        if(addrTradeQQList.isEmpty()){
            mergeAddrs("addr_trade_qq",app.QqIp);
        }
        if(addrTradeGPList.isEmpty()){
            mergeAddrs("addr_trade_gp",app.GpIp);
        }
    }

    /**
     * 地址合并：先在本地ipU文件中读取ip 再合并现在数据存储的ip
     *
     * @param key         获取本地已存的ip数据
     * @param mIniAddress ipU文件中的节点名称
     * @return 返回合并后的地址表
     */
    public List<String> mergeAddrs(String key, String mIniAddress) {
        QlMobileApp app = QlMobileApp.getInstance();
        SPUtils spUtils = app.spUtils;
        MIniFile ini = app.getMIniFile();
        Map<String, String> map = new HashMap<String, String>(5);
        //取ipU文件里的IP
        int num = ini.ReadInt(mIniAddress, "num", 0);
        // Each INI entry ip1 to ipN is keyed by its text before the first '|', trimmed. When the
        // section has no num, it defaults to 0 and this loop is skipped.
        for (int i = 0; i < num; i++) {
            String value = ini.ReadString(mIniAddress, "ip" + (i + 1), "").trim();
            String[] str = value.split("\\|");
            map.put(str[0].trim(), value);
        }
        //取本地已存的ip
        List<String> addrList = spUtils.getArray(key);
        for (String ip : addrList) {
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(ip.trim())) {
                continue;
            }
            String[] str = ip.split("\\|");
            map.put(str[0], ip);
        }
        addrList.clear();
        // The output follows HashMap iteration order, not the INI or stored order.
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            addrList.add(entry.getValue());
        }
        map.clear();
        // The merged list replaces whatever was stored under key.
        spUtils.putArray(addrList, key);
        return addrList;
    }
}
