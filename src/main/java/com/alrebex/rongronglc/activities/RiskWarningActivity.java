/*
 * Displays a fixed investment risk notice, rendered from an inline HTML string into a TextView,
 * with a back bar that closes the screen.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrebex.rongronglc.R;

/**
 * 风险提示
 */

public class RiskWarningActivity extends Activity implements View.OnClickListener {


    private LinearLayout loan_message_back;
    private TextView risk_warning_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_warning);
        intiView();
    }

    private void intiView() {

        loan_message_back = (LinearLayout) findViewById(R.id.loan_message_back);
        loan_message_back.setOnClickListener(this);

        risk_warning_txt = (TextView) findViewById(R.id.risk_warning_txt);

        // The four &nbsp entities indent the paragraph's first line, which plain leading spaces
        // would not do because HTML collapses them.
        String html = "<html><body><p>&nbsp&nbsp&nbsp&nbsp 本产品不等同于银行存款，投资人应根据本公司平台提供的各种信息及资料审慎思考、独立判断，并自行承担可能面临的投资风险，包括但不限于政策风险、延时风险、流动性风险、再投资风险、信息传递风险、兑付风险和不可抗力风险等。</p></body></html>";

        // Html.fromHtml turns the markup into styled text, so the tags and entities are not shown
        // literally.
        risk_warning_txt.setText(Html.fromHtml(html));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loan_message_back:
                finish();
                break;
        }

    }
}
