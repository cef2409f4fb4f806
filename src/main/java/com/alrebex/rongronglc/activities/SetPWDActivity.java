/*
 * Lets the user pick and confirm a password after SMS verification, then either registers a new
 * account or resets an existing password, depending on the "from" extra. The button handler
 * validates both fields before any request is sent. For "Register" it posts the registration, then
 * logs in with the same phone and password and stores the returned OAuth tokens in
 * SharedPreferences. For "ForgetPwd" or "ChangePwd" it posts the password change under a loading
 * dialog. Either back route reopens LoginActivity and passes "from" on as "WANT".
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Login;
import com.alrebex.rongronglc.domain.MyDialog;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MD5Utils;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置密码
 */

public class SetPWDActivity extends Activity implements View.OnClickListener {

    private LinearLayout set_pwd_goback;
    private Button set_pwd_btn;
    private EditText set_pwd_pwd, set_pwd_again;
    private String phone;
    private String inviter;
    private String pwd;
    /**
     * from selects the flow ("Register", "ForgetPwd" or "ChangePwd"); yzm is the SMS code sent as
     * smscode in both the register and change requests.
     */
    private String from, yzm;
    private MyDialog myDialog;
    private Dialog showDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        // The launching Intent must carry extras with "from", "yzm" and "phone"; inviter is read
        // separately and may be absent.
        from = getIntent().getExtras().getString("from");
        yzm = getIntent().getExtras().getString("yzm");
        phone = getIntent().getExtras().getString("phone");
        inviter = getIntent().getStringExtra("inviter");

