package apiserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend API (the paths of ApiUrls, answered in the AbsResponse envelope),
 * which can't be had. A JDK HTTP server on 127.0.0.1 with its state in memory, started from
 * apiserver/seed.json. Point the app at it with the preference BaseUrl_KEY = getBaseUrl().
 *
 * Each area of the API is one routes class; all are registered in {@link #registerRoutes}.
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Store store;
    private AuthRoutes auth;

    private ApiServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = new Store(baseUrl);
    }

    /** Starts the server on 127.0.0.1:port; port 0 takes a free one. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        ApiServer server = new ApiServer(http, executor);
        Router router = new Router(server);
        server.registerRoutes(router);
        http.createContext("/", router);
        http.start();
        return server;
    }

    /** The one place where the areas add their paths. */
    private void registerRoutes(Router router) {
        auth = new AuthRoutes(store);
        auth.register(router);
        new AppRoutes(store).register(router);
        LessonRoutes lessons = new LessonRoutes(store);
        lessons.register(router);
        new BodyRoutes(store, lessons).register(router);
        SocialRoutes social = new SocialRoutes(store);
        new TeamRoutes(store, social).register(router);
        new SettingsRoutes(store).register(router);
        new RunRoutes(store).register(router);
        social.register(router);
        new ArticleRoutes(store, social).register(router);
        new PlayRoutes(store).register(router);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public Store getStore() {
        return store;
    }

    /**
     * The verification code last sent to this phone by /code (what the user would read in the
     * text message), or null. Only here, never over HTTP.
     */
    public String lastCode(String phone) {
        return auth.lastCode(phone);
    }

    /** The text drawn in the image code with this id, or null. Only here, never over HTTP. */
    public String imageCode(String id) {
        return auth.imageCode(id);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Starts the server on the port given as the first argument (default 18080). Sent
     * verification codes are printed, as the phone would show them.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = start(port);
        server.auth.smsLog = System.out;
        System.out.println("API server at " + server.getBaseUrl());
    }
}
