/*
 * Handles the positive button installed in onStart by repeating the system permission request with
 * code 123, so the answer reaches onRequestPermissionsResult. Below API 23 a click does nothing.
 */
package ir.tapsell.sdk.listener;

import android.os.Build;
import android.view.View;

class PermissionRetryListener implements View.OnClickListener {
    final PermissionDialogFragment fragment;

    PermissionRetryListener(PermissionDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (Build.VERSION.SDK_INT > 22) {
            this.fragment.requestPermissions(this.fragment.permissions, 123);
        }
    }
}