        myDialog = new MyDialog();
        // Built once and reused; only the change-password flow shows it, and that request's
        // onFinished dismisses it.
        showDialog = myDialog.createLoadingDialog(this, "加载中..");
        initView();
    }

    private void initView() {
        set_pwd_pwd = (EditText) findViewById(R.id.set_pwd_pwd);
        set_pwd_again = (EditText) findViewById(R.id.set_pwd_again);

        set_pwd_btn = (Button) findViewById(R.id.set_pwd_btn);
        set_pwd_btn.setOnClickListener(this);
        set_pwd_goback = (LinearLayout) findViewById(R.id.set_pwd_goback);
        set_pwd_goback.setOnClickListener(this);

    }

    private void setPwd() {
        RequestParams params = new RequestParams(ConsTants.REGISTER);
        params.addBodyParameter("username", phone);
        // Only the MD5 hash of the password is sent; pwd itself stays plain because Login hashes
        // it again for the login request.
        params.addBodyParameter("password", MD5Utils.md5(pwd));
        params.addBodyParameter("smscode", yzm);
        params.addBodyParameter("inviter", inviter);
        params.addBodyParameter("branch", "");
        params.addBodyParameter("platform", "ANDROID");
        params.addBodyParameter("model", "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (from.equals("Register")) {
                    // Passes the plain pwd so the login request sends the same MD5 hash that
                    // registration just stored.
                    Login(phone, pwd);
                    ToastUtils.show(SetPWDActivity.this, "注册成功！");
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    String errorResult = httpEx.getResult();
                    Gson gson = new Gson();
                    // Starts as an empty object so a JSON syntax error, which is swallowed below,
                    // still leaves a non-null target; Gson can still return null for a null or
                    // empty body, hence the null check in the toast.
                    Parent_object parent_object = new Parent_object();
                    try {
                        parent_object = gson.fromJson(errorResult, Parent_object.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // Shows the server's message when the error body parsed and had one, otherwise
                    // the generic load-failure text.
                    ToastUtils.show(SetPWDActivity.this, parent_object != null && parent_object.getMessage() != null ? parent_object.getMessage() : "加载失败");
                } else {   // 加载失败
                    MyToastUtils.getShortToastByString(SetPWDActivity.this, "加载失败");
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

    private void Login(String user, String pwd) {
        // Builds an HTTP Basic client credential as Base64 of "KEY:VALUE"; NO_WRAP keeps line
        // breaks out of the header value.
        String keyvalue = ConsTants.KEY + ":" + ConsTants.VALUE;
        byte[] keyvalue_bytes = String.format("%s", keyvalue).getBytes();
        String aut = String.format("Basic %s", Base64.encodeToString(keyvalue_bytes, Base64.NO_WRAP));

        RequestParams params = new RequestParams(ConsTants.LOGIN);
        params.addHeader("Authorization", aut);
        params.addBodyParameter("username", user);
        params.addBodyParameter("password", MD5Utils.md5(pwd));
        // Uses the OAuth2 password grant: the user's name and hashed password are exchanged for
        // access and refresh tokens.
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("scope", "write");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Login login = gson.fromJson(result, Login.class);


                // All five token fields are saved before finish, so later screens read a complete
                // login from SharedPreferences.
                SharedPreferencesUtils.saveString(SetPWDActivity.this, SystemVariables.ACCESS_TOKEN, login.getAccess_token());//登录成功后保存所有数据
                SharedPreferencesUtils.saveString(SetPWDActivity.this, SystemVariables.REFRESH_TOKEN, login.getRefresh_token());
                SharedPreferencesUtils.saveInt(SetPWDActivity.this, SystemVariables.EXPIRES_IN, login.getExpires_in());
                SharedPreferencesUtils.saveString(SetPWDActivity.this, SystemVariables.TOKEN_TYPE, login.getToken_type());
                SharedPreferencesUtils.saveString(SetPWDActivity.this, SystemVariables.SCOPE, login.getScope());


                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // Only a 400 response produces the wrong-credentials message; other HTTP error
                    // codes show nothing.
                    if (responseCode == 400) {
                        ToastUtils.show(SetPWDActivity.this, "登录名或者密码错误");
                    }
                } else {   // 加载失败
                    MyToastUtils.getShortToastByString(SetPWDActivity.this, "加载失败");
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
        // super finishes this activity, and the extra finish below does the same; LoginActivity is
        // then started with the flow name so it can return to the right mode.
        super.onBackPressed();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("WANT", from);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pwd_goback:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("WANT", from);
                startActivity(intent);
                finish();
                break;
            case R.id.set_pwd_btn:
                // The length is measured after trimming, so "  12345 " counts as 5 characters and
                // gets the "at least six digits" message.
                pwd = set_pwd_pwd.getText().toString().trim();
                int num = pwd.length();
                String pwd_again = set_pwd_again.getText().toString().trim();
                // Checks run in a fixed order and only the first failing one is reported: empty
                // password, fewer than six characters, empty confirmation, then mismatch.
                if (pwd.equals("")) {
                    Toast.makeText(this, "密码不为空", Toast.LENGTH_SHORT).show();
                } else if (num < 6) {
                    Toast.makeText(this, "密码至少六位", Toast.LENGTH_SHORT).show();
                } else if (pwd_again.equals("")) {
                    Toast.makeText(this, "确认密码不为空", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(pwd_again)) {
                    Toast.makeText(this, "确认密码错误", Toast.LENGTH_SHORT).show();
                } else if(from.equals("Register")){
                    setPwd();
                } else if(from.equals("ForgetPwd")||from.equals("ChangePwd")){
                    showDialog.show();
                    changePwd();
                }

                break;
        }
    }

    /**
     * Resets the password for phone using the SMS code; on success the screen simply closes, and
     * no login is done.
     */
    private void changePwd() {
        RequestParams params = new RequestParams(ConsTants.CHANGE_PWD);
        params.addBodyParameter("username", phone);
        params.addBodyParameter("password", MD5Utils.md5(pwd));
        params.addBodyParameter("smscode", yzm);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    String errorResult = httpEx.getResult();

                    Gson gson = new Gson();
                    Parent_object parent_object = new Parent_object();
                    try {
                        parent_object = gson.fromJson(errorResult, Parent_object.class);
                    } catch (JsonSyntaxException e) {
                    }
                    ToastUtils.show(SetPWDActivity.this, parent_object != null && parent_object.getMessage() != null ? parent_object.getMessage() : "加载失败");
                } else {   // 加载失败
                    MyToastUtils.getShortToastByString(SetPWDActivity.this, "加载失败");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // 请求结束后关闭加载框
                showDialog.dismiss();
            }
        });
    }
}
