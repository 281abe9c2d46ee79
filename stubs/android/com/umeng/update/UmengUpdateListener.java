/*
 * Stand-in for Umeng update's UmengUpdateListener, written for this project (not the original
 * SDK). Told the result of an update check: status 0 = a newer version exists (updateInfo
 * describes it), 1 = no update.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
