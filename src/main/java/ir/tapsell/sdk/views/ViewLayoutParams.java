/*
 * Holds optional size, margin, transform, gravity and text settings in boxed fields, so each is
 * null until assigned.
 */
package ir.tapsell.sdk.views;

public class ViewLayoutParams {
	public Integer width;
	public Integer height;
	public Integer marginBottom;
	public Integer marginTop;
	public Float alpha;
	public Float scale;
	public Float rotation;
	public Integer gravity;
	public String label;
	public String hint;
	public Integer maxLines;
}
