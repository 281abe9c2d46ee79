/*
 * Shows one investment product and lets the user start a tender on it. loadProductData takes the
 * ProductModel passed under "tenderModel", shows its name and asks ApiClient for the details
 * through ProductDetailCallback. bindProductData fills in the rate, amounts, term and optional
 * sections, and updateStatus maps the pace code to button and progress states. A tender tap goes
 * through the expired flag, then login state and real-name checks in tryTender. A successful
 * tender result reloads the data and sets needRefresh, which goBack turns into a stored refresh
 * flag.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.liduoduo.util.UserPrefs;
import com.android.liduoduo.model.ProductModel;
import com.android.liduoduo.widgets.DetailPagerAdapter;
import com.android.liduoduo.widgets.DetailProgressView;
import com.android.liduoduo.widgets.PreIncomeDialog;
import com.android.xiongmaojinfu.R;

import java.util.Calendar;
import java.util.List;

public class ProductDetailActivity extends LddBaseActivity implements View.OnClickListener {

	String className = ProductDetailActivity.class.getSimpleName();

	private TextView nameLabel;

	private TextView productNameText, guaranteeText, typeText;
	private TextView rateText;
	private TextView raisableAmountText;
	private TextView totalInvestText;
	private TextView initialAmountText;
	TextView progressLabel;
	private TextView termText;
	private TextView repayTypeText;
	private TextView investorCountText;
	private TextView descriptionText;
	private TextView repaySourceText;
	private TextView riskText;

	private String productId;

	private Context context;

	ProductModel product;

	private Button tenderButton;

	DetailProgressView progressView;
	/**
	 * This is filled from product.getJd() in bindProductData. updateStatus treats pace 0 as fully
	 * raised when this value contains "100".
	 */
	String progressCode = ""; // 标识项目状态
	/**
	 * This is set only by a successful tender result in onActivityResult, and goBack reads it.
	 */
	boolean needRefresh = false;
	double progressValue = 0;

	LinearLayout upLayout, typeLayout, descriptionLayout, repaySourceLayout,
			riskLayout;
	RelativeLayout.LayoutParams progressLayoutParams;
	LinearLayout preIncomeLayout;

	RelativeLayout investRecordLayout;

	RelativeLayout bottomLayout;
	
	ViewPager imageViewPager;
	DetailPagerAdapter pagerAdapter;
	List items;
	
	/**
	 * bindProductData sends message 100 here for every pace other than "2".
	 */
	Handler uiHandler = new ProductStatusHandler(this);

	@Override
	protected void beforeInit() {
		super.beforeInit();
		titleView.setText("详情");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.tenderActivities.add(this);
		setContentView(R.layout.activity_product_detail);
		context = this;
		beforeInit();
		initViews();
		setListeners();
		loadProductData();
		AppLog.info(className, "enter onCreate....");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// An alpha of 200 out of 255 leaves the bottom bar's background about 78% opaque. If
			// the layout has no background, getBackground returns null and the resulting exception
			// is only logged.
			bottomLayout.getBackground().setAlpha(200);
		} catch (Exception e) {
			AppLog
					.debug("jack.log",
							"======================================================================================================");
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据进度状态更新页面
	 * 
	 * @param mode
	 *            为1时同时更新进度文字颜色和进度条
	 */
	private void updateStatus(int mode) {

		// Pace must parse as an int, or this throws NumberFormatException. Values other than 0 to
		// 3 leave every view unchanged. Pace 0 acts only when progressCode contains "100", for
		// example "100%". With a mode other than 1, only the button and label text change, not the
		// label color or the progress view.
		switch (Integer.parseInt(product.getPace())) {

		case 3: // 满标
			tenderButton.setEnabled(false);
			tenderButton.setClickable(false);
			tenderButton.setText("满标");
			tenderButton.setTextColor(getResources().getColor(
					R.color.detail_gray));

			progressLabel.setText("满标");
			progressLabel.setTextColor(getResources().getColor(
					R.color.detail_blue));
			progressView.setFull(true);
			break;
		case 2: // 结清
			tenderButton.setText("已结清");
			tenderButton.setTextColor(getResources().getColor(
					R.color.detail_gray));

			progressLabel.setText("结清");
			progressLabel.setTextColor(getResources().getColor(R.color.white));
			progressView.setSettled(true);
			break;
		case 1: // 回款没结束，不让投资
			tenderButton.setEnabled(false);
			tenderButton.setClickable(false);
			tenderButton.setText("回款中");
			tenderButton.setTextColor(getResources().getColor(
					R.color.detail_gray));

			progressLabel.setText("回款中");
			progressLabel.setTextColor(getResources().getColor(
					R.color.detail_blue));
			progressView.setFull(true);
			break;

		case 0: // 进行中
			// 100%显示为回款中
			// 按钮灰色，按钮不可点击，进度显示回款中
			if (progressCode.contains("100")) {
				tenderButton.setEnabled(false);
				tenderButton.setClickable(false);
				tenderButton.setText("回款中");
				tenderButton.setTextColor(getResources().getColor(
						R.color.detail_gray));

				progressLabel.setText("回款中");
				if (mode == 1) {
					progressLabel.setTextColor(getResources().getColor(
							R.color.detail_blue));
					progressView.setFull(true);
				}
			}
			break;
		}
	}

	/**
	 * Every value is read from the product field rather than from model.
	 */
	private void bindProductData(ProductModel model) {
		rateText.setText(MoneyFormatter.format(product.getRate()) + "%");
		AppLog.debug("jack.log", "jindu..:" + product.getJindu());
		// getJindu must parse as a double, or this line throws NumberFormatException. Math.rint
		// rounds half to even, so 50.5 is logged as 50.0.
		AppLog.debug("jack.log", "jindu..:" + Math.rint(Double.parseDouble(product.getJindu())));
		
		progressCode = product.getJd();

		// Pace "2" is handled inline and also greys the top area. Any other pace goes to uiHandler
		// as message 100, so that update runs later on the looper, after this method returns.
		if(product.getPace().equals("2")){
			tenderButton.setEnabled(false);
			tenderButton.setClickable(false);
			tenderButton.setText("已结清");
			tenderButton.setTextColor(getResources().getColor(
					R.color.detail_gray));

			progressLabel.setText("结清");
			progressLabel.setTextColor(getResources().getColor(R.color.white));
			progressView.setSettled(true);
			
			upLayout.setBackgroundResource(R.drawable.product_detail_up_bg_gray);
		}else{
			uiHandler.sendEmptyMessage(100);
		}
		
		raisableAmountText.setText(MoneyFormatter.formatAmount(product.getKetoujine()) + "元");
		totalInvestText.setText(product.getTotal() + "元");
		initialAmountText.setText(product.getInitial() + "元");
		// Interest type "1" shows the term in days from getCycle. Any other value, including an
		// empty one, shows months from getMonth.
		if (product.getInteresttype().equals("1")) {
			// 一次性还本付息
			termText.setText(product.getCycle() + "天");
			repayTypeText.setText("到期还本付息");
		} else {
			// 按月付息 到期还本
			termText.setText(product.getMonth() + "个月");
			repayTypeText.setText("按月付息 到期还本");
		}

		investorCountText.setText(String.format(getResources().getString(
				R.string.touzirenshu_str), product.getOrdercount()));

		// Each optional section is made visible only when its text is non-empty. Otherwise its
		// visibility stays as the layout left it.
		if (!TextUtils.isEmpty(product.getExplain())) {
			descriptionLayout.setVisibility(View.VISIBLE);
			descriptionText.setText(product.getExplain());
		}

		if (!TextUtils.isEmpty(product.getRepaysource())) {
			repaySourceLayout.setVisibility(View.VISIBLE);
			// Unlike the other two sections, the repayment source is rendered from HTML markup.
			repaySourceText.setText(Html.fromHtml(product.getRepaysource()));
		}

		if (!TextUtils.isEmpty(product.getRisk())) {
			riskLayout.setVisibility(View.VISIBLE);
			riskText.setText(product.getRisk());
		}
	}

	private void initViews() {
		upLayout = (LinearLayout) this.findViewById(R.id.detail_up_layout);
		typeLayout =  (LinearLayout) this.findViewById(R.id.detail_biao_type_layout);
		
		nameLabel = (TextView) this.findViewById(R.id.detail_name_tv);

		this.productNameText = (TextView) this.findViewById(R.id.detail_diya_tv);
		this.guaranteeText = (TextView) this.findViewById(R.id.detail_danbao_tv);
		this.typeText = (TextView) this.findViewById(R.id.detail_biao_type_tv);
		this.rateText = (TextView) this.findViewById(R.id.detail_nianhualilv_tv);
		this.raisableAmountText = (TextView) this.findViewById(R.id.detail_ketoujine_tv);
		this.totalInvestText = (TextView) this.findViewById(R.id.detail_touzizonge_tv);
		this.initialAmountText = (TextView) this.findViewById(R.id.detail_qitoujine_tv);
		this.progressLabel = (TextView) this.findViewById(R.id.detail_toubiaojindu_tv);
		this.termText = (TextView) this.findViewById(R.id.detail_xiangmuqixian_tv);
		this.repayTypeText = (TextView) this.findViewById(R.id.detail_huankuanfangshi_tv);
		this.investorCountText = (TextView) this.findViewById(R.id.detail_touzirenshu_tv);
		descriptionLayout = (LinearLayout) this.findViewById(R.id.detail_xiangmumiaoshu_layout);
		repaySourceLayout = (LinearLayout) this.findViewById(R.id.detail_huankuanlaiyuan_layout);
		riskLayout = (LinearLayout) this.findViewById(R.id.detail_fengkongcuoshi_layout);

		this.descriptionText = (TextView) this.findViewById(R.id.detail_xiangmumiaoshu_tv);
		this.repaySourceText = (TextView) this.findViewById(R.id.detail_huankuanlaiyuan_tv);
		this.riskText = (TextView) this.findViewById(R.id.detail_fengkongcuoshi_tv);

		this.progressView = (DetailProgressView) this.findViewById(R.id.detail_toubiaojindu_progress);
		
		// This replaces any layout params the progress view had with a square whose two sides are
		// both the ldd_padding_100 dimension.
		progressLayoutParams = new RelativeLayout.LayoutParams(
				getContext().getResources().getDimensionPixelSize(R.dimen.ldd_padding_100),
				getContext().getResources().getDimensionPixelSize(R.dimen.ldd_padding_100));
		progressView.setLayoutParams(progressLayoutParams);

		this.tenderButton = (Button) this.findViewById(R.id.product_detail_tender_btn);
		preIncomeLayout = (LinearLayout) this.findViewById(R.id.product_detail_pre_income_lay);

		investRecordLayout = (RelativeLayout) this.findViewById(R.id.touzijilu_layout);

		bottomLayout = (RelativeLayout) this.findViewById(R.id.down_white_layout);
		imageViewPager = (ViewPager) this.findViewById(R.id.product_detail_viewpager);
		
		imageViewPager.setCurrentItem(0);
	}
	
	private void setListeners() {
		this.tenderButton.setOnClickListener(this);
		this.preIncomeLayout.setOnClickListener(this);
		this.investRecordLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.product_detail_tender_btn:
			// 立即加入
			if (expired) {
				Toast.makeText(this, "该标已过期", Toast.LENGTH_SHORT).show();
			} else {
				this.tryTender();
			}
			break;
		case R.id.product_detail_pre_income_lay:
			// 预期收益
			final PreIncomeDialog preIncomeDialog = new PreIncomeDialog(
					this);
			preIncomeDialog.setProduct(product);
			preIncomeDialog.show();
			break;
		case R.id.touzijilu_layout:
			this.openInvestRecords();
			break;
		}
	}

	private void openInvestRecords() {
		// The order count must parse as an int. A count below 1 shows a toast instead of opening
		// the records page, which receives the product under "tenderMsg".
		if (Integer.parseInt(this.product.getOrdercount()) < 1) {
			Toast.makeText(this.getContext(), "暂无投资信息", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("tenderMsg", product);
			intent.setClass(this, TenderSituationActivity.class);
			startActivity(intent);
		}
	}

	final void openTenderPage() {
		// 进入投标界面
		Intent intent = new Intent(this.getContext(), LddTenderActivity.class);
		intent.putExtra("tenderModel", product);
		// Request code 2052 is the one that onActivityResult checks.
		startActivityForResult(intent, 2052);
	}

	/**
	 * 已登录：已实名进入投标界面，未实名进入实名认证页面；
	 * 有登录记录：先校验账号；否则进入注册页面
	 */
	private void tryTender() {
		// Logged-in users with a real name go to the tender page, and those without one go to
		// real-name verification. A user with only a login record has the stored phone checked
		// through AccountCheckCallback, and anyone else is sent to registration.
		if (UserPrefs.getInstance(this).isLoggedIn()) {
			if (!UserPrefs.getInstance(this.getContext()).getRealName().equals("")) {
				this.openTenderPage();
			} else {
				// 已登录尚未实名认证
				Intent intent = new Intent(this,
						LddShimingrenzhengActivity.class);
				intent.putExtra("tend_check", true);
				intent.putExtra("tenderModel", product);
				startActivity(intent);
			}
		} else if (UserPrefs.getInstance(this).hasLoginRecord()) {
			ApiClient.getInstance(this.getContext()).checkPhone(
					UserPrefs.getInstance(this.getContext()).getUserPhone(),
					new AccountCheckCallback(this,
							this.getContext()));
		} else {
			AppLog.debug("jack.log", "main to is not ..logined.....");
			this.openRegisterPage();
		}
	}

	final void openLoginPage() {
		AppLog.debug("jack.log", "main to is logined.....");

		// This sends the same tend_check flag and product extras as the other pages tryTender
		// opens.
		Intent intent = new Intent(this, LddLoginAndRegistActivity.class);
		intent.putExtra("tend_check", true);
		intent.putExtra("tenderModel", product);
		startActivity(intent);
	}

	final void openRegisterPage() {
		Intent intent = new Intent(this, RegisterOnePhoneActivity.class);
		intent.putExtra("tend_check", true);
		intent.putExtra("tenderModel", product);
		startActivity(intent);
	}

	private void loadProductData() {
		try {
			// The product is read from the launching intent on every call, including the reload
			// after a tender. If the extra is missing, product is null, the next line throws, and
			// the catch below ends the method with no detail request.
			product = getIntent().getParcelableExtra("tenderModel");

			productId = product.getId();
			AppLog.info("jack.log", "enter initData..:" + productId);

			productNameText.setText(product.getName());
			
			ApiClient.getInstance(this).getProductDetail(productId,
					new ProductDetailCallback(this,
							this.getContext()));
		} catch (Exception e) {
		}
	}

	boolean expired = false;

	/**
	 * Expects the date and the time separated by a space, with the date as year-month-day joined
	 * by hyphens and the time starting with the hour before a colon. Input without a space throws
	 * ArrayIndexOutOfBoundsException. Fields are compared from year down to hour, and the first
	 * one where now is later sets expired. Minutes are not read, so with today's date and hour 14,
	 * expired turns true from 15:00 but stays false all through 14:xx.
	 */
	public void checkExpired(String dateString) {
		// 判断标是否过期，过期时置位 expired
			Log.v("1234", "期限：" + dateString);
			String date[] = dateString.split(" ");
			String time[] = date[1].split(":");
			String ymd[] = date[0].split("-");
			Calendar calendar = Calendar.getInstance();
			int iyear = calendar.get(Calendar.YEAR);
			int imonth = calendar.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so one is added to match the one-based month in the
			// string.
			imonth += 1;
			int idate = calendar.get(Calendar.DATE);
			int ihour = calendar.get(Calendar.HOUR_OF_DAY);
			String syear = ymd[0];
			String smonth = ymd[1];
			String sdate = ymd[2];
			if (iyear > Integer.parseInt(syear)) {
				expired = true;
				return ;
			} else if (iyear < Integer.parseInt(syear)) {
				return ;
			} else if (iyear == Integer.parseInt(syear)) {
				if (imonth > Integer.parseInt(smonth)) {
					expired = true;
					return ;
				} else if (imonth < Integer.parseInt(smonth)) {
					return ;
				} else if (imonth == Integer.parseInt(smonth)) {
					if (idate > Integer.parseInt(sdate)) {
						expired = true;
						return ;
					} else if (idate < Integer.parseInt(sdate)) {
						return ;
					} else if (idate == Integer.parseInt(sdate)) {
						if (ihour > Integer.parseInt(time[0])) {
							expired = true;
							return ;
						} else {
							return ;
						}
					}

				}

			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2052) {
			// Only a successful tender marks the page for refresh and reloads it.
			if (resultCode == RESULT_OK) {
				needRefresh = true;
				loadProductData();
			}
		}
	}

	@Override
	protected void goBack() {
		super.goBack();
		
		// This runs between super.goBack and finish, so the refresh flag is stored only when a
		// tender succeeded while this page was open.
		if (this.needRefresh) {
			UserPrefs.getInstance(this.getContext()).setRefreshFlag("yes");
		}

		finish();
	}
	
	private Handler delayHandler = new ProductDetailDelayHandler(this);
}
