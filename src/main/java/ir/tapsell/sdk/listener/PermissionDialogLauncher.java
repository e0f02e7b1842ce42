/*
 * Turns a permission request into a dialog whose outcome comes back through a callback.
 * requestPermissions adapts a caller's ActionBlock into a PermissionCallback and hands everything
 * to showPermissionDialog. That method stores the callback in the shared DialogCallbackRegistry
 * under the request code, then shows a PermissionDialogFragment. The outcome reaches the callback
 * only through the registry's notify methods for that same code.
 */
package ir.tapsell.sdk.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;

/**
 * Lint's NewApi check is silenced for the whole class, so platform calls such as
 * Activity.getFragmentManager are not flagged against the minimum SDK.
 */
@SuppressLint("NewApi")
public class PermissionDialogLauncher {

    /**
     * Caller-facing outcome interface; exactly one of its methods runs per granted, denied or
     * dismissed notification.
     */
    public interface ActionBlock {
        void onPermissionGranted();

        /**
         * On the requestPermissions path this flag is false for both denial and dismissal, so it
         * is never true there.
         */
        void onPermissionDenied(boolean deniedForever);
    }

    /**
     * Shows the permission dialog and tells the block the outcome; a dismissed dialog counts as a
     * denial.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, String titleText, String positiveText, String negativeText, String dontShowAgainText, String settingsText, final ActionBlock actionBlock) {
        // The anonymous callback holds actionBlock until a notification arrives; a null
        // actionBlock throws a NullPointerException only at that point, not here.
        showPermissionDialog(activity, permissions, requestCode, titleText, positiveText, negativeText, dontShowAgainText, settingsText, new PermissionCallback() {
            @Override
            public void onGranted() {
                actionBlock.onPermissionGranted();
            }

            @Override
            public void onDenied() {
                actionBlock.onPermissionDenied(false);
            }

            @Override
            public void onDismissed() {
                actionBlock.onPermissionDenied(false);
            }
        });
    }

    /**
     * requestCode is a boxed Integer; the int passed by requestPermissions is autoboxed, so on
     * that path it is never null.
     */
    public static void showPermissionDialog(Activity activity, final String[] permissions, final Integer requestCode, final String titleText, final String positiveText, final String negativeText, final String dontShowAgainText, final String settingsText, final PermissionCallback listener) {
        // With a null activity, permissions or code, nothing is registered or shown and the
        // listener is never called.
        if (activity != null && permissions != null && requestCode != null) {

            // The callback is registered before showing, so a result arriving right away can find
            // it.
            DialogCallbackRegistry.getInstance().register(requestCode, listener);
            // Uses the platform android.app FragmentManager, so the dialog is attached to the
            // activity's framework fragments.
            FragmentManager fragmentManager = activity.getFragmentManager();
            // Null texts fall back to built-in defaults. The tag "PermissionFragment" is fixed.
            PermissionDialogFragment.newInstance(permissions, requestCode,
                    titleText != null ? titleText : "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f",
                    positiveText != null ? positiveText : "\u0628\u0627\u0634\u0647",
                    negativeText != null ? negativeText : "\u0628\u06cc\u062e\u06cc\u0627\u0644",
                    dontShowAgainText != null ? dontShowAgainText : "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f. \u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0628\u0627\u06cc\u062f \u0628\u0647 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0631 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u0628\u0631\u0648\u06cc\u062f.",
                    settingsText != null ? settingsText : "\u0628\u0631\u0648 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a").show(fragmentManager, "PermissionFragment");
        }
    }
}
