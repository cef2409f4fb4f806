/*
 * Shows repayment plans page by page in a ListView. initData_hkjh sends one authorized GET per
 * page and appends the parsed items to notbackList, clearing it first for page 0. It then lets
 * initListViewData attach or refresh MyAdapter, and toggles the loading, error and empty views.
 * Pull-to-refresh reloads page 0 and push-to-load-more asks for the next page; page is the counter
 * shared by both gestures and the error path. A 401 starts one RefreshToken exchange, after which
 * the stored tokens are reread and the list restarts from page 0.
 */
package com.alrebex.rongronglc.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.HKJH;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.LogUtils;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Paged list of repayment plans requested with isRepayed=repayed() (true here; NotBackFragment
 * asks for false), with pull-to-refresh and push-to-load-more.
 */
public class HadBackFragment extends BaseFragment {

    /**
     * Bearer and refresh tokens read from shared preferences in initView (empty string if absent)
     * and reread after a successful token refresh.
     */
    private String token , refresh;
    /**
     * Root layout plus the loading, error and empty-state views that the request callbacks and
     * MyAdapter.getCount show and hide.
     */
    private View view , notback_page_loading , notback_page_errror , notback_no_message;
    private MyAdapter myAdapter;
    /**
     * Rows shown by MyAdapter; created in initData, cleared by a page-0 response and appended to
     * by every non-empty response.
     */
    private List<HKJH.DataBean.ContentBean> notbackList;
    /**
     * Latest parsed response; replaced by each successful request.
     */
    private HKJH hkjh ;
    private ListView frag_notback_list;
    /**
     * Zero-based index of the last requested page: onRefresh and a successful token refresh reset
     * it to 0, onLoadMore adds 1, and a failed load-more steps it back.
     */
    private int page = 0 ;
    private boolean PullRefresh = false ; //是否下拉刷新
    private boolean PushLoadMore = false;  //是否上拉加载

    private SuperSwipeRefreshLayout fragment_notback_superrefresh;

