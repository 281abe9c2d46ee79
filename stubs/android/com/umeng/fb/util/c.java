/*
 * Stand-in for Umeng feedback's obfuscated helper com.umeng.fb.util.c, written for this project
 * (not the original SDK). b(Context, replyId) gives the local file where the picture of an image
 * reply is kept: <files dir>/umeng_fb/images/<replyId>.jpg (the folder is created).
 */
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c {

    public static String b(Context context, String replyId) {
        File dir = new File(new File(context.getFilesDir(), "umeng_fb"), "images");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String name = replyId == null ? "null" : replyId.replaceAll("[^A-Za-z0-9_.-]", "_");
        return new File(dir, name + ".jpg").getAbsolutePath();
    }
}
