/*
 * Lists the review files of one tender in a plain ListView. On every resume, getDataFromNet
 * requests the whole list with no page parameter, unless no network is available, in which case it
 * shows a toast and sends nothing. The Volley listeners post the result to mHandler. On err_code
 * 0, mHandler passes the response to updateView, which replaces mDatas with the response data and
 * refreshes the adapter. An err_code of 1004 opens a re-login dialog, and any other code shows the
 * server message.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4CheckItem;
import com.pridatra.financial.response.Response4TenderCheckList;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @deprecated 标的详情的标的文件
 * 
 */
@Deprecated
public class Activity4TenderCheckList extends BaseActivity {

	private static final int success_code = 0;
	private static final int failure_code = 1;
	public static final String tender_id_params = "tender_id_params";

	private List<Bean4CheckItem> mDatas = new ArrayList<Bean4CheckItem>();
	private CommonAdapter<Bean4CheckItem> mAdapter;

	/** 请求判断页数 */
	private int pageIndex = 1;

	/** 标的的id */
	private String tenderId;
	/** 查看审核文件列表 */
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_check_list);
		actionBarTitle.setText("资料审核");
		initView();
		// The queue and tenderId are both set in onCreate, which runs before the first onResume
		// issues its request.
		mRequestQueue = Volley.newRequestQueue(this);
		tenderId = getIntent().getStringExtra(tender_id_params);
	}

	@Override
	public void onResume() {
		super.onResume();
		getDataFromNet();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_tender_check_list);
		mAdapter = new CommonAdapter<Bean4CheckItem>(
				Activity4TenderCheckList.this, mDatas,
				R.layout.item_tender_check) {
			@Override
			public void convert(ViewHolder holder, Bean4CheckItem bean) {
				holder.setText(R.id.tv_check_title, bean.title);
				holder.setText(R.id.tv_check_time, bean.create_time);
			}
		};
		mListView.setAdapter(mAdapter);
	}

	public void getDataFromNet() {
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
			return;
		}
		final String url = Urls.tender_check_files_URL
				+ tenderId;
		// Only the common parameters from generateParams are sent, so the server returns the full
		// list in a single answer.
		Map<String, String> map = UIUtils.generateParams(this);

		GsonRequest<Response4TenderCheckList> request = new GsonRequest<Response4TenderCheckList>(
				url, map, Response4TenderCheckList.class,
				new Response.Listener<Response4TenderCheckList>() {

					@Override
					public void onResponse(Response4TenderCheckList response) {
						// 通过Handler发送消息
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

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// failure_code has no case of its own, so a failed request falls through to default
			// and leaves the current list as it is.
			switch (msg.what) {
			case success_code:
				Response4TenderCheckList bean = (Response4TenderCheckList) msg.obj;
				if (bean.err_code == 0) {
					updateView(bean);
				} else if (bean.err_code == 1004) {
					Dialog4LoginAgain loginDialog = new Dialog4LoginAgain(
							Activity4TenderCheckList.this);
					loginDialog
							.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

								@Override
								public void onclick() {
									UIUtils.restartApp(Activity4TenderCheckList.this);
								}
							});
					loginDialog.show();
				} else {
					showToast(bean.msg);
				}
				break;

			default:
				break;
			}
		};
	};

	public void updateView(Response4TenderCheckList message) {
		// A null response or null data returns early and keeps the rows already shown.
		if (message == null || message.data == null) {
			return;
		}
		// 每次onResume都会重新请求完整列表，先清空旧数据
		mDatas.clear();
		mDatas.addAll(message.data);
		mAdapter.notifyDataSetChanged();
	}
}
