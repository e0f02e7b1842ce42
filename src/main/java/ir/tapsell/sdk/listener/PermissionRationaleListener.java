/*
 * Handles button clicks given to the rationale dialog's builder. The negative button runs the
 * fragment's denial handling. The positive button sends the system request again with code 123, so
 * the answer reaches onRequestPermissionsResult. That request is made only on API 23 and above.
 */
package ir.tapsell.sdk.listener;

import android.content.DialogInterface;
import android.os.Build;

class PermissionRationaleListener implements DialogInterface.OnClickListener {
    final PermissionDialogFragment fragment;

    PermissionRationaleListener(PermissionDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.fragment.onPermissionsDenied(this.fragment.permissions);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (Build.VERSION.SDK_INT > 22) {
                    this.fragment.requestPermissions(this.fragment.permissions, 123);
                }
                break;
        }
    }
}
