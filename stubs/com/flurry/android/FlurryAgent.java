/*
 * Stand-in for the Flurry analytics SDK, which is an outside analytics service and not rebuilt
 * here. It holds just the two members the app calls, records nothing and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
