/*
 * Stand-in for Umeng social share's UMImage, written for this project (not the original SDK).
 * The image (by URL) that goes with a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
