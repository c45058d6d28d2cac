/*
 * Answers the app's requests on the JVM proxy ports using two MockWebServers. One takes plain
 * proxied http; the other answers CONNECT, then serves the tunnelled requests over TLS. Both hand
 * each request to answer(), which logs it first and then routes it by path: tv API calls go to
 * backend(), which keeps voters and votes in memory under the object's lock, and YouTube v3 calls
 * go to youtube(). Any other URL is looked up, as host plus path, in news.json feeds, then
 * pages.json, then images/ by its last segment, else it gets a 404. The data files are read again
 * for each request, so a test can rewrite them between calls.
 */
package com.drasato.mbctv.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * STAND-IN, not the real servers. It answers, on this machine, for every server the app talks to
 * and that can't be had here:
 * <ul>
 * <li>the channel's backend (apps.example and apps.media-api.example, /api_v3/api/tv/...):
 * event, candidates, addvoter, sendotp, vote, sliderlist, playlist, and the images under
 * /upload/;</li>
 * <li>the YouTube Data API v3 (www.googleapis.com/youtube/v3/activities and playlistItems);</li>
 * <li>the news RSS feeds, and the web pages that hold a live stream's link.</li>
 * </ul>
 * It works on a data folder (see stubs/sample-data): backend.json, youtube.json, news.json,
 * pages.json and images/. The app reaches it through the JVM's proxy settings: http.proxyPort
 * serves plain http, https.proxyPort answers CONNECT and serves TLS with the certificate that the
 * build makes for the run (tools/android-prepare.sh), trusted through javax.net.ssl.trustStore.
 * Each request is logged.
 */
public class StandInServer implements Closeable {

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File data;
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, Voter> voters = new LinkedHashMap<>();
    private final Map<String, Integer> votes = new HashMap<>();

    private static class Voter {
        int id;
        String event, phone, gender, otp;
        boolean voted;
    }

    public StandInServer(File dataFolder) {
        this.data = dataFolder;
    }

