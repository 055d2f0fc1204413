/*
 * Stand-in data for the quote and trade servers (stubs/server): the instruments of
 * stubs/server/data/instruments.txt with intraday minute series, daily K-lines and five-level
 * depth computed from each instrument's previous close; an option's minutes are its Black-Scholes
 * price on its underlying's minutes, at the volatility its previous close implies and the rate of
 * instruments.txt (an expiry or ex-date there may be +n days from today). Not the broker's market data.
 */
package com.sellalia.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Market {

    /** Trading minutes: 09:31..11:30 and 13:01..15:00. */
    static final int MINUTES = 240;

    static final class Instrument {
        int market;
        String code;
        String name;
        String kind;
        int decimals;
        int prevClose;
        String underlying;
        boolean call;
        int strike;
        int expiry;
        /** A stock's index, whose daily moves it follows times beta (instruments.txt: index code, beta). */
        String index;
        double beta;
        /** 权息 entries (instruments.txt qx lines): ex-date yyyymmdd and cash per 10 units times 10^4. */
        List<int[]> dividends = new ArrayList<>();
        int[] minutePrice = new int[MINUTES];
        long[] minuteVolume = new long[MINUTES];

        boolean isOption() {
            return "option".equals(kind);
        }

        boolean isIndex() {
            return "index".equals(kind);
        }

        /** One of an underlying's option indices (market 200): ivx 波指, prem 溢指, skew 偏指. */
        boolean isOptionIndex() {
            return List.of("ivx", "prem", "skew").contains(kind);
        }

        /** Security category byte (zqlb): 1 index, bit 7 a put (UnPackHq reads it as stockType), 0 others. */
        byte zqlb() {
            return (byte) (isIndex() ? 1 : isOption() && !call ? 0x80 : 0);
        }

        int tick() {
            return 1;
        }

        /** Lot size in shares (options: contract unit). */
        int lot() {
            return isOption() ? 10000 : 100;
        }
    }

    final Map<String, Instrument> byKey = new LinkedHashMap<>();

    /** Yearly risk-free rate (the rate line of instruments.txt). */
    double rate;

    Market(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("instruments.txt"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            if (f[0].equals("rate")) {
                rate = Double.parseDouble(f[1]);
                continue;
            }
            // qx,market,code,ex-date,cash per 10 units: a 权息 entry of the instrument on an earlier line
            if (f[0].equals("qx")) {
                get(Integer.parseInt(f[1]), f[2]).dividends.add(new int[]{date(f[3]), scale(f[4], 4)});
                continue;
            }
            Instrument in = new Instrument();
            in.market = Integer.parseInt(f[0]);
            in.code = f[1];
            in.name = f[2];
            in.kind = f[3];
            in.decimals = f[4].length() - f[4].indexOf('.') - 1;
            in.prevClose = scale(f[4], in.decimals);
            if (in.isOption()) {
                in.underlying = f[5];
                in.call = "C".equals(f[6]);
                in.strike = scale(f[7], in.decimals);
                in.expiry = date(f[8]);
            } else if (f.length > 6) {
                in.index = f[5];
                in.beta = Double.parseDouble(f[6]);
            }
            if (in.isOption()) {
                optionMinutes(in);
            } else if (in.isOptionIndex()) {
                in.underlying = f[5];
                indexMinutes(in);
            } else {
                buildMinutes(in);
            }
            byKey.put(key(in.market, in.code), in);
        }
    }

    /** A date of instruments.txt: yyyymmdd, or +n calendar days from today. */
    private static int date(String text) {
        if (!text.startsWith("+")) {
            return Integer.parseInt(text);
        }
        LocalDate d = LocalDate.now().plusDays(Integer.parseInt(text));
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /** Weekdays from today to the date yyyymmdd (0 today, -1 when past). */
    static int tradingDaysTo(int date) {
        LocalDate to = LocalDate.of(date / 10000, date / 100 % 100, date % 100), d = LocalDate.now();
        int n = d.isAfter(to) ? -1 : 0;
        for (; d.isBefore(to); d = d.plusDays(1)) {
            n += d.getDayOfWeek().getValue() < DayOfWeek.SATURDAY.getValue() ? 1 : 0;
        }
        return n;
    }

    static String key(int market, String code) {
        return market + ":" + code;
    }

    Instrument get(int market, String code) {
        Instrument in = byKey.get(key(market, code));
        if (in == null) {
            for (Instrument i : byKey.values()) {
                if (i.code.equals(code)) {
                    return i;
                }
            }
        }
        return in;
    }

    List<Instrument> all() {
        return new ArrayList<>(byKey.values());
    }

    Instrument underlyingOf(Instrument option) {
        for (Instrument i : byKey.values()) {
            if (!i.isOption() && i.code.equals(option.underlying)) {
                return i;
            }
        }
        return null;
    }

    private static int scale(String decimal, int decimals) {
        return (int) Math.round(Double.parseDouble(decimal) * Math.pow(10, decimals));
    }

    private static int seed(String code) {
        return Math.abs(code.hashCode());
    }

    /** A smooth intraday path around the previous close; amplitude grows for options. */
    private static void buildMinutes(Instrument in) {
        int s = seed(in.code);
        double amplitude = (in.isOption() ? 0.08 : 0.012) * (1 + s % 5) / 3.0;
        double drift = ((s % 41) - 20) / 1000.0 * (in.isOption() ? 4 : 1);
        double phase = (s % 360) * Math.PI / 180;
        for (int i = 0; i < MINUTES; i++) {
            double x = (double) (i + 1) / MINUTES;
            double r = drift * x + amplitude * Math.sin(phase + 6.2832 * 1.5 * x) - amplitude * Math.sin(phase);
            in.minutePrice[i] = Math.max(1, (int) Math.round(in.prevClose * (1 + r)));
            in.minuteVolume[i] = 10 + (s / (i + 1) + i * 7) % 90;
        }
    }

    /** Calendar days from today to the option's expiry, at least 1. */
    static int daysToExpiry(Instrument in) {
        LocalDate expiry = LocalDate.of(in.expiry / 10000, in.expiry / 100 % 100, in.expiry % 100);
        return (int) Math.max(1, ChronoUnit.DAYS.between(LocalDate.now(), expiry));
    }

    static double normCdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double tail = normPdf(x) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    static double normPdf(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    /** Black-Scholes price of a call or put: underlying s, strike k, years t, volatility v. */
    double blackScholes(boolean call, double s, double k, double t, double v) {
        double d1 = (Math.log(s / k) + (rate + v * v / 2) * t) / (v * Math.sqrt(t));
        double d2 = d1 - v * Math.sqrt(t);
        double df = Math.exp(-rate * t);
        return call ? s * normCdf(d1) - k * df * normCdf(d2) : k * df * normCdf(-d2) - s * normCdf(-d1);
    }

    /** The volatility at which the Black-Scholes price is the given price (bisection, 1%..300%). */
    double impliedVol(boolean call, double price, double s, double k, double t) {
        double lo = 0.01, hi = 3;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (blackScholes(call, s, k, t, mid) < price) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2;
    }

    /** The option's minutes: its price at the volatility of its previous close on the underlying's minutes. */
    private void optionMinutes(Instrument in) {
        Instrument u = underlyingOf(in);
        double pu = Math.pow(10, u.decimals), po = Math.pow(10, in.decimals);
        double t = daysToExpiry(in) / 365.0, k = in.strike / po;
        double v = impliedVol(in.call, in.prevClose / po, u.prevClose / pu, k, t);
        int s = seed(in.code);
        for (int i = 0; i < MINUTES; i++) {
            in.minutePrice[i] = Math.max(1, (int) Math.round(blackScholes(in.call, u.minutePrice[i] / pu, k, t, v) * po));
            in.minuteVolume[i] = 10 + (s / (i + 1) + i * 7) % 90;
        }
    }

    /**
     * An option index's previous close and minutes, in percent, from the nearest expiry's options of its underlying:
     * ivx the mean implied volatility of the at-the-money call and put, prem their time value over the underlying's
     * price, skew 100 times the lowest strike put's implied volatility over the highest strike call's.
     */
    private void indexMinutes(Instrument in) {
        Instrument u = underlyingOf(in);
        List<Instrument> opts = new ArrayList<>();
        for (Instrument o : byKey.values()) {
            if (o.isOption() && o.underlying.equals(u.code) && (opts.isEmpty() || o.expiry <= opts.get(0).expiry)) {
                if (!opts.isEmpty() && o.expiry < opts.get(0).expiry) {
                    opts.clear();
                }
                opts.add(o);
            }
        }
        double pu = Math.pow(10, u.decimals), po = Math.pow(10, opts.get(0).decimals), t = daysToExpiry(opts.get(0)) / 365.0;
        for (int i = -1; i < MINUTES; i++) {
            double s = (i < 0 ? u.prevClose : u.minutePrice[i]) / pu;
            Instrument atmCall = null, atmPut = null, lowPut = null, highCall = null;
            for (Instrument o : opts) {
                Instrument atm = o.call ? atmCall : atmPut;
                if (atm == null || Math.abs(o.strike / po - s) < Math.abs(atm.strike / po - s)) {
                    if (o.call) atmCall = o; else atmPut = o;
                }
                if (o.call && (highCall == null || o.strike > highCall.strike)) highCall = o;
                if (!o.call && (lowPut == null || o.strike < lowPut.strike)) lowPut = o;
            }
            int m = i;
            java.util.function.ToDoubleFunction<Instrument> price = o -> (m < 0 ? o.prevClose : o.minutePrice[m]) / po;
            java.util.function.ToDoubleFunction<Instrument> iv = o -> impliedVol(o.call, price.applyAsDouble(o), s, o.strike / po, t);
            double v = "ivx".equals(in.kind) ? (iv.applyAsDouble(atmCall) + iv.applyAsDouble(atmPut)) / 2 * 100
                    : "prem".equals(in.kind) ? (price.applyAsDouble(atmCall) + price.applyAsDouble(atmPut)
                            - Math.abs(s - atmCall.strike / po)) / s * 100
                    : iv.applyAsDouble(lowPut) / iv.applyAsDouble(highCall) * 100;
            int value = (int) Math.round(v * Math.pow(10, in.decimals));
            if (i < 0) {
                in.prevClose = value;
            } else {
                in.minutePrice[i] = value;
                for (Instrument o : opts) {
                    in.minuteVolume[i] += o.minuteVolume[i];
                }
            }
        }
    }

    /** Yearly volatility of the instrument's daily closes over the last 60 days. */
    double historicalVol(Instrument in) {
        List<Bar> bars = dailyBars(in, 61);
        double sum = 0, sq = 0;
        for (int i = 1; i < bars.size(); i++) {
            double r = Math.log((double) bars.get(i).close / bars.get(i - 1).close);
            sum += r;
            sq += r * r;
        }
        int n = bars.size() - 1;
        return Math.sqrt((sq - sum * sum / n) / (n - 1) * 250);
    }

    /** How many minutes of today's session have passed (the whole session outside trading hours). */
    static int elapsedMinutes() {
        LocalTime t = LocalTime.now();
        if (LocalDate.now().getDayOfWeek().getValue() >= DayOfWeek.SATURDAY.getValue()) {
            return MINUTES;
        }
        int m = t.getHour() * 60 + t.getMinute();
        if (m <= 570) {
            return MINUTES;
        }
        if (m <= 690) {
            return m - 570;
        }
        if (m <= 780) {
            return 120;
        }
        if (m <= 900) {
            return 120 + m - 780;
        }
        return MINUTES;
    }

    /** Minute index to the time of day in minutes. */
    static int minuteTime(int i) {
        return i < 120 ? 571 + i : 781 + (i - 120);
    }

    static final class Snapshot {
        int prev;
        int open;
        int high;
        int low;
        int now;
        long volume;
        /** In 0.01 yuan, as the quote fields carry it. */
        long amount;
        int[] buyPrice = new int[5];
        long[] buyVolume = new long[5];
        int[] sellPrice = new int[5];
        long[] sellVolume = new long[5];
    }

    Snapshot snapshot(Instrument in) {
        int n = Math.max(1, elapsedMinutes());
        Snapshot q = new Snapshot();
        q.prev = in.prevClose;
        q.open = in.minutePrice[0];
        q.high = q.open;
        q.low = q.open;
        for (int i = 0; i < n; i++) {
            int p = in.minutePrice[i];
            q.high = Math.max(q.high, p);
            q.low = Math.min(q.low, p);
            q.volume += in.minuteVolume[i] * in.lot();
            q.amount += (long) (in.minuteVolume[i] * in.lot() * (p / Math.pow(10, in.decimals)) * 100);
        }
        q.now = in.minutePrice[n - 1];
        int s = seed(in.code);
        for (int i = 0; i < 5; i++) {
            q.buyPrice[i] = Math.max(1, q.now - (i + 1) * in.tick());
            q.sellPrice[i] = q.now + (i + 1) * in.tick();
            q.buyVolume[i] = (long) (1 + (s >> i) % 50) * in.lot();
            q.sellVolume[i] = (long) (1 + (s >> (i + 5)) % 50) * in.lot();
        }
        return q;
    }

    static final class Bar {
        int date;
        int open;
        int high;
        int low;
        int close;
        long volume;
        /** In yuan, as the K-line replies carry it. */
        long amount;
    }

    /**
     * Bars of the given minutes ending now, oldest first, each dated as the K-line replies pack minute
     * bars (year, month, day, hour, minute in bits 20, 16, 11, 6, 0): today's from its minutes, earlier
     * days' from a path through each daily bar's open, high, low and close.
     */
    List<Bar> minuteBars(Instrument in, int minutes, int count) {
        List<Bar> days = dailyBars(in, count * minutes / MINUTES + 2);
        List<Bar> bars = new ArrayList<>();
        for (int d = 0; d < days.size(); d++) {
            Bar day = days.get(d);
            boolean today = d == days.size() - 1;
            int n = today ? elapsedMinutes() : MINUTES;
            for (int from = 0; from < n; from += minutes) {
                Bar b = new Bar();
                int last = Math.min(n, from + minutes) - 1;
                for (int i = from; i <= last; i++) {
                    double x = (i + 1) / (double) MINUTES;
                    int p = today ? in.minutePrice[i] : (int) Math.round(day.open + (day.close - day.open) * x + Math.sin(2 * Math.PI * x)
                            * (x < 0.5 ? day.high - Math.max(day.open, day.close) : Math.min(day.open, day.close) - day.low));
                    long v = today ? in.minuteVolume[i] * in.lot() : day.volume / MINUTES;
                    b.open = i == from ? p : b.open;
                    b.high = i == from ? p : Math.max(b.high, p);
                    b.low = i == from ? p : Math.min(b.low, p);
                    b.close = p;
                    b.volume += v;
                    b.amount += (long) (v * p / Math.pow(10, in.decimals));
                }
                int t = minuteTime(last);
                b.date = (day.date / 10000) << 20 | (day.date / 100 % 100) << 16 | (day.date % 100) << 11 | (t / 60) << 6 | t % 60;
                bars.add(b);
            }
        }
        return bars.subList(Math.max(0, bars.size() - count), bars.size());
    }

    /** Daily bars ending today, oldest first. */
    List<Bar> dailyBars(Instrument in, int count) {
        List<Bar> bars = new ArrayList<>();
        Snapshot today = snapshot(in);
        int s = seed(in.code);
        Instrument index = in.index == null ? null : get(1, in.index);
        LocalDate day = LocalDate.now();
        int close = today.now;
        for (int k = 0; k < count; k++) {
            while (day.getDayOfWeek().getValue() >= DayOfWeek.SATURDAY.getValue()) {
                day = day.minusDays(1);
            }
            Bar b = new Bar();
            b.date = day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
            b.close = close;
            double move = 0.015 * Math.sin(s % 97 + k * 0.9) * (in.isOption() ? 5 : 1);
            if (index != null) {
                move = in.beta * 0.015 * Math.sin(seed(index.code) % 97 + k * 0.9) + 0.003 * Math.sin(s % 97 + k * 2.3);
            }
            b.open = Math.max(1, (int) Math.round(close * (1 - move)));
            b.high = Math.max(b.open, b.close) + Math.max(1, close / 150);
            b.low = Math.max(1, Math.min(b.open, b.close) - Math.max(1, close / 150));
            b.volume = (long) (2000 + (s / (k + 1)) % 8000) * in.lot();
            b.amount = (long) (b.volume * (close / Math.pow(10, in.decimals)));
            if (k == 0) {
                b.open = today.open;
                b.high = today.high;
                b.low = today.low;
                b.volume = today.volume;
                b.amount = today.amount / 100;
            }
            bars.add(0, b);
            close = b.open;
            day = day.minusDays(1);
        }
        return bars;
    }
}
