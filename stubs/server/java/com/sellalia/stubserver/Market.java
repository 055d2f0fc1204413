/*
 * Stand-in data for the quote and trade servers (stubs/server): the instruments of
 * stubs/server/data/instruments.txt with intraday minute series, daily K-lines and five-level
 * depth computed from each instrument's previous close. Not the broker's market data.
 */
package com.sellalia.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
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
        int[] minutePrice = new int[MINUTES];
        long[] minuteVolume = new long[MINUTES];

        boolean isOption() {
            return "option".equals(kind);
        }

        boolean isIndex() {
            return "index".equals(kind);
        }

        /** Security category byte (zqlb): 1 index, 0 others. */
        byte zqlb() {
            return (byte) (isIndex() ? 1 : 0);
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

    Market(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("instruments.txt"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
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
                in.expiry = Integer.parseInt(f[8]);
            }
            buildMinutes(in);
            byKey.put(key(in.market, in.code), in);
        }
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
            q.amount += (long) (in.minuteVolume[i] * in.lot() * (p / Math.pow(10, in.decimals)));
        }
        q.now = in.minutePrice[n - 1];
        int s = seed(in.code);
        for (int i = 0; i < 5; i++) {
            q.buyPrice[i] = Math.max(1, q.now - (i + 1) * in.tick());
            q.sellPrice[i] = q.now + (i + 1) * in.tick();
            q.buyVolume[i] = (long) (1 + (s >> i) % 50) * in.lot() / (in.isOption() ? in.lot() : 1);
            q.sellVolume[i] = (long) (1 + (s >> (i + 5)) % 50) * in.lot() / (in.isOption() ? in.lot() : 1);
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
        long amount;
    }

    /** Daily bars ending today, oldest first. */
    List<Bar> dailyBars(Instrument in, int count) {
        List<Bar> bars = new ArrayList<>();
        Snapshot today = snapshot(in);
        int s = seed(in.code);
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
                b.amount = today.amount;
            }
            bars.add(0, b);
            close = b.open;
            day = day.minusDays(1);
        }
        return bars;
    }
}
