/*
 * Stand-in for Getui's com.igexin.sdk.PushManager, written for this project (not the original
 * SDK). There is no push service here; it only gives the app a stable per-install client id:
 * initialize(Context) creates a random UUID once and keeps it in SharedPreferences, and
 * getClientid(Context) returns it ("" while initialize has never run on this install).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui_standin";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).commit();
        }
    }

    public synchronized String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
