package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which the registry does not serve. It reports
 * nothing.
 */
public class Crashlytics extends Kit {
}
