/*
 * Shows the fixed description of one product, taken from a ProductValue.DataBean passed in as the
 * parcelable extra productvalue; nothing is fetched from the network. onCreate reads the extra and
 * initView binds every text view and fills it at once, so the extra has to be read before initView
 * runs. Amount fields get the unit 元 appended, and the intro, search and guarantee texts are HTML
 * strings rendered through Html.fromHtml.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.domain.ProductValue;

public class ProductDescActivity extends Activity implements View.OnClickListener{

    private LinearLayout protect_desc_back;
    /**
     * Read once in onCreate and only read after that; it must be non-null when initView runs,
     * because its getters are called directly.
     */
    private ProductValue.DataBean productValue;

    /**
     * Each text view is filled once in initView and never updated afterwards.
     */
    private TextView project_detail_info_project_name,project_detail_info_time_money
            ,project_detail_info_reputation,project_detail_info_get_time,project_detail_info_lixi
            ,project_detail_info_yongtu,project_detail_info_stop_time,project_detail_info_description,pro_desc_searchInfo,pro_desc_guaranteeInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_desc);

        //得到产品实体类对象
        productValue = getIntent().getParcelableExtra("productvalue");
        //初始化控件
        initView();

    }

    /**
     * Binding and filling happen in one pass, so every value shown comes from the extra as it was
     * when the screen opened.
     */
    private void initView() {
        protect_desc_back = (LinearLayout) findViewById(R.id.protect_desc_back);
        protect_desc_back.setOnClickListener(this);
        project_detail_info_project_name = (TextView) findViewById(R.id.project_detail_info_project_name);
        project_detail_info_time_money = (TextView) findViewById(R.id.project_detail_info_time_money);
        project_detail_info_reputation = (TextView) findViewById(R.id.project_detail_info_reputation);
        project_detail_info_get_time = (TextView) findViewById(R.id.project_detail_info_get_time);
        project_detail_info_lixi = (TextView) findViewById(R.id.project_detail_info_lixi);
        project_detail_info_yongtu = (TextView) findViewById(R.id.project_detail_info_yongtu);
        project_detail_info_stop_time = (TextView) findViewById(R.id.project_detail_info_stop_time);
        project_detail_info_description = (TextView) findViewById(R.id.project_detail_info_description);
        pro_desc_searchInfo = (TextView) findViewById(R.id.pro_desc_searchInfo);
        pro_desc_guaranteeInfo = (TextView) findViewById(R.id.pro_desc_guaranteeInfo);

        //设值
        project_detail_info_project_name.setText(productValue.getTitle());
        // Both amount fields show the raw value followed by 元, with no number formatting applied.
        project_detail_info_time_money.setText(productValue.getBorrowAmt()+"元");
        project_detail_info_get_time.setText(productValue.getRepayDate());
        project_detail_info_lixi.setText(productValue.getBorrowRateDesc());
        project_detail_info_yongtu.setText(productValue.getUsage());
        project_detail_info_stop_time.setText(productValue.getEndInvestTime());
        // Html.fromHtml turns tags in the intro into styled text, so the TextView can show it
        // without a WebView.
        project_detail_info_description.setText(Html.fromHtml(productValue.getIntro()));
        project_detail_info_reputation.setText(productValue.getCreditAmt()+"元");
        pro_desc_searchInfo.setText(Html.fromHtml(productValue.getSearchInfo()));
        pro_desc_guaranteeInfo.setText(Html.fromHtml(productValue.getGuaranteeInfo()));



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back row only closes this screen and hands no result back.
            case R.id.protect_desc_back:
                finish();
                break;
        }
    }
}
