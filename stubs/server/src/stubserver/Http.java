// Stand-in for the app's backend, which cannot be had: a small HTTP/1.1 server (plain and TLS) that
// hands "...MyServlet?action=..." to Backend, Google's map endpoints to Places, and serves the
// notification images and the analytics SDK endpoint. One thread per connection, Connection: close.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class Http {

    /** Binds 127.0.0.1:port (TLS when ssl is given) and serves it on a daemon thread. */
    static void listen(int port, SSLContext ssl) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ServerSocket server = ssl == null ? new ServerSocket(port, 50, lo)
                : ssl.getServerSocketFactory().createServerSocket(port, 50, lo);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s, ssl != null), "http-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    System.out.println("stubserver: accept on " + port + " failed: " + e);
                }
            }
        }, "http-" + port);
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s, boolean secure) {
        try (s) {
            s.setSoTimeout(15000);
            InputStream in = s.getInputStream();
            String requestLine = line(in);
            // A blank first line ends the connection with no answer, whereas an HTTP/1.1 server
            // should skip at least one empty line that comes before the request line.
            if (requestLine == null || requestLine.isEmpty()) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            // Only a Content-Length body is read, and none when that header is absent; a chunked
            // request body is left unread here, while an HTTP/1.1 server must decode chunked
            // transfer coding.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String[] parts = requestLine.split(" ");
            String method = parts[0], target = parts.length > 1 ? parts[1] : "/";
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm), query = qm < 0 ? "" : target.substring(qm + 1);
            reply(s.getOutputStream(), route(method, headers.getOrDefault("host", ""), path, query, body, secure));
        } catch (Exception e) {
            System.out.println("stubserver: connection failed: " + e);
        }
    }

    /** The status, content type and body of an answer. */
    record Answer(int status, String type, byte[] body) {
        static Answer json(String text) {
            return new Answer(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Answer route(String method, String host, String path, String query, byte[] body, boolean secure) {
        Map<String, String> q = query(query);
        if (path.endsWith("MyServlet")) {
            if (!secure) Backend.cleartext.add(query);
            String out = Backend.servlet(q);
            System.out.println("stubserver: " + (secure ? "https " : "http ") + host + path + "?" + query + " -> "
                    + (out.length() > 300 ? out.substring(0, 300) + "..." : out));
            return Answer.json(out);
        }
        if (path.startsWith("/maps/api/geocode/json")) return Answer.json(Places.geocode(q));
        if (path.startsWith("/maps/api/place/autocomplete/json")) return Answer.json(Places.autocomplete(q));
        if (path.startsWith("/qga/")) {
            String endpoint = path.substring(5).replaceAll("/+$", "");
            String text = new String(body, StandardCharsets.UTF_8);
            Backend.analytics.add(new Backend.Hit(method, endpoint, query, text));
            return Answer.json(json(Map.of("status", "OK", "endpoint", endpoint, "received", String.valueOf(body.length))));
        }
        if (path.endsWith(".png")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            return new Answer(200, "image/png", image(name, 320, 120, "png"));
        }
        return new Answer(404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Writes status line, headers and body in one write. */
    private static void reply(OutputStream out, Answer a) throws IOException {
        String head = "HTTP/1.1 " + a.status() + (a.status() == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + a.type() + "\r\nCache-Control: no-cache\r\n"
                + "Content-Length: " + a.body().length + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.getBytes(StandardCharsets.ISO_8859_1));
        all.write(a.body());
        out.write(all.toByteArray());
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    /** Splits on &, then on the first =, percent-decodes as UTF-8 with + as a space (a bad % stays). */
    static Map<String, String> query(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.putIfAbsent(k, v);
        }
        return m;
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && hex(s, i + 1) && hex(s, i + 2)) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static boolean hex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** JSON text of maps, lists, strings, numbers and booleans. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** A small picture whose colours come from the seed text, encoded as png or jpg. */
    static byte[] image(String seed, int w, int h, String format) {
        int hash = seed.hashCode();
        int c1 = 0x404040 | (hash & 0xbfbfbf), c2 = 0xffffff - c1;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, ((x / 16 + y / 16) % 2 == 0 || (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < h * h / 9) ? c1 : c2);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
