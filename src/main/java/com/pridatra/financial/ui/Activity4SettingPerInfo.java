/*
 * Read-only profile screen showing nickname, real name and mobile from the locally stored user
 * info. Values are reloaded in onStart, so changes made while another screen was in front appear
 * on return. Tapping the nickname row opens Activity4ModifyNickname.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.utils.UIUtils;

public class Activity4SettingPerInfo extends BaseActivity {
	private View view4UserNickName;
	private Bean4UserInfo mBean4UserInfo;
	private TextView tvNickName, tvRealName, tvMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accset_personal_info);
		actionBarTitle.setText("个人信息");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, after onCreate has already bound the text views
		// in initView.
		mBean4UserInfo = UIUtils.getUserInfo(this);
		tvNickName.setText(mBean4UserInfo.nickname);
		tvRealName.setText(mBean4UserInfo.realname);
		tvMobile.setText(mBean4UserInfo.mobile);
	}

	private void initView() {
		view4UserNickName = findViewById(R.id.rl_asperinfo_nickname);
		tvNickName = (TextView) findViewById(R.id.tv_asperinfo_nickname);
		tvRealName = (TextView) findViewById(R.id.tv_asperinfo_real_name);
		tvMobile = (TextView) findViewById(R.id.tv_asperinfo_phone_num);
		view4UserNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity4SettingPerInfo.this,
						Activity4ModifyNickname.class);
				startActivity(intent);
			}
		});
	}
}
