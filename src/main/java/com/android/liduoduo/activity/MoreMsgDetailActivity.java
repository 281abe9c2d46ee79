/*
 * Displays one message whose title, time and content arrive as the "title", "time" and "desc"
 * intent extras. fillData rebuilds a MessageModel from them and writes it into three text views,
 * which initViews must have found first.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.liduoduo.model.MessageModel;
import com.android.xiongmaojinfu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreMsgDetailActivity extends LddBaseActivity {

	private TextView msgTitleView, timeView, contentView;
	private MessageModel message;

	private void initViews() {
		msgTitleView = (TextView) findViewById(R.id.more_msg_detail_title);
		timeView = (TextView) findViewById(R.id.more_msg_detail_time);
		contentView = (TextView) findViewById(R.id.more_msg_detail_description);
	}

	private void fillData() {
		message = new MessageModel();
		// getExtras() returns null for an intent with no extras at all, making this throw; a
		// single missing key only yields null.
		message.setTitle(getIntent().getExtras().getString("title"));
		message.setCreatetime(getIntent().getExtras().getString("time"));
		message.setContent(getIntent().getExtras().getString("desc"));
		if (message != null) {
			msgTitleView.setText(message.getTitle());

			timeView
					.setText(message.getCreatetime() == null ? currentTimeText()
							: message.getCreatetime());

			contentView.setText(message.getContent());
		}
	}

	private String currentTimeText() {
		// Uses the device's default time zone and locale; the pattern gives a four-digit year,
		// two-digit month and day, and 24-hour time with seconds, keeping its literal characters
		// and trailing spaces.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		titleView.setText(getResources()
				.getString(R.string.home_more_msg_detail_str));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more_msg_detail);

		// fillData writes into the views, so initViews has to come before it.
		beforeInit();
		// 初始化界面
		initViews();
		// 填充数据
		fillData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
