/*
 * Stand-in for the broker's options trade server and stock trade server (stubs/server), on
 * 127.0.0.1. It speaks the app's trade protocol: the [146,0] key exchange of TradeQqNet/TradeGpNet
 * (CDataEncrypt), MDBF requests as MakeMdbfPackage builds them and MDBF replies as
 * OptQqDecode/OptGpDecode read them. Accounts come from stubs/server/data/accounts.txt; orders,
 * trades, positions and funds are kept in memory.
 *
 * Options server (MDBF, main type 146): [146,1] login, account table (1 account, 4 branch,
 * 21 trade date, 23 name, 34/35 flags, 124 login time) then holder table (5 holder account,
 * 6 currency, 7 market, 118 main flag); [146,217] funds (1 account, 6 currency, 20 balance,
 * 21 available, 22 withdrawable, 23 frozen, 24 market value, 25 total assets, 26 floating profit);
 * [146,218] positions (5 holder, 7 market, 20 code, 21 name, 22 direction 0 long 1 short,
 * 23 call/put, 27 direction text, 28 covered flag, 31 available, 32 floating profit, 33 margin,
 * 34 quantity, 36 buy cost, 40 cost price, 41 last price); [146,221] today's orders and [146,222]
 * the cancellable ones (5 holder, 7 market, 20 order number, 21 date, 23 time, 27 code, 28 name,
 * 29 side, 30 open/close, 31 status, 38 quantity, 39 price, 40 filled, 41 fill price,
 * 46 cancelled); [146,213] order (20 code, 7 market, 21 side, 22 open/close, 25 price,
 * 28 quantity; reply 29 order number); [146,214] cancel (20 order number); [146,40] bank list
 * (20 bank code, 21 name, 22 bank account, 6 currency, 15 its name, 23..27/42 password flags, 29);
 * [146,41]/[146,43] transfer when an amount is given (33 amount, 34 direction 1 bank to account,
 * 2 account to bank; reply 29 text with the serial number, 20 cash), else the bank balance (20);
 * funds also carry 28 withdrawable; [146,212] most quantity (same fields as an order; reply 27);
 * [146,25] password (20 old, 21 new).
 * Stock server: the same login, funds at [146,2]; [146,10] positions (1 account, 5 holder,
 * 7 market, 8 code, 9 name, 20 quantity, 21 available, 22/23 cost price, 24 last price,
 * 25 market value, 26 floating profit, 27 profit %); [146,3] cancellable and [146,5]/[146,7] all
 * of today's orders (5, 7, 8 code, 9 name, 10 order number, 21 side, 22 filled, 23 fill price,
 * 24 fill amount, 25 fill time, 35 date, 36 time, 38 quantity, 39 price, 41/42 status,
 * 43 filled, 46 cancelled, 69 fill date); [6,2] order in MDBFNew (183 code, 22 market, 219 side,
 * 185 price, 360 quantity), answered [3,0] with 193 order number or [6,2] with 559 the reason;
 * [146,28] cancel (10 order number); [146,40] transfer (33 amount, 34 direction); [146,26] most
 * quantity (8 code, 7 market, 21 side, 20 price; reply 23).
 * Other requests get an empty table.
 */
