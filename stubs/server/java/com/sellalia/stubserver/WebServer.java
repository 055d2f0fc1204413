/*
 * Stand-in for the broker's education web server (common_config.cfg [HttpIp_QQBXY]) on 127.0.0.1:18004:
 * the course list the home page posts for (option-school/course/recommend, JSON as VideoItem reads it)
 * from stubs/server/data/courses.txt, each with the plain cover cover.png, a plain page for the course and school
 * pages the app opens, the release apk named in release.txt under /download/, the 龙虎榜 page (qlmobile.cfg
 * [HttpIp_lhb], /lhb): the day's movers, the quote stand-in's stocks by change, and the simulated-trading portal
 * (common_config.cfg [BaseUrl], /portal/) that MoNiWebActivity opens: a strategy link for each two neighbouring
 * calls of one underlying and expiry (牛市认购价差), hueyueinfo: and the legs as StrategyOrderActivity reads them,
 * the 历史行情 page (common_config.cfg [HttpIp_HistoryHq], /history[?market=&code=]): an instrument's daily bars as
 * the quote stand-in's K-line sends them (Market.dailyBars), the first options' underlying unless asked, and the
 * 新闻资讯 page (common_config.cfg [HttpIp_news], /news): the titles the news stand-in holds, each opening its
 * article (/news?id=, title, date and body) through the app's Android.jumpToPage where the page has it (the home
 * page's frame), in place where it has not (the list). These pages open with the app's
 * title bar hidden and carry their own 返回, which calls the clickBack the app registers under the JavaScript name
 * it opens them with (historyHq, Android); the home page's news frame (#/infoHome) shows no title bar. It also serves
 * the broker's switch settings that the quote login fetches (common_config.cfg [http_switch_url], /switch/<environment>/<qsid>.json,
 * as SwitchBean reads them) from stubs/server/data/switch, and the 投诉与建议 page (/service.html) one of their service lines links to.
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
    /** The news stand-in's rows: market, code, item id, date, title, body. */
    private final List<String[]> news;

    WebServer(int port, Path data, Market market, List<String[]> news) throws IOException {
        this.data = data;
        this.market = market;
        this.news = news;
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
        boolean png = path.equals("/cover.png");
        boolean json = path.startsWith("/switch/") && path.endsWith(".json");
        boolean html = path.equals("/service.html");
        Path file = data.resolve(json || html ? path.substring(1) : path.substring(path.lastIndexOf('/') + 1));
        if ((png || json || html || path.startsWith("/download/") && path.endsWith(".apk")) && Files.isRegularFile(file)) {
            // the courses' cover, the release that the quote login offers (release.txt), as the app's update downloads it,
            // the broker's switch settings (switch/<environment>/<qsid>.json) and the service page one of them links to
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : json ? "application/json; charset=utf-8"
                    : html ? "text/html; charset=utf-8" : "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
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
        } else if (path.equals("/history")) {
            body = history(query);
            type = "text/html";
        } else if (path.equals("/news")) {
            body = query != null && query.startsWith("id=") ? article(query.substring(3)) : news();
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

    /** A page's own title bar: 返回 on the left calling the app's clickBack under the given name, the title centred. */
    private static String header(String jsName, String title) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"margin:0\">"
                + "<div style=\"height:44px;line-height:44px;text-align:center;position:relative\"><button id=\"back\" onclick=\"window."
                + jsName + ".clickBack()\" style=\"position:absolute;left:8px;top:8px;height:28px\">返回</button><b>" + title + "</b></div>";
    }

    /** An instrument's daily bars, newest first: the first options' underlying unless market and code are asked. */
    private String history(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            q.put(kv.substring(0, Math.max(0, kv.indexOf('='))), kv.substring(kv.indexOf('=') + 1));
        }
        Market.Instrument in = null;
        for (Market.Instrument i : market.all()) {
            if (in == null && i.isOption()) in = market.underlyingOf(i);
        }
        if (q.containsKey("code")) in = market.get(Integer.parseInt(q.getOrDefault("market", "0")), q.get("code"));
        if (in == null) return header("historyHq", "历史行情") + "<p>无此证券</p></body></html>";
        StringBuilder page = new StringBuilder(header("historyHq", "历史行情")).append("<p>");
        for (Market.Instrument i : market.all()) {
            if (!i.isOption() && !i.isOptionIndex()) page.append(String.format("<a href=\"/history?market=%d&code=%s\">%s</a> ", i.market, i.code, i.name));
        }
        page.append(String.format("</p><h4>%s(%s)</h4><table><tr><th>日期</th><th>开盘</th><th>最高</th><th>最低</th><th>收盘</th><th>成交量</th></tr>", in.name, in.code));
        List<Market.Bar> bars = market.dailyBars(in, 60);
        String f = "%." + in.decimals + "f";
        for (int k = bars.size() - 1; k >= 0; k--) {
            Market.Bar b = bars.get(k);
            double d = Math.pow(10, in.decimals);
            page.append(String.format("<tr><td>%d</td><td>" + f + "</td><td>" + f + "</td><td>" + f + "</td><td>" + f + "</td><td>%d</td></tr>",
                    b.date, b.open / d, b.high / d, b.low / d, b.close / d, b.volume / in.lot()));
        }
        return page.append("</table></body></html>").toString();
    }

    /** The news stand-in's titles with their dates and instruments, each a link to its article; the home page's frame (#/infoHome) shows no title bar. */
    private String news() {
        StringBuilder page = new StringBuilder(header("Android", "新闻资讯"))
                .append("<script>if (location.hash == '#/infoHome') document.getElementById('back').parentNode.style.display = 'none';</script><ul>");
        for (String[] f : news) {
            Market.Instrument in = market.get(Integer.parseInt(f[0]), f[1]);
            page.append(String.format("<li>%s %s <a href=\"/news?id=%s\" onclick=\"if (window.Android.jumpToPage) { window.Android.jumpToPage(this.href); return false; }\">%s</a></li>",
                    f[3], in == null ? f[1] : in.name, f[2], f[4]));
        }
        return page.append("</ul></body></html>").toString();
    }

    /** One item of the news stand-in: its title, date and instrument, and body. */
    private String article(String id) {
        StringBuilder page = new StringBuilder(header("Android", "新闻资讯"));
        for (String[] f : news) {
            Market.Instrument in = market.get(Integer.parseInt(f[0]), f[1]);
            if (f[2].equals(id)) page.append(String.format("<h4>%s</h4><p>%s %s</p><p>%s</p>", f[4], f[3], in == null ? f[1] : in.name, f[5]));
        }
        return page.append("</body></html>").toString();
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
