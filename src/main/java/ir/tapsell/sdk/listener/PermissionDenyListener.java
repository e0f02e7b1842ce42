/*
 * Handles clicks on the negative button of the fragment's dialog by passing the fragment's own
 * permissions to onPermissionsDenied, the same path a refused system request takes.
 */
package ir.tapsell.sdk.listener;

import android.view.View;

class PermissionDenyListener implements View.OnClickListener {
    final PermissionDialogFragment fragment;

    PermissionDenyListener(PermissionDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.onPermissionsDenied(this.fragment.permissions);
    }
}
