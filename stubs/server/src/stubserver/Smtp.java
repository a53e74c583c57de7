// Stand-in for the app's backend, which cannot be had: an SMTP receiver for the mail
// the app sends to smtp.gmail.com:587, with STARTTLS when https is served. Any login is accepted; each
// message is kept in Backend.mails.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Accepts SMTP sessions on the loopback interface only and stores each received message in
 * Backend.mails instead of delivering it.
 */
public class Smtp {

    static void listen(int port, SSLContext tls) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> session(s, tls), "smtp-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    System.out.println("stubserver: smtp accept failed: " + e);
                }
            }
        }, "smtp-" + port);
        t.setDaemon(true);
        t.start();
    }

    private static void session(Socket s, SSLContext tls) {
        try (Socket accepted = s) {
            s.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String user = "", from = null;
            List<String> to = new ArrayList<>();
            say(out, "220 smtp.gmail.com ESMTP stand-in ready");
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.toUpperCase(Locale.ROOT);
                if (cmd.startsWith("EHLO")) say(out, "250-smtp.gmail.com\r\n" + (tls != null && !(s instanceof SSLSocket) ? "250-STARTTLS\r\n" : "") + "250-AUTH PLAIN LOGIN\r\n250-8BITMIME\r\n250 SIZE 35882577");
                else if (cmd.equals("STARTTLS") && tls != null && !(s instanceof SSLSocket)) {
                    say(out, "220 2.0.0 Ready to start TLS");
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    s = ssl;
                    in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    out = s.getOutputStream();
                    from = null;
                    to = new ArrayList<>();
                }
                else if (cmd.startsWith("HELO")) say(out, "250 smtp.gmail.com");
                else if (cmd.startsWith("AUTH PLAIN")) {
                    // Unlike Gmail, which rejects wrong credentials and on port 587 requires
                    // STARTTLS before AUTH, this accepts any credentials, with or without TLS.
                    String arg = line.length() > 11 ? line.substring(11).trim() : "";
                    if (arg.isEmpty()) { say(out, "334 "); arg = in.readLine(); }
                    String[] f = b64(arg).split("\0");
                    user = f.length > 1 ? f[1] : "";
                    say(out, "235 2.7.0 Accepted");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    String arg = line.length() > 11 ? line.substring(11).trim() : "";
                    if (arg.isEmpty()) { say(out, "334 VXNlcm5hbWU6"); arg = in.readLine(); }
                    user = b64(arg);
                    say(out, "334 UGFzc3dvcmQ6");
                    // The password line is read and discarded, so AUTH LOGIN never fails.
                    in.readLine();
                    say(out, "235 2.7.0 Accepted");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = address(line.substring(10));
                    to = new ArrayList<>();
                    say(out, "250 2.1.0 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    if (from == null) { say(out, "503 5.5.1 MAIL first"); continue; }
                    to.add(address(line.substring(8)));
                    say(out, "250 2.1.5 OK");
                } else if (cmd.equals("DATA")) {
                    if (to.isEmpty()) { say(out, "503 5.5.1 RCPT first"); continue; }
                    say(out, "354 Go ahead");
                    StringBuilder data = new StringBuilder();
                    for (String d; (d = in.readLine()) != null && !d.equals("."); )
                        data.append(d.startsWith(".") ? d.substring(1) : d).append("\r\n");
                    Backend.mails.add(new Backend.Mail(user, from, List.copyOf(to), data.toString()));
                    System.out.println("stubserver: mail from " + from + " to " + to + " (" + data.length() + " chars)");
                    from = null;
                    to = new ArrayList<>();
                    // The queued-as id is only the count of mails kept so far, and nothing is
                    // relayed to the recipients.
                    say(out, "250 2.0.0 OK queued as " + Backend.mails.size());
                } else if (cmd.startsWith("RSET")) { from = null; to = new ArrayList<>(); say(out, "250 2.0.0 OK"); }
                else if (cmd.startsWith("NOOP")) say(out, "250 2.0.0 OK");
                else if (cmd.startsWith("QUIT")) { say(out, "221 2.0.0 Bye"); return; }
                else say(out, "502 5.5.1 Unrecognized command");
            }
        } catch (IOException e) {
            System.out.println("stubserver: smtp session failed: " + e);
        }
    }

    private static String address(String arg) {
        String a = arg.trim();
        int lt = a.indexOf('<'), gt = a.indexOf('>');
        return lt >= 0 && gt > lt ? a.substring(lt + 1, gt) : a.split(" ")[0];
    }

    private static String b64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s == null ? "" : s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static void say(OutputStream out, String reply) throws IOException {
        out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
