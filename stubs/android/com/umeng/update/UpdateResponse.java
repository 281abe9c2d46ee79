/*
 * Stand-in for Umeng update's UpdateResponse, written for this project (not the original SDK).
 * Describes the outcome of an update check.
 */
package com.umeng.update;

public class UpdateResponse {

    /** Whether a newer version exists. */
    public final boolean hasUpdate;
    /** Version name of the newer version, or null. */
    public final String version;
    /** What changed in it, or null. */
    public final String updateLog;

    public UpdateResponse(boolean hasUpdate, String version, String updateLog) {
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.updateLog = updateLog;
    }
}
