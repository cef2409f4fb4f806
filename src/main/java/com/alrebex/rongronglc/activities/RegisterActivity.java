/*
 * Collects a phone number, an SMS verification code and an optional invite code, asks the server
 * to send the code, and pre-registers the number before handing off to the password screen. A
 * content observer on the SMS store posts messages to the handler, which writes an arriving code
 * into the code field. The observer is registered in onCreate and unregistered in onDestroy. The
 * code button validates the phone, starts a 120-second countdown on itself and posts the request.
 * The register button requires the agreement box, posts the three fields and on server code 200
 * opens SetPWDActivity with them.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SmsObserver;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.TimeCountUtil;
import com.alrebex.rongronglc.utils.ToastUtils;

import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private Button register_yzm_btn, register_btn;
    private LinearLayout agreement_goback;
    private EditText register_phone, register_yzm, register_yqm;
    private Parent_object parent_object;
    private CheckBox register_is_agree;
    private TextView register_go_agreement;
    private SmsObserver smsObserver;

    /**
     * Receives messages from the SMS observer on the main thread. Only messages whose what equals
     * ConsTants.SMS_SERVER_WANT are used; their obj must be a String, which replaces the code
     * field's text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ConsTants.SMS_SERVER_WANT) {
                String code = (String) msg.obj;
                register_yzm.setText(code);
            }
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes the observer registered in onCreate, so SMS changes no longer reach this
        // activity's handler once it is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The observer is built with this activity's handler, which is how SMS content reaches
        // register_yzm.
        smsObserver = new SmsObserver(this, handler);
        Uri uri = Uri.parse("content://sms");
        //注册短信变化监听
        this.getContentResolver().registerContentObserver(uri, true, smsObserver);
        initView();


    }

    private void initView() {
        agreement_goback = (LinearLayout) findViewById(R.id.agreement_goback);
        agreement_goback.setOnClickListener(this);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_yqm = (EditText) findViewById(R.id.register_yqm);
        register_yzm = (EditText) findViewById(R.id.register_yzm);
        register_yzm_btn = (Button) findViewById(R.id.register_yzm_btn);
        register_yzm_btn.setOnClickListener(this);
        register_btn = (Button) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);
        register_is_agree = (CheckBox) findViewById(R.id.register_is_agree);
        register_go_agreement = (TextView) findViewById(R.id.register_go_agreement);
        register_go_agreement.setOnClickListener(this);

    }

    /**
     * Trims the phone text and checks it in order. Empty text shows a "cannot be empty" toast and
     * a failed isPhoneNumber shows a format toast. Only a valid number starts the countdown and
     * sends the request.
     */
    private void getYZM() {


        String phone = register_phone.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtils.show(this, "手机号不能为空");
        } else if (!isPhoneNumber(phone)) {
            ToastUtils.show(this, "手机号格式不正确");
        } else {
            // The countdown runs 1000 * 120 = 120000 ms with a 1000 ms tick on the code button. It
            // is started before the request, so it runs whether or not the request later fails.
            TimeCountUtil timeCountUtil = new TimeCountUtil(this, 1000 * 120, 1000, register_yzm_btn);
            timeCountUtil.start();
            initData_yzm(phone);

        }


    }

    /**
     * Posts the client credentials from ConsTants with the mobile number to GET_YZM. A successful
     * response body is ignored, and any error only shows a failure toast.
     */
    private void initData_yzm(final String phone) {
        RequestParams params = new RequestParams(ConsTants.GET_YZM);
        params.addBodyParameter("clientId", ConsTants.KEY);
        params.addBodyParameter("clientSecret", ConsTants.VALUE);
        params.addBodyParameter("mobile", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyToastUtils.getShortToastByString(RegisterActivity.this, "获取验证码失败");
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
                Intent intent1 = new Intent(this, LoginActivity.class);
                intent1.putExtra("WANT", "Register");
                startActivity(intent1);
                finish();
                break;
            case R.id.register_yzm_btn:
                getYZM();
                break;
            case R.id.register_go_agreement:
                Intent intent_go_agreement = new Intent(this, RegistAgreement.class);
                startActivity(intent_go_agreement);
                break;
            case R.id.register_btn:
                // With the agreement box unchecked, the toast is shown and break skips
                // initRegister, so no request is sent.
                if (!register_is_agree.isChecked()) {
                    MyToastUtils.getShortToastByString(this, "请同意注册协议");
                    break;
                }
                initRegister();

                break;
        }
    }

    /**
     * Sends the trimmed phone, code and invite text as username, smscode and inviter; an empty
     * invite field goes out as an empty string.
     */
    private void initRegister() {
        RequestParams params = new RequestParams(ConsTants.PREREGISTER);
        params.addBodyParameter("username", register_phone.getText().toString().trim());
        params.addBodyParameter("smscode", register_yzm.getText().toString().trim());
        params.addBodyParameter("inviter", register_yqm.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                // On code 200 the same three values are read again from the fields, not from the
                // response, and passed to SetPWDActivity with from set to "Register"; this
                // activity then finishes.
                if (parent_object.getCode() == 200) {
                    Intent intent = new Intent(RegisterActivity.this, SetPWDActivity.class);
                    intent.putExtra("from", "Register");
                    intent.putExtra("phone", register_phone.getText().toString().trim());
                    intent.putExtra("yzm", register_yzm.getText().toString().trim());
                    intent.putExtra("inviter", register_yqm.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (parent_object.getCode() == 602 || parent_object.getCode() == 604) {
                    MyToastUtils.getShortToastByString(RegisterActivity.this, parent_object.getMessage());
                } else if (parent_object.getCode() == 605) {
                    MyToastUtils.getShortToastByString(RegisterActivity.this, parent_object.getMessage());
                } else if (parent_object.getCode() == 606) {
                    MyToastUtils.getShortToastByString(RegisterActivity.this, parent_object.getMessage());
                } else {
                    MyToastUtils.getShortToastByString(RegisterActivity.this, parent_object.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only an HttpException whose body parses to code 409 produces feedback, an
                // "account already exists" toast. A body Gson cannot parse leaves parent_object
                // null and is skipped, and non-HTTP errors show nothing.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    String errorResult = httpEx.getResult();
                    Gson gson = new Gson();
                    Parent_object parent_object = null;
                    try {
                        parent_object = gson.fromJson(errorResult, Parent_object.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (parent_object != null && parent_object.getCode() == 409) {
                        MyToastUtils.getShortToastByString(RegisterActivity.this, "账号已存在");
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

    //手机号校验
    private boolean isPhoneNumber(String phone) {
        // Accepts exactly 11 digits: the first is 1 and the second is one of 3, 4, 5, 7 or 8. For
        // example, "13812345678" matches, "12812345678" fails on its second digit and "1381234567"
        // fails for having only 10 digits.
        Pattern p = Pattern
                .compile("^[1][34578][0-9]{9}$"); // 验证手机号
        return p.matcher(phone).matches();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. The Intent then opens LoginActivity
        // with the same "WANT" extra as the back link.
        super.onBackPressed();
        Intent intent1 = new Intent(this, LoginActivity.class);
        intent1.putExtra("WANT", "Register");
        startActivity(intent1);
        finish();


    }
}
