package com.unity3d.player;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

public final class g extends Fragment {
    private final Runnable a;

    public g(Runnable callback) {
        this.a = callback;
    }

    @Override // android.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission names come from the "PermissionNames" argument, so the fragment must be
        // created with that array set; getArguments() has no null check. The request code must
        // match the one checked in onRequestPermissionsResult.
        requestPermissions(getArguments().getStringArray("PermissionNames"), 15881);
    }

    @Override // android.app.Fragment
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only react to the request issued in onCreate; detach this fragment and notify the caller
        if (requestCode == 15881) {
            FragmentTransaction remove = getActivity().getFragmentManager().beginTransaction().remove(this);
            remove.commit();
            // The callback runs after the removal is committed, whatever the grant results, so it
            // fires once per result for this request code.
            a.run();
        }
    }
}
