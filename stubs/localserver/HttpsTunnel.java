/*
 * Part of the backend replacement: its https side, for the one https address the app calls (the YouTube
 * Data API search, and the video thumbnails). The JVM's https.proxyHost/https.proxyPort point at a small
 * CONNECT proxy here; every tunnel it opens leads to an https server that answers with RecipeServer's
 * handler, under a self-signed certificate for those hosts. The certificate is made once per run with the
 * JDK's keytool, and the run trusts it through javax.net.ssl.trustStore.
 */
package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class HttpsTunnel {

    static final String HOSTS = "dns:www.googleapis.com,dns:i.ytimg.com";
    private static final char[] PASS = "localserver".toCharArray();
    /** Names the folder of this run's key and trust stores, so every server of the run shares them. */
    private static final String MADE = "localserver.tls";

    private final HttpsServer https;
    private final ServerSocket proxy;

    HttpsTunnel(HttpHandler handler) throws IOException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context()));
        https.createContext("/", handler);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "https-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return proxy.getLocalPort();
    }

    void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
        }
        https.stop(0);
    }

    private void accept() {
        while (true) {
            try {
                Socket client = proxy.accept();
                Thread t = new Thread(() -> tunnel(client), "https-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the CONNECT request and then copies the bytes both ways between the app and the https server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) return;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                }
            }, "https-tunnel-up");
            up.setDaemon(true);
            up.start();
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
        }
    }

    /** The server side's TLS: the run's key, made on first use, which the run's trust store holds. */
    private static synchronized SSLContext context() throws IOException {
        try {
            if (System.getProperty(MADE) == null) {
                Path dir = Files.createTempDirectory("localserver-tls");
                Path keys = dir.resolve("keys.p12");
                dir.toFile().deleteOnExit();
                keys.toFile().deleteOnExit();
                dir.resolve("trust.p12").toFile().deleteOnExit();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=www.googleapis.com", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                        "-keystore", keys.toString(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                        .redirectErrorStream(true).start();
                String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry("local", load(keys).getCertificate("local"));
                try (OutputStream o = Files.newOutputStream(dir.resolve("trust.p12"))) {
                    trust.store(o, PASS);
                }
                System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
                System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty(MADE, dir.toString());
            }
            // The run's own TLS provider serves: under Robolectric that is Conscrypt, which also
            // gives the JDK's EC parameters, so the JDK's TLS can't start there.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(Paths.get(System.getProperty(MADE), "keys.p12")), PASS);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static KeyStore load(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, PASS);
        }
        return ks;
    }
}
