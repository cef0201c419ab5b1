// Stands in for the app's own backend (the API behind network.RetrofitInterface): serves every
// endpoint from stubs/data/seed.json and the files of stubs/data/media/ on loopback, and keeps
// posted comments, replies, deletions and sign-ups in memory while it runs.
package com.lanlatia.mypet.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final int PAGE_SIZE = 3;
    private static final Path DATA = Paths.get("stubs", "data");
    private static StubServer instance;

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> shortVideos = new LinkedHashMap<>();
    private final Map<String, JsonObject> longVideos = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Cmt> comments = new ArrayList<>();
    private JsonObject seed;
    private HttpServer server;
    private String base;
    private int lastCommentId;

    static class User {
        int id;
        String uid, name, image, token;
    }

    static class Cmt {
        int id;
        String store, video, comment, to;
        Integer parent;
        int user;
        @SerializedName("created_at")
        String createdAt;
    }

    public static synchronized StubServer startOnce() {
        if (instance == null) {
            StubServer s = new StubServer();
            try {
                s.start();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            instance = s;
            System.setProperty("mypet.server.url", s.base);
        }
        return instance;
    }

    public String baseUrl() {
        return base;
    }

    private void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        load();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it, so a daemon
        // starter keeps the server from holding the JVM open.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void load() throws IOException {
        String text = new String(Files.readAllBytes(DATA.resolve("seed.json")), StandardCharsets.UTF_8);
        seed = gson.fromJson(text.replace("{base}", base), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("short_videos")) {
            shortVideos.put(e.getAsJsonObject().get("video_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("long_videos")) {
            longVideos.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (User u : gson.fromJson(seed.get("users"), User[].class)) {
            users.put(u.id, u);
        }
        comments.addAll(Arrays.asList(gson.fromJson(seed.get("comments"), Cmt[].class)));
        for (Cmt c : comments) {
            lastCommentId = Math.max(lastCommentId, c.id);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            Matcher m = match("GET media/([^/]+)", ex.getRequestMethod() + " " + path);
            if (m != null) {
                media(ex, m.group(1));
            } else {
                synchronized (this) {
                    route(ex, ex.getRequestMethod() + " " + path, params);
                }
            }
        } catch (Exception e) {
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String req, Map<String, String> p) throws IOException {
        Matcher m;
        if (req.equals("GET tiktok/hot")) {
            feed(ex, "hot_pages", shortVideos, p.get("next_cursor"));
        } else if (req.equals("GET video/trending")) {
            feed(ex, "trending_pages", longVideos, p.get("next_cursor"));
        } else if (req.equals("GET pet/tiktok/language")) {
            JsonObject o = new JsonObject();
            JsonArray keys = new JsonArray();
            JsonArray names = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("languages")) {
                keys.add(e.getAsJsonObject().get("key"));
                names.add(e.getAsJsonObject().get("country"));
            }
            o.add("language", keys);
            o.add("country", names);
            json(ex, 200, o);
        } else if ((m = match("GET pet/tiktok/language/([^/]+)/video", req)) != null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : shortVideos.values()) {
                if (v.get("language").getAsString().equals(m.group(1))) {
                    list.add(v);
                }
            }
            if (list.isEmpty()) {
                text(ex, 404, "unknown language");
            } else {
                page(ex, list, p.get("page"));
            }
        } else if (req.equals("GET pet/tiktok/videos/similar")) {
            similar(ex, "similar_short", shortVideos.get(String.valueOf(p.get("videoId"))), shortVideos, p.get("page"));
        } else if (req.equals("GET pet/videos/long/similar")) {
            similar(ex, "similar_long", longVideo(p.get("videoId")), longByVideoId(), p.get("page"));
        } else if ((m = match("GET pet/(tiktok|long/video)/([^/]+)/comments/get", req)) != null) {
            String store = store(m.group(1));
            if (!videoExists(store, m.group(2))) {
                text(ex, 404, "unknown video");
                return;
            }
            JsonArray data = new JsonArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Cmt c = comments.get(i);
                if (c.store.equals(store) && c.video.equals(m.group(2)) && c.parent == null) {
                    data.add(toJson(c));
                }
            }
            list(ex, data);
        } else if ((m = match("POST pet/(tiktok|long/video)/([^/]+)/comments", req)) != null) {
            String store = store(m.group(1));
            if (!videoExists(store, m.group(2))) {
                text(ex, 404, "unknown video");
            } else {
                post(ex, store, m.group(2), null, p);
            }
        } else if ((m = match("GET pet/(tiktok|long/video)/comment/([^/]+)/reply/get", req)) != null) {
            Cmt parent = find(store(m.group(1)), m.group(2));
            if (parent == null) {
                text(ex, 404, "unknown comment");
                return;
            }
            JsonArray data = new JsonArray();
            for (Cmt c : comments) {
                if (parent.id == (c.parent == null ? -1 : c.parent)) {
                    data.add(toJson(c));
                }
            }
            list(ex, data);
        } else if ((m = match("POST pet/(tiktok|long/video)/comment/([^/]+)/reply", req)) != null) {
            Cmt parent = find(store(m.group(1)), m.group(2));
            if (parent == null) {
                text(ex, 404, "unknown comment");
            } else {
                // A reply to a reply joins the thread of the top comment.
                post(ex, parent.store, parent.video, parent.parent != null ? parent.parent : parent.id, p);
            }
        } else if ((m = match("DELETE pet/(tiktok|long/video)/comment/([^/]+)/destroy", req)) != null) {
            Cmt c = find(store(m.group(1)), m.group(2));
            if (c == null) {
                text(ex, 404, "unknown comment");
                return;
            }
            for (Iterator<Cmt> it = comments.iterator(); it.hasNext(); ) {
                Cmt o = it.next();
                if (o == c || (o.parent != null && o.parent == c.id)) {
                    it.remove();
                }
            }
            text(ex, 200, "done");
        } else if (req.equals("POST user/login/fg")) {
            login(ex, p);
        } else if ((m = match("GET user/logout/(.*)", req)) != null) {
            User u = user(m.group(1));
            if (u == null) {
                text(ex, 404, "unknown user");
            } else {
                u.token = null;
                text(ex, 200, "done");
            }
        } else if (req.equals("GET youtube/resolve")) {
            for (JsonObject v : longVideos.values()) {
                if (v.get("video_id").getAsString().equals(p.get("v"))
                        && v.get("play_url").getAsString().contains("youtube.com")) {
                    text(ex, 200, base + "media/" + v.get("file").getAsString());
                    return;
                }
            }
            text(ex, 404, "unknown video");
        } else if ((m = match("GET play/([^/]+)", req)) != null) {
            JsonObject v = shortVideos.containsKey(m.group(1)) ? shortVideos.get(m.group(1)) : longByVideoId().get(m.group(1));
            if (v == null) {
                text(ex, 404, "unknown video");
            } else {
                ex.getResponseHeaders().set("Location", base + "media/" + v.get("file").getAsString());
                ex.sendResponseHeaders(302, -1);
            }
        } else {
            text(ex, 404, "no such endpoint: " + req);
        }
    }

    // The first page is asked for with no cursor (or "" or "default"); each page names the next
    // one's cursor, and the last page names "".
    private void feed(HttpExchange ex, String pagesKey, Map<String, JsonObject> videos, String cursor) throws IOException {
        JsonArray pages = seed.getAsJsonArray(pagesKey);
        int index = -1;
        if (cursor == null || cursor.isEmpty() || cursor.equals("default")) {
            index = 0;
        }
        for (int i = 0; i < pages.size() && index < 0; i++) {
            if (pages.get(i).getAsJsonObject().get("cursor").getAsString().equals(cursor)) {
                index = i;
            }
        }
        if (index < 0) {
            text(ex, 404, "unknown cursor");
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonElement id : pages.get(index).getAsJsonObject().getAsJsonArray("videos")) {
            data.add(publicCopy(videos.get(id.getAsString())));
        }
        String next = index + 1 < pages.size() ? pages.get(index + 1).getAsJsonObject().get("cursor").getAsString() : "";
        videoPage(ex, data, next);
    }

    private void similar(HttpExchange ex, String mapKey, JsonObject video, Map<String, JsonObject> byVideoId, String page) throws IOException {
        if (video == null) {
            text(ex, 404, "unknown video");
            return;
        }
        List<JsonObject> list = new ArrayList<>();
        JsonArray ids = seed.getAsJsonObject(mapKey).getAsJsonArray(video.get("video_id").getAsString());
        if (ids != null) {
            for (JsonElement id : ids) {
                list.add(byVideoId.get(id.getAsString()));
            }
        }
        page(ex, list, page);
    }

    // Pages counted from 1; next_cursor names the next page number, or "" after the last.
    private void page(HttpExchange ex, List<JsonObject> list, String page) throws IOException {
        int n;
        try {
            n = page == null ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            text(ex, 400, "bad page");
            return;
        }
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (n - 1) * PAGE_SIZE); i < Math.min(list.size(), n * PAGE_SIZE); i++) {
            data.add(publicCopy(list.get(i)));
        }
        videoPage(ex, data, n >= 1 && n * PAGE_SIZE < list.size() ? String.valueOf(n + 1) : "");
    }

    private void videoPage(HttpExchange ex, JsonArray data, String next) throws IOException {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("next_cursor", next);
        json(ex, 200, o);
    }

    private JsonObject publicCopy(JsonObject video) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : video.entrySet()) {
            if (!e.getKey().equals("file")) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    private JsonObject longVideo(String idOrVideoId) {
        JsonObject v = longVideos.get(String.valueOf(idOrVideoId));
        return v != null ? v : longByVideoId().get(idOrVideoId);
    }

    private Map<String, JsonObject> longByVideoId() {
        Map<String, JsonObject> map = new HashMap<>();
        for (JsonObject v : longVideos.values()) {
            map.put(v.get("video_id").getAsString(), v);
        }
        return map;
    }

    private static String store(String pathPart) {
        return pathPart.equals("tiktok") ? "tiktok" : "long";
    }

    // Short-video comments are keyed by video_id; a long video of type "tiktok" keeps its
    // comments there too, keyed by its id, as the app sends it.
    private boolean videoExists(String store, String video) {
        return store.equals("tiktok") ? shortVideos.containsKey(video) || longVideos.containsKey(video) : longVideos.containsKey(video);
    }

    private Cmt find(String store, String id) {
        for (Cmt c : comments) {
            if (c.store.equals(store) && String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    private User user(String id) {
        try {
            return users.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void post(HttpExchange ex, String store, String video, Integer parent, Map<String, String> p) throws IOException {
        User u = user(p.get("user_id"));
        String text = p.get("comment");
        if (u == null) {
            text(ex, 400, "unknown user");
        } else if (text == null || text.trim().isEmpty()) {
            text(ex, 400, "empty comment");
        } else {
            Cmt c = new Cmt();
            c.id = ++lastCommentId;
            c.store = store;
            c.video = video;
            c.parent = parent;
            c.user = u.id;
            c.comment = text;
            c.to = parent == null ? null : p.get("toCommenterName");
            c.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            comments.add(c);
            json(ex, 200, toJson(c));
        }
    }

    // The JSON names of model.comment.Comment and Commenter. is_reply is 1 on a comment that has
    // replies.
    private JsonObject toJson(Cmt c) {
        boolean hasReplies = false;
        for (Cmt o : comments) {
            hasReplies |= o.parent != null && o.parent == c.id;
        }
        User u = users.get(c.user);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("commenter_id", String.valueOf(c.user));
        o.addProperty("commenter_type", "user");
        o.addProperty("commentable_type", c.store);
        o.addProperty("commentable_id", c.video);
        o.addProperty("comment", c.comment);
        o.addProperty("approved", true);
        o.addProperty("child_id", c.parent);
        o.addProperty("is_reply", hasReplies ? 1 : 0);
        o.addProperty("created_at", c.createdAt);
        o.addProperty("updated_at", c.createdAt);
        o.addProperty("to_commenter_name", c.to);
        JsonObject commenter = new JsonObject();
        commenter.addProperty("id", u.id);
        commenter.addProperty("image", u.image);
        commenter.addProperty("name", u.name);
        o.add("commenter", commenter);
        return o;
    }

    private void list(HttpExchange ex, JsonArray data) throws IOException {
        JsonObject o = new JsonObject();
        o.add("data", data);
        json(ex, 200, o);
    }

    // Signs up a new uid or updates a known one; answers the user id the other calls take.
    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        String uid = p.get("user_id");
        if (uid == null || uid.isEmpty()) {
            text(ex, 400, "missing user_id");
            return;
        }
        User u = null;
        for (User o : users.values()) {
            if (uid.equals(o.uid)) {
                u = o;
            }
        }
        if (u == null) {
            u = new User();
            u.id = users.isEmpty() ? 1 : Collections.max(users.keySet()) + 1;
            u.uid = uid;
            users.put(u.id, u);
        }
        if (p.get("name") != null) {
            u.name = p.get("name");
        }
        if (p.get("image") != null) {
            u.image = p.get("image");
        }
        u.token = p.get("firebase_token");
        text(ex, 200, String.valueOf(u.id));
    }

    // Serves a file with its length, and the "Range: bytes=a-[b]" form for resumed downloads.
    private void media(HttpExchange ex, String name) throws IOException {
        Path file = DATA.resolve("media").resolve(name);
        if (name.startsWith(".") || !Files.isRegularFile(file)) {
            text(ex, 404, "no such file");
            return;
        }
        byte[] all = Files.readAllBytes(file);
        int from = 0;
        int to = all.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, m != null && m.matches() ? 206 : 200, Arrays.copyOfRange(all, from, to + 1));
    }

    private static Matcher match(String regex, String req) {
        Matcher m = Pattern.compile(regex).matcher(req);
        return m.matches() ? m : null;
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
