/*
 * Checks a set of runtime permissions, asks for them, and reports the outcome through
 * DialogCallbackRegistry under the fragment's requestCode. onCreateDialog picks the path. If every
 * permission is already granted, it reports granted at once. On API 23 and above, if any
 * permission still wants a rationale, it shows an AlertDialog; otherwise it fires the system
 * request with code 123 directly. Below API 23 it reports granted or denied and dismisses. System
 * answers arrive in onRequestPermissionsResult, which leads to onPermissionsGranted or
 * onPermissionsDenied; the denied path may open a second dialog offering app settings. The helper
 * listener classes read the package-private permissions and requestCode fields. Every field is
 * written to and read back from the saved-state bundle so it survives recreation.
 */
package ir.tapsell.sdk.listener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.sdk.log.Logger;

@SuppressLint("NewApi")
public class PermissionDialogFragment extends DialogFragment {

    /**
     * Selects the callback in DialogCallbackRegistry. It is separate from the fixed 123 passed to
     * requestPermissions.
     */
    Integer requestCode = null;
    private String dontShowAgainText = null;
    private String settingsText = null;

    private String negativeText = null;
    private String positiveText = null;
    private String titleText = null;
    /**
     * Package-private so the listener classes can hand it back to onPermissionsDenied and
     * requestPermissions.
     */
    String[] permissions = null;


