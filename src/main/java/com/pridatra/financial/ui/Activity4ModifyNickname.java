/*
 * Lets the user edit their nickname and save it to the server. The action-bar save button checks
 * the text field, then goToSaveNickName posts the name through Volley. The response is handed to
 * mHandler as a message; on success the handler writes the name into the locally cached user info
 * and closes the screen. The nickName field is set on each click and read later by the handler, so
 * the cached value is the one that was sent.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.Map;

public class Activity4ModifyNickname extends BaseActivity {
	private EditText etNickname;
	/**
	 * Message codes for mHandler; a success message carries the parsed response in obj.
	 */
	private static final int success_code = 0;
	private static final int failure_code = 1;
	/**
	 * Last name submitted by the save button, kept so the handler can store it after the server
	 * accepts it.
	 */
	private String nickName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname_layout);
		mRequestQueue = Volley.newRequestQueue(this);
		actionBarTitle.setText("昵称");
		actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setText("保存");
		etNickname = (EditText) findViewById(R.id.et_nickname);
		// Prefills the field from the cached user info and puts the cursor at the end; the length
		// call is guarded because the cached nickname may be null or empty.
		Bean4UserInfo userInfo = UIUtils.getUserInfo(this);
		etNickname.setText(userInfo.nickname);
		if(!TextUtils.isEmpty(userInfo.nickname)) {
			etNickname.setSelection(userInfo.nickname.length());
		}
		actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickName = etNickname.getText().toString();
				// Only an empty field is rejected here; text made of spaces passes and is sent as
				// typed.
				if(TextUtils.isEmpty(nickName)) {
					etNickname.setError("请输入昵称");
				}else {
					goToSaveNickName(nickName);
				}
				
			}
		});

	}
	/**
	 * 联网保存昵称
	 * @param nickName
	 */
	public void goToSaveNickName(final String nickName) {
		// Without a network connection no request is built; the user only sees a toast.
		if(!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
		}else {
			String url = Urls.SET_NICKNAME_URL;
			GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(Request.Method.POST, url, BaseResponseModel.class, new Response.Listener<BaseResponseModel>() {

				@Override
				public void onResponse(BaseResponseModel response) {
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
			}){
				// Volley calls getParams when it builds the POST form body; the common parameters
				// from UIUtils.generateParams get the nick_name entry added to them.
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String, String> params = UIUtils.generateParams(Activity4ModifyNickname.this);
					params.put("nick_name", nickName);
					return params;
				}
			};
			mRequestQueue.add(request);
		}
	}
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the main looper and
	 * may touch views and call finish; only success_code has a case here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case success_code:
				BaseResponseModel bean = (BaseResponseModel) msg.obj;
				// err_code 0 means the server saved the name; updating the cached user info lets
				// other screens show the new name without fetching it again.
				if (bean.err_code == 0) {
					Bean4UserInfo userInfo = UIUtils
							.getUserInfo(Activity4ModifyNickname.this);
					userInfo.nickname = nickName;
					UIUtils.setUserInfo(Activity4ModifyNickname.this, userInfo);
					showToast("修改成功");
					finish();
				} else if (bean.err_code == 1004) { // 返回错误码为1004时弹出重新登录框
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(
							Activity4ModifyNickname.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4ModifyNickname.this);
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
