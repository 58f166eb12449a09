/*
 * Stand-in for the push SDK, a service of an outside server (see README). Each call logs what it
 * was told, under the tag "PushAgent".
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void enable() {
        Log.i(TAG, "enable " + context.getPackageName());
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart " + context.getClass().getSimpleName());
    }
}
