/*
 * Handles the dialog shown when no rationale is left. The negative button closes it, reports the
 * denial through DialogCallbackRegistry with the fragment's requestCode, and dismisses the
 * fragment. The positive button opens this app's details screen in system settings and dismisses
 * the fragment without reporting, so the callback receives nothing on that path.
 */
package ir.tapsell.sdk.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final PermissionDialogFragment fragment;

    PermissionSettingsListener(PermissionDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                DialogCallbackRegistry.getInstance().notifyDenied(this.fragment.requestCode);
                this.fragment.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                if (Build.VERSION.SDK_INT > 8) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" scheme with the activity's package name points the settings
                    // screen at this app.
                    i.setData(Uri.fromParts("package", this.fragment.getActivity().getPackageName(), null));
                    this.fragment.startActivity(i);
                }
                this.fragment.dismiss();
                break;
        }
    }
}
