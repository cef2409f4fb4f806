/*
 * Logs a user in against the token endpoint at ConsTants.LOGIN and then sends them on to the next
 * screen. onCreate reads where the user came from (the WANT extra, plus a project id when it is
 * ProjectDetails) and prepares a loading dialog. initView pre-fills the last stored user id and
 * wires up the password-visibility toggle. onClick checks both fields and calls initData, which
 * posts the credentials. On success the returned tokens are stored in SharedPreferences, the
 * re-login flag is cleared, and the user is sent to the project details page or to MainActivity
 * before this screen closes.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrebex.rongronglc.MainActivity;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Login;
import com.alrebex.rongronglc.domain.MyDialog;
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
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private LinearLayout login_back;
    private EditText login_et_username, login_et_password;
    private Button login_bt_login;
    private TextView login_tv_forget_password, login_tv_regist;
    private ScrollView login_scrllView;
    /**
     * Tag naming the screen that sent the user here; ProjectDetails makes a successful login
     * return to that project, and any other value leads to MainActivity.
     */
    private String WANT;
    /**
     * Read from the Intent only when WANT is ProjectDetails; otherwise it stays 0 and is not used.
     */
    private int project_id;
    private CheckBox psw_see;
    /**
     * Loading dialog shown while the login request is in flight; it is created once in onCreate,
     * and each request callback dismisses it.
     */
    private Dialog showDialog;
    private MyDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        WANT = getIntent().getStringExtra("WANT");
        // WANT is dereferenced directly, so every caller must put a WANT extra in the Intent.
        if (WANT.equals("ProjectDetails")) {
            project_id = getIntent().getExtras().getInt("project_id");
        }
        //实例化自定义的dialog
        myDialog = new MyDialog();
        //加载自定义的Dialog布局
        showDialog = MyDialog.createLoadingDialog(LoginActivity.this, "登录中..");
        initView();
    }


    private void initView() {
        login_back = (LinearLayout) findViewById(R.id.login_back);
        login_back.setOnClickListener(this);
        login_bt_login = (Button) findViewById(R.id.login_bt_login);
        login_bt_login.setOnClickListener(this);
        login_et_password = (EditText) findViewById(R.id.login_et_password);
        login_et_username = (EditText) findViewById(R.id.login_et_username);
        //获取到输入账户的焦点
        login_et_username.setFocusable(true);
        login_et_username.setFocusableInTouchMode(true);
        login_et_username.requestFocus();
        //弹出键盘
        login_et_username.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) login_et_username.getContext().
                        getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(login_et_username, 0);
                login_scrllView = (ScrollView) findViewById(R.id.login_scrllView);
                login_scrllView.fullScroll(ScrollView.FOCUS_DOWN);
            }

        }, 200);
        psw_see = (CheckBox) this.findViewById(R.id.psw_see);

        // The user id saved under the key USER_ID in the USER_ID preferences file pre-fills the
        // account field; with nothing stored, the field stays empty.
        SharedPreferences sh = getSharedPreferences("USER_ID", MODE_PRIVATE);
        String username = sh.getString("USER_ID", "");
        login_et_username.setText(username);
        Editable etext = login_et_username.getText();
        // Places the cursor after the pre-filled text so that typing continues at the end.
        Selection.setSelection(etext, etext.length());
        login_tv_forget_password = (TextView) findViewById(R.id.login_tv_forget_password);
        login_tv_forget_password.setOnClickListener(this);
        login_tv_regist = (TextView) findViewById(R.id.login_tv_regist);
        login_tv_regist.setOnClickListener(this);

        psw_see.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and puts the cursor back at its end;
                // unchecked restores the masked text-password input type.
                if (isChecked) {
                    login_et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//明文显示密码
                    Editable etable = login_et_password.getText();
                    Selection.setSelection(etable, etable.length());

                } else {
                    login_et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                //返回界面
                finish();
                break;
            case R.id.login_bt_login:
                //登录按钮点击
                if (login_et_username.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "账号不为空", Toast.LENGTH_SHORT).show();
                } else if (login_et_password.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "密码不为空", Toast.LENGTH_SHORT).show();
                } else {
                    //post请求服务器登录
                    showDialog.show();
                    initData();
                }
                break;
            case R.id.login_tv_forget_password:
                //忘记密码
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                intent.putExtra("from", "ForgetPwd");
                startActivity(intent);
                // Both forget-password and register finish this screen after starting the next
                // one, so this login instance leaves the back stack.
                finish();
                break;
            case R.id.login_tv_regist:
                //注册账户
                Intent intent1 = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }

    /**
     * 请求登录
     */
    private void initData() {
        // Builds an HTTP Basic Authorization value from KEY and VALUE joined by a colon. NO_WRAP
        // keeps the Base64 text on one line, so the header holds no line break; a key a with a
        // value b gives Basic YTpi.
        String keyvalue = String.format("%s", ConsTants.KEY + ":" + ConsTants.VALUE);
        byte[] keyvalue_bytes = keyvalue.getBytes();
        String aut = String.format("Basic %s", Base64.encodeToString(keyvalue_bytes, Base64.NO_WRAP));

        RequestParams params = new RequestParams(ConsTants.LOGIN);
        params.addHeader("Authorization", aut);
        // The username and password are both trimmed, so " secret " is hashed as "secret", and the
        // password is sent only after MD5Utils.md5. With grant_type password and scope write, the
        // body takes the form of an OAuth 2.0 password grant.
        params.addBodyParameter("username", login_et_username.getText().toString().trim());
        params.addBodyParameter("password", MD5Utils.md5(login_et_password.getText().toString().trim()));
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("scope", "write");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                showDialog.dismiss();
                Gson gson = new Gson();
                Login login = gson.fromJson(result, Login.class);
                // The access and refresh tokens, lifetime, token type and scope are saved through
                // SharedPreferencesUtils under SystemVariables keys, so they outlast this screen.
                SharedPreferencesUtils.saveString(LoginActivity.this, SystemVariables.ACCESS_TOKEN, login.getAccess_token());
                SharedPreferencesUtils.saveString(LoginActivity.this, SystemVariables.REFRESH_TOKEN, login.getRefresh_token());
                SharedPreferencesUtils.saveInt(LoginActivity.this, SystemVariables.EXPIRES_IN, login.getExpires_in());
                SharedPreferencesUtils.saveString(LoginActivity.this, SystemVariables.TOKEN_TYPE, login.getToken_type());
                SharedPreferencesUtils.saveString(LoginActivity.this, SystemVariables.SCOPE, login.getScope());
                // The flag lives in the shared ConsTants class, so other screens see that a login
                // has just succeeded.
                ConsTants.IS_LOGIN_AGAIN = false;
                // Sends the user back to the project named at launch, passing project_id on, or to
                // MainActivity otherwise; this screen then finishes either way.
                if (WANT.equals("ProjectDetails")) {
                    Intent intent = new Intent(LoginActivity.this, ProjectDetailsActivity.class);
                    intent.putExtra("project_id", project_id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showDialog.dismiss();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // Status 400 is reported as a wrong login name or password and 401 as an
                    // unknown user; any other status, and any failure that is not an
                    // HttpException, shows a generic load-failed toast.
                    if (responseCode == 400) {
                        ToastUtils.show(LoginActivity.this, "登录名或者密码错误");
                    } else if (responseCode == 401) {
                        ToastUtils.show(LoginActivity.this, "用户不存在");
                    } else {
                        MyToastUtils.getShortToastByString(LoginActivity.this, "加载失败");
                    }
                } else { // 其他错误
                    MyToastUtils.getShortToastByString(LoginActivity.this, "加载失败");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                showDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished also dismisses the dialog, so it closes whichever of the other
                // callbacks ran.
                showDialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
