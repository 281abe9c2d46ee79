/*
 * Shows the user's bank card screen in one of two states, chosen by the cached account's
 * bind_card_tips flag: a bound-card panel filled from the server, or a prompt to bind a card.
 * onCreate must create mRequestQueue before any request, because both request methods add to it
 * without checking. Each Volley reply is only forwarded as a Message to mHandler. handleMessage
 * closes the loading dialog and routes on the message code and the server's err_code: it fills the
 * card views, opens the HTML bind page, asks for a new login, or opens account opening. Clicks on
 * the service number in the tip text open a dial dialog.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.pridatra.financial.response.Response4BindBankInfo;
import com.pridatra.financial.response.Response4HtmlStr;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.CommonDialog4CallPhone;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.Map;

public class Activity4ToBankCard extends BaseActivity implements View.OnClickListener,
		OnClickableSpanListener {
	private static final String TAG = Activity4ToBankCard.class.getSimpleName();
	/**
	 * Message codes shared by both requests: 0/1 are the reply and failure of the bind-page POST,
	 * 2/3 those of the card-info request.
	 */
	private static final int Code_SUCC = 0;
	private static final int Code_FAIL = 1;
	private static final int Code_SUCC_bank = 2;
	private static final int Code_FAIL_bank = 3;

	private TextView tvBankName;
	private TextView tvLastBankNum;
	private TextView tvLastPhoneNum;
	private TextView tvTipsPhone;
	private View view4toBindCard;
	private View view4BindedCard;
	private View viewClose;
	private ImageView bind_card_image;
	private View viewRetryNetWork;
	private Button btnDoBindCard;
	private Bean4Account mBean4Account;
	/**
	 * Replaced in onCreate by the servie_phone_num string; read by the dial callback to build the
	 * tel: URI.
	 */
	private String phoneNumber = "";

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. It dismisses the loading dialog for every code, including card-info replies that
	 * never showed one.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case Code_FAIL:
				showToast("服务器繁忙");
				break;
			case Code_SUCC_bank:
				Response4BindBankInfo card = (Response4BindBankInfo) msg.obj;
				// 0 fills the views; 1004 offers a new login and opens Activity4Login; any other
				// code shows the server's msg.
				if (card.err_code == 0) {
					updateBankCardInfo(card);
				} else if (card.err_code == 1004) {
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(
							Activity4ToBankCard.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							Intent i = new Intent(Activity4ToBankCard.this,
									Activity4Login.class);
							startActivity(i);
						}
					});
					dialog.show();
				} else {
					showToast(card.msg);
				}
				break;
			case Code_FAIL_bank:
				showToast("服务器繁忙");
				break;
			case Code_SUCC:
				Response4HtmlStr bean = (Response4HtmlStr) msg.obj;
				if (bean.err_code == 0) {
					LogF.d(TAG, bean.toString());
					Intent intent = new Intent(Activity4ToBankCard.this,
							Activity4WebviewHtml.class);
					intent.putExtra("Title_PARAMS", "绑定银行卡");
					// With no data the Html_PARAMS extra is left out, but the web view is still
					// opened.
					if (bean.data != null) {
						intent.putExtra("Html_PARAMS", bean.data.html);
					}
					startActivity(intent);
					// Finishing here means going back from the web view skips this screen.
					finish();
				} else if (bean.err_code == 1004) {
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(
							Activity4ToBankCard.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4ToBankCard.this);
						}
					});
					dialog.show();
				} else if (bean.err_code == 1007) {
					Intent i = new Intent(Activity4ToBankCard.this,
							Activity4OpenAccount.class);
					startActivity(i);
				} else {
					showToast(bean.msg);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);

		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		phoneNumber = getString(R.string.servie_phone_num);
		mBean4Account = UIUtils.getUserMoneyAccount(this);

		// Only the exact string "1" counts as bound; any other value shows the bind prompt with
		// the action bar hidden.
		if (mBean4Account.bind_card_tips.equals("1")) {
			view4BindedCard.setVisibility(View.VISIBLE);
			view4toBindCard.setVisibility(View.GONE);
			actionBarTitle.setText("银行卡");

			SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(this,
					tvTipsPhone);
			// The phone number is a clickable unit; `this` is its listener, so a tap reaches
			// onClick(TextView, String).
			simplifySpanBuild
					.appendNormalText("4、解绑银行卡请拨打客服电话:")
					.appendSpecialUnit(
							new SpecialTextUnit(phoneNumber)
									.setSpecialClickableUnit(new SpecialClickableUnit(
											this)
											.setPressBgColor(0xFF0000FF)
											.setPressTextColor(Color.WHITE))
									.setSpecialTextColor(0xFF3399FF));
			tvTipsPhone.setText(simplifySpanBuild.build());
			goToGetBindBankCardInfo();
		} else {
			actionbarView.setVisibility(View.GONE);
			view4BindedCard.setVisibility(View.GONE);
			view4toBindCard.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		tvBankName = (TextView) findViewById(R.id.card_type);
		tvLastBankNum = (TextView) findViewById(R.id.card_tail_num);
		tvLastPhoneNum = (TextView) findViewById(R.id.last_phone_num);
		tvTipsPhone = (TextView) findViewById(R.id.tv_bank_info_tips);

		view4toBindCard = findViewById(R.id.to_bind_card);
		view4BindedCard = findViewById(R.id.binded_card);
		viewClose = findViewById(R.id.to_bind_card_close);
		viewClose.setOnClickListener(this);

		bind_card_image = (ImageView) findViewById(R.id.bind_card_image);

		// The button is looked up inside the to_bind_card container, not across the whole layout.
		btnDoBindCard = (Button) findViewById(R.id.to_bind_card)
				.findViewById(R.id.to_bind_bank_card_btn);
		btnDoBindCard.setOnClickListener(this);

		// Retrying only re-requests when the network is back; otherwise the tap does nothing.
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable(Activity4ToBankCard.this)) {
					goToGetBindBankCardInfo();
				}
			}
		});

	}

	/**
	 * onClick shows the loading dialog before calling this, so the offline path has to dismiss it
	 * again. A reply goes to mHandler as Code_SUCC, a failure as Code_FAIL.
	 */
	public void goTobindCard() {
		// 检查网络状态，如果不能用，提示用户
		if (!UIUtils.isNetworkAvailable(this)) {
			dismissLoadingDialog();
			showToast(R.string.net_work_bad);
			return;
		}
		String url = Urls.BINDCARD_URL;
		// The body comes from getParams, which is evaluated when
		// Volley builds the request, not here.
		GsonRequest<Response4HtmlStr> request = new GsonRequest<Response4HtmlStr>(
				Request.Method.POST, url, Response4HtmlStr.class,
				new Response.Listener<Response4HtmlStr>() {
					@Override
					public void onResponse(Response4HtmlStr response) {
						Message msg = mHandler.obtainMessage();
						msg.what = Code_SUCC;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(Code_FAIL);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = UIUtils
						.generateParams(Activity4ToBankCard.this);
				return params;
			}

		};
		mRequestQueue.add(request);
	}

	public void goToGetBindBankCardInfo() {

		// Online, the bound panel is forced visible and the retry view hidden. Offline, only the
		// retry view stays visible.
		if (UIUtils.isNetworkAvailable(this)) {
			view4BindedCard.setVisibility(View.VISIBLE);
			view4toBindCard.setVisibility(View.GONE);
			viewRetryNetWork.setVisibility(View.GONE);
			String url = Urls.USER_CARDINFO_URL;
			// The parameters are built right away, unlike goTobindCard, which builds them in
			// getParams.
			Map<String, String> params = UIUtils.generateParams(this);
			GsonRequest<Response4BindBankInfo> request = new GsonRequest<Response4BindBankInfo>(
					url, params, Response4BindBankInfo.class,
					new Response.Listener<Response4BindBankInfo>() {
						@Override
						public void onResponse(Response4BindBankInfo response) {
							Message msg = mHandler.obtainMessage();
							msg.what = Code_SUCC_bank;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mHandler.sendEmptyMessage(Code_FAIL_bank);
						}
					});
			mRequestQueue.add(request);
		} else {
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			view4BindedCard.setVisibility(View.GONE);
			view4toBindCard.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_bind_card_close:
			finish();
			break;
		case R.id.to_bind_bank_card_btn:
			// 请求绑卡页面，成功后跳转到绑定银行卡的webview界面
			showLoadingDialog(R.string.loading);
			goTobindCard();
			break;
		default:
			break;
		}
	}

	/**
	 * A reply without data leaves the views as they were. The mobile value gets a prefix, so
	 * "1234" shows as "手机尾号1234".
	 */
	protected void updateBankCardInfo(Response4BindBankInfo card) {
		if (card.data != null) {
			UIUtils.setBankInfo(this, card.data);
			tvBankName.setText(card.data.bank_name);
			tvLastBankNum.setText(card.data.card_no);
			tvLastPhoneNum.setText("手机尾号" + card.data.mobile);
		}

	}

	@Override
	public void onClick(TextView tv, String clickText) {
		CommonDialog4CallPhone dialog = new CommonDialog4CallPhone(this);
		dialog.setListener(new CommonDialog4CallPhone.OnDialogBtnListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		});
		dialog.show();
	}
}