    /**
     * Header and footer widgets, assigned in createHeaderView and createFooterView and updated by
     * the pull and push listeners.
     */
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private ImageView imageView;
    private ImageView footerImageView;
    private TextView textView;
    private TextView footerTextView;

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_had_back,null);
        notback_page_loading = view.findViewById(R.id.notback_page_loading);
        notback_page_errror = view.findViewById(R.id.notback_page_errror);
        notback_no_message = view.findViewById(R.id.notback_no_message);
        frag_notback_list = (ListView)view.findViewById(R.id.frag_notback_list);
        fragment_notback_superrefresh = (SuperSwipeRefreshLayout)view.findViewById(R.id.fragment_notback_superrefresh);

        // The loading view shows until the first response arrives; the error and empty views start
        // hidden.
        notback_page_loading.setVisibility(View.VISIBLE);
        notback_page_errror.setVisibility(View.GONE);
        notback_no_message.setVisibility(View.GONE);

        // Tokens are read here, so initData_hkjh relies on initView having run first.
        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN,"");
        refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN,"");

        // Must run after the refresh layout is found above.
        initRefreshView();

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Created before the first request because onSuccess clears and appends to it.
        notbackList = new ArrayList<>();

        initData_hkjh(0);
    }


    /**
     * Requests one page; setpage is the page sent, and in the callbacks it also decides whether
     * the list is cleared and how a failure adjusts page. Needs token and the state views from
     * initView.
     */
    private void initData_hkjh(final int setpage) {

        final RequestParams params=new RequestParams(ConsTants.HKJH);

        params.addHeader("Authorization","bearer "+token);

        params.addBodyParameter("page",""+setpage);

        params.addBodyParameter("isRepayed",repayed());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any response hides the loading and error views, so a later success clears an
                // earlier error state.
                notback_page_loading.setVisibility(View.GONE);
                notback_page_errror.setVisibility(View.GONE);
                LogUtils.i("回款计划"+result);

                // Page 0 replaces the list, for both the first load and a pull refresh; later
                // pages append.
                if(setpage == 0){
                    notbackList.clear();
                }

                Gson gson = new Gson();

                hkjh = gson.fromJson(result, HKJH.class);

                // Items are appended in response order after those from earlier pages.
                for(int i=0;i<hkjh.getData().getContent().size();i++){
                    notbackList.add(hkjh.getData().getContent().get(i));
                }

                // Non-empty page refreshes the list; an empty first page shows the empty view and
                // tells the adapter of the cleared list; an empty later page only shows a toast,
                // and the page counter stays advanced.
                if(hkjh.getData().getContent().size() > 0) {
                    initListViewData();
                }else if(hkjh.getData().getContent().size() == 0 && setpage == 0){
                    notback_no_message.setVisibility(View.VISIBLE);
                    initListViewData();
                }else {
                    MyToastUtils.getShortToastByString(context,"没有更多");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // Loading is hidden on every failure, even when a token-refresh retry follows.
                notback_page_loading.setVisibility(View.GONE);
                // A failed load-more steps the counter back, so the next push asks for that page.
                if (setpage > 0) {
                    page = setpage - 1;
                }
                // Non-HTTP failures and HTTP codes other than 401 show the error view with no
                // retry.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();

                    // On 401 the token is refreshed once and the list reloads from page 0, not
                    // from the page that failed, and paging starts again there.
                    if (responseCode == 401) {
                        //失效
                        new RefreshToken(context, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN,"");
                                refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN,"");
                                page = 0;
                                initData_hkjh(0);
                            }
                            @Override
                            public void error() {
                                // The refresh failed; after an HTTP error RefreshToken has already
                                // cleared preferences and shown a re-login toast.
                                notback_page_errror.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        notback_page_errror.setVisibility(View.VISIBLE);
                    }
                } else {
                    notback_page_errror.setVisibility(View.VISIBLE);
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
     * Sent as isRepayed with every page; protected so a subclass can change which plans the same
     * screen lists.
     */
    protected String repayed() {
        return "true";
    }

    private void initListViewData() {

        // The adapter is attached on the first call and only notified afterwards, so the ListView
        // has no adapter until that first call.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            frag_notback_list.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshView() {

        fragment_notback_superrefresh.setHeaderViewBackgroundColor(Color.GRAY);

        // The header and footer are built before the listeners are set, since the listeners use
        // the widget fields these methods assign.
        fragment_notback_superrefresh.setHeaderView(createHeaderView());

        fragment_notback_superrefresh.setFooterView(createFooterView());

        fragment_notback_superrefresh.setTargetScrollWithLayout(true);

        fragment_notback_superrefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
                // Text and arrow follow whether releasing now would refresh: the arrow turns 180
                // when it would and 0 when not.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The header spinner stops after a fixed 2000 ms, whether or not the request has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment_notback_superrefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
                PullRefresh = true ;
                // Resetting page means the next load-more asks for page 1 again.
                page = 0;
                initData_hkjh(0);
            }

            @Override
            public void onPullDistance(int distance) {

            }
        });

        fragment_notback_superrefresh.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {
                // The footer arrow turns the opposite way from the header arrow: 0 when releasing
                // would load, 180 when not.
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                footerImageView.setRotation(enable ? 0 : 180);
            }

            @Override
            public void onLoadMore() {
                footerTextView.setText("正在加载...");
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
                // Same fixed 2000 ms as pull refresh; the footer resets apart from the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerImageView.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);
                        fragment_notback_superrefresh.setLoadMore(false);
                    }
                }, 2000);

                // The page counter is advanced before the request; a failure steps it back, an
                // empty page does not.
                page += 1 ;
                initData_hkjh(page);
                // Runs right after sending, before the response, so it only renotifies with the
                // rows already held; the new page is shown from onSuccess.
                initListViewData();
            }
        });
    }

    private View createHeaderView() {
        // Assigns progressBar, textView and imageView for the pull listener; the header starts
        // with its hint text and a down arrow, spinner hidden.
        View headerViewImage = LayoutInflater.from(context).inflate(R.layout.layout_head, null);
        progressBar = ((ProgressBar) headerViewImage.findViewById(R.id.pb_view));
        textView = ((TextView) headerViewImage.findViewById(R.id.text_view));
        textView.setText("下拉刷新");
        imageView = ((ImageView) headerViewImage.findViewById(R.id.image_view));
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);
        progressBar.setVisibility(View.GONE);
        return headerViewImage;
    }

    private View createFooterView() {
        // Assigns the footer fields for the push listener; the footer starts with its arrow and
        // hint text, spinner hidden.
        View footerView = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);

        footerProgressBar = ((ProgressBar) footerView.findViewById(R.id.footer_pb_view));
        footerImageView = ((ImageView) footerView.findViewById(R.id.footer_image_view));
        footerTextView = ((TextView) footerView.findViewById(R.id.footer_text_view));
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");
        return footerView;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Besides counting, shows the empty view when the list is empty and hides it
            // otherwise, so each adapter refresh keeps that view in step with the rows.
            int num = notbackList.size();
            if(num == 0){
                notback_no_message.setVisibility(View.VISIBLE);
            }else {
                notback_no_message.setVisibility(View.GONE);
            }
            return num;
        }

        @Override
        public Object getItem(int position) {
            return notbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView ;

            // New rows are inflated and their four TextViews cached in the tag; recycled rows
            // reuse the cached holder.
            if(convertView == null){
                holderView = new HolderView();
                convertView = View.inflate(context, R.layout.repayment_model_itme,null);
                holderView.txt1 = (TextView)convertView.findViewById(R.id.repayment_model_item_txt1);
                holderView.txt2 = (TextView)convertView.findViewById(R.id.repayment_model_item_txt2);
                holderView.txt3 = (TextView)convertView.findViewById(R.id.repayment_model_item_txt3);
                holderView.txt4 = (TextView)convertView.findViewById(R.id.repayment_model_item_txt4);
                convertView.setTag(holderView);
            }else {
                holderView = (HolderView) convertView.getTag();
            }

            HKJH.DataBean.ContentBean fz_hkjh = notbackList.get(position);

            // Columns in order: project title, repay date, repay type and rest amount, each from
            // the matching getter.
            holderView.txt1.setText(fz_hkjh.getProjectTitle());
            holderView.txt2.setText(fz_hkjh.getRepayDate());
            holderView.txt3.setText(fz_hkjh.getRepayType());
            holderView.txt4.setText(fz_hkjh.getRestAmt());


            return convertView;
        }
    }

    /**
     * Caches a row's four TextViews so getView skips findViewById on recycled rows.
     */
    private class HolderView{
        TextView txt1 , txt2 , txt3 , txt4 ;
    }

}
