/*
 * Stand-in for the broker's education web server (common_config.cfg [HttpIp_QQBXY]) on 127.0.0.1:18004:
 * the course list the home page posts for (option-school/course/recommend, JSON as VideoItem reads it)
 * from stubs/server/data/courses.txt, each with the plain cover cover.png, a plain page for the course and school
 * pages the app opens, the release apk named in release.txt under /download/, the 龙虎榜 page (qlmobile.cfg
 * [HttpIp_lhb], /lhb): the day's movers, the quote stand-in's stocks by change, and the simulated-trading portal
 * (common_config.cfg [BaseUrl], /portal/) that MoNiWebActivity opens: a strategy link for each two neighbouring
 * calls of one underlying and expiry (牛市认购价差), hueyueinfo: and the legs as StrategyOrderActivity reads them.
 */
package com.sellalia.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WebServer {

    private final HttpServer server;
    private final Path data;
    private final Market market;
    private final List<Map<String, Object>> courses = new ArrayList<>();

    WebServer(int port, Path data, Market market) throws IOException {
        this.data = data;
        this.market = market;
        for (String line : Files.readAllLines(data.resolve("courses.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("#") || f.length < 4) continue;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", f[0]);
            c.put("title", f[1]);
            c.put("readcnt", f[2]);
            c.put("ispaid", Integer.parseInt(f[3]));
            c.put("cover", "http://127.0.0.1:" + port + "/cover.png");
            courses.add(c);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String body;
        String type;
        Path apk = data.resolve(path.substring(path.lastIndexOf('/') + 1));
        boolean png = path.equals("/cover.png");
        if ((png || path.startsWith("/download/") && path.endsWith(".apk")) && Files.isRegularFile(apk)) {
            // the courses' cover, and the release that the quote login offers (release.txt), as the app's update downloads it
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, Files.size(apk));
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(apk, out);
            }
            return;
        }
        if (path.endsWith("/course/recommend")) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("data", courses);
            body = new Gson().toJson(reply);
            type = "application/json";
        } else if (path.equals("/lhb")) {
            body = movers();
            type = "text/html";
        } else if (path.equals("/portal/")) {
            body = portal();
            type = "text/html";
        } else {
            StringBuilder page = new StringBuilder("<html><body><h3>").append(path).append("</h3>");
            for (Map<String, Object> c : courses) {
                if (query == null || !query.contains("hashid=") || query.endsWith("hashid=" + c.get("id"))) {
                    page.append("<p>").append(c.get("title")).append(" (").append(c.get("readcnt")).append(")</p>");
                }
            }
            body = page.append("</body></html>").toString();
            type = "text/html";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The day's movers: the stocks by change from the previous close, the largest rise first. */
    private String movers() {
        List<Market.Instrument> stocks = new ArrayList<>();
        for (Market.Instrument in : market.all()) {
            if ("stock".equals(in.kind)) stocks.add(in);
        }
        stocks.sort(java.util.Comparator.comparingDouble(in -> -change(in)));
        StringBuilder page = new StringBuilder("<html><body><h3>龙虎榜</h3><table><tr><th>名称</th><th>代码</th><th>最新</th><th>涨幅</th></tr>");
        for (Market.Instrument in : stocks) {
            page.append(String.format("<tr><td>%s</td><td>%s</td><td>%.2f</td><td>%+.2f%%</td></tr>", in.name, in.code,
                    market.snapshot(in).now / Math.pow(10, in.decimals), change(in)));
        }
        return page.append("</table></body></html>").toString();
    }

    /** Bull call spreads: buy the lower strike at the best ask, sell the next strike up at the best bid, one lot each. */
    private String portal() {
        StringBuilder page = new StringBuilder("<html><body><h3>策略</h3>");
        Market.Instrument low = null;
        for (Market.Instrument in : market.all()) {
            if (!in.isOption() || !in.call) continue;
            if (low != null && low.underlying.equals(in.underlying) && low.expiry == in.expiry) {
                String legs = new Gson().toJson(Map.of("orderList", List.of(leg(low, "买入"), leg(in, "卖出"))));
                page.append(String.format("<p><a href=\"hueyueinfo:%s\">牛市认购价差 %s / %s</a></p>",
                        URLEncoder.encode(legs, StandardCharsets.UTF_8), low.name, in.name));
            }
            low = in;
        }
        return page.append("</body></html>").toString();
    }

    private Map<String, Object> leg(Market.Instrument in, String side) {
        Market.Snapshot q = market.snapshot(in);
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("contractCode", in.code);
        leg.put("contractName", in.name);
        leg.put("wtNum", "1");
        leg.put("wtPrice", String.format("%." + in.decimals + "f", (side.equals("买入") ? q.sellPrice[0] : q.buyPrice[0]) / Math.pow(10, in.decimals)));
        leg.put("bdFlag", "0");
        leg.put("jglb", "0");
        leg.put("openCloseType", "1");
        leg.put("bsType", side);
        leg.put("market", String.valueOf(in.market));
        leg.put("margin", "0");
        return leg;
    }

    private double change(Market.Instrument in) {
        return (market.snapshot(in).now - in.prevClose) * 100.0 / in.prevClose;
    }
}
