/*
 * Stand-in for the app's news backend, which cannot be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) over news-data.json beside it. The app reaches it through the
 * developer-server setting, which sends every request here with its path kept. Each answer is
 * {"code": 0, "msg": "", "data": ...}; a failure has another code (1034: no login token, 1035: an
 * unknown one). Reports, device info, not-interested marks and uploaded logs are kept, and a test
 * reads them with received(path).
 */
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Each request goes through the synchronized handle, which reads the body (gunzipping it when
 * marked), merges the query string into one parameter object, turns the Login-Token header into a
 * user id and dispatches on the path to a helper. The helpers read and change the JSON loaded at
 * start as shared state: new comments and users are appended to its arrays, counts are changed in
 * place, and likes, tokens and not-interested marks live in the sets and maps beside it. A
 * helper's answer that already has a "code" is sent as it is; any other answer is wrapped as a
 * success. Since handle and received are both synchronized, one request at a time touches this
 * state.
 */
public final class NewsServer {
    /**
     * One page length, used both by the news feeds and by the comment lists.
     */
    private static final int PAGE_SIZE = 6;

    private final HttpServer server;
    private final JsonObject data;
    /**
     * Parameter objects kept per path by keep, in arrival order; received(path) hands out copies
     * of these lists.
     */
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    /**
     * Login token to user id; login adds an entry and logout removes it, and the map lives only in
     * memory, so tokens are lost when the server stops.
     */
    private final Map<String, Long> tokens = new HashMap<>();
    /**
     * Entries are "userId/commentId"; commentDetail splits them at the '/' to find the users who
     * liked a comment.
     */
    private final Set<String> likes = new HashSet<>();
    private final Set<Long> notInterested = new HashSet<>();
    /**
     * One counter for both new comments and new users, so no two objects made by this server share
     * an id.
     */
    private long nextId = 10000;

