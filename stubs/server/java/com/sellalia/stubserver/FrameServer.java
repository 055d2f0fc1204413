/*
 * Stand-in server base (stubs/server): a TCP server on 127.0.0.1 that reads and writes the app's
 * own frames (com.sellalia.common.net.CMobileProt head, CDataEncrypt bodies, MDBF tables), one
 * thread per connection. Subclasses stand in for the broker's quote and trade servers.
 */
package com.sellalia.stubserver;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class FrameServer {

    /** Largest body per package, so that a frame stays within the client's 9000-byte limit. */
    static final int MAX_BODY = 8000;

    /** One client connection and its session key (null while bodies are not encrypted). */
    static class Conn {
        final Socket socket;
        final OutputStream out;
        byte[] key;
        String account;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    private final int port;
    private ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    FrameServer(int port) {
        this.port = port;
    }

    void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::acceptLoop, getClass().getSimpleName() + ":" + port);
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        conns.clear();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(() -> serve(c), getClass().getSimpleName() + "-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Conn c) {
        try (Socket s = c.socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] headBytes = new byte[CMobileProt.HEAD_LEN];
            while (true) {
                in.readFully(headBytes);
                int bodyLen = ((headBytes[6] & 0xFF) | ((headBytes[7] & 0xFF) << 8));
                byte[] packet = new byte[CMobileProt.HEAD_LEN + bodyLen];
                System.arraycopy(headBytes, 0, packet, 0, CMobileProt.HEAD_LEN);
                in.readFully(packet, CMobileProt.HEAD_LEN, bodyLen);
                MC_FrameHead head = new MC_FrameHead();
                if (CMobileProt.checkData(packet, packet.length, head) <= 0) {
                    return;
                }
                byte[] body = new byte[bodyLen];
                System.arraycopy(packet, CMobileProt.HEAD_LEN, body, 0, bodyLen);
                if (head.encryptFlag == 1) {
                    CDataEncrypt.decrypt(body, 0, bodyLen, body, 0, bodyLen, requestKey(c, head));
                }
                try {
                    handle(c, head, body);
                } catch (RuntimeException e) {
                    // a request the stand-in cannot read is answered, not fatal to the connection
                    sendError(c, head, "请求有误[" + head.pageCount + "," + head.pageIndex + "]: " + e);
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            conns.remove(c);
            closed(c);
        }
    }

    /** Called once a connection has ended. */
    void closed(Conn c) {
    }

    /** Key the client encrypted this request's body with. */
    abstract byte[] requestKey(Conn c, MC_FrameHead head);

    abstract void handle(Conn c, MC_FrameHead head, byte[] body) throws IOException;

    /** Writes one package of a reply, echoing the request's page id and request number. */
    void send(Conn c, MC_FrameHead req, int seq, int count, byte[] body, boolean error, boolean segment) throws IOException {
        send(c, req, req.pageCount, req.pageIndex, seq, count, body, error, segment);
    }

    /** Writes one package of a reply under the given main and child type. */
    void send(Conn c, MC_FrameHead req, int main, int sub, int seq, int count, byte[] body, boolean error, boolean segment) throws IOException {
        byte[] buf = new byte[CMobileProt.HEAD_LEN + body.length];
        System.arraycopy(body, 0, buf, CMobileProt.HEAD_LEN, body.length);
        byte[] key = c.key;
        if (key != null) {
            CDataEncrypt.encrypt(buf, CMobileProt.HEAD_LEN, body.length, buf, CMobileProt.HEAD_LEN, body.length, key);
        }
        CMobileProt.makePackage(main, sub, req.flags, 0, req.status, buf, 0, buf.length, key != null ? 1 : 0);
        buf[5] = (byte) (error ? 1 : 0);
        buf[8] = (byte) seq;
        buf[9] = (byte) count;
        buf[11] = (byte) (segment ? 1 : 0);
        synchronized (c.out) {
            c.out.write(buf);
            c.out.flush();
        }
    }

    void sendBody(Conn c, MC_FrameHead req, byte[] body) throws IOException {
        send(c, req, 0, 1, body, false, false);
    }

    /** Error reply: the body is the message text, shown by the client. */
    void sendError(Conn c, MC_FrameHead req, String message) throws IOException {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[text.length + 1];
        System.arraycopy(text, 0, body, 0, text.length);
        send(c, req, 0, 1, body, true, false);
    }

    /**
     * A table reply split into packages: each package is header(rowsInPackage, firstRow) followed by
     * as many whole rows as fit.
     */
    interface Header {
        byte[] make(int rowsInPackage, int firstRow);
    }

    void sendRows(Conn c, MC_FrameHead req, Header header, List<byte[]> rows) throws IOException {
        List<int[]> pages = new java.util.ArrayList<>();
        int first = 0;
        int headLen = header.make(0, 0).length;
        while (first < rows.size() || pages.isEmpty()) {
            int size = headLen;
            int n = 0;
            while (first + n < rows.size() && size + rows.get(first + n).length <= MAX_BODY) {
                size += rows.get(first + n).length;
                n++;
            }
            pages.add(new int[]{first, n});
            first += n;
            if (n == 0) {
                break;
            }
        }
        for (int p = 0; p < pages.size(); p++) {
            int[] page = pages.get(p);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(header.make(page[1], page[0]));
            for (int i = 0; i < page[1]; i++) {
                body.write(rows.get(page[0] + i));
            }
            send(c, req, p, pages.size(), body.toByteArray(), false, false);
        }
    }

    /**
     * An MDBF table (the layout MDBF.parseHeader reads) of text fields: each field is as wide as
     * its longest value; every row has the fields of the first row.
     */
    static byte[] mdbfTable(List<Map<Integer, String>> rows) {
        if (rows.isEmpty()) {
            return new byte[7];
        }
        List<Integer> ids = new java.util.ArrayList<>(rows.get(0).keySet());
        int[] width = new int[ids.size()];
        for (Map<Integer, String> row : rows) {
            for (int i = 0; i < ids.size(); i++) {
                width[i] = Math.max(width[i], bytes(row.get(ids.get(i))).length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ids.size());
        writeShort(out, rows.size());
        writeShort(out, 0);
        writeShort(out, rows.size());
        for (int i = 0; i < ids.size(); i++) {
            out.write(ids.get(i));
            writeShort(out, width[i]);
            out.write(0);
        }
        for (Map<Integer, String> row : rows) {
            for (int i = 0; i < ids.size(); i++) {
                byte[] v = bytes(row.get(ids.get(i)));
                out.write(v, 0, v.length);
                for (int k = v.length; k < width[i]; k++) {
                    out.write(0);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * An MDBFNew table (the layout MDBFNew.loadFromBytes reads) of text fields, all rows in one
     * package.
     */
    static byte[] mdbfNewTable(List<Map<Integer, String>> rows) {
        if (rows.isEmpty()) {
            return new byte[8];
        }
        List<Integer> ids = new java.util.ArrayList<>(rows.get(0).keySet());
        int[] width = new int[ids.size()];
        for (Map<Integer, String> row : rows) {
            for (int i = 0; i < ids.size(); i++) {
                width[i] = Math.max(width[i], bytes(row.get(ids.get(i))).length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, ids.size());
        writeShort(out, rows.size());
        writeShort(out, 0);
        writeShort(out, rows.size());
        for (int i = 0; i < ids.size(); i++) {
            writeShort(out, ids.get(i));
            writeShort(out, ids.get(i) >> 16);
            writeShort(out, width[i]);
            out.write(0);
        }
        for (Map<Integer, String> row : rows) {
            for (int i = 0; i < ids.size(); i++) {
                byte[] v = bytes(row.get(ids.get(i)));
                out.write(v, 0, v.length);
                for (int k = v.length; k < width[i]; k++) {
                    out.write(0);
                }
            }
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    /** Reads the MDBF table a request carries. */
    static MDBF readMdbf(byte[] body) {
        MDBF m = new MDBF();
        m.parseHeader(body, 0, body.length);
        m.seekFirst();
        return m;
    }
}
