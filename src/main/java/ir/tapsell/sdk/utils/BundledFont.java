/*
 * Names a font file bundled in the app's assets; from maps a file name back to its constant, or to
 * null when none matches.
 */
package ir.tapsell.sdk.utils;

public enum BundledFont {

    FONT_BKOODAK("bkoodb.ttf");

    String value;

    BundledFont(String v) {
        this.value = v;
    }

    public static BundledFont from(String v) {
        for (BundledFont me : values()) {
            if (me.getValue().equals(v))
                return me;
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
