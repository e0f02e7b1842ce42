/*
 * Asks whether a token may be swiped and reports dismissed views.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.view.View;

public interface SwipeCallback {

    boolean canSwipe(Object token);

    void onSwipeDismissed(View view, Object token);
}
