/*
 * Stand-in for the outside web sites the app reads (remote config, inspections, motor register,
 * debt, oil, carfolio), used only by the tests. Tests call SiteServer.start(); by hand, from the
 * project root:
 *   mkdir -p target && javac -d /tmp/sites stubs/sites/java/stubsites/*.java && java -cp /tmp/sites stubsites.SiteServer
 * The test JVM points the host names at 127.0.0.1 with -Djdk.net.hosts.file=stubs/sites/hosts and
 * trusts target/stub-sites.jks (made here with keytool) as its trust store.
 */
package stubsites;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTP server (port 80) and one HTTPS server (port 443) on 127.0.0.1 that dispatch on the Host
 * header. State a test may change (config overrides, sites switched off or slowed, the request
 * log) lives in System properties with the prefix "stubsites.", so it is shared by every class
 * loader of the JVM (Robolectric loads this class once per sandbox, but only the first copy owns
 * the sockets).
 */
public final class SiteServer {

    public static final String BANNER = "www.banner-host.example";
    public static final String INSPECTION = "findsynsrapport.fstyr.dk";
    public static final String MOTOR_REGISTER = "motorregister.skat.dk";
    public static final String PLATESEARCH = "data3.platesearch.example";
    public static final String TJEKBIL = "www.tjekbil.dk";
    public static final String CASTROL = "applications.castrol.com";
    public static final String CARFOLIO = "www.carfolio.com";
    public static final List<String> HOSTS = Arrays.asList(
            BANNER, INSPECTION, MOTOR_REGISTER, PLATESEARCH, TJEKBIL, CASTROL, CARFOLIO);

    static final String KEYSTORE = "target/stub-sites.jks";
    static final String PASSWORD = "changeit";
    private static final String PREFIX = "stubsites.";
    private static final int LOG_LINES = 500;

    private static boolean started;

    private SiteServer() {
    }

    /**
     * Starts both servers once per JVM. A port that is already bound counts as a server that is
     * already running (another class loader, or a server started by hand).
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // A string literal is the same object in every class loader, so this lock is JVM-wide.
        synchronized ("stubsites.SiteServer.start") {
            try {
                ensureKeyStore(Paths.get(KEYSTORE));
                SSLContext ssl = sslContext(Paths.get(KEYSTORE));
                // Threads inherit the daemon flag, so servers started from a daemon thread never
                // keep the test JVM alive.
                Exception[] failure = new Exception[1];
                Thread t = new Thread(() -> {
                    try {
                        bind(80, null);
                        bind(443, ssl);
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }, "stubsites-start");
                t.setDaemon(true);
                t.start();
                t.join();
                if (failure[0] != null) {
                    throw failure[0];
                }
            } catch (Exception e) {
                throw new IllegalStateException("stub sites could not start: " + e, e);
            }
            started = true;
        }
    }

    /** For running by hand: starts the servers and waits. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub sites on 127.0.0.1:80 and :443 for " + HOSTS);
        new CountDownLatch(1).await();
    }

    // ---- API for tests (works from any class loader) ----

    /** Overrides one remote-config value (e.g. "LinkInfoOnOff", "on"); null removes the override. */
    public static void setConfig(String key, String value) {
        if (value == null) {
            System.clearProperty(PREFIX + "config." + key);
        } else {
            System.setProperty(PREFIX + "config." + key, value);
        }
    }

    /** Makes a site answer every request with HTTP 503 (true) or normally again (false). */
    public static void setSiteDown(String host, boolean down) {
        if (down) {
            System.setProperty(PREFIX + "down." + host, "true");
        } else {
            System.clearProperty(PREFIX + "down." + host);
        }
    }

    /** Makes a site wait this many milliseconds before it answers each request (0: at once). */
    public static void setSiteSlow(String host, long millis) {
        if (millis > 0) {
            System.setProperty(PREFIX + "slow." + host, String.valueOf(millis));
        } else {
            System.clearProperty(PREFIX + "slow." + host);
        }
    }

