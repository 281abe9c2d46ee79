/*
 * Shows the detail of one LicaiListItem passed under "licaimodel". The top text views are filled
 * from that item, and loadDetail asks ApiClient.getDetail for the item's id with a
 * DetailResponseCallback. The callback, the handler and the pager and gallery listeners are each
 * built with this activity. The package-private fields and methods such as mergeDetails and
 * selectCurrentMonth are reachable from those classes. mergeDetails folds detailList into
 * detailModel.dataModelList by date, and selectCurrentMonth moves the date gallery to the entry
 * for the month of detailModel.now_date.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.liduoduo.adapter.DetailPagerAdapter;
import com.android.liduoduo.model.LicaiDetailModel;
import com.android.liduoduo.model.LicaiDetailPagerDataModel;
import com.android.liduoduo.model.LicaiListItem;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.liduoduo.widgets.LicaiDateGallery;
import com.android.xiongmaojinfu.R;

import java.util.Iterator;
import java.util.List;

public class LicaiDetailActivity extends LddBaseActivity {
	/**
	 * Read from the intent in onCreate; beforeInit reads its bank_name and initViews its amounts,
	 * so it must be assigned before both.
	 */
	LicaiListItem listItem;
	LicaiDetailModel detailModel;
	/**
	 * Raw list whose elements mergeDetails casts to LicaiDetailPagerDataModel.
	 */
	List detailList;

	private TextView rateView, principalView, termView, expectedEarningsView;

	private boolean loadedFlag = true;
	private boolean selectedFlag = true;

	// 顶部数据
	TextView yearView, receivedInterestView, earlyInterestView;

	TextView titleView3;
	ViewPager dataPager;
	DetailPagerAdapter pagerAdapter;
	LicaiDateGallery dateGallery;
	DetailDataHolder dataHolder;

	int currentIndex = 1;

	/**
	 * Splits a year-month-day string on '-' and keeps the parts as strings without re-padding. For
	 * example, "2015-03-13" gives year "2015", month "03", day "13", while "2016-1-13" gives month
	 * "1". A date with fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	private void splitDate(LicaiDetailPagerDataModel dataModel) {
		String[] darr = dataModel.date.split("-");
		dataModel.month = darr[1];
		dataModel.year = darr[0];
		dataModel.day = darr[2];
	}

	/**
	 * Four arrays of 13 strings each, aligned by index.
	 */
	String[] dateStrings = { "2015-01-13", "2015-02-13", "2015-03-13",
			"2015-04-13", "2015-06-13", "2015-07-13", "2015-08-13",
			"2015-09-13", "2015-10-13", "2015-11-13", "2015-12-13",
			"2016-1-13", "2016-1-13" };
	String[] amountStrings = { "283", "23", "199999", "13", "20", "201",
			"2013", "203", "2013", "20113", "213", "23", "201" };
	String[] paidFlags = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "1" };
	String[] repaidFlags = { "0", "0", "1", "0", "0", "0", "0", "0", "1", "0",
			"1", "0", "0" };

	/**
	 * Takes the month part of now_date and selects the first dataModelList entry whose month
	 * string is exactly equal. "2015-03-20" yields "03" and matches an entry split from
	 * "2015-03-13", but never one split from "2015-3-13". No match leaves the selection as it was.
	 * Any exception, such as a null now_date, a date without '-' or an entry with a null month,
	 * selects index 0 instead.
	 */
	final void selectCurrentMonth() {
		try {
			String[] dateStrings = detailModel.now_date.split("-");
			String currentMonth = dateStrings[1];

			if (!currentMonth.equals("")) {
				for (int i = 0; i < detailModel.dataModelList.size(); i++) {
					LicaiDetailPagerDataModel dataModel = (LicaiDetailPagerDataModel) detailModel.dataModelList
							.get(i);
					if (dataModel.month.equals(currentMonth)) {
						dateGallery.setSelection(i);
						return;
					}
				}
			}
		} catch (Exception e) {
			dateGallery.setSelection(0);
		}
	}

	/**
	 * For each detailList element, splits its date, then attaches it to the first dataModelList
	 * entry with an equal date string and flags that entry; unmatched elements are appended, so
	 * existing entries keep their order. Two detailList elements with the same new date end up as
	 * one appended entry carrying the second as its detailModel.
	 */
	final void mergeDetails() {
		for (Iterator iter = detailList.iterator(); iter.hasNext();) {
			LicaiDetailPagerDataModel dataModel = (LicaiDetailPagerDataModel) iter
					.next();
			splitDate(dataModel);
			boolean exists = false;
			for (Iterator iterator = detailModel.dataModelList.iterator(); iterator
					.hasNext();) {
				LicaiDetailPagerDataModel dataModel1 = (LicaiDetailPagerDataModel) iterator
						.next();
				if (dataModel1.date.equals(dataModel.date)) {
					exists = true;
					// 合并
					dataModel1.detailModel = dataModel;
					dataModel1.hasDetalModel=true;
					break;
				}
			}
			if (!exists) {
				detailModel.dataModelList.add(dataModel);
			}
		}
	}

	private void initViews() {
		yearView = (TextView) findViewById(R.id.year_tv);
		rateView = (TextView) findViewById(R.id.lilv_tv);
		principalView = (TextView) findViewById(R.id.touzijine_tv);
		termView = (TextView) findViewById(R.id.touziqixian_tv);
		expectedEarningsView = (TextView) findViewById(R.id.yuqishouyi_tv);
		receivedInterestView = (TextView) findViewById(R.id.daishoushouyi_tv);
		earlyInterestView = (TextView) findViewById(R.id.yijielixi_tv);

		// One try covers all four texts, so an exception partway leaves the remaining views as
		// laid out. interesttype "1" shows cycle with the plain term string, while any other value
		// shows month with the _yue_ string. An empty value leaves termView untouched.
		try {
			rateView.setText(MoneyFormatter.format(listItem.rate) + "%");
			principalView
					.setText(String.format(getResources().getString(
							R.string.licai_detail_touzijine_str,
							MoneyFormatter.format(listItem.price))));
			if (listItem.interesttype.equals("1")) {
				if (!TextUtils.isEmpty(listItem.cycle)) {
					termView.setText(String.format(
							getResources().getString(
									R.string.licai_detail_touziqixian_str,
									listItem.cycle)));
				}
			} else {
				if (!TextUtils.isEmpty(listItem.month)) {
					termView.setText(String.format(
							getResources().getString(
									R.string.licai_detail_touziqixian_yue_str,
									listItem.month)));
				}
			}
			expectedEarningsView.setText(String.format(getResources()
					.getString(R.string.licai_detail_yuqishouyi_str,
							MoneyFormatter.format(listItem.earnings))));

		} catch (Exception e) {
			
		}

		dataPager = (ViewPager) findViewById(R.id.data_viewPager);
		pagerAdapter = new DetailPagerAdapter(dataPager, this);
		dateGallery = (LicaiDateGallery) findViewById(R.id.licai_detail_date_gallery);

		// Page swipes and gallery selections go to helper listeners built with this activity.
		dataPager.setOnPageChangeListener(new DetailPageChangeListener(this));
	
		dateGallery
				.setOnItemSelectedListener(new DetailGallerySelectListener(this));
	}

	private void loadDetail() {
		ApiClient.getInstance(getContext()).getDetail(listItem.id,
				new DetailResponseCallback(this, getContext()));
	}

	Handler handler = new DetailHandler(this);

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(listItem.bank_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_licai_detail);

		listItem = (LicaiListItem) this.getIntent().getSerializableExtra(
				"licaimodel");
		// listItem must be set before this line; without the extra, beforeInit throws
		// NullPointerException on bank_name.
		beforeInit();
		initViews();
		loadDetail();
	}
}
