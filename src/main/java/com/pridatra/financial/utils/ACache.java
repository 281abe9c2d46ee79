/*
 * Disk cache under the app's cache directory. put writes each entry as an 8-byte deadline in
 * milliseconds followed by the payload. read checks that deadline and deletes stale files, and
 * getAsString and getAsObject decode what it returns. write and read are synchronized on the
 * shared instance that get hands out.
 */
package com.pridatra.financial.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地缓存: one file per key in the app's cache dir. Each file starts with the time it expires
 * (-1 = never); an expired entry reads as null and is deleted.
 */
public class ACache {
    private static final String TAG = "ACache";
    private static ACache instance;
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // A new instance is made only when none exists or the cache directory path differs.
        if (instance == null || !instance.mDir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    public void put(String key, String value) {
        // A deadline of -1 means the string never expires. getBytes and new String in getAsString
        // both use the platform default charset.
        write(key, value.getBytes(), -1);
    }

    public void put(String key, Serializable value, int saveTimeSeconds) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // 1000L makes the product a long: with int arithmetic, any saveTimeSeconds above
            // 2147483 would overflow. For 60 seconds the deadline is now plus 60000 ms.
            write(key, bytes.toByteArray(), System.currentTimeMillis() + saveTimeSeconds * 1000L);
        } catch (IOException e) {
            // If serializing fails, the error is only logged and nothing is written.
            LogF.e(TAG, "put " + key, e);
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogF.e(TAG, "getAsObject " + key, e);
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key, so keys with equal hash codes use the
        // same file and the last write wins.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] data, long deadline) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
            try {
                out.writeLong(deadline);
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogF.e(TAG, "write " + key, e);
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            byte[] data;
            long deadline;
            try {
                deadline = in.readLong();
                // The payload length is the file length minus the 8-byte deadline. A file shorter
                // than 8 bytes fails in readLong and reads as null.
                data = new byte[(int) f.length() - 8];
                in.readFully(data);
            } finally {
                in.close();
            }
            // The check is strict, so an entry is still returned at exactly its deadline.
            if (deadline != -1 && System.currentTimeMillis() > deadline) {
                f.delete();
                return null;
            }
            return data;
        } catch (IOException e) {
            // An unreadable file is logged and reads as null, and it is not deleted.
            LogF.e(TAG, "read " + key, e);
            return null;
        }
    }
}
