/*
 * Shows a paged, pull-to-refresh list of messages fetched from the server. getDataFromNet requests
 * the page held in pageIndex, and its Volley callbacks post to mHandler, which passes a successful
 * response to updateView. updateView either replaces or appends mDatas, advances the page, saves
 * the highest message id held, and turns off pull-up after a short page. isRefreshFlag chooses
 * between replacing and appending. Items with msg_type "1" open their link in a web view.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Message;
import com.pridatra.financial.response.Response4Message;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity4Message extends BaseActivity {
	private static final String TAG = Activity4Message.class.getSimpleName();
	private final static int success_code = 0;
	private final static int failure_code = 1;
	private LinearLayout error_lay, no_data_lay;
	private CommonAdapter<Bean4Message> mAdapter;
	private List<Bean4Message> mDatas = new ArrayList<Bean4Message>();
	private PullToRefreshListView mListView;
	/**
	 * Next page to request: reset to 1 for a refresh and incremented after each successful list.
	 */
	private int pageIndex = 1;
	private View viewRetryNetWork;

	/**
	 * When true, the next result replaces the list from page 1; it starts true so the first load
	 * from onResume is a refresh.
	 */
	private boolean isRefreshFlag = true;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed, and a pull ended, for every result. err_code 1004 asks
			// the user to log in again and restarts the app. Other non-zero codes show the server
			// message.
			dismissLoadingDialog();
			mListView.onRefreshComplete();
			switch (msg.what) {
			case success_code:
				mListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
				Response4Message bean = (Response4Message) msg.obj;
				if (bean.err_code == 0) {
					updateView(bean);
				}else if (bean.err_code == 1004) {
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4Message.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4Message.this);
						}
					});
					dialog.show();
				}else {
					showToast(bean.msg);
				}
				break;
			case failure_code:
				// A request error shows the error layout; the retry view is used only when there
				// is no network.
				mListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		actionBarTitle.setText("消息中心");
		initView();
		mRequestQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the list is empty, so coming back from a web view keeps the current
		// items; mDatas is created at declaration.
		if (mDatas == null || mDatas.size() < 1) {
			showLoadingDialog(R.string.loading);
			getDataFromNet();
		}
	}

	private void initView() {
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		error_lay = (LinearLayout) findViewById(R.id.error_lay);
		no_data_lay = (LinearLayout) findViewById(R.id.no_data_lay);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_message);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新
				isRefreshFlag = true;
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载
				isRefreshFlag = false;
				getDataFromNet();
			}
		});
		mAdapter = new CommonAdapter<Bean4Message>(Activity4Message.this, mDatas, R.layout.item_message) {
			@Override
			public void convert(ViewHolder holder, Bean4Message bean) {
				holder.setText(R.id.message_title, bean.title);
				holder.setText(R.id.message_time, bean.create_time);
				holder.setText(R.id.message_text, bean.description);
				ImageView iv = holder.getView(R.id.message_image);
				// Both branches set visibility, and the link branches below set a listener both
				// ways, because an item view can be bound to a different message later.
				if (TextUtils.isEmpty(bean.img_url))
					iv.setVisibility(View.GONE);
				else {
					iv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(bean.img_url, iv, UIUtils.getImageLogoConfigWithoutRound());
				}
				View detailArea = holder.getView(R.id.rl_detail_area);
				if (bean.msg_type.equals("1")) {// 1有链接
					// 有链接  显示整个item点击 进入链接
					detailArea.setVisibility(View.VISIBLE);
					detailArea.setTag(bean);
					OnClickListener clickEvent = new OnClickListener() {
						public void onClick(View v) {
							Object tag = v.getTag();
							Bean4Message bean = (Bean4Message) tag;
							if (bean != null) {
								Intent intent = new Intent(Activity4Message.this, Activity4Webview.class);
								intent.putExtra("Title_PARAMS", bean.title);
								intent.putExtra("Share_flag_PARAMS", true);
								intent.putExtra("URL_PARAMS", bean.link_url);
								startActivity(intent);
							}
						}
					};
					detailArea.setOnClickListener(clickEvent);
					// 设置标签
					holder.setTag(R.id.message_text, bean);
					holder.setOnClickListener(R.id.message_text, clickEvent);
				} else {
					detailArea.setVisibility(View.GONE);
					// Removes any listener left from an earlier linked message, so a plain
					// message's text opens nothing.
					holder.setOnClickListener(R.id.message_text, null);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		viewRetryNetWork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable(Activity4Message.this)) {
					// Retry starts again from page 1, replacing what is listed.
					pageIndex = 1;
					isRefreshFlag = true;
					getDataFromNet();
				}
			}
		});
	}

	public void getDataFromNet() {
		// Offline: only the retry view is shown, and the loading dialog that onResume may have
		// opened is dismissed because no request will reach the handler.
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			error_lay.setVisibility(View.GONE);
			no_data_lay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			dismissLoadingDialog();
			return;
		}
		viewRetryNetWork.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// A refresh always restarts at page 1; a load-more keeps the page that the last success
		// advanced to.
		if (isRefreshFlag) {
			pageIndex = 1;
		}
		String url = Urls.MESSAGES_URL;
		Map<String, String> params = UIUtils.generateParams(this);
		// Sent as a decimal string, e.g. "2" after the first page has loaded.
		params.put("page", pageIndex + "");
		GsonRequest<Response4Message> request = new GsonRequest<Response4Message>(url, params, Response4Message.class,
				new Response.Listener<Response4Message>() {
					@Override
					public void onResponse(Response4Message response) {
						Message msg = mHandler.obtainMessage();
						msg.what = success_code;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(failure_code);
					}
				});
		mRequestQueue.add(request);
	}

	public void updateView(Response4Message message) {
		if (message != null && message.data != null && message.data.list != null) {
			// Advances on any list, even an empty one: a refresh that loads page 1 leaves
			// pageIndex at 2, so the next pull-up asks for page 2.
			pageIndex++;
			// An empty page shows the no-data layout only on a refresh; an empty load-more keeps
			// the items already listed.
			if (message.data.list.size() == 0 && isRefreshFlag) {
				mListView.setVisibility(View.GONE);
				no_data_lay.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				no_data_lay.setVisibility(View.GONE);
				if (isRefreshFlag) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// The old items are cleared only once new data has arrived, so a failed
					// refresh leaves them in place.
					mDatas.clear();
					// Later results append until a pull-down or a retry sets the flag again.
					isRefreshFlag = false;
					// Restores pull-up after an earlier short page switched the list to
					// PULL_FROM_START.
					mListView.setMode(Mode.BOTH);
				}
				mDatas.addAll(message.data.list);
				mAdapter.notifyDataSetChanged();
			}
			
			if(mDatas != null){
				// Scans every held item, not just the new page, parsing ids as ints; for ids "12",
				// "40" and "7" it saves 40, and -1 remains only for an empty list.
				int max = -1;
				for(Bean4Message item : mDatas){
					int msgId = Integer.parseInt(item.id);
					if(msgId>max){
						max = msgId;
					}
				}
				// 记录本地最大的消息id
				if(max!=-1){
					UIUtils.setLastMessageId(this, max);
				}
			}
			
			// 停止刷新
			mListView.onRefreshComplete();
			// Fewer than 10 items is treated as the last page: a page of 6 disables pull-up until
			// a refresh restores BOTH.
			if (message.data.list.size() < 10) {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		} else {
			// A missing response, data or list is only logged, and pageIndex is left unchanged.
			LogF.d(TAG, "消息通知数据返回为null backing bean is null");
		}
	}
}
