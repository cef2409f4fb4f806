/*
 * Shows a paged product list inside a pull-to-refresh layout, with error, loading and empty pages
 * layered over it. initView builds and hides the status pages, and initData attaches the header
 * and footer indicators. Every load goes through initproductList with a page number; its callback
 * clears the shared list on page 0, appends parsed items and swaps the status pages. The
 * PullRefresh and PushLoadMore flags decide whether the full loading page appears. Resume and pull
 * refresh restart at page 0, push load-more raises the page field, and a failed push lowers it
 * again.
 */
package com.alrebex.rongronglc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.adapter.ProductListAdapter;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.domain.Product;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProductListFragment extends BaseFragment {
    /**刷新布局*/
    private SuperSwipeRefreshLayout product_list_ssrl;
    /**listView*/
    private ListView product_list_view;
    /**加载失败:*/
    private View product_F_page_errror;
    /**
     * Retry button, looked up inside the error page's own layout rather than the root view.
     */
    private Button ProductList_page_bt;
    /**加载中：*/
    private View product_F_page_loading;
    /**暂无数据：*/
    private View product_F_no_message;
    /**ListView的适配器*/
    private ProductListAdapter productListAdapter= null;
    /**产品信息*/
    private Product product;
    /**装产品信息的集合*/
    private List<Product.DataBean.ContentBean> contentList = new ArrayList<>();
    /**page 第几页*/
    private int page=0;


    /**
     * 是否下拉刷新
     */
    private boolean PullRefresh = false;
    /**
     * 是否上啦加载
     */
    private boolean PushLoadMore = false;




    //加载布局
    @Override
    public View initView(LayoutInflater inflater) {
        // All three status pages start hidden, so only the list area shows until the first request
        // runs from onResume.
        View view = View.inflate(context,R.layout.productlistfragment,null);
        //刷新布局
        product_list_ssrl = (SuperSwipeRefreshLayout) view.findViewById(R.id.product_list_ssrl);
        //listview
        product_list_view = (ListView) view.findViewById(R.id.product_list_view);

        //加载失败：点击页面刷新
        product_F_page_errror = view.findViewById(R.id.product_F_page_errror);
        ProductList_page_bt = (Button) product_F_page_errror.findViewById(R.id.page_bt);
        // Retry always asks for page 0, so a success replaces the whole list; the error page is
        // hidden at once, before any reply.
        ProductList_page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求服务器
                initproductList(0);
                //隐藏加载失败的页面
                product_F_page_errror.setVisibility(View.GONE);
            }
        });
        //隐藏加载失败的页面
        product_F_page_errror.setVisibility(View.GONE);

        //加载数据中的页面
        product_F_page_loading = view.findViewById(R.id.product_F_page_loading);
        //隐藏加载数据中的页面
        product_F_page_loading.setVisibility(View.GONE);

        //暂无消息页面
        product_F_no_message = view.findViewById(R.id.product_F_no_message);
        //隐藏暂无消息页面
        product_F_no_message.setVisibility(View.GONE);
        return view;
    }

    /**
     * 初始化刷新布局
     * @param savedInstanceState
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        /*创建刷新布局*/
        initRefreshView();

    }


    /**
     * 联网请求数据
     * @param page_
     */
    private void initproductList(final int page_) {

        // The full loading page is only for plain loads such as resume or retry, since pull and
        // push show their own indicators. A flag stays set until onPause, so later plain loads in
        // the same visit skip this page.
        if (!PullRefresh && !PushLoadMore) {
            //显示加载数据中的页面
            product_F_page_loading.setVisibility(View.VISIBLE);
        }

        //建立连接
        RequestParams params = new RequestParams(ConsTants.PRODUCTLIST);
        // The page number is sent as text, e.g. page 2 becomes "2".
        params.addBodyParameter("page",page_+"");//页码

        // The callback reads page_, the page this request asked for, not the field page, which a
        // later push may already have raised.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Clearing only when the reply arrives keeps the old rows on screen if a page-0
                // request fails.
                if (page_ == 0) {
                    contentList.clear();
                }
                if (!PullRefresh && !PushLoadMore) {
                    //隐藏加载数据中的页面
                    product_F_page_loading.setVisibility(View.GONE);
                }
                //隐藏加载失败的页面
                product_F_page_errror.setVisibility(View.GONE);
                //解析json数据
                Gson gson = new Gson();
                // Gson gives null for an empty body, which leads to the no-data page instead of
                // the list.
                product = gson.fromJson(result, Product.class);
                if(product == null){
                    //暂无产品信息的页面
                    product_F_no_message.setVisibility(View.VISIBLE);
                }else {
                    //隐藏暂无产品信息的页面
                    product_F_no_message.setVisibility(View.GONE);
                    //把内容添加到集合中去
                    for (int i=0;i<product.getData().getContent().size();i++){
                        // Items are appended in server order to the same list the adapter holds,
                        // so notifyDataSetChanged is enough to show them.
                        contentList.add(product.getData().getContent().get(i));
                    }
                    if(product.getData().getContent().size() > 0 || page_ == 0){
                        // The adapter is created once, on the first page, and reused afterwards;
                        // page 0 always reaches it, as it has just cleared the list.
                        if (productListAdapter == null) {
                            //创建并设置listview的适配器
                            productListAdapter = new ProductListAdapter(contentList,context);
                            //设置listView的适配器
                            product_list_view.setAdapter(productListAdapter);
                        } else {
                            //更新适配器
                            productListAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // Reached only for a later page with no items, e.g. page 3 returns an
                        // empty content list: the list is unchanged and page stays 3, so the next
                        // push asks for page 4.
                        MyToastUtils.getShortToastByString(context,"没有更多");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every error, HTTP or not, hides the loading page and shows the error page. A
                // failed push steps the page back, so the next push asks for the same page.
                if (page_ > 0) {
                    page = page_ - 1;
                }
                // Hidden even when it was not shown, as on pull or push loads.
                product_F_page_loading.setVisibility(View.GONE);
                //显示加载失败的页面
                product_F_page_errror.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Cancel and finish do nothing; all view changes happen in onSuccess and onError.
            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 创建刷新布局控件
     */
    private void initRefreshView() {
        //正在刷新时改变背景颜色 Change the color of the refresh progress bar background while refreshing
        product_list_ssrl.setHeaderViewBackgroundColor(0xFF888888);
        //设置下拉刷新的View
        product_list_ssrl.setHeaderView(createHeaderView());
        //设置上拉加载更多View
        product_list_ssrl.setFooterView(createFooterView());
        //这里通过setTargetScrollWithLayout(boolean)决定触发上拉或者下拉事件时是滑动 ListView 还是整个 Layout
        product_list_ssrl.setTargetScrollWithLayout(true);
        // The header fields used below are already set, because createHeaderView ran in
        // setHeaderView just above.
        product_list_ssrl.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            /**
             * 当开始刷新的时候回调
             */
            @Override
            public void onRefresh() {
                // Switches the header to its busy state: text changed, arrow hidden, spinner
                // shown.
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The header closes after a fixed 2000 ms whether or not the request has returned,
                // so a slow reply can arrive after the indicator is gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        // setRefreshing(false) ends the pull, letting the layout accept the next
                        // one.
                        product_list_ssrl.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
                //是否下拉刷新
                PullRefresh = true;
                //设置页数为0
                page = 0;
                //请求数据
                initproductList(0);
            }

            /**
             * 当滑动的距离大于或者小于HeaderView时回调
             * @param distance 下拉的距离(yOffset)
             */
            @Override
            public void onPullDistance(int distance) {}

            /**
             * 根据下拉的距离改变HeaderView是否可以释放了
             * @param enable 超过了HeaderView是:true 没有超过时:false
             */
            @Override
            public void onPullEnable(boolean enable) {
                // With the down-arrow image, 180 degrees points it up once a release would trigger
                // the refresh.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                //箭头变化动画
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        //开始上拉加载更多
        product_list_ssrl.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //改变显示状态
                footerTextView.setText("正在加载...");
                // Footer busy state, mirroring the header's in onRefresh.
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
                // Like the header, the footer resets after 2000 ms no matter how the request ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerImageView.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);
                        product_list_ssrl.setLoadMore(false);
                    }
                }, 2000);
                // page is raised before the request, so a push from page 0 asks for page 1; a
                // failed request steps it back.
                page++;
                // Set before the request so initproductList leaves the full loading page hidden.
                PushLoadMore = true;
                initproductList(page);
            }

            /**
             * 当上拉的距离大于或者小于FooterView时回调
             * @param distance 上拉的距离(yOffset)
             */
            @Override
            public void onPushDistance(int distance) {
                // not used
            }

            /**
             * 根据上拉的距离改变FooterView是否可以释放了
             * @param enable 超过了FooterView是:true 没有超过时:false
             */
            @Override
            public void onPushEnable(boolean enable) {
                // Footer angles are the reverse of the header's: the arrow points up while pushing
                // and down once a release would load more.
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                //箭头变化动画
                footerImageView.setRotation(enable ? 0 : 180);
            }
        });


    }

    /**
     * Header widgets, assigned in createHeaderView and updated by the pull listener.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;

    //创建头部View
    private View createHeaderView() {
        // Inflated with no parent; the refresh layout takes it through setHeaderView.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_head, null);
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
     * Footer widgets, assigned in createFooterView and updated by the push listener.
     */
    private ProgressBar footerProgressBar;
    private ImageView footerImageView;
    private TextView footerTextView;

    //创建底部View
    private View createFooterView() {
        View footerView = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_pb_view);
        footerImageView = (ImageView) footerView.findViewById(R.id.footer_image_view);
        footerTextView = (TextView) footerView.findViewById(R.id.footer_text_view);
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");
        return footerView;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags here means the reload in onResume shows the full loading page again.
        PullRefresh = false;
        PushLoadMore = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 0 and replaces the list, so the paging starts again from page 0.
        page = 0;
        // Runs on every resume, including the first, so this is where the list's first load
        // starts.
        initproductList(0);
    }
}
