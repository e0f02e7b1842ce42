/*
 * Receives the result of a raw HTTP call; the failure status is a nullable Integer, unlike
 * ResultCallback's int.
 */
package ir.tapsell.sdk.network.http;

public interface HttpCallback {
    void onResponse(int statusCode, String body);
    void onFailure(Integer statusCode, Throwable error);
    void onComplete();
}
