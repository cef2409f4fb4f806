/*
 * Shows a paged list of bidding-overview records from the server, with pull-to-refresh and
 * push-to-load-more, and opens a detail screen for a tapped row. onCreate reads the stored access
 * and refresh tokens, builds the views and requests page 0. initData_tbgk parses each JSON answer
 * with Gson into TBGK and appends its items to listContentBean, which MyAdapter reads directly.
 * The page counter, the PullRefresh and PushLoadMore flags and the tokens are shared between the
 * refresh listeners and the request callbacks. A 401 answer refreshes the tokens and reloads from
 * page 0.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.domain.TBGK;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;
import com.alrebex.rongronglc.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BiddingSurveyActivity extends Activity implements View.OnClickListener {
    private ListView bidding_survey_list;
    private TBGK tbgk;
    /**
     * Backing list for MyAdapter: cleared when page 0 answers and extended by each later page, so
     * it holds every page loaded since the last reset.
     */
    private List<TBGK.DataBean.ContentBean> listContentBean;
    private MyAdapter myAdapter;
    /**
     * Overlays for the empty, loading and failed states; all start hidden and are switched by the
     * request callbacks and by MyAdapter.getCount.
     */
    private View bidding_survey_null, bidding_survey_loading, bidding_survey_error;
    private LinearLayout bidding_survey_goback;
    /**
     * Tokens are cached here from preferences in onCreate and re-read only after a successful
     * refresh; the request header is built from this copy.
     */
    private String token;
    private String refresh;

    // 下拉刷新新加与更改
    private SuperSwipeRefreshLayout bidding_survey_ssrL;
    /**
     * Header widgets, filled in by createHeaderView and changed by the pull listener; they stay
     * null until initRefreshView has run.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private ImageView imageView;
    /**
     * Footer widgets, filled in by createFooterView and changed by the push listener.
     */
    private ImageView footerImageView;
    private ProgressBar footerProgressBar;
    private TextView footerTextView;
    /**
     * Zero-based index of the last page requested: the first load asks for 0 and each push raises
     * it by one before requesting, so after two pushes the request carries page 2.
     */
    private int page = 0;
    /**
     * Set by the pull and push listeners; while either is true the full-screen loading view is
     * skipped, as the header or footer spinner shows progress instead.
     */
    private boolean PullRefresh = false;
    private boolean PushLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bidding_survey);
        // 初始化数据
        listContentBean = new ArrayList<>();
        token = SharedPreferencesUtils.getString(this, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(this, SystemVariables.REFRESH_TOKEN, "");
        // initView runs before the first request because initData_tbgk shows the loading view at
        // once and its callbacks touch the overlay views and the list view that initView looks up.
        initView();
        initData_tbgk(0);
    }

    private void initView() {
        //获取资源并隐藏
        bidding_survey_null = findViewById(R.id.bidding_survey_null);
        bidding_survey_null.setVisibility(View.GONE);
        bidding_survey_loading = findViewById(R.id.bidding_survey_loading);
        bidding_survey_loading.setVisibility(View.GONE);
        bidding_survey_error = findViewById(R.id.bidding_survey_error);
        bidding_survey_error.setVisibility(View.GONE);

        bidding_survey_list = (ListView) findViewById(R.id.bidding_survey_list);
        bidding_survey_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's project id goes as a String extra under "project_id", the key
                // BiddingSurveyValueActivity reads; position indexes listContentBean, the same
                // list MyAdapter shows.
                Intent intent = new Intent(BiddingSurveyActivity.this, BiddingSurveyValueActivity.class);
                intent.putExtra("project_id", "" + listContentBean.get(position).getProjectId());
                startActivity(intent);
            }
        });

        // 下拉刷新的使用
        initRefreshView();

        // 返回键
        bidding_survey_goback = (LinearLayout) findViewById(R.id.bidding_survey_goback);
        bidding_survey_goback.setOnClickListener(this);
    }

    // 标的概况请求数据
    private void initData_tbgk(final int setpage) {
        // Only the automatic first load shows the full-screen loading view.
        if (!PullRefresh && !PushLoadMore) {
            bidding_survey_loading.setVisibility(View.VISIBLE);
        }
        // The access token goes as a bearer Authorization header and the zero-based page number as
        // the "page" parameter.
        RequestParams params = new RequestParams(ConsTants.TBGK);
        params.addHeader("Authorization", "bearer " + token);
        params.addBodyParameter("page", "" + setpage);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Page 0 replaces the list, both on the first load and on pull-to-refresh, so a
                // refresh does not stack a second copy of the first page on the old rows.
                if (setpage == 0) {
                    listContentBean.clear();
                }
                // PullRefresh and PushLoadMore are set to true and never reset here, so after the
                // first pull or push this branch stops hiding the loading view, which is then no
                // longer shown either; the error view is hidden on every answer, as rows show again.
                if (!PushLoadMore && !PullRefresh) {
                    bidding_survey_loading.setVisibility(View.GONE);
                }
                bidding_survey_error.setVisibility(View.GONE);
                // 解析数据
                Gson gson = new Gson();
                tbgk = gson.fromJson(result, TBGK.class);
                // Items are appended in server order; an empty later page adds nothing and shows
                // the no-more toast instead of touching the adapter.
                for (int i = 0; i < tbgk.getData().getContent().size(); i++) {
                    listContentBean.add(tbgk.getData().getContent().get(i));
                }
                if (tbgk.getData().getContent().size() > 0 || setpage == 0) {
                    // The adapter is created on the first page, even an empty one (getCount then
                    // shows the empty view); later pages reuse it and just notify, because it reads
                    // listContentBean directly, which page 0 has just cleared.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        bidding_survey_list.setAdapter(myAdapter);
                    } else {
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.show(BiddingSurveyActivity.this, "没有更多");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The loading view is hidden on any failure, whichever kind of load started the
                // request.
                bidding_survey_loading.setVisibility(View.GONE);
                // A failed load more steps the counter back, so the next push asks for the same page.
                if (setpage > 0) {
                    page = setpage - 1;
                }
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // A 401 means the access token expired: the refresh token is exchanged, both
                    // tokens are re-read from preferences, and the list reloads from page 0, where
                    // paging starts again. If the refresh fails the error view shows.
                    if (responseCode == 401) { // access-token过期
                        new RefreshToken(BiddingSurveyActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                // 得到新Token
                                token = SharedPreferencesUtils.getString(BiddingSurveyActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(BiddingSurveyActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                // 得到新TOKEN再请求投标概况数据
                                page = 0;
                                initData_tbgk(0);
                            }

                            @Override
                            public void error() {
                                bidding_survey_error.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // Any other HTTP error shows the error view, as does an error that is not
                        // an HttpException (no connection, a timeout).
                        bidding_survey_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bidding_survey_error.setVisibility(View.VISIBLE);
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
        // Only the back bar is registered with this listener, so a single case is enough.
        switch (v.getId()) {
            case R.id.bidding_survey_goback:
                finish();
                break;
        }
    }

    /**
     * Caches one row's TextViews, stored as the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class HolderView {
        TextView budding_item_type, budding_item_num;
        TextView bidding_item_tzsj, bidding_item_yqnh, bidding_item_tzje, bidding_item_yhk, bidding_item_dhk;
        TextView bidding_item_object_type;
    }

    /**
     * Reads listContentBean live rather than a copy, so callers change the list first and then
     * call notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The empty view is toggled here because ListView calls getCount whenever the data
            // changes, so the empty page appears and disappears with the list size.
            if (listContentBean.size() <= 0) {
                // 显示空白页
                bidding_survey_null.setVisibility(View.VISIBLE);
            } else {
                bidding_survey_null.setVisibility(View.GONE);
            }
            return listContentBean.size();
        }

        @Override
        public Object getItem(int position) {
            return listContentBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener looks rows up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A null convertView means no recycled row is available: a row is inflated and its
            // holder attached as the tag; otherwise the holder comes back from the tag.
            if (convertView == null) {
                convertView = View.inflate(BiddingSurveyActivity.this, R.layout.bidding_survey_item, null);
                holderView = new HolderView();
                holderView.budding_item_type = (TextView) convertView.findViewById(R.id.budding_item_type);
                holderView.budding_item_num = (TextView) convertView.findViewById(R.id.budding_item_num);
                holderView.bidding_item_tzsj = (TextView) convertView.findViewById(R.id.bidding_item_tzsj);
                holderView.bidding_item_yqnh = (TextView) convertView.findViewById(R.id.bidding_item_yqnh);
                holderView.bidding_item_tzje = (TextView) convertView.findViewById(R.id.bidding_item_tzje);
                holderView.bidding_item_yhk = (TextView) convertView.findViewById(R.id.bidding_item_yhk);
                holderView.bidding_item_dhk = (TextView) convertView.findViewById(R.id.bidding_item_dhk);
                holderView.bidding_item_object_type = (TextView) convertView.findViewById(R.id.bidding_item_object_type);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            TBGK.DataBean.ContentBean contentBean = (TBGK.DataBean.ContentBean) getItem(position);
            holderView.budding_item_type.setText(contentBean.getProjectTitle());
            holderView.budding_item_num.setText(contentBean.getProjectSerialNo());
            holderView.bidding_item_tzsj.setText(contentBean.getInvestTime());
            holderView.bidding_item_yqnh.setText(contentBean.getBorrowRateDesc());
            // The empty-string prefix turns the amount into a String, so the text overload of
            // setText is used whatever numeric type the getter returns.
            holderView.bidding_item_tzje.setText("" + contentBean.getInvestAmt());
            holderView.bidding_item_yhk.setText(contentBean.getRepayedAmt());
            holderView.bidding_item_dhk.setText(contentBean.getRestAmt());
            holderView.bidding_item_object_type.setText(contentBean.getMessage());
            return convertView;
        }
    }

    // 下拉刷新
    private void initRefreshView() {

        // 实例化调用本地下拉刷新控件
        bidding_survey_ssrL = (SuperSwipeRefreshLayout) findViewById(R.id.bidding_survey_ssrL);
        // Header and footer are built before the listeners are set, because the listeners write to
        // the widget fields that createHeaderView and createFooterView fill in.
        bidding_survey_ssrL.setHeaderViewBackgroundColor(0xFF888888);
        bidding_survey_ssrL.setHeaderView(createHeaderView());

        // 实例化调用本地上拉加载的控件
        bidding_survey_ssrL.setFooterView(createFooterView());
        bidding_survey_ssrL.setTargetScrollWithLayout(true);
        bidding_survey_ssrL.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() { // 刷新过程
                // Puts the header in its busy state: refreshing label, arrow hidden, spinner
                // shown.
                textView.setText("正在刷新");// text_view 对应于本地控件当中的TextView
                imageView.setVisibility(View.GONE);  // iamge_view 对应于本地控件当中的ImageView
                progressBar.setVisibility(View.VISIBLE); // pb_view 对应于本地控件当中的ProgressBar

                // 刷新之后进行某业务逻辑
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bidding_survey_ssrL.setRefreshing(false);  //设置刷新
                        progressBar.setVisibility(View.GONE); // pb_view 对应于本地控件当中的ProgressBar
                    }
                }, 2 * 1000);
                // 此处进行某项操作具体的逻辑
                PullRefresh = true;
                page = 0;
                initData_tbgk(0);
            }

            @Override
            public void onPullDistance(int distance) {
                // 拉动过程中

            }

            @Override
            public void onPullEnable(boolean enable) {  //  松开位置
                // enable is true once the pull passes the release point; the arrow then turns 180
                // degrees and the label switches to release-to-refresh.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        bidding_survey_ssrL.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {  // 加载过程
                // Puts the footer in its busy state: loading label, arrow hidden, spinner shown.
                footerTextView.setText("正在加载...");// text_view 对应于本地控件当中的TextView
                footerImageView.setVisibility(View.GONE);  // image_view 对应于本地控件当中的 ImageView
                footerProgressBar.setVisibility(View.VISIBLE); // pb_view 对应于本地控件当中的ProgressBar

                // 刷新之后进行某业务逻辑
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerImageView.setVisibility(View.VISIBLE);  // image_view 对应于本地控件当中的 ImageView
                        footerProgressBar.setVisibility(View.GONE); // pb_view 对应于本地控件当中的ProgressBar
                        bidding_survey_ssrL.setLoadMore(false);
                    }
                }, 2 * 1000);

                // 此处进行具体某些的业务逻辑
                page = page + 1;
                PushLoadMore = true;
                initData_tbgk(page);

            }

            @Override
             public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {
                // The footer reuses the down arrow, turned 180 degrees until the push passes the
                // release point and then back to 0.
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                footerImageView.setRotation(enable ? 0 : 180);
            }
        });
    }

    /**
     * Inflates the pull header, keeps its spinner, label and arrow in fields for the pull
     * listener, and leaves it idle with the arrow shown and the spinner hidden.
     */
    private View createHeaderView() {
        View header = LayoutInflater.from(this).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) header.findViewById(R.id.pb_view);
        textView = (TextView) header.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) header.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);
        progressBar.setVisibility(View.GONE);
        return header;
    }

    /**
     * Inflates the push footer, keeps its spinner, arrow and label in fields for the push
     * listener, and leaves it idle with the spinner hidden.
     */
    private View createFooterView() {
        View footer = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
        footerProgressBar = (ProgressBar) footer.findViewById(R.id.footer_pb_view);
        footerImageView = (ImageView) footer.findViewById(R.id.footer_image_view);
        footerTextView = (TextView) footer.findViewById(R.id.footer_text_view);
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");
        return footer;
    }
}
