/*
 * HTTP methods or media types, each carrying the exact string used on the wire.
 */
package ir.tapsell.sdk.network.http;

public enum ContentType {
    GET("GET"),
    POST_URLENCODED("application/x-www-form-urlencoded"),
    POST_JSON("application/json");

    private final String value;

    ContentType(String type) {
        this.value = type;
    }

    /**
     * Compares against the wire string, not the enum name, so "application/json" matches POST_JSON
     * and null gives false.
     */
    public boolean equalsValue(String value) {
        return value != null && value.equals(this.value);
    }

    @Override
    public String toString() {
        return this.value;
    }
}
