/*
 * Lets the user request an SMS verification code for a phone number and then passes the phone, the
 * code and the "from" mode on to SetPWDActivity. onCreate reads "from" and registers an
 * SmsObserver on the SMS provider, so a code it posts to the handler as SMS_SERVER_WANT is written
 * into the code field. onDestroy unregisters that observer. Requesting a code starts a 120-second
 * countdown on the button and posts the client credentials with the mobile number to GET_YZM. Back
 * navigation depends on "from": "ChangePwd" just closes the screen, and any other value reopens
 * LoginActivity with WANT set to "ForgetPwd".
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SmsObserver;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.TimeCountUtil;
import com.alrebex.rongronglc.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

    private EditText forget_pwd_phone;

    private EditText forget_pwd_yzm;

    private Button forget_pwd_yzm_btn;

    private Button forget_pwd_btn;

    private LinearLayout forget_pwd_goback;

    private TextView forget_pwd_title;

    private String from;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both methods must use this same
     * instance.
     */
    private SmsObserver smsObserver;



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the observer from posting codes to this activity's handler once the screen is
        // gone.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // The launching intent must carry a "from" string extra. If there are no extras,
        // getExtras() returns null and this line throws; a null "from" makes the equals calls
        // below throw.
        from = getIntent().getExtras().getString("from");
        smsObserver = new SmsObserver(this, handler);
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri,true, smsObserver);

        initView();

        // Any other "from" value keeps the title set by the layout.
        if (from.equals("ForgetPwd")){
            forget_pwd_title.setText("忘记密码");
        }else if (from.equals("ChangePwd")){
            forget_pwd_title.setText("修改密码");
        }
    }

    private void initView() {
        forget_pwd_phone = (EditText) findViewById(R.id.forget_pwd_phone);
        SharedPreferences sh = getSharedPreferences("USER_ID", MODE_PRIVATE);
        // Pre-fills the phone with the value saved under key "USER_ID" in the "USER_ID"
        // preferences file, or leaves it empty when nothing is saved.
        forget_pwd_phone.setText(sh.getString("USER_ID", ""));
        forget_pwd_yzm = (EditText) findViewById(R.id.forget_pwd_yzm);
        forget_pwd_yzm_btn = (Button) findViewById(R.id.forget_pwd_yzm_btn);
        forget_pwd_yzm_btn.setOnClickListener(this);
        forget_pwd_btn = (Button) findViewById(R.id.forget_pwd_btn);
        forget_pwd_btn.setOnClickListener(this);
        forget_pwd_goback = (LinearLayout) findViewById(R.id.forget_pwd_goback);
        forget_pwd_goback.setOnClickListener(this);
        forget_pwd_title = (TextView) findViewById(R.id.forget_pwd_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forget_pwd_goback:
                if (from.equals("ChangePwd")){
                    finish();
                }else {
                    Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                    intent.putExtra("WANT", "ForgetPwd");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.forget_pwd_yzm_btn:
                getYZM();
                break;
            case R.id.forget_pwd_btn:
                // Nothing is validated here. The trimmed phone and code are passed on as typed,
                // even when empty.
                Intent intent1 = new Intent(ForgetPwdActivity.this, SetPWDActivity.class);
                intent1.putExtra("from", from);
                intent1.putExtra("phone", forget_pwd_phone.getText().toString().trim());
                intent1.putExtra("yzm", forget_pwd_yzm.getText().toString().trim());
                startActivity(intent1);
                // Finishing means the back button on the next screen does not return here.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes this activity; the branch then repeats the routing
        // of the on-screen back button.
        super.onBackPressed();
        if (from.equals("ChangePwd")){
            finish();
        }else {
            Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
            intent.putExtra("WANT", "ForgetPwd");
            startActivity(intent);
            finish();
        }

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and can set the text field directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only SMS_SERVER_WANT messages are handled, and their obj must be the code as a
            // String.
            if (msg.what == ConsTants.SMS_SERVER_WANT) {
                String code = (String) msg.obj;
                forget_pwd_yzm.setText(code);
            }
        }
    };

    private void getYZM() {
        final String phone = forget_pwd_phone.getText().toString().trim();
        // Only an empty number is rejected; the number's format is left to the server.
        if (phone.equals("")) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            //实例化计时器 120秒，间隔1秒钟
            TimeCountUtil timeCountUtil = new TimeCountUtil(this, 120000, 1000, forget_pwd_yzm_btn);
            //启动倒计时类
            timeCountUtil.start();

            //以下为获取验证码的POST请求
            RequestParams params = new RequestParams(ConsTants.GET_YZM);
            params.addBodyParameter("clientId", ConsTants.KEY);
            params.addBodyParameter("clientSecret", ConsTants.VALUE);
            params.addBodyParameter("mobile", phone);
            // The countdown has already started, so it keeps running even if this request fails.
            // The response body is ignored; only a transport or HTTP error shows a toast.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.show(ForgetPwdActivity.this, "获取验证码失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }
}
