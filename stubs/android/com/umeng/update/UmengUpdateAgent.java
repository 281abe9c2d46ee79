/*
 * Stand-in for Umeng update's UmengUpdateAgent, written for this project (not the original SDK).
 * There is no update service here and it knows of no newer version: update(Context) reports
 * status 1 (no update) to the listener on the main thread (posted, as an answer from a service
 * would be). showUpdateDialog shows a plain dialog with the version and its change log.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    /** Status reported when a newer version exists. */
    static final int STATUS_UPDATE = 0;
    /** Status reported when there is no newer version. */
    static final int STATUS_NO_UPDATE = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile UmengUpdateListener listener;
    private static volatile boolean autoPopup = true;

    private UmengUpdateAgent() {
    }

    /** Whether a found update opens its dialog by itself (none is ever found here). */
    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for a newer version; the answer (always "no update") reaches the listener. */
    public static void update(Context context) {
        final UpdateResponse response = new UpdateResponse(false, null, null);
        MAIN.post(() -> {
            if (response.hasUpdate && autoPopup) {
                showUpdateDialog(context, response);
            }
            UmengUpdateListener l = listener;
            if (l != null) {
                l.onUpdateReturned(response.hasUpdate ? STATUS_UPDATE : STATUS_NO_UPDATE, response);
            }
        });
    }

    /** Shows a plain dialog describing the update. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        if (context == null || response == null || !response.hasUpdate) {
            return;
        }
        String message = "新版本：" + response.version
                + (response.updateLog == null ? "" : "\n" + response.updateLog);
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