    private NewsServer(int port) throws IOException {
        // The data file is a resource in this class's package; if it is absent, in is null and the
        // reader constructor throws.
        try (InputStream in = NewsServer.class.getResourceAsStream("news-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Bound to loopback only; a backlog of 0 lets the system choose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context at "/" sends every path to handle, which answers 404 itself for the
        // unknown ones.
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Port 0 takes a free one.
     */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port);
    }

    public static void main(String[] args) throws IOException {
        NewsServer newsServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("news server at http://127.0.0.1:" + newsServer.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bodies (the query for a GET) of the requests kept for a path, oldest first.
     */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> list = received.get(path);
        // A copy, so the caller's list does not grow as later requests arrive; the JSON objects in
        // it are still the kept ones.
        return list != null ? new ArrayList<>(list) : new ArrayList<JsonObject>();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        // An uploaded log is lines of JSON; every other body is one JSON object of parameters.
        JsonObject params = text.startsWith("{") && !path.equals("/v1/log")
                ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            // Query pairs are added after the body, so a query value replaces a body value with
            // the same key; a pair without '=' gets "" and only the value is URL-decoded.
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.addProperty(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String token = exchange.getRequestHeaders().getFirst("Login-Token");
        // A missing or unknown token leaves userId null; the reading paths still answer then, as
        // an anonymous user.
        Long userId = token != null ? tokens.get(token) : null;

        JsonElement answer;
        switch (path) {
            case "/v1/config":
                answer = config(params);
                break;
            case "/v1/user_recommand":
                // Without bottom_id the bound is -1, which feed treats as no bound, giving the
                // first page.
                answer = feed(params, params.has("bottom_id") ? params.get("bottom_id").getAsLong() : -1, true);
                break;
            case "/v1/news/more":
                answer = feed(params, params.get("start_id").getAsLong(), false);
                break;
            case "/v1/news/detail":
                answer = news(params.get("content_id").getAsLong());
                break;
            case "/v1/comment/list":
                answer = comments(userId, params.get("content_id").getAsLong(), 0, params);
                break;
            case "/v1/comment/reply_list":
                answer = comments(userId, 0, params.get("comment_id").getAsLong(), params);
                break;
            case "/v1/comment/detail":
                answer = commentDetail(userId, params.get("comment_id").getAsLong());
                break;
            case "/v1/comment/like":
                answer = like(userId, params.get("comment_id").getAsLong());
                break;
            case "/v1/comment/post":
            case "/v1/comment/reply":
            case "/v1/comment/delete":
            case "/v1/logout":
                // No header gives 1034; a header the server does not know, such as one from before
                // a logout or a restart, gives 1035.
                if (token == null || userId == null) {
                    answer = token == null ? failure(1034, "Please log in") : failure(1035, "Please log in again");
                } else if (path.equals("/v1/logout")) {
                    tokens.remove(token);
                    answer = new JsonObject();
                } else if (path.equals("/v1/comment/delete")) {
                    answer = deleteComment(userId, params.get("comment_id").getAsLong());
                } else {
                    answer = postComment(userId, params);
                }
                break;
            case "/v1/login/facebook":
                answer = login(params);
                break;
            case "/v1/nointerest":
                // Marked items are left out of every later feed page.
                notInterested.add(params.get("content_id").getAsLong());
                answer = keep(path, params);
                break;
            case "/v1/log":
                // For a log the parameters stay empty, so the raw body is kept under "lines".
                params.addProperty("lines", text);
                answer = keep(path, params);
                break;
            case "/v1/device_info":
            case "/v1/read_activity":
            case "/v1/report/click":
            case "/v1/report/read_time":
            case "/v1/report/share":
                answer = keep(path, params);
                break;
            default:
                // Unknown paths get 404 with no body (length -1).
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        // Failure objects carry "code" and pass through unchanged; everything else, even an empty
        // object or an array, becomes the data of a code-0 envelope.
        JsonObject envelope = answer.isJsonObject() && answer.getAsJsonObject().has("code")
                ? answer.getAsJsonObject() : success(answer);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read gives 0 or -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A parameter as text; "" when it is missing or null.
     */
    private static String string(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject success(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("msg", "");
        envelope.add("data", data);
        return envelope;
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        return envelope;
    }

    private JsonObject keep(String path, JsonObject params) {
        List<JsonObject> list = received.get(path);
        if (list == null) {
            received.put(path, list = new ArrayList<>());
        }
        list.add(params);
        return new JsonObject();
    }

    /**
     * The channel lists are sent only when the app's copy is older or the app asks for them.
     */
    private JsonObject config(JsonObject params) {
        // A deep copy, so adding cidinfo and uid never changes the stored config.
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        JsonObject cidinfo = new JsonObject();
        int version = data.get("channel_version").getAsInt();
        cidinfo.addProperty("catlist_ver", version);
        // Both parameters must be present. For example, with the server at version 4, an app
        // sending 3 gets the lists; an app sending 4 with config_changed false gets only
        // catlist_ver.
        if (params.get("config_changed").getAsBoolean() || params.get("channel_version").getAsInt() != version) {
            cidinfo.add("cids", data.get("channels"));
            cidinfo.add("other_cids", data.get("other_channels"));
        }
        config.add("cidinfo", cidinfo);
        // The uid comes from the hash of unique_id, so the same device id always gets the same
        // uid.
        config.addProperty("uid", "u" + Integer.toHexString(string(params, "unique_id").hashCode()));
        return config;
    }

    /**
     * News of a channel (all of them for home) newest first. A refresh gives the page newer than
     * the app's newest item; load-more the page older than its oldest.
     */
    private JsonArray feed(JsonObject params, long id, boolean newer) {
        String cid = string(params, "cid");
        JsonArray page = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject news = element.getAsJsonObject();
            long contentId = news.get("content_id").getAsLong();
            // Items are taken in the data file's order and the first PAGE_SIZE matches win; for
            // example, a refresh with bottom_id 105 gives up to 6 items of the channel whose
            // content_id is above 105, and a load-more with start_id 105 gives up to 6 below it.
            if ((cid.isEmpty() || cid.equals(news.get("cid").getAsString()))
                    && !notInterested.contains(contentId)
                    && (id < 0 || (newer ? contentId > id : contentId < id)) && page.size() < PAGE_SIZE) {
                page.add(news);
            }
        }
        return page;
    }

    /**
     * The item of the data array (news, users or comments) whose key is id, or null.
     */
    private JsonObject find(String array, String key, long id) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            // The first matching item is returned.
            if (element.getAsJsonObject().get(key).getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject news(long contentId) {
        JsonObject news = find("news", "content_id", contentId);
        // An unknown id gives a failure object, which handle passes on as the answer.
        return news != null ? news : failure(1004, "News not found");
    }

    private JsonObject user(long id) {
        return find("users", "id", id);
    }

    private JsonObject comment(long id) {
        return find("comments", "id", id);
    }

    /**
     * A comment as the app sees it: with its author and whether this user liked it.
     */
    private JsonObject view(Long userId, JsonObject comment) {
        // A deep copy, so the added user and liked fields never stay on the stored comment.
        JsonObject view = comment.deepCopy();
        view.add("user", user(comment.get("user_id").getAsLong()));
        // With no user the key is "null/<id>", which like never adds, so liked is false.
        view.addProperty("liked", likes.contains(userId + "/" + comment.get("id").getAsLong()));
        return view;
    }

    /**
     * The comments of an article (replyTo 0) or the replies to a comment, newest first, a page at
     * a time; the page token is the offset of the next page, "" after the last. The first page of
     * an article also carries its most liked comments as hot comments.
     */
    private JsonObject comments(Long userId, long contentId, long replyTo, JsonObject params) {
        String pageToken = string(params, "page_token");
        int offset = pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        List<JsonObject> all = new ArrayList<>();
        JsonArray comments = data.getAsJsonArray("comments");
        // Walking the array backwards gives newest first, since postComment appends.
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject comment = comments.get(i).getAsJsonObject();
            if (replyTo != 0 ? comment.get("reply_to").getAsLong() == replyTo
                    : onArticle(comment) && comment.get("content_id").getAsLong() == contentId) {
                all.add(comment);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + PAGE_SIZE; i++) {
            page.add(view(userId, all.get(i)));
        }
        JsonArray hot = new JsonArray();
        if (offset == 0 && replyTo == 0) {
            for (JsonObject comment : all) {
                // Hot comments are the first three, in that newest-first order, with at least 10
                // likes, not a sort by like count.
                if (comment.get("like_num").getAsInt() >= 10 && hot.size() < 3) {
                    hot.add(view(userId, comment));
                }
            }
        }
        JsonObject wrapper = new JsonObject();
        // For example, with 14 comments, offset 0 gives items 0 to 5 and token "6"; offset 12
        // gives items 12 and 13 and token "", because 18 is not below 14.
        wrapper.addProperty("page_token", offset + PAGE_SIZE < all.size() ? String.valueOf(offset + PAGE_SIZE) : "");
        wrapper.add("comments", page);
        wrapper.add("hot_comments", hot);
        return wrapper;
    }

    private JsonObject commentDetail(Long userId, long commentId) {
        JsonObject comment = comment(commentId);
        if (comment == null) {
            return failure(1005, "Comment not found");
        }
        JsonArray likeUsers = new JsonArray();
        // Scans every like; like_users follows the set's iteration order, not the order the likes
        // came in.
        for (String like : likes) {
            if (like.endsWith("/" + commentId)) {
                likeUsers.add(user(Long.parseLong(like.substring(0, like.indexOf('/')))));
            }
        }
        JsonObject detail = new JsonObject();
        detail.add("comment", view(userId, comment));
        detail.add("like_users", likeUsers);
        return detail;
    }

    private JsonObject like(Long userId, long commentId) {
        JsonObject comment = comment(commentId);
        if (comment == null) {
            return failure(1005, "Comment not found");
        }
        // An anonymous like always adds one; a logged-in user's like counts only the first time
        // for each comment.
        if (userId == null || likes.add(userId + "/" + commentId)) {
            comment.addProperty("like_num", comment.get("like_num").getAsInt() + 1);
        }
        return new JsonObject();
    }

    /**
     * Whether a comment shows among its article's comments: one on the article, or a reply also
     * posted to the article (to_article).
     */
    private static boolean onArticle(JsonObject comment) {
        return comment.get("reply_to").getAsLong() == 0
                || comment.has("to_article") && comment.get("to_article").getAsBoolean();
    }

    /**
     * Adds step to the reply count of a reply's parent, and to the article's comment count when
     * the comment shows there.
     */
    private void count(JsonObject comment, int step) {
        JsonObject parent = comment(comment.get("reply_to").getAsLong());
        if (parent != null) {
            parent.addProperty("reply_num", parent.get("reply_num").getAsInt() + step);
        }
        JsonObject news = news(comment.get("content_id").getAsLong());
        // news gives a failure object with "code" when the article is unknown, and then no count
        // is changed.
        if (onArticle(comment) && !news.has("code")) {
            news.addProperty("comment_num", news.get("comment_num").getAsInt() + step);
        }
    }

    /**
     * A new comment on an article, or a reply (with comment_id) that counts on its parent.
     */
    private JsonObject postComment(long userId, JsonObject params) {
        long contentId = params.get("content_id").getAsLong();
        long replyTo = params.has("comment_id") ? params.get("comment_id").getAsLong() : 0;
        JsonObject parent = replyTo > 0 ? comment(replyTo) : null;
        // An unknown article also answers 1005.
        if (news(contentId).has("code") || (replyTo > 0 && parent == null)) {
            return failure(1005, "Comment not found");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId++);
        comment.addProperty("content_id", contentId);
        comment.addProperty("reply_to", replyTo);
        comment.addProperty("user_id", userId);
        comment.addProperty("content", string(params, "content"));
        // Seconds since the epoch.
        comment.addProperty("create_time", System.currentTimeMillis() / 1000);
        comment.addProperty("like_num", 0);
        comment.addProperty("reply_num", 0);
        // Decides, through onArticle, whether a reply is listed and counted on its article.
        comment.addProperty("to_article", params.has("to_article") && params.get("to_article").getAsBoolean());
        data.getAsJsonArray("comments").add(comment);
        // Runs after the append, and deleteComment undoes it with -1.
        count(comment, 1);
        return view(userId, comment);
    }

    private JsonObject deleteComment(long userId, long commentId) {
        JsonObject comment = comment(commentId);
        // Both an unknown comment and someone else's comment give 1006.
        if (comment == null || comment.get("user_id").getAsLong() != userId) {
            return failure(1006, "Only your own comments can be deleted");
        }
        data.getAsJsonArray("comments").remove(comment);
        count(comment, -1);
        return new JsonObject();
    }

    /**
     * A Facebook account signs in as the user with its Facebook id, made on first sign-in.
     */
    private JsonObject login(JsonObject params) {
        String fbId = params.get("id").getAsString();
        JsonObject user = null;
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject known = element.getAsJsonObject();
            // The loop does not stop at a match, so if several users share a Facebook id the last
            // one wins.
            if (known.has("fb_id") && known.get("fb_id").getAsString().equals(fbId)) {
                user = known;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId++);
            user.addProperty("fb_id", fbId);
            user.addProperty("nickname", string(params, "name"));
            user.addProperty("avatar", string(params, "avatar"));
            data.getAsJsonArray("users").add(user);
        }
        // Every login makes a new token; tokens from earlier logins of the same user stay valid.
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsLong());
        JsonObject result = new JsonObject();
        result.addProperty("login_token", token);
        result.add("user", user);
        return result;
    }
}
