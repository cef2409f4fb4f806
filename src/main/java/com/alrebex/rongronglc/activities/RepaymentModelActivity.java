/*
 * Shows one of four lists in a single screen, picked by the "from" extra: a repayment schedule
 * fetched in one request, bid records for a project, and a repayment plan and transaction records
 * that need a bearer token, the last three fetched page by page. Each loader sends a request
 * through xUtils, parses the JSON with Gson, appends the content to that mode's list and then
 * creates or notifies the one MyAdapter, which reads from whichever list matches "from". The swipe
 * layout's pull and push listeners set the PullRefresh and PushLoadMore flags and move the shared
 * page counter before calling the same loaders. For the token modes, a 401 response refreshes the
 * tokens and reloads from page 0.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.HKJH;
import com.alrebex.rongronglc.domain.HKMS;
import com.alrebex.rongronglc.domain.JIAOYIJILU;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.domain.TBQK;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.LogUtils;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;
import com.alrebex.rongronglc.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 还款模型、投标情况、回款计划、交易记录列表
 */
public class RepaymentModelActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the last parsed response for each mode. The adapter reads hkms directly, while tbqk,
     * hkjh and jyjl are overwritten on every page and onLoadMore checks them for null and reads
     * their total page count.
     */
    private TBQK tbqk;
    private HKMS hkms;
    private HKJH hkjh;
    private JIAOYIJILU jyjl;

    /**
     * The mode key from the intent extras, compared against "hkms", "tbqk", "hkjh" and "jyjl" in
     * initView, the swipe listeners and the adapter. Any other value starts no request and sets no
     * title, and a missing key leaves it null, so the first equals call throws.
     */
    private String from;
    /**
     * Read from the extras only in the hkms and tbqk modes, where it becomes a path segment of the
     * request URL.
     */
    private int projectId;
    /**
     * A single adapter for every mode, created by whichever loader succeeds first and only
     * notified after that.
     */
    private MyAdapter myAdapter;
    /**
     * These three full-screen state views start hidden in initView; the loaders and
     * MyAdapter.getCount switch them on and off.
     */
    private View repayment_model_null;
    private View repayment_model_error;
    private View repayment_model_loading;
    private TextView repayment_model_item_title;
    private LinearLayout repayment_model_hkms;//还款模型
    private LinearLayout repayment_model_tbqk;//投标情况
    private LinearLayout repayment_model_hkjh;//回款计划
    private LinearLayout repayment_model_jyjl;//交易记录
    private LinearLayout repayment_model_item_goback;
    private ListView repayment_model_list;

    private SuperSwipeRefreshLayout repayment_model_ssr;

    /**刷新*/
    private TextView textView;
    private ImageView imageView;
    private ProgressBar progressBar;

    /**加载*/
    private ImageView footerImageView;
    private ProgressBar footerProgressBar;
    private TextView footerTextView;

    /**
     * Page index for the paged modes. A pull refresh sets it to 0, a push adds 1, and a failed
     * later page sets it back to one less than the page requested.
     */
    private int page=0;
    /**
     * Both tokens are read from preferences in onCreate and read again after a successful refresh;
     * a missing access token is sent as "bearer " followed by the empty default.
     */
    private String token;//用于回款计划和交易记录
    private String refresh;
    /**
     * Set to true by the pull and push listeners. While either one is true, the loaders leave the
     * full-screen loading view alone, so the header or footer is the only progress indicator.
     */
    private boolean PullRefresh=false;
    private boolean PushLoadMore=false;

    /**
     * These lists build up across pages for the three paged modes; each one is cleared only when a
     * page-0 response succeeds.
     */
    private List<TBQK.DataBean.ContentBean> TbqkcontentList=new ArrayList<>();
    private List<JIAOYIJILU.DataEntity.ContentEntity> JyjlcontentList=new ArrayList<>();
    private List<HKJH.DataBean.ContentBean> hkjhcontentList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_model);
        // The tokens are read before initView, because initView starts the first request and the
        // hkjh and jyjl loaders put the token in their header.
        token=SharedPreferencesUtils.getString(this,SystemVariables.ACCESS_TOKEN,"");
        refresh=SharedPreferencesUtils.getString(this,SystemVariables.REFRESH_TOKEN,"");
        // getExtras() and the "from" key must both be present, or the dereferences here and in
        // initView throw.
        from=getIntent().getExtras().getString("from");
        initView();
    }

    private void initView() {
        // All three state views start hidden; each loader turns the loading view on when it
        // starts.
        repayment_model_loading=findViewById(R.id.repayment_model_loading);
        repayment_model_loading.setVisibility(View.GONE);
        repayment_model_error=findViewById(R.id.repayment_model_error);
        repayment_model_error.setVisibility(View.GONE);
        repayment_model_null=findViewById(R.id.repayment_model_null);
        repayment_model_null.setVisibility(View.GONE);

        repayment_model_item_title= (TextView) findViewById(R.id.repayment_model_item_title);
        repayment_model_tbqk= (LinearLayout) findViewById(R.id.repayment_model_tbqk);
        repayment_model_hkms= (LinearLayout) findViewById(R.id.repayment_model_hkms);
        repayment_model_list= (ListView) findViewById(R.id.repayment_model_list);
        repayment_model_hkjh= (LinearLayout) findViewById(R.id.repayment_model_hkjh);
        repayment_model_jyjl= (LinearLayout) findViewById(R.id.repayment_model_jyjl);

        repayment_model_item_goback= (LinearLayout) findViewById(R.id.repayment_model_item_goback);
        repayment_model_item_goback.setOnClickListener(this);

        // The request is sent before the panel and title are set. The response arrives later
        // through a callback, so the order only affects what the screen shows while waiting.
        if (from.equals("hkms")){//还款模型
            projectId=getIntent().getExtras().getInt("projectId");
            initData_hkms();
            repayment_model_hkms.setVisibility(View.VISIBLE);
            repayment_model_item_title.setText("还款模型");
        }else if (from.equals("tbqk")){//投标情况
            projectId=getIntent().getExtras().getInt("projectId");
            initData_tbqk(0) ;
            repayment_model_tbqk.setVisibility(View.VISIBLE);
            repayment_model_item_title.setText("投标情况");
        }else if (from.equals("hkjh")){//回款计划
            initData_hkjh(0);
            repayment_model_hkjh.setVisibility(View.VISIBLE);
            repayment_model_item_title.setText("回款计划");
        }else if (from.equals("jyjl")){//交易记录
            initData_jyjl(0);
            repayment_model_jyjl.setVisibility(View.VISIBLE);
            repayment_model_item_title.setText("交易记录");
        }
        // Sets up the swipe header, footer and listeners after the first request has been sent.
        initRefreshView();
    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered with this listener; it closes the activity.
        switch (v.getId()){
            case R.id.repayment_model_item_goback://back
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Loads the repayment model in a single request with no paging. The URL is ConsTants.HKMS
     * followed by the project id and "/repaymodel", so projectId 42 gives the prefix plus
     * "42/repaymodel".
     */
    private void initData_hkms() {
        repayment_model_loading.setVisibility(View.VISIBLE);
        RequestParams params=new RequestParams(ConsTants.HKMS+projectId+"/repaymodel");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                repayment_model_loading.setVisibility(View.GONE);
                repayment_model_error.setVisibility(View.GONE);
                Gson gson=new Gson();
                hkms=gson.fromJson(result,HKMS.class);
                // getCount and getView read hkms directly, so replacing it and notifying is enough
                // to redraw the list.
                if (myAdapter==null){
                    myAdapter=new MyAdapter();
                    repayment_model_list.setAdapter(myAdapter);
                }else{
                    myAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure, HTTP or not (no connection, a parse error), hides the loading
                // overlay and shows the error view.
                repayment_model_loading.setVisibility(View.GONE);
                repayment_model_error.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The parameter hides the page field, so the callbacks below see the page this request asked
     * for, and onError has to write the field through RepaymentModelActivity.this.
     */
    private void initData_tbqk(final int page) {
        if (!PullRefresh&&!PushLoadMore){
            repayment_model_loading.setVisibility(View.VISIBLE);
        }
        RequestParams params=new RequestParams(ConsTants.TBQK+projectId+"/investrecords");
        // The page number is sent as a string, so page 3 becomes "3".
        params.addBodyParameter("page",page+"");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared only when the response succeeds, so a failed refresh keeps
                // the rows already on screen.
                if (page==0){
                    TbqkcontentList.clear();
                }
                if (!PullRefresh&&!PushLoadMore) {
                    repayment_model_loading.setVisibility(View.GONE);
                }
                repayment_model_error.setVisibility(View.GONE);
                Gson gson = new Gson();
                // This replaces the previous page's response; onLoadMore reads getTotalPages from
                // it.
                tbqk = gson.fromJson(result, TBQK.class);
                // A project without any bid shows the empty-state view here; MyAdapter.getCount()
                // keeps it in step whenever the adapter is set or notified.
                if (tbqk.getData().getContent().size()==0&&TbqkcontentList.isEmpty()){
                    repayment_model_null.setVisibility(View.VISIBLE);
                }
                // New rows go after the existing ones, so the list's order is the order in which
                // the pages arrived.
                for (int i = 0; i < tbqk.getData().getContent().size(); i++) {
                    TbqkcontentList.add(tbqk.getData().getContent().get(i));
                }
                // An empty later page leaves the adapter untouched and only shows a "no more" toast,
                // so rows from earlier pages stay on screen; page 0 always reaches the adapter, as
                // it has just cleared the list.
                if (tbqk.getData().getContent().size()>0||page==0){
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter();
                        repayment_model_list.setAdapter(myAdapter);
                    } else {
                        myAdapter.notifyDataSetChanged();
                    }
                }else{
                    MyToastUtils.getShortToastByString(RepaymentModelActivity.this,"没有更多");
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!PullRefresh && !PushLoadMore) {
                    repayment_model_loading.setVisibility(View.GONE);
                }
                // A failed later page steps the counter back, so the next push asks for it again.
                if (page>0){
                    RepaymentModelActivity.this.page=page-1;
                }
                repayment_model_error.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Named setpage so the callbacks can assign the page field directly when they step it back.
     */
    private void initData_hkjh(final int setpage) {
        if (!PushLoadMore&&!PullRefresh){
            repayment_model_loading.setVisibility(View.VISIBLE);
        }
        RequestParams params=new RequestParams(ConsTants.HKJH);
        // The access token goes in a bearer Authorization header; isRepayed is always sent as
        // "true".
        params.addHeader("Authorization", "bearer "+token);
        params.addBodyParameter("page",setpage+"");
        params.addBodyParameter("isRepayed","true");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("回款计划"+result);
                // As with bids, clearing waits for a successful page 0, so pulling to refresh
                // keeps the old rows until the new ones arrive.
                if (setpage==0){
                    hkjhcontentList.clear();
                }
                if (!PushLoadMore&&!PullRefresh) {
                    repayment_model_loading.setVisibility(View.GONE);
                }
                repayment_model_error.setVisibility(View.GONE);
                Gson gson=new Gson();
                hkjh=gson.fromJson(result,HKJH.class);
                for (int i=0;i<hkjh.getData().getContent().size();i++){
                    hkjhcontentList.add(hkjh.getData().getContent().get(i));
                }
                // Same rule as for bids: page 0 always reaches the adapter, and an empty later
                // page only shows a toast.
                if (hkjh.getData().getContent().size()>0||setpage==0){
                    if (myAdapter==null){
                        myAdapter=new MyAdapter();
                        repayment_model_list.setAdapter(myAdapter);
                    }else{
                        myAdapter.notifyDataSetChanged();
                    }
                }else{
                    MyToastUtils.getShortToastByString(RepaymentModelActivity.this,"没有更多");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!PushLoadMore&&!PullRefresh) {
                    repayment_model_loading.setVisibility(View.GONE);
                }
                // Steps the page field back so the next push asks for the failed page again.
                if (setpage>0){
                    page=setpage-1;
                }
                // Only an HTTP 401 starts a token refresh. Other HTTP codes, and failures that are
                // not HTTP errors at all, go straight to the error view.
                if (ex instanceof HttpException){//网络错误
                    HttpException httpex=(HttpException)ex;
                    int code=httpex.getCode();
                    if (code==401){//401过期
                        // The callback reads both tokens back from preferences and then retries,
                        // so the retry's header uses whatever access token is stored at that
                        // moment.
                        new RefreshToken(RepaymentModelActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token=SharedPreferencesUtils.getString(RepaymentModelActivity.this,SystemVariables.ACCESS_TOKEN,"");
                                refresh=SharedPreferencesUtils.getString(RepaymentModelActivity.this,SystemVariables.REFRESH_TOKEN,"");
                                // The retry always restarts at page 0, which clears the
                                // accumulated list on success even if the failed request was for a
                                // later page, so paging starts again there too.
                                page=0;
                                initData_hkjh(0);
                            }
                            @Override
                            public void error() {
                                // A failed refresh shows the error view and makes no further
                                // request.
                                repayment_model_error.setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                        repayment_model_error.setVisibility(View.VISIBLE);
                    }
                }else{
                    repayment_model_error.setVisibility(View.VISIBLE);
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

    /**
     * Same flow as initData_hkjh, but without the isRepayed parameter, and the empty-page toast
     * goes through ToastUtils instead of MyToastUtils.
     */
    private void initData_jyjl(final int setpage) {
        if (!PushLoadMore&&!PullRefresh){
            repayment_model_loading.setVisibility(View.VISIBLE);
        }
        RequestParams params=new RequestParams(ConsTants.JYJL);
        // The header is built from the token field at call time, so a call made after a token
        // refresh sends the new token.
        params.addHeader("Authorization", "bearer "+token);
        params.addBodyParameter("page",setpage+"");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (setpage==0){
                    JyjlcontentList.clear();
                }
                if (!PushLoadMore&&!PullRefresh) {
                    repayment_model_loading.setVisibility(View.GONE);
                }
                repayment_model_error.setVisibility(View.GONE);
                Gson gson=new Gson();
                jyjl=gson.fromJson(result,JIAOYIJILU.class);
                for (int i=0;i<jyjl.getData().getContent().size();i++){
                    JyjlcontentList.add(jyjl.getData().getContent().get(i));
                }
                // A successful page 0 always updates the adapter, even when it is empty, so
                // getCount can show the empty view.
                if (jyjl.getData().getContent().size()>0||setpage==0){
                    if (myAdapter==null){
                        myAdapter=new MyAdapter();
                        repayment_model_list.setAdapter(myAdapter);
                    }else{
                        myAdapter.notifyDataSetChanged();
                    }
                }else{
                    ToastUtils.show(RepaymentModelActivity.this,"没有更多");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!PushLoadMore&&!PullRefresh) {
                    repayment_model_loading.setVisibility(View.GONE);
                }
                // Puts the page counter back to the page before the failed one, as in the other
                // paged loaders.
                if (setpage>0){
                    page=setpage-1;
                }
                if (ex instanceof HttpException){//网络错误
                    HttpException httpex=(HttpException)ex;
                    int code=httpex.getCode();
                    // Same 401 handling as initData_hkjh: refresh the tokens, read them back, then
                    // reload from page 0.
                    if (code==401){//401过期
                        new RefreshToken(RepaymentModelActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token=SharedPreferencesUtils.getString(RepaymentModelActivity.this,SystemVariables.ACCESS_TOKEN,"");
                                refresh=SharedPreferencesUtils.getString(RepaymentModelActivity.this,SystemVariables.REFRESH_TOKEN,"");
                                // Resets paging because the retry below asks for page 0.
                                page=0;
                                initData_jyjl(0);
                            }
                            @Override
                            public void error() {
                                repayment_model_error.setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                        repayment_model_error.setVisibility(View.VISIBLE);
                    }
                }else{
                    repayment_model_error.setVisibility(View.VISIBLE);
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

    /**
     * The header and footer views must exist before the listeners are registered, because the
     * listeners update the TextView, ImageView and ProgressBar fields that createHeaderView and
     * createFooterView assign.
     */
    private void initRefreshView() {
        repayment_model_ssr=(SuperSwipeRefreshLayout)findViewById(R.id.repayment_model_ssr);
        // The colour is written as an ARGB int with full alpha.
        repayment_model_ssr.setHeaderViewBackgroundColor(0xFF888888);
        repayment_model_ssr.setHeaderView(createHeaderView());//add headerView
        repayment_model_ssr.setFooterView(createFooterView());
        repayment_model_ssr.setTargetScrollWithLayout(true);
        repayment_model_ssr.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The header collapses after a fixed 2000 ms, whether or not the reload below has
                // answered; the request updates the list on its own when it returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        repayment_model_ssr.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
                PullRefresh=true;
                // Pulling restarts paging at page 0. In the hkms mode no branch matches, so a pull
                // only plays the header animation.
                page=0;
                if (from.equals("tbqk")){//投标情况
                   initData_tbqk(0);
                }else if (from.equals("hkjh")){//回款计划
                    initData_hkjh(0);
                }else if (from.equals("jyjl")){//交易记录
                    initData_jyjl(0);
                }
            }
            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // While the header is pulled far enough that letting go will refresh, the arrow is
                // rotated 180 degrees and the text changes to match.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        repayment_model_ssr.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerTextView.setText("正在加载...");
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
                // Like the header, the footer resets after 2000 ms no matter how the page request
                // turns out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerImageView.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);
                        repayment_model_ssr.setLoadMore(false);
                    }
                }, 2000);
                // The page counter is advanced before the request; a push that sends no request,
                // or whose request fails, steps it back, so the next push asks for the same page.
                // An empty page leaves it advanced.
                page++;
                // Setting this flag keeps the full-screen loading view hidden while the next page
                // loads.
                PushLoadMore=true;
                if (from.equals("tbqk")){//投标情况
                    // No page yet (the first load is on its way or failed) or a total of exactly 1
                    // page stops the request. Any other value, including 0 or a page number past
                    // the end, still sends a request for the incremented page.
                    if (tbqk==null||tbqk.getData().getTotalPages()==1){
                        page--;
                        MyToastUtils.getShortToastByString(RepaymentModelActivity.this,"没用更多");
                    }else{
                        initData_tbqk(page);
                    }
                }else if (from.equals("hkjh")){//回款计划
                    // Same gate as for bids, using the last repayment plan response.
                    if (hkjh==null||hkjh.getData().getTotalPages()==1){
                        page--;
                        MyToastUtils.getShortToastByString(RepaymentModelActivity.this,"没用更多");
                    }else{
                        initData_hkjh(page);
                    }
                }else if (from.equals("jyjl")){//交易记录
                    // Same gate, using the last transaction record response.
                    if (jyjl==null||jyjl.getData().getTotalPages()==1){
                        page--;
                        MyToastUtils.getShortToastByString(RepaymentModelActivity.this,"没用更多");
                    }else{
                        initData_jyjl(page);
                    }
                }
            }

            @Override
            public void onPushDistance(int distance) {
            }
            @Override
            public void onPushEnable(boolean enable) {
                // The footer arrow is rotated 0 degrees when letting go will load and 180 degrees
                // otherwise, with text to match.
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                footerImageView.setRotation(enable ? 0 : 180);
            }
        });

    }

    /**
     * 添加下拉刷新
     */
    private View createHeaderView() {
        // Inflated with no parent so the swipe layout can attach it. The header starts with the
        // down arrow showing, its spinner hidden and the pull prompt text.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);
        progressBar.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * 添加上拉加载
     */
    private View createFooterView() {
        // The footer starts with the arrow showing, its spinner hidden and the load-more prompt;
        // onPushEnable changes these once pushing begins.
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_pb_view);
        footerImageView = (ImageView) footerView.findViewById(R.id.footer_image_view);
        footerTextView = (TextView) footerView.findViewById(R.id.footer_text_view);
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");
        return footerView;
    }

    /**
     * listviewAdapter
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // In the hkms mode the adapter is created only after hkms has been parsed, so hkms is
            // set by the time this runs.
            int num=0;
            if (from.equals("hkms")){//还款模型
                num= hkms.getData().getContent().size();
            }else if (from.equals("tbqk")){//投标情况
                num= TbqkcontentList.size();
            }else if (from.equals("hkjh")){//回款计划
                num= hkjhcontentList.size();
            }else if (from.equals("jyjl")){//交易记录
                num= JyjlcontentList.size();
            }
            // The ListView calls getCount after setAdapter and after each notify, so this side
            // effect keeps the empty view in step with the row count.
            if (num==0){
                repayment_model_null.setVisibility(View.VISIBLE);
            }else{
                repayment_model_null.setVisibility(View.GONE);
            }
            return num;
        }

        @Override
        public Object getItem(int position) {
            return hkms.getData().getContent().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A new row is inflated only when there is no recycled view; its four TextViews are
            // cached in a HolderView kept as the row's tag, so later calls skip findViewById.
            if (convertView==null){
                holderView=new HolderView();
                convertView=View.inflate(RepaymentModelActivity.this, R.layout.repayment_model_itme,null);
                holderView.txt1= (TextView) convertView.findViewById(R.id.repayment_model_item_txt1);
                holderView.txt2= (TextView) convertView.findViewById(R.id.repayment_model_item_txt2);
                holderView.txt3= (TextView) convertView.findViewById(R.id.repayment_model_item_txt3);
                holderView.txt4= (TextView) convertView.findViewById(R.id.repayment_model_item_txt4);
                convertView.setTag(holderView);
            }else{
                holderView= (HolderView) convertView.getTag();
            }
            // Every call sets the mode's panel and title again, so they match the mode each time a
            // row is drawn.
            if (from.equals("hkms")){//还款模型
                repayment_model_hkms.setVisibility(View.VISIBLE);
                repayment_model_item_title.setText("还款模型");
                // Only the repayment plan fills all four columns; the other three modes hide the
                // third text. Since "from" does not change during the activity, recycled rows keep
                // the same layout.
                holderView.txt3.setVisibility(View.GONE);
                HKMS.DataBean.ContentBean fz_hkms=hkms.getData().getContent().get(position);
                holderView.txt1.setText(fz_hkms.getRepayDate());
                holderView.txt2.setText(hkms.getData().getContent().get(position).getRepayType());
                holderView.txt4.setText(fz_hkms.getRepayAmt());
            }else if (from.equals("tbqk")){//投标情况
                repayment_model_tbqk.setVisibility(View.VISIBLE);
                repayment_model_item_title.setText("投标情况");
                holderView.txt3.setVisibility(View.GONE);
                TBQK.DataBean.ContentBean fz_tbqk=TbqkcontentList.get(position);
                holderView.txt1.setText(fz_tbqk.getTransTime());
                holderView.txt2.setText(fz_tbqk.getTransAmt());
                holderView.txt4.setText(fz_tbqk.getUsrId());
            }else if (from.equals("hkjh")){//回款计划
                repayment_model_hkjh.setVisibility(View.VISIBLE);
                repayment_model_item_title.setText("回款计划");
                HKJH.DataBean.ContentBean fz_hkjh=hkjhcontentList.get(position);
                holderView.txt1.setText(fz_hkjh.getProjectTitle());
                holderView.txt2.setText(fz_hkjh.getRepayDate());
                holderView.txt3.setText(fz_hkjh.getRepayType());
                holderView.txt4.setText(fz_hkjh.getRestAmt());
            }else if (from.equals("jyjl")){//交易记录
                repayment_model_jyjl.setVisibility(View.VISIBLE);
                repayment_model_item_title.setText("交易记录");
                holderView.txt3.setVisibility(View.GONE);
                JIAOYIJILU.DataEntity.ContentEntity fz_jyjl=JyjlcontentList.get(position);
                holderView.txt1.setText(fz_jyjl.getTransTime());
                holderView.txt2.setText(fz_jyjl.getOrdDesc());
                // The sign comes from the flag, so "IN" with an amount of 100.00 shows "+100.00"
                // and "OUT" shows "-100.00". Any other flag sets no text in txt4.
                if (fz_jyjl.getFlag().equals("IN")){
                    holderView.txt4.setText("+"+fz_jyjl.getTransAmt());
                }else if (fz_jyjl.getFlag().equals("OUT")){
                    holderView.txt4.setText("-"+fz_jyjl.getTransAmt());
                }
            }


            return convertView;
        }
    }
    /**
     * Holds the four TextViews of one list row, stored as that row's tag so getView can fill a
     * recycled row directly.
     */
    private class HolderView {
        private TextView txt1;
        private TextView txt2;
        private TextView txt3;
        private TextView txt4;

    }


}
