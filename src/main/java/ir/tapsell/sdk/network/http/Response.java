/*
 * Holds the result of one request, built through one of three factories: an HTTP reply with status
 * and body, an error, or the no-network case, which carries a RuntimeException("No Network").
 */
package ir.tapsell.sdk.network.http;

public class Response {
    private Integer statusCode;
    private String body;
    private Throwable error;
    private boolean noNetwork;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Any status below 400 counts, including 1xx and 3xx. Error and no-network results have a null
     * status, so they return false.
     */
    public boolean isSuccess() {
        return statusCode != null && statusCode < 400;
    }

    public static Response createNoNetwork() {
        Response response = new Response();
        response.error = new RuntimeException("No Network");
        response.noNetwork = true;
        response.body = null;
        response.statusCode = null;
        return response;
    }
    public static Response fromResponse(int statusCode, String body) {
        Response response = new Response();
        response.error = null;
        response.noNetwork = false;
        response.body = body;
        response.statusCode = statusCode;
        return response;
    }

    public static Response fromError(Throwable error) {
        Response response = new Response();
        response.error = error;
        response.noNetwork = false;
        response.body = null;
        response.statusCode = null;
        return response;
    }

}
