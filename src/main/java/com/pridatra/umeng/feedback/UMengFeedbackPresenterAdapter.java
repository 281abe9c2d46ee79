/*
 * Backs a feedback chat ListView with the replies of the UMeng default conversation, showing only
 * the newest mCurrentMsgCount of them. The screen implementing IUMengFeedbackView supplies the row
 * layouts and fills each row, while this adapter picks the layout by reply type. loadOldData
 * widens the window, sendMsgToDev adds a user reply and grows the window by one, and both
 * syncToUmeng variants push and pull replies, then refresh the list from their callbacks. A single
 * static instance is shared, so every screen that calls getInstance works on the same conversation
 * and window size.
 */
package com.pridatra.umeng.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;
import java.util.UUID;

/**
 * 错误反馈详情界面的adapter
 * 单例模式
 */
public class UMengFeedbackPresenterAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    /**
     * Shared instance of the feedback screen last opened (getInstance with a new ListView makes a
     * new one), so the photo screen reaches it with getInstance(view).
     */
    private static UMengFeedbackPresenterAdapter instance;
    private Conversation mConversation;                 // 会话对象
    private ListView mListView;
    private Context mContext;                           // 上下文
    private int mLoadDataNum = 10;                      // 加载list历史数据时,每次加载的数据量
    private int mCurrentMsgCount = 10;                  // 初始加载的消息数,不能大于消息的总量
    /**
     * Serves as both the row-filling callback target and, through a cast in the constructor, the
     * Context.
     */
    private IUMengFeedbackView mFeedbackView;

    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * View type values are used as indexes by the ListView recycler, so they must stay below
     * VIEW_TYPE_COUNT.
     */
    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_DEV = 1;

    private UMengFeedbackPresenterAdapter(IUMengFeedbackView view, ListView listview) {
        // The cast throws ClassCastException unless the view implementation is itself a Context,
        // such as an Activity.
        mContext = (Context) view;
        mListView = listview;
        mFeedbackView = view;
        mConversation = (new FeedbackAgent(mContext)).getDefaultConversation();
        // Any change to the conversation, whether a local add or a synced reply, redraws the list
        // without a separate call.
        mConversation.setOnChangeListener(new Conversation.OnChangeListener() {
            @Override
            public void onChange() {
                notifyDataSetChanged();   // 只要数据发生，notifyDataSetChanged();然后把新条目显示出来
            }
        });
    }

    public static UMengFeedbackPresenterAdapter getInstance(IUMengFeedbackView view, ListView listview) {
        // Comparing the ListView by identity means a screen recreated with a new ListView gets a
        // fresh adapter, and with it reset window counts.
        if (instance == null || instance.mListView != listview) {
            instance = new UMengFeedbackPresenterAdapter(view, listview);
        }
        return instance;
    }

    /**
     * Leaves mListView null, so the no-argument syncToUmeng then scrolls no list.
     */
    public static UMengFeedbackPresenterAdapter getInstance(IUMengFeedbackView view) {
        if (instance == null) {
            instance = new UMengFeedbackPresenterAdapter(view, null);
        }
        return instance;
    }

    @Override
    public int getCount() {
        // Caps the row count at the window size, so a conversation with 4 replies and a window of
        // 10 shows 4 rows.
        return Math.min(mConversation.getReplyList().size(), mCurrentMsgCount);
    }

    /**
     * Maps a list row to an index in the full reply list, showing only the newest mCurrentMsgCount
     * replies. With 25 replies and a count of 10, row 0 maps to 15 and row 9 maps to 24.
     */
    private int getCurrentPosition(int position) {
        return mConversation.getReplyList().size() - getCount() + position;
    }

    @Override
    public Object getItem(int position) {
        int appPosition = getCurrentPosition(position); //这里其实是根据Location获得消息List
        Reply reply = mConversation.getReplyList().get(appPosition);
        return reply;
    }

    @Override
    public long getItemId(int position) {
        // Uses the index in the full reply list rather than the row, so an id stays tied to its
        // reply as the window grows.
        return getCurrentPosition(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int appPosition = getCurrentPosition(position);
        int type = VIEW_TYPE_USER;
        Reply reply = mConversation.getReplyList().get(appPosition);
        // Types other than dev_reply keep the default user type, so new_feedback rows share the
        // user layout pool.
        if (reply.type.equals("dev_reply")) {
            type = VIEW_TYPE_DEV;
        } else if (reply.type.equals("user_reply")) {
            type = VIEW_TYPE_USER;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int appPosition = getCurrentPosition(position);
        final Reply reply = mConversation.getReplyList().get(appPosition);
        // A recycled convertView already matches this row's layout, because getItemViewType keeps
        // dev and user views in separate pools.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if ("dev_reply".equals(reply.type)) {
                view = inflater.inflate(mFeedbackView.getDevReplyLayoutId(), null);
            } else if ("new_feedback".equals(reply.type)
                    || "user_reply".equals(reply.type)) {
                view = inflater.inflate(mFeedbackView.getUserReplyLayoutId(), null);
            }
        }

        if (reply.type.equals("user_reply") || reply.type.equals("new_feedback")) {
            // 如果是用户回复
            mFeedbackView.setUserReplyView(view, reply);
        } else if (reply.type.equals("dev_reply")) {
            // 如果是开发者回复
            mFeedbackView.setDevReplyView(view, reply);
        }

        // nextReply stays null for the newest reply, letting the view tell the last row apart from
        // the rest.
        Reply nextReply = null;
        if (appPosition + 1 < mConversation.getReplyList().size()) {
            nextReply = mConversation.getReplyList().get(appPosition + 1);
        }
        mFeedbackView.onGetViewFromAdapter(view, reply, nextReply);
        return view;
    }

    /**
     * 加载历史数据
     */
    public void loadOldData() {
        int loadedMsgCount = mLoadDataNum;
        int totalMsgCount = mConversation.getReplyList().size();
        // With a window of 10, a step of 10 and 25 replies, 20 is below 25 and the window grows to
        // 20. A second call gives 30, which is not below 25, so 5 are loaded and the window
        // becomes 25.
        if (mCurrentMsgCount + loadedMsgCount < totalMsgCount) {
            // 满值，继续更新数据
            mCurrentMsgCount += loadedMsgCount;
        } else {
            // 未满值，则直接加载总数即可
            loadedMsgCount = totalMsgCount - mCurrentMsgCount;
            // If the window is already larger than the list, for example 10 against 4 replies,
            // loadedMsgCount becomes -6 and the window shrinks to 4.
            mCurrentMsgCount = totalMsgCount;
        }
        notifyDataSetChanged();           // 如果没有该函数，加载完后，数据只是实际的List更新了，UI并不会更新
        // The screen receives how many older rows were added, which it can use to keep its scroll
        // position.
        mFeedbackView.onLoadOldDataSuccess(loadedMsgCount);
    }

    /**
     * 向开发者发送照片
     */
    public void sendPhotoToDev() {
        Intent intent = new Intent();
        // This extra goes to UMengFeedbackPhotoActivity, which is expected to reach this adapter
        // through getInstance(view).
        intent.putExtra("KEY_UMENG_GET_PHOTO", 1);
        intent.setClass(mContext, UMengFeedbackPhotoActivity.class);
        mContext.startActivity(intent);
    }

    public void getPhotoFromAlbum(Intent data) {
        // Only when UMengB.a accepts the context and the picked Uri is the second call made, with
        // a random name prefixed by "R".
        if (UMengB.a(mContext, data.getData())) {
            String savepath = "R" + UUID.randomUUID().toString();
            UMengB.a(mContext, data.getData(), savepath, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The message's obj is read as a String and sent as an image reply.
                    super.handleMessage(msg);
                    sendMsgToDev((String) msg.obj, "image_reply");
                }
            });
        }
    }

    /**
     * 发送文字消息至开发者
     *
     * @param replyMsg 发送的文字消息
     */
    public void sendMsgToDev(String replyMsg, String replyType) {
        // A text reply stores the message as its content, while an image reply stores it as the
        // second argument with empty content.
        if (replyType.equals("text_reply")) {
            mConversation.addUserReply(replyMsg);
        } else if (replyType.equals("image_reply")) {
            mConversation.addUserReply("", replyMsg, "image_reply", -1.0F);
        } else if (replyType.equals("audio_reply")) {
            // 暂不支持发送语音
        }
        // Growing the window by one keeps the rows already shown on screen while the new reply
        // takes the last row.
        mCurrentMsgCount++;
        syncToUmeng();
    }

    /**
     * 发送消息至友盟，并获取消息
     */
    public void syncToUmeng() {
        // The conversation sends any pending user replies and fetches developer replies. Each
        // callback refreshes only when its list holds at least one reply.
        mConversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {
                // 已经更新了message list, 需要通知adapter数据有更新,
                // 否则listview不会自动更新
                Log.d(TAG, "onSendUserReply");
                if (list != null && list.size() >= 1) {
                    notifyDataSetChanged();
                    if (mListView != null) {
                        // Scrolls toward the end of the window so that the newest reply becomes
                        // visible.
                        mListView.setSelection(mCurrentMsgCount);
                    }
                } else {
                    Log.d(TAG, "user 用户没有发送新的消息");
                }
            }

            @Override
            public void onReceiveDevReply(List<Reply> list) {
                Log.d(TAG, "onReceiveDevReply");
                if (list != null && list.size() >= 1) {
                    notifyDataSetChanged();
                    if (mListView != null) {
                        mListView.setSelection(mCurrentMsgCount);
                    }
                } else {
                    Log.d(TAG, "dev 开发者没有新的回复");
                }
            }
        });
    }

    /**
     * 发送消息至友盟，并获取消息
     */
    public void syncToUmeng(final SwipeRefreshLayout swipeRefreshLayout) {
        // Used for pull-to-refresh, and it never scrolls the list.
        mConversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {
                // 已经更新了message list, 需要通知adapter数据有更新,
                // 否则listview不会自动更新
                Log.d(TAG, "onSendUserReply");
                // The spinner is stopped in each callback whether or not replies arrived, so it
                // does not keep spinning after a sync returns nothing new.
                swipeRefreshLayout.setRefreshing(false);
                if (list != null && list.size() >= 1) {
                    notifyDataSetChanged();
                } else {
                    Log.d(TAG, "user 用户没有发送新的消息");
                }
            }

            @Override
            public void onReceiveDevReply(List<Reply> list) {
                Log.d(TAG, "onReceiveDevReply");
                swipeRefreshLayout.setRefreshing(false);
                if (list != null && list.size() >= 1) {
                    notifyDataSetChanged();
                    // Only new developer replies show the toast, while a sync that only sent user
                    // replies stays silent.
                    EasyToast.makeText(mContext, "刷新成功~");
                } else {
                    Log.d(TAG, "dev 开发者没有新的回复");
                }
            }
        });
    }

    /**
     * 设置初始化加载数据数目
     */
    public void setReplyMsgCount(int replyMsgCount) {
        // The value is not clamped here, because getCount limits it to the reply list size.
        mCurrentMsgCount = replyMsgCount;
    }

    /**
     * 设置加载历史数据最大数目
     */
    public void setLoadDataNum(int loadDataNum) {
        mLoadDataNum = loadDataNum;
    }

    /**
     * Returns the same object typed as BaseAdapter, for callers that only need the adapter
     * interface.
     */
    public BaseAdapter getAdapter() {
        return this;
    }
}
