/*
 * Stand-in for the interstitial ad SDK's ad server, which is not rebuilt here: a small
 * HTTP server on 127.0.0.1 that answers each ad fetch with the ads of its campaigns, built from the
 * request (its requestId echoed, image URLs on this server), takes events, and serves the images.
 * The program's setting DALNONIX_SITE_AUTHORITY points at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer implements HttpHandler
{
    private final HttpServer server;
    private final String base;
    private final List<String[]> campaigns = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> fetches = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private volatile int eventStatus = 200;

    public AdServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Adds a campaign for the package; action 2 means the ad opens the installed app. */
    public void campaign(String pkg, int action)
    {
        campaigns.add(new String[] {pkg, String.valueOf(action)});
    }

    public void clearCampaigns()
    {
        campaigns.clear();
    }

    /** The status events are answered with from now on; 403 carries an error message. */
    public void answerEventsWith(int status)
    {
        eventStatus = status;
    }

    public List<Map<String, String>> fetches()
    {
        return new ArrayList<>(fetches);
    }

    public List<Map<String, String>> events()
    {
        return new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("/fetch"))
        {
            fetches.add(query);
            send(exchange, 200, "application/json", ads(query).getBytes(StandardCharsets.UTF_8));
        }
        else if (path.endsWith("/event"))
        {
            events.add(query);
            int status = eventStatus;
            String body = status == 403 ? "{\"error\":{\"message\":\"event rejected\"}}" : "";
            send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
        }
        else if (path.startsWith("/img/"))
        {
            String[] size = path.substring(5, path.indexOf('.')).split("x");
            send(exchange, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        }
        else
        {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A JSON array with one ad per campaign, or an empty body when there is none. */
    private String ads(Map<String, String> query)
    {
        if (campaigns.isEmpty())
            return "";
        StringBuilder json = new StringBuilder("[");
        for (String[] campaign : campaigns)
        {
            if (json.length() > 1)
                json.append(',');
            json.append("{\"requestId\":\"").append(query.get("requestId"))
                .append("\",\"pkg\":\"").append(campaign[0])
                .append("\",\"action\":").append(campaign[1])
                .append(",\"click_url\":\"market://details?id=").append(campaign[0])
                .append("\",\"impr_id\":\"").append(UUID.randomUUID())
                .append("\",\"img_vert\":{\"url\":\"").append(base).append("/img/600x900.png\",\"w\":600,\"h\":900}")
                .append(",\"img_hori\":{\"url\":\"").append(base).append("/img/1200x600.png\",\"w\":1200,\"h\":600}}");
        }
        return json.append(']').toString();
    }

    private static byte[] png(int width, int height) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x3366CC));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> query(String rawQuery)
    {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&"))
            {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        return values;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
