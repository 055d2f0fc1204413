/*
 * Stand-in for the broker's quote server and its attestation (cert) server (stubs/server), on
 * 127.0.0.1: it answers the requests that com.sellalia.common.net.MakeHqPackage, MakeMdbfPackage
 * and GlobalNetProcess build, in the layouts that UnPackHq and OptHqDecode read, from the
 * instruments in Market; option statistics [13,54/55/116/117] from the contracts' daily bars; the
 * important notices [145,116] from notices.txt; the contracts' reminder fields [145,29] and the 权息
 * entries [145,16] from instruments.txt.
 */
package com.sellalia.stubserver;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class QuoteServer extends FrameServer {

    private final Market market;
    private final String addresses;

    /** addresses: the node list handed out at attestation, in AddrManager's format. */
    QuoteServer(int port, Market market, String addresses) {
        super(port);
        this.market = market;
        this.addresses = addresses;
    }

    @Override
    byte[] requestKey(Conn c, MC_FrameHead head) {
        return CDataEncrypt.DEFAULT_KEY;
    }

    @Override
    void handle(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        c.key = CDataEncrypt.DEFAULT_KEY;
        int main = head.pageCount;
        int sub = head.pageIndex;
        if (main == 0 && sub == 0) {
            return; // keep-alive frame
        }
        if (main == 144) {
            if (sub == 46) {
                sendBody(c, head, new byte[11]); // no common addresses
            } else {
                login(c, head, body);
            }
            return;
        }
        if (main == 145) {
            switch (sub) {
                case 10: stockInfo(c, head, body); return;
                case 11: search(c, head, body); return;
                case 12: selfSelect(c, head, body); return;
                case 14: details(c, head, body); return;
                case 16: quanXi(c, head, body); return;
                case 17: rank(c, head, body); return;
                case 26: menus(c, head); return;
                case 27: typeList(c, head, body); return;
                case 28: contracts(c, head, body); return;
                case 29: reminders(c, head, body); return;
                case 32: kline(c, head, body); return;
                case 33: trend(c, head, body); return;
                case 36: stockList(c, head, body); return;
                case 37: listWithInfo(c, head, body); return;
                case 39: starBoard(c, head, body); return;
                case 45: sendBody(c, head, new Out().u8(body[1]).zeros(1 + 32 * 16).toBytes()); return;
                case 46: sendBody(c, head, new Out().str(text(body, 0, 6), 6).u8('0').u8('0').u8('0').u8('0').toBytes()); return;
                case 47: sendBody(c, head, new Out().i32(tradingDay(i32(body, 1), body[5] == 1)).toBytes()); return;
                case 48: sendBody(c, head, new Out().str(text(body, 1, 6), 6).zeros(32).toBytes()); return;
                case 53: watchlist(c, head, body); return;
                case 71: sendBody(c, head, betas(body)); return;
                case 105: dictionary(c, head, body); return;
                case 116: notices(c, head); return;
                default:
                    sendBody(c, head, mdbfTable(List.of()));
                    return;
            }
        }
        if (main == 4 && (sub == 65 || sub == 66)) {
            chinext(c, head, sub);
            return;
        }
        if (main == 4) {
            // trend pages, checksums and board lists: answered empty
            sendBody(c, head, new byte[sub == 65 ? 140 : sub == 48 || sub == 104 ? 10 : 64]);
            return;
        }
        if (main == 13 && (sub == 54 || sub == 55 || sub == 116 || sub == 117)) {
            statistics(c, head, body);
            return;
        }
        if (main == 13) {
            return; // usage statistics are only uploaded
        }
        sendBody(c, head, mdbfTable(List.of()));
    }

    /** [144,5]/[144,6] attestation and [144,7] quote login; other [144,x] get an empty table. */
    private void login(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        MDBF req = readMdbf(body);
        Map<Integer, String> rsp = new java.util.LinkedHashMap<>();
        if (head.pageIndex == 5 || head.pageIndex == 6) {
            rsp.put(71, "passport-" + Integer.toHexString(req.getString(51).hashCode()));
            rsp.put(85, req.getString(33));
            rsp.put(36, addresses);
        } else if (head.pageIndex == 7) {
            // release.txt: current version|apk on the web stand-in|notes; a client of another version (20) is offered it
            String[] release = Files.readAllLines(StubServers.data.resolve("release.txt"), StandardCharsets.UTF_8).get(0).split("\\|");
            boolean current = release[0].equals(req.getString(20));
            rsp.put(38, "");
            rsp.put(74, "");
            rsp.put(46, current ? "" : "http://127.0.0.1:" + StubServers.WEB_PORT + "/download/" + release[1]);
            rsp.put(28, current ? "" : release[2]);
        }
        sendBody(c, head, mdbfTable(rsp.isEmpty() ? List.of() : List.of(rsp)));
    }

    // ---- stock fields (UnPackHq.applyStockField) ----

    static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out u8(int v) {
            b.write(v);
            return this;
        }

        Out i16(int v) {
            b.write(v);
            b.write(v >> 8);
            return this;
        }

        Out i32(int v) {
            for (int i = 0; i < 4; i++) {
                b.write(v >> (8 * i));
            }
            return this;
        }

        Out i64(long v) {
            for (int i = 0; i < 8; i++) {
                b.write((int) (v >> (8 * i)));
            }
            return this;
        }

        Out f64(double v) {
            return i64(Double.doubleToLongBits(v));
        }

        /** Fixed-width text, zero padded (cut at a character boundary). */
        Out str(String s, int width) {
            byte[] t = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            int n = Math.min(t.length, width);
            while (n > 0 && n < t.length && (t[n] & 0xC0) == 0x80) {
                n--;
            }
            b.write(t, 0, n);
            for (int i = n; i < width; i++) {
                b.write(0);
            }
            return this;
        }

        Out zeros(int n) {
            for (int i = 0; i < n; i++) {
                b.write(0);
            }
            return this;
        }

        Out bytes(byte[] v) {
            b.write(v, 0, v.length);
            return this;
        }

        byte[] toBytes() {
            return b.toByteArray();
        }
    }

    /** part over whole times 10^4, rounded half away from zero as the exchange (and the 龙虎榜 page) rounds. */
    private int percent(long part, long whole) {
        return whole == 0 ? 0 : (int) (Long.signum(part) * Math.round(Math.abs(part) * 10000.0 / whole));
    }

    /** Value of one quote field for an instrument; unknown fields write nothing. */
    void field(Out o, int id, Market.Instrument in) {
        Market.Snapshot q = market.snapshot(in);
        switch (id) {
            case 1: o.i32(q.prev); break;
            case 2: o.i32(q.open); break;
            case 3: o.i32(q.high); break;
            case 4: o.i32(q.low); break;
            case 5: o.i32(q.now); break;
            case 6: o.i64(q.volume); break;
            case 7: o.i64(q.amount); break;
            case 8: o.i64(in.minuteVolume[Math.max(0, Market.elapsedMinutes() - 1)] * in.lot()); break;
            case 9: o.u8(in.market); break;
            case 10: o.str(in.code, 8); break;
            case 11: o.u8(in.zqlb()); break;
            case 12: o.str(in.name, 16); break;
            case 13: o.u8(0); break;
            // volume ratio (量比) times 10^4: today's volume a minute over the last five days'
            case 14: {
                List<Market.Bar> days = market.dailyBars(in, 6);
                double before = days.subList(0, 5).stream().mapToLong(b -> b.volume).average().orElse(1) / Market.MINUTES;
                o.i32((int) Math.round(q.volume / (double) Math.max(1, Market.elapsedMinutes()) / before * 10000));
                break;
            }
            // turnover (换手) in percent of the float (field 80) times 10^decimals: the quote pages show it with the price's decimals
            case 15: o.i32(in.isIndex() || in.isOption() ? 0 : (int) Math.round(q.volume * 100 * Math.pow(10, in.decimals) / 1000000000L)); break;
            case 16: o.i32(0); break;
            case 17: o.i32(q.now - q.prev); break;
            // the average price times 10^4 (amount in 0.01 yuan over volume)
            case 18: o.i32(q.volume == 0 ? (int) (q.now * Math.pow(10, 4 - in.decimals)) : (int) (q.amount * 100 / q.volume)); break;
            case 19: o.u8(in.decimals).i16(in.lot()); break;
            case 20: o.u8(2).i16(570).i16(690).i16(780).i16(900).zeros(4); break;
            // status, the 'H' mark on the call and put of the strike nearest the underlying (STD.resetTdatasAndHighLightIndex),
            // then the reminder flags (bit 2 到期, bit 3 除权; none listed today or suspended in the data)
            case 22: o.u8('0').u8(atTheMoney(in) ? 'H' : 0).u8((nearExpiry(in) ? 4 : 0) | (exRights(in) ? 8 : 0)).zeros(5); break;
            case 23: o.i32(percent(q.now - q.prev, q.prev)); break;
            case 24: o.i32(percent(q.high - q.low, q.prev)); break;
            case 25: o.i32(0); break;
            case 26: o.i32(percent(q.now - q.prev, q.prev)); break;
            case 27: o.u8(0); break;
            case 29: {
                java.time.LocalDateTime now = java.time.LocalDateTime.now();
                o.i32(now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth());
                o.i32(now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond());
                break;
            }
            case 30: o.str(in.name, 32); break;
            case 31: o.u8(in.decimals); break;
            case 32: o.str(in.name, 40); break;
            case 38: o.str(in.name, 80); break;
            case 39: o.str(in.name, 120); break;
            case 40: o.i32(0); break;
            case 42: o.i16(in.isIndex() ? 600 : 0); break;
            case 43: o.i16(in.isIndex() ? 80 : 0); break;
            case 44: o.i16(in.isIndex() ? 400 : 0); break;
            case 46: o.i32(0); break;
            case 60: o.i64(q.volume / 2); break;
            case 61: o.i64(q.volume - q.volume / 2); break;
            case 62: o.i64(q.volume / 2); break;
            case 65: o.zeros(24); break;
            case 68: case 69: o.i32(0); break;
            case 70: o.i32(limit(in, q.prev, true)); break;
            case 71: o.i32(limit(in, q.prev, false)); break;
            case 72: o.i32(q.buyPrice[0]); break;
            case 73: o.i32(q.sellPrice[0]); break;
            case 74:
                for (int i = 0; i < 5; i++) {
                    o.i32(q.buyPrice[i]).i64(q.buyVolume[i]);
                }
                for (int i = 0; i < 5; i++) {
                    o.i32(q.sellPrice[i]).i64(q.sellVolume[i]);
                }
                break;
            case 75: o.i64(q.volume - q.volume / 2); break;
            case 80: case 83: o.i64(in.isIndex() || in.isOption() ? 0 : 1000000000L); break;
            // float and total market value in 0.01 yuan (the pages divide by 100)
            case 84: case 85: o.i64(in.isIndex() || in.isOption() ? 0 : (long) (1000000000L * q.now * Math.pow(10, 2 - in.decimals))); break;
            case 86: case 114: case 127: case 0x80: case 0xa6: case 0xa7: case 0xa8: case 0xa9: o.i64(0); break;
            case 97: o.zeros(64); break;
            case 98: o.zeros(32); break;
            case 125: o.u8(0); break;
            case 126: case 0xa4: case 0xbf: o.i32(0); break;
            // listing date (StockInfo.ssdate): the first of the 60 daily bars the statistics are drawn from
            case 0xd0: o.i32(in.isOption() ? market.dailyBars(in, 60).get(0).date : 0); break;
            case 0xa1: o.i64(q.volume / in.lot() / 2).i64(q.volume / in.lot() / 3); break;
            // open interest in shares: the screens divide it by the contract unit (VOLUNIT of field 19)
            case 0xa0: o.i64(openInterest(in) * in.lot()).i32(q.prev).i64((openInterest(in) - openInterestChange(in)) * in.lot()).u8(0); break;
            case 0xa3: o.i32(q.prev); break;
            // the underlying's historical volatility times 1000 and its latest price
            case 0xaa: {
                Market.Instrument u = in.isOption() ? market.underlyingOf(in) : null;
                o.i32(u == null ? 0 : (int) Math.round(market.historicalVol(u) * 1000))
                        .f64(u == null ? 0 : market.snapshot(u).now / Math.pow(10, u.decimals));
                break;
            }
            // the theoretical price (理论价) at the underlying's historical volatility
            case 0xab: o.i32(in.isOption() ? (int) Math.round(new Figures(in).theoretical() * Math.pow(10, in.decimals)) : 0); break;
            // Greeks times 10^4 (vega and rho per percentage point, theta per day), from Black-Scholes
            case 0xac: case 0xad: case 0xae: case 0xaf: case 0xb0:
            case 0xb1: case 0xb4: case 0xb5: case 0xb6: case 0xb7:
                o.i32(in.isOption() ? (int) Math.round(new Figures(in).value(id) * 10000) : 0);
                break;
            case 0xb2: o.i32(intrinsic(in)); break;
            case 0xb3: o.i32(q.now - intrinsic(in)); break;
            case 0xbc: o.i32(in.isOption() ? in.strike : 0); break;
            case 0xbd: o.i32(in.isOption() ? in.expiry : 0); break;
            case 0xbe: o.str("", 16); break;
            default: break;
        }
    }

    /** Black-Scholes figures of an option at its underlying's latest price, its days to expiry and the implied volatility of its latest price. */
    private final class Figures {
        final Market.Instrument u;
        final boolean call;
        final double s, k, t, price, v, d1, d2, df;

        Figures(Market.Instrument in) {
            u = market.underlyingOf(in);
            double po = Math.pow(10, in.decimals);
            call = in.call;
            s = market.snapshot(u).now / Math.pow(10, u.decimals);
            k = in.strike / po;
            t = Market.daysToExpiry(in) / 365.0;
            price = market.snapshot(in).now / po;
            v = market.impliedVol(call, price, s, k, t);
            d1 = (Math.log(s / k) + (market.rate + v * v / 2) * t) / (v * Math.sqrt(t));
            d2 = d1 - v * Math.sqrt(t);
            df = Math.exp(-market.rate * t);
        }

        double theoretical() {
            return market.blackScholes(call, s, k, t, market.historicalVol(u));
        }

        /** The figure of field id as a fraction (percentages as fractions too). */
        double value(int id) {
            double delta = call ? Market.normCdf(d1) : Market.normCdf(d1) - 1;
            switch (id) {
                case 0xac: return delta;
                case 0xad: return Market.normPdf(d1) / (s * v * Math.sqrt(t));
                case 0xae: return s * Market.normPdf(d1) * Math.sqrt(t) / 100;
                case 0xaf: return (-s * Market.normPdf(d1) * v / (2 * Math.sqrt(t))
                        + (call ? -1 : 1) * market.rate * k * df * Market.normCdf(call ? d2 : -d2)) / 365;
                case 0xb0: return (call ? 1 : -1) * k * t * df * Market.normCdf(call ? d2 : -d2) / 100;
                // premium (溢价率): how far the underlying must move for the buyer to break even at expiry
                case 0xb1: return (call ? k + price - s : s + price - k) / s;
                case 0xb4: return s / price;
                case 0xb5: return Math.abs(delta) * s / price;
                // moneyness (虚实度) as OrderOptionsFragment.getRiskMessage computes it
                case 0xb6: return call ? (s - k) / k : (k - s) / s;
                case 0xb7: return v;
                default: return 0;
            }
        }
    }

    /** An option that expires within the next 10 trading days. */
    private static boolean nearExpiry(Market.Instrument in) {
        return in.isOption() && Market.tradingDaysTo(in.expiry) >= 0 && Market.tradingDaysTo(in.expiry) <= 10;
    }

    /** An option whose underlying goes ex-rights (a 权息 entry) within the next 10 trading days: the contract is adjusted. */
    private boolean exRights(Market.Instrument in) {
        Market.Instrument u = in.isOption() ? market.underlyingOf(in) : null;
        return u != null && u.dividends.stream().anyMatch(d -> Market.tradingDaysTo(d[0]) >= 0 && Market.tradingDaysTo(d[0]) <= 10);
    }

    /** Whether the option's strike is, of its underlying's strikes of that expiry, the nearest to the underlying's latest price. */
    private boolean atTheMoney(Market.Instrument in) {
        if (!in.isOption()) {
            return false;
        }
        int s = (int) (market.snapshot(market.underlyingOf(in)).now * Math.pow(10, in.decimals - market.underlyingOf(in).decimals));
        int best = in.strike;
        for (Market.Instrument o : optionsOf(in.underlying, in.expiry)) {
            if (Math.abs(o.strike - s) < Math.abs(best - s)) {
                best = o.strike;
            }
        }
        return best == in.strike;
    }

    /**
     * Price limits: 10% of the previous close; an option's as the Shanghai exchange sets them from its underlying's
     * previous close s and strike k: up by max(0.5% of s (put: of k), 10% of min(2s - k, s) (put: min(2k - s, k))),
     * down by 10% of s (put: of k).
     */
    private int limit(Market.Instrument in, int prev, boolean up) {
        if (!in.isOption()) {
            return up ? prev * 110 / 100 : Math.max(1, prev * 90 / 100);
        }
        Market.Instrument u = market.underlyingOf(in);
        int s = (int) (u.prevClose * Math.pow(10, in.decimals - u.decimals)), k = in.strike;
        int base = in.call ? s : k;
        return up ? prev + Math.max(base / 200, Math.min(in.call ? 2 * s - k : 2 * k - s, base) / 10) : Math.max(1, prev - base / 10);
    }

    /** The day's change in open interest (持仓 against 昨持仓, field 0xa0), in contracts: 120, or the day's volume while less. */
    private static long openInterestChange(Market.Instrument in) {
        long volume = 0;
        for (int i = 0; i < Market.elapsedMinutes(); i++) volume += in.minuteVolume[i];
        return Math.min(120, volume);
    }

    private static long openInterest(Market.Instrument in) {
        return 1000 + Math.abs(in.code.hashCode()) % 9000;
    }

    /** Intrinsic value of an option, in the option's price units. */
    private int intrinsic(Market.Instrument in) {
        if (!in.isOption()) {
            return 0;
        }
        Market.Instrument u = market.underlyingOf(in);
        if (u == null) {
            return 0;
        }
        int s = (int) (market.snapshot(u).now * Math.pow(10, in.decimals - u.decimals));
        return Math.max(0, in.call ? s - in.strike : in.strike - s);
    }

    private byte[] record(Market.Instrument in, int[] ids) {
        Out o = new Out();
        for (int id : ids) {
            field(o, id, in);
        }
        return o.toBytes();
    }

    private static int[] ids(byte[] body, int offset, int count) {
        int[] ids = new int[Math.max(0, Math.min(count, body.length - offset))];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = body[offset + i] & 0xFF;
        }
        return ids;
    }

    private static byte[] idBytes(int[] ids) {
        byte[] b = new byte[ids.length];
        for (int i = 0; i < ids.length; i++) {
            b[i] = (byte) ids[i];
        }
        return b;
    }

    private static String text(byte[] body, int offset, int width) {
        int n = 0;
        while (n < width && offset + n < body.length && body[offset + n] != 0) {
            n++;
        }
        return new String(body, offset, n, StandardCharsets.UTF_8).trim();
    }

    private static int u16(byte[] b, int offset) {
        return offset + 1 < b.length ? (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) : 0;
    }

    /**
     * [145,71] (MakeHqPackage.packZhdcRequest, UnPackHq.parseZhdcBataList) each position's beta against the index
     * (body 1..8) over the last body[10] K-line periods (body[9]: 2 week, 3 month, else day), from the daily
     * closes: two series, of arithmetic and of log returns, each adjusted as 0.67 * beta + 0.33.
     */
    private byte[] betas(byte[] body) {
        Market.Instrument index = market.get(body[0], text(body, 1, 8));
        int join = body[9] == 2 ? 5 : body[9] == 3 ? 21 : 1;
        int periods = Math.max(2, body[10] & 0xFF);
        int count = body.length > 33 ? u16(body, 32) : 0;
        Out o = new Out().u8(0).str(index == null ? "" : index.code, 8).u8(0).i16(count).u8(1).u8(2).i16(count).i16(0).zeros(14);
        for (int i = 0; i < count && 34 + i * 9 + 9 <= body.length; i++) {
            String code = text(body, 35 + i * 9, 8);
            Market.Instrument stock = market.get(body[34 + i * 9], code);
            o.u8(i).str(code, 8);
            for (int log = 0; log < 2; log++) {
                double b = index == null || stock == null ? 0 : beta(closes(stock, join, periods), closes(index, join, periods), log == 1);
                o.u8(log).i64(Double.doubleToLongBits(0.67 * b + 0.33)).i64(0).i64(0);
            }
        }
        return o.toBytes();
    }

    private double[] closes(Market.Instrument in, int join, int periods) {
        List<Market.Bar> days = market.dailyBars(in, (periods + 1) * join);
        double[] c = new double[periods + 1];
        for (int k = 0; k <= periods; k++) {
            c[periods - k] = days.get(Math.max(0, days.size() - 1 - k * join)).close;
        }
        return c;
    }

    private static double beta(double[] stock, double[] index, boolean log) {
        int n = stock.length - 1;
        double[] rs = new double[n];
        double[] ri = new double[n];
        double ms = 0;
        double mi = 0;
        for (int k = 0; k < n; k++) {
            rs[k] = log ? Math.log(stock[k + 1] / stock[k]) : stock[k + 1] / stock[k] - 1;
            ri[k] = log ? Math.log(index[k + 1] / index[k]) : index[k + 1] / index[k] - 1;
            ms += rs[k] / n;
            mi += ri[k] / n;
        }
        double cov = 0;
        double var = 0;
        for (int k = 0; k < n; k++) {
            cov += (rs[k] - ms) * (ri[k] - mi);
            var += (ri[k] - mi) * (ri[k] - mi);
        }
        return var == 0 ? 0 : cov / var;
    }

    /** [145,47] the date itself when it is a weekday, or with next set the weekday after it (yyyymmdd). */
    private static int tradingDay(int date, boolean next) {
        java.time.LocalDate d = java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100);
        if (next) {
            d = d.plusDays(1);
        }
        while (d.getDayOfWeek().getValue() > 5) {
            d = d.plusDays(1);
        }
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private static int i32(byte[] b, int offset) {
        return offset + 3 < b.length ? u16(b, offset) | (u16(b, offset + 2) << 16) : 0;
    }

    /** Request bodies start after the 16-byte head in MakeHqPackage's offsets. */
    private static final int H = 16;

    private Market.Instrument find(byte[] body, int marketAt, int codeAt) {
        return market.get(body[marketAt - H], text(body, codeAt - H, 8));
    }

    /** [145,10] one instrument: field count, field ids, values (UnPackHq.parseStockInfo). */
    private void stockInfo(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        Market.Instrument in = find(body, 16, 17);
        if (in == null) {
            sendError(c, head, "无此证券");
            return;
        }
        int[] ids = ids(body, 26 - H, body[25 - H] & 0xFF);
        sendBody(c, head, new Out().u8(ids.length).bytes(idBytes(ids)).bytes(record(in, ids)).toBytes());
    }

    /** Count, field count and ids, then the records (UnPackHq.parseStockInfoList). */
    private void sendStockRecords(Conn c, MC_FrameHead head, List<Market.Instrument> list, int[] ids) throws IOException {
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : list) {
            rows.add(record(in, ids));
        }
        sendRows(c, head, (n, first) -> new Out().i16(n).u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /** [145,36] listed instruments by market and code. */
    private void stockList(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        int n = u16(body, 0);
        List<Market.Instrument> list = new ArrayList<>();
        int pos = 2;
        for (int i = 0; i < n; i++, pos += 9) {
            Market.Instrument in = market.get(body[pos], text(body, pos + 1, 8));
            if (in != null) {
                list.add(in);
            }
        }
        sendStockRecords(c, head, list, ids(body, pos + 1, body[pos] & 0xFF));
    }

    /** [145,12] self-selected instruments. */
    private void selfSelect(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        int n = body[0] & 0xFF;
        List<Market.Instrument> list = new ArrayList<>();
        int pos = 2;
        for (int i = 0; i < n; i++, pos += 9) {
            Market.Instrument in = market.get(body[pos], text(body, pos + 1, 8));
            if (in != null) {
                list.add(in);
            }
        }
        sendStockRecords(c, head, list, ids(body, pos + 1, body[pos] & 0xFF));
    }

    /** [145,11] search by code prefix, part of the name or its pinyin initials (UnPackHq.parseSearchResults). */
    private void search(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        String key = text(body, 0, 8);
        int type = body.length > 8 ? body[8] : 0;
        int nameLen = type == 1 ? 32 : type == 2 ? 40 : type == 3 ? 80 : type == 4 ? 120 : 8;
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if (!key.isEmpty() && (in.code.startsWith(key) || in.name.contains(key)
                    || com.sellalia.utils.PinyinUtils.getPinyinFirstLetters(in.name).startsWith(key.toUpperCase())) && rows.size() < 50) {
                rows.add(new Out().u8(in.market).str(in.code, 8).u8(in.zqlb()).str(in.name, nameLen).toBytes());
            }
        }
        sendRows(c, head, (n, first) -> new Out().u8(n).u8(0).toBytes(), rows);
    }

    /** Instruments of one market (0: all) and kind group, for rankings. */
    private List<Market.Instrument> listOf(int mkt, boolean options) {
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if ((mkt == 0 || in.market == mkt) && in.isOption() == options) {
                list.add(in);
            }
        }
        return list;
    }

    /**
     * Rank lists over Shanghai and Shenzhen as the stock market page asks for them (StockMarketTool):
     * market 100 with stock type 1 A shares, 2 B shares (none held), 3 funds; market 101 the indices.
     */
    private List<Market.Instrument> bothExchanges(int mkt, int stockType) {
        String kind = mkt == 101 ? "index" : stockType == 1 ? "stock" : stockType == 3 ? "fund" : "";
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : listOf(0, false)) {
            if (kind.equals(in.kind)) {
                list.add(in);
            }
        }
        return list;
    }

    /** Market 200 as the 波动指数 tabs ask for it (BDZSFragment): stock type 3 the 波指, 4 the 溢指, 5 the 偏指 of each underlying. */
    private List<Market.Instrument> optionIndices(int stockType) {
        String kind = stockType == 3 ? "ivx" : stockType == 4 ? "prem" : stockType == 5 ? "skew" : "";
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if (in.market == 200 && kind.equals(in.kind)) {
                list.add(in);
            }
        }
        return list;
    }

    /** Sort keys of FiledToName.byFiledIdGetSortType (low 7 bits) to the field they sort by. */
    private static final int[][] SORT_FIELDS = {{1, 23}, {2, 17}, {3, 5}, {4, 15}, {6, 6}, {7, 7}, {15, 1},
            {16, 3}, {17, 4}, {18, 24}, {24, 2}, {29, 72}, {31, 73}};

    private long sortValue(Market.Instrument in, int field) {
        Market.Snapshot q = market.snapshot(in);
        switch (field) {
            case 23: return percent(q.now - q.prev, q.prev);
            case 17: return q.now - q.prev;
            case 5: return q.now;
            case 6: return q.volume;
            case 7: return q.amount;
            case 1: return q.prev;
            case 3: return q.high;
            case 4: return q.low;
            case 24: return percent(q.high - q.low, q.prev);
            case 2: return q.open;
            case 72: return q.buyPrice[0];
            case 73: return q.sellPrice[0];
            default: return 0;
        }
    }

    /**
     * [145,17] ranking (UnPackHq.parseStockList). Market 0 ranks the connection's uploaded
     * watchlist. sortType is the sort key, 0x80 for ascending; 0 keeps the list order.
     */
    private void rank(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        int mkt = body[0] & 0xFF;
        int sortType = body[2] & 0xFF;
        int start = u16(body, 3);
        int num = u16(body, 5);
        int sortLen = body[7] & 0xFF;
        // the rows carry the fixed fields (first set) and the pushed ones (second set), each once
        int[] ids = java.util.stream.IntStream.concat(java.util.Arrays.stream(ids(body, 8, sortLen)),
                java.util.Arrays.stream(ids(body, 9 + sortLen, body[8 + sortLen] & 0xFF))).distinct().toArray();
        List<Market.Instrument> list = mkt == 0 ? new ArrayList<>(watchlists.getOrDefault(c, List.of()))
                : mkt == 200 ? optionIndices(body[1]) : mkt >= 100 ? bothExchanges(mkt, body[1]) : listOf(mkt, mkt == 18 || mkt == 19);
        int field = 0;
        for (int[] f : SORT_FIELDS) {
            if (f[0] == (sortType & 0x7F)) {
                field = f[1];
            }
        }
        if (field != 0) {
            int sortField = field;
            list.sort(Comparator.comparingLong(in -> sortValue(in, sortField)));
            if ((sortType & 0x80) == 0) {
                java.util.Collections.reverse(list);
            }
        }
        int total = list.size();
        List<Market.Instrument> page = list.subList(Math.min(start, total), num <= 0 ? total : Math.min(total, start + num));
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : page) {
            rows.add(record(in, ids));
        }
        sendRows(c, head, (n, first) -> new Out().u8(mkt).u8(body[1]).u8(sortType).i16(total).i16(start + first)
                .i16(n).u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /**
     * [145,16] an instrument's 权息 entries (UnPackHq.parseQuanXiList): ex-date, 送股, 配股, 配股价, 红利 (cash per 10 units
     * times 10^4), 转增, 股本 and the prices before and after; only cash dividends are in the data.
     */
    private void quanXi(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        Market.Instrument in = find(body, 16, 17);
        List<int[]> entries = in == null ? List.of() : in.dividends;
        Out o = new Out().u8(body[0]).str(text(body, 1, 8), 8).i16(entries.size());
        for (int[] d : entries) {
            o.i32(d[0]).i32(0).i32(0).i32(0).i32(d[1]).i32(0).i64(0).i32(0).i32(0).i64(0);
        }
        sendBody(c, head, o.toBytes());
    }

    /**
     * [145,29] the reminder fields of the option contracts (UnPackHq.parseNotice): from start (body 21) amount
     * (body 23) contracts, each with the fields asked (body 32 count, then the ids).
     */
    private void reminders(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        int start = u16(body, 37 - H);
        int amount = u16(body, 39 - H);
        int[] ids = ids(body, 49 - H, body[48 - H] & 0xFF);
        List<Market.Instrument> list = optionsOf("", 0);
        List<Market.Instrument> page = list.subList(Math.min(start, list.size()), Math.min(list.size(), start + amount));
        Out o = new Out().u8(body[0]).bytes(java.util.Arrays.copyOfRange(body, 1, 21)).i16(list.size()).i16(start).i16(page.size())
                .zeros(5).u8(ids.length).bytes(idBytes(ids));
        for (Market.Instrument in : page) {
            o.bytes(record(in, ids));
        }
        sendBody(c, head, o.toBytes());
    }

    /** [145,116] the important notices (ImportantNoticeActivity): one row of text field 22 a line of notices.txt. */
    private void notices(Conn c, MC_FrameHead head) throws IOException {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(StubServers.data.resolve("notices.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                rows.add(Map.of(22, line + "\n"));
            }
        }
        sendBody(c, head, mdbfTable(rows));
    }

    /** Watchlists uploaded by [145,53], per connection. */
    private final Map<Conn, List<Market.Instrument>> watchlists = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    void closed(Conn c) {
        watchlists.remove(c);
    }

    /**
     * [145,53] the watchlist upload: LineStep fields (1 action, 2 user, 3 date and time, 4 codes as
     * market(2 digits)+code, comma separated). The reply carries them back with 5 the update flag.
     */
    private void watchlist(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        Map<Integer, String> fields = new java.util.HashMap<>();
        for (String part : new String(body, StandardCharsets.UTF_8).split("\u0002")) {
            int sep = part.indexOf('\u0001');
            if (sep > 0) {
                fields.put(Integer.parseInt(part.substring(0, sep).trim()), part.substring(sep + 1).replace("\u0000", ""));
            }
        }
        String codes = fields.getOrDefault(4, "");
        List<Market.Instrument> list = new ArrayList<>();
        for (String item : codes.split(",")) {
            if (item.length() > 2) {
                Market.Instrument in = market.get(Integer.parseInt(item.substring(0, 2)), item.substring(2));
                if (in != null) {
                    list.add(in);
                }
            }
        }
        watchlists.put(c, list);
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        String reply = "1\u0001" + fields.getOrDefault(1, "0")
                + "\u00022\u0001" + fields.getOrDefault(2, "")
                + "\u00023\u0001" + String.format("%04d%02d%02d %02d%02d%02d", now.getYear(), now.getMonthValue(),
                now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond())
                + "\u00024\u0001" + codes
                + "\u00025\u00011";
        byte[] text = reply.getBytes(StandardCharsets.UTF_8);
        sendBody(c, head, java.util.Arrays.copyOf(text, text.length + 1));
    }

    /** [145,37] the contracts of an underlying with their fields (UnPackHq.parseStockListWithInfo). */
    private void listWithInfo(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        String code = text(body, 1, 8);
        int start = u16(body, 26 - H);
        int num = u16(body, 28 - H);
        int[] ids = ids(body, 49 - H, body[48 - H] & 0xFF);
        List<Market.Instrument> list = optionsOf(code, 0);
        int total = list.size();
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : list.subList(Math.min(start, total), num <= 0 ? total : Math.min(total, start + num))) {
            rows.add(record(in, ids));
        }
        sendRows(c, head, (n, first) -> new Out().u8(body[0]).str(code, 8).u8(0).i16(n).zeros(20)
                .u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /** Option expiries per underlying: underlying key to the sorted expiry dates. */
    private Map<String, List<Integer>> expiries() {
        Map<String, List<Integer>> map = new TreeMap<>();
        for (Market.Instrument in : market.all()) {
            if (in.isOption()) {
                List<Integer> dates = map.computeIfAbsent(in.underlying, k -> new ArrayList<>());
                if (!dates.contains(in.expiry)) {
                    dates.add(in.expiry);
                }
            }
        }
        for (List<Integer> d : map.values()) {
            d.sort(null);
        }
        return map;
    }

    /** [145,26] the option menus: one (underlying, expiry) per entry (UnPackHq.parseMenuList). */
    private void menus(Conn c, MC_FrameHead head) throws IOException {
        List<byte[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> e : expiries().entrySet()) {
            Market.Instrument u = market.get(1, e.getKey());
            for (int date : e.getValue()) {
                rows.add(new Out().u8(u == null ? 1 : u.market).str(e.getKey(), 8).i32(date).toBytes());
            }
        }
        int total = rows.size();
        sendRows(c, head, (n, first) -> new Out().zeros(2).i16(total).i16(n).zeros(10).toBytes(), rows);
    }

    /** Options of one underlying (all for an empty code) and expiry (all for 0), calls and puts by strike. */
    private List<Market.Instrument> optionsOf(String underlying, int expiry) {
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if (in.isOption() && (underlying.isEmpty() || in.underlying.equals(underlying)) && (expiry == 0 || in.expiry == expiry)) {
                list.add(in);
            }
        }
        list.sort(Comparator.comparingInt((Market.Instrument in) -> in.call ? 0 : 1).thenComparingInt(in -> in.strike));
        return list;
    }

    /** [145,27] the contracts of a menu entry (UnPackHq.parseStockListData). */
    private void typeList(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        if (body.length < 48 - H + 1) {
            sendError(c, head, "请求缺少菜单");
            return;
        }
        int mkt = body[0];
        String code = text(body, 1, 8);
        int date = i32(body, 26 - H);
        int start = u16(body, 30 - H);
        int num = u16(body, 32 - H);
        int pos = 48 - H;
        int[] ids = ids(body, pos + 1, body[pos] & 0xFF);
        List<Market.Instrument> list = optionsOf(code, date);
        // the board reads each strike's call and put in turn (STD.resetTdatasAndHighLightIndex)
        list.sort(Comparator.comparingInt((Market.Instrument in) -> in.strike).thenComparing(in -> !in.call));
        int total = list.size();
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : list.subList(Math.min(start, total), num <= 0 ? total : Math.min(total, start + num))) {
            rows.add(record(in, ids));
        }
        sendRows(c, head, (n, first) -> new Out().u8(mkt).str(code, 9).i32(date).i16(total).zeros(2).i16(n)
                .zeros(12).u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /**
     * [145,28] contract comparison for an underlying, or all contracts for an empty code (ChooseAllContractFragment's
     * 全部), (UnPackHq.parseStockInfoPage), filtered as
     * HybjFilterUtils names the keys: direction 0 calls (认购), 1 puts (认沽), else both; date n >= 0 the
     * (n+1)-th expiry (当月, 下月, ...), else all; sorted by sortType as in rankings.
     */
    private void contracts(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        String code = text(body, 1, 8);
        int direction = body[25 - H];
        int date = body[26 - H];
        int sortType = body[30 - H] & 0xFF;
        int start = u16(body, 31 - H);
        int num = (short) u16(body, 33 - H);
        int pos = 48 - H;
        int[] ids = ids(body, pos + 1, body[pos] & 0xFF);
        List<Integer> dates = code.isEmpty() ? optionsOf("", 0).stream().map(in -> in.expiry).distinct().sorted().toList()
                : expiries().getOrDefault(code, List.of());
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : optionsOf(code, 0)) {
            boolean side = direction == 0 ? in.call : direction != 1 || !in.call;
            boolean month = date < 0 || date >= dates.size() || in.expiry == dates.get(date);
            if (side && month) {
                list.add(in);
            }
        }
        int field = 0;
        for (int[] f : SORT_FIELDS) {
            if (f[0] == (sortType & 0x7F)) {
                field = f[1];
            }
        }
        if (field != 0) {
            int sortField = field;
            list.sort(Comparator.comparingLong(in -> sortValue(in, sortField)));
            if ((sortType & 0x80) == 0) {
                java.util.Collections.reverse(list);
            }
        }
        int total = list.size();
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : list.subList(Math.min(start, total), num <= 0 ? total : Math.min(total, start + num))) {
            rows.add(record(in, ids));
        }
        sendRows(c, head, (n, first) -> new Out().u8(body[0]).str(code, 8).zeros(6).i16(total).zeros(2).i16(n)
                .zeros(11).u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /** [145,33] today's minute series (UnPackHq.parseTrendList). */
    private void trend(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        Market.Instrument in = find(body, 16, 17);
        if (in == null) {
            sendError(c, head, "无此证券");
            return;
        }
        int[] ids = ids(body, 28 - H, body[27 - H] & 0xFF);
        int n = Market.elapsedMinutes();
        List<List<byte[]>> packages = new ArrayList<>();
        long volume = 0;
        long amount = 0;
        int lastTime = 0;
        int size = FrameServer.MAX_BODY, rowLen = 0;
        for (int i = 0; i < n; i++) {
            // the client restarts its running time and open interest with each package
            boolean start = size + rowLen > FrameServer.MAX_BODY - 16 - ids.length;
            if (start) {
                packages.add(new ArrayList<>());
                size = 0;
            }
            int p = in.minutePrice[i];
            long v = in.minuteVolume[i] * in.lot();
            volume += v;
            amount += (long) (v * p / Math.pow(10, in.decimals) * 100);
            int time = Market.minuteTime(i);
            Out o = new Out();
            for (int id : ids) {
                switch (id) {
                    case 1: o.i32(p); break;
                    // average price times 10^4 (TrendView), amounts in 0.01 yuan as field 7
                    case 2: o.i32((int) (amount * 100 / volume)); break;
                    case 3: o.i64(v); break;
                    case 4: o.i64((long) (v * p / Math.pow(10, in.decimals) * 100)); break;
                    case 20: o.i16(start ? time : time - lastTime); break;
                    case 21: o.i16(0); break;
                    case 22: o.i64(start && in.isOption() ? openInterest(in) * in.lot() : 0); break;
                    case 23: case 24: o.i64(0); break;
                    case 5: case 6: case 7: case 8: case 9: case 10: case 14: case 15:
                    case 16: case 17: case 18: case 19: o.i32(0); break;
                    default: break;
                }
            }
            lastTime = time;
            byte[] row = o.toBytes();
            rowLen = row.length;
            size += rowLen;
            packages.get(packages.size() - 1).add(row);
        }
        if (packages.isEmpty()) {
            packages.add(new ArrayList<>());
        }
        for (int k = 0; k < packages.size(); k++) {
            Out o = new Out().u8(in.market).str(in.code, 8).i16(n).i16(packages.get(k).size()).u8(ids.length).bytes(idBytes(ids));
            for (byte[] r : packages.get(k)) {
                o.bytes(r);
            }
            send(c, head, k, packages.size(), o.toBytes(), false, false);
        }
    }

    /** [145,32] K-line (UnPackHq.parseKLineData). */
    private void kline(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        Market.Instrument in = find(body, 16, 17);
        if (in == null) {
            sendError(c, head, "无此证券");
            return;
        }
        int period = body[26 - H];
        int num = u16(body, 35 - H);
        int bodyLen = body[37 - H] & 0xFF;
        int[] ids = ids(body, 38 - H, bodyLen);
        // the periods as the app codes them (KlingSetingActivity, LandscapeActivity.toPeriodType): 4, 6, 7 and 5
        // are 5, 15, 30 and 60 minute bars; week (2), month (3) and year (12) bars join the days of one calendar
        // week (from Monday, as KLineView.toWeekLine groups the days it is sent), month or year; join is the most
        // trading days one holds, so that count of them are fetched
        int minutes = period == 4 ? 5 : period == 6 ? 15 : period == 7 ? 30 : period == 5 ? 60 : 0;
        int join = period == 2 ? 5 : period == 3 ? 23 : period == 12 ? 262 : 1;
        int count = Math.max(1, Math.min(num <= 0 ? 120 : num, 200));
        List<Market.Bar> days = minutes > 0 ? market.minuteBars(in, minutes, count) : market.dailyBars(in, Math.min(count * join, 2000));
        List<Market.Bar> bars = new ArrayList<>();
        for (int end = days.size(), start; end > 0 && bars.size() < count; end = start) {
            start = end - 1;
            while (join > 1 && start > 0 && periodStart(period, days.get(start - 1).date).equals(periodStart(period, days.get(end - 1).date))) {
                start--;
            }
            List<Market.Bar> group = days.subList(start, end);
            Market.Bar b = new Market.Bar();
            b.date = group.get(group.size() - 1).date;
            b.open = group.get(0).open;
            b.close = group.get(group.size() - 1).close;
            b.high = group.stream().mapToInt(x -> x.high).max().orElse(b.close);
            b.low = group.stream().mapToInt(x -> x.low).min().orElse(b.close);
            b.volume = group.stream().mapToLong(x -> x.volume).sum();
            b.amount = group.stream().mapToLong(x -> x.amount).sum();
            bars.add(0, b);
        }
        List<byte[]> rows = new ArrayList<>();
        for (Market.Bar b : bars) {
            Out o = new Out();
            for (int id : ids) {
                switch (id) {
                    case 1: o.i32(b.date); break;
                    case 2: o.i32(b.open); break;
                    case 3: o.i32(b.high); break;
                    case 4: o.i32(b.low); break;
                    case 5: o.i32(b.close); break;
                    case 6: o.i64(b.volume); break;
                    // the volume the chart draws and labels 成交量: in lots (contracts for options), as the screens show
                    // 总量 (the snapshot's shares over VOLUNIT, field 19)
                    case 16: o.i64(b.volume / in.lot()); break;
                    case 17: o.i64(b.amount); break;
                    // open interest changes, in shares: the first bar carries the whole
                    case 28: o.i64(in.isOption() && b == bars.get(0) ? openInterest(in) * in.lot() : 0); break;
                    case 29: o.i32(b.close); break;
                    default: break;
                }
            }
            rows.add(o.toBytes());
        }
        int first = bars.isEmpty() ? 0 : bars.get(0).date;
        int last = bars.isEmpty() ? 0 : bars.get(bars.size() - 1).date;
        sendRows(c, head, (n, f) -> new Out().u8(in.market).str(in.code, 8).u8(period).u8(0).i16(n).i32(first).i32(last)
                .u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /** The first day of the calendar week (from Monday), month or year of the given period holding the day (yyyymmdd). */
    private static java.time.LocalDate periodStart(int period, int date) {
        java.time.LocalDate day = java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100);
        return period == 2 ? day.with(java.time.DayOfWeek.MONDAY) : period == 3 ? day.withDayOfMonth(1) : day.withDayOfYear(1);
    }

    /**
     * [145,14] trade-by-trade details, one per minute, newest last, volume in shares (UnPackHq.parseQqDetails): side 0 buy,
     * 1 sell; the day's change in open interest falls on the newest rows, first up to half, then up to all of each row's
     * volume, with the status code (DetailFragment.getStatusText) that the side and the change give.
     */
    private void details(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        Market.Instrument in = find(body, 16, 17);
        if (in == null) {
            sendError(c, head, "无此证券");
            return;
        }
        int want = Math.max(1, Math.min(u16(body, 25 - H), 100));
        int n = Market.elapsedMinutes();
        List<byte[]> rows = new ArrayList<>();
        int lastTime = 0, lastPrice = 0; // rows carry seconds of the day and price as differences from the row before
        long[] opened = new long[n];
        long left = in.isOption() ? openInterestChange(in) : 0;
        for (int half = 1; half <= 2; half++) {
            for (int i = n - 1; i >= 0; i--) {
                long more = Math.min(left, in.minuteVolume[i] * half / 2 - opened[i]);
                opened[i] += more;
                left -= more;
            }
        }
        for (int i = Math.max(0, n - want); i < n; i++) {
            int t = Market.minuteTime(i) * 60;
            int p = in.minutePrice[i];
            int prev = i == 0 ? in.prevClose : in.minutePrice[i - 1];
            int side = p >= prev ? 0 : 1;
            long v = in.minuteVolume[i], d = opened[i];
            // DetailFragment.getStatusText's codes: 双开 when all of the volume opened, else 多开/空开 by the side, 多换/空换 when none
            int status = d == v ? 0x0a : d > 0 ? (side == 0 ? 0x02 : 0x07) : (side == 0 ? 0x01 : 0x06);
            rows.add(new Out().i32(t - lastTime).i32(p - lastPrice).u8(side)
                    .i64(v * in.lot()).i32((int) (d * in.lot())).u8(status).i32((int) v).toBytes());
            lastTime = t;
            lastPrice = p;
        }
        sendRows(c, head, (k, f) -> new Out().u8(in.market).str(in.code, 8).i16(k).toBytes(), rows);
    }

    /**
     * [145,39] the STAR board list (UnPackHq.parseKcbCybResp, board type 1) from stubs/server/data/star_board.txt;
     * a client that sends the list's current SHA-1 gets no items. Other board types get an empty list.
     */
    private void starBoard(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        int board = body[17 - H];
        List<String[]> rows = new ArrayList<>();
        byte[] sha1 = new byte[20];
        if (board == 1) {
            List<String> lines = Files.readAllLines(StubServers.data.resolve("star_board.txt"), StandardCharsets.UTF_8);
            lines.removeIf(l -> l.startsWith("#") || l.isBlank());
            for (String l : lines) rows.add(l.split("\\|"));
            try {
                sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            if (java.util.Arrays.equals(sha1, java.util.Arrays.copyOfRange(body, 22 - H, 42 - H))) rows.clear();
        }
        Out o = new Out().u8(0).u8(board).i16(rows.size()).i16(rows.size()).i16(0).i16(rows.size()).u8(0).bytes(sha1).zeros(1);
        for (String[] r : rows) {
            o.str(r[0], 6).str(r[1], 3).str(r[2], 1).str(r[3], 1).str(r[4], 1).i32(Integer.parseInt(r[5])).i32(Integer.parseInt(r[6]));
        }
        sendBody(c, head, o.toBytes());
    }

    /**
     * [4,65] the ChiNext list's checksum (UnPackHq.parseSha1: 16 bytes at 107, after a pre-info checksum left
     * empty) and [4,66] the list itself in one package (UnPackHq.parseKcbCybList: 133-byte rows of code, name
     * and the three flags), from stubs/server/data/chinext_board.txt.
     */
    private void chinext(Conn c, MC_FrameHead head, int sub) throws IOException {
        List<String> lines = Files.readAllLines(StubServers.data.resolve("chinext_board.txt"), StandardCharsets.UTF_8);
        lines.removeIf(l -> l.startsWith("#") || l.isBlank());
        if (sub == 65) {
            byte[] sha1;
            try {
                sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            sendBody(c, head, new Out().zeros(107 + 16).bytes(java.util.Arrays.copyOf(sha1, 16)).zeros(1).toBytes());
            return;
        }
        Out o = new Out().i16(0);
        for (String l : lines) {
            String[] r = l.split("\\|");
            o.str(r[0], 6).str(r[1], 16).zeros(8).str(r[2], 1).str(r[3], 1).str(r[4], 1).zeros(133 - 33);
        }
        sendBody(c, head, o.toBytes());
    }

    /** [145,105] the code dictionary of one market (UnPackHq.parseStockDictPaged). */
    private void dictionary(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        int mkt = body[17 - H];
        int start = u16(body, 35 - H);
        int[] ids = ids(body, 81 - H, body[80 - H] & 0xFF);
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if (in.market == mkt) {
                list.add(in);
            }
        }
        byte[] md5 = new byte[16];
        try {
            md5 = java.security.MessageDigest.getInstance("MD5").digest(String.valueOf(list.size() + ":" + mkt).getBytes());
        } catch (java.security.NoSuchAlgorithmException ignored) {
        }
        List<byte[]> rows = new ArrayList<>();
        for (Market.Instrument in : list.subList(Math.min(start, list.size()), list.size())) {
            Out o = new Out();
            for (int id : ids) {
                switch (id) {
                    case 1: o.str(in.name, 16); break;
                    case 2: o.str(in.name, 8); break;
                    case 3: o.str(in.code, 8); break;
                    case 5: o.u8(in.zqlb()); break;
                    case 6: o.str(in.name, 32); break;
                    case 7: o.str(in.name, 40); break;
                    case 8: o.str(in.code, 32); break;
                    case 9: o.u8(0); break;
                    case 10: o.str(in.isOption() ? in.underlying : "", 8); break;
                    case 13: o.u8(in.isOption() ? 1 : 0); break;
                    case 14: o.str(in.name, 80); break;
                    case 15: o.zeros(10); break;
                    case 17: o.str(in.name, 120); break;
                    case 19: o.str("NNNNNN", 6); break;
                    default: break;
                }
            }
            rows.add(o.toBytes());
        }
        int total = list.size();
        byte[] flag = md5;
        sendRows(c, head, (n, f) -> new Out().u8(0).u8(mkt).u8(0).bytes(flag).i16(total).i16(n).zeros(41)
                .u8(ids.length).bytes(idBytes(ids)).toBytes(), rows);
    }

    /** One side's (calls' or puts') day figures in the statistics replies. */
    private static final class Side {
        long volume;
        double amount;
        long netBuy;
        long position;
        long positionChange;

        void add(Market.Instrument in, Market.Bar bar) {
            long contracts = bar.volume / in.lot();
            volume += contracts;
            amount += bar.amount;
            netBuy += contracts / 2 - contracts / 3;
            position += openInterest(in);
            positionChange += 120;
        }

        Out write(Out o, Side put) {
            return o.i64(volume).i64(put.volume).f64(amount).f64(put.amount).i64(netBuy).i64(put.netBuy)
                    .i64(position).i64(put.position).i64(positionChange).i64(put.positionChange);
        }
    }

    /**
     * Option statistics of an underlying (6-byte code at 2, expiry month yyyymm at 8 or 0 for all,
     * trading day yyyymmdd at 12), from its contracts' daily bars of that day: [13,54]/[13,116] the
     * calls' and puts' totals, trading day, implied volatility (not kept, 0) and the max-pain
     * strike; [13,55]/[13,117] the same per strike (strike first, times 10^4). Day 0 is today.
     */
    private void statistics(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        String code = text(body, 2, 6);
        int month = readInt(body, 8);
        int date = readInt(body, 12);
        int day = date;
        TreeMap<Integer, Side[]> byStrike = new TreeMap<>();
        Side calls = new Side();
        Side puts = new Side();
        for (Market.Instrument in : market.all()) {
            if (!in.isOption() || !in.underlying.equals(code) || (month != 0 && in.expiry / 100 != month)) {
                continue;
            }
            List<Market.Bar> bars = market.dailyBars(in, 60);
            for (Market.Bar bar : bars) {
                if (date == 0 ? bar == bars.get(bars.size() - 1) : bar.date == date) {
                    day = bar.date;
                    Side[] sides = byStrike.computeIfAbsent(in.strike, k -> new Side[]{new Side(), new Side()});
                    sides[in.call ? 0 : 1].add(in, bar);
                    (in.call ? calls : puts).add(in, bar);
                }
            }
        }
        float maxPain = maxPain(byStrike);
        Out o = new Out();
        if (head.pageIndex == 54 || head.pageIndex == 116) {
            calls.write(o, puts).i32(day);
            o.i32(Float.floatToIntBits(0f)).i32(Float.floatToIntBits(0f))
                    .i32(Float.floatToIntBits(maxPain)).i32(Float.floatToIntBits(maxPain)).i32(0).i32(0);
        } else {
            o.i16(0);
            for (Map.Entry<Integer, Side[]> e : byStrike.entrySet()) {
                o.i32(e.getKey());
                e.getValue()[0].write(o, e.getValue()[1]);
                o.i32(Float.floatToIntBits(0f)).i32(Float.floatToIntBits(0f))
                        .i32(Float.floatToIntBits(maxPain)).i32(Float.floatToIntBits(maxPain));
            }
        }
        sendBody(c, head, o.toBytes());
    }

    /** The strike at which the options' holders would be paid least at expiry (by open interest). */
    private static float maxPain(TreeMap<Integer, Side[]> byStrike) {
        long best = Long.MAX_VALUE;
        int at = 0;
        for (int k : byStrike.keySet()) {
            long pay = 0;
            for (Map.Entry<Integer, Side[]> e : byStrike.entrySet()) {
                pay += Math.max(0, k - e.getKey()) * e.getValue()[0].position
                        + Math.max(0, e.getKey() - k) * e.getValue()[1].position;
            }
            if (pay < best) {
                best = pay;
                at = k;
            }
        }
        return at / 10000f;
    }

    private static int readInt(byte[] b, int offset) {
        return b.length < offset + 4 ? 0
                : (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }
}
