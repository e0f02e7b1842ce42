/*
 * Typed counterpart of HttpCallback: a parsed result on success, or a primitive int status and an
 * error on failure.
 */
package ir.tapsell.sdk.network.http;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailure(int statusCode, Throwable error);
    void onComplete();

}
