/*
 * Part of the backend replacement: the door the app's proxy settings (http and https) point at. The
 * JDK's HttpServer refuses (400) a request whose URL holds a character a URI may not, such as the "|"
 * the recipe finder puts between ingredients, where the app's real web server took it as sent. This
 * front percent-encodes such characters in the request line and hands the request on to the
 * HttpServer, one request per connection. A CONNECT request (https) gets a tunnel to the https side.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class RequestLineFront {

    private final ServerSocket socket;
    private final int target;
    /** The port of the https side that CONNECT tunnels lead to; 0 while there is none. */
    volatile int httpsTarget;

    /** Listens on a free port of 127.0.0.1 and passes each request to the given port there. */
    RequestLineFront(int target) throws IOException {
        this.target = target;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "request-line-front");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                daemon(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            if (head.isEmpty()) return;
            if (head.startsWith("CONNECT ")) {
                if (httpsTarget == 0) return;
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                pipe(in, c, httpsTarget, new byte[0]);
                return;
            }
            String[] lines = head.split("\r\n");
            StringBuilder out = new StringBuilder(escape(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                String name = lines[i].toLowerCase();
                if (!name.startsWith("connection:") && !name.startsWith("proxy-connection:"))
                    out.append(lines[i]).append("\r\n");
            }
            // One request per connection, so every request line passes through here.
            out.append("Connection: close\r\n\r\n");
            pipe(in, c, target, out.toString().getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException ignored) {
        }
    }

    /** Sends first, then the client's bytes, to the port, and its answer back, until either side closes. */
    private static void pipe(InputStream in, Socket client, int port, byte[] first) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream toServer = s.getOutputStream();
            toServer.write(first);
            toServer.flush();
            daemon(() -> {
                try {
                    in.transferTo(toServer);
                    s.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            s.getInputStream().transferTo(client.getOutputStream());
        }
    }

    /** The request head up to the empty line, without it. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n')
                return new String(h, 0, n - 4, StandardCharsets.ISO_8859_1);
        }
        return "";
    }

    /** The request line with the URL's characters that a URI may not hold percent-encoded. */
    private static String escape(String requestLine) {
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        if (first < 0 || last <= first) return requestLine;
        StringBuilder url = new StringBuilder();
        for (char ch : requestLine.substring(first + 1, last).toCharArray()) {
            if (ch > 0x20 && ch < 0x7f && "\"<>\\^`{|}".indexOf(ch) < 0) url.append(ch);
            else url.append(String.format("%%%02X", (int) ch & 0xff));
        }
        return requestLine.substring(0, first + 1) + url + requestLine.substring(last);
    }
}
