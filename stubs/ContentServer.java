/*
 * Stand-in for the product's content server, which hands out title manifests and edition
 * downloads. It serves the files under a root folder by URL path to a client that uses it as its
 * HTTP and HTTPS proxy:
 *   https://download.vendor.example/PATH   (the app's host) arrives as "CONNECT host:443", after
 *                                          which this server speaks TLS as the server on the same
 *                                          socket, with the self-signed certificate in
 *                                          stubs/contentserver.p12;
 *   http://HOST/PATH                       arrives as an absolute-form "GET http://... HTTP/1.1".
 * Every answer is a file under the root (200, with Content-Length unless withoutLength is set) or
 * 404 when there is none. Each request is logged in requests as the URL it asked for.
 * Each connection has its own thread and is closed after one answer (Connection: close).
 *
 * By hand, from the project folder:
 *   java stubs/ContentServer.java ROOT PORT [KEYSTORE [PASSWORD]]
 * and start the client JVM with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 * -Djavax.net.ssl.trustStore=stubs/contentserver.p12 -Djavax.net.ssl.trustStorePassword=contentserver
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class ContentServer implements Closeable {

    public static final String KEYSTORE = "stubs/contentserver.p12";
    public static final String PASSWORD = "contentserver";

    private final Path root;
    private final ServerSocket listener;
    private final SSLSocketFactory tls;

    /** The URLs asked for, e.g. "https://download.vendor.example/download/...", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** When set, answers carry no Content-Length: the body ends where the connection closes. */
    public volatile boolean withoutLength;

    /** Serves ROOT on 127.0.0.1:port (0 picks a free port) with the keystore in stubs/. */
    public ContentServer(Path root, int port) throws Exception {
        this(root, port, Paths.get(KEYSTORE), PASSWORD);
    }

    public ContentServer(Path root, int port, Path keystore, String password) throws Exception {
        this.root = root.toAbsolutePath().normalize();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptAll);
    }

    public int port() {
        return listener.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "content-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptAll() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                daemon(() -> serve(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            String[] request = readRequest(plain.getInputStream());
            if (request == null) return;
            if (request[0].equals("CONNECT")) {
                OutputStream out = plain.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String[] host = request[1].split(":");
                try (SSLSocket secure = (SSLSocket) tls.createSocket(plain, host[0], Integer.parseInt(host[1]), true)) {
                    secure.setUseClientMode(false);
                    request = readRequest(secure.getInputStream());
                    if (request != null) answer(new String[] {request[0], "https://" + host[0] + request[1]}, secure.getOutputStream());
                }
            } else {
                answer(request, plain.getOutputStream());
            }
        } catch (Exception e) {
            // The client went away (e.g. a cancelled download) or spoke nonsense: drop the connection.
        }
    }

    /** Reads the request line and skips the headers; returns {method, target} or null at end. */
    private static String[] readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        while (!readLine(in).isEmpty()) {
            // headers are not needed
        }
        String[] parts = line.split(" ");
        return new String[] {parts[0], parts[1]};
    }

    /** Reads one CRLF-ended line byte by byte, so nothing after it (e.g. TLS) is consumed. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private void answer(String[] request, OutputStream out) throws IOException {
        // Proxied http comes in absolute form; the tunnelled https target was made absolute above.
        requests.add(request[1]);
        Path file = root.resolve("." + URI.create(request[1]).getPath()).normalize();
        boolean found = request[0].equals("GET") && file.startsWith(root) && Files.isRegularFile(file);
        String head = found
                ? "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream" + (withoutLength ? "" : "\r\nContent-Length: " + Files.size(file))
                : "HTTP/1.1 404 Not Found\r\nContent-Length: 0";
        out.write((head + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (found) Files.copy(file, out);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/ContentServer.java ROOT PORT [KEYSTORE [PASSWORD]]");
            System.exit(2);
        }
        ContentServer server = new ContentServer(Paths.get(args[0]), Integer.parseInt(args[1]),
                Paths.get(args.length > 2 ? args[2] : KEYSTORE), args.length > 3 ? args[3] : PASSWORD);
        System.out.println("Serving " + server.root + " on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
