/*
 * Password-change screen that takes the old password and the new one twice, checks them locally,
 * then POSTs all three to the reset endpoint. The Volley callbacks forward the outcome to
 * mHandler. There, err_code 0 shows a toast and closes the screen, 1004 shows a dialog whose
 * confirm restarts the app, and any other code shows the server's message. A transport failure
 * shows an error toast and clears the new-password field.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.utils.ACache;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.Map;

public class Activity4ResetPassword extends BaseActivity {

    private View btn4RetPassword;
    private EditText etNewPasswordAgain;
    private EditText etNewPassword;
    private EditText etOriginalPsd;

    /**
     * RESET_SUCCESS only means a response was parsed; its err_code still picks between finishing,
     * the re-login dialog and showing the server message.
     */
    private static final int RESET_SUCCESS = 1;
    private static final int RESET_ERROR = 2;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case RESET_SUCCESS:
                    BaseResponseModel bean = (BaseResponseModel) msg.obj;
                    if (bean.err_code == 0) {
                        showToast("重置密码成功");
                        finish();
                    } else if (bean.err_code == 1004) {
                        // 需要重新登录
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4ResetPassword.this);
                        // Confirming this dialog restarts the whole app through UIUtils.restartApp
                        // instead of just finishing this screen.
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                UIUtils.restartApp(Activity4ResetPassword.this);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(bean.msg);
                    }
                    break;
                case RESET_ERROR:
                    showToast("重置密码错误");
                    // Only the new-password field is cleared on failure; the old and repeat fields
                    // keep their text.
                    etNewPassword.setText("");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psd_layout);
        actionBarTitle.setText("修改密码");
        //缓存
        mCache = ACache.get(this);

        findViewAndListener();
    }

    private void findViewAndListener() {
        btn4RetPassword = findViewById(R.id.tv_forget_step_second);
        etNewPasswordAgain = (EditText) findViewById(R.id.et_forget_set_new_password_again);
        etNewPassword = (EditText) findViewById(R.id.et_forget_set_new_password);
        etOriginalPsd = (EditText) findViewById(R.id.et_original_password);

        btn4RetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so " abc123 " and "abc123" count as the same
                // password in every check below.
                final String psdNew = etNewPassword.getText().toString().trim();
                final String psdAgain = etNewPasswordAgain.getText().toString().trim();
                final String psdOld = etOriginalPsd.getText().toString().trim();
                // Only the first failing check applies. Reusing the old password clears both new
                // fields, while a mismatch clears only the repeat field. Length is checked last
                // and must be at least 6: "12345" is rejected, "123456" passes, and there is no
                // upper limit.
                if (TextUtils.isEmpty(psdOld)) {
                    etOriginalPsd.setError("请输入旧密码");
                } else if (TextUtils.isEmpty(psdNew)) {
                    etNewPassword.setError("请输入新密码");
                } else if (psdNew.equals(psdOld)) {
                    etNewPassword.setError("新密码与旧密码相同");
                    etNewPassword.setText("");
                    etNewPasswordAgain.setText("");
                } else if (!psdNew.equals(psdAgain)) {
                    etNewPasswordAgain.setError("两次密码输入不一致");
                    etNewPasswordAgain.setText("");
                } else if (psdNew.length() <= 5) {
                    etNewPassword.setError("新的密码长度大于5位");
                } else {
                    etNewPassword.getText().toString().trim();
                    doResetPassword(psdOld, psdNew, psdAgain);
                }
            }
        });
    }

    // 重置密码提交
    protected void doResetPassword(final String psdOld, final String psdNew, final String psdAgain) {
        if (!UIUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_work_bad);
        } else {
            // A fresh request queue is created on every submit rather than once in onCreate.
            mRequestQueue = Volley.newRequestQueue(this);
            String url = Urls.RESET_PASSWORD_URL;
            GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(Method.POST, url, BaseResponseModel.class,
                    new Response.Listener<BaseResponseModel>() {

                        @Override
                        public void onResponse(BaseResponseModel response) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = RESET_SUCCESS;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(RESET_ERROR);
                }
            }) {
                @Override
                protected java.util.Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = UIUtils.generateParams(Activity4ResetPassword.this);
                    // Old, new and repeat passwords are sent under their own keys; after
                    // validation the repeat always equals the new value.
                    params.put("password", psdOld);
                    params.put("newpassword", psdNew);
                    params.put("repassword", psdAgain);
                    return params;
                }

                ;
            };
            mRequestQueue.add(request);
        }
    }
}
