/*
 * Starts Jetty instances of the application for the tests and talks HTTP to them. base() starts
 * the shared instance on first use through startWith; the first startWith lays out the war folder,
 * and every instance then serves that same folder with its own class loader. Instances are kept by
 * their base URL so session() can reach the server-side session behind a client's cookie. Client
 * builds each request from its cookie store, the given headers and an optional body, and stores
 * the answer's cookies for the next request.
 */
package com.valvalio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application, laid out as a deployed war and started on a free loopback port (once for
 * most tests, again for tests that need other settings), and a client with its own cookies that
 * does not follow redirects.
 */
public class WebApp
{
    /**
     * The shared instance's base URL, null until base() first runs.
     */
    private static String base;

    public static synchronized String base() throws Exception
    {
        // Synchronized, so concurrent tests start at most one shared instance.
        if (base == null)
            base = startWith();
        return base;
    }

    // a folder with a space, as an installed application may have
    private static final String LAYOUT = "target/test webapp";

    /**
     * The web application laid out as a deployed war: src/main/webapp with the tests' pages
     * (src/test/webapp) and the main and test classes in WEB-INF/classes.
     */
    private static synchronized void layout() throws IOException
    {
        // A layout left from an earlier run is removed first, so files deleted from the sources do
        // not linger.
        if (new File(LAYOUT).isDirectory())
            deleteTree(new File(LAYOUT));
        // Copies run in this order with replacement, so a test page or test class at the same path
        // as a main one wins.
        copyTree(Paths.get("src/main/webapp"), Paths.get(LAYOUT));
        copyTree(Paths.get("src/test/webapp"), Paths.get(LAYOUT));
        copyTree(Paths.get("target/classes"), Paths.get(LAYOUT, "WEB-INF/classes"));
        copyTree(Paths.get("target/test-classes"), Paths.get(LAYOUT, "WEB-INF/classes"));
    }

    private static void copyTree(final Path from, final Path to) throws IOException
    {
        // Files.walk visits a directory before its contents, so each folder exists before files
        // are copied into it.
        Files.walk(from).forEach(p -> {
            try
            {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e)
            {
                // The lambda cannot throw IOException, so it is wrapped; the copy stops at the
                // first failure.
                throw new IllegalStateException(e);
            }
        });
    }

