/*
 * Hosts the discovery web page in a jsbridge web view and links it to native screens. initView
 * loads the page when the network is up; otherwise it shows a retry view whose click loads the
 * page later. A loading dialog covers the page until load progress passes 70. The page calls
 * handlers by name: goToDetail opens a web screen for a link, showShareButton and showShareDialog
 * store share data in mBean4Share for the action-bar share text and the share dialog, and
 * getUserInfo replies through its callback. umShareListener turns share results into toasts.
 */
package com.pridatra.financial.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.pridatra.financial.bean.Bean4Webview;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.LoadingDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 发现模块
 *
 */
public class FragmentDiscovery extends BaseFragment {

	private static final String TAG = FragmentDiscovery.class.getSimpleName();
	/**
	 * The page loaded on start and on each retry.
	 */
	private  String url = Urls.URL_PERFIX + "/html/found";
	public  ImageButton actionBarLeftArrow;
	public  TextView actionBarRightTitle;
	public  TextView actionBarTitle;
	
	public LoadingDialog mProgressDialog;

	private BridgeWebView mWebView;

	/**网络不可用的时候，就显示这个 view*/
	private View viewRetryNetWork;

	/**分享的时候，需要的页面文件*/
	private Bean4Webview mBean4Share;

	public static FragmentDiscovery newInstance(String text) {
		FragmentDiscovery f = new FragmentDiscovery();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discovery, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);
	}

	private void initView(View view) {
		
		viewRetryNetWork = view.findViewById(R.id.viewRetryNetWork);

		// 获得自定义ActionBar的组件并调用显示方法
		actionBarTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
		actionBarLeftArrow = (ImageButton) view.findViewById(R.id.iv_actionbar_left_back);
		actionBarRightTitle = (TextView) view.findViewById(R.id.tv_actionbar_right_title);
		actionBarLeftArrow.setVisibility(View.GONE);
		actionBarRightTitle.setText("分享");
		// The share text stays hidden until the page calls showShareButton.
		actionBarRightTitle.setVisibility(View.GONE);
		// A click opens the share dialog only when the page has supplied share data with both a
		// URL and a title; otherwise it does nothing.
		actionBarRightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享的时候，需要的页面文件
				if (mBean4Share != null && !TextUtils.isEmpty(mBean4Share.url) &&!TextUtils.isEmpty(mBean4Share.title)) {
					UIUtils.showShareDialog(getActivity(), mWebView, mBean4Share, umShareListener);
				}
			}
		});

		actionBarTitle.setText("发现");

		mProgressDialog = new LoadingDialog(getActivity());

		mWebView = (BridgeWebView) view.findViewById(R.id.webview_discovery);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress that comes after the fragment has left its activity is ignored.
				if (!FragmentDiscovery.this.isAdded()) {
					return;
				}
				// Progress runs from 0 to 100, and this fires on every update past 70; repeated
				// calls are harmless, because dismissLoadingDialog only dismisses a dialog that is
				// showing.
				if (newProgress > 70) {
					dismissLoadingDialog();
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Messages the page sends without a handler name go to DefaultHandler.
		mWebView.setDefaultHandler(new DefaultHandler());
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setJavaScriptEnabled(true);
		// A fully transparent background lets the fragment's layout show through until the page
		// paints.
		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		// 当页面跳转的时候，需要交互的接口
		mWebView.registerHandler("goToDetail", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				LogF.d(TAG, "handler = goHistory, data from web = " + data);

				System.out.println("goToDetail   " + data);

				Gson gson = new Gson();
				// The page's JSON supplies the title and link for the new web screen; if parsing
				// yields null, such as for null data, nothing opens.
				Bean4Webview bean = gson.fromJson(data, Bean4Webview.class);
				if (bean != null) {
					Intent intent2 = new Intent(getActivity(), Activity4Webview.class);
					intent2.putExtra("Title_PARAMS", bean.title);
					intent2.putExtra("URL_PARAMS", bean.link);
					startActivity(intent2);
				}
			}

		});
		// 显示分享按钮
		mWebView.registerHandler("showShareButton", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {

				Log.i(TAG, "handler = showShareButton, data from web = " + data);

				System.out.println("showShareButton   " + data);

				// This is skipped only when an attached activity is already finishing.
				if (getActivity() == null || !getActivity().isFinishing()) {
					Gson gson = new Gson();
					mBean4Share = gson.fromJson(data, Bean4Webview.class);

					actionBarRightTitle.setVisibility(View.VISIBLE);
				}

			}

		});

		
		// 显示分享模态框
		mWebView.registerHandler("showShareDialog", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = showShareDialog, data from web = " + data);

				System.out.println("showShareDialog   " + data);

				Gson gson = new Gson();
				// Replaces any share data stored by showShareButton. The dialog opens whenever
				// parsing gives a non-null bean, without the URL and title check that the
				// action-bar click makes.
				mBean4Share = gson.fromJson(data, Bean4Webview.class);

				if (mBean4Share != null) {
					UIUtils.showShareDialog(getActivity(), mWebView, mBean4Share, umShareListener);
				}
			}

		});
		// 获取用户信息
		mWebView.registerHandler("getUserInfo", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = getUserInfo, data from web = " + data);

				Gson gson = new Gson();

				String jsonStr = "";

				function.onCallBack(jsonStr);
			}

		});

		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the network is still down, the retry view stays visible and nothing loads.
				if (UIUtils.isNetworkAvailable(getActivity())) {
					showLoadingDialog(R.string.loading);
					mWebView.loadUrl(url);
					viewRetryNetWork.setVisibility(View.GONE);
				}
			}
		});

		if (UIUtils.isNetworkAvailable(getActivity())) {
			viewRetryNetWork.setVisibility(View.GONE);
			showLoadingDialog(R.string.loading);
			mWebView.loadUrl(url);
		} else {
			showToast(getActivity(),R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 分享的回调
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		// The share SDK calls these methods when sharing succeeds, fails or is cancelled; a cancel
		// shows nothing.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			showToast(getActivity(), " 分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showToast(getActivity(), " 分享失败");

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};

	
	public void showLoadingDialog(int messageId) {
		// Returns early if the activity is finishing or the dialog is already showing, so repeated
		// calls show only one dialog.
		if (getActivity().isFinishing() || mProgressDialog.isShowing()) {
			return;
		} else {
			// Touches outside the dialog do not close it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});

			if (!getActivity().isFinishing()) {
				mProgressDialog.show();
			}
		}
	}
	
	public void dismissLoadingDialog() {
		// Calls with no dialog showing do nothing; only a visible dialog in an activity that is
		// not finishing is dismissed.
		if (getActivity().isFinishing() || mProgressDialog == null) {
			return;
		} else {
			if (mProgressDialog.isShowing()) {
				if (!getActivity().isFinishing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}
	
}
