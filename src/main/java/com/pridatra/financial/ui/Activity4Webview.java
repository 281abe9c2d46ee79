/*
 * Hosts a JavaScript-bridge web view that loads a URL passed in the launching intent, keeping a
 * loading dialog up and the view hidden until progress reaches 100. Pages call registered handlers
 * by name to get the logged-in user as JSON, open another link in a new copy of this screen, or
 * hand over share data. Share data lands in mBean4Share, where the bridge handlers write it and
 * the action bar's share button reads it. Back presses and the back arrow step through web history
 * before closing the screen.
 */
package com.pridatra.financial.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.bean.Bean4Webview;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.BottomSharePopview;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class Activity4Webview extends BaseActivity {
    /**
     * Intent extra keys under which callers pass the title, the share flag and the address to
     * load.
     */
    public static final String Title_PARAMS = "Title_PARAMS";
    public static final String Share_flag_PARAMS = "Share_flag_PARAMS";
    public static final String URL_PARAMS = "URL_PARAMS";

    private static final String TAG = Activity4Webview.class.getSimpleName();
    private BridgeWebView mWebView;
    private Context mContext;
    private View viewRetryNetWork;
    private String url;
    private boolean pageIsLoadFinishFlag = false;
    private boolean showShareFlag = false;
    /**
     * Last share data sent by the page; it stays null until showShareButton or showShareDialog
     * arrives, so the share button does nothing before then.
     */
    private Bean4Webview mBean4Share;
    private BottomSharePopview mBottomSharePopview;

    private UMImage image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_webview_layout);

        String title = getIntent().getStringExtra(Title_PARAMS);
        actionBarTitle.setText(title);
        // With no extra supplied, the flag defaults to true.
        showShareFlag = getIntent().getBooleanExtra(Share_flag_PARAMS, true);
        // Must run before the listeners below are used, since the back-arrow listener reads
        // mWebView, which is set inside initWebView.
        initWebView();
        // Hidden at start; the showShareButton handler makes it visible once the page has sent
        // share data.
        actionBarRightTitle.setVisibility(View.GONE);
        actionBarRightTitle.setText("分享");
        actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//显示分享弹窗
                if (mBean4Share != null) {
                    UIUtils.showShareDialog(Activity4Webview.this, mWebView, mBean4Share,umShareListener);
                }
            }
        });
        actionBarLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow behaves like the hardware back key: it walks back
                // through web history and closes only from the first page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Sets up the view, registers the bridge handlers before any page loads, then either loads url
     * or shows the retry view when offline. Keeping the view invisible until progress hits 100
     * stops a half-drawn page from showing.
     */
    private void initWebView() {
        showLoadingDialog(R.string.loading);
        viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
        mWebView = (BridgeWebView) findViewById(R.id.webview_content);
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {//加载完成
                    dismissLoadingDialog();
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Alpha 0 makes the background fully transparent, so the layout behind shows until the
        // page paints.
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        url = getIntent().getStringExtra(URL_PARAMS);
        // The user is read once at setup, and every getUserInfo call from the page sees this same
        // object.
        final Bean4UserInfo user = UIUtils.getUserInfo(this);
        mWebView.registerHandler("getUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = getUserInfo, data from web = " + data);
                Gson gson = new Gson();

                String jsonStr = "";
                // Only pages of the app's own server get the user.
                if (user != null && Uri.parse(Urls.URL_PERFIX).getHost()
                        .equals(Uri.parse(String.valueOf(mWebView.getUrl())).getHost())) {
                    // The password is blanked on the held object before it is serialised, so the
                    // JSON never carries it.
                    user.userPass = "";
                    jsonStr = gson.toJson(user);
                }
                // Every call gets an answer: an empty string when no user is stored or when the
                // page's host differs from the server's host.
                function.onCallBack(jsonStr);
            }

        });
        // goHistory only logs the incoming data and returns nothing to the page.
        mWebView.registerHandler("goHistory", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = goHistory, data from web = " + data);
            }

        });

        mWebView.registerHandler("goToDetail", new BridgeHandler() {


            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = goHistory, data from web = " + data);
                System.out.println("goToDetail   " + data);
                Gson gson = new Gson();
                // Expects JSON with title and link fields. When Gson returns null, for instance
                // for empty data, nothing is opened.
                Bean4Webview bean = gson.fromJson(data, Bean4Webview.class);
                if (bean != null) {
                    // Opens a new copy of this same screen, so detail pages stack and back returns
                    // here. No share flag is passed, so the new screen gets the default true.
                    Intent intent = new Intent(Activity4Webview.this, Activity4Webview.class);
                    intent.putExtra(Activity4Webview.Title_PARAMS, bean.title);
                    intent.putExtra(Activity4Webview.URL_PARAMS, bean.link);
                    startActivity(intent);
                }

            }

        });

        mWebView.registerHandler("showShareButton", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogF.d(TAG, "handler = showShareButton, data from web = " + data);
                System.out.println("showShareButton   " + data);
                LogF.d(TAG,data.toString());
                Gson gson = new Gson();
                // Replaces any earlier share data; from then on the share button opens the dialog
                // with this data.
                mBean4Share = gson.fromJson(data, Bean4Webview.class);
                actionBarRightTitle.setVisibility(View.VISIBLE);
            }

        });

        mWebView.registerHandler("showShareDialog", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogF.d(TAG, "handler = showShareDialog, data from web = " + data);
                System.out.println("showShareDialog   " + data);
                Gson gson = new Gson();
                // Unlike showShareButton, this opens the share dialog at once instead of waiting
                // for a tap.
                mBean4Share = gson.fromJson(data, Bean4Webview.class);
                if (mBean4Share != null) {
                    UIUtils.showShareDialog(Activity4Webview.this, mWebView, mBean4Share,umShareListener);
                }
            }

        });

        mWebView.send("hello");
        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while still offline is ignored and the retry view stays visible.
                if (UIUtils.isNetworkAvailable(Activity4Webview.this)) {
                    showLoadingDialog(R.string.loading);
                    mWebView.loadUrl(url);
                    viewRetryNetWork.setVisibility(View.GONE);
                }
            }
        });
        // The loading dialog opened at the top of this method is either kept for the load or
        // dismissed along with an offline toast.
        if (UIUtils.isNetworkAvailable(this)) {
            viewRetryNetWork.setVisibility(View.GONE);
            showLoadingDialog(R.string.loading);
            mWebView.loadUrl(url);
        } else {
            showToast(R.string.net_work_bad);
            viewRetryNetWork.setVisibility(View.VISIBLE);
            dismissLoadingDialog();
        }
    }

    /**
     * Back is consumed while the web view has history. At the first page it finishes the screen,
     * and any other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Toasts the share outcome for the dialog launched here; a cancelled share shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast( " 分享成功");
        }


        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast( " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

}
