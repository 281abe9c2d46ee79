/*
 * Shows HTML text passed directly in the launching intent inside a JavaScript-bridge web view,
 * keeping it hidden behind a loading dialog until progress reaches 100. Page calls can close the
 * screen, open a link in Activity4Webview, or supply share data that reveals the share button. A
 * share tap opens a bottom popup that dims the window and sends the stored title, text, URL and
 * image to WeChat, WeChat Moments or SMS through the UMeng ShareAction, reporting the result by
 * toast. Empty content closes the screen with a busy-server toast.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.pridatra.financial.bean.Bean4Webview;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.views.BottomSharePopview;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class Activity4WebviewHtml extends BaseActivity {
    /**
     * Extra keys; the title and share-flag strings are the same as those of Activity4Webview.
     */
    public static final String Title_PARAMS = "Title_PARAMS";
    public static final String Html_PARAMS = "Html_PARAMS";
    public static final String Share_flag_PARAMS = "Share_flag_PARAMS";

    private static final String TAG = Activity4WebviewHtml.class.getSimpleName();
    private BridgeWebView mWebView;
    private boolean showShareFlag = false;
    /**
     * Share data from the page, together with the image built from its image field when that data
     * arrives.
     */
    private Bean4Webview mBean4Share;
    private BottomSharePopview mBottomSharePopview;
    private UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);
        // Shown before the view is configured; the progress callback dismisses it at 100.
        showLoadingDialog(R.string.loading);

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
        mWebView.registerHandler("goHistory", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = goHistory, data from web = " + data);
                // Here goHistory closes the screen outright.
                finish();
            }

        });

        mWebView.registerHandler("showShareButton", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogF.d(TAG, "handler = showShareButton, data from web = " + data);
                System.out.println("showShareButton   " + data);
                Gson gson = new Gson();
                mBean4Share= gson.fromJson(data, Bean4Webview.class);
                // The image is built once when the data arrives, and all three share targets then
                // reuse it.
                image=new UMImage(Activity4WebviewHtml.this, mBean4Share.image);
                actionBarRightTitle.setVisibility(View.VISIBLE);
            }

        });

        mWebView.registerHandler("goToDetail", new BridgeHandler() {


            @Override
            public void handler(String data, CallBackFunction function) {
                LogF.d(TAG, "handler = goHistory, data from web = " + data);
                System.out.println("goToDetail   " + data);
                Gson gson = new Gson();
                Bean4Webview bean = gson.fromJson(data, Bean4Webview.class);
                if (bean != null) {
                    // Detail links go to the URL-loading Activity4Webview, using that class's
                    // extra keys, not to this HTML screen.
                    Intent intent = new Intent(Activity4WebviewHtml.this, Activity4Webview.class);
                    intent.putExtra(Activity4Webview.Title_PARAMS, bean.title);
                    intent.putExtra(Activity4Webview.URL_PARAMS, bean.link);
                    startActivity(intent);
                }

            }

        });



        String titleStr = getIntent().getStringExtra(Title_PARAMS);
        String htmlContent = getIntent().getStringExtra(Html_PARAMS);
        actionBarTitle.setText(titleStr);
        if (!TextUtils.isEmpty(htmlContent)) {
            // The HTML is loaded inline with no base URL and no history URL. JavaScript is only
            // switched on when there is content to show.
            mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            mWebView.getSettings().setJavaScriptEnabled(true);
        } else {
            // Missing or empty content leads here. finish() only schedules the close, so the
            // share-button setup below still runs.
            showToast("服务器繁忙，请稍后重试");
            finish();
        }
        // Kept hidden until showShareButton supplies share data.
        actionBarRightTitle.setVisibility(View.GONE);
        actionBarRightTitle.setText("分享");
        actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built on each tap and anchored to the bottom of the web view.
                mBottomSharePopview = new BottomSharePopview(Activity4WebviewHtml.this);
                mBottomSharePopview.showAtLocation((View) findViewById(R.id.webview_content), Gravity.BOTTOM, 0, 0);//显示位置
                // Dims the window to 70% opacity. The dismiss listener restores 1.0, so the
                // dimming ends whenever the popup closes.
                backgroundAlpha(0.7f);
                mBottomSharePopview.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1.0f);
                    }
                });
                mBottomSharePopview.setListener(new BottomSharePopview.OnItemClickListener() {
                    // All three targets send the same title, text, target URL and image and differ
                    // only in platform; each result goes to umShareListener.
                    @Override
                    public void onClickWeiXin() {
                        //微信分享
                        new ShareAction(Activity4WebviewHtml.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                                .withTitle(mBean4Share.title)
                                .withText(mBean4Share.content)
                                .withTargetUrl(mBean4Share.url)
                                .withMedia(image)
                                .share();
                    }

                    // WeChat Moments variant of the same share.
                    @Override
                    public void onClickTimeLine() {
                        //微信朋友圈分享
                        new ShareAction(Activity4WebviewHtml.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                                .withTitle(mBean4Share.title)
                                .withText(mBean4Share.content)
                                .withTargetUrl(mBean4Share.url)
                                .withMedia(image)
                                .share();
                    }

                    // SMS variant of the same share.
                    @Override
                    public void onClickSms() {
                        //短信分享
                        new ShareAction(Activity4WebviewHtml.this).setPlatform(SHARE_MEDIA.SMS).setCallback(umShareListener)
                                .withTitle(mBean4Share.title)
                                .withText(mBean4Share.content)
                                .withTargetUrl(mBean4Share.url)
                                .withMedia(image)
                                .share();
                    }
                });
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // The alpha changes only once the edited attributes are written back with setAttributes,
        // and it applies to the whole window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Same back handling as the URL screen: history is walked first and the event consumed, then
     * the screen finishes at the first page, and other keys fall through.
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
     * Toasts success or failure for the popup's shares; a cancelled share stays silent.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast( " 分享成功啦");
        }


        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast( " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

}
