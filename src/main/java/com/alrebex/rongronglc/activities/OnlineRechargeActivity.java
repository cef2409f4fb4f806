/*
 * Lets a logged-in user enter a recharge amount and obtain a payment page for it. onCreate reads
 * the source kind (plus a project id for OnlineRecharge), loads the stored access and refresh
 * tokens, then fetches the available balance behind a loading dialog. Confirm checks the typed
 * amount, keeps it in onlineMoney and posts it, formatted to two decimals, to the payment
 * endpoint. The returned URL opens in WebViewActivity and this screen closes. Both requests handle
 * a 401 the same way: RefreshToken runs, and on success both tokens are reloaded from
 * SharedPreferences and the same request is repeated.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Balance;
import com.alrebex.rongronglc.domain.MyDialog;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OnlineRechargeActivity extends Activity implements View.OnClickListener{


    private LinearLayout online_recharge_goback;
    private TextView omline_rechager_money;
    private EditText online_money;
    private Button online_cz, online_qr;
    /**
     * Last accepted amount; it is kept in a field so that the 401 retry in initData can send it
     * again.
     */
    private double onlineMoney;
    private String carNum;

    /**
     * The "0.00" pattern gives exactly two decimals, so 5 becomes "5.00" and 12.5 becomes "12.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");//格式化小数

    private Dialog dialog;
    private MyDialog myDialog;
    /**
     * Copies of the stored tokens, reloaded after each successful refresh so that retries use the
     * new access token.
     */
    private String token, refresh;
    private String from;
    /**
     * Read only when from is OnlineRecharge and passed on to WebViewActivity only in that case.
     */
    private int project_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_recharge);

        /*加载方式*/
        from = getIntent().getExtras().getString("from");//判断方式
        // Other source kinds never read project_id, so it stays 0 for them.
        if (from.equals("OnlineRecharge")) {
            project_id = getIntent().getExtras().getInt("project_id");
        }
        /*得到access_token*/
        token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(this, SystemVariables.REFRESH_TOKEN, "");

        /*获取对话框*/
        myDialog = new MyDialog();
        // Created before getPersongMoney runs, because that method shows the dialog at once.
        dialog = MyDialog.createLoadingDialog(this, "等待..");
        //初始化控件
        initView();

        //获取可用余额
        getPersongMoney();
    }

    private void initView() {
        /*中部 中部*/
        omline_rechager_money = (TextView) findViewById(R.id.omline_rechager_money);
        online_money = (EditText) findViewById(R.id.online_money);
        // The field is made focusable and focused here so the delayed keyboard request below has a
        // target.
        online_money.setFocusable(true);
        online_money.setFocusableInTouchMode(true);
        online_money.requestFocus();
        // The 200 ms delay gives the window time to attach before the soft keyboard is requested;
        // called any earlier, showSoftInput can be ignored. The call runs on the Timer thread, not
        // the UI thread, and the timer ends once it has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) online_money.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(online_money, 0);
                timer.cancel();
            }
        }, 200);
        // Reset and confirm both go through onClick, like the back row below.
        online_cz = (Button) findViewById(R.id.online_cz);//重置
        online_cz.setOnClickListener(this);
        online_qr = (Button) findViewById(R.id.online_qr);//确认
        online_qr.setOnClickListener(this);

        /*顶部返回*/
        online_recharge_goback = (LinearLayout) findViewById(R.id.online_recharge_goback);
        online_recharge_goback.setOnClickListener(this);

    }

    /*获取支付地址*/
    private void initData(final String money) {
        //请求网络获取
        RequestParams params = new RequestParams(ConsTants.PAY_MONEY);
        //消息头携带token
        params.addHeader("Authorization", "bearer " + token);
        //参数
        params.addBodyParameter("ordAmt", money);
        // branch is sent as an empty value and platform marks the client as Android on every
        // payment request.
        params.addBodyParameter("branch", "");
        params.addBodyParameter("platform", "ANDROID");
        //请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // The data field of the reply is passed on unchanged as the url extra for
                // WebViewActivity.
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                //加载至另一个界面
                Intent intent = new Intent(OnlineRechargeActivity.this, WebViewActivity.class);
                intent.putExtra("url", parent_object.getData());
                if (from.equals("OnlineRecharge")) {
                    intent.putExtra("project_id", project_id);
                }
                intent.putExtra("from", from);
                startActivity(intent);
                // Finishing here removes the amount form, so leaving the payment page does not
                // return to it.
                finish();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // After a successful refresh the call is repeated with onlineMoney formatted
                    // again, which yields the same string as before; if the refresh fails, nothing
                    // further happens.
                    if (responseCode == 401) {//token失效
                        new RefreshToken(OnlineRechargeActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                //重新获取得到access_token
                                token = SharedPreferencesUtils.getString(OnlineRechargeActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(OnlineRechargeActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                //重新请求方法
                                initData(df.format(onlineMoney));
                            }

                            @Override
                            public void error() {

                            }
                        });
                    } else {
                        // Any other HTTP code, and any non-HTTP failure below, shows the same
                        // load-failed toast.
                        ToastUtils.show(OnlineRechargeActivity.this, "加载失败");
                    }
                } else {
                    ToastUtils.show(OnlineRechargeActivity.this, "加载失败");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*获取可用余额*/
    public void getPersongMoney() {
        //打开对话框
        dialog.show();
        //获取地址
        RequestParams params = new RequestParams(ConsTants.BALANCE);
        params.addHeader("Authorization", "bearer " + token);
        // The balance needs the bearer token too, so an expired token is handled the same way as
        // in initData.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed in onSuccess, onError, onCancelled and onFinished, so it
                // closes however the request ends.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                // getData().getAvlBal() holds the available balance, shown with 元 appended.
                Balance balance = gson.fromJson(result, Balance.class);
                //设置数据
                omline_rechager_money.setText(balance.getData().getAvlBal()+"元");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // A retried getPersongMoney shows the dialog again before it sends its new
                    // request.
                    if (responseCode == 401) {//token失效
                        new RefreshToken(OnlineRechargeActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                //重新获取得到access_token
                                token = SharedPreferencesUtils.getString(OnlineRechargeActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(OnlineRechargeActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                //重新请求方法
                                getPersongMoney();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    } else {
                        ToastUtils.show(OnlineRechargeActivity.this, "加载失败");
                    }
                } else {
                    ToastUtils.show(OnlineRechargeActivity.this, "加载失败");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_recharge_goback: /*顶部回退键*/
                finish();
                break;
            case R.id.online_cz: /*重置*/
                // Reset only clears the field; the balance and onlineMoney keep their values.
                online_money.setText("");
                break;
            case R.id.online_qr: /*确认*/

                // Counts the digits after the decimal point and stays 0 when there is none.
                int resultNum = 0;//默认值
                String money = online_money.getText().toString().trim();
                //判断位数
                String[] tempS = money.split("\\.");
                // "12.345" splits into "12" and "345", giving 3, which is rejected below; "12.5"
                // gives 1. split drops trailing empty parts, so "12." yields one part and counts
                // as 0 decimals.
                if (tempS.length == 2) {//存在小数点
                    char[] tempC = tempS[1].toCharArray();
                    resultNum = tempC.length;
                } else if (tempS.length > 2){
                    // More than one point, as in "1.2.3" (three parts), is refused before any
                    // other check.
                    ToastUtils.show(this, "格式不正确");
                    // break leaves the switch, so no request is sent.
                    break;
                }
                // An empty input splits into a single empty part, so it reaches this check with
                // resultNum still 0.
                if (money.equals("")) {
                    ToastUtils.show(this, "钱数不能为空");
                } else {
                    // At most two decimals are accepted, so df.format below never has to round the
                    // amount.
                    if (resultNum > 2) {
                        ToastUtils.show(this, "请保留两位小数");
                    } else {//正确
                        try {
                            // Parsing catches inputs such as "abc" or "-" that pass the decimal
                            // check; negative or zero amounts are refused next.
                            onlineMoney = Double.parseDouble(online_money.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            ToastUtils.show(this, "格式不正确");
                            break;
                        }
                        if (onlineMoney <= 0) {
                            ToastUtils.show(this, "格式不正确");
                            break;
                        }
                        // An input of "8" is sent as ordAmt "8.00", and "0.5" as "0.50".
                        initData(df.format(onlineMoney));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
