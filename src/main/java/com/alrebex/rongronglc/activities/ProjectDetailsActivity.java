/*
 * Shows one investment project fetched by id, lets the user open its related screens, start an
 * investment and estimate returns. onCreate reads the id from the launching intent, initView wires
 * the views and click handlers, and initData fetches the product JSON and fills the screen. The
 * parsed product and the computed bidStatus are kept in fields that onClick reads later, so the
 * project rows and the invest button depend on the fetch having succeeded. The calculator popup
 * works only on what the user types and shares no state with the product.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.ProductValue;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for its own back button, calculator icon, project rows and invest
 * button, and onClick dispatches on the view id.
 */
public class ProjectDetailsActivity extends Activity implements OnClickListener {

	private Button project_details_btn;
	private ImageView project_details_jsq;
	private LinearLayout agreement_goback;
	private RelativeLayout pd_tbqk, pd_hkmx, pd_project_information,
			pd_about_information, pd_give_back_money_model;
	private View project_detail_loading, project_detail_error;

	/**
	 * Taken from the intent extra and reused for the request URL, the investment screen and the
	 * login redirect.
	 */
	private int project_id;
	private TextView project_details_type, project_details_num,
			project_details_yqnh, project_details_month,
			project_details_wancheng, project_details_all_money,
			project_details_ketou, project_details_hk_type;
	/**
	 * Status codes returned by DateCompare and compared against bidStatus.
	 */
	private static int START_BIDING = 1;
	private static int BEGIN_SOON = 2;
	private static int OVERTIME = 3;
	/**
	 * Null until the request succeeds; onClick checks it before opening any screen that reads the
	 * product.
	 */
	private ProductValue productValue;
	/**
	 * Stays 0, which matches none of the status codes, until a published product's times are
	 * parsed. Until then the invest button does nothing for a logged-in user.
	 */
	private int bidStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_details);
		Bundle bundle = getIntent().getExtras();
		// getInt falls back to 0 when the extra is missing, so the request would then ask for
		// project 0.
		project_id = bundle.getInt("project_id");
		initView();
		initData();
	}

	private void initView() {
		project_details_type = (TextView) findViewById(R.id.project_details_type);
		project_details_num = (TextView) findViewById(R.id.project_details_num);
		project_details_yqnh = (TextView) findViewById(R.id.project_details_yqnh);
		project_details_month = (TextView) findViewById(R.id.project_details_month);
		project_details_wancheng = (TextView) findViewById(R.id.project_details_wancheng);
		project_details_all_money = (TextView) findViewById(R.id.project_details_all_money);
		project_details_ketou = (TextView) findViewById(R.id.project_details_ketou);
		project_details_hk_type = (TextView) findViewById(R.id.project_details_hk_type);

		project_details_btn = (Button) findViewById(R.id.project_details_btn);
		project_details_btn.setOnClickListener(this);
		project_detail_loading = findViewById(R.id.project_detail_loading);
		// Loading starts visible and error starts hidden; only the request callbacks change them
		// afterwards.
		project_detail_loading.setVisibility(View.VISIBLE);
		project_detail_error = findViewById(R.id.project_detail_error);
		project_detail_error.setVisibility(View.GONE);

		agreement_goback = (LinearLayout) findViewById(R.id.agreement_goback);
		agreement_goback.setOnClickListener(this);
		project_details_jsq = (ImageView) findViewById(R.id.project_details_jsq);
		project_details_jsq.setOnClickListener(this);
		pd_tbqk = (RelativeLayout) findViewById(R.id.pd_tbqk);
		pd_tbqk.setOnClickListener(this);
		pd_hkmx = (RelativeLayout) findViewById(R.id.pd_hkmx);
		pd_hkmx.setOnClickListener(this);

		pd_project_information = (RelativeLayout) findViewById(R.id.pd_project_information);
		pd_about_information = (RelativeLayout) findViewById(R.id.pd_about_information);
		pd_give_back_money_model = (RelativeLayout) findViewById(R.id.pd_give_back_money_model);
		pd_give_back_money_model.setOnClickListener(this);
		pd_about_information.setOnClickListener(this);
		pd_project_information.setOnClickListener(this);
	}

	private void initData() {
		// The project id is appended as the last path segment of the product endpoint.
		RequestParams params = new RequestParams(ConsTants.PRODUCTVALUE
				+ "/" + project_id);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				project_detail_loading.setVisibility(View.GONE);
				Gson gson = new Gson();
				// Gson maps the response body onto ProductValue, and every field shown below is
				// read from its data object.
				productValue = gson.fromJson(result, ProductValue.class);
				project_details_hk_type.setText(productValue.getData()
						.getRepayType());
				project_details_type.setText(productValue.getData().getTitle());
				project_details_num.setText("编号:"
						+ productValue.getData().getSerialNo());
				project_details_yqnh.setText(productValue.getData()
						.getBorrowRateDesc());
				project_details_month.setText(productValue.getData()
						.getBorrowPeriod());
				project_details_all_money.setText("总额:"
						+ productValue.getData().getBorrowAmt() + "元");
				project_details_ketou.setText("可投:"
						+ productValue.getData().getInvesting()
								.getAvailableAmt() + "元");
				String borrowAmt = productValue.getData().getBorrowAmt();
				// The total must be a whole-number string for parseInt. The percent is invested
				// over total, computed in float and then truncated, so 33333 of 100000 gives
				// 33.333 and is shown as 33%.
				int amtMoney = Integer.parseInt(borrowAmt);
				int wanc = (int)((float)productValue.getData()
						.getInvesting().getInvestedAmt()/amtMoney*100);
				project_details_wancheng.setText("已完成:" + wanc + "%");

				// Only a PUBLISH product gets the red button and a time check. Any other status
				// greys and disables the button and shows the server's message on it.
				if (productValue.getData().getStatus().equals("PUBLISH")) {
					project_details_btn.setBackgroundResource(R.drawable.red_btn);
					long date = System.currentTimeMillis();
					if (date != 0) {
						// The current time is turned into text because DateCompare parses all
						// three of its arguments itself.
						String dateStr = (String) DateFormat.format(
								"yyyy-MM-dd kk:mm:ss", date).toString();
						try {
							bidStatus = DateCompare(dateStr, productValue.getData()
									.getStartInvestTime(), productValue
									.getData().getEndInvestTime());
							if (bidStatus == START_BIDING) {
								project_details_btn.setText("投标中");
							} else if (bidStatus == BEGIN_SOON) {
								project_details_btn.setText("即将开始");
							} else if (bidStatus == OVERTIME) {
								project_details_btn.setText("标的超时");
							}
						} catch (Exception e) {
							// If a time cannot be parsed, the button keeps its laid-out text and
							// bidStatus keeps its previous value.
							e.printStackTrace();
						}
					}
				} else {
					project_details_btn.setClickable(false);
					project_details_btn.setBackgroundResource(R.drawable.huise_btn);
					project_details_btn.setText(productValue.getData()
							.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The error view covers every failure.
				project_detail_error.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The four project rows need the product: until it has loaded (or if it failed) they do nothing.
		if (productValue == null && (v == pd_project_information || v == pd_hkmx || v == pd_tbqk || v == pd_give_back_money_model)) {
			return;
		}
		switch (v.getId()) {
		case R.id.agreement_goback:
			finish();
			break;
		case R.id.project_details_jsq:// 计算器
			showCalculatorWindow(v);
			break;
		case R.id.pd_project_information:
			Intent intent2 = new Intent(this, ProductDescActivity.class);
			// The whole data object is passed as one extra, so its type must be Serializable or
			// Parcelable for this overload to compile.
			intent2.putExtra("productvalue", productValue.getData());
			startActivity(intent2);
			break;
		case R.id.pd_hkmx:
			Intent intent3 = new Intent(this,
					RepaymentModelActivity.class);
			// This row and the next open the same screen with the same projectId and differ only
			// in the from value.
			intent3.putExtra("from", "hkms");
			intent3.putExtra("projectId", productValue.getData().getId());
			startActivity(intent3);
			break;
		case R.id.pd_tbqk:
			Intent intent4 = new Intent(this,
					RepaymentModelActivity.class);
			intent4.putExtra("from", "tbqk");
			intent4.putExtra("projectId", productValue.getData().getId());
			startActivity(intent4);
			break;
		case R.id.pd_give_back_money_model:
			Intent intent5 = new Intent(this,
					LoanMessageActivity.class);
			intent5.putExtra("borrowerid", productValue.getData().getBorrower());
			intent5.putExtra("borrowAmt", productValue.getData().getBorrowAmt());
			intent5.putExtra("usage", productValue.getData().getUsage());
			startActivity(intent5);
			break;
		case R.id.pd_about_information:
			Intent intent6 = new Intent(this,
					RiskWarningActivity.class);
			startActivity(intent6);
			break;
		case R.id.project_details_btn:
			// An empty stored access token is treated as not logged in.
			String out_token = SharedPreferencesUtils.getString(
					ProjectDetailsActivity.this,
					SystemVariables.ACCESS_TOKEN, "");
			if (!out_token.equals("")) {
				// Only while bidding does the button open the investment screen. This screen then
				// finishes, so going back from the investment screen skips it.
				if (bidStatus == START_BIDING) {
					Intent intent = new Intent(this, InvestmentActivity.class);
					intent.putExtra("project_id", project_id);
					startActivity(intent);
					finish();
				} else if (bidStatus == BEGIN_SOON) {
					// Uses the start time from the product, which is loaded whenever bidStatus is
					// BEGIN_SOON.
					ToastUtils.show(this, productValue.getData()
							.getStartInvestTime()
							+ "投标开始");
				} else if (bidStatus == OVERTIME) {
					ToastUtils.show(this, "标的超时");
				}

			} else {
				MyToastUtils.getShortToastByString(
						ProjectDetailsActivity.this, "您还没有登录");
				// The login screen receives the project id and a WANT value naming this screen.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("WANT", "ProjectDetails");
				intent.putExtra("project_id", project_id);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Classifies now (s1) against the start (s2) and end (s3) times, all in yyyy-MM-dd HH:mm:ss
	 * form, and throws if any of them fails to parse. Strictly after start and strictly before end
	 * gives START_BIDING, and strictly after end gives OVERTIME. Everything else gives BEGIN_SOON,
	 * including exactly at start or exactly at end. With start 10:00 and end 14:00, now 12:00
	 * gives START_BIDING, 15:00 gives OVERTIME and 09:00 gives BEGIN_SOON.
	 */
	public static int DateCompare(String s1, String s2, String s3)
			throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(s1);
		Date date2 = sdf.parse(s2);
		Date date3 = sdf.parse(s3);
		if ((date.getTime() - date2.getTime()) > 0
				&& (date3.getTime() - date.getTime()) > 0) {
			return START_BIDING;
		} else {
			if ((date3.getTime() - date.getTime()) < 0) {
				return OVERTIME;
			} else {
				return BEGIN_SOON;
			}
		}
	}

	/**
	 * 显示计算器界面
	 * 
	 * @param anchor
	 */
	private void showCalculatorWindow(View anchor) {
		// 加载布局
		View view = LayoutInflater.from(this).inflate(R.layout.jsq, null);
		// 创建PopupWindow对象
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		final ImageView jsq_close_btn = (ImageView) view
				.findViewById(R.id.jsq_close_btn);
		Button jsq_chognzhi = (Button) view.findViewById(R.id.jsq_chognzhi);
		Button jsq_jisuan = (Button) view.findViewById(R.id.jsq_jisuan);
		final EditText jsq_tzje = (EditText) view.findViewById(R.id.jsq_tzje);
		final EditText jsq_yqnh = (EditText) view.findViewById(R.id.jsq_yqnh);
		final EditText jsq_jxsc = (EditText) view.findViewById(R.id.jsq_jxsc);
		final TextView jsq_jg = (TextView) view.findViewById(R.id.jsq_jg);

		// 设置点击窗口外边窗口消失
		mPopupWindow.setFocusable(true);
		// Color 0 is fully transparent; the popup is given a background drawable so that touches
		// outside it close it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

		// 设置窗口显示的位置
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity behind the popup to 70% opacity, which the dismiss listener below puts
		// back.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		jsq_chognzhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jsq_tzje.setText("");
				jsq_yqnh.setText("");
				jsq_jxsc.setText("");
				// Reset clears all three inputs and shows zero as the result.
				jsq_jg.setText("0");
			}
		});

		jsq_jisuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed so that surrounding spaces neither count as content nor reach
				// parseDouble.
				String tzjr = jsq_tzje.getText().toString().trim();
				String yqnh = jsq_yqnh.getText().toString().trim();
				String tzsj = jsq_jxsc.getText().toString().trim();
				// All three fields must be non-empty. Text that is not a number, such as a lone
				// decimal point, is refused with a message.
				if (!tzjr.equals("") && !yqnh.equals("") && !tzsj.equals("")) {
					try {
						double dTzjr = Double.parseDouble(tzjr);
						double dYqnh = Double.parseDouble(yqnh);
						double dTzsj = Double.parseDouble(tzsj);
						/* 计算收益 */
						double showMoney = (dTzjr * dYqnh * dTzsj) / 36500;
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						jsq_jg.setText(decimalFormat.format(showMoney));
					} catch (NumberFormatException e) {
						ToastUtils.show(ProjectDetailsActivity.this, "格式不正确");
					}
				} else {
					ToastUtils.show(ProjectDetailsActivity.this, "请将信息填写完整");
				}
			}
		});
		// 设置按钮的点击事件
		jsq_close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭窗口
				mPopupWindow.dismiss();
			}
		});

		// 监听窗口关闭事件
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Runs on each dismissal, whether from the close button or a touch outside, and
				// restores full opacity to the activity window.
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
}
