/*
 * Lists plan images fetched from the server. getDataFromNet shows a loading dialog and posts the
 * common parameters to the plan URL. The Volley listener forwards the result to mHandler, which
 * dismisses the dialog and, on success, calls updateView to replace mDatas and refresh the
 * adapter. onResume fetches again each time the screen returns, and the retry view fetches once a
 * network is available.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.response.Response4Plans;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity4MorePlans extends BaseActivity {
	/**
	 * Backing list shared by reference with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged so the ListView sees the new rows.
	 */
	private List<Bean4Plan> mDatas = new ArrayList<Bean4Plan>();
	private CommonAdapter<Bean4Plan> mAdapter;
	/**
	 * Message codes for mHandler; a success message carries the parsed response in obj.
	 */
	private static final int success_code = 0;
	private static final int failure_code = 1;
	private ListView mListView;
	private View viewRetryNetWork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_plans_layout);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, not only on first creation, so the list reflects the server
		// after returning from another screen.
		getDataFromNet();
	}
	private void initView() {
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		mListView = (ListView) findViewById(R.id.id_more_plans);
		mAdapter = new CommonAdapter<Bean4Plan>(this, mDatas, R.layout.item_plans_more_img_listview) {

			@Override
			public void convert(ViewHolder holder, Bean4Plan bean) {
				// Each row shows only the plan's original_image, which Universal Image Loader
				// loads into the row's ImageView asynchronously.
				ImageView iv = holder.getView(R.id.iv_plan_logo);
				ImageLoader.getInstance().displayImage(bean.original_image, iv, UIUtils.getImageLogoConfigWithoutRound());
				
			}
		};
		mListView.setAdapter(mAdapter);

		// A tap on retry fetches only when a network is available; otherwise nothing happens.
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable(Activity4MorePlans.this)) {
					getDataFromNet();
				}
			}
		});
	}
	public void getDataFromNet() {
		if (UIUtils.isNetworkAvailable(this)) {
			mListView.setVisibility(View.VISIBLE);
			viewRetryNetWork.setVisibility(View.GONE);
			// Volley calls either the listener or the error listener, and both post to mHandler,
			// which dismisses this dialog.
			showLoadingDialog(R.string.loading);
			String url = Urls.PLAN_URL;
			Map<String, String> params = UIUtils.generateParams(this);
			GsonRequest<Response4Plans> request = new GsonRequest<Response4Plans>(url,params,Response4Plans.class, new Response.Listener<Response4Plans>() {

				@Override
				public void onResponse(Response4Plans response) {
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
		} else {
			// Offline: a toast is shown, no request is sent, and the list is replaced by the retry
			// view.
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	protected void updateView(Response4Plans bean) {
		// Clearing and refilling together replaces the whole list, so repeated resumes do not
		// duplicate rows; a reply without data or list keeps the old rows.
		if(bean.data != null && bean.data.list != null) {
			// 每次进入页面都会重新加载全部计划，先清空旧数据
			mDatas.clear();
			mDatas.addAll(bean.data.list);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed before the switch, so a failure_code message, which has no
			// case below, still closes it.
			dismissLoadingDialog();
			switch (msg.what) {
			case success_code:
				Response4Plans bean = (Response4Plans) msg.obj;
				if (bean.err_code == 0) {
					
					updateView(bean);
				} else if (bean.err_code == 1004) { // 返回错误码为1004时弹出重新登录框
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4MorePlans.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							// Confirming the re-login dialog restarts the app through
							// UIUtils.restartApp.
							UIUtils.restartApp(Activity4MorePlans.this);
						}
					});
					dialog.show();
				} else {
					showToast(bean.msg);
				}
				break;
			default:
				break;
			}

		};
	};
}
