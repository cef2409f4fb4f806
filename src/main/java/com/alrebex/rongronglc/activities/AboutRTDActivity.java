/*
 * Shows a fixed about page: a hard-coded HTML paragraph is rendered into a TextView through
 * Html.fromHtml, and a back bar closes the activity.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrebex.rongronglc.R;

public class AboutRTDActivity extends Activity implements View.OnClickListener {
    private TextView about_rtd_text;
    private LinearLayout about_rtd_iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_rtd);
        initView();
    }

    private void initView() {
        // 加载富文本
        about_rtd_text = (TextView) findViewById(R.id.about_rtd_text);
        // The leading non-breaking spaces work as a first-line indent, because the HTML conversion
        // collapses runs of ordinary spaces.
        String url = "<html><body><p>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp " +
                "示例金融<font color=\"#28b8d2\">（www.platform.example）</font>是中国电源行业发起的互联网金融平台，" +
                "面向个人投资者提供安全、便捷、透明、高收益的理财项目。" +
                "示例金融理财项目的投资标的为经过担保机构审核并全额担保的个人间的借款，" +
                "利用互联网实现有融资需求的借款人与有富余理财资金的投资人的在线信息配对，" +
                "为投资人提供低门槛、低风险、高收益的理财选择。</p></body></html>";
        // Html.fromHtml turns the font tag into a colored span, so the site address shows in that
        // color while the rest keeps the TextView's own style.
        about_rtd_text.setText(Html.fromHtml(url));
        // 返回
        about_rtd_iv_back = (LinearLayout) findViewById(R.id.about_rtd_iv_back);
        about_rtd_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_rtd_iv_back:
                finish();
                break;
        }
    }
}
