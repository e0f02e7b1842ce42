/*
 * Stand-in for the games SDK's backend, which is not rebuilt here: a small HTTP server on
 * 127.0.0.1 that takes each event the SDK posts and answers with the reply its name calls for,
 * built from the request and the server's own data: the game config (requestConfig), the
 * cross-promotion packages (requestPackages), the ad providers (advertisementInit), a reply set
 * for an event name (an overlay or a notification, say), or else an acknowledgement. The
 * program's meta-data "spilsdk_backend_url" points at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer implements HttpHandler
{
    private final HttpServer server;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> replies = new ConcurrentHashMap<>();
    private final Set<String> unanswered = ConcurrentHashMap.newKeySet();
    private volatile String config = "{}";
    private volatile String packages = "{\"packages\":[],\"promotions\":[]}";
    private volatile String adProviders = "{}";

    public GameServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public void setConfig(String configJson)
    {
        config = configJson;
    }

    public void setPackages(String packagesJson)
    {
        packages = packagesJson;
    }

    /** The providers ("dfp", "fyber", "chartboost") the advertisementInit reply sets up. */
    public void setAdProviders(String providersJson)
    {
        adProviders = providersJson;
    }

    /** From now on an event with this name is answered with this type, action and data. */
    public void reply(String eventName, String type, String action, String dataJson)
    {
        replies.put(eventName, new String[] {type, action, dataJson});
    }

    /** Events with this name fail (503) until answered again. */
    public void leaveUnanswered(String eventName)
    {
        unanswered.add(eventName);
    }

    public void answer(String eventName)
    {
        unanswered.remove(eventName);
    }

    public List<JSONObject> events()
    {
        return new ArrayList<>(events);
    }

    public List<String> eventNames()
    {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events)
            names.add(event.optString("name"));
        return names;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try (InputStream in = exchange.getRequestBody())
        {
            JSONObject event = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String name = event.optString("name");
            if (unanswered.contains(name))
            {
                AdServer.send(exchange, 503, "text/plain", new byte[0]);
                return;
            }
            events.add(event);
            AdServer.send(exchange, 200, "application/json", reply(name).toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (JSONException e)
        {
            AdServer.send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject reply(String name) throws JSONException
    {
        String[] reply = replies.get(name);
        if (reply == null && name.equals("requestConfig"))
            reply = new String[] {"config", "update", config};
        else if (reply == null && name.equals("requestPackages"))
            reply = new String[] {"package", "update", packages};
        else if (reply == null && name.equals("advertisementInit"))
            reply = new String[] {"advertisement", "init", adProviders};
        else if (reply == null)
            reply = new String[] {"event", "received", "{}"};
        return new JSONObject().put("name", name).put("type", reply[0]).put("action", reply[1])
            .put("data", new JSONObject(reply[2])).put("ts", System.currentTimeMillis());
    }
}
