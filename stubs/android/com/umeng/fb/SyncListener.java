/*
 * Stand-in for Umeng feedback's SyncListener, written for this project (not the original SDK).
 * Told, after a Conversation.sync, which user replies were sent and which developer replies
 * arrived (either list may be empty).
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
