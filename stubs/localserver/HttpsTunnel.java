/*
 * Part of the backend replacement: its https side, for the https addresses the app calls (the YouTube
 * Data API search, the video thumbnails, and the backend requests that carry the user's details). The
 * JVM's https.proxyHost/https.proxyPort point at the front (RequestLineFront); every CONNECT tunnel it
 * opens leads to this https server, which answers with RecipeServer's handler, under a self-signed
 * certificate for those hosts. The certificate is made once per run with the JDK's keytool, and the run
 * trusts it through javax.net.ssl.trustStore.
 */
package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class HttpsTunnel {

    static final String HOSTS = "dns:www.googleapis.com,dns:i.ytimg.com,ip:203.0.113.10";
    private static final char[] PASS = "localserver".toCharArray();
    /** Names the folder of this run's key and trust stores, so every server of the run shares them. */
    private static final String MADE = "localserver.tls";

    private final HttpsServer https;

    HttpsTunnel(HttpHandler handler) throws IOException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context()));
        https.createContext("/", handler);
        https.start();
    }

    /** The https server's port, where the front's CONNECT tunnels lead. */
    int port() {
        return https.getAddress().getPort();
    }

    void stop() {
        https.stop(0);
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