    /**
     * Fields are set directly rather than through an arguments Bundle, so after recreation they
     * come back only through onSaveInstanceState and restoreState.
     */
    public static PermissionDialogFragment newInstance(String[] permission, Integer requestCode, String titleText, String positiveText, String negativeText, String dontShowAgainText, String settingsText) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.permissions = permission;
        fragment.requestCode = requestCode;
        fragment.positiveText = positiveText;
        fragment.negativeText = negativeText;
        fragment.titleText = titleText;
        fragment.dontShowAgainText = dontShowAgainText;
        fragment.settingsText = settingsText;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is stored only when it is non-null. If a key is absent, restoreState leaves
        // that field at its current value.
        if (outState != null) {
            if (requestCode != null) {
                outState.putInt("REQUEST_CODE", requestCode);
            }
            if (negativeText != null) {
                outState.putString("DIALOG_NEGATIVE", negativeText);
            }
            if (positiveText != null) {
                outState.putString("DIALOG_POSITIVE", positiveText);
            }
            if (titleText != null) {
                outState.putString("DIALOG_TITLE", titleText);
            }
            if (settingsText != null) {
                outState.putString("DIALOG_SETTINGS", settingsText);
            }
            if (dontShowAgainText != null) {
                outState.putString("DIALOG_DONTSHOWAGAIN", dontShowAgainText);
            }
            if (permissions != null) {
                outState.putStringArray("PERMISSIONS", permissions);
            }
        }
    }


    /**
     * Called from onCreate, onCreateView and onActivityCreated. Repeated calls with the same
     * bundle write the same values again, and a null bundle changes nothing.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REQUEST_CODE")) {
                requestCode = savedInstanceState.getInt("REQUEST_CODE");
            }
            if (savedInstanceState.containsKey("DIALOG_TITLE")) {
                titleText = savedInstanceState.getString("DIALOG_TITLE");
            }
            if (savedInstanceState.containsKey("DIALOG_POSITIVE")) {
                positiveText = savedInstanceState.getString("DIALOG_POSITIVE");
            }
            if (savedInstanceState.containsKey("DIALOG_NEGATIVE")) {
                negativeText = savedInstanceState.getString("DIALOG_NEGATIVE");
            }
            if (savedInstanceState.containsKey("DIALOG_DONTSHOWAGAIN")) {
                dontShowAgainText = savedInstanceState.getString("DIALOG_DONTSHOWAGAIN");
            }
            if (savedInstanceState.containsKey("DIALOG_SETTINGS")) {
                settingsText = savedInstanceState.getString("DIALOG_SETTINGS");
            }
            if (savedInstanceState.containsKey("PERMISSIONS")) {
                permissions = savedInstanceState.getStringArray("PERMISSIONS");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so restoring here means the fields are filled in
        // when the dialog is rebuilt after recreation.
        restoreState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.logError("onRequestPermissionsResult");
        // Only 123 is handled, because it is the code this fragment and its listeners pass to
        // requestPermissions. Any other code is logged and ignored.
        if (requestCode == 123) {
            // A null or empty grantResults array counts as a denial.
            if (grantResults != null && grantResults.length > 0) {
                boolean granted = true;
                // Every result is checked and the loop never stops early. For example, {GRANTED,
                // DENIED} sets granted to false at the second entry, and it stays false.
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                Logger.logError("granted: " + granted);
                if (granted) {
                    this.onPermissionsGranted(permissions);
                } else {
                    this.onPermissionsDenied(permissions);
                }
            } else {
                this.onPermissionsDenied(permissions);
            }
        } else {
            Logger.logError("Unknown requestCode:" + requestCode);
        }
    }

    private void onPermissionsGranted(String[] permissions) {
        Logger.logError("onPermissionsGranted");
        // The callback is notified before the fragment dismisses itself.
        DialogCallbackRegistry.getInstance().notifyGranted(this.requestCode);
        this.dismiss();
    }

    final void onPermissionsDenied(String[] permissions) {
        Logger.logError("onPermissionsDenied");
        // On API 23 and above, the code asks whether any permission still wants a rationale. If
        // none does, as Android reports once the user has ticked "don't ask again", a second
        // dialog with dontShowAgainText is shown. In that dialog, PermissionSettingsListener
        // either reports the denial or opens settings, and the fragment stays open until then.
        if (Build.VERSION.SDK_INT > 22) {
            boolean showRationale = false;

            for (String permission : permissions) {
                showRationale = showRationale || shouldShowRequestPermissionRationale(permission);
            }
            Logger.logError("showRationale: " + showRationale);
            if (!showRationale) {
                PermissionSettingsListener listener = new PermissionSettingsListener(this);
                AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(this.dontShowAgainText).setPositiveButton(this.settingsText, listener).setNegativeButton(negativeText, listener).create();
                dialog.show();
            } else {
                // A rationale is still available, so the denial is reported at once and the
                // fragment closes.
                DialogCallbackRegistry.getInstance().notifyDenied(this.requestCode);
                this.dismiss();
            }
        } else {
            // Below API 23 there is no rationale check, and the denial is reported directly.
            DialogCallbackRegistry.getInstance().notifyDenied(this.requestCode);
            this.dismiss();
        }
    }


    /**
     * Runs when there are no permissions to request. The callback hears onDismissed, not granted
     * or denied.
     */
    private void onDialogDismissed() {
        DialogCallbackRegistry.getInstance().notifyDismissed(this.requestCode);
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (permissions != null) {
            if (Build.VERSION.SDK_INT > 22) {

                boolean showRationale = false;
                boolean granted = true;
                // granted is the AND of every self-check and showRationale is the OR of every
                // rationale flag. For example, with one permission granted and one wanting a
                // rationale, granted ends false and showRationale ends true, so the rationale
                // dialog is returned.
                for (String permission : this.permissions) {
                    granted &= (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                    showRationale = showRationale | shouldShowRequestPermissionRationale(permission);
                }
                if (granted) {
                    onPermissionsGranted(permissions);
                } else {
                    if (showRationale) {

                        PermissionRationaleListener listener = new PermissionRationaleListener(this);
                        // titleText is used as the dialog's message. onStart later replaces both
                        // button handlers.
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(this.titleText).setPositiveButton(this.positiveText, listener).setNegativeButton(this.negativeText, listener).create();
                        return dialog;
                    } else {
                        // With no rationale to show, the system prompt appears right away. Control
                        // falls through to the default dialog returned at the end.
                        this.requestPermissions(this.permissions, 123);
                    }
                }
            } else {
                boolean granted = true;

                for (String permission : this.permissions) {
                    // Below API 23, permissions are checked with checkCallingOrSelfPermission
                    // instead of checkSelfPermission.
                    granted &= (getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                }
                if (granted) {
                    onPermissionsGranted(permissions);
                } else {
                    onPermissionsDenied(permissions);
                }
                dismiss();
            }
        } else {
            onDialogDismissed();
        }
        // Every path that does not return the rationale dialog ends here, including the granted
        // and requested cases.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // Setting View listeners on the buttons takes the place of the builder's handlers, so a
        // click no longer closes the dialog automatically. The positive button retries the request
        // and the negative button goes to onPermissionsDenied.
        if (d != null && d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PermissionRetryListener(this));
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new PermissionDenyListener(this));
        }
    }
}
