/*
 * Runs the feedback chat screen: a swipe-to-refresh list of replies under a greeting header, a
 * text box with a send button, and a photo button. Sending, syncing and loading older messages are
 * handed to UMengFeedbackPresenterAdapter, whose getAdapter backs the list. getInstance receives
 * this activity, which implements IUMengFeedbackView to supply row layouts, bind rows, show
 * timestamps and end a refresh. findViews must set conversationLv before beforeSetViews builds the
 * presenter from it. The presenter must exist before setViews wires the listeners and the adapter.
 */
package com.pridatra.umeng.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.image.a;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UMengFeedbackActivity extends BaseFeedBackActivity implements IUMengFeedbackView {
    private UMengFeedbackPresenterAdapter mUMengFeedbackPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView conversationLv;
    private EditText inputBoxEt;
    private Button sendMsgBtn;
    private ImageView sendPhotoIv;
    private View mHeaderView;

    /**
     * Used as TIME_RANGE * 1000L in onGetViewFromAdapter, which turns the seconds into
     * milliseconds as a long.
     */
    public static final int TIME_RANGE = 120; // represent seconds

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();

    }

    @Override
    protected int getContentViewId() {
        return R.layout.umeng_feedback_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarTitle.setText("意见反馈");

        // A new FeedbackAgent with debug off is created and sync is called on it each time the
        // activity is created.
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.setDebug(false);
        agent.sync();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "on new intent");
    }

    @Override
    protected void findViews() {
        swipeRefreshLayout = getView(R.id.swipe_container);
        conversationLv = getView(R.id.fb_conversation_listView);
        inputBoxEt = getView(R.id.inputBox_editText);
        sendMsgBtn = getView(R.id.sendMsg_button);
        sendPhotoIv = getView(R.id.sendPhoto_imageView);
    }

    @Override
    protected void beforeSetViews() {
        // Reads conversationLv, so findViews must run first. setViews then relies on this field
        // being set.
        mUMengFeedbackPresenter = UMengFeedbackPresenterAdapter.getInstance(this, conversationLv);
    }

    @Override
    protected void setViews() {
        setSwipeLayout();
        setConversationListView();
        setInputBoxEditText();

        // Stays disabled until afterTextChanged sees non-empty text.
        sendMsgBtn.setEnabled(false);

        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        sendPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send photo to dev
                mUMengFeedbackPresenter.sendPhotoToDev();
                // The header occupies list position 0, so reply rows sit at 1 to getCount(). With
                // 5 replies, selecting 5 shows the last row.
                conversationLv.setSelection(mUMengFeedbackPresenter.getAdapter().getCount());
            }
        });
    }

    private void setSwipeLayout() {
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mUMengFeedbackPresenter.syncToUmeng(swipeRefreshLayout);
                // NORMAL mode keeps rows added at the top from pulling the list to the bottom
                // while older data loads. onLoadOldDataSuccess stops the spinner and restores
                // ALWAYS_SCROLL.
                conversationLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                mUMengFeedbackPresenter.loadOldData();
            }
        });
    }

    @Override
    public void onLoadOldDataSuccess(final int position) {
        swipeRefreshLayout.setRefreshing(false);

        // A position of 3 selects 2. A position of 1 selects 0 with no toast. A position of 0
        // shows a toast saying there is no more data and selects 0, the header row.
        if (position - 1 >= 0) {
            conversationLv.setSelection(position - 1);
        } else {
            EasyToast.makeText(mContext, "再无更多数据");
            conversationLv.setSelection(0);
        }

        // Restored after the selection, so later additions such as newly sent messages scroll the
        // list to the end.
        conversationLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    private void setConversationListView() {
        conversationLv.setDivider(null);
        // The header reuses the developer reply layout, so the greeting looks like a developer
        // message. It is added before setAdapter, which older Android versions require.
        mHeaderView = View.inflate(this, R.layout.umeng_feedback_dev_reply, null);
        ImageView devHeadIv = (ImageView) mHeaderView.findViewById(R.id.dev_head_imageView);
        TextView devTextMsgTv = (TextView) mHeaderView.findViewById(R.id.dev_textMsg_textView);
        devTextMsgTv.setText("示例团队:\n聊聊您的想法和建议，我们会不断改进。");
        conversationLv.addHeaderView(mHeaderView);
        conversationLv.setAdapter(mUMengFeedbackPresenter.getAdapter());
        conversationLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        conversationLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int status) {
                switch (status) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:   //手指触摸屏幕滚动时隐藏输入法
                        InputUtil.getInstance((Activity) mContext).hide();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int lastVisibleIndex = absListView.getLastVisiblePosition();
                        if (lastVisibleIndex != absListView.getCount() - 1) {
                            int firstVisibleIndex = absListView.getFirstVisiblePosition();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    private void setInputBoxEditText() {
        inputBoxEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Only ACTION_DOWN of Enter sends, so one press sends once. Every other event
                // returns false and reaches the EditText as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    result = true;
                }

                return result;
            }
        });

        inputBoxEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text made only of spaces counts as non-empty and enables the button. 0xffa1a2a5
                // is the text colour used while the button is disabled.
                boolean isEmpty = editable.toString().isEmpty();
                sendMsgBtn.setEnabled(!isEmpty);
                sendMsgBtn.setTextColor(isEmpty ? 0xffa1a2a5 : Color.WHITE);
            }

        });
    }

    private void sendMessage() {
        final String replyMsg = inputBoxEt.getText().toString();
        // Clearing first fires afterTextChanged with empty text, which disables the button again.
        // TextUtils.isEmpty rejects only zero length, so text made only of spaces is still sent as
        // typed.
        inputBoxEt.getText().clear();

        if (!TextUtils.isEmpty(replyMsg)) {
            mUMengFeedbackPresenter.sendMsgToDev(replyMsg, "text_reply");
            conversationLv.setSelection(mUMengFeedbackPresenter.getAdapter().getCount());
        }
    }

    @Override
    public int getUserReplyLayoutId() {
        return R.layout.umeng_feedback_user_reply;
    }

    @Override
    public void setUserReplyView(View v, Reply reply) {
        TextView textMsgTv = ViewHolder4FeedBack.get(v, R.id.textMsg_textView);
        ImageView photoMsgIv = ViewHolder4FeedBack.get(v, R.id.photoMsg_imageView);
        ImageView msgErrorIv = ViewHolder4FeedBack.get(v, R.id.msg_error_imageView);
        ProgressBar msgSendingPb = ViewHolder4FeedBack.get(v, R.id.msg_progressBar);

        //show text or photo msg
        if (reply.content_type.equals("text_reply")) {
            photoMsgIv.setVisibility(View.GONE);
            textMsgTv.setVisibility(View.VISIBLE);
            textMsgTv.setText(reply.content);
        } else if (reply.content_type.equals("image_reply")) {
            textMsgTv.setVisibility(View.GONE);
            photoMsgIv.setVisibility(View.VISIBLE);
            // The image is found through c.b from reply_id and sized by getPhotoSize, the shorter
            // screen side.
            a.a().a(c.b(mContext, reply.reply_id), photoMsgIv, getPhotoSize(mContext));
        }


        // not_sent shows the error icon, sending and will_sent show the spinner, and sent shows
        // neither. Any other status changes nothing.
        if (reply.status.equals("not_sent")) {
            msgSendingPb.setVisibility(View.GONE);
            msgErrorIv.setVisibility(View.VISIBLE);
        } else if (reply.status.equals("sending") || reply.status.equals("will_sent")) {
            msgSendingPb.setVisibility(View.VISIBLE);
            msgErrorIv.setVisibility(View.GONE);
        } else if (reply.status.equals("sent")) {
            msgSendingPb.setVisibility(View.GONE);
            msgErrorIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getDevReplyLayoutId() {
        return R.layout.umeng_feedback_dev_reply;
    }

    @Override
    public void setDevReplyView(View v, Reply reply) {
        TextView textMsgTv = ViewHolder4FeedBack.get(v, R.id.dev_textMsg_textView);
        textMsgTv.setText(reply.content);
    }

    @Override
    public void onGetViewFromAdapter(View v, Reply reply, Reply nextReply) {
        if (nextReply != null) { //如果相邻消息不为空,并且前后两条消息时间差超过一定时间,则显示该消息发送的时间
            ViewStub msgTimeVs = ViewHolder4FeedBack.get(v, R.id.msg_time_viewStub);
            // Example: nextReply at 300,000 ms and reply at 100,000 ms differ by 200,000, which is
            // more than 120,000, so the time is shown. Equal to 120,000 is not enough.
            if (nextReply.created_at - reply.created_at > TIME_RANGE * 1000L) { //如果前后两条消息时间间隔超过2分钟
                msgTimeVs.setVisibility(View.VISIBLE);
                TextView msgTimeTv = ViewHolder4FeedBack.get(v, R.id.msg_Time_TextView);
                // created_at is read as milliseconds since the epoch, the same unit as the gap
                // check, and is formatted in the device's default time zone.
                Date date = new Date(reply.created_at);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(date);
                msgTimeTv.setText(time);
            } else {
                msgTimeVs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the shorter display side in pixels, for example 1080 on a 1080 x 1920 screen in
     * either orientation. UMengB uses the longer side instead.
     */
    private int getPhotoSize(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        int size = 0;

        if (dm.widthPixels > dm.heightPixels) {
            size = dm.heightPixels;
        } else {
            size = dm.widthPixels;
        }

        return size;
    }

    @Override
    public void finish() {
        super.finish();
        // Also hides the soft keyboard whenever the screen is closed through finish.
        InputUtil.getInstance((Activity) mContext).hide();
    }
}
