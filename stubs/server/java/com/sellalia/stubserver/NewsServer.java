/*
 * Stand-in for the broker's news (资讯) server (stubs/server), on 127.0.0.1: the type 3 node of the
 * address list the attestation hands out, to which the app's message connection (app.mMessageNet)
 * goes. It answers the news titles [145,81] of the requested market and code and the body [145,82]
 * of the requested item, in the MDBF fields that com.sellalia.news.NewsPresenter reads, from
 * stubs/server/data/news.txt; other requests get an empty table.
 */
package com.sellalia.stubserver;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewsServer extends FrameServer {

    /** news.txt's rows: market, code, item id, date, title, body. */
    final List<String[]> news = new ArrayList<>();

    NewsServer(int port, Path data) throws IOException {
        super(port);
        for (String line : Files.readAllLines(data.resolve("news.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", 6);
            if (!line.startsWith("#") && f.length == 6) {
                news.add(f);
            }
        }
    }

    @Override
    byte[] requestKey(Conn c, MC_FrameHead head) {
        return CDataEncrypt.DEFAULT_KEY;
    }

    @Override
    void handle(Conn c, MC_FrameHead head, byte[] body) throws IOException {
        c.key = CDataEncrypt.DEFAULT_KEY;
        if (head.pageCount == 0 && head.pageIndex == 0) {
            return; // keep-alive frame
        }
        List<Map<Integer, String>> rows = new ArrayList<>();
        if (head.pageCount == 145 && head.pageIndex == 81) {
            MDBF req = readMdbf(body);
            for (String[] f : news) {
                if (f[0].equals(req.getString(26)) && f[1].equals(req.getString(27))) {
                    Map<Integer, String> row = new LinkedHashMap<>();
                    row.put(21, f[3]);
                    row.put(22, f[2]);
                    row.put(23, f[4]);
                    rows.add(row);
                }
            }
        } else if (head.pageCount == 145 && head.pageIndex == 82) {
            String id = readMdbf(body).getString(22);
            for (String[] f : news) {
                if (f[2].equals(id)) {
                    rows.add(Map.of(24, f[5]));
                }
            }
        }
        sendBody(c, head, mdbfTable(rows));
    }
}
