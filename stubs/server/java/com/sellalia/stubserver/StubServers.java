/*
 * Entry of the server stand-ins (stubs/server): starts, on 127.0.0.1, the quote and attestation
 * server (18001), the options trade server (18002) and the stock trade server (18003) in place of
 * the broker's servers, the education web server (18004) and the news server (18005). Data files: stubs/server/data (system property stubserver.data).
 */
package com.sellalia.stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StubServers {

    public static final int QUOTE_PORT = 18001;
    public static final int OPTIONS_TRADE_PORT = 18002;
    public static final int STOCK_TRADE_PORT = 18003;
    public static final int WEB_PORT = 18004;
    public static final int NEWS_PORT = 18005;

    /** Node list handed out at attestation, in AddrManager.saveAddrs's format. */
    static final String ADDRESSES = "type=1,addr1=127.0.0.1:" + QUOTE_PORT + "|行情主站"
            + ";type=6,addr1=127.0.0.1:" + QUOTE_PORT + "|认证主站"
            + ";type=3,addr1=127.0.0.1:" + NEWS_PORT + "|资讯主站";

    /** The data files' folder of the running stand-ins. */
    static Path data;
    private static FrameServer[] servers;
    private static WebServer web;

    private StubServers() {
    }

    public static synchronized void start() throws IOException {
        if (servers != null) {
            return;
        }
        data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
        Market market = new Market(data);
        NewsServer news = new NewsServer(NEWS_PORT, data);
        servers = new FrameServer[]{
                new QuoteServer(QUOTE_PORT, market, ADDRESSES),
                new TradeServer(OPTIONS_TRADE_PORT, market, data, true),
                new TradeServer(STOCK_TRADE_PORT, market, data, false),
                news,
        };
        for (FrameServer s : servers) {
            s.start();
        }
        web = new WebServer(WEB_PORT, data, market, news.news);
        web.start();
    }

    public static synchronized void stop() {
        if (servers == null) {
            return;
        }
        for (FrameServer s : servers) {
            s.stop();
        }
        servers = null;
        web.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers on 127.0.0.1:" + QUOTE_PORT + ", " + OPTIONS_TRADE_PORT + ", " + STOCK_TRADE_PORT + ", " + WEB_PORT + ", " + NEWS_PORT);
        Thread.currentThread().join();
    }
}
