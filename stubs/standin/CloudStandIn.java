// Stand-in for the vendor's cloud servers (not a library; the servers are not rebuilt): the app API
// (check-update, device slides, feedback report), package downloads, the log upload host, and the
// speech-activation licence server, which always refuses. Answers from the files and state it holds.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use: {@code CloudStandIn cloud = new CloudStandIn().start();
 * System.setProperty("cloud.base.url", cloud.baseUrl());} then fill it with addFirmware / addApp /
 * setSlides / setSsidPrefixes and read what the app sent with reports() / uploads(); stop() at the end.
 * Start command: {@code java standin.CloudStandIn [folder] [port]} serves a folder laid out as
 * packages/<package>/<versionCode>_<version>/<file> (+ desc.txt) and prints its base URL.
 */
public final class CloudStandIn {
    private final File root;
    private final CloudPackages packages;
    private final CloudSlides slides;
    private final CloudInbox inbox = new CloudInbox();
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean garbled;

    /** Keeps its files in a new temporary folder. */
    public CloudStandIn() throws IOException {
        this(Files.createTempDirectory("cloud-standin").toFile());
    }

    /** Serves (and adds to) the packages already under root/packages. */
    public CloudStandIn(File root) {
        this.root = root;
        this.packages = new CloudPackages(new File(root, "packages"));
        this.slides = new CloudSlides(new File(root, "slides"));
    }

    public CloudStandIn start() throws IOException {
        return start(0);
    }

    /** Listens on 127.0.0.1:port (0: a free port). */
    public synchronized CloudStandIn start(int port) throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new CloudRoutes(this));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/": the value for the "cloud.base.url" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Where the device's speech URL should point: the licence server, which refuses. */
    public String speechActivateUrl() {
        return baseUrl() + "device";
    }

    /** The log upload host: objects are PUT to ossEndpoint() + key. */
    public String ossEndpoint() {
        return baseUrl() + "oss/";
    }

    public File root() {
        return root;
    }

    // ---- what it holds ----

    public File addFirmware(String pkg, int versionCode, String version, String desc, String fileName,
                            byte[] content) throws IOException {
        return packages.add(pkg, versionCode, version, desc, fileName, content);
    }

    public File addFirmware(String pkg, int versionCode, String version, String desc, File source)
            throws IOException {
        return packages.add(pkg, versionCode, version, desc, source.getName(), Files.readAllBytes(source.toPath()));
    }

    public File addApp(String pkg, int versionCode, String version, String desc, String fileName,
                       byte[] content) throws IOException {
        return packages.add(pkg, versionCode, version, desc, fileName, content);
    }

    public File addApp(String pkg, int versionCode, String version, String desc, File source)
            throws IOException {
        return packages.add(pkg, versionCode, version, desc, source.getName(), Files.readAllBytes(source.toPath()));
    }

    /** Slides for one device key (product, or product_language); "" or null for every device. */
    public void setSlides(String device, List<CloudSlides.Slide> list) throws IOException {
        slides.set(device, list);
    }

    public void setSlides(List<CloudSlides.Slide> list) throws IOException {
        slides.set("", list);
    }

    /**
     * Publishes the SSID-prefix list as a new version of the "waycam.wifi.head.list" package (one
     * comma-separated line in a .txt file named after its version) unless it equals the newest one.
     */
    public synchronized File setSsidPrefixes(List<String> prefixes) throws IOException {
        byte[] content = String.join(",", prefixes).getBytes(StandardCharsets.UTF_8);
        CloudPackages.Entry newest = packages.newest(CloudPackages.WIFI_LIST_PACKAGE);
        if (newest != null && Arrays.equals(Files.readAllBytes(newest.file.toPath()), content)) {
            return newest.file;
        }
        int code = newest == null ? 1 : newest.versionCode + 1;
        return packages.add(CloudPackages.WIFI_LIST_PACKAGE, code, "1." + code,
                "SSID prefixes: " + prefixes.size(), "wifi_head_list_" + code + ".txt", content);
    }

    public File setSsidPrefixes(String... prefixes) throws IOException {
        return setSsidPrefixes(Arrays.asList(prefixes));
    }

    /** Fault mode for tests: API replies are sent cut in half (a body the app cannot parse). */
    public void setGarbledReplies(boolean on) {
        garbled = on;
    }

    boolean isGarbled() {
        return garbled;
    }

    // ---- what it received ----

    /** Feedback reports, each the fields of one POST (query and form or JSON body). */
    public List<Map<String, String>> reports() {
        return inbox.reports();
    }

    /** Uploaded objects (key to content), e.g. the feedback log. */
    public Map<String, byte[]> uploads() {
        return inbox.uploads();
    }

    /** The query parameters of each (refused) speech-activation request. */
    public List<Map<String, String>> speechRequests() {
        return inbox.speechRequests();
    }

    CloudPackages packages() {
        return packages;
    }

    CloudSlides slides() {
        return slides;
    }

    CloudInbox inbox() {
        return inbox;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = args.length > 0 ? new CloudStandIn(new File(args[0])) : new CloudStandIn();
        cloud.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        System.out.println("cloud.base.url=" + cloud.baseUrl() + " (files in " + cloud.root() + ")");
        Thread.currentThread().join();
    }
}
