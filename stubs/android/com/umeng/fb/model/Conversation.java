/*
 * Stand-in for Umeng feedback's Conversation, written for this project (not the original SDK).
 * The install's one feedback conversation, kept for real in a JSON file (Gson) in the app's
 * files dir (umeng_fb/conversation.json) and shared by all agents of the process.
 *
 * There is no feedback service here, so this class plays it: addUserReply stores a user reply
 * waiting to be sent ("will_sent"); sync marks the waiting replies "sending", then (posted to
 * the main thread, as a network answer would come) marks them "sent", answers each one with a
 * developer reply acknowledging it ("收到：" + its text), saves, and calls the listener's
 * onSendUserReply (the replies sent) and onReceiveDevReply (the acknowledgements), then onChange.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.fb.SyncListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Conversation {

    /** Told whenever the conversation's replies change. */
    public interface OnChangeListener {
        void onChange();
    }

    private static final String TAG = "FeedbackStandIn";
    private static final Map<String, Conversation> LOADED = new HashMap<>();
    private static final Gson GSON = new Gson();

    private final File file;
    private final String id;
    private final List<Reply> replies;
    private boolean debug;
    private OnChangeListener changeListener;

    /** The stored form of a conversation. */
    private static final class Stored {
        String id;
        List<Reply> replies;
    }

    private Conversation(File file, String id, List<Reply> replies) {
        this.file = file;
        this.id = id;
        this.replies = replies;
    }

    /** The conversation of this install, loaded once per process. */
    public static synchronized Conversation getDefault(Context context, boolean debug) {
        File dir = new File(context.getFilesDir(), "umeng_fb");
        File file = new File(dir, "conversation.json");
        String key = file.getAbsolutePath();
        Conversation conversation = LOADED.get(key);
        if (conversation == null) {
            conversation = load(file);
            LOADED.put(key, conversation);
        }
        conversation.debug = debug;
        return conversation;
    }

    private static Conversation load(File file) {
        Stored stored = null;
        if (file.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                stored = GSON.fromJson(in, Stored.class);
            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "cannot read " + file + ", starting a new conversation", e);
            }
        }
        List<Reply> replies = new ArrayList<>();
        String id = null;
        if (stored != null) {
            id = stored.id;
            if (stored.replies != null) {
                for (Reply r : stored.replies) {
                    if (r == null) {
                        continue;
                    }
                    // A send cut off by the end of the process did not go through.
                    if (Reply.STATUS_SENDING.equals(r.status)) {
                        r.status = Reply.STATUS_NOT_SENT;
                    }
                    replies.add(r);
                }
            }
        }
        if (id == null) {
            id = "C" + UUID.randomUUID();
        }
        return new Conversation(file, id, replies);
    }

    public String getId() {
        return id;
    }

    /** The replies, oldest first (the live list; change it only through this class). */
    public List<Reply> getReplyList() {
        return replies;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    /** Adds a text reply from the user, to be sent by the next sync. */
    public void addUserReply(String content) {
        addUserReply(content, Reply.newId(), Reply.CONTENT_TYPE_TEXT, -1f);
    }

    /** Adds a user reply of the given content type (an image reply's picture is stored under replyId). */
    public void addUserReply(String content, String replyId, String contentType, float audioDuration) {
        String type = Reply.TYPE_USER_REPLY;
        boolean firstFromUser = true;
        for (Reply r : replies) {
            if (r.isFromUser()) {
                firstFromUser = false;
                break;
            }
        }
        if (firstFromUser) {
            type = Reply.TYPE_NEW_FEEDBACK;
        }
        replies.add(new Reply(content, replyId, contentType, type, Reply.STATUS_WILL_SENT,
                nextTime(), audioDuration));
        save();
        notifyChange();
    }

    /** Sends the waiting user replies and fetches the answers; see the class comment. */
    public void sync(final SyncListener listener) {
        final List<Reply> pending = new ArrayList<>();
        for (Reply r : replies) {
            if (r.isFromUser() && !Reply.STATUS_SENT.equals(r.status)) {
                r.status = Reply.STATUS_SENDING;
                pending.add(r);
            }
        }
        if (!pending.isEmpty()) {
            save();
            notifyChange();
        }
        new Handler(Looper.getMainLooper()).post(() -> finishSync(pending, listener));
    }

    private void finishSync(List<Reply> pending, SyncListener listener) {
        List<Reply> sent = new ArrayList<>();
        for (Reply r : pending) {
            // An overlapping sync may already have sent it.
            if (!Reply.STATUS_SENT.equals(r.status)) {
                r.status = Reply.STATUS_SENT;
                sent.add(r);
            }
        }
        List<Reply> devReplies = new ArrayList<>();
        for (Reply r : sent) {
            String what = Reply.CONTENT_TYPE_IMAGE.equals(r.content_type) ? "[图片]" : r.content;
            Reply dev = new Reply("收到：" + what, Reply.newId(), Reply.CONTENT_TYPE_TEXT,
                    Reply.TYPE_DEV_REPLY, Reply.STATUS_SENT, nextTime(), -1f);
            replies.add(dev);
            devReplies.add(dev);
        }
        if (!sent.isEmpty()) {
            save();
        }
        if (debug) {
            Log.d(TAG, "sync: sent " + sent.size() + ", answered " + devReplies.size());
        }
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(devReplies);
        }
        if (!sent.isEmpty()) {
            notifyChange();
        }
    }

    /** Now, but never before the last reply, so the list stays in time order. */
    private long nextTime() {
        long now = System.currentTimeMillis();
        if (!replies.isEmpty()) {
            now = Math.max(now, replies.get(replies.size() - 1).created_at + 1);
        }
        return now;
    }

    private void notifyChange() {
        final OnChangeListener l = changeListener;
        if (l == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onChange();
        } else {
            new Handler(Looper.getMainLooper()).post(l::onChange);
        }
    }

    private synchronized void save() {
        Stored stored = new Stored();
        stored.id = id;
        stored.replies = new ArrayList<>(replies);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(stored, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + tmp, e);
            return;
        }
        if (!tmp.renameTo(file)) {
            Log.w(TAG, "cannot replace " + file);
        }
    }
}
