/*
 * Declares an empty model with a no-argument constructor and no fields.
 */
package ir.tapsell.sdk.model;

public class AdStatus {

    public AdStatus() {
    }
}
