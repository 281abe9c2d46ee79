/*
 * Stand-in for Umeng feedback's FeedbackAgent, written for this project (not the original SDK).
 * Entry point to this install's single feedback conversation, kept locally (see Conversation).
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;
    private boolean debug;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The one conversation of this install (the same object for every agent in the process). */
    public Conversation getDefaultConversation() {
        return Conversation.getDefault(context, debug);
    }

    /** Syncs the default conversation without a listener. */
    public void sync() {
        getDefaultConversation().sync(null);
    }
}
