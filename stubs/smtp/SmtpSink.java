// Stand-in for a mail server, for machines without one: a minimal SMTP receiver on 127.0.0.1 that
// accepts every message (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT) and keeps its text (headers
// and body, dot-stuffing undone) for take(). Run alone, "java smtp.SmtpSink [port]" prints each
// message it receives. The notification e-mail goes to note.notificationMailServer on port 25.
package smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SmtpSink extends Thread {
    private final ServerSocket mSocket;
    private final BlockingQueue<String> mMessages = new LinkedBlockingQueue<String>();

    public SmtpSink(int port) throws IOException {
        super("SmtpSink");
        mSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    /** The next message received, waiting up to timeoutMs; null if none came. */
    public String take(long timeoutMs) throws InterruptedException {
        return mMessages.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException {
        mSocket.close();
    }

    public void run() {
        while (!mSocket.isClosed()) {
            try (Socket s = mSocket.accept()) {
                serve(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)),
                      new PrintWriter(s.getOutputStream(), true));
            } catch (IOException e) {
                // a dropped connection or the closed socket; the loop decides
            }
        }
    }

    private void serve(BufferedReader in, PrintWriter out) throws IOException {
        out.print("220 127.0.0.1 SMTP stand-in\r\n");
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
            String reply = "250 OK";
            if (cmd.equals("DATA")) {
                out.print("354 End data with <CR><LF>.<CR><LF>\r\n");
                out.flush();
                StringBuilder msg = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    msg.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
                }
                mMessages.add(msg.toString());
            } else if (cmd.equals("QUIT")) {
                out.print("221 Bye\r\n");
                out.flush();
                return;
            } else if (!cmd.matches("HELO|EHLO|MAIL|RCPT|RSET|NOOP")) {
                reply = "502 Command not implemented";
            }
            out.print(reply + "\r\n");
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        SmtpSink sink = new SmtpSink(args.length > 0 ? Integer.parseInt(args[0]) : 25);
        while (true) {
            String msg = sink.take(Long.MAX_VALUE);
            if (msg != null) {
                System.out.println(msg);
            }
        }
    }
}
