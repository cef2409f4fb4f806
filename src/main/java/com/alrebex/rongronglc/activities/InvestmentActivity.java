/*
 * Lets a signed-in user invest in one project, identified by the "project_id" extra. onCreate
 * reads the access and refresh tokens from shared preferences and starts two independent requests:
 * init_ye loads the account balance and initData loads the product details. A 401 on an authorized
 * request refreshes the tokens through RefreshToken, reloads them from preferences and repeats the
 * same call. A 404 on the balance marks the fund account as not opened, which routes the pay and
 * confirm buttons to a popup whose open button fetches a URL through Open_Hftx for
 * WebViewActivity. The confirm button checks the typed amount against the loaded balance and
 * product limits before toInvestment posts the order.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Balance;
import com.alrebex.rongronglc.domain.MyDialog;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.ProductValue;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.LogUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InvestmentActivity extends Activity implements View.OnClickListener {
    private LinearLayout agreement_goback;
    private TextView investment_go_pay;
    private Button investment_ok_btn;

    private TextView investment_zhye;
    private TextView investment_num;
    private TextView investment_type;
    private TextView investment_all_money;
    private TextView investment_wc_money;
    private TextView investment_yqsy;
    private TextView investment_yt_money;
    private TextView investment_kt_money;
    private TextView investment_qt_money;
    private TextView investment_much_qt_money;
    private EditText investment_input_money;

    /**
     * Stays null until the product request succeeds; the confirm click refuses to go on while it
     * is null.
     */
    private ProductValue productValue;
    private int project_id;
    private Dialog dialog;
    private MyDialog myDialog;
    /**
     * Copied from preferences at start and read again after every successful refresh, so a retried
     * call sends the new token.
     */
    private String token;
    private String refresh;
    private View view;
    /**
     * Starts true and is set false only when the balance request answers 404; the pay and confirm
     * buttons check it.
     */
    private boolean is_open_hftx=true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment);
        // The shown content view: the popup anchors to it and the alpha changes apply to it.
        view = findViewById(android.R.id.content);

        token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(this, SystemVariables.REFRESH_TOKEN, "");
        // Bundle.getInt gives 0 when the key is absent; the id is used in the product URL, in the
        // order and in the extras for the screens opened later.
        project_id = getIntent().getExtras().getInt("project_id");
        myDialog=new MyDialog();
        // Created before init_ye, which shows this dialog at its start.
        dialog=myDialog.createLoadingDialog(this,"等待..");
        initView();
        // Both requests are asynchronous, so the balance and the product can arrive in either
        // order.
        init_ye();
        initData();
    }

    private void initView() {
        agreement_goback = (LinearLayout) findViewById(R.id.agreement_goback);
        agreement_goback.setOnClickListener(this);
        investment_go_pay=(TextView) findViewById(R.id.investment_go_pay);
        investment_go_pay.setOnClickListener(this);
        investment_ok_btn=(Button) findViewById(R.id.investment_ok_btn);
        investment_ok_btn.setOnClickListener(this);
//        投资账户余额
        investment_zhye=(TextView) findViewById(R.id.investment_zhye);
        investment_yqsy=(TextView) findViewById(R.id.investment_yqsy);
//        投资产品编号
        investment_num=(TextView) findViewById(R.id.investment_num);
//        投资产品标题
        investment_type=(TextView) findViewById(R.id.investment_type);
//        投资总额
        investment_all_money=(TextView) findViewById(R.id.investment_all_money);
//        完成进度
        investment_wc_money=(TextView) findViewById(R.id.investment_wc_money);
//        已投金额
        investment_yt_money=(TextView) findViewById(R.id.investment_yt_money);
//        可投金额
        investment_kt_money=(TextView) findViewById(R.id.investment_kt_money);
//        起投金额
        investment_qt_money=(TextView) findViewById(R.id.investment_qt_money);
//        最大投资额
        investment_much_qt_money=(TextView) findViewById(R.id.investment_much_qt_money);
//        投资金额
        investment_input_money=(EditText) findViewById(R.id.investment_input_money);
    }

    private void initData() {
        // The project id is appended as a path segment, e.g. id 15 requests PRODUCTVALUE + "/15".
        RequestParams params=new RequestParams(ConsTants.PRODUCTVALUE+"/"+project_id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                productValue=gson.fromJson(result,ProductValue.class);
//                产品标题
                investment_type.setText(productValue.getData().getTitle());
//                产品编号
                investment_num.setText("编号:"+productValue.getData().getSerialNo());
//                投资总额
                investment_all_money.setText("总额:"+productValue.getData().getBorrowAmt()+"元");
//                起投金额
                investment_qt_money.setText("起投金额:"+productValue.getData().getMinInvestAmt()+"元");
//                最大投资额
                investment_much_qt_money.setText("最大投资额:"+productValue.getData().getMaxInvestAmt()+"元");
//                投资总额
                double amtMoney=Double.parseDouble(productValue.getData().getBorrowAmt());
                String borrowAmt=productValue.getData().getBorrowAmt();
                int amtMoneyIndex= Integer.parseInt(borrowAmt);
//                完成百分比
                int wanc= (int) (((float) productValue.getData().getInvesting().getInvestedAmt() /amtMoneyIndex)*100);
                investment_wc_money.setText("已完成:"+wanc+"%");
//                已投金额
                investment_yt_money.setText("已投:"+ productValue.getData().getInvesting().getInvestedAmt()+"元");
//                可投金额
                investment_kt_money.setText("可投:"+productValue.getData().getInvesting().getAvailableAmt()+"元");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast is shown; productValue stays null, so a later confirm click is
                // refused.
                ToastUtils.show(InvestmentActivity.this,"加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void init_ye(){
        // Shown on every call, including the repeat after a token refresh; every outcome below
        // dismisses it.
        dialog.show();
        RequestParams params=new RequestParams(ConsTants.BALANCE);
        params.addHeader("Authorization", "bearer "+token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog!=null){
                    dialog.dismiss();
                }

                Gson gson=new Gson();
                Balance balance=gson.fromJson(result,Balance.class);
//                账户余额
                investment_zhye.setText(balance.getData().getAvlBal());
//                待收收益
                investment_yqsy.setText(balance.getData().getPendingInterestAmt());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    if (responseCode == 401) {
                        // On a successful refresh both tokens are read again from preferences and
                        // the balance request repeats; error() does nothing, so the balance stays
                        // blank.
                        new RefreshToken(InvestmentActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(InvestmentActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(InvestmentActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                init_ye();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    }
//                    资金账户未开通
                    else if (responseCode==404){
                        // Clearing the flag makes later pay and confirm clicks show the
                        // open-account popup instead of going on.
                        is_open_hftx=false;
                        showOpenAccountWindow();
                    }


                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the dialog is dismissed whichever
                // way the request ends.
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    private void showOpenAccountWindow() {
        // The 404 arrives in an asynchronous callback and can come after the user has left; a
        // window cannot be shown for a finishing or destroyed activity, so this returns early.
        if (isFinishing() || isDestroyed()) {
            return;
        }
         /* 定义一个PopupWindow
        第一个是我们自定义的布局，第二、三个是窗口的宽高
        */

        View view = LayoutInflater.from(this).inflate(R.layout.kaitong_hftx, null);
        // The popup fills the screen and is focusable; the last constructor argument already sets
        // focus, and the next line sets it again.
        final PopupWindow mPopupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);

        //        稍后开启
        Button kaitong_hftx_laterOn=(Button) view.findViewById(R.id.kaitong_hftx_laterOn);
//        立即开启
        Button kaitong_hftx_open=(Button) view.findViewById(R.id.kaitong_hftx_open);

        ColorDrawable dw = new ColorDrawable(0x0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        // this.view is the shown content view (the local view shadows the field here).
        mPopupWindow.showAtLocation(this.view, Gravity.NO_GRAVITY,0,0);
        // Dims the page underneath to 70% opacity while the popup is up; the dismiss listener
        // restores full opacity.
        this.view.setAlpha(0.7f);
//        稍后开启
        kaitong_hftx_laterOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
//        立即开启
        kaitong_hftx_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is not dismissed here; it stays open while the request runs and
                // WebViewActivity opens over it.
                Open_Hftx();
            }
        });
        // Runs on every dismissal, whether from the later button or otherwise, so the dimming
        // never outlives the popup.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                    InvestmentActivity.this.view.setAlpha(1.0f);
            }
        });
    }

    private void Open_Hftx(){
        RequestParams params=new RequestParams(ConsTants.OPEN_HFTX);
        params.addHeader("Authorization", "bearer "+token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                Parent_object parent_object=gson.fromJson(result,Parent_object.class);
                Intent intent=new Intent(InvestmentActivity.this,WebViewActivity.class);
                intent.putExtra("from","OpenHftx");
                // The response's data field is passed on as the page URL, with "OpenHftx" telling
                // WebViewActivity where it was opened from.
                intent.putExtra("url",parent_object.getData());
                startActivity(intent);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();

                    // Same refresh-and-repeat path as the balance request; any other HTTP code, or
                    // any error that is not an HTTP error, shows a toast.
                    if (responseCode==401){
                        new RefreshToken(InvestmentActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token= SharedPreferencesUtils.getString(InvestmentActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh= SharedPreferencesUtils.getString(InvestmentActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                Open_Hftx();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    }else {
                        ToastUtils.show(InvestmentActivity.this,"加载失败");
                    }
                }else {
                    ToastUtils.show(InvestmentActivity.this,"加载失败");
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



    private void toInvestment(){
        // The order is sent as a POST with form body parameters and the bearer token.
        RequestParams params=new RequestParams(ConsTants.INVESTMENT);
        params.addHeader("Authorization", "bearer "+token);
//        标的编号
        params.addBodyParameter("ordProject",project_id+"");
//        投资金额
        params.addBodyParameter("ordAmt",investment_input_money.getText().toString().trim());
//        分行信息
        params.addBodyParameter("branch","");
        params.addBodyParameter("platform","ANDROID");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                Parent_object parent_object=gson.fromJson(result,Parent_object.class);
                // Moves on only when the body code is 200; any other code shows the body's message.
                if (parent_object.getCode()==200){
                    Intent intent=new Intent(InvestmentActivity.this,WebViewActivity.class);
                    intent.putExtra("url",parent_object.getData());
                    intent.putExtra("from","Investment");
                    intent.putExtra("project_id",project_id);
                    startActivity(intent);
                    // Finishing here means leaving the web page does not return to this form.
                    finish();
                }else {
                    ToastUtils.show(InvestmentActivity.this,parent_object.getMessage());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException he = (HttpException) ex;
                    int code = he.getCode();
                    if (code==401){
                        new RefreshToken(InvestmentActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token= SharedPreferencesUtils.getString(InvestmentActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh= SharedPreferencesUtils.getString(InvestmentActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                // After the refresh the order is posted again, reading the amount
                                // from the input field as it is at that moment.
                                toInvestment();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    }else if (code==400){
                        Gson gson=new Gson();
                        // A 400 carries an error body; it is parsed from the exception's result,
                        // and its message is logged and shown to the user.
                        Parent_object parent_object=gson.fromJson(he.getResult(),Parent_object.class);
                        LogUtils.i(parent_object.getMessage());
                        ToastUtils.show(InvestmentActivity.this,parent_object.getMessage());
                    }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_goback:
//                返回键
                Intent intent=new Intent(InvestmentActivity.this,ProjectDetailsActivity.class);
                // The back control opens the project details screen again with the same id and
                // finishes this one, rather than simply closing this one.
                intent.putExtra("project_id",project_id);
                startActivity(intent);
                finish();
                break;
//            去缴费
            case R.id.investment_go_pay:
                // Recharge is allowed only while the fund account is not known to be closed; it
                // passes the project id on and finishes this screen.
                if (is_open_hftx){
                    Intent intent2=new Intent(InvestmentActivity.this, OnlineRechargeActivity.class);
                    intent2.putExtra("from","OnlineRecharge");
                    intent2.putExtra("project_id",project_id);
                    startActivity(intent2);
                    finish();
                }else {
                    showOpenAccountWindow();
                }
                break;
//            点击确认投资
            case R.id.investment_ok_btn:
                // The flag starts true, so before the balance answers the click gets this far, but
                // an empty balance text is then refused below.
                if (is_open_hftx){
                    // Commas are removed from the balance text, e.g. "1,200.50" becomes 1200.50. A
                    // balance or product that has not loaded yet is refused first.
                    String Smu_money= investment_zhye.getText().toString().trim().replace(",", "");
                    if (Smu_money.equals("")||productValue==null){
                        ToastUtils.show(this,"加载失败");
                        return;
                    }

                    /**用户余额**/
                    double my_money= Double.parseDouble(Smu_money);
                    /**输入金额**/
                    String money=investment_input_money.getText().toString().trim();
                    /**是否为空串**/
                    if (money.equals("")){
                        ToastUtils.show(this,"钱数不能为空");
                        return;
                    }
                    /**类型转换**/
                    double dmoney;
                    try {
                        // A non-number such as "12a" fails to parse and shows a format toast
                        // instead of reaching the limit checks.
                        dmoney= Double.parseDouble(money);
                    } catch (NumberFormatException e) {
                        ToastUtils.show(this,"格式不正确");
                        return;
                    }
                    /**最小投资额**/
                    double min= Double.parseDouble(productValue.getData().getMinInvestAmt());
                    /**最大投资额**/
                    double max= Double.parseDouble(productValue.getData().getMaxInvestAmt());
                    /**可投金额**/
                    int surplus= productValue.getData().getInvesting().getAvailableAmt();

                    /**输入金额大于可投金额**/
                    if (dmoney>surplus){
                        // The four checks run in order: available amount, minimum, maximum,
                        // balance. The first that fails shows a toast and returns, so 2000 typed
                        // with 1000 available and a balance of 500 reports the available limit,
                        // not the balance.
                        ToastUtils.show(this,"超过可投金额");
                        return;
                    }
                    /**小于最小投资额**/
                    else if(dmoney<min&&min<surplus){
                        // The minimum applies only while it is below the available amount: with
                        // min 100 and 50 available, typing 50 skips this check, so the last
                        // remainder can still be invested.
                        ToastUtils.show(this,"小于最小投资额");
                        return;
                    }
                    /**大于最大投资额**/
                    else if(dmoney>max){
                        ToastUtils.show(this,"超过最大投资额");
                        return;
                    }
                    /**大于用户余额**/
                    else if (dmoney>my_money){
                        // Compared with the balance parsed from the shown text, e.g. a balance of
                        // "1,200.50" allows up to 1200.50.
                        ToastUtils.show(this,"余额不足");
                        return;
                    }else {

                        // Every check passed, so the order is posted; the server can still refuse
                        // it with its own message.
                        toInvestment();
                    }
                }else {
                    // The fund account is not opened, so the open-account popup is shown instead
                    // of checking the amount.
                    showOpenAccountWindow();
                }
                break;
        }
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the project details screen is then
        // opened with the same id, as the back control does.
        super.onBackPressed();
        Intent intent=new Intent(InvestmentActivity.this,ProjectDetailsActivity.class);
        intent.putExtra("project_id",project_id);
        startActivity(intent);
        finish();
    }
}
