/*
 * Performs blocking HTTP calls against the SDK server: sendRequest checks connectivity and the app
 * key through isReady, may get an access token through renewToken, then opens the connection in
 * connect and reads the reply with read. connect adds the headers from RequestHeaders to every
 * request, including the token request made by renewToken. The access token is kept by
 * DeviceIdProvider, so invalidateToken, renewToken and the token check in sendRequest all work on
 * that one stored value. renewToken is synchronized on the single instance, so two renewals cannot
 * interleave.
 */
package ir.tapsell.sdk.network.http;

import android.content.Context;
import android.net.Uri;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.network.suggestion.Token;
import ir.tapsell.sdk.utils.ConnectivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends requests to the server with the SDK's headers and access token, and renews the token. All
 * calls block, so they run off the main thread.
 */
public class AuthManager {

    private static AuthManager instance;

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls still
     * create only one.
     */
    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Ready when the SDK has its app key and the device is online.
     */
    public boolean isReady(Context context) {
        // Connectivity is checked first, so the app key is read only when the device is online.
        return ConnectivityUtils.isOnline(context) && DeviceIdProvider.getInstance().getAppKey(context) != null;
    }

    /**
     * Sends one request. GET puts the params in the query, POST_JSON sends the body as JSON and
     * POST_URLENCODED sends the params as a form. The callback hears every HTTP reply, errors
     * included, or the failure. A request that should be delayed waits for an access token first.
     */
    public Response sendRequest(Context context, String url, Map<String, String> params, Object body,
                                ContentType contentType, HttpCallback callback, boolean shouldDelay) {
        // When not ready, no connection is opened, but the callback still gets onFailure and then
        // onComplete, the same order as a real failure, and the caller gets the no-network
        // response.
        if (!isReady(context)) {
            Response response = Response.createNoNetwork();
            if (callback != null) {
                callback.onFailure(null, response.getError());
                callback.onComplete();
            }
            return response;
        }
        // Only delayed requests wait for a token. A missing token triggers a blocking renewal, and
        // the request goes ahead even if that renewal left no token.
        if (shouldDelay && DeviceIdProvider.getInstance().getAccessToken(context) == null) {
            renewToken(context);
        }
        Response response;
        try {
            HttpURLConnection connection = connect(context, url, params, body, contentType);
            int statusCode = connection.getResponseCode();
            // Replies with status 400 and above carry their body on the error stream, so a 404's
            // message is read from there and still handed to onResponse.
            String responseBody = read(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
            // HTTP error statuses are not failures here: the Response is built from the status and
            // body, and onResponse receives them.
            response = Response.fromResponse(statusCode, responseBody);
            if (callback != null) {
                callback.onResponse(statusCode, responseBody);
            }
        } catch (IOException e) {
            response = Response.fromError(e);
            if (callback != null) {
                callback.onFailure(null, e);
            }
        }
        // onComplete runs last on both the reply path and the IOException path, once per request.
        if (callback != null) {
            callback.onComplete();
        }
        return response;
    }

    /**
     * Sends the request again, with a new access token first when asked.
     */
    public Response retryRequest(Context context, String url, Map<String, String> params, Object body,
                                 ContentType contentType, HttpCallback callback, boolean shouldDelay, boolean renewToken) {
        // The renewal blocks, so the resent request already sees the new token, or no token if
        // renewal failed.
        if (renewToken) {
            renewToken(context);
        }
        return sendRequest(context, url, params, body, contentType, callback, shouldDelay);
    }

    public void invalidateToken(Context context) {
        DeviceIdProvider.getInstance().setAccessToken(context, null);
    }

    /**
     * Asks the server for a new access token and keeps it; on failure the SDK has none.
     */
    public synchronized void renewToken(Context context) {
        // The old token is cleared first, so a failed or non-2xx renewal leaves the SDK with no
        // token rather than a stale one.
        invalidateToken(context);
        try {
            // The token request goes through connect like any other, so it carries the usual
            // headers and is a POST with an empty body, since its body is null.
            HttpURLConnection connection = connect(context, ApiClient.baseUrl(context) + "auth/token/", null, null, ContentType.POST_JSON);
            int statusCode = connection.getResponseCode();
            // Only 2xx replies are parsed. A body that parses to null also stores null.
            if (statusCode >= 200 && statusCode < 300) {
                Token token = ApiClient.gson.fromJson(read(connection.getInputStream()), Token.class);
                DeviceIdProvider.getInstance().setAccessToken(context, token == null ? null : token.getToken());
            }
            connection.disconnect();
        } catch (Throwable t) {
            CrashReporter.report(t);
        }
    }

    private static HttpURLConnection connect(Context context, String url, Map<String, String> params, Object body,
                                             ContentType contentType) throws IOException {
        // GET params are added to the query through Uri.Builder, which encodes them; for example
        // {tag=level 1} is appended as ?tag=level%201.
        if (contentType == ContentType.GET && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 30 seconds, so a stalled server makes
        // getResponseCode throw an IOException.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        for (Map.Entry<String, String> header : RequestHeaders.buildHeaders(context).entrySet()) {
            // Headers whose value is null are skipped rather than sent empty.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // GET returns here with no body written.
        if (contentType == ContentType.GET) {
            connection.setRequestMethod("GET");
            return connection;
        }
        String content;
        // Form bodies join URL-encoded pairs with '&' in the map's iteration order; for example
        // {a=1, b=x y} gives a=1&b=x+y.
        if (contentType == ContentType.POST_URLENCODED) {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            content = form.toString();
        } else {
            // Any other POST sends the body as Gson JSON, or an empty body when it is null.
            content = body == null ? "" : ApiClient.gson.toJson(body);
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The Content-Type comes from the enum's toString. It is set after the shared headers, so
        // it replaces any header of the same name.
        connection.setRequestProperty("Content-Type", contentType.toString());
        OutputStream out = connection.getOutputStream();
        // The body is encoded as UTF-8 and the stream closed before the connection is returned, so
        // the caller only reads the reply.
        out.write(content.getBytes("UTF-8"));
        out.close();
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream, such as an error reply with no body, reads as an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until end of stream, then decodes all bytes at once as UTF-8,
        // so a character split across two chunks still decodes correctly.
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
