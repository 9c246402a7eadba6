package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the job board's REST API and the BTC price feed, which can't be had here. It serves
 * the posts of stubs/data/jobboard.json on 127.0.0.1: lists in pages of PAGE_SIZE, a post by id,
 * search in title and content, featured jobs, the last BTC price, and a solid PNG for each
 * thumbnail. An unknown id or a bad page number gets "status":"error".
 */
public class JobBoardServer {

    public static final int PAGE_SIZE = 5;

    protected final JsonObject data;
    protected HttpServer server;

    public JobBoardServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                JobBoardServer.class.getResourceAsStream("/jobboard.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Serves /api/, /btc and /images/ on 127.0.0.1 at the given port.
     */
    public HttpServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        // The price is read once from jobboard.json and never changes while the server runs,
        // whereas a live price feed reports the latest price on each request.
        server.createContext("/btc", exchange -> reply(exchange, data.get("btc")));
        server.createContext("/images/", this::image);
        server.start();
        return server;
    }

    protected void api(HttpExchange exchange) throws IOException {
        String branch = exchange.getRequestURI().getPath().substring("/api/".length()).replaceAll("/$", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body;
        try {
            switch (branch) {
                case "jobs":
                case "resumes":
                    // Without a page parameter, a list branch gives its first page.
                    int idx = Integer.parseInt(query.getOrDefault("page", "1"));
                    if (idx < 1) throw new NumberFormatException("page " + idx);
                    body = page(data.getAsJsonArray(branch), idx);
                    break;
                case "featured":
                    body = page(filter(data.getAsJsonArray("jobs"), null), 0);
                    break;
                case "get_post":
                    body = post(Integer.parseInt(query.get("id")));
                    break;
                case "get_search_results":
                    JsonArray posts = "resume".equals(query.get("post_type")) ? data.getAsJsonArray("resumes") : data.getAsJsonArray("jobs");
                    body = page(filter(posts, query.getOrDefault("search", "")), 0);
                    break;
                default:
                    body = error("Unknown method '" + branch + "'.");
            }
        } catch (NumberFormatException e) {
            body = error("Bad number: " + e.getMessage());
        }
        reply(exchange, body);
    }

    /**
     * Page idx of the posts (all of them when idx is 0), with the count of all posts and the number
     * of pages. A page past the last is empty.
     */
    protected JsonObject page(JsonArray posts, int idx) {
        int size = idx == 0 ? Math.max(1, posts.size()) : PAGE_SIZE;
        JsonArray all = withThumbnails(posts);
        JsonArray shown = new JsonArray();
        for (int i = (Math.max(idx, 1) - 1) * size; i < Math.min(all.size(), Math.max(idx, 1) * size); i++) {
            shown.add(all.get(i));
        }
        JsonObject body = ok();
        body.addProperty("count", posts.size());
        body.addProperty("pages", Math.max(1, (posts.size() + size - 1) / size));
        body.add("posts", shown);
        return body;
    }

    /**
     * Posts whose title or content holds the text (any case); with null, the featured ones.
     */
    protected JsonArray filter(JsonArray posts, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            boolean match = text == null ? post.has("featured")
                    : (post.get("title_plain").getAsString() + " " + post.get("content").getAsString())
                            .toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
            if (match) found.add(post);
        }
        return found;
    }

    protected JsonObject post(int id) {
        for (String list : new String[]{"jobs", "resumes"}) {
            for (JsonElement post : withThumbnails(data.getAsJsonArray(list))) {
                if (post.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject body = ok();
                    body.add("post", post);
                    return body;
                }
            }
        }
        return error("Not found.");
    }

    /**
     * Copies of the posts whose relative thumbnail paths point at this server.
     */
    protected JsonArray withThumbnails(JsonArray posts) {
        JsonArray copies = new JsonArray();
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject().deepCopy();
            if (post.has("thumbnail")) {
                post.addProperty("thumbnail", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + post.get("thumbnail").getAsString());
            }
            copies.add(post);
        }
        return copies;
    }

    /**
     * A solid square whose colour comes from the file name.
     */
    protected void image(HttpExchange exchange) throws IOException {
        // Any path under /images/ gets a picture here, even one that no post names, whereas a real
        // image host would answer a missing file with an error rather than a generated square.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((exchange.getRequestURI().getPath().hashCode() % 360) / 360f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    protected static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        return body;
    }

    protected static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("error", message);
        return body;
    }

    protected static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    protected static void reply(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, "application/json;charset=UTF-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
