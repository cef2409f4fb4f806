/*
 * Loads a help list over HTTP and shows it in a list, with separate loading, error and empty
 * views. onCreate hides those three views and then calls initData. initData shows the loading
 * view, requests ConsTants.HELPLIST, parses the JSON into the shared help field with Gson and
 * attaches a new MyAdapter. MyAdapter reads its rows from help and toggles the empty view whenever
 * its count is read. Tapping a row opens NewVlaueActivity for that item, the error view's button
 * reloads the list, and the back control finishes the activity.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.domain.Help;
import com.alrebex.rongronglc.utils.ConsTants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HelpCenterActivity extends Activity implements View.OnClickListener {
    private View help_center_loading;
    private View help_center_null;
    private View help_center_error;
    private Button help_center_page_bt;
    private LinearLayout help_center_back_iv;

    private ListView help_center_list;
    /**
     * Set only when the list request succeeds, and the adapter is attached only after that, so the
     * adapter and the row click handler can read it.
     */
    private Help help;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);

        initView();
        initData();
    }

    private void initView() {
        //数据加载框
        help_center_loading = findViewById(R.id.help_center_loading);
        // The loading, error and empty views all start hidden; initData then shows the loading
        // view while the request runs.
        help_center_loading.setVisibility(View.GONE);
        //异常页
        help_center_error = findViewById(R.id.help_center_error);
        help_center_page_bt = (Button) help_center_error.findViewById(R.id.page_bt);
        help_center_page_bt.setOnClickListener(this);
        help_center_error.setVisibility(View.GONE);
        //为空页
        help_center_null = findViewById(R.id.help_center_null);
        help_center_null.setVisibility(View.GONE);
        //返回
        help_center_back_iv = (LinearLayout) findViewById(R.id.help_center_back_iv);
        help_center_back_iv.setOnClickListener(this);
        //列表
        help_center_list = (ListView) findViewById(R.id.help_center_list);
        help_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HelpCenterActivity.this, NewVlaueActivity.class);
                // The row position is used directly as the index into the same content list the
                // adapter draws from, so row and item id stay matched.
                intent.putExtra("valueid", help.getData().getContent().get(position).getId());
                intent.putExtra("from", "HelpValue");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        help_center_loading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(ConsTants.HELPLIST);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Each successful load replaces the whole help object, so a reload shows the new
                // list rather than adding to the old one.
                help = gson.fromJson(result, Help.class);

                myAdapter = new MyAdapter();
                // A new adapter is attached on every success instead of refreshing the old one, so
                // the list is rebuilt from the new data.
                help_center_list.setAdapter(myAdapter);

                help_center_loading.setVisibility(View.GONE);
                // Also hides the error view, which may still be showing when a retry succeeds.
                help_center_error.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every error leads to the same error page.
                help_center_loading.setVisibility(View.GONE);
                help_center_error.setVisibility(View.VISIBLE);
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
            case R.id.help_center_back_iv:
                finish();
                break;
            case R.id.page_bt:
                //点击重新加载按钮
                initData();
                // initData returns before its request finishes, so the loading view stays up while
                // the error view is hidden here.
                help_center_error.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The ListView reads the count each time it lays out, so this also drives the empty
            // view: content [] gives 0, which shows the empty page, and 3 items hide it.
            int num = help.getData().getContent().size();
            if (num == 0) {
                help_center_null.setVisibility(View.VISIBLE);
            } else {
                help_center_null.setVisibility(View.GONE);
            }
            return num;
        }

        @Override
        public Object getItem(int position) {
            return help.getData().getContent().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler goes by position, not by this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;

            // A new row layout is inflated only when no recycled view is given; its holder is kept
            // in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = View.inflate(HelpCenterActivity.this, R.layout.item_message_center_notice, null);

                //各控件
                holderView.message_center_notice_title_tv = (TextView) convertView.findViewById(R.id.message_center_notice_title_tv);
                holderView.message_center_notice_detail_tv = (TextView) convertView.findViewById(R.id.message_center_notice_detail_tv);

                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // getItem returns Object, so the row is cast back to the content type before its title
            // and description are read.
            Help.DataBean.ContentBean contentBean = (Help.DataBean.ContentBean) getItem(position);

            holderView.message_center_notice_title_tv.setText(contentBean.getTitle());
            holderView.message_center_notice_detail_tv.setText(contentBean.getDesc());

            return convertView;
        }
    }

    /**
     * Holds the title and detail text views of one row, stored in the row's tag.
     */
    class HolderView {
        //各控件
        TextView message_center_notice_title_tv;
        TextView message_center_notice_detail_tv;
    }
}
