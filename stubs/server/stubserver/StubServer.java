// Stand-in for the app's remote servers, which cannot be had: the update server (UpdateUtils.HOME_URL),
// the statistics server (AceStat), the share server (Read, RegUtils) and the recommended-book server
// (com.utils.ace.Util). One HTTP server on 127.0.0.1:80 and, for the update and statistics servers, an
// HTTPS one on 127.0.0.1:443 (stubs/hosts points their host names here) answer from the files in
// stubs/data and keep what the app posts, for tests to read. The TLS key is the one the build makes in
// the tests' trust store (pom.xml: keytool, surefire's javax.net.ssl.trustStore).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final File DATA = new File("stubs/data");

    // Robolectric loads this class once per sandbox, so the server and what it records live in a
    // map kept in the system properties: every copy of the class in the JVM shares them.
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());
    private static final List<String> REQUESTS = shared("requests", () -> Collections.synchronizedList(new ArrayList<>()));
    private static final Map<String, List<Map<String, String>>> REPORTS = shared("reports", ConcurrentHashMap::new);
    private static final Map<String, Integer> COUNTS = shared("counts", ConcurrentHashMap::new);
    private static final Set<String> KEYS = shared("keys", ConcurrentHashMap::newKeySet);
    private static final Map<String, String[]> VERSIONS = shared("versions", ConcurrentHashMap::new);

    private StubServer() {
    }

    /** Starts the servers once per JVM; if another process already serves port 80, uses that one. */
    public static void start() throws IOException {
        synchronized (STATE) {
            if (STATE.containsKey("server")) {
                return;
            }
            loadVersions();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                server.createContext("/", StubServer::handle);
                server.start();
                HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                tls.createContext("/", StubServer::handle);
                tls.start();
                STATE.put("server", server);
            } catch (BindException e) {
                System.err.println("StubServer: 127.0.0.1:80 is in use, the server already there is used");
                STATE.put("server", "elsewhere");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StubServer: listening on 127.0.0.1:80 and :443, data in " + DATA.getAbsolutePath());
    }

    /** Forgets what was requested and posted, and reloads versions.txt. */
    public static void reset() throws IOException {
        REQUESTS.clear();
        REPORTS.clear();
        COUNTS.clear();
        KEYS.clear();
        loadVersions();
    }

    /** Paths requested so far, decoded, in order (e.g. "/cover/c1.png"). */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** Form fields of each statistics report of one kind: "channelStart", "channelPay" or "channelQuit". */
    public static List<Map<String, String>> reports(String kind) {
        return new ArrayList<>(REPORTS.getOrDefault(kind, Collections.emptyList()));
    }

    public static int downloadCount(String id) {
        return COUNTS.getOrDefault(id, 0);
    }

    public static boolean isRegistered(String urlKey) {
        return KEYS.contains(urlKey);
    }

    /** Makes the update server offer this version for the app id (until reset). */
    public static void setVersion(String id, int version) {
        VERSIONS.get(id)[0] = String.valueOf(version);
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String name, Supplier<T> make) {
        return (T) STATE.computeIfAbsent(name, k -> make.get());
    }

    private static SSLContext tlsContext() throws IOException {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void loadVersions() throws IOException {
        VERSIONS.clear();
        for (String line : Files.readAllLines(new File(DATA, "versions.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (!line.startsWith("#") && f.length == 3) {
                VERSIONS.put(f[0], new String[] { f[1], f[2] });
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        // getPath() decodes: DlApkAutoSetup asks for its package as "/ace/" followed by every byte
        // of "downloadfile?filename=NAME" percent-encoded.
        String path = ex.getRequestURI().getPath();
        REQUESTS.add(path);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = null;
        if (path.startsWith("/ace/") && !(ex instanceof HttpsExchange)) {
            // the update and statistics servers speak HTTPS only
        } else if (path.equals("/ace/serviceVersion.action")) {
            String[] v = VERSIONS.get(form.get("id"));
            if (v != null) {
                body = text("{\"version\":" + v[0] + ",\"apkSize\":" + new File(DATA, "update/" + v[1]).length()
                        + ",\"downloadUrl\":\"" + v[1] + "\"}");
            }
        } else if (path.startsWith("/ace/downloadfile?filename=")) {
            body = file("update/" + path.substring(path.indexOf('=') + 1));
        } else if (path.equals("/ace/downloadApkCount.action")) {
            body = text(String.valueOf(COUNTS.merge(form.get("id"), 1, Integer::sum)));
        } else if (path.matches("/ace/channel(Start|Pay|Quit)\\.action")) {
            REPORTS.computeIfAbsent(path.substring(5, path.indexOf('.')), k -> Collections.synchronizedList(new ArrayList<>())).add(form);
            body = text("ok");
        } else if (path.equals("/AppShare.action")) {
            KEYS.add(form.get("UrlKey"));
            body = text("ok");
        } else if (path.startsWith("/getShare/") && path.endsWith(".htm")) {
            String key = path.substring(10, path.length() - 4);
            if (KEYS.contains(key)) {
                body = text(new String(file("share.htm"), StandardCharsets.UTF_8).replace("{key}", key));
            }
        } else if (path.equals("/ebook/recommendList.action")) {
            List<String> books = Files.readAllLines(new File(DATA, "books.jsonl").toPath());
            books.removeIf(String::isBlank);
            int limit = Integer.parseInt(form.get("limit"));
            int from = Math.min(Integer.parseInt(form.get("pageIndex")) * limit, books.size());
            body = text("{\"totalItem\":" + books.size() + ",\"recommendEbkList\":["
                    + String.join(",", books.subList(from, Math.min(from + limit, books.size()))) + "]}");
        } else if (path.startsWith("/cover/") || path.startsWith("/book/")) {
            body = file(path.substring(1));
        }
        int code = 200;
        if (body == null) {
            code = 404;
            body = text("not found");
        }
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] file(String name) throws IOException {
        File f = new File(DATA, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }
}
