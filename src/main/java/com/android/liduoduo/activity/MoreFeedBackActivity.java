/*
 * Sends feedback text to ApiClient.sendFeedback. onCreate lays out the screen, configures the
 * title, finds the views and binds listeners. A click on the send button then calls
 * submitFeedback, which gathers the text, the stored user id and the device id and passes them
 * with feedbackType, together with a FeedbackResponseCallback for the answer.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.DeviceInfo;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

public class MoreFeedBackActivity extends LddBaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate; submitFeedback uses it for UserPrefs and DeviceInfo, so it must run
	 * after onCreate.
	 */
	Context context;
	EditText feedbackEdit;
	Button sendButton;

	String tag = "MoreFeedBackActivity";
	int count = 0;

	private void initViews() {
		sendButton = (Button) this.findViewById(R.id.more_feedback_button);
		feedbackEdit = (EditText) this.findViewById(R.id.more_feedback_edittext);
	}

	private void bindListeners() {
		sendButton.setOnClickListener(this);
		feedbackEdit.addTextChangedListener(new FeedbackTextWatcher(this));
	}

	private void submitFeedback() {
		String contentString = feedbackEdit.getText().toString();

		// Re-read on every submit; a null or empty stored id falls back to "1".
		userId = UserPrefs.getInstance(context).getUser().id;
		if (TextUtils.isEmpty(userId)) {
			userId = "1";
		}

		// Only empty text is refused, with a toast; whitespace-only text counts as non-empty and
		// is sent.
		if (TextUtils.isEmpty(contentString)) {
			Toast.makeText(this.getContext(), "至少输入一个字",
					Toast.LENGTH_SHORT).show();
		} else {
			deviceId = DeviceInfo.getDeviceId(context);
			AppLog.debug("sam.log", "feedback...:" + contentString);
			ApiClient.getInstance(this).sendFeedback(deviceId, userId,
					contentString, feedbackType,
					new FeedbackResponseCallback(this, this.getContext()));
		}
	}

	/**
	 * deviceId and userId are overwritten in submitFeedback before use; feedbackType is sent as
	 * "1".
	 */
	private String deviceId = "19781";
	private String userId = "1";
	private String feedbackType = "1";

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("意见反馈");
	}

	@Override
	public void onClick(View v) {
		// Reference comparison, so only the send button triggers a submit.
		if (v == sendButton) {
			submitFeedback();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more_feedback);
		context = this;

		beforeInit();
		initViews();
		bindListeners();
	}
}
