/*
 * Shows a URL passed by the caller in a web view, with a title chosen from the 'from' extra, and
 * on leaving may open a follow-up screen that also depends on 'from'. onCreate URL-decodes the
 * 'url' extra as UTF-8 and reads 'from' before initView, which uses both. Callers must supply both
 * extras; 'OnlineRecharge' and 'Investment' also read an int project_id that the back handlers
 * pass on.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.view.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

// 网页界面
public class WebViewActivity extends Activity implements View.OnClickListener {
    // 返回按钮
    private LinearLayout web_view_back;
    // 标题
    private TextView web_view_title;
    /**
     * Decoded form of the 'url' extra: a '+' becomes a space and %XX sequences become characters,
     * so 'a%2Fb+c' turns into 'a/b c'.
     */
    private String url;
    private String from;
    /**
     * Set only for 'OnlineRecharge' and 'Investment'; left at 0 for every other source.
     */
    private int project_id;
    // 网页
    private ProgressWebView web_view_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url_encode = getIntent().getExtras().getString("url");
        try {
            url = URLDecoder.decode(url_encode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        from = getIntent().getExtras().getString("from");
        initView();
    }

    private void initView() {
        web_view_back = (LinearLayout) findViewById(R.id.web_view_back);
        web_view_back.setOnClickListener(this);
        web_view_title = (TextView) findViewById(R.id.web_view_title);
        web_view_web = (ProgressWebView) findViewById(R.id.web_view_web);

        // An unknown 'from' leaves the layout's title as it is; 'from' must be non-null here, or
        // the equals calls throw.
        if (from.equals("OpenHftx")) {
            // 汇付开通
            web_view_title.setText("开通汇付账号");
        } else if (from.equals("BindCard")) {
            // 获取跳转汇付绑卡数据
            web_view_title.setText("绑卡");
        } else if (from.equals("OnlineRecharge")) {
            // 获取跳转汇付充值数据
            project_id = getIntent().getExtras().getInt("project_id");
            web_view_title.setText("充值");
        } else if (from.equals("Personal")) {
            // 获取跳转汇付充值数据
            web_view_title.setText("充值");
        } else if (from.equals("Investment")) {
            // 获取跳转汇付投标数据
            web_view_title.setText("投资");
            project_id = getIntent().getExtras().getInt("project_id");
        } else if (from.equals("getMoney")) {
            // 获取跳转汇付提现数据
            web_view_title.setText("提现");
        } else if (from.equals("login_huifu")) {
            // 汇付天下登录
            web_view_title.setText("汇付天下");
        }

        WebSettings settings = web_view_web.getSettings();
        // LOAD_NO_CACHE makes every load go to the network rather than the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        web_view_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView instead of being handed to
                // another app; returning true tells WebView the link was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 拒绝无效证书
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        web_view_web.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_view_back:
                // 返回按钮
                if (from.equals("OnlineRecharge")) {
                    // The title bar button sends 'OnlineRecharge' to InvestmentActivity and
                    // 'Investment' to ProjectDetailsActivity, 'getMoney' goes to GetMoneyActivity,
                    // and 'Personal' or any other source only finishes.
                    Intent intent = new Intent(WebViewActivity.this, InvestmentActivity.class);
                    intent.putExtra("project_id", project_id);
                    startActivity(intent);
                } else if (from.equals("Personal")) {

                } else if (from.equals("getMoney")) {
                    Intent intent = new Intent(WebViewActivity.this, GetMoneyActivity.class);
                    intent.putExtra("from", "WebView");
                    startActivity(intent);
                } else if (from.equals("Investment")) {
                    Intent intent = new Intent(WebViewActivity.this, ProjectDetailsActivity.class);
                    intent.putExtra("project_id", project_id);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unlike onClick, system back sends both 'OnlineRecharge' and 'Investment' to
        // InvestmentActivity. The follow-up screen is started after super.onBackPressed has
        // already begun closing this one.
        if (from.equals("OnlineRecharge") || from.equals("Investment")) {
            Intent intent = new Intent(WebViewActivity.this, InvestmentActivity.class);
            intent.putExtra("project_id", project_id);
            startActivity(intent);
        } else if (from.equals("Personal")) {

        } else if (from.equals("getMoney")) {
            Intent intent = new Intent(WebViewActivity.this, GetMoneyActivity.class);
            intent.putExtra("from", "WebView");
            startActivity(intent);
        }

        finish();
    }

}