    private static void deleteTree(File file)
    {
        // listFiles gives null for a plain file, which ends the recursion; children go before
        // their folder, since only an empty folder can be deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }

    /**
     * Another instance of the web application with classes of its own, so its settings (name,
     * value pairs; SystemCfg.X names a SystemCfg field) apply only to it; answers its base URL.
     */
    public static synchronized String startWith(String... settings) throws Exception
    {
        // Only the first instance lays out the folder; later ones reuse it while the earlier
        // instances keep serving from it.
        if (contexts.isEmpty())
            layout();
        WebAppContext context = new WebAppContext(LAYOUT, "/");
        // Classes loaded through this loader keep their static state apart from other instances.
        WebAppClassLoader loader = new WebAppClassLoader(context);
        loader.addClassPath(LAYOUT + "/WEB-INF/classes");
        context.setClassLoader(loader);
        // Settings are applied before the server starts, so the application sees them from its
        // first request.
        Class<?> global = loader.loadClass("com.valvalio.common.config.GlobalCfg");
        // Settings come in name, value pairs; an odd count fails on the missing value.
        for (int i = 0; i < settings.length; i += 2)
        {
            // "SystemCfg." is 10 characters, so "SystemCfg.X" sets the public static field X to
            // the value parsed as a boolean; any other name goes to GlobalCfg.setProperty with
            // "test" as its first argument.
            if (settings[i].startsWith("SystemCfg."))
                loader.loadClass("com.valvalio.common.config.SystemCfg").getField(settings[i].substring(10)).set(null,
                        Boolean.valueOf(settings[i + 1]));
            else
                global.getMethod("setProperty", String.class, String.class, String.class).invoke(null, "test", settings[i], settings[i + 1]);
        }
        String root = start(context);
        // Kept by base URL for session(); instances are not stopped here.
        contexts.put(root, context);
        return root;
    }

    private static final Map<String, WebAppContext> contexts = new java.util.HashMap<String, WebAppContext>();

    /** The server side of the client's session in the instance at root. */
    public static javax.servlet.http.HttpSession session(String root, Client client)
    {
        // The id comes from the client's JSESSIONID cookie with everything from the first dot on
        // dropped, so "abc.node0" gives "abc"; null when the client has no such cookie.
        for (java.net.HttpCookie cookie : client.cookies.getCookieStore().getCookies())
            if ("JSESSIONID".equals(cookie.getName()))
                return contexts.get(root).getSessionHandler().getSession(cookie.getValue().replaceFirst("\\..*", ""));
        return null;
    }

    private static String start(WebAppContext context) throws Exception
    {
        Server server = new Server();
        // No port is set, so the connector binds a free one, read back after start; it listens on
        // loopback only.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
        return "http://127.0.0.1:" + connector.getLocalPort();
    }

    public static class Response
    {
        public int status;

        public Map<String, List<String>> headers;

        public byte[] bytes;

        public String body()
        {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /**
         * Only the first value of a header; null when the header is absent.
         */
        public String header(String name)
        {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    public static class Client
    {
        /**
         * Each client has its own cookie store, so separate clients are separate visits.
         */
        private final CookieManager cookies = new CookieManager();

        private final String root;

        public Client()
        {
            this(null);
        }

        /** A client of the instance at root, or of the shared one for null. */
        public Client(String root)
        {
            this.root = root;
        }

        public Response get(String path, String... headers) throws Exception
        {
            return send("GET", path, null, headers);
        }

        public Response post(String path, String form, String... headers) throws Exception
        {
            return send("POST", path, form.getBytes(StandardCharsets.UTF_8), headers);
        }

        public Response send(String method, String path, byte[] body, String... headers) throws Exception
        {
            // base() is called here so the shared instance starts on a client's first request.
            URI uri = new URI((root == null ? base() : root) + path);
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Redirects come back as they are, so tests can check a 302 status and its Location.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            // The cookie store answers with a Cookie header for this URI, whose values are joined
            // with "; ".
            for (Map.Entry<String, List<String>> e : cookies.get(uri, Collections.<String, List<String>> emptyMap()).entrySet())
                if (!e.getValue().isEmpty())
                    c.setRequestProperty(e.getKey(), String.join("; ", e.getValue()));
            // Extra headers come as name, value pairs and are set after the cookies, so a given
            // Cookie header replaces the stored ones.
            for (int i = 0; i < headers.length; i += 2)
                c.setRequestProperty(headers[i], headers[i + 1]);
            if (body != null)
            {
                c.setDoOutput(true);
                // A body without a Content-Type header is sent as a url-encoded form.
                if (c.getRequestProperty("Content-Type") == null)
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream())
                {
                    out.write(body);
                }
            }
            Response r = new Response();
            // Asking for the status sends the request.
            r.status = c.getResponseCode();
            r.headers = c.getHeaderFields();
            // Set-Cookie headers of the answer are stored, which carries the session to later
            // requests.
            cookies.put(uri, r.headers);
            // getInputStream throws for error statuses, so their body comes from the error stream;
            // when that is null the body is empty.
            InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream();
            r.bytes = in == null ? new byte[0] : readAll(in);
            return r;
        }

        /** Logs in through the base application's ajax login and returns its answer. */
        public Response login(String staffId) throws Exception
        {
            return post("/app?service=ajax&page=Home&listener=loginHome", "STAFF_ID=" + staffId + "&EPARCHY_CODE=0871");
        }
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read gives -1 at the end of the stream; the stream is closed once fully read.
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
