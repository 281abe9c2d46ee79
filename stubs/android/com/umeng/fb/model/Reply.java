/*
 * Stand-in for Umeng feedback's Reply, written for this project (not the original SDK). One
 * message of a feedback conversation, stored as JSON with these public fields.
 */
package com.umeng.fb.model;

import java.util.UUID;

public class Reply {

    static final String TYPE_NEW_FEEDBACK = "new_feedback";
    static final String TYPE_USER_REPLY = "user_reply";
    static final String TYPE_DEV_REPLY = "dev_reply";
    static final String CONTENT_TYPE_TEXT = "text_reply";
    static final String CONTENT_TYPE_IMAGE = "image_reply";
    static final String STATUS_NOT_SENT = "not_sent";
    static final String STATUS_SENDING = "sending";
    static final String STATUS_WILL_SENT = "will_sent";
    static final String STATUS_SENT = "sent";

    /** Text of a text reply ("" for an image reply). */
    public String content;
    /** Id of the reply; an image reply's picture is stored under it (see util.c.b). */
    public String reply_id;
    /** "text_reply" or "image_reply". */
    public String content_type;
    /** "not_sent", "sending", "will_sent" or "sent". */
    public String status;
    /** Creation time, ms since the epoch. */
    public long created_at;
    /** "new_feedback" (first user message), "user_reply" or "dev_reply". */
    public String type;
    /** Length of an audio reply in seconds (-1 when not audio). */
    public float audio_duration = -1f;

    public Reply() {
    }

    Reply(String content, String replyId, String contentType, String type, String status,
          long createdAt, float audioDuration) {
        this.content = content == null ? "" : content;
        this.reply_id = replyId == null ? newId() : replyId;
        this.content_type = contentType == null ? CONTENT_TYPE_TEXT : contentType;
        this.type = type;
        this.status = status;
        this.created_at = createdAt;
        this.audio_duration = audioDuration;
    }

    static String newId() {
        return "R" + UUID.randomUUID();
    }

    boolean isFromUser() {
        return TYPE_USER_REPLY.equals(type) || TYPE_NEW_FEEDBACK.equals(type);
    }
}
