/*
 * Lets a caller be told when a view opens and when it closes.
 */
package ir.tapsell.sdk.views;

public interface ViewCallback {
	public void onOpen();
	public void onClose();
}
