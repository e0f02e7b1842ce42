/*
 * Converts dp and sp sizes to pixels using the display metrics of the given Resources.
 */
package ir.tapsell.sdk.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {

	public static float densityToPixels(Resources resources, float dp) {
		// The added 0.5 rounds only once the caller truncates to int: 5dp at density 1.5 gives 7.5
		// + 0.5 = 8.0, which becomes 8.
		return dp * resources.getDisplayMetrics().density + 0.5f;
	}

	public static float spToPixels(Resources resources, float sp) {
		// scaledDensity also carries the user's font-size setting, so sp sizes follow it while dp
		// sizes do not.
		return sp * resources.getDisplayMetrics().scaledDensity;
	}

	public static float dipToPixels(Resources resources, float dipValue) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue,
				resources.getDisplayMetrics());
	}
}
