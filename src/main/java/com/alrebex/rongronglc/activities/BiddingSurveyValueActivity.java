/*
 * Shows the repayment schedule of one project. onCreate takes the project id passed under the
 * "project_id" extra, then initData posts it with the stored access token and parses the JSON
 * answer with Gson into tbgKvalue. MyAdapter reads tbgKvalue's data list directly, one row per
 * entry, and is created only after the first successful answer. Failures are written to the log;
 * no token refresh is attempted here.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.TBGKvalue;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BiddingSurveyValueActivity extends Activity implements View.OnClickListener {
    private ListView bidding_sruvey_value_listview;
    private LinearLayout bidding_sruvey_value_goback;
    private String project_id;
    private TBGKvalue tbgKvalue;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bidding_survey_value);
        // 传递过来的数据 project_id
        project_id = getIntent().getExtras().getString("project_id");
        // initView runs first so the list view exists when the answer arrives.
        initView();
        initData();
    }

    private void initView() {
        // 返回按键的使用
        bidding_sruvey_value_goback = (LinearLayout) findViewById(R.id.bidding_sruvey_value_goback);
        bidding_sruvey_value_goback.setOnClickListener(this);
        bidding_sruvey_value_listview = (ListView) findViewById(R.id.bidding_sruvey_value_listview);
    }

    // 投标概况详情数据请求
    private void initData() {

        // The token is read from preferences on each call rather than cached in a field.
        String token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
        RequestParams params = new RequestParams(ConsTants.TBGK_Value);
        params.addHeader("Authorization", "bearer " + token);
        params.addBodyParameter("projectId", project_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("aaa", "详情：" + result);
                Gson gson = new Gson();
                tbgKvalue = gson.fromJson(result, TBGKvalue.class);
                // The adapter is created only once tbgKvalue is set, because getCount and getView
                // read tbgKvalue directly; a later answer replaces tbgKvalue and just notifies.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter();
                    bidding_sruvey_value_listview.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HttpException failures are logged, with the server's response body and
                // status code; any other failure leaves the list without an adapter and writes
                // nothing.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException he = (HttpException) ex;
                    String error_resule = he.getResult();
                    int code = he.getCode();
                    Log.i("aaa", "投标概况详情错误::" + error_resule + ";code:" + code);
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
            case R.id.bidding_sruvey_value_goback:
                finish();//关闭当前活动
                break;
        }
    }

    /**
     * Holds one row's four TextViews, stored as the row view's tag so a recycled row reuses them.
     */
    class ViewHolder {
        private TextView bidding_survey_value_item_txt1, bidding_survey_value_item_txt2, bidding_survey_value_item_txt3,
                bidding_survey_value_item_txt4;
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tbgKvalue.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return tbgKvalue.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows report their entry's project id as the item id.
            return tbgKvalue.getData().get(position).getProjectId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means a new row is inflated and its holder attached; otherwise
            // the holder is taken back from the tag.
            if (convertView == null) {
                convertView = View.inflate(BiddingSurveyValueActivity.this, R.layout.bidding_survey_value_item, null);
                viewHolder = new ViewHolder();
                viewHolder.bidding_survey_value_item_txt1 = (TextView) convertView.findViewById(R.id.bidding_survey_value_item_txt1);
                viewHolder.bidding_survey_value_item_txt2 = (TextView) convertView.findViewById(R.id.bidding_survey_value_item_txt2);
                viewHolder.bidding_survey_value_item_txt3 = (TextView) convertView.findViewById(R.id.bidding_survey_value_item_txt3);
                viewHolder.bidding_survey_value_item_txt4 = (TextView) convertView.findViewById(R.id.bidding_survey_value_item_txt4);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bidding_survey_value_item_txt1.setText(tbgKvalue.getData().get(position).getRepayDate());
            viewHolder.bidding_survey_value_item_txt2.setText(tbgKvalue.getData().get(position).getRepayType());
            viewHolder.bidding_survey_value_item_txt3.setText(tbgKvalue.getData().get(position).getRestAmt());
            // isRepayed picks the status label: 已回款 (repaid) when true, 待回款 (awaiting repayment)
            // otherwise.
            if (tbgKvalue.getData().get(position).isRepayed()) {
                viewHolder.bidding_survey_value_item_txt4.setText("已回款");
            } else {
                viewHolder.bidding_survey_value_item_txt4.setText("待回款");
            }
            return convertView;
        }
    }

}
