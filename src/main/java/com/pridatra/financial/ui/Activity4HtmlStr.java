/*
 * Displays HTML-formatted text from the activity_content extra under an action bar title from the
 * activity_title extra; Html.fromHtml turns the markup into styled text for the TextView.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

public class Activity4HtmlStr extends BaseActivity{
	public static final String activity_title = "activity_title";
	public static final String activity_content = "activity_content";
	private TextView tvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_str_layout);
		actionBarTitle.setText(getIntent().getStringExtra(activity_title));
		tvContent = (TextView)findViewById(R.id.id_tv_content);
		
		String content = getIntent().getStringExtra(activity_content);
		tvContent.setText(Html.fromHtml(content));
		
	}

}
