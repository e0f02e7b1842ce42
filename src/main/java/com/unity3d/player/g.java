/*
 * Requests the permissions named in the "PermissionNames" argument when created, then, on the
 * matching result, removes itself and runs the supplied callback.
 */
package com.unity3d.player;

import android.app.Fragment;
import android.os.Bundle;

public final class g extends Fragment {
    private final Runnable callback;

    public g(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is added; 15881 is the request code checked in
        // onRequestPermissionsResult.
        requestPermissions(getArguments().getStringArray("PermissionNames"), 15881);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only react to the request issued in onCreate; detach this fragment and notify the caller
        if (requestCode == 15881) {
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
            // The callback runs whether or not the permissions were granted, since grantResults is
            // never read.
            callback.run();
        }
    }
}
