/*
 * Withdrawal screen that shows the user's name with available and frozen balances, shows the card
 * to withdraw to, validates the typed amount and posts it to GET_MONEY. A successful response
 * supplies a URL that is opened in WebViewActivity. The card comes from the intent extras when
 * "from" is "ReleiveCard", otherwise from the default entry of CAR_LIST. On HTTP 401, each of the
 * three requests refreshes the token with RefreshToken, reloads both tokens from SharedPreferences
 * and runs itself again. The balance must finish loading before a withdrawal can pass validation.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Balance;
import com.alrebex.rongronglc.domain.CarList;
import com.alrebex.rongronglc.domain.MyDialog;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;

import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetMoneyActivity extends Activity implements View.OnClickListener {

    private LinearLayout get_money_goback;

    private TextView get_money_name;

    private TextView get_money_kyye;

    private TextView get_money_djzj;

    private TextView get_money_banding_card;

    private EditText get_money_input_money;

    private TextView get_money_change_card;

    private Button get_money_ok_btn;

    /**
     * Stays null until init_ye succeeds; the submit handler checks for this before comparing the
     * amount.
     */
    private Balance balance;
    /**
     * Formats the amount with exactly two decimals, for example 100.5 becomes "100.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private String token;
    private String refresh;

    private MyDialog myDialog;
    private Dialog dialog;

    /**
     * Sent as cardId. Only the "ReleiveCard" path in onCreate assigns it, so on the CAR_LIST path
     * it stays "".
     */
    private String carNum = "";
    /**
     * Used only as the card label shown on screen.
     */
    private String Xcarid;

    private String from;

    /**
     * Set by the submit handler and read by getMoney, including when getMoney is repeated after a
     * token refresh.
     */
    private double withdrawAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);

        token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(this, SystemVariables.REFRESH_TOKEN, "");
        // getStringExtra returns null when the extra is absent, and the equals call below needs a
        // non-null value.
        from = getIntent().getStringExtra("from");
        myDialog = new MyDialog();
        // A single loading dialog, shown only by init_ye; every callback of that request dismisses
        // it.
        dialog = myDialog.createLoadingDialog(this, "等待..");

        initView();
        // The balance request and the card lookup run at the same time; neither waits for the
        // other.
        init_ye();

        if (from.equals("ReleiveCard")) {
            carNum = getIntent().getStringExtra("carid");
            Xcarid = getIntent().getStringExtra("Xcarid");
            get_money_banding_card.setText(Xcarid);
        } else {
            initData();
        }
    }

    private void initView() {
        get_money_goback = (LinearLayout) findViewById(R.id.get_money_goback);
        get_money_goback.setOnClickListener(this);
        get_money_name = (TextView) findViewById(R.id.get_money_name);
        get_money_kyye = (TextView) findViewById(R.id.get_money_kyye);
        get_money_djzj = (TextView) findViewById(R.id.get_money_djzj);
        get_money_banding_card = (TextView) findViewById(R.id.get_money_banding_card);
        get_money_input_money = (EditText) findViewById(R.id.get_money_input_money);
        get_money_change_card = (TextView) findViewById(R.id.get_money_change_card);
        get_money_change_card.setOnClickListener(this);
        get_money_ok_btn = (Button) findViewById(R.id.get_money_ok_btn);
        get_money_ok_btn.setOnClickListener(this);
    }

    private void init_ye() {
        dialog.show();
        RequestParams params = new RequestParams(ConsTants.BALANCE);
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                // The balance fields are strings; AvlBal may hold thousands separators, which the
                // submit handler strips before comparing.
                balance = gson.fromJson(result, Balance.class);
                get_money_name.setText(balance.getData().getName());
                get_money_kyye.setText(balance.getData().getAvlBal() + "元");
                get_money_djzj.setText(balance.getData().getFrzBal() + "元");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (ex instanceof HttpException) { // 网络错误

                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // Only a 401 triggers a refresh. Other failures just close the dialog and
                    // leave the balance fields unchanged.
                    if (responseCode == 401) {
                        new RefreshToken(GetMoneyActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(GetMoneyActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(GetMoneyActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                // Repeating the request shows the loading dialog again with the
                                // new token.
                                init_ye();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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
            case R.id.get_money_goback:
                finish();
                break;
            case R.id.get_money_change_card:
                // The current input and balance are discarded. This screen reads a chosen card
                // only from the "ReleiveCard" extras handled in onCreate.
                Intent intent = new Intent(this, ReleiveCardActivity.class);
                intent.putExtra("from", "getMoney");
                startActivity(intent);
                finish();
                break;
            case R.id.get_money_ok_btn:

                String money = get_money_input_money.getText().toString().trim();
                // Counts the decimal places by splitting on a literal dot. "12.345" gives
                // ["12","345"], so resultNum is 3 and it is rejected. "1.2.3" gives three parts
                // and is rejected as a bad format. "12." gives just ["12"] because trailing empty
                // strings are dropped, so it passes.
                String[] tempS = money.split("\\.");
                char[] tempC = null;
                int resultNum = 0;
                if (tempS.length == 2) {
                    tempC = tempS[1].toCharArray();
                    resultNum = tempC.length;
                } else if (tempS.length > 2) {
                    ToastUtils.show(this, "格式不正确");
                    break;
                }

                // This comes after the split because "".split yields a single empty element, so
                // empty input reaches here with resultNum 0.
                if (money.equals("")) {
                    ToastUtils.show(this, "钱数不能为空");
                    break;
                }
                if (resultNum > 2) {
                    ToastUtils.show(this, "请保留两位小数");
                    break;
                }
                try {
                    withdrawAmount = Double.parseDouble(get_money_input_money.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.show(this, "格式不正确");
                    break;
                }
                if (balance == null) {
                    ToastUtils.show(this, "加载失败");
                    break;
                }
                // Removes thousands separators before parsing, so "1,234.56" is compared as
                // 1234.56.
                String Skeyong = balance.getData().getAvlBal().replace(",", "");
                double keyong = Double.parseDouble(Skeyong);
                if (withdrawAmount > keyong) {
                    ToastUtils.show(this, "余额不足");
                    break;
                }
                // Rejects zero and negative amounts such as "-5", which parse without error.
                if (withdrawAmount <= 0) {
                    ToastUtils.show(this, "格式不正确");
                    break;
                }
                getMoney();
                break;
        }
    }

    private void getMoney() {
        RequestParams params = new RequestParams(ConsTants.GET_MONEY);
        params.addHeader("Authorization", "bearer" + token);
        // The server receives the amount as a two-decimal string, for example 100.5 becomes
        // "100.50".
        params.addBodyParameter("ordAmt", df.format(withdrawAmount));
        params.addBodyParameter("cardId", carNum);
        params.addBodyParameter("branch", "");
        params.addBodyParameter("platform", "ANDROID");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                // A code of 200 means the data field holds the URL to open. Any other code shows
                // the server's message and keeps the screen open.
                if (parent_object.getCode() == 200) {
                    Intent intent = new Intent(GetMoneyActivity.this, WebViewActivity.class);
                    intent.putExtra("from", "getMoney");
                    intent.putExtra("url", parent_object.getData());
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.show(GetMoneyActivity.this, parent_object.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the two loading requests, a failed withdrawal that is not a 401 always
                // shows a toast.
                if (ex instanceof HttpException) { // 网络错误

                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    if (responseCode == 401) {
                        new RefreshToken(GetMoneyActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(GetMoneyActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(GetMoneyActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                getMoney();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    } else {
                        ToastUtils.show(GetMoneyActivity.this, "加载失败");
                    }
                } else {
                    ToastUtils.show(GetMoneyActivity.this, "加载失败");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData() {
        RequestParams params = new RequestParams(ConsTants.CAR_LIST);
        params.addHeader("Authorization", "bearer" + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                CarList carList = gson.fromJson(result, CarList.class);

                // With no cards, a hint replaces the card label and the change-card link is
                // hidden.
                if (carList.getData().size() <= 0) {
                    get_money_banding_card.setText("未绑定普通卡，继续操作可以绑定快捷卡");
                    get_money_change_card.setVisibility(View.GONE);
                } else {

                    // Every card is checked. If several are marked "Y", the last one's description
                    // is shown; if none is, the label keeps its layout text.
                    for (int i = 0; i < carList.getData().size(); i++) {
                        if (carList.getData().get(i).getIsDefault().equals("Y")) {
                            get_money_banding_card.setText(carList.getData().get(i).getCardDesc());
                            get_money_change_card.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误

                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    if (responseCode == 401) {
                        new RefreshToken(GetMoneyActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(GetMoneyActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(GetMoneyActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                initData();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