    /**
     * Starts plain http on the JVM's http.proxyPort and the TLS tunnel on https.proxyPort.
     */
    public void start() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        };
        http.setDispatcher(dispatcher);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                // Every connection to this port opens with CONNECT, then turns to TLS.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        https.useHttps(certificate(), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http.start(local, Integer.getInteger("http.proxyPort"));
        https.start(local, Integer.getInteger("https.proxyPort"));
    }

    /**
     * Every request so far, as "METHOD url", followed by " body" when it has one.
     */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * The OTP last sent to a voter.
     */
    public synchronized String otpOf(int voterId) {
        return voters.get(voterId).otp;
    }

    /**
     * How many votes a candidate of an event has.
     */
    public synchronized int votesOf(String event, String candidate) {
        return votes.getOrDefault(event + "/" + candidate, 0);
    }

    @Override
    public void close() throws IOException {
        http.shutdown();
        https.shutdown();
    }

    /**
     * The TLS side: the certificate that the build made for this run (target/stand-in/keys.p12,
     * beside the trust store that javax.net.ssl.trustStore names).
     */
    private static SSLSocketFactory certificate() throws Exception {
        File keys = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "keys.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private MockResponse answer(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        // A proxied http request names the whole URL; one through the TLS tunnel names the path.
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.get(target.startsWith("/")
                ? (request.getHandshake() != null ? "https://" : "http://") + request.getHeader("Host") + target
                : target);
        String body = request.getBody().readUtf8();
        String line = request.getMethod() + " " + url + (body.isEmpty() ? "" : " " + body);
        log.add(line);
        System.out.println("[stand-in] " + line);
        try {
            String path = url.encodedPath();
            if (path.startsWith("/api_v3/api/tv/")) {
                return backend(path.substring("/api_v3/api/tv/".length()), form(body));
            }
            if (url.host().equals("www.googleapis.com") && path.startsWith("/youtube/v3/")) {
                return youtube(path.substring("/youtube/v3/".length()), url);
            }
            JsonObject feed = section("news.json", "feeds").getAsJsonObject(url.host() + path);
            if (feed != null) {
                return new MockResponse().setHeader("Content-Type", "application/rss+xml; charset=utf-8").setBody(rss(feed));
            }
            JsonArray links = section("pages.json", "pages").getAsJsonArray(url.host() + path);
            if (links != null) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(page(links));
            }
            File image = new File(data, "images/" + url.pathSegments().get(url.pathSize() - 1));
            if (image.isFile()) {
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(Files.readAllBytes(image.toPath())));
            }
            return new MockResponse().setResponseCode(404).setBody("Not found");
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /**
     * Holds the server's lock, so a test that holds it keeps every answer drawn from data waiting.
     */
    private synchronized JsonObject read(String name) throws IOException {
        File file = new File(data, name);
        if (!file.isFile()) {
            return new JsonObject();
        }
        return GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    private JsonObject section(String file, String name) throws IOException {
        JsonObject section = read(file).getAsJsonObject(name);
        return section == null ? new JsonObject() : section;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(GSON.toJson(body));
    }

    private static JsonObject message(boolean error, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("message", message);
        return answer;
    }

    private synchronized MockResponse backend(String call, Map<String, String> form) throws IOException {
        JsonObject backend = read("backend.json");
        switch (call) {
            case "sliderlist": {
                JsonObject answer = new JsonObject();
                answer.add("sliders", backend.get("sliders"));
                return json(answer);
            }
            case "playlist": {
                JsonObject answer = new JsonObject();
                answer.add("playlists", backend.get("playlists"));
                return json(answer);
            }
            case "event": {
                JsonObject event = new JsonObject();
                event.addProperty("id", 0);
                event.addProperty("photo", "");
                for (JsonElement each : backend.getAsJsonArray("events")) {
                    if (each.getAsJsonObject().get("open").getAsBoolean()) {
                        event.add("id", each.getAsJsonObject().get("id"));
                        event.add("photo", each.getAsJsonObject().get("photo"));
                        break;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("event", event);
                return json(answer);
            }
            case "candidates": {
                JsonObject answer = new JsonObject();
                answer.add("candidates", event(backend, form.get("event")).get("candidates"));
                return json(answer);
            }
            case "addvoter": {
                String event = form.get("event"), phone = form.get("contactno");
                if (event(backend, event) == null) {
                    return json(message(true, "No such event"));
                }
                Voter voter = null;
                for (Voter each : voters.values()) {
                    if (each.event.equals(event) && each.phone.equals(phone)) {
                        voter = each;
                    }
                }
                if (voter != null && voter.voted) {
                    return json(message(true, "This number has already voted"));
                }
                if (voter == null) {
                    voter = new Voter();
                    voter.id = voters.size() + 1;
                    voter.event = event;
                    voter.phone = phone;
                    voters.put(voter.id, voter);
                }
                voter.gender = form.get("gender");
                return json(sendOtp(voter, "OTP sent to " + phone));
            }
            case "sendotp": {
                Voter voter = voters.get(Integer.valueOf(form.get("voterid")));
                return voter == null ? json(message(true, "No such voter")) : json(sendOtp(voter, "OTP sent again"));
            }
            case "vote": {
                Voter voter = voters.get(Integer.valueOf(form.get("voter")));
                if (voter == null || !voter.event.equals(form.get("event"))) {
                    return json(message(true, "No such voter"));
                }
                if (voter.voted) {
                    return json(message(true, "You have already voted"));
                }
                voter.voted = true;
                votes.merge(voter.event + "/" + form.get("candidate"), 1, Integer::sum);
                return json(message(false, "Thank you for your vote"));
            }
            default:
                return new MockResponse().setResponseCode(404).setBody("No such call");
        }
    }

    private static JsonObject event(JsonObject backend, String id) {
        for (JsonElement each : backend.getAsJsonArray("events")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject sendOtp(Voter voter, String text) {
        voter.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        JsonObject answer = message(false, text);
        answer.addProperty("otp", Long.parseLong(voter.otp));
        answer.addProperty("voterid", voter.id);
        return answer;
    }

    /**
     * activities of a channel and playlistItems of a playlist, in YouTube's shape, at most
     * maxResults (5 by default, 50 at most).
     */
    private MockResponse youtube(String resource, HttpUrl url) throws IOException {
        String key = url.queryParameter("key");
        if (key == null || key.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 403);
            error.addProperty("message", "The request is missing a valid API key.");
            error.addProperty("status", "PERMISSION_DENIED");
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            return json(answer).setResponseCode(403);
        }
        String max = url.queryParameter("maxResults");
        int limit = Math.min(max == null ? 5 : Integer.parseInt(max), 50);
        JsonArray items = new JsonArray();
        JsonObject youtube = read("youtube.json");
        boolean activities = resource.equals("activities");
        if (!activities && !resource.equals("playlistItems")) {
            return new MockResponse().setResponseCode(404).setBody("No such resource");
        }
        // The part parameter is ignored: activities always carry snippet and contentDetails, and
        // playlist items only snippet. The YouTube Data API requires part and returns just the
        // parts it names.
        String owner = url.queryParameter(activities ? "channelId" : "playlistId");
        List<JsonElement> stored = new ArrayList<>();
        youtube.getAsJsonArray(resource).forEach(stored::add);
        if (activities) {
            // A channel's activities come newest first; playlist items keep their playlist order.
            stored.sort((a, b) -> b.getAsJsonObject().get("publishedAt").getAsString()
                    .compareTo(a.getAsJsonObject().get("publishedAt").getAsString()));
        }
        for (JsonElement element : stored) {
            JsonObject video = element.getAsJsonObject();
            // Items beyond the limit are dropped, and the answer has no nextPageToken or pageInfo,
            // unlike the YouTube Data API, which pages its results.
            if (items.size() == limit || !video.get(activities ? "channelId" : "playlistId").getAsString().equals(owner)) {
                continue;
            }
            JsonObject snippet = new JsonObject();
            snippet.add("publishedAt", video.get("publishedAt"));
            snippet.add("title", video.get("title"));
            if (video.has("thumbnail")) {
                JsonObject thumbnails = new JsonObject();
                // Every size gets the same URL and no width or height, whereas YouTube gives each
                // size its own image and dimensions.
                for (String size : new String[]{"default", "medium", "high"}) {
                    JsonObject thumbnail = new JsonObject();
                    thumbnail.add("url", video.get("thumbnail"));
                    thumbnails.add(size, thumbnail);
                }
                snippet.add("thumbnails", thumbnails);
            }
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#video");
            resourceId.add("videoId", video.get("videoId"));
            JsonObject item = new JsonObject();
            item.add("snippet", snippet);
            if (activities) {
                String type = video.get("type").getAsString();
                snippet.addProperty("channelId", owner);
                snippet.addProperty("type", type);
                JsonObject detail = new JsonObject();
                if (type.equals("upload")) {
                    detail.add("videoId", video.get("videoId"));
                } else {
                    detail.add("resourceId", resourceId);
                }
                JsonObject contentDetails = new JsonObject();
                contentDetails.add(type, detail);
                item.addProperty("kind", "youtube#activity");
                item.add("contentDetails", contentDetails);
            } else {
                snippet.addProperty("playlistId", owner);
                snippet.add("resourceId", resourceId);
                item.addProperty("kind", "youtube#playlistItem");
            }
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", activities ? "youtube#activityListResponse" : "youtube#playlistItemListResponse");
        answer.add("items", items);
        return json(answer);
    }

    private static String rss(JsonObject feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(escape(feed.get("title").getAsString())).append("</title>")
                .append("<link>").append(escape(feed.get("link").getAsString())).append("</link>");
        for (JsonElement element : feed.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            xml.append("\n<item>");
            for (String field : new String[]{"title", "link", "pubDate", "description"}) {
                xml.append('<').append(field).append('>').append(escape(item.get(field).getAsString()))
                        .append("</").append(field).append('>');
            }
            xml.append("</item>");
        }
        return xml.append("\n</channel></rss>\n").toString();
    }

    private static String page(JsonArray links) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Live</title></head><body>\n");
        for (JsonElement link : links) {
            String href = escape(link.getAsString());
            html.append("<p><a href=\"").append(href).append("\">").append(href).append("</a></p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