package com.sellalia.stubserver;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TradeServer extends FrameServer {

    static final class Position {
        Market.Instrument instrument;
        boolean shortSide;
        long quantity;
        long available;
        BigDecimal cost = BigDecimal.ZERO;
    }

    static final class Order {
        int number;
        int date;
        int time;
        Market.Instrument instrument;
        boolean buy;
        boolean open;
        BigDecimal price;
        BigDecimal fillPrice;
        long quantity;
        long filled;
        boolean cancelled;
    }

    static final class Account {
        String id;
        String password;
        String name;
        String branch;
        BigDecimal cash;
        BigDecimal bank = new BigDecimal("1000000.00");
        String shHolder;
        String szHolder;
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
    }

    private final Market market;
    private final boolean options;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextOrder = 1001;

    TradeServer(int port, Market market, Path dataDir, boolean options) throws IOException {
        super(port);
        this.market = market;
        this.options = options;
        for (String line : Files.readAllLines(dataDir.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            if (!f[0].equals(options ? "options" : "stock")) {
                continue;
            }
            Account a = new Account();
            a.id = f[1];
            a.password = f[2];
            a.name = f[3];
            a.branch = f[4];
            a.cash = new BigDecimal(f[5]);
            a.shHolder = f[6];
            a.szHolder = f[7];
            for (int i = 8; i < f.length; i++) {
                String[] p = f[i].split(":");
                Position pos = new Position();
                pos.instrument = market.get(options ? 18 : (p[0].startsWith("6") ? 1 : 2), p[0]);
                pos.quantity = Long.parseLong(p[1]);
                pos.available = pos.quantity;
                pos.cost = new BigDecimal(p[2]);
                a.positions.put(key(pos.instrument, false), pos);
            }
            accounts.put(a.id, a);
        }
    }

    private static String key(Market.Instrument in, boolean shortSide) {
        return Market.key(in.market, in.code) + (shortSide ? ":S" : ":L");
    }

    @Override
    byte[] requestKey(Conn c, MC_FrameHead head) {
        return head.pageCount == 146 && head.pageIndex == 0 ? CDataEncrypt.sessionKey : c.key;
    }

    @Override
    void handle(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        boolean table = head.pageCount == 146 || head.pageCount == 144;
        MDBF req = table ? readMdbf(body) : null;
        if (head.pageCount == 146 && head.pageIndex == 0) {
            handshake(c, head, req);
            return;
        }
        if (head.pageCount == 146 && head.pageIndex == 1) {
            login(c, head, req);
            return;
        }
        if (head.pageCount == 144) {
            sendBody(c, head, mdbfTable(List.of()));
            return;
        }
        Account a = c.account == null ? null : accounts.get(c.account);
        if (a == null) {
            sendError(c, head, "请先登录");
            return;
        }
        synchronized (a) {
            if (!table) {
                MDBFNew newReq = new MDBFNew();
                newReq.loadFromBytes(body, 0, body.length);
                newReq.moveToFirst();
                if (!options && head.pageCount == 6 && head.pageIndex == 2) {
                    stockOrder(c, head, newReq, a);
                } else {
                    send(c, head, 0, 1, mdbfNewTable(List.of()), false, true);
                }
                return;
            }
            if (head.pageIndex == 25) {
                changePassword(c, head, req, a);
            } else if (options) {
                switch (head.pageIndex) {
                    case 40: sendBody(c, head, mdbfTable(List.of(bank(a)))); break;
                    case 41: case 43: transferOrBalance(c, head, req, a); break;
                    case 212: maxQuantity(c, head, a, req.getInt(7), req.getString(20), req.getString(21),
                            isOpen(req.getString(22)), req.getString(25), 27); break;
                    case 213: order(c, head, req, a); break;
                    case 214: cancel(c, head, req.getString(20).trim(), a); break;
                    case 217: sendBody(c, head, mdbfTable(List.of(funds(a)))); break;
                    case 218: sendBody(c, head, mdbfTable(positions(a))); break;
                    case 221: sendBody(c, head, mdbfTable(orders(a, false))); break;
                    case 222: sendBody(c, head, mdbfTable(orders(a, true))); break;
                    default: sendBody(c, head, mdbfTable(List.of())); break;
                }
            } else {
                switch (head.pageIndex) {
                    case 2: sendBody(c, head, mdbfTable(List.of(funds(a)))); break;
                    case 10: sendBody(c, head, mdbfTable(stockPositions(a))); break;
                    case 3: case 5: case 7: sendBody(c, head, mdbfTable(stockOrders(a, head.pageIndex == 3))); break;
                    case 26: maxQuantity(c, head, a, req.getInt(7), req.getString(8), req.getString(21),
                            isBuy(req.getString(21)), req.getString(20), 23); break;
                    case 28: cancel(c, head, req.getString(10).trim(), a); break;
                    case 40: transfer(c, head, req, a); break;
                    default: sendBody(c, head, mdbfTable(List.of())); break;
                }
            }
        }
    }

    /** [146,0]: both sides derive the session key from the two random strings, client's first. */
    private void handshake(Conn c, MC_FrameHead head, MDBF req) throws IOException {
        byte[] key = new byte[17];
        System.arraycopy(CDataEncrypt.sessionKey, 0, key, 0, 16);
        byte[] clientRand = req.getString(21).getBytes(StandardCharsets.ISO_8859_1);
        CDataEncrypt.makeKey(clientRand, clientRand.length, key, 16);
        c.key = key;
        byte[] serverRand = new byte[64];
        CDataEncrypt.makeUserStr(serverRand, serverRand.length);
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(20, options ? "STUB-QQ 1.0" : "STUB-GP 1.0");
        rsp.put(21, new String(serverRand, StandardCharsets.ISO_8859_1));
        sendBody(c, head, mdbfTable(List.of(rsp)));
        CDataEncrypt.makeKey(serverRand, serverRand.length, key, 16);
    }

    private static int today() {
        LocalDateTime t = LocalDateTime.now();
        return t.getYear() * 10000 + t.getMonthValue() * 100 + t.getDayOfMonth();
    }

    private static int now() {
        LocalDateTime t = LocalDateTime.now();
        return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
    }

    /** [146,1]: the account table followed by the holder table, in one body. */
    private void login(Conn c, MC_FrameHead head, MDBF req) throws IOException {
        Account a = accounts.get(req.getString(22).trim());
        if (a == null) {
            sendError(c, head, "账号不存在");
            return;
        }
        if (!a.password.equals(req.getString(2))) {
            sendError(c, head, "交易密码错误");
            return;
        }
        c.account = a.id;
        Map<Integer, String> acc = new LinkedHashMap<>();
        acc.put(1, a.id);
        acc.put(4, a.branch);
        acc.put(21, String.valueOf(today()));
        acc.put(23, a.name);
        acc.put(34, "0");
        acc.put(35, "0");
        acc.put(124, today() + " " + now());
        Map<Integer, String> holders = new LinkedHashMap<>();
        holders.put(5, a.shHolder);
        holders.put(6, "0");
        holders.put(7, "1");
        holders.put(118, "1");
        Map<Integer, String> sz = new LinkedHashMap<>();
        sz.put(5, a.szHolder);
        sz.put(6, "0");
        sz.put(7, "2");
        sz.put(118, "1");
        byte[] accTable = mdbfTable(List.of(acc));
        byte[] holderTable = mdbfTable(List.of(holders, sz));
        byte[] body = new byte[accTable.length + holderTable.length];
        System.arraycopy(accTable, 0, body, 0, accTable.length);
        System.arraycopy(holderTable, 0, body, accTable.length, holderTable.length);
        sendBody(c, head, body);
    }

    private void changePassword(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        if (!a.password.equals(req.getString(20))) {
            sendError(c, head, "原密码错误");
            return;
        }
        a.password = req.getString(21);
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(29, "修改成功");
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    private int multiplier(Market.Instrument in) {
        return in.isOption() ? 10000 : 1;
    }

    private BigDecimal price(Market.Instrument in, int units) {
        return BigDecimal.valueOf(units).movePointLeft(in.decimals);
    }

    private BigDecimal marketValue(Position p) {
        BigDecimal now = price(p.instrument, market.snapshot(p.instrument).now);
        return now.multiply(BigDecimal.valueOf(p.quantity * multiplier(p.instrument)));
    }

    private BigDecimal frozen(Account a) {
        BigDecimal f = BigDecimal.ZERO;
        for (Order o : a.orders) {
            if (o.buy && !o.cancelled && o.filled < o.quantity) {
                f = f.add(o.price.multiply(BigDecimal.valueOf((o.quantity - o.filled) * multiplier(o.instrument))));
            }
        }
        return f;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private Map<Integer, String> funds(Account a) {
        BigDecimal mv = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        for (Position p : a.positions.values()) {
            BigDecimal v = marketValue(p);
            BigDecimal cost = p.cost.multiply(BigDecimal.valueOf(p.quantity * multiplier(p.instrument)));
            mv = p.shortSide ? mv.subtract(v) : mv.add(v);
            profit = profit.add(p.shortSide ? cost.subtract(v) : v.subtract(cost));
        }
        BigDecimal frozen = frozen(a);
        Map<Integer, String> m = new LinkedHashMap<>();
        m.put(1, a.id);
        m.put(6, "0");
        m.put(20, money(a.cash));
        m.put(21, money(a.cash.subtract(frozen)));
        m.put(22, money(a.cash.subtract(frozen)));
        m.put(23, money(frozen));
        m.put(24, money(mv));
        m.put(25, money(a.cash.add(mv)));
        m.put(26, money(profit));
        m.put(28, money(a.cash.subtract(frozen)));
        return m;
    }

    private List<Map<Integer, String>> positions(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Position p : a.positions.values()) {
            if (p.quantity == 0) {
                continue;
            }
            Market.Instrument in = p.instrument;
            BigDecimal v = marketValue(p);
            BigDecimal cost = p.cost.multiply(BigDecimal.valueOf(p.quantity * multiplier(in)));
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(5, in.market == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(in.market));
            r.put(20, in.code);
            r.put(21, in.name);
            r.put(22, p.shortSide ? "1" : "0");
            r.put(23, in.isOption() ? (in.call ? "C" : "P") : "");
            r.put(27, p.shortSide ? "义务" : "权利");
            r.put(28, "0");
            r.put(31, String.valueOf(p.available));
            r.put(32, money(p.shortSide ? cost.subtract(v) : v.subtract(cost)));
            r.put(33, money(p.shortSide ? v : BigDecimal.ZERO));
            r.put(34, String.valueOf(p.quantity));
            r.put(36, money(cost));
            r.put(40, p.cost.setScale(in.decimals, RoundingMode.HALF_UP).toPlainString());
            r.put(41, price(in, market.snapshot(in).now).toPlainString());
            rows.add(r);
        }
        return rows;
    }

    private List<Map<Integer, String>> orders(Account a, boolean openOnly) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Order o : a.orders) {
            boolean open = !o.cancelled && o.filled < o.quantity;
            if (openOnly && !open) {
                continue;
            }
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(5, o.instrument.market == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(o.instrument.market));
            r.put(20, String.valueOf(o.number));
            r.put(21, String.valueOf(o.date));
            r.put(23, String.valueOf(o.time));
            r.put(27, o.instrument.code);
            r.put(28, o.instrument.name);
            r.put(29, o.buy ? "买入" : "卖出");
            r.put(30, o.open ? "开仓" : "平仓");
            r.put(31, o.cancelled ? "已撤" : o.filled == o.quantity ? "已成" : "已报");
            r.put(38, String.valueOf(o.quantity));
            r.put(39, o.price.toPlainString());
            r.put(40, String.valueOf(o.filled));
            r.put(41, o.filled > 0 ? o.fillPrice.toPlainString() : "0");
            r.put(46, String.valueOf(o.cancelled ? o.quantity - o.filled : 0));
            rows.add(r);
        }
        return rows;
    }

    private List<Map<Integer, String>> stockPositions(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Position p : a.positions.values()) {
            if (p.quantity == 0) {
                continue;
            }
            Market.Instrument in = p.instrument;
            BigDecimal v = marketValue(p);
            BigDecimal cost = p.cost.multiply(BigDecimal.valueOf(p.quantity));
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(1, a.id);
            r.put(5, in.market == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(in.market));
            r.put(8, in.code);
            r.put(9, in.name);
            r.put(20, String.valueOf(p.quantity));
            r.put(21, String.valueOf(p.available));
            r.put(22, p.cost.setScale(3, RoundingMode.HALF_UP).toPlainString());
            r.put(23, p.cost.setScale(3, RoundingMode.HALF_UP).toPlainString());
            r.put(24, price(in, market.snapshot(in).now).toPlainString());
            r.put(25, money(v));
            r.put(26, money(v.subtract(cost)));
            r.put(27, cost.signum() == 0 ? "0.00" : money(v.subtract(cost).multiply(BigDecimal.valueOf(100)).divide(cost, 2, RoundingMode.HALF_UP)));
            rows.add(r);
        }
        return rows;
    }

    /** Stock orders: all of today's, or (openOnly) those that can still be cancelled. */
    private List<Map<Integer, String>> stockOrders(Account a, boolean openOnly) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Order o : a.orders) {
            boolean open = !o.cancelled && o.filled < o.quantity;
            if (openOnly && !open) {
                continue;
            }
            String status = o.cancelled ? "已撤" : o.filled == o.quantity ? "已成" : "已报";
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(5, o.instrument.market == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(o.instrument.market));
            r.put(8, o.instrument.code);
            r.put(9, o.instrument.name);
            r.put(10, String.valueOf(o.number));
            r.put(21, o.buy ? "买入" : "卖出");
            r.put(22, String.valueOf(o.filled));
            r.put(23, o.filled > 0 ? o.fillPrice.toPlainString() : "0");
            r.put(24, o.filled > 0 ? money(o.fillPrice.multiply(BigDecimal.valueOf(o.filled))) : "0.00");
            r.put(25, o.filled > 0 ? String.valueOf(o.time) : "");
            r.put(35, String.valueOf(o.date));
            r.put(36, String.valueOf(o.time));
            r.put(38, String.valueOf(o.quantity));
            r.put(39, o.price.toPlainString());
            r.put(41, status);
            r.put(42, status);
            r.put(43, String.valueOf(o.filled));
            r.put(46, String.valueOf(o.cancelled ? o.quantity - o.filled : 0));
            r.put(69, o.filled > 0 ? String.valueOf(o.date) : "");
            rows.add(r);
        }
        return rows;
    }

    /** Side: 1 or 0x31 buy, 2 or 0x32 sell (OrderBean.mmlb). */
    private static boolean isBuy(String side) {
        side = side.trim().toUpperCase();
        return side.equals("1") || side.equals("49") || side.startsWith("B") || side.contains("买");
    }

    private static boolean isSell(String side) {
        side = side.trim().toUpperCase();
        return side.equals("2") || side.equals("50") || side.startsWith("S") || side.contains("卖");
    }

    /** Open/close: 2 closes (OrderBean.kpcFlag), 0 and 1 open. */
    private static boolean isOpen(String flag) {
        flag = flag.trim().toUpperCase();
        return !(flag.equals("2") || flag.startsWith("C") || flag.contains("平"));
    }

    /**
     * The most an order could be for: an opening order as much as the available cash pays for at
     * the price (or the last price), a closing one what the position has available. The number
     * goes in field (27 options [146,212], 23 stock [146,26]).
     */
    private void maxQuantity(Conn c, MC_FrameHead head, Account a, int mkt, String code, String side,
                             boolean open, String priceText, int field) throws IOException {
        Market.Instrument in = market.get(mkt, code.trim());
        long max = 0;
        if (in != null) {
            boolean buy = isBuy(side);
            if (open) {
                BigDecimal price;
                try {
                    price = new BigDecimal(priceText.trim());
                } catch (NumberFormatException e) {
                    price = BigDecimal.ZERO;
                }
                if (price.signum() <= 0) {
                    price = price(in, market.snapshot(in).now);
                }
                BigDecimal unit = price.multiply(BigDecimal.valueOf(multiplier(in)));
                max = a.cash.subtract(frozen(a)).divide(unit, 0, RoundingMode.DOWN).longValue();
                if (!options) {
                    max = max / 100 * 100;
                }
            } else {
                Position pos = a.positions.get(key(in, options && buy));
                max = pos == null ? 0 : pos.available;
            }
        }
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(field, String.valueOf(Math.max(0, max)));
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    /** [146,213] an options limit order. */
    private void order(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        if (!isBuy(req.getString(21)) && !isSell(req.getString(21))) {
            sendError(c, head, "不支持的委托类别:" + req.getString(21));
            return;
        }
        Object result = place(a, req.getInt(7), req.getString(20), isBuy(req.getString(21)), isOpen(req.getString(22)),
                req.getString(25), req.getString(28));
        if (result instanceof String) {
            sendError(c, head, (String) result);
            return;
        }
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(29, String.valueOf(((Order) result).number));
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    /**
     * [6,2] a stock order: accepted orders are answered as [3,0] with the order number (193),
     * refused ones as [6,2] with the reason to show (559).
     */
    private void stockOrder(Conn c, MC_FrameHead head, MDBFNew req, Account a) throws IOException {
        boolean buy = isBuy(req.getString(219));
        Object result = !buy && !isSell(req.getString(219)) ? "不支持的委托类别:" + req.getString(219) : place(a, req.getInt(22), req.getString(183), buy, buy, req.getString(185), req.getString(360));
        Map<Integer, String> rsp = new LinkedHashMap<>();
        if (result instanceof String) {
            rsp.put(433, "1");
            rsp.put(559, (String) result);
            send(c, head, 0, 1, mdbfNewTable(List.of(rsp)), false, true);
            return;
        }
        rsp.put(193, String.valueOf(((Order) result).number));
        send(c, head, 3, 0, 0, 1, mdbfNewTable(List.of(rsp)), false, true);
    }

    /**
     * A limit order: it fills at once when it crosses the book, otherwise it waits. Returns the
     * order, or the reason it is refused.
     */
    private Object place(Account a, int mkt, String code, boolean buy, boolean open, String priceText, String quantityText) {
        Market.Instrument in = market.get(mkt, code.trim());
        if (in == null || in.isOption() != options) {
            return "无此证券:" + code;
        }
        BigDecimal price;
        long quantity;
        try {
            price = new BigDecimal(priceText.trim());
            quantity = Long.parseLong(quantityText.trim());
        } catch (NumberFormatException e) {
            return "委托价格或数量有误";
        }
        if (quantity <= 0 || price.signum() <= 0) {
            return "委托价格或数量有误";
        }
        Order o = new Order();
        o.instrument = in;
        o.buy = buy;
        o.open = open;
        o.price = price.setScale(in.decimals, RoundingMode.HALF_UP);
        o.quantity = quantity;
        Position pos = a.positions.get(key(in, options && (o.buy != o.open)));
        if (o.buy && o.open) {
            BigDecimal need = o.price.multiply(BigDecimal.valueOf(quantity * multiplier(in)));
            if (need.compareTo(a.cash.subtract(frozen(a))) > 0) {
                return "可用资金不足";
            }
        }
        if (!o.open) {
            if (pos == null || pos.available < quantity) {
                return "可用数量不足";
            }
            pos.available -= quantity;
        }
        o.number = nextOrder++;
        o.date = today();
        o.time = now();
        a.orders.add(o);
        match(a, o);
        return o;
    }

    /** Fills the order at the best opposite price when its limit reaches it. */
    private void match(Account a, Order o) {
        Market.Snapshot q = market.snapshot(o.instrument);
        BigDecimal ask = price(o.instrument, q.sellPrice[0]);
        BigDecimal bid = price(o.instrument, q.buyPrice[0]);
        if (o.buy ? o.price.compareTo(ask) < 0 : o.price.compareTo(bid) > 0) {
            return;
        }
        boolean shortSide = options && (o.buy != o.open);
        String k = key(o.instrument, shortSide);
        Position pos = a.positions.get(k);
        o.fillPrice = o.buy ? ask : bid;
        BigDecimal amount = o.fillPrice.multiply(BigDecimal.valueOf(o.quantity * multiplier(o.instrument)));
        a.cash = o.buy ? a.cash.subtract(amount) : a.cash.add(amount);
        if (o.open) {
            if (pos == null) {
                pos = new Position();
                pos.instrument = o.instrument;
                pos.shortSide = shortSide;
                a.positions.put(k, pos);
            }
            BigDecimal total = pos.cost.multiply(BigDecimal.valueOf(pos.quantity)).add(o.fillPrice.multiply(BigDecimal.valueOf(o.quantity)));
            pos.quantity += o.quantity;
            pos.cost = total.divide(BigDecimal.valueOf(pos.quantity), 6, RoundingMode.HALF_UP);
            if (options) {
                pos.available += o.quantity;
            }
        } else {
            pos.quantity -= o.quantity;
        }
        o.filled = o.quantity;
    }

    /** [146,214] cancels what is left of an order. */
    private void cancel(Conn c, MC_FrameHead head, String number, Account a) throws IOException {
        for (Order o : a.orders) {
            if (String.valueOf(o.number).equals(number)) {
                if (o.cancelled || o.filled == o.quantity) {
                    sendError(c, head, "该委托不能撤单");
                    return;
                }
                o.cancelled = true;
                if (!o.open) {
                    a.positions.get(key(o.instrument, options && (o.buy != o.open))).available += o.quantity - o.filled;
                }
                Map<Integer, String> rsp = new LinkedHashMap<>();
                rsp.put(20, number);
                rsp.put(29, "撤单成功");
                sendBody(c, head, mdbfTable(List.of(rsp)));
                return;
            }
        }
        sendError(c, head, "委托不存在:" + number);
    }

    /** The account's one bank (bank list [146,40]): no password is asked for any bank business. */
    private Map<Integer, String> bank(Account a) {
        Map<Integer, String> m = new LinkedHashMap<>();
        m.put(20, "0001");
        m.put(21, "测试银行");
        m.put(22, "6222" + a.id);
        m.put(6, "0");
        m.put(15, "人民币");
        for (int flag = 23; flag <= 27; flag++) {
            m.put(flag, "0");
        }
        m.put(42, "0");
        m.put(29, "6");
        return m;
    }

    /**
     * Options bank business: a request with an amount (33) is a transfer, one without asks for the
     * bank balance (29 text, 20 balance).
     */
    private void transferOrBalance(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        if (!req.getString(33).trim().isEmpty()) {
            transfer(c, head, req, a);
            return;
        }
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(29, "银行余额查询成功");
        rsp.put(20, money(a.bank));
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    /** Moves money between the bank (1 000 000.00 to start) and the account. */
    private void transfer(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.getString(33).trim());
        } catch (NumberFormatException e) {
            sendError(c, head, "转账金额有误");
            return;
        }
        boolean toAccount = "1".equals(req.getString(34).trim());
        if (amount.signum() <= 0) {
            sendError(c, head, "转账金额有误");
            return;
        }
        if (!toAccount && amount.compareTo(a.cash.subtract(frozen(a))) > 0) {
            sendError(c, head, "可取资金不足");
            return;
        }
        if (toAccount && amount.compareTo(a.bank) > 0) {
            sendError(c, head, "银行余额不足");
            return;
        }
        a.cash = toAccount ? a.cash.add(amount) : a.cash.subtract(amount);
        a.bank = toAccount ? a.bank.subtract(amount) : a.bank.add(amount);
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(29, "转账成功,流水号:" + nextOrder++);
        rsp.put(20, money(a.cash));
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }
}
