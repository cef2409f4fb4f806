/*
 * Shows a borrower's profile for one loan. onCreate reads the borrower id, amount and usage from
 * the launching Intent, initView looks up the text views, and initData fetches the borrower record
 * by id over HTTP and fills those views. The amount and usage come straight from the Intent, while
 * the ID number, sex, age and three optional fields come from the parsed response. A failed
 * request only shows a toast and leaves the layout's own text in place.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.domain.LoanMessage;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.IsNull;
import com.alrebex.rongronglc.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoanMessageActivity extends Activity implements View.OnClickListener {

    private LinearLayout loan_message_back;
    /**
     * Set once in onCreate and appended directly to the request URL in initData.
     */
    private String borrowerid;
    private TextView loan_message_idCard;
    private TextView loan_message_gender;
    private TextView loan_message_age;
    private TextView loan_message_address;
    private TextView loan_message_marry;
    private TextView loan_message_all_money;
    private TextView loan_message_action;
    private TextView loan_message_purpose;
    /**
     * Loan amount and purpose as passed in by the caller; they are shown as given and never taken
     * from the server response.
     */
    private String borrowAmt;
    private String usage;
    private TextView loan_message_idCard_rz;
    private TextView loan_message_credit_rz;
    private TextView loan_message_ls_rz;
    private TextView loan_message_phone_rz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_message);
        // All three values are read from getExtras(), so the launching Intent must carry a Bundle
        // with the String keys borrowerid, borrowAmt and usage.
        borrowerid = getIntent().getExtras().getString("borrowerid");
        borrowAmt = getIntent().getExtras().getString("borrowAmt");
        usage = getIntent().getExtras().getString("usage");
        // initView must run before initData, because the response callback writes into the views
        // that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        loan_message_back = (LinearLayout) findViewById(R.id.loan_message_back);
        loan_message_back.setOnClickListener(this);

        loan_message_idCard = (TextView) findViewById(R.id.loan_message_idCard);
        loan_message_gender = (TextView) findViewById(R.id.loan_message_gender);
        loan_message_age = (TextView) findViewById(R.id.loan_message_age);
        loan_message_address = (TextView) findViewById(R.id.loan_message_address);
        loan_message_marry = (TextView) findViewById(R.id.loan_message_marry);
        loan_message_all_money = (TextView) findViewById(R.id.loan_message_all_money);
        loan_message_action = (TextView) findViewById(R.id.loan_message_action);
        loan_message_purpose = (TextView) findViewById(R.id.loan_message_purpose);

        loan_message_idCard_rz = (TextView) findViewById(R.id.loan_message_idCard_rz);
        loan_message_credit_rz = (TextView) findViewById(R.id.loan_message_credit_rz);
        loan_message_ls_rz = (TextView) findViewById(R.id.loan_message_ls_rz);
        loan_message_phone_rz = (TextView) findViewById(R.id.loan_message_phone_rz);


    }

    private void initData() {
        // The id is concatenated onto the base path with no separator added, so an id of 42 gives
        // LOAN_PERSONG_MESSAGE immediately followed by 42.
        RequestParams params = new RequestParams(ConsTants.LOAN_PERSONG_MESSAGE + borrowerid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Gson maps the JSON body into LoanMessage, and every field shown below is read
                // through its getData() object.
                LoanMessage loanMessage = gson.fromJson(result, LoanMessage.class);

                loan_message_idCard.setText(loanMessage.getData().getIdNo());
                loan_message_gender.setText(loanMessage.getData().getSex());
                loan_message_age.setText(loanMessage.getData().getAge());
                // A yuan sign is appended to the raw amount string, so an amount of 5000 is shown
                // as 5000元.
                loan_message_all_money.setText(borrowAmt + "元");
                loan_message_purpose.setText(usage);

                // The hometown, marriage and legal fields are written only when IsNull.isNotEmpty
                // accepts them, so an absent value keeps the text the layout gave the view rather
                // than clearing it.
                if(IsNull.isNotEmpty(loanMessage.getData().getHometown())){
                    loan_message_address.setText(loanMessage.getData().getHometown());
                }
                if(IsNull.isNotEmpty(loanMessage.getData().getMarriage())){
                    loan_message_marry.setText(loanMessage.getData().getMarriage());
                }
                if(IsNull.isNotEmpty(loanMessage.getData().getLegal())){
                    loan_message_action.setText(loanMessage.getData().getLegal());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors of type HttpException are reported as the information not existing; every
                // other Throwable gets a generic failed-to-load, try-again-later message.
                if (ex instanceof HttpException) {
                    ToastUtils.show(LoanMessageActivity.this, "信息不存在");

                } else {
                    ToastUtils.show(LoanMessageActivity.this, "加载失败，请稍后重试");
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
            // The back bar is the only view registered with this listener, so it is the only case
            // handled.
            case R.id.loan_message_back:
                finish();
                break;
        }
    }
}
