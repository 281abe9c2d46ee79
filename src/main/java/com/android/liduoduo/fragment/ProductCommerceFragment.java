/*
 * Inflates the shared fragment_product_list layout and sets its action-bar title to "电子商务"; it
 * loads no data, and its lifecycle overrides only call the superclass.
 */
package com.android.liduoduo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

public class ProductCommerceFragment extends LddBaseFragment {
	View rootView;

	public ProductCommerceFragment() {
	}
	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot false, the FragmentManager adds this view to the container, not this
		// method.
		rootView = inflater.inflate(
				R.layout.fragment_product_list, container,
				false);
		titleText = (TextView) rootView.findViewById(R.id.actionbar_title);
		titleText.setText("电子商务");
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
