/*
 * The user draws a pattern twice. The first valid drawing is kept, and the second must match it
 * before the code is posted as sign_pass. The Volley response or error is passed to mHandler as a
 * message. There, err_code 0 saves the code locally, updates the stored user info and returns
 * RESULT_OK; err_code 1004 offers to log in again; any other result sends the user back to the
 * first drawing.
 */
package com.pridatra.financial.gesturelock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.ui.BaseActivity;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;
import com.pridatra.financial.views.GestureContentView;
import com.pridatra.financial.views.GestureDrawline;

import java.util.Map;

/**
 * 设置手势密码：画两次相同的图案(至少连接4个点)，提交到服务器并保存在本地，然后返回RESULT_OK
 */
public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GestureEditActivity.class.getSimpleName();
    /**
     * Compared with inputCode.length(), so a code shorter than 4 characters is rejected.
     */
    private static final int MIN_POINTS = 4;
    private static final int success_code = 0;
    private static final int failure_code = 1;

    private TextView mTextTip;
    private TextView mTextReset;
    private GestureContentView mGestureContentView;

    /**
     * While this is true, mFirstPassword is null. Once it is false, mFirstPassword holds the first
     * drawing until startOver runs.
     */
    private boolean mIsFirstInput = true;
    private String mFirstPassword;

    /**
     * A Handler created with no arguments runs handleMessage on the looper of the thread that
     * builds the activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case success_code:
                    BaseResponseModel bean = (BaseResponseModel) msg.obj;
                    if (bean.err_code == 0) {
                        // The code is stored locally only after the server has accepted it.
                        UIUtils.setGestureCode(GestureEditActivity.this, mFirstPassword);
                        Bean4UserInfo user = UIUtils.getUserInfo(GestureEditActivity.this);
                        // With no stored user info, only the gesture code is saved.
                        if (user != null) {
                            user.sign_pass = mFirstPassword;
                            UIUtils.setUserInfo(GestureEditActivity.this, user);
                        }
                        showToast("手势密码设置成功");
                        setResult(RESULT_OK);
                        finish();
                    } else if (bean.err_code == 1004) {
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(GestureEditActivity.this);
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                UIUtils.restartApp(GestureEditActivity.this);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(bean.msg);
                        startOver("绘制解锁图案，至少连接4个点");
                    }
                    break;
                case failure_code:
                    // Network and parse failures reach this case with no response object.
                    showToast("服务器繁忙");
                    startOver("绘制解锁图案，至少连接4个点");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        actionbarView.setVisibility(View.GONE);
        // The queue must exist before saveGesture adds a request to it.
        mRequestQueue = Volley.newRequestQueue(this);

        mTextTip = (TextView) findViewById(R.id.text_tip);
        mTextReset = (TextView) findViewById(R.id.text_reset);
        FrameLayout gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        findViewById(R.id.text_cancel).setOnClickListener(this);
        mTextReset.setOnClickListener(this);

        mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // The drawn lines are cleared before the checks, whatever the outcome.
                mGestureContentView.clearDrawlineState(0L);
                // A short drawing leaves both state fields as they are, so in the second step the
                // first drawing is still kept.
                if (inputCode == null || inputCode.length() < MIN_POINTS) {
                    showError("最少连接4个点，请重新绘制");
                    return;
                }
                // For example, a first drawing "1235" is stored, and the next valid drawing is
                // then compared with it.
                if (mIsFirstInput) {
                    mFirstPassword = inputCode;
                    mIsFirstInput = false;
                    mTextTip.setTextColor(0xff666666);
                    mTextTip.setText("请再次绘制解锁图案");
                    mTextReset.setVisibility(View.VISIBLE);
                } else if (inputCode.equals(mFirstPassword)) {
                    saveGesture(mFirstPassword);
                } else {
                    // startOver runs first because it sets a plain grey tip. showError then
                    // replaces it with the red message, so the reverse order would lose the red
                    // text.
                    startOver("与上一次绘制不一致，请重新绘制");
                    showError("与上一次绘制不一致，请重新绘制");
                }
            }

            @Override
            public void checkedSuccess() {
            }

            @Override
            public void checkedFail() {
            }
        });
        mGestureContentView.setParentView(gestureContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            // Reset throws away the first drawing.
            case R.id.text_reset:
                startOver("绘制解锁图案，至少连接4个点");
                break;
        }
    }

    /**
     * 回到第一次绘制
     */
    private void startOver(String tip) {
        mIsFirstInput = true;
        mFirstPassword = null;
        // The reset link is shown only while a first drawing is held.
        mTextReset.setVisibility(View.INVISIBLE);
        mTextTip.setTextColor(0xff666666);
        mTextTip.setText(tip);
    }

    private void showError(String tip) {
        // The font tag colours the tip red, and the shake animation draws attention to it.
        mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + tip + "</font>"));
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        mTextTip.startAnimation(shakeAnimation);
    }

    /**
     * 把手势密码提交到服务器(sign_pass)，成功后保存在本地
     */
    private void saveGesture(final String code) {
        LogF.d(TAG, "save gesture");
        String url = Urls.SET_SIGNPASS_OUT_URL;
        GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(Request.Method.POST, url,
                BaseResponseModel.class, new Response.Listener<BaseResponseModel>() {
            @Override
            public void onResponse(BaseResponseModel response) {
                // obtainMessage takes a pooled message, and the response goes along as its obj.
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body: the app's common params plus
                // sign_pass.
                Map<String, String> params = UIUtils.generateParams(GestureEditActivity.this);
                params.put("sign_pass", code);
                return params;
            }
        };
        mRequestQueue.add(request);
    }
}
