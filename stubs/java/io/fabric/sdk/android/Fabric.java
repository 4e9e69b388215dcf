package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's entry point, which the registry does not serve. It starts nothing: crash
 * reports go nowhere here.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
