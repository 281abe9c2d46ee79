/*
 * Shows a splash screen, schedules a move to the next screen after WAIT_MILLIS, and meanwhile asks
 * the server for a splash image URL if the network is up. The Volley callbacks do not touch views
 * themselves: they post Code_SUCC or Code_FAIL to mHandler, which loads the image or shows a
 * toast. The GO_TO_LOGIN message chooses gesture verification, the new-user introduction or the
 * main entrance, then finishes this activity. onDestroy drops a pending GO_TO_LOGIN so no screen
 * opens after the splash is gone.
 */
package com.pridatra.financial.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.financial.gesturelock.GestureVerifyActivity;
import com.pridatra.financial.response.Response4SplashImage;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;

import java.util.Map;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Message codes for mHandler: a delayed navigation, a parsed server reply, and a request
     * error.
     */
    private static final int GO_TO_LOGIN = 0;
    private static final int Code_SUCC = 10;
    private static final int Code_FAIL = 121;

    /**
     * In milliseconds: 5000 means five seconds before GO_TO_LOGIN fires.
     */
    private static final int WAIT_MILLIS = 5000;
    public static final String FLAG_FIRST_USEING = "first_use_app";

    private ImageView ivLogo;

    /**
     * All results reach views through this handler, so image loading, toasts and navigation run in
     * one place, in the order their messages arrive.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Code_FAIL:
                    showToast("服务器繁忙");
                    break;
                case Code_SUCC:
                    Response4SplashImage bean = (Response4SplashImage) msg.obj;
                    // An err_code of 0 marks success; any other value shows the server's own msg
                    // text instead of the image.
                    if (bean.err_code == 0) {
                        LogF.d(TAG, bean.toString());
                        updateView(bean);
                    } else {
                        showToast(bean.msg);
                    }

                    break;

                // The splash ends here whether or not the image request ever answered, since this
                // message was queued independently in onCreate.
                case GO_TO_LOGIN:
                    // 根据有没有设置过手势密码，来决定跳转到哪个页面。
                    String gesturePsd = UIUtils.getGestureCode(SplashActivity.this);
                    // A stored gesture code sends the user to verify it first; the first-run check
                    // below is skipped in that case.
                    if (!TextUtils.isEmpty(gesturePsd)) {
                        Intent intent = new Intent(SplashActivity.this, GestureVerifyActivity.class);
                        startActivity(intent);
                    } else {
                        // 跳转到主界面
                        SharedPreferences settings = getSharedPreferences("temp", Context.MODE_PRIVATE);
                        settings.edit();
                        // The "first" key is absent (null) on a fresh install, which is how a
                        // first launch is told apart from later ones.
                        String share = settings.getString("first", null);

                        if (TextUtils.isEmpty(share)) {//第一次进入程序
                            SharedPreferences.Editor editor = settings.edit();
                            // Any non-empty value works: it only has to make the isEmpty check
                            // fail on later launches, so they go to the main entrance.
                            editor.putString("first", "fdajodfajodf");
                            editor.commit();
                            Intent mIntent = new Intent(SplashActivity.this,Activity4NewUserIntroduce.class);
                            startActivity(mIntent);
                        } else {
                            Intent mIntent = new Intent(SplashActivity.this,Activity4MainEntrance.class);
                            startActivity(mIntent);
                        }

                    }
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    SplashActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // actionbarView and mRequestQueue come from BaseActivity; the splash hides the action bar
        // and gets its own Volley queue.
        actionbarView.setVisibility(View.GONE);

        ivLogo = (ImageView)findViewById(R.id.emptyImage);
        mRequestQueue = Volley.newRequestQueue(this);

        // The timer starts before the network check, so navigation happens after five seconds even
        // with no network or a failed request.
        mHandler.sendEmptyMessageDelayed(GO_TO_LOGIN, WAIT_MILLIS);
        if (UIUtils.isNetworkAvailable(this)) {
            getData4SplashImageSrc();
        }
    }

    /** Leaving the splash early (back) drops the pending move to the next screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(GO_TO_LOGIN);
    }

    // 从服务器获取
    public void getData4SplashImageSrc() {
        String url = Urls.GET_STARTIMG_URL;
        Map<String, String> params = UIUtils.generateParams(this);

        GsonRequest<Response4SplashImage> request = new GsonRequest<Response4SplashImage>(url, params,
                Response4SplashImage.class, new Response.Listener<Response4SplashImage>() {
            @Override
            public void onResponse(Response4SplashImage response) {
                // obtainMessage reuses a pooled Message bound to mHandler; the parsed reply
                // travels in obj for the Code_SUCC branch to cast back.
                Message msg = mHandler.obtainMessage();
                msg.what = Code_SUCC;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors carry no details; the handler only shows a generic busy toast.
                mHandler.sendEmptyMessage(Code_FAIL);
            }
        });
        mRequestQueue.add(request);
    }

    protected void updateView(Response4SplashImage bean) {
        // Without data the ImageView keeps whatever the layout gave it.
        if (bean.data == null) return;

        ImageLoader.getInstance().displayImage(bean.data.img_url, ivLogo,
                UIUtils.getImageLogoConfig4Splash());
    }
}
