/*
 * Collects a real name and an ID number, checks them locally, and posts them with the common
 * request parameters to the real-name registration URL. Volley's success and error callbacks do
 * not touch the UI themselves; they post succ_code or fail_code messages to mHandler, which
 * re-enables the submit button and acts on the result. On err_code 0 the returned HTML opens in
 * Activity4WebviewHtml and this screen finishes. Code 1004 offers a re-login that restarts the
 * app, and any other code shows the server message. A clickable agreement link and a checkbox that
 * gates the submit button sit alongside the form.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.response.Response4HtmlStr;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.Map;

/**
 * Implements OnClickableSpanListener so that taps on the agreement span built in initView arrive
 * at onClick(TextView, String).
 */
public class Activity4OpenAccount extends BaseActivity implements OnClickableSpanListener {

	/**
	 * Message codes: the Volley callbacks send them and mHandler switches on them.
	 */
	private static final int succ_code = 0;
	private static final int fail_code = 1;
	private EditText etUseName, etUserCardId;
	private TextView btnOpenRealName, open_account_agreement;
	private CheckBox cbAgreeMent;
	private SimplifySpanBuild mSimplifySpanBuild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_account);
		actionBarTitle.setText("开通账户");
		initView();
	}

	private void initView() {
		// mRequestQueue is created here, so initView must run before toRegisterRealName can add a
		// request.
		mRequestQueue = Volley.newRequestQueue(this);
		etUseName = (EditText) findViewById(R.id.edit_name);
		etUserCardId = (EditText) findViewById(R.id.edit_person_id);
		cbAgreeMent = (CheckBox) findViewById(R.id.open_account_agreement_checkbox);
		open_account_agreement = (TextView) findViewById(R.id.open_account_agreement);

		mSimplifySpanBuild = new SimplifySpanBuild(this, open_account_agreement);
		// SpecialClickableUnit(this) routes taps on this text back to this activity's onClick, and
		// the colour applies only to this unit.
		mSimplifySpanBuild.appendSpecialUnit(new SpecialTextUnit("《示例平台出借服务协议》")
				.setSpecialClickableUnit(new SpecialClickableUnit(this)).setSpecialTextColor(Color.parseColor("#ff7533")));

		open_account_agreement.setText(mSimplifySpanBuild.build());

		btnOpenRealName = (Button) findViewById(R.id.open_account_btn);
		btnOpenRealName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String realName = etUseName.getText().toString();
				// The ID is upper-cased before the length check, and the check counts characters
				// only: 17 digits plus a letter (18 characters) passes, while 17 characters fail.
				String perId = etUserCardId.getText().toString().toUpperCase();
				if (TextUtils.isEmpty(realName)) {
					etUseName.requestFocus();
					etUseName.setError("请输入姓名");
				} else if (TextUtils.isEmpty(perId) || perId.length() != 18) {
					etUserCardId.requestFocus();
					etUserCardId.setError("请输入18位的身份证号码");
				} else {
					// Disabled so the request can't be sent twice. The handler enables it again
					// when a response or an error arrives (toRegisterRealName at once when offline).
					btnOpenRealName.setEnabled(false);
					toRegisterRealName(realName, perId.toUpperCase());
				}
			}

		});

		// The checkbox starts checked, so the button starts enabled; the listener below disables
		// the button while the box is unchecked.
		cbAgreeMent.setChecked(true);
		cbAgreeMent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btnOpenRealName.setEnabled(true);
				} else {
					btnOpenRealName.setEnabled(false);
				}
			}
		});
	}

	/**
	 * The protocol page opens only if a stored account exists and has a non-empty
	 * user_protocol_url; otherwise the tap does nothing.
	 */
	@Override
	public void onClick(TextView tv, String clickText) {
		Bean4Account account = UIUtils.getUserMoneyAccount(this);
		if (account != null && !TextUtils.isEmpty(account.user_protocol_url)) {
			Intent intent = new Intent(this, Activity4Webview.class);
			intent.putExtra("Title_PARAMS", "示例平台出借服务协议");
			intent.putExtra("URL_PARAMS", account.user_protocol_url);
			startActivity(intent);
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case succ_code:
				Response4HtmlStr response = (Response4HtmlStr) msg.obj;
				btnOpenRealName.setEnabled(true);
				// An err_code of 0 means success, and the returned HTML is shown as the next page.
				if (response.err_code == 0) {
					Intent intent = new Intent(Activity4OpenAccount.this, Activity4WebviewHtml.class);
					// If data or html is missing, the web view activity still starts, but with no
					// extras.
					if (response.data != null && response.data.html != null) {
						intent.putExtra("Html_PARAMS", response.data.html);
						intent.putExtra("Title_PARAMS", "开通账户");
					}
					startActivity(intent);
					// Finishing removes the form, so Back from the HTML page does not return to
					// it.
					finish();
				} else if(response.err_code == 1004){
					final Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4OpenAccount.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						
						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4OpenAccount.this);
						}
					});
					dialog.show();
				}
				else {
					showToast(response.msg);
				}
				break;
			case fail_code:
				// Any Volley error lands here; the button is re-enabled so the user can retry.
				btnOpenRealName.setEnabled(true);
				showToast("服务器繁忙");
				break;
			}
		}
	};

	private void toRegisterRealName(final String userName, final String perId) {
		// When offline no callback will ever run, so the button is re-enabled here before
		// returning.
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
			btnOpenRealName.setEnabled(true);
			return;
		}
		String url = Urls.REGISTER_REAL_URL;
		GsonRequest<Response4HtmlStr> request = new GsonRequest<Response4HtmlStr>(Request.Method.POST, url, Response4HtmlStr.class, new Response.Listener<Response4HtmlStr>() {

			@Override
			public void onResponse(Response4HtmlStr response) {
				Message msg = Message.obtain();
				msg.what = succ_code;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(fail_code);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = UIUtils.generateParams(Activity4OpenAccount.this);
				params.put("name", userName);
				params.put("card_no", perId);
				return params;
			}
		};
		mRequestQueue.add(request);
	}
}
