package com.melvonex.slowcookerrecipes;

import androidx.fragment.app.FragmentActivity;

/**
 * Base class of the app's screens: the activity a screen works in while it is attached.
 */
public class Fragment extends androidx.fragment.app.Fragment {

    /**
     * Null before the screen is attached and after it is detached, as getActivity is.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
