/*
 * Stand-in for the broker's options trade server and stock trade server (stubs/server), on
 * 127.0.0.1. It speaks the app's trade protocol: the [146,0] key exchange of TradeQqNet/TradeGpNet
 * (CDataEncrypt), MDBF requests as MakeMdbfPackage builds them and MDBF replies as
 * OptQqDecode/OptGpDecode read them. Accounts come from stubs/server/data/accounts.txt; orders,
 * trades, positions and funds are kept in memory.
 *
 * Options server (MDBF, main type 146): [146,1] login, account table (1 account, 4 branch,
 * 21 trade date, 23 name, 34/35 flags, 124 login time, and for an account whose suitability check
 * is due the notice 101/102/107/108/109, on options with 115/116) then holder table (5 holder account,
 * 6 currency, 7 market, 118 main flag); [146,217] funds (1 account, 6 currency, 20 balance (net of the margin held),
 * 21 available, 22 withdrawable, 23 frozen, 24 market value, 25 total assets, 26 margin held,
 * 27 floating profit, 28 withdrawable, 29 equity, 47 risk degree %);
 * Markets in trade replies are exchange codes (1 Shanghai, 2 Shenzhen; options of quote market 18 are 1).
 * [146,218] positions (5 holder, 7 market, 20/21 code, 22 name, 23 call/put, 26 direction 0 long
 * 1 short, 27 direction text, 28 covered flag, 29 underlying, 31 available, 32 floating profit,
 * 33 margin, 34 quantity, 35 market value, 36 buy cost, 40/48 cost price, 41 last price); [146,221] today's orders and [146,222]
 * the cancellable ones (5 holder, 7 market, 20 order number, 21 date, 23 time, 24/27 code,
 * 28 name, 29 side, 30 open/close, 31/42 status, 38 quantity, 39 price, 40 filled, 41 fill price,
 * 46 cancelled); [146,213] order (20 code, 7 market, 21 side, 22 open/close, 23 covered, 25 price,
 * 26 price type: 1..5 limit, 6..8 and 20..24 market (marketOrder), 28 quantity; reply 29 order number; a covered sell to open takes locked underlying); [146,214] cancel (20 order number); [146,40] bank list
 * (20 bank code, 21 name, 22 bank account, 6 currency, 15 its name, 23..27/42 password flags, 29);
 * [146,41]/[146,43] transfer when an amount is given (33 amount, 34 direction 1 bank to account,
 * 2 account to bank; reply 29 text with the serial number, 20 cash), else the bank balance (20);
 * funds also carry 28 withdrawable; [146,212] most quantity (same fields as an order; reply 27);
 * [146,25] password (20 old, 21 new).
 * Stock server: the same login, funds at [146,2] (6 currency 1, 24 frozen, 26 floating profit,
 * 30 market value); [146,10] positions (1 account, 5 holder,
 * 7 market, 8 code, 9 name, 20 quantity, 21 available, 22/23 cost price, 24 last price,
 * 25 market value, 26 floating profit, 27 profit %); [146,7] cancellable (the cancel screens ask 7),
 * [146,3] today's trades and [146,5] all
 * of today's orders (5, 7, 8 code, 9 name, 10 order number, 21 side, 22 filled, 23 fill price,
 * 24 fill amount, 25 fill time, 35 date, 36 time hhmmss, 38 quantity, 39 price, 41 status,
 * 43 filled, 42/46 cancelled, 69 fill date); [6,2] order in MDBFNew (183 code, 22 market, 219 side,
 * 185 price, 360 quantity; a buy in whole lots of 100), answered [3,0] with 193 order number or [6,2] with 559 the reason;
 * [146,28] cancel (10 order number); [146,40] transfer (33 amount, 34 direction); [146,26] most
 * quantity (8 code, 7 market, 21 side, 20 price; reply 23).
 * Options server, further: [146,42]/[146,44] bank transfer records; [146,226] today's trades;
 * [146,252] contract details; [146,245]/[146,228] underlyings to lock/unlock, [146,215] how many,
 * [146,216] lock (43) or unlock (44); [146,231] automatic exercise settings, [146,21]/[146,22] its
 * agreement per market (query, sign). MDBFNew requests:
 * [16,8]/[16,15] option positions; [16,3] order or exercise (219 = 39, cancellable on its day,
 * settled on a later day), [16,2] most
 * to exercise, [16,4] cancel, [17,2] merged exercise, [16,5]/[16,6] exercise orders, [16,50]
 * assignments, [16,21] automatic exercise list; [16,134] sell-to-close reminder, [16,1] contract
 * margin, [16,112]/[16,113]/[16,114] combinations (combine, split, list); [16,84] buy quota
 * application, [16,64]/[18,6] quota, [18,8] position limits; [20,49] reserved transfers to the
 * bank, [20,41] their list; [8,1]/[8,3]/[8,10]/[8,11] transfers with the linked futures account.
 * Both servers: phone verification codes ([146,253], [150,121/122], [146,70/71], [146,72]);
 * [16,10]/[16,12] today's orders/trades, [16,13]/[16,14] those between the dates 229
 * and 230, [16,30] bank transfers, main type 1 the suitability paper (risk_paper.txt) and the
 * account's risk level.
 * Stock server, further: [3,0] order as [6,2], market orders (358) with a protect price; [146,27]
 * order in MDBF; [146,19] trading warnings (none kept); [5,1] positions and [5,2] funds in MDBFNew
 * (hedging screens: 184 name, 264 value, 287 quantity, 212 available, 285 cost, 192 last,
 * 198 profit, 199 profit %; funds with the [146,2] ids); bank
 * business as the stock transfer screens send and read it: [146,41] bank list (answered as 40),
 * [146,44] bank balance (answered as 43), [146,43] transfer records (answered as 44), [146,40]
 * transfer (answered as 41, 30 serial number) or, without an amount, the bank list.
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
        long locked;
        /** A short position covered by locked underlying securities. */
        boolean covered;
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
        /** An exercise declaration (219 = 39); second is the other leg of a merged exercise. */
        boolean exercise;
        Market.Instrument second;
        /** Covered (sell to open against locked underlying, or its buy to close). */
        boolean covered;
    }

    /** A combination of two option legs held together (leg direction 0 long, 1 short). */
    static final class Combo {
        String id;
        String code;
        int market;
        Market.Instrument leg1;
        int direct1;
        Market.Instrument leg2;
        int direct2;
        long quantity;
    }

    static final class Account {
        String id;
        String password;
        String fundPassword;
        String name;
        String branch;
        BigDecimal cash;
        BigDecimal bank = new BigDecimal("1000000.00");
        String shHolder;
        String szHolder;
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        /** Bank transfers: date, time, amount, direction text. */
        final List<String[]> transfers = new ArrayList<>();
        /** The linked futures account's balance and its transfers: date, time, amount, direction. */
        BigDecimal futures = new BigDecimal("200000.00");
        final List<String[]> allocations = new ArrayList<>();
        /** Reserved transfers to the bank: date, amount. */
        final List<String[]> reservations = new ArrayList<>();
        /** Automatic exercise settings by contract code (MDBFNew fields). */
        final Map<String, Map<Integer, String>> autoExercise = new LinkedHashMap<>();
        /** Buy quota by market (purchase-limit application). */
        final Map<String, String> quota = new LinkedHashMap<>();
        String riskLevel = "C1";
        /** Markets whose automatic exercise agreement the client has signed. */
        final java.util.Set<String> agreements = new java.util.TreeSet<>();
        /** Combination positions (strategy code, legs, quantity) by combination id. */
        final Map<String, Combo> combos = new LinkedHashMap<>();
        String riskScore = "";
        /** Date (yyyyMMdd) of the risk assessment on record; accounts without one are not checked at login. */
        String riskDate;
        /** Whether the client signed the risk mismatch confirmation (options). */
        boolean mismatchSigned;
    }

    private final Market market;
    private final boolean options;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Verification codes sent by phone number, and by code id ([146,70]). */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, String> smsCodeIds = new LinkedHashMap<>();
    private final Path dataDir;
    private int nextOrder = 1001;

    TradeServer(int port, Market market, Path dataDir, boolean options) throws IOException {
        super(port);
        this.market = market;
        this.options = options;
        this.dataDir = dataDir;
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
            a.fundPassword = f[2];
            a.name = f[3];
            a.branch = f[4];
            a.cash = new BigDecimal(f[5]);
            a.shHolder = f[6];
            a.szHolder = f[7];
            for (int i = 8; i < f.length; i++) {
                String[] p = f[i].split(":");
                if (p[0].equals("risk")) {
                    a.riskLevel = p[1];
                    a.riskDate = p[2];
                    continue;
                }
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

    /**
     * The exchange code the trade replies carry (1 Shanghai, 2 Shenzhen), as the app's readers map
     * it to the quote markets (option markets 18 and 19).
     */
    private static int exchange(Market.Instrument in) {
        return in.market == 18 ? 1 : in.market == 19 ? 2 : in.market;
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
        boolean table = head.pageCount == 146 || head.pageCount == 144 || head.pageCount == 150;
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
        if (smsCode(c, head, req)) {
            return;
        }
        Account a = c.account == null ? null : accounts.get(c.account);
        if (a == null) {
            sendError(c, head, "请先登录");
            return;
        }
        synchronized (a) {
            // exercise declarations of earlier days settle; resting orders fill once the market
            // has moved to their limit
            for (Order o : a.orders) {
                if (o.exercise && !o.cancelled && o.filled == 0 && o.date < today()) {
                    settle(a, o);
                } else if (!o.cancelled && !o.exercise && o.filled < o.quantity) {
                    match(a, o);
                }
            }
            if (!table) {
                MDBFNew newReq = new MDBFNew();
                newReq.loadFromBytes(body, 0, body.length);
                newReq.moveToFirst();
                if (!options && ((head.pageCount == 6 && head.pageIndex == 2) || (head.pageCount == 3 && head.pageIndex == 0))) {
                    stockOrder(c, head, newReq, a);
                } else {
                    newRequest(c, head, newReq, a);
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
                    case 42: case 44: sendBody(c, head, mdbfTable(transferRows(a))); break;
                    case 226: sendBody(c, head, mdbfTable(tradeRows(a))); break;
                    case 252: sendBody(c, head, mdbfTable(contracts(req.getInt(7), req.getString(20).trim()))); break;
                    case 215: lockable(c, head, req, a); break;
                    case 216: lock(c, head, req, a); break;
                    case 228: case 245: sendBody(c, head, mdbfTable(lockRows(a))); break;
                    case 231: autoExercise(c, head, req, a); break;
                    case 21: sendBody(c, head, mdbfTable(agreementRows(a))); break;
                    case 22:
                        // 27 action type: 0 withdraws the agreement, anything else signs it
                        if ("0".equals(req.getString(27).trim())) {
                            a.agreements.remove(req.getString(7).trim());
                        } else {
                            a.agreements.add(req.getString(7).trim());
                        }
                        sendBody(c, head, mdbfTable(agreementRows(a)));
                        break;
                    default: sendBody(c, head, mdbfTable(List.of())); break;
                }
            } else {
                switch (head.pageIndex) {
                    case 2: sendBody(c, head, mdbfTable(List.of(funds(a)))); break;
                    case 10: sendBody(c, head, mdbfTable(stockPositions(a))); break;
                    case 3: case 5: case 7: sendBody(c, head, mdbfTable(stockOrders(a, head.pageIndex))); break;
                    case 26: maxQuantity(c, head, a, req.getInt(7), req.getString(8), req.getString(21),
                            isBuy(req.getString(21)), req.getString(20), 23); break;
                    case 28: cancel(c, head, req.getString(10).trim(), a); break;
                    case 27: entrust(c, head, req, a); break;
                    case 19:
                        // no warning is kept for any security: the reply names it with no text
                        sendBody(c, head, mdbfTable(List.of(Map.of(7, req.getString(7).trim(), 8, req.getString(8).trim(), 19, ""))));
                        break;
                    // the stock transfer screens ask for the bank list with 41, the balance with
                    // 44, the transfer records with 43 and transfer with 40, and read the bank list
                    // under 40, the balance under 43, the records under 44 and the transfer's
                    // serial number under 41: each is answered so
                    case 40:
                        head.pageIndex = (short) (req.getString(33).trim().isEmpty() ? 40 : 41);
                        transferOrBank(c, head, req, a);
                        break;
                    case 41:
                        head.pageIndex = 40;
                        sendBody(c, head, mdbfTable(List.of(bank(a))));
                        break;
                    case 43:
                        head.pageIndex = 44;
                        sendBody(c, head, mdbfTable(transferRows(a)));
                        break;
                    case 44:
                        head.pageIndex = 43;
                        transferOrBalance(c, head, req, a);
                        break;
                    default: sendBody(c, head, mdbfTable(List.of())); break;
                }
            }
        }
    }

    /**
     * [146,0]: both sides derive the session key from the two random strings, client's first. A
     * later [146,0] on the connection starts again from sessionKey, as TradeQqNet/TradeGpNet do, so
     * the requests after its answer are read under the key it gives.
     */
    private void handshake(Conn c, MC_FrameHead head, MDBF req) throws IOException {
        byte[] key = new byte[17];
        System.arraycopy(CDataEncrypt.sessionKey, 0, key, 0, 16);
        byte[] clientRand = req.getString(21).getBytes(StandardCharsets.ISO_8859_1);
        CDataEncrypt.makeKey(clientRand, clientRand.length, key, 16);
        c.key = key;
        byte[] serverRand = new byte[64];
        CDataEncrypt.makeUserStr(serverRand, serverRand.length);
        Map<Integer, String> rsp = new LinkedHashMap<>();
        // the version as the connection screen shows it, up to its ')'
        rsp.put(20, options ? "STUB-QQ V1.0(stand-in)" : "STUB-GP V1.0(stand-in)");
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
        // Every login is answered, a second one on the connection too. One sealed under a key the
        // connection no longer has (a later [146,0] replaced it) reads as no account.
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
        riskNotice(a, acc);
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

    /** Stock accounts must take the assessment again once it is older than this (years). */
    private static final int RISK_VALID_YEARS = 2;
    /** The risk level of stock options (R4): options accounts need at least C4. */
    private static final int OPTION_RISK_LEVEL = 4;

    private static String dashed(String date) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * The suitability notice of the login reply, for an account with an assessment on record: 101 the
     * notice, 102 whether the assessment is forced, 107 the paper (file, index), 108 the mutual flag,
     * 109 the buttons ("value,label|..."). On the stock server when the assessment is older than
     * RISK_VALID_YEARS (3 opens the paper); on the options server when the level is below the options'
     * and the mismatch confirmation is not signed (6 leads to 115, the mismatch, and 116, the
     * confirmation to sign).
     */
    private void riskNotice(Account a, Map<Integer, String> acc) {
        if (a.riskDate == null) {
            return;
        }
        int level = Integer.parseInt(a.riskLevel.substring(1));
        if (!options && Integer.parseInt(a.riskDate) + RISK_VALID_YEARS * 10000 <= today()) {
            acc.put(101, "您的风险承受能力评估结果(" + a.riskLevel + ",评估日期" + dashed(a.riskDate) + ")已超过"
                    + RISK_VALID_YEARS + "年有效期,请重新进行风险承受能力评估后再进行交易。");
            acc.put(102, "1");
            acc.put(107, "./QLSys/cyRisk.ql,1");
            acc.put(108, "0");
            acc.put(109, "0,取消|3,立即评估");
        } else if (options && level < OPTION_RISK_LEVEL && !a.mismatchSigned) {
            acc.put(101, "股票期权的风险等级为R" + OPTION_RISK_LEVEL + ",您的风险承受能力等级为" + a.riskLevel
                    + "(评估日期" + dashed(a.riskDate) + ")。");
            acc.put(102, "0");
            acc.put(107, "");
            acc.put(108, "1");
            acc.put(109, "1,取消|6,继续");
            acc.put(115, "您的风险承受能力等级" + a.riskLevel + "低于股票期权的风险等级R" + OPTION_RISK_LEVEL
                    + ",二者不匹配。如坚持参与股票期权交易,请签署风险不匹配警示及投资者确认书。");
            acc.put(116, "本人已知悉:股票期权的风险等级(R" + OPTION_RISK_LEVEL + ")高于本人的风险承受能力等级("
                    + a.riskLevel + ")。本人坚持参与股票期权交易,自愿承担由此产生的风险和损失。");
        }
    }

    /** [146,25] changes the trade password (22 type 1) or the fund password (any other type). */
    private void changePassword(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        boolean trade = req.getString(22).trim().matches("1?");
        if (!(trade ? a.password : a.fundPassword).equals(req.getString(20))) {
            sendError(c, head, "原密码错误");
            return;
        }
        if (trade) {
            a.password = req.getString(21);
        } else {
            a.fundPassword = req.getString(21);
        }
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
            if (o.exercise && !o.cancelled && o.filled < o.quantity) {
                f = f.add(exerciseCash(o).negate().max(BigDecimal.ZERO));
            } else if (o.buy && !o.cancelled && o.filled < o.quantity) {
                f = f.add(o.price.multiply(BigDecimal.valueOf((o.quantity - o.filled) * multiplier(o.instrument))));
            }
        }
        return f;
    }

    /** What the account can spend: its cash less the frozen amounts and the margin held. */
    private BigDecimal available(Account a) {
        return a.cash.subtract(frozen(a)).subtract(margin(a));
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
        // the stock screens keep the funds of currency 1 (人民币); the stock trade screen adds 24 to
        // the available cash (its fourth key) and the market value for the total assets, so on
        // the stock server 24 is the frozen cash and 30 the market value
        m.put(6, options ? "0" : "1");
        // the balance is net of the margin held (26), which the options trade home adds back
        m.put(20, money(a.cash.subtract(margin(a))));
        m.put(21, money(available(a)));
        m.put(22, money(available(a)));
        m.put(23, money(frozen));
        m.put(24, money(options ? mv : frozen));
        m.put(25, money(a.cash.add(mv)));
        BigDecimal equity = a.cash.add(mv);
        if (options) {
            // the options screens read 26 as the margin held and 29 as the client's equity
            m.put(26, money(margin(a)));
            m.put(27, money(profit));
            m.put(29, money(equity));
        } else {
            // the stock screens read 26 as the profit; the trade home reads the withdrawable cash
            // from 28 (tra_股票持仓资金) and the bank transfer's 转出 from 29
            m.put(26, money(profit));
            m.put(29, money(available(a)));
            m.put(30, money(mv));
        }
        m.put(28, money(available(a)));
        m.put(47, equity.signum() <= 0 ? "0.00" : money(margin(a).multiply(BigDecimal.valueOf(100)).divide(equity, 2, RoundingMode.HALF_UP)));
        return m;
    }

    private List<Map<Integer, String>> positions(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Position p : a.positions.values()) {
            if (p.quantity == 0 || !p.instrument.isOption()) {
                continue;
            }
            Market.Instrument in = p.instrument;
            BigDecimal v = marketValue(p);
            BigDecimal cost = p.cost.multiply(BigDecimal.valueOf(p.quantity * multiplier(in)));
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(5, exchange(in) == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(exchange(in)));
            Market.Instrument under = market.underlyingOf(in);
            r.put(20, in.code);
            r.put(21, in.code);
            r.put(22, in.name);
            r.put(23, in.call ? "C" : "P");
            r.put(26, p.shortSide ? "1" : "0");
            r.put(27, p.shortSide ? "义务" : "权利");
            r.put(28, p.covered ? "1" : "0");
            r.put(29, under == null ? "" : under.name);
            r.put(35, money(v));
            r.put(48, p.cost.setScale(in.decimals, RoundingMode.HALF_UP).toPlainString());
            r.put(31, String.valueOf(p.available));
            r.put(32, money(p.shortSide ? cost.subtract(v) : v.subtract(cost)));
            r.put(33, money(margin(p)));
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
            r.put(5, exchange(o.instrument) == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(exchange(o.instrument)));
            r.put(20, String.valueOf(o.number));
            r.put(21, String.valueOf(o.date));
            r.put(23, String.format("%06d", o.time));
            r.put(24, o.instrument.code);
            r.put(27, o.instrument.code);
            r.put(28, o.instrument.name);
            r.put(29, o.buy ? "买入" : "卖出");
            r.put(30, o.open ? "开仓" : "平仓");
            r.put(31, status(o));
            r.put(42, status(o));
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
            r.put(5, exchange(in) == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(exchange(in)));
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

    /** Stock orders: today's trades (sub 3), all of today's orders (5), those that can still be cancelled (7). */
    private List<Map<Integer, String>> stockOrders(Account a, int sub) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Order o : a.orders) {
            boolean open = !o.cancelled && o.filled < o.quantity;
            if (sub == 7 && !open || sub == 3 && o.filled == 0) {
                continue;
            }
            String status = o.cancelled ? "已撤" : o.filled == o.quantity ? "已成" : "已报";
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(5, exchange(o.instrument) == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(exchange(o.instrument)));
            r.put(8, o.instrument.code);
            r.put(9, o.instrument.name);
            r.put(10, String.valueOf(o.number));
            r.put(21, o.buy ? "买入" : "卖出");
            r.put(22, String.valueOf(o.filled));
            r.put(23, o.filled > 0 ? o.fillPrice.toPlainString() : "0");
            r.put(24, o.filled > 0 ? money(o.fillPrice.multiply(BigDecimal.valueOf(o.filled))) : "0.00");
            r.put(25, o.filled > 0 ? String.format("%06d", o.time) : "");
            r.put(35, String.valueOf(o.date));
            r.put(36, String.format("%06d", o.time));
            r.put(38, String.valueOf(o.quantity));
            r.put(39, o.price.toPlainString());
            r.put(41, status);
            r.put(42, String.valueOf(o.cancelled ? o.quantity - o.filled : 0));
            r.put(43, String.valueOf(o.filled));
            r.put(46, r.get(42));
            r.put(69, o.filled > 0 ? String.valueOf(o.date) : "");
            rows.add(r);
        }
        return rows;
    }

    /** Side: 1, 0x31 or 216 (KCB) buy, 2, 0x32 or 217 sell (OrderBean.mmlb). */
    private static boolean isBuy(String side) {
        side = side.trim().toUpperCase();
        return side.equals("1") || side.equals("49") || side.equals("216") || side.startsWith("B") || side.contains("买");
    }

    private static boolean isSell(String side) {
        side = side.trim().toUpperCase();
        return side.equals("2") || side.equals("50") || side.equals("217") || side.startsWith("S") || side.contains("卖");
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
                max = available(a).divide(unit, 0, RoundingMode.DOWN).longValue();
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

    /** [146,213] an options order: a limit order, or a market order by its price type (26). */
    private void order(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        if (!isBuy(req.getString(21)) && !isSell(req.getString(21))) {
            sendError(c, head, "不支持的委托类别:" + req.getString(21));
            return;
        }
        int type = req.getInt(26);
        boolean marketType = type >= 5 && type <= 8 || type >= 20 && type <= 24;
        Object result = marketType
                ? marketOrder(a, req.getInt(7), req.getString(20), isBuy(req.getString(21)), isOpen(req.getString(22)),
                        "1".equals(req.getString(23).trim()), type, req.getString(25), req.getString(28))
                : place(a, req.getInt(7), req.getString(20), isBuy(req.getString(21)), isOpen(req.getString(22)),
                        "1".equals(req.getString(23).trim()), req.getString(25), req.getString(28));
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
        String price = req.getString(185).trim();
        Market.Instrument in = market.get(req.getInt(22), req.getString(183).trim());
        if (in != null && req.getString(358).trim().matches("0[1-6]")) {
            // a market order (358 price type 01..06) takes the best opposite price; a protect
            // price sent with it (185) caps a buy and floors a sell, and the rest waits there
            Market.Snapshot q = market.snapshot(in);
            BigDecimal best = price(in, buy ? q.sellPrice[0] : q.buyPrice[0]);
            BigDecimal protect = price.matches("\\d+(\\.\\d+)?") ? new BigDecimal(price) : BigDecimal.ZERO;
            boolean beyond = protect.signum() > 0 && (buy ? best.compareTo(protect) > 0 : best.compareTo(protect) < 0);
            price = (beyond ? protect : best).toPlainString();
        }
        Object result = !buy && !isSell(req.getString(219)) ? "不支持的委托类别:" + req.getString(219) : place(a, req.getInt(22), req.getString(183), buy, buy, false, price, req.getString(360));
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
     * A limit order: it fills at once when it crosses the book, otherwise it waits until a later
     * request finds the book at its limit. Returns the order, or the reason it is refused.
     */
    private Object place(Account a, int mkt, String code, boolean buy, boolean open, boolean covered, String priceText,
                         String quantityText) {
        Object o = enter(a, mkt, code, buy, open, covered, priceText, quantityText);
        if (o instanceof Order) {
            match(a, (Order) o);
        }
        return o;
    }

    /**
     * A market order, by the price type the order page sends (26 of [146,213]): it takes the
     * opposite side of the book, each level's volume at that level's price, from the best level
     * (the best five for 23, 五档即成剩撤); what it cannot take is cancelled (7 市价IOC, 22, 23),
     * or the whole order when it cannot be filled in full (8 市价FOK, 24), or it waits as a limit
     * order at the best price (6 市价转限, 20 对方最优价). 21 (本方最优价) waits at its own side's
     * best price; 5 (a limit price with FOK) takes the levels within its limit in full or not at all.
     * Returns the order, or the reason it is refused.
     */
    private Object marketOrder(Account a, int mkt, String code, boolean buy, boolean open, boolean covered, int type,
                               String priceText, String quantityText) {
        Market.Instrument in = market.get(mkt, code.trim());
        if (in == null) {
            return "无此证券:" + code;
        }
        Market.Snapshot q = market.snapshot(in);
        if (type == 21) {
            return place(a, mkt, code, buy, open, covered, price(in, (buy ? q.buyPrice : q.sellPrice)[0]).toPlainString(), quantityText);
        }
        int[] prices = buy ? q.sellPrice : q.buyPrice;
        long[] volumes = buy ? q.sellVolume : q.buyVolume;
        int levels = type == 23 ? 5 : 1;
        Object result = enter(a, mkt, code, buy, open, covered, type == 5 ? priceText : price(in, prices[levels - 1]).toPlainString(), quantityText);
        if (!(result instanceof Order)) {
            return result;
        }
        Order o = (Order) result;
        if (type == 5) {
            // a limit FOK takes the levels its limit reaches
            levels = 0;
            while (levels < 5 && o.price.compareTo(price(in, prices[levels])) * (buy ? 1 : -1) >= 0) {
                levels++;
            }
        }
        // the book's volumes are in shares, the order's quantity in contracts (a stock's in shares)
        long unit = multiplier(in);
        long depth = 0;
        for (int i = 0; i < levels; i++) {
            depth += volumes[i] / unit;
        }
        if ((type == 5 || type == 8 || type == 24) && depth < o.quantity) {
            levels = 0;
        }
        for (int i = 0; i < levels && o.filled < o.quantity; i++) {
            fill(a, o, Math.min(volumes[i] / unit, o.quantity - o.filled), price(in, prices[i]));
        }
        if (o.filled < o.quantity && type != 6 && type != 20) {
            o.cancelled = true;
            release(a, o);
        }
        return o;
    }

    /** Checks and books an order (not yet matched). Returns the order, or the reason it is refused. */
    private Object enter(Account a, int mkt, String code, boolean buy, boolean open, boolean covered, String priceText,
                         String quantityText) {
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
        if (!options && buy && quantity % in.lot() != 0) {
            return "买入数量须为" + in.lot() + "股的整数倍";
        }
        Order o = new Order();
        o.instrument = in;
        o.buy = buy;
        o.open = open;
        o.price = price.setScale(in.decimals, RoundingMode.HALF_UP);
        o.quantity = quantity;
        o.covered = options && covered && !buy == open;
        Position pos = a.positions.get(positionKey(o));
        Position under = o.covered ? a.positions.get(key(market.get(1, in.underlying), false)) : null;
        if (o.covered && open && (under == null || under.locked < quantity * multiplier(in))) {
            return "已锁定的备兑证券不足";
        }
        if (o.buy && o.open) {
            BigDecimal need = o.price.multiply(BigDecimal.valueOf(quantity * multiplier(in)));
            if (need.compareTo(available(a)) > 0) {
                return "可用资金不足";
            }
        }
        if (!o.open) {
            if (pos == null || pos.available < quantity) {
                return "可用数量不足";
            }
            pos.available -= quantity;
        } else if (o.covered) {
            under.locked -= quantity * multiplier(in);
        }
        o.number = nextOrder++;
        o.date = today();
        o.time = now();
        a.orders.add(o);
        return o;
    }

    /** Fills what is left of the order at the best opposite price when its limit reaches it. */
    private void match(Account a, Order o) {
        Market.Snapshot q = market.snapshot(o.instrument);
        BigDecimal ask = price(o.instrument, q.sellPrice[0]);
        BigDecimal bid = price(o.instrument, q.buyPrice[0]);
        if (o.buy ? o.price.compareTo(ask) < 0 : o.price.compareTo(bid) > 0) {
            return;
        }
        fill(a, o, o.quantity - o.filled, o.buy ? ask : bid);
    }

    /** Fills n of the order at the price: cash and position move, the fill price is the average. */
    private void fill(Account a, Order o, long n, BigDecimal at) {
        boolean shortSide = options && (o.buy != o.open);
        String k = positionKey(o);
        Position pos = a.positions.get(k);
        o.fillPrice = o.filled == 0 ? at : o.fillPrice.multiply(BigDecimal.valueOf(o.filled)).add(at.multiply(BigDecimal.valueOf(n)))
                .divide(BigDecimal.valueOf(o.filled + n), o.instrument.decimals, RoundingMode.HALF_UP);
        BigDecimal amount = at.multiply(BigDecimal.valueOf(n * multiplier(o.instrument)));
        a.cash = o.buy ? a.cash.subtract(amount) : a.cash.add(amount);
        if (o.open) {
            if (pos == null) {
                pos = new Position();
                pos.instrument = o.instrument;
                pos.shortSide = shortSide;
                pos.covered = o.covered;
                a.positions.put(k, pos);
            }
            BigDecimal total = pos.cost.multiply(BigDecimal.valueOf(pos.quantity)).add(at.multiply(BigDecimal.valueOf(n)));
            pos.quantity += n;
            pos.cost = total.divide(BigDecimal.valueOf(pos.quantity), 6, RoundingMode.HALF_UP);
            if (options) {
                pos.available += n;
            }
        } else {
            pos.quantity -= n;
            if (o.covered) {
                a.positions.get(key(market.get(1, o.instrument.underlying), false)).locked += n * multiplier(o.instrument);
            }
        }
        o.filled += n;
    }

    /** Where an order's position is kept: long, short, or covered short. */
    private String positionKey(Order o) {
        return key(o.instrument, options && (o.buy != o.open)) + (o.covered ? "B" : "");
    }

    /**
     * What a cancel gives back: a closing order's quantity, a covered opening order's underlying,
     * an exercise declaration's contracts (and a put's underlying).
     */
    private void release(Account a, Order o) {
        long rest = o.quantity - o.filled;
        if (o.exercise) {
            a.positions.get(key(o.instrument, false)).available += rest;
            if (o.second != null) {
                a.positions.get(key(o.second, false)).available += rest;
            } else if (!o.instrument.call) {
                a.positions.get(key(market.get(1, o.instrument.underlying), false)).available += rest * multiplier(o.instrument);
            }
        } else if (!o.open) {
            a.positions.get(positionKey(o)).available += rest;
        } else if (o.covered) {
            a.positions.get(key(market.get(1, o.instrument.underlying), false)).locked += rest * multiplier(o.instrument);
        }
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
                release(a, o);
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

    /** Stock [146,40]: a transfer when an amount is sent, else the bank list. */
    private void transferOrBank(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        if (req.getString(33).trim().isEmpty()) {
            sendBody(c, head, mdbfTable(List.of(bank(a))));
        } else {
            transfer(c, head, req, a);
        }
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
        if (!toAccount && amount.compareTo(available(a)) > 0) {
            sendError(c, head, "可取资金不足");
            return;
        }
        if (toAccount && amount.compareTo(a.bank) > 0) {
            sendError(c, head, "银行余额不足");
            return;
        }
        a.cash = toAccount ? a.cash.add(amount) : a.cash.subtract(amount);
        a.bank = toAccount ? a.bank.subtract(amount) : a.bank.add(amount);
        a.transfers.add(new String[]{String.valueOf(today()), String.format("%06d", now()), money(amount),
                toAccount ? "银行转入" : "转出到银行"});
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(30, String.valueOf(nextOrder));
        rsp.put(29, "转账成功,流水号:" + nextOrder++);
        rsp.put(20, money(a.cash));
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    // ---------- MDBFNew requests: queries, exercise, automatic exercise, quota, suitability ----------

    /**
     * MDBFNew requests other than the stock order. Rows use the MDBFNew field ids the screens read:
     * 22 market, 190 holder, 183/736 code, 184/737 name, 219 side, 185 price, 360 quantity,
     * 193 order number, 237 date, 1336 time, 242 status, 361 filled, 186 fill price, 757 cancelled,
     * 1831 record count.
     */
    private void newRequest(Conn c, MC_FrameHead head, MDBFNew req, Account a) throws IOException {
        int main = head.pageCount;
        int sub = head.pageIndex;
        List<Map<Integer, String>> rows;
        if (main == 16 && (sub == 10 || sub == 12 || sub == 13 || sub == 14)) {
            // 10 today's orders, 12 today's trades, 13 orders and 14 trades between 229 and 230
            boolean history = sub == 13 || sub == 14;
            rows = orderRows(a, sub == 12 || sub == 14, false,
                    history ? req.getString(229).replaceAll("\\D", "") : "", history ? req.getString(230).replaceAll("\\D", "") : "");
        } else if (options && main == 16 && (sub == 8 || sub == 15)) {
            rows = optionPositionRows(a);
        } else if (options && main == 16 && sub == 2) {
            // most to exercise: the long position's available quantity (of both legs for a merged
            // exercise, whose second contract comes in 2093)
            long most = Long.MAX_VALUE;
            for (String code : List.of(req.getString(736).trim(), req.getString(2093).trim())) {
                if (!code.isEmpty()) {
                    Market.Instrument in = market.get(req.getInt(22), code);
                    Position pos = in == null ? null : a.positions.get(key(in, false));
                    most = Math.min(most, pos == null ? 0 : pos.available);
                }
            }
            rows = List.of(Map.of(187, String.valueOf(most == Long.MAX_VALUE ? 0 : most)));
        } else if (options && main == 16 && sub == 3) {
            newOrder(c, head, req, a);
            return;
        } else if (options && main == 16 && sub == 4) {
            String number = req.getString(193).trim();
            String refused = cancelOrder(a, number);
            if (refused != null) {
                sendError(c, head, refused);
                return;
            }
            rows = List.of(Map.of(193, number));
        } else if (options && main == 16 && (sub == 5 || sub == 6)) {
            // exercise orders (5) and merged exercise orders (6)
            rows = new ArrayList<>();
            for (Map<Integer, String> r : orderRows(a, false, true, "", "")) {
                if (r.containsKey(2092) == (sub == 6)) {
                    rows.add(r);
                }
            }
        } else if (options && main == 17 && sub == 2) {
            mergedExercise(c, head, req, a);
            return;
        } else if (options && main == 16 && sub == 134) {
            rows = List.of(sellCloseReminder(req));
        } else if (options && main == 16 && sub == 1) {
            rows = contractMargin(req);
        } else if (options && main == 16 && (sub == 112 || sub == 113)) {
            String answer = combine(a, req, sub == 113);
            if (!answer.matches("\\d+")) {
                sendError(c, head, answer);
                return;
            }
            rows = List.of(Map.of(sub == 112 ? 825 : 193, answer));
        } else if (options && main == 16 && sub == 114) {
            rows = comboRows(a, req.getString(1767).trim());
        } else if (options && main == 16 && sub == 50) {
            rows = List.of(); // no short position of this account is assigned
        } else if (options && main == 16 && sub == 21) {
            rows = new ArrayList<>(a.autoExercise.values());
        } else if (options && main == 16 && sub == 84) {
            String refused = applyQuota(a, req);
            if (refused != null) {
                sendError(c, head, refused);
                return;
            }
            rows = List.of(Map.of(193, String.valueOf(nextOrder++)));
        } else if (main == 16 && sub == 64 || options && main == 18 && sub == 6) {
            rows = quota(a, req.getString(22).trim());
        } else if (options && main == 18 && sub == 8) {
            rows = positionLimits(a, req.getString(183).trim());
        } else if (!options && main == 5 && sub == 1) {
            rows = new ArrayList<>();
            for (Map<Integer, String> m : stockPositions(a)) {
                Map<Integer, String> r = new LinkedHashMap<>();
                r.put(148, a.id);
                r.put(22, m.get(7));
                r.put(183, m.get(8));
                r.put(184, m.get(9));
                r.put(263, m.get(22));
                r.put(264, m.get(25));
                r.put(287, m.get(20));
                r.put(212, m.get(21));
                r.put(285, m.get(22));
                r.put(192, m.get(24));
                r.put(198, m.get(26));
                r.put(199, m.get(27));
                rows.add(r);
            }
        } else if (!options && main == 5 && sub == 2) {
            rows = List.of(funds(a));
        } else if (main == 16 && sub == 30) {
            rows = transferRows(a);
        } else if (options && main == 8 && sub == 3) {
            rows = List.of(Map.of(210, money(a.futures), 2226, "F" + a.id));
        } else if (options && main == 8 && sub == 1) {
            String refused = allocate(a, req);
            if (refused != null) {
                sendError(c, head, refused);
                return;
            }
            rows = List.of(Map.of(391, money(new BigDecimal(req.getString(33).trim()))));
        } else if (options && main == 8 && (sub == 10 || sub == 11)) {
            String from = sub == 11 ? req.getString(229).replaceAll("\\D", "") : String.valueOf(today());
            String to = sub == 11 ? req.getString(230).replaceAll("\\D", "") : String.valueOf(today());
            rows = new ArrayList<>();
            for (String[] t : a.allocations) {
                if ((from.isEmpty() || t[0].compareTo(from) >= 0) && (to.isEmpty() || t[0].compareTo(to) <= 0)) {
                    rows.add(Map.of(69, t[0], 25, t[1], 24, t[2], 34, t[3], 2226, "F" + a.id, 242, "成功"));
                }
            }
        } else if (options && main == 20 && sub == 49) {
            String refused = reserve(a, req);
            if (refused != null) {
                sendError(c, head, refused);
                return;
            }
            rows = List.of(Map.of(193, String.valueOf(nextOrder++)));
        } else if (options && main == 20 && sub == 41) {
            rows = new ArrayList<>();
            for (String[] r : a.reservations) {
                // MDBFNew fields, as the list reads them (22 would be a market number)
                Map<Integer, String> row = new LinkedHashMap<>();
                row.put(21, bank(a).get(21));
                row.put(69, r[0]);
                row.put(24, r[1]);
                row.put(33, r[1]);
                row.put(242, "已预约");
                rows.add(row);
            }
        } else if (main == 1) {
            rows = suitability(a, req, sub);
        } else {
            rows = List.of();
        }
        sendNew(c, head, rows);
    }

    private void sendNew(Conn c, MC_FrameHead head, List<Map<Integer, String>> rows) throws IOException {
        List<Map<Integer, String>> out = new ArrayList<>();
        for (Map<Integer, String> r : rows) {
            Map<Integer, String> m = new LinkedHashMap<>(r);
            m.put(1831, String.valueOf(rows.size()));
            out.add(m);
        }
        send(c, head, 0, 1, mdbfNewTable(out), false, true);
    }

    private static String side(Order o) {
        return o.exercise ? "行权" : o.buy ? "买入" : "卖出";
    }

    private static String status(Order o) {
        return o.cancelled ? (o.filled > 0 ? "部撤" : "已撤") : o.filled == o.quantity ? "已成" : o.filled > 0 ? "部成" : "已报";
    }

    /** Orders (or only those with fills, or only exercise declarations) dated within [from, to]. */
    private List<Map<Integer, String>> orderRows(Account a, boolean filledOnly, boolean exerciseOnly, String from, String to) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Order o : a.orders) {
            String date = String.valueOf(o.date);
            if ((filledOnly && o.filled == 0) || o.exercise != exerciseOnly
                    || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
                continue;
            }
            Market.Instrument in = o.instrument;
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(22, String.valueOf(exchange(in)));
            r.put(190, exchange(in) == 2 ? a.szHolder : a.shHolder);
            r.put(183, in.isOption() ? in.underlying : in.code);
            r.put(736, in.code);
            r.put(184, in.name);
            r.put(737, in.name);
            r.put(219, side(o));
            r.put(220, o.exercise || !options ? "" : o.open ? "开仓" : "平仓");
            r.put(1750, o.open ? "1" : "2");
            r.put(1032, options && o.buy != o.open ? "1" : "0");
            r.put(1751, o.covered ? "1" : "0");
            r.put(1704, in.isOption() ? (in.call ? "C" : "P") : "");
            r.put(185, o.price.toPlainString());
            r.put(360, String.valueOf(o.quantity));
            r.put(361, String.valueOf(o.filled));
            r.put(186, o.filled > 0 ? o.fillPrice.toPlainString() : "0");
            r.put(193, String.valueOf(o.number));
            r.put(237, date);
            r.put(1336, String.format("%06d", o.time));
            r.put(242, status(o));
            r.put(757, String.valueOf(o.cancelled ? o.quantity - o.filled : 0));
            r.put(1534, "");
            r.put(1694, "");
            if (o.second != null) {
                r.put(2092, in.code);
                r.put(2093, o.second.code);
                r.put(397, in.name + "/" + o.second.name);
            }
            rows.add(r);
        }
        return rows;
    }

    /** Option positions as the exercise, combination and position summary screens read them. */
    private List<Map<Integer, String>> optionPositionRows(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Position p : a.positions.values()) {
            Market.Instrument in = p.instrument;
            if (p.quantity == 0 || !in.isOption()) {
                continue;
            }
            Market.Instrument under = market.underlyingOf(in);
            BigDecimal v = marketValue(p);
            BigDecimal cost = p.cost.multiply(BigDecimal.valueOf(p.quantity * multiplier(in)));
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(22, String.valueOf(exchange(in)));
            r.put(190, a.shHolder);
            r.put(736, in.code);
            r.put(1758, in.code);
            r.put(737, in.name);
            r.put(183, in.underlying);
            r.put(184, under == null ? "" : under.name);
            r.put(1754, under == null ? "" : under.name);
            r.put(1032, p.shortSide ? "1" : "0");
            r.put(1752, p.shortSide ? "义务仓" : "权利仓");
            r.put(1751, p.covered ? "1" : "0");
            r.put(1704, in.call ? "C" : "P");
            r.put(1705, in.call ? "认购" : "认沽");
            r.put(287, String.valueOf(p.quantity));
            r.put(1753, String.valueOf(p.quantity));
            r.put(212, String.valueOf(p.available));
            r.put(263, p.cost.setScale(in.decimals, RoundingMode.HALF_UP).toPlainString());
            r.put(285, p.cost.setScale(in.decimals, RoundingMode.HALF_UP).toPlainString());
            r.put(288, money(cost));
            r.put(264, money(v));
            r.put(192, price(in, market.snapshot(in).now).toPlainString());
            r.put(198, money(p.shortSide ? cost.subtract(v) : v.subtract(cost)));
            r.put(1755, money(margin(p)));
            r.put(1712, String.valueOf(in.expiry));
            r.put(1801, price(in, in.strike).toPlainString());
            r.put(2091, "0");
            rows.add(r);
        }
        return rows;
    }

    /**
     * The price types of [146,213] (marketOrder) by the price scale an MDBFNew order sends in 358
     * (PriceType.getPriceScale): 0 and 1 are limit orders.
     */
    private static final int[] NEW_PRICE_TYPES = {0, 0, 6, 8, 7, 0, 20, 21, 22, 23, 24};

    /** [16,3]: an exercise declaration (219 = 39) or an options order in MDBFNew (358 price scale). */
    private void newOrder(Conn c, MC_FrameHead head, MDBFNew req, Account a) throws IOException {
        String sideText = req.getString(219).trim();
        Object result;
        if (sideText.equals("39")) {
            result = exercise(a, market.get(req.getInt(22), req.getString(736).trim()), null, req.getString(360));
        } else if (!isBuy(sideText) && !isSell(sideText)) {
            result = "不支持的委托类别:" + sideText;
        } else {
            String code = req.getString(736).trim().isEmpty() ? req.getString(183) : req.getString(736);
            int scale = req.getInt(358);
            int type = scale >= 0 && scale < NEW_PRICE_TYPES.length ? NEW_PRICE_TYPES[scale] : 0;
            result = type != 0
                    ? marketOrder(a, req.getInt(22), code, isBuy(sideText), isOpen(req.getString(1750)),
                            "1".equals(req.getString(1751).trim()), type, req.getString(185), req.getString(360))
                    : place(a, req.getInt(22), code, isBuy(sideText), isOpen(req.getString(1750)),
                            "1".equals(req.getString(1751).trim()),
                            req.getString(185), req.getString(360));
        }
        if (result instanceof String) {
            sendError(c, head, (String) result);
            return;
        }
        sendNew(c, head, List.of(Map.of(193, String.valueOf(((Order) result).number))));
    }

    /** [17,2] exercises a long call and a long put of one underlying together (2092, 2093). */
    private void mergedExercise(Conn c, MC_FrameHead head, MDBFNew req, Account a) throws IOException {
        Market.Instrument first = market.get(req.getInt(22), req.getString(2092).trim());
        Market.Instrument second = market.get(req.getInt(22), req.getString(2093).trim());
        Object result = second == null ? "无此合约:" + req.getString(2093) : exercise(a, first, second, req.getString(360));
        if (result instanceof String) {
            sendError(c, head, (String) result);
            return;
        }
        sendNew(c, head, List.of(Map.of(193, String.valueOf(((Order) result).number))));
    }

    /**
     * Declares the exercise of long contracts: the contracts (and a put's underlying) are held from
     * the declaration, a call's strike is frozen, and the declaration stays cancellable (已报) on its
     * day; it settles on the first request of a later day (settle).
     */
    private Object exercise(Account a, Market.Instrument in, Market.Instrument second, String quantityText) {
        if (in == null || !in.isOption()) {
            return "无此合约";
        }
        long n;
        try {
            n = Long.parseLong(quantityText.trim());
        } catch (NumberFormatException e) {
            return "行权数量有误";
        }
        Position pos = a.positions.get(key(in, false));
        Position pos2 = second == null ? null : a.positions.get(key(second, false));
        if (n <= 0 || pos == null || pos.available < n || (second != null && (pos2 == null || pos2.available < n))) {
            return "可行权数量不足";
        }
        if (second != null && (in.call == second.call || !in.underlying.equals(second.underlying))) {
            return "合并行权须为同一标的的认购和认沽";
        }
        Order o = new Order();
        o.instrument = in;
        o.second = second;
        o.exercise = true;
        o.buy = true;
        o.open = false;
        o.price = price(in, in.strike);
        o.quantity = n;
        long units = n * multiplier(in);
        Position under = a.positions.get(key(market.get(1, in.underlying), false));
        if (exerciseCash(o).negate().compareTo(available(a)) > 0) {
            return "可用资金不足";
        }
        if (second == null && !in.call) {
            if (under == null || under.available < units) {
                return "标的证券可用数量不足";
            }
            under.available -= units;
        }
        for (Position p : second == null ? List.of(pos) : List.of(pos, pos2)) {
            p.available -= n;
        }
        o.number = nextOrder++;
        o.date = today();
        o.time = now();
        a.orders.add(o);
        return o;
    }

    /**
     * The cash an exercise brings at settlement: a call pays its strike, a put receives it; a
     * merged call and put settle the difference.
     */
    private BigDecimal exerciseCash(Order o) {
        BigDecimal units = BigDecimal.valueOf(o.quantity * multiplier(o.instrument));
        BigDecimal cash = BigDecimal.ZERO;
        for (Market.Instrument in : o.second == null ? List.of(o.instrument) : List.of(o.instrument, o.second)) {
            BigDecimal strike = price(in, in.strike).multiply(units);
            cash = in.call ? cash.subtract(strike) : cash.add(strike);
        }
        return cash;
    }

    /** Settles an exercise declared on an earlier day: the contracts go, cash and underlying move. */
    private void settle(Account a, Order o) {
        long units = o.quantity * multiplier(o.instrument);
        a.cash = a.cash.add(exerciseCash(o));
        a.positions.get(key(o.instrument, false)).quantity -= o.quantity;
        if (o.second != null) {
            a.positions.get(key(o.second, false)).quantity -= o.quantity;
        } else {
            Market.Instrument underIn = market.get(1, o.instrument.underlying);
            Position under = a.positions.get(key(underIn, false));
            if (o.instrument.call) {
                BigDecimal strike = price(o.instrument, o.instrument.strike).multiply(BigDecimal.valueOf(units));
                if (under == null) {
                    under = new Position();
                    under.instrument = underIn;
                    a.positions.put(key(underIn, false), under);
                }
                under.cost = under.cost.multiply(BigDecimal.valueOf(under.quantity)).add(strike)
                        .divide(BigDecimal.valueOf(under.quantity + units), 6, RoundingMode.HALF_UP);
                under.quantity += units;
                under.available += units;
            } else {
                under.quantity -= units;
            }
        }
        o.fillPrice = o.price;
        o.filled = o.quantity;
    }

    /** Cancels what is left of an order; returns the reason when it cannot. */
    private String cancelOrder(Account a, String number) {
        for (Order o : a.orders) {
            if (String.valueOf(o.number).equals(number)) {
                if (o.cancelled || o.filled == o.quantity) {
                    return "该委托不能撤单";
                }
                o.cancelled = true;
                release(a, o);
                return null;
            }
        }
        return "委托不存在:" + number;
    }

    /**
     * [146,231] sets automatic exercise for a contract (20 contract, 21 underlying, 7 market,
     * 22 strategy type, 23 value, 24 switch, 25 quantity, 28 type, 30 way); [16,21] lists them.
     */
    private void autoExercise(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        Market.Instrument in = market.get(req.getInt(7), req.getString(20).trim());
        if (in == null || !in.isOption()) {
            sendError(c, head, "无此合约:" + req.getString(20));
            return;
        }
        Map<Integer, String> r = new LinkedHashMap<>();
        r.put(22, String.valueOf(exchange(in)));
        r.put(190, a.shHolder);
        r.put(736, in.code);
        r.put(737, in.name);
        r.put(184, in.name);
        r.put(183, in.underlying);
        r.put(299, "0");
        r.put(300, "期权");
        r.put(1704, in.call ? "C" : "P");
        r.put(1705, in.call ? "认购" : "认沽");
        r.put(360, req.getString(25).trim());
        r.put(1796, req.getString(22).trim());
        r.put(1797, "1".equals(req.getString(22).trim()) ? "实值行权" : "全部行权");
        r.put(1798, req.getString(23).trim());
        r.put(1802, req.getString(30).trim());
        r.put(1799, req.getString(24).trim());
        if ("0".equals(req.getString(24).trim())) {
            a.autoExercise.remove(in.code);
        } else {
            a.autoExercise.put(in.code, r);
        }
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(19, "设置成功");
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    /** Most buy quota an account may apply for: its total assets. */
    private BigDecimal maxQuota(Account a) {
        return new BigDecimal(funds(a).get(25)).max(BigDecimal.ZERO).setScale(0, RoundingMode.DOWN);
    }

    /** [16,84] applies for a buy quota (2123) on market 22; refused above the most (maxQuota). */
    private String applyQuota(Account a, MDBFNew req) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.getString(2123).trim());
        } catch (NumberFormatException e) {
            return "买入额度有误:" + req.getString(2123);
        }
        if (amount.signum() < 0 || amount.compareTo(maxQuota(a)) > 0) {
            return "买入额度超出可申请额度" + maxQuota(a).toPlainString();
        }
        String mkt = req.getString(22).trim();
        a.quota.put(mkt.isEmpty() ? "1" : mkt, amount.setScale(0, RoundingMode.DOWN).toPlainString());
        return null;
    }

    /**
     * Buy quota per market ([16,64] all, [18,6] one): 2123 most applicable, 2124 the quota,
     * and label/value pairs 2178/2179 quota, 2180/2181 used by today's buys, 2182/2183 left.
     */
    private List<Map<Integer, String>> quota(Account a, String mkt) {
        BigDecimal used = BigDecimal.ZERO;
        for (Order o : a.orders) {
            if (o.buy && o.open && !o.exercise && o.filled > 0) {
                used = used.add(o.fillPrice.multiply(BigDecimal.valueOf(o.filled * multiplier(o.instrument))));
            }
        }
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (String m : mkt.isEmpty() ? List.of("1", "2") : List.of(mkt)) {
            String where = "2".equals(m) ? "深" : "沪";
            BigDecimal total = new BigDecimal(a.quota.getOrDefault(m, "0"));
            BigDecimal spent = "1".equals(m) ? used : BigDecimal.ZERO;
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(22, m);
            r.put(2123, maxQuota(a).toPlainString());
            r.put(2124, total.toPlainString());
            r.put(2178, where + "市买入额度");
            r.put(2179, money(total));
            r.put(2180, where + "市占用买入额度");
            r.put(2181, money(spent));
            r.put(2182, where + "市剩余买入额度");
            r.put(2183, money(total.subtract(spent).max(BigDecimal.ZERO)));
            rows.add(r);
        }
        return rows;
    }

    /**
     * [18,8] position limits on an underlying (183): long contracts, all contracts and today's
     * buy-to-open contracts against the limits (label/value pairs 2178..2183).
     */
    private List<Map<Integer, String>> positionLimits(Account a, String underlying) {
        long longs = 0;
        long all = 0;
        long boughtToday = 0;
        for (Position p : a.positions.values()) {
            if (p.instrument.isOption() && (underlying.isEmpty() || underlying.equals(p.instrument.underlying))) {
                all += p.quantity;
                longs += p.shortSide ? 0 : p.quantity;
            }
        }
        for (Order o : a.orders) {
            if (o.buy && o.open && !o.exercise && (underlying.isEmpty() || underlying.equals(o.instrument.underlying))) {
                boughtToday += o.filled;
            }
        }
        Map<Integer, String> r = new LinkedHashMap<>();
        r.put(183, underlying);
        r.put(2178, "权利仓持仓(张)");
        r.put(2179, longs + "/" + 100);
        r.put(2180, "总持仓(张)");
        r.put(2181, all + "/" + 200);
        r.put(2182, "单日买入开仓(张)");
        r.put(2183, boughtToday + "/" + 500);
        return List.of(r);
    }

    /**
     * Suitability (SDX, main type 1), from the paper in risk_paper.txt: 36 the questions (682 number,
     * 683 type, 685 text), 37 their options (682, 687), 39 the paper (693 title), 34 scores the
     * answers sent in 563 ("1:2;2:3:1;") and sets the account's level (559 the result, 1855 the
     * button, and dates the assessment today), 6 confirms it; on the options server 4 signs the risk mismatch
     * confirmation (559 the result); other requests (4, 32, 48 ...) answer the account's level (563, 559).
     */
    private List<Map<Integer, String>> suitability(Account a, MDBFNew req, int sub) throws IOException {
        List<String> lines = new ArrayList<>();
        String title = "";
        for (String line : Files.readAllLines(dataDir.resolve("risk_paper.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("title=")) {
                title = line.substring(6);
            } else if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        List<Map<Integer, String>> rows = new ArrayList<>();
        if (sub == 36 || sub == 37) {
            for (int q = 0; q < lines.size(); q++) {
                String[] f = lines.get(q).split("\\|");
                if (sub == 36) {
                    rows.add(Map.of(682, String.valueOf(q + 1), 683, f[0], 685, f[1]));
                } else {
                    for (String option : f[2].split(";")) {
                        rows.add(Map.of(682, String.valueOf(q + 1), 687, option));
                    }
                }
            }
            return rows;
        }
        if (sub == 39) {
            return List.of(Map.of(693, title, 553, "1"));
        }
        if (sub == 34) {
            int score = 0;
            int most = 0;
            for (String line : lines) {
                String[] f = line.split("\\|");
                int n = f[2].split(";").length;
                most += "1".equals(f[0]) ? n * (n + 1) / 2 : n;
            }
            for (String answer : req.getString(563).split(";")) {
                int colon = answer.indexOf(':');
                // the picks of a multiple choice are separated by ':' (HuaAnRiskCheckActivity) or ','
                for (String choice : answer.substring(colon + 1).split("[,:]")) {
                    if (colon > 0 && !choice.isBlank()) {
                        score += Integer.parseInt(choice.trim());
                    }
                }
            }
            int level = Math.max(1, Math.min(5, (score * 5 + most - 1) / Math.max(1, most)));
            a.riskScore = String.valueOf(score);
            a.riskLevel = "C" + level;
            a.riskDate = String.valueOf(today());
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(559, "您的评估得分为" + score + "分,风险承受能力等级为" + a.riskLevel);
            r.put(1855, "确定");
            r.put(563, a.riskLevel);
            return List.of(r);
        }
        if (options && sub == 4) {
            // the options login's signing of the risk mismatch confirmation (sendSdxQuery4)
            a.mismatchSigned = true;
            return List.of(Map.of(148, a.id, 559, "风险不匹配警示及投资者确认书已签署"));
        }
        Map<Integer, String> r = new LinkedHashMap<>();
        r.put(148, a.id);
        r.put(563, a.riskLevel);
        r.put(564, a.riskScore);
        r.put(559, (sub == 6 ? "评估结果已确认," : "") + "风险承受能力等级:" + a.riskLevel);
        return List.of(r);
    }

    /**
     * Underlying securities an options account holds, for lock/unlock ([146,245] and [146,228]):
     * 5 holder, 7 market, 20 code, 21 name, 23 lockable (available), 24 locked.
     */
    private List<Map<Integer, String>> lockRows(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Position p : a.positions.values()) {
            Market.Instrument in = p.instrument;
            if (in.isOption() || (p.quantity == 0 && p.locked == 0)) {
                continue;
            }
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(5, exchange(in) == 2 ? a.szHolder : a.shHolder);
            r.put(7, String.valueOf(exchange(in)));
            r.put(20, in.code);
            r.put(21, in.name);
            r.put(22, String.valueOf(p.quantity));
            r.put(23, String.valueOf(p.available));
            r.put(24, String.valueOf(p.locked));
            rows.add(r);
        }
        return rows;
    }

    /** 43 locks, 44 unlocks (MakeMdbfPackage: 21 side, 20 code, 7 market, 23 quantity). */
    private static boolean isLock(String side) {
        return "43".equals(side.trim());
    }

    /** [146,215]: how much of a security can be locked (43) or unlocked (44), in field 22. */
    private void lockable(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        Market.Instrument in = market.get(req.getInt(7), req.getString(20).trim());
        Position p = in == null ? null : a.positions.get(key(in, false));
        long n = p == null ? 0 : isLock(req.getString(21)) ? p.available : p.locked;
        sendBody(c, head, mdbfTable(List.of(Map.of(22, String.valueOf(n)))));
    }

    /** [146,216]: locks or unlocks a quantity of an underlying; reply 24 the order number. */
    private void lock(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        Market.Instrument in = market.get(req.getInt(7), req.getString(20).trim());
        Position p = in == null ? null : a.positions.get(key(in, false));
        long n;
        try {
            n = Long.parseLong(req.getString(23).trim());
        } catch (NumberFormatException e) {
            sendError(c, head, "委托数量有误");
            return;
        }
        boolean lock = isLock(req.getString(21));
        if (p == null || n <= 0 || (lock ? p.available : p.locked) < n) {
            sendError(c, head, lock ? "可锁定数量不足" : "可解锁数量不足");
            return;
        }
        p.available += lock ? -n : n;
        p.locked += lock ? n : -n;
        Map<Integer, String> rsp = new LinkedHashMap<>();
        rsp.put(24, String.valueOf(nextOrder++));
        sendBody(c, head, mdbfTable(List.of(rsp)));
    }

    /**
     * Bank transfer records ([146,42]/[146,44] options, [146,43] stock, [16,30] in MDBFNew): 21 bank,
     * 69 date, 25 time, 24 amount, 242 status.
     */
    private List<Map<Integer, String>> transferRows(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (String[] t : a.transfers) {
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(21, "测试银行");
            r.put(69, t[0]);
            r.put(25, t[1]);
            r.put(24, t[2]);
            r.put(33, t[2]);
            r.put(34, t[3]);
            r.put(242, t[3] + "成功");
            rows.add(r);
        }
        return rows;
    }

    /** Margin held for short option positions. */
    private BigDecimal margin(Account a) {
        BigDecimal m = BigDecimal.ZERO;
        for (Position p : a.positions.values()) {
            m = m.add(margin(p));
        }
        return m;
    }

    /** An uncovered short position's margin: the margin per contract (contracts' 42) times the contracts held. */
    private BigDecimal margin(Position p) {
        return p.shortSide && !p.covered
                ? new BigDecimal(contracts(0, p.instrument.code).get(0).get(42)).multiply(BigDecimal.valueOf(p.quantity))
                : BigDecimal.ZERO;
    }

    /**
     * [146,252] contract details (7 market, 20 code; all option contracts when no code is sent):
     * 22 name, 23 C/P, 27 strike, 28/29 underlying code and name, 36 adjusted flag, 40/41 expiry
     * and exercise date, 42 margin per contract for a short position.
     */
    private List<Map<Integer, String>> contracts(int mkt, String code) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if (!in.isOption() || (!code.isEmpty() && !in.code.equals(code))) {
                continue;
            }
            Market.Instrument under = market.underlyingOf(in);
            BigDecimal u = under == null ? BigDecimal.ZERO : price(under, market.snapshot(under).now);
            BigDecimal k = price(in, in.strike);
            BigDecimal outOfMoney = (in.call ? k.subtract(u) : u.subtract(k)).max(BigDecimal.ZERO);
            BigDecimal p = price(in, market.snapshot(in).now);
            BigDecimal perUnit = in.call
                    ? p.add(u.multiply(new BigDecimal("0.12")).subtract(outOfMoney).max(u.multiply(new BigDecimal("0.07"))))
                    : p.add(u.multiply(new BigDecimal("0.12")).subtract(outOfMoney).max(k.multiply(new BigDecimal("0.07")))).min(k);
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(7, String.valueOf(exchange(in)));
            r.put(20, in.code);
            r.put(22, in.name);
            r.put(23, in.call ? "C" : "P");
            r.put(27, k.toPlainString());
            r.put(28, in.underlying);
            r.put(29, under == null ? "" : under.name);
            r.put(36, "0");
            r.put(40, String.valueOf(in.expiry));
            r.put(41, String.valueOf(in.expiry));
            r.put(42, money(perUnit.multiply(BigDecimal.valueOf(multiplier(in)))));
            rows.add(r);
        }
        return rows;
    }

    /** [146,226] today's trades of option contracts: 20 code, 21 name, 23 C/P, 53 trade date. */
    private List<Map<Integer, String>> tradeRows(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Order o : a.orders) {
            if (o.filled > 0 && o.instrument.isOption()) {
                Map<Integer, String> r = new LinkedHashMap<>();
                r.put(7, String.valueOf(exchange(o.instrument)));
                r.put(20, o.instrument.code);
                r.put(21, o.instrument.name);
                r.put(23, o.instrument.call ? "C" : "P");
                r.put(53, String.valueOf(o.date));
                rows.add(r);
            }
        }
        return rows;
    }

    /** [16,1] a contract's underlying (183, 184) and margin per contract (1714). */
    private List<Map<Integer, String>> contractMargin(MDBFNew req) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Map<Integer, String> c : contracts(req.getInt(22), req.getString(736).trim())) {
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(22, c.get(7));
            r.put(736, c.get(20));
            r.put(737, c.get(22));
            r.put(183, c.get(28));
            r.put(184, c.get(29));
            r.put(1714, c.get(42));
            rows.add(r);
        }
        return rows;
    }

    private static final Map<String, String> COMBO_NAMES = Map.of(
            "CNSJC", "认购牛市价差策略", "CXSJC", "认购熊市价差策略", "PNSJC", "认沽牛市价差策略",
            "PXSJC", "认沽熊市价差策略", "KS", "跨式空头策略", "KKS", "宽跨式空头策略",
            "ZBD", "普通转备兑", "ZXJ", "备兑转普通");

    /**
     * Combination business (1767 strategy, 1768 combination id, 1769/1770 first leg and its
     * direction, 1771/1700 second leg, 360 quantity): [16,112] answers how many could be combined
     * (or split, with an id); [16,113] combines them, or splits the combination an id names,
     * moving the legs' available quantity. Returns the number to answer, or the reason it is refused.
     */
    private String combine(Account a, MDBFNew req, boolean commit) {
        String id = req.getString(1768).trim();
        long n = 0;
        if (commit) {
            try {
                n = Long.parseLong(req.getString(360).trim());
            } catch (NumberFormatException e) {
                return "委托数量有误";
            }
            if (n <= 0) {
                return "委托数量有误";
            }
        }
        if (!id.isEmpty()) {
            Combo combo = a.combos.get(id);
            if (combo == null) {
                return "组合不存在:" + id;
            }
            if (!commit) {
                return String.valueOf(combo.quantity);
            }
            if (combo.quantity < n) {
                return "可拆分数量不足";
            }
            combo.quantity -= n;
            a.positions.get(key(combo.leg1, combo.direct1 == 1)).available += n;
            if (combo.leg2 != null) {
                a.positions.get(key(combo.leg2, combo.direct2 == 1)).available += n;
            }
            if (combo.quantity == 0) {
                a.combos.remove(id);
            }
            return String.valueOf(nextOrder++);
        }
        int mkt = req.getInt(22);
        Market.Instrument leg1 = market.get(mkt, req.getString(1769).trim());
        String code2 = req.getString(1771).trim();
        Market.Instrument leg2 = code2.isEmpty() ? null : market.get(mkt, code2);
        int direct1 = req.getInt(1770);
        int direct2 = req.getInt(1700);
        Position p1 = leg1 == null ? null : a.positions.get(key(leg1, direct1 == 1));
        Position p2 = leg2 == null ? null : a.positions.get(key(leg2, direct2 == 1));
        if (p1 == null || (!code2.isEmpty() && p2 == null)) {
            return "没有可组合的持仓";
        }
        long most = p2 == null ? p1.available : Math.min(p1.available, p2.available);
        if (!commit) {
            return String.valueOf(most);
        }
        if (most < n) {
            return "可组合数量不足";
        }
        p1.available -= n;
        if (p2 != null) {
            p2.available -= n;
        }
        Combo combo = new Combo();
        combo.id = "ZH" + nextOrder;
        combo.code = req.getString(1767).trim();
        combo.market = mkt;
        combo.leg1 = leg1;
        combo.direct1 = direct1;
        combo.leg2 = leg2;
        combo.direct2 = direct2;
        combo.quantity = n;
        a.combos.put(combo.id, combo);
        return String.valueOf(nextOrder++);
    }

    /** [16,114] the combinations held (of one strategy when 1767 is sent). */
    private List<Map<Integer, String>> comboRows(Account a, String code) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (Combo combo : a.combos.values()) {
            if (!code.isEmpty() && !code.equals(combo.code)) {
                continue;
            }
            Map<Integer, String> r = new LinkedHashMap<>();
            r.put(22, String.valueOf(combo.market));
            r.put(190, a.shHolder);
            r.put(1767, combo.code);
            r.put(397, COMBO_NAMES.getOrDefault(combo.code, combo.code));
            r.put(1768, combo.id);
            r.put(1769, combo.leg1.code);
            r.put(1770, String.valueOf(combo.direct1));
            r.put(1729, combo.leg1.name);
            r.put(1727, combo.leg1.call ? "C" : "P");
            r.put(1771, combo.leg2 == null ? "" : combo.leg2.code);
            r.put(1700, String.valueOf(combo.direct2));
            r.put(1734, combo.leg2 == null ? "" : combo.leg2.name);
            r.put(1732, combo.leg2 == null ? "" : combo.leg2.call ? "C" : "P");
            r.put(212, String.valueOf(combo.quantity));
            r.put(34, String.valueOf(combo.quantity));
            rows.add(r);
        }
        return rows;
    }

    /**
     * [20,49] reserves a transfer to the bank (33 amount) for a later date (229 yyyyMMdd); the
     * amount must be withdrawable now. [20,41] lists the reservations.
     */
    private String reserve(Account a, MDBFNew req) {
        String date = req.getString(229).replaceAll("\\D", "");
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.getString(33).trim());
        } catch (NumberFormatException e) {
            return "转账金额有误";
        }
        if (amount.signum() <= 0 || amount.compareTo(available(a)) > 0) {
            return "可取资金不足";
        }
        if (date.length() != 8 || date.compareTo(String.valueOf(today())) <= 0) {
            return "预约日期须晚于今日";
        }
        a.reservations.add(new String[]{date, money(amount)});
        return null;
    }

    /**
     * [16,134] before a long position is sold to close (183 contract, 185 price): 2078 "1" and a
     * message in 2077 when the price is below the contract's intrinsic value.
     */
    private Map<Integer, String> sellCloseReminder(MDBFNew req) {
        Market.Instrument in = market.get(req.getInt(22), req.getString(183).trim());
        Market.Instrument under = in == null || !in.isOption() ? null : market.underlyingOf(in);
        Map<Integer, String> r = new LinkedHashMap<>();
        r.put(2078, "0");
        r.put(2077, "");
        if (under != null) {
            BigDecimal u = price(under, market.snapshot(under).now);
            BigDecimal k = price(in, in.strike);
            BigDecimal intrinsic = (in.call ? u.subtract(k) : k.subtract(u)).max(BigDecimal.ZERO);
            BigDecimal p;
            try {
                p = new BigDecimal(req.getString(185).trim());
            } catch (NumberFormatException e) {
                p = BigDecimal.ZERO;
            }
            if (p.signum() > 0 && p.compareTo(intrinsic) < 0) {
                r.put(2078, "1");
                r.put(2077, "委托价格" + p.toPlainString() + "低于合约内在价值" + intrinsic.setScale(4, RoundingMode.HALF_UP).toPlainString() + ",卖出平仓将少于行权所得,是否继续?");
            }
        }
        return r;
    }

    /**
     * [8,1] moves money between the options account and its futures account (13 fund password,
     * 33 amount, 34 direction: 2 futures to options, 3 options to futures); [8,3] answers the
     * futures balance (210) and account (2226); [8,10]/[8,11] list today's or the dated transfers.
     */
    private String allocate(Account a, MDBFNew req) {
        if (!a.fundPassword.equals(req.getString(13))) {
            return "资金密码错误";
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.getString(33).trim());
        } catch (NumberFormatException e) {
            return "转账金额有误";
        }
        boolean in = req.getInt(34) == 2;
        if (amount.signum() <= 0 || amount.compareTo(in ? a.futures : available(a)) > 0) {
            return in ? "期货账户可转金额不足" : "可取资金不足";
        }
        a.cash = in ? a.cash.add(amount) : a.cash.subtract(amount);
        a.futures = in ? a.futures.subtract(amount) : a.futures.add(amount);
        a.allocations.add(new String[]{String.valueOf(today()), String.format("%06d", now()), money(amount),
                in ? "期货转入" : "转出到期货"});
        return null;
    }

    /**
     * Stock [146,27] an order in MDBF (8 code, 7 market, 21 side, 20 price, 23 quantity, 22 price type: 0 limit,
     * 01..06 market, taken as marketOrder's 对方最优 20, 本方最优 21, 即成剩撤 22, 五档即成剩撤 23, 全额成交或撤销 24,
     * 剩转限价 6): 10 number, 19 text.
     */
    private void entrust(Conn c, MC_FrameHead head, MDBF req, Account a) throws IOException {
        String side = req.getString(21);
        boolean buy = isBuy(side);
        String type = req.getString(22).trim();
        Object result = !buy && !isSell(side) ? "不支持的委托类别:" + side
                : type.matches("0[1-6]") ? marketOrder(a, req.getInt(7), req.getString(8), buy, buy, false,
                        new int[] {20, 21, 22, 23, 24, 6}[type.charAt(1) - '1'], req.getString(20), req.getString(23))
                : place(a, req.getInt(7), req.getString(8), buy, buy, false, req.getString(20), req.getString(23));
        if (result instanceof String) {
            sendError(c, head, (String) result);
            return;
        }
        String number = String.valueOf(((Order) result).number);
        sendBody(c, head, mdbfTable(List.of(Map.of(10, number, 19, "委托成功,委托编号:" + number))));
    }

    /**
     * Phone verification, answered before login: [146,253], [150,121] and [146,70] send a new
     * six-digit code to the phone in 20 (printed on this server's output in place of a text
     * message; 253 also answers it in 21 for the client's own check, 70 answers a code id in 22);
     * [150,122] checks 20/21 (26: 0 right, 1 no code sent to that phone, 2 wrong code), [146,71]
     * checks the code id 22 and code 21 (23: 1 right); [146,72] binds the phone (29 text).
     */
    private synchronized boolean smsCode(Conn c, MC_FrameHead head, MDBF req) throws IOException {
        int k = head.pageCount * 1000 + head.pageIndex;
        if (k != 146253 && k != 150121 && k != 146070 && k != 150122 && k != 146071 && k != 146072) {
            return false;
        }
        String phone = req.getString(20).trim();
        Map<Integer, String> rsp = new LinkedHashMap<>();
        if (k == 150122) {
            String sent = smsCodes.get(phone);
            rsp.put(26, sent == null ? "1" : sent.equals(req.getString(21).trim()) ? "0" : "2");
        } else if (k == 146071) {
            rsp.put(23, req.getString(21).trim().equals(smsCodeIds.get(req.getString(22).trim())) ? "1" : "0");
        } else if (k == 146072) {
            rsp.put(29, "手机号" + phone + "绑定成功");
        } else {
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("stand-in text message to " + phone + ": verification code " + code);
            if (k == 146253) {
                rsp.put(20, phone);
                rsp.put(21, code);
            } else if (k == 146070) {
                String id = String.valueOf(nextOrder++);
                smsCodeIds.put(id, code);
                rsp.put(22, id);
            } else {
                rsp.put(23, "验证码已发送至" + phone);
            }
        }
        sendBody(c, head, mdbfTable(List.of(rsp)));
        return true;
    }

    /** [146,21] the automatic exercise agreement per market (7 market, 22 agreement, 26 1 signed). */
    private List<Map<Integer, String>> agreementRows(Account a) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (String m : List.of("1", "2")) {
            rows.add(Map.of(7, m, 22, "1", 26, a.agreements.contains(m) ? "1" : "0"));
        }
        return rows;
    }
}
