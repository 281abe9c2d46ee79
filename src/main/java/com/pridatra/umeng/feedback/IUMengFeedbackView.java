/*
 * Declares what a feedback screen gives the list adapter: layout ids and binding for user and
 * developer reply rows, a per-row hook with the next reply, and a callback once older messages
 * load.
 */
package com.pridatra.umeng.feedback;

import android.view.View;

import com.umeng.fb.model.Reply;

public interface IUMengFeedbackView {
    public int getUserReplyLayoutId();

    public void setUserReplyView(View userReplyView, Reply reply);

    public int getDevReplyLayoutId();

    public void setDevReplyView(View devReplyView, Reply devReply);

    /**
     * nextReply may be null; UMengFeedbackActivity then skips the timestamp logic.
     */
    public void onGetViewFromAdapter(View convertView, Reply reply, Reply nextReply);

    public void onLoadOldDataSuccess(int position);
}