    /** Removes all config overrides, down and slow switches and clears the request log. */
    public static void reset() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX + "config.") || name.startsWith(PREFIX + "down.")
                    || name.startsWith(PREFIX + "slow.")) {
                System.clearProperty(name);
            }
        }
        clearRequestLog();
    }

    /** The requests served so far (last 500), each "METHOD host path?query". */
    public static List<String> requestLog() {
        String log = System.getProperty(PREFIX + "log", "");
        return log.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(log.split("\n")));
    }

    public static void clearRequestLog() {
        synchronized ("stubsites.SiteServer.log") {
            System.clearProperty(PREFIX + "log");
        }
    }

    /** The remote config: the data file's [config] with the test overrides on top. */
    static Map<String, String> config(Data d) {
        Map<String, String> c = new LinkedHashMap<>(d.config);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX + "config.")) {
                c.put(name.substring((PREFIX + "config.").length()), System.getProperty(name));
            }
        }
        c.put("ReklameFri", "false");
        return c;
    }

    private static void log(String line) {
        synchronized ("stubsites.SiteServer.log") {
            String log = System.getProperty(PREFIX + "log", "");
            List<String> lines = new ArrayList<>(log.isEmpty() ? List.of() : Arrays.asList(log.split("\n")));
            lines.add(line.replace("\n", " "));
            while (lines.size() > LOG_LINES) {
                lines.remove(0);
            }
            System.setProperty(PREFIX + "log", String.join("\n", lines));
        }
    }

    // ---- servers ----

    /**
     * A small HTTP/1.1 server of its own, one request per connection. (com.sun.net.httpserver
     * would send "Set-cookie"; the JDK HttpURLConnection the tests use looks headers up by exact
     * name, so the app's get("Set-Cookie") would never see the cookies.)
     */
    private static void bind(int port, SSLContext ssl) throws IOException {
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        ServerSocket server;
        try {
            server = ssl != null
                    ? ssl.getServerSocketFactory().createServerSocket(port, 50, local)
                    : new ServerSocket(port, 50, local);
        } catch (BindException e) {
            if (String.valueOf(e.getMessage()).contains("in use")) {
                return; // already running: another class loader, or a server started by hand
            }
            throw e; // e.g. "Permission denied" when not run as root
        }
        boolean https = ssl != null;
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubsites-" + port);
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket, https));
                } catch (IOException e) {
                    // keep accepting
                }
            }
        }, "stubsites-accept-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket, boolean https) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Req r = Req.read(in, out, https);
            if (r != null) {
                dispatch(r);
            }
            out.flush();
        } catch (IOException ignored) {
            // client went away, or a TLS handshake failed
        }
    }

    private static void dispatch(Req r) {
        try {
            log(r.method + " " + r.host + " " + r.target);
            String slow = System.getProperty(PREFIX + "slow." + r.host);
            if (slow != null) {
                Thread.sleep(Long.parseLong(slow));
            }
            if (System.getProperty(PREFIX + "down." + r.host) != null) {
                r.send(503, "text/html", "<html><body><h1>Service Unavailable</h1></body></html>");
                return;
            }
            if (!HOSTS.contains(r.host)) {
                r.send(404, "text/plain", "unknown host " + r.host);
                return;
            }
            if (r.https == r.host.equals(BANNER)) {
                // The config host is plain http, the others https: send the client across.
                r.redirect((r.https ? "http://" : "https://") + r.host + r.target, 301);
                return;
            }
            Data d = Data.load();
            switch (r.host) {
                case BANNER:
                    Sites.banner(r, d);
                    break;
                case INSPECTION:
                    Inspections.handle(r, d);
                    break;
                case MOTOR_REGISTER:
                    MotorRegister.handle(r, d);
                    break;
                case PLATESEARCH:
                    Sites.platesearch(r, d);
                    break;
                case TJEKBIL:
                    Sites.tjekbil(r, d);
                    break;
                case CASTROL:
                    Sites.castrol(r, d);
                    break;
                default:
                    Sites.carfolio(r, d);
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                if (!r.sent) {
                    r.send(500, "text/plain", "stub site error: " + t);
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** One request: its parts decoded, and the ways to answer it. */
    static final class Req {
        final boolean https;
        final String method, target, host, path;
        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, List<String>> query, form;
        final Map<String, String> cookies = new LinkedHashMap<>();
        private final List<String> responseHeaders = new ArrayList<>();
        private final OutputStream out;
        boolean sent;

        private Req(boolean https, String method, String target, OutputStream out) {
            this.https = https;
            this.method = method;
            this.target = target;
            this.out = out;
            int qm = target.indexOf('?');
            String rawPath = qm < 0 ? target : target.substring(0, qm);
            path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
            query = parseForm(qm < 0 ? "" : target.substring(qm + 1));
            form = new LinkedHashMap<>();
            host = "";
        }

        private Req(Req base, String host, byte[] body) {
            https = base.https;
            method = base.method;
            target = base.target;
            out = base.out;
            path = base.path;
            query = base.query;
            headers.putAll(base.headers);
            this.host = host;
            form = method.equals("POST") ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            for (String header : headers.getOrDefault("Cookie", List.of())) {
                for (String part : header.split("[;,]")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        String v = part.substring(eq + 1).trim();
                        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                            v = v.substring(1, v.length() - 1);
                        }
                        cookies.put(part.substring(0, eq).trim(), v);
                    }
                }
            }
        }

        /** Reads request line, headers and body (Content-Length or chunked); null at end of stream. */
        static Req read(InputStream in, OutputStream out, boolean https) throws IOException {
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return null;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return null;
            }
            Req base = new Req(https, parts[0].toUpperCase(Locale.ROOT), parts[1], out);
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    base.headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<>())
                            .add(h.substring(colon + 1).trim());
                }
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(base.header("Transfer-Encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                     size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    b.write(in.readNBytes(size));
                    line(in);
                }
                for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                    // trailers
                }
                body = b.toByteArray();
            } else {
                String length = base.header("Content-Length");
                body = length.isEmpty() ? new byte[0] : in.readNBytes(Integer.parseInt(length));
            }
            String h = base.header("Host").toLowerCase(Locale.ROOT);
            int colon = h.lastIndexOf(':');
            return new Req(base, colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h, body);
        }

        String header(String name) {
            List<String> l = headers.get(name);
            return l == null || l.isEmpty() ? "" : l.get(0);
        }

        /** First value of a query parameter, "" if absent (names compared ignoring case). */
        String q(String name) {
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return "";
        }

        /**
         * First value of a form or query parameter whose name ends with the given text, a closing
         * brace ignored ("kerne_vis_koeretoej{actionForm.soegeord}" ends with "soegeord").
         */
        String param(String nameEnd) {
            for (Map<String, List<String>> m : List.of(form, query)) {
                for (Map.Entry<String, List<String>> e : m.entrySet()) {
                    if (e.getKey().replace("}", "").endsWith(nameEnd) && !e.getValue().isEmpty()) {
                        return e.getValue().get(0);
                    }
                }
            }
            return "";
        }

        void setCookie(String value) {
            responseHeaders.add("Set-Cookie: " + value);
        }

        void send(int status, String type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            responseHeaders.add("Content-Type: " + type + "; charset=utf-8");
            head(status, bytes.length);
            if (!method.equals("HEAD")) {
                out.write(bytes);
            }
        }

        void ok(String type, String body) throws IOException {
            send(200, type, body);
        }

        void notFound() throws IOException {
            send(404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }

        void redirect(String location, int status) throws IOException {
            responseHeaders.add("Location: " + location);
            head(status, 0);
        }

        private void head(int status, int length) throws IOException {
            StringBuilder b = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            for (String h : responseHeaders) {
                b.append(h).append("\r\n");
            }
            b.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
            out.write(b.toString().getBytes(StandardCharsets.UTF_8));
            sent = true;
        }

        private static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 301: return "Moved Permanently";
                case 302: return "Found";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 503: return "Service Unavailable";
                default: return "Internal Server Error";
            }
        }

        /** One CRLF-terminated line as ISO-8859-1, null at end of stream. */
        private static String line(InputStream in) throws IOException {
            StringBuilder b = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    b.append((char) c);
                }
            }
            return c == -1 && b.length() == 0 ? null : b.toString();
        }

        private static Map<String, List<String>> parseForm(String raw) {
            Map<String, List<String>> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return m;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>())
                        .add(URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }
    }

    // ---- certificate ----

    /** Makes the key store with keytool unless it exists and its certificate names every host. */
    static void ensureKeyStore(Path file) throws Exception {
        if (Files.exists(file) && coversAllHosts(file)) {
            return;
        }
        Path dir = file.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        Path tmp = Files.createTempFile(dir, "stub-sites-", ".jks");
        Files.delete(tmp); // keytool wants to create the file itself
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) {
            san.append("dns:").append(h).append(',');
        }
        san.append("dns:localhost,ip:127.0.0.1");
        List<String> cmd = Arrays.asList(
                System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stubsites", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=stub sites for tests", "-ext", san.toString(), "-validity", "3650",
                "-keystore", tmp.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0 || !Files.exists(tmp)) {
            throw new IOException("keytool failed: " + out);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static boolean coversAllHosts(Path file) {
        try {
            KeyStore ks = KeyStore.getInstance(file.toFile(), PASSWORD.toCharArray());
            X509Certificate cert = (X509Certificate) ks.getCertificate("stubsites");
            if (cert == null || cert.getSubjectAlternativeNames() == null) {
                return false;
            }
            cert.checkValidity();
            List<String> names = new ArrayList<>();
            for (List<?> san : cert.getSubjectAlternativeNames()) {
                names.add(String.valueOf(san.get(1)));
            }
            return names.containsAll(HOSTS);
        } catch (Exception e) {
            return false;
        }
    }

    private static SSLContext sslContext(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance(file.toFile(), PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
