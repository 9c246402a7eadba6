package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry's analytics client, which no registry serves: sessions are accepted and
 * nothing is recorded or sent.
 */
public final class FlurryAgent {

    /**
     * The apiKey is ignored and never checked here, whereas Flurry uses it to tie the session to
     * the app's analytics project.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
