/*
 * Stand-in for the video ad SDK's server, which is not rebuilt here: a small HTTP server on
 * 127.0.0.1 answering the SDK's endpoints under /v2/ from the request and its own ads: access tokens
 * (auth/token/), suggestions for a zone (suggestions/), the caching strategy (strategies/caching),
 * tracker reports (suggestions/tracker/done/), state changes (suggestions/<id>/status/), rewards
 * (suggestions/get-reward), the ads' videos (media/<name>) and call-to-action pages (cta/<id>).
 * Requests other than the token's and the media's need a token it handed out. The program's
 * meta-data "tapsell_base_url" points at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public class SuggestionServer implements HttpHandler
{
    /** One request the server took: method, path, headers (lower-case names) and body. */
    public static class Request
    {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body)
        {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String base;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<String[]>> ads = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> missingMedia = ConcurrentHashMap.newKeySet();
    private final Deque<Integer> nextStatuses = new ConcurrentLinkedDeque<>();
    private volatile boolean cachingAllowed = true;

    public SuggestionServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port + "/v2/";
        server.createContext("/", this);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** An ad for the zone (null for the default zone): its tracked package and its skip percentage. */
    public void addAd(String zoneId, String trackedPackage, int skipPercentage)
    {
        ads.computeIfAbsent(String.valueOf(zoneId), z -> new CopyOnWriteArrayList<>())
            .add(new String[] {trackedPackage, String.valueOf(skipPercentage)});
    }

    public void setCachingAllowed(boolean allowed)
    {
        cachingAllowed = allowed;
    }

    /** Tokens handed out so far stop being accepted. */
    public void expireTokens()
    {
        tokens.clear();
    }

    /** The next state and reward requests get these statuses, one each, before the normal 200. */
    public void answerNext(int... statuses)
    {
        for (int status : statuses)
            nextStatuses.add(status);
    }

    public void removeMedia(String name)
    {
        missingMedia.add(name);
    }

    public String mediaUrl(String name)
    {
        return base + "media/" + name;
    }

    public List<Request> requests(String pathPart)
    {
        List<Request> found = new ArrayList<>();
        for (Request request : requests)
            if (request.path.contains(pathPart))
                found.add(request);
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        String body;
        try (InputStream in = exchange.getRequestBody())
        {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), headers, body));
        try
        {
            if (path.endsWith("/auth/token/"))
            {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json(exchange, 200, new JSONObject().put("token", token));
            }
            else if (path.contains("/media/"))
                media(exchange, path.substring(path.lastIndexOf('/') + 1));
            else if (path.contains("/cta/"))
                AdServer.send(exchange, 200, "text/html",
                    "<html><body><a href=\"TapsellSuggestionIsDone\">Done</a></body></html>".getBytes(StandardCharsets.UTF_8));
            else if (!authorized(headers))
                AdServer.send(exchange, 401, "text/plain", new byte[0]);
            else if (path.endsWith("/strategies/caching"))
                json(exchange, 200, new JSONObject().put("validityInMillis", 60000).put("sendRequest", cachingAllowed));
            else if (path.endsWith("/suggestions/"))
                json(exchange, 200, suggestions(new JSONObject(body)));
            else if (path.endsWith("/tracker/done/"))
                AdServer.send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            else if (path.endsWith("/status/") || path.endsWith("/get-reward"))
            {
                Integer status = nextStatuses.poll();
                json(exchange, status == null ? 200 : status, new JSONObject());
            }
            else
                AdServer.send(exchange, 404, "text/plain", new byte[0]);
        }
        catch (JSONException e)
        {
            AdServer.send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean authorized(Map<String, String> headers)
    {
        String authorization = headers.get("authorization");
        return authorization != null && tokens.contains(authorization.replaceFirst("^bearer ", ""));
    }

    /** The zone's ads as suggestions, each with new ids, its video and call to action on this server. */
    private JSONObject suggestions(JSONObject zoneRequest) throws JSONException
    {
        String zoneId = zoneRequest.isNull("zoneId") ? "null" : zoneRequest.getString("zoneId");
        JSONArray suggestions = new JSONArray();
        for (String[] ad : ads.getOrDefault(zoneId, new ArrayList<>()))
        {
            String suggestionId = UUID.randomUUID().toString();
            JSONObject creative = new JSONObject().put("ctaType", 2).put("ctaUrl", base + "cta/" + suggestionId)
                .put("videoUrl", mediaUrl(suggestionId + ".mp4"))
                .put("skipStartPercentage", new JSONObject().put("skipStartPercentage", Integer.parseInt(ad[1])).put("type", 1));
            suggestions.put(new JSONObject().put("suggestionId", suggestionId).put("callToActionId", UUID.randomUUID().toString())
                .put("creative", creative)
                .put("tracker", new JSONObject().put("type", 1).put("packageName", ad[0]).put("minVersion", 1))
                .put("suggestionValidationRule", new JSONObject().put("type", 1))
                .put("expirationTimeInMillis", System.currentTimeMillis() + 3600000L));
        }
        return new JSONObject().put("suggestions", suggestions).put("selectDirectAdRandomly", false)
            .put("serverSuggestedCacheType", zoneRequest.optInt("clientRequestedCacheType", 1))
            .put("tapsellUserId", UUID.randomUUID().toString());
    }

    /** A small video file made from its name (under 50 KiB), unless it was removed. */
    private void media(HttpExchange exchange, String name) throws IOException
    {
        if (missingMedia.contains(name))
        {
            AdServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        byte[] video = new byte[20 * 1024];
        for (int i = 0; i < video.length; i++)
            video[i] = seed[i % seed.length];
        AdServer.send(exchange, 200, "video/mp4", video);
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException
    {
        AdServer.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
