// Stand-in for an ad network SDK's start-up call (the step that fetches the network's configuration
// before any ad can load). Plain stand-in: nothing is fetched, it only records that it ran.
package com.adnetwork.stub;

import android.content.Context;

public class AdNetwork {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
