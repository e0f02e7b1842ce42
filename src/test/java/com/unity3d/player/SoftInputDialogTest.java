/*
 * Drives a SoftInputDialog attached to a UnityPlayer the way a user would: it types text, clicks
 * the button and presses back. It then checks the engine lines reported, and that dismissing the
 * dialog returns the player's global-layout listener count to what it was before. The find helper
 * walks the dialog's view tree to reach its EditText and Button.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftInputDialogTest {
    /**
     * Depth-first, pre-order search that returns the first view, the root included, that is an
     * instance of type, or null if none is; children are visited in index order, so with several
     * matches the earliest one found wins.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void reportsTextOkAndBackToThePlayer() {
        Activity activity = Robolectric.buildActivity(UnityPreviewActivity.class).setup().get();
        UnityPlayer player = new UnityPlayer(activity);
        activity.setContentView(player);
        // Reads the framework's private listener list by reflection; it can be null before any
        // listener was added, so the count then starts at 0.
        Object layoutListeners = ReflectionHelpers.getField(player.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        int before = layoutListeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(layoutListeners, "size");
        // The assertions below expect "hello" rather than the typed "hello world", so the text
        // this dialog reports is cut to its first five characters.
        SoftInputDialog dialog = new SoftInputDialog(activity, player, "", 0, false, false, false, "name", 5, false, true);
        dialog.show();
        // Runs queued main-looper work so the dialog's views exist and are laid out before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();

        find(root, EditText.class).setText("hello world");
        find(root, Button.class).performClick();
        dialog.onBackPressed();

        // Only the presence of each report is checked, not their order or how many times each
        // appears.
        List<String> lines = MainActivityTest.engineLines();
        assertTrue(lines.contains("reportSoftInputStr(hello,0,false)"));
        assertTrue(lines.contains("reportSoftInputStr(hello,1,false)"));
        assertTrue(lines.contains("reportSoftInputStr(hello,1,true)"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("reportSoftInputIsVisible(")));

        dialog.dismiss(); // the player no longer holds the closed dialog
        // Fetched again because it may have been null before; equal sizes mean showing and
        // dismissing the dialog left no extra global-layout listener on the player.
        layoutListeners = ReflectionHelpers.getField(player.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        assertEquals(before, (int) ReflectionHelpers.<Integer>callInstanceMethod(layoutListeners, "size"));
    }
}
