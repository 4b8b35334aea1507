/*
 * Keeps the application context and app key from init in static fields, so request builders and
 * other SDK code can read them later without being given them.
 */
package com.fc.lk.sdk;

import android.content.Context;

/**
 * Entry point of the SDK. A host app calls init once, before any ad view loads.
 */
public class LkSDK {

    private static String appKey;
    private static Context context;

    public static void init(Context context, String appKey) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the life of the process.
        LkSDK.context = context.getApplicationContext();
        LkSDK.appKey = appKey;
    }

    /**
     * The key given to init, or null before init.
     */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * The application context given to init, or null before init.
     */
    public static Context getContext() {
        return context;
    }
}
