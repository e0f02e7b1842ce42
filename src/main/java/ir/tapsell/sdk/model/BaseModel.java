/*
 * Defines an empty class with only a no-argument constructor; it carries no state.
 */
package ir.tapsell.sdk.model;

public class BaseModel {

    public BaseModel() {
    }
}
