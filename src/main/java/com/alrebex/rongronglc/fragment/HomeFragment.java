/*
 * Drives a home screen: an auto-advancing banner pager with dot indicators and a list of at most
 * three recommended projects, both filled from HTTP GETs whose JSON Gson parses. initData starts
 * both loads and wires pull-to-refresh, which clears the image cache and repeats them. Banners
 * with a picture URL go into imgTitle, which the pager adapter, the page listener and the dots all
 * index by position modulo its size. A scheduled executor posts to a Handler that advances the
 * pager; onPause stops it and onResume restarts it. Banner taps open a detail screen or a web
 * page, one kind only after an authorized request.
 */
package com.alrebex.rongronglc.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.activities.HdWebViewActivity;
import com.alrebex.rongronglc.activities.NewVlaueActivity;
import com.alrebex.rongronglc.activities.ProjectDetailsActivity;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Banner;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RecommendProject;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.ImageLoadUtil;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.view.RoundProgressBar;
import com.alrebex.rongronglc.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: HomeFragment
 * @Description: 类的作用:首页fragment
 * @Package com.alrebex.rongronglc.fragment
 */


public class HomeFragment extends BaseFragment {
    /* 点的集合，ViewPager:显示图片，LinearLayout:点 */

    private ViewPager adViewPager;


    /**
     * Holds one dot view per entry of imgTitle, in the same order; the enabled dot marks the
     * banner on show.
     */
    private LinearLayout llPointGroup;

    private MyAdapter myAdapter;


    private int currentItem = 0;


    private ListView home_fragment_listview;

    /* 返回的bean */
    private RecommendProject recommendProject;

    private MyListViewAdapter myListViewAdapter;

    private Banner banner;

    private SuperSwipeRefreshLayout home_fragment_refresh;

    private View home_fragment_loading;
    /**
     * True only while a pull-to-refresh starts its loads, so getProjectData skips the full-screen
     * loading view for them.
     */
    private boolean PullRefresh = false;
    private boolean PushLoadMore = false;
    private int progress = 0;

    private View home_fragment_error;
    private Button home_page_bt;

    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * The auto-advance timer; startAd replaces it on each call and onPause shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Every banner entry as parsed from the last response; fillViewPager filters it into imgTitle.
     */
    private List<Banner.DataEntity> imgTitleData;
    private List<Banner> dotList;
    /**
     * Banners the pager shows; MyAdapter, MyPageChangeListener and the dot row all index it modulo
     * its size, so it must not be empty while the pager is live.
     */
    private List<Banner.DataEntity> imgTitle = new ArrayList<Banner.DataEntity>();

    /**
     * Index into imgTitle of the dot now lit, so onPageSelected knows which one to unlight.
     */
    private int previousPosition = 0;

    /**
     * Whether the carousel should auto-advance: true only when more than one banner with a picture
     * exists; onResume reads it.
     */
    private boolean isStart = true;

    /**
     * Backing list for MyListViewAdapter and for the row click handler; getProjectData empties it
     * before each request.
     */
    private List<RecommendProject.DataEntity> recommendProjectList = new ArrayList<RecommendProject.DataEntity>();

    /* 百度定位 */
    private LocationClient mLocationClient = null;
    /**
     * Receives location results once getBaiduPosition starts the client.
     */
    private BDLocationListener myListener = new MyLocationListener();


    /**
     * Both tokens are read from shared preferences on each getNewValueURL call and read again
     * after a token refresh, before the retry.
     */
    private String token;
    private String refresh;

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflates the layout, hides the status views and sets the handlers: the error view's
        // button retries the project load, and a row tap opens that project's details.
        View view = View.inflate(context, R.layout.homefragment, null);

        llPointGroup = (LinearLayout) view.findViewById(R.id.ll_point_group);




        home_fragment_refresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.home_fragment_refresh);

        home_fragment_loading = view.findViewById(R.id.home_fragment_loading);
        home_fragment_error = view.findViewById(R.id.home_fragment_error);

        home_page_bt = (Button) home_fragment_error.findViewById(R.id.page_bt);
        home_page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PullRefresh is false here, so this retry shows the full-screen loading view
                // while the error view is hidden.
                getProjectData();
                home_fragment_error.setVisibility(View.GONE);
            }
        });
        home_fragment_loading.setVisibility(View.GONE);
        home_fragment_error.setVisibility(View.GONE);


        home_fragment_listview = (ListView) view.findViewById(R.id.home_fragment_listview);
        // The placeholder image shows whenever the list has no adapter or its adapter reports zero
        // rows.
        home_fragment_listview.setEmptyView(view.findViewById(R.id.null_data_img));


        home_fragment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                intent.putExtra("from", "HomeFragment");
                // The row position maps straight into recommendProjectList, since the adapter
                // shows its first items in order; the details screen gets the project id and a
                // source tag.
                intent.putExtra("project_id",recommendProjectList.get(position).getId());
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Both requests run asynchronously, so the refresh header is set up before either answer
        // arrives.
        getProjectData();
        //广告栏的数据
        getImageData();
        //下拉刷新
        initRefreshView();

    }

    /**
     * Creates the location client, registers myListener, applies the options and starts it; each
     * result reaches MyLocationListener, which only logs it.
     */
    public void getBaiduPosition() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(context);
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);

        setLocationOption();


        mLocationClient.start();
    }

    /**
     * 设置定位参数
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAddress(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll"); // 设置坐标类型
        // In the Baidu SDK a scan span under 1000 ms asks for a single fix instead of periodic
        // updates.
        option.setScanSpan(0);
        option.disableCache(true); //禁止启用缓存定位

        mLocationClient.setLocOption(option);
    }

    /**
     * 获取首页推荐项目数据
     */
    private void getProjectData() {
        // The list is emptied before the request and the adapter told, so during loading or after
        // a failure the list shows no items and the empty view shows.
        if (recommendProjectList != null) {
            recommendProjectList.clear();
            if (myListViewAdapter != null) {
                myListViewAdapter.notifyDataSetChanged();
            }
        }
        // A pull-to-refresh has its own header spinner, so the full-screen loading view is shown
        // only for other loads.
        if (PullRefresh == false) {
            home_fragment_loading.setVisibility(View.VISIBLE);
        }


        RequestParams params = new RequestParams(ConsTants.PRODUCTLISTRECOMMENDED);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any non-null body hides both status views before parsing.
                if (result != null) {
                    home_fragment_loading.setVisibility(View.GONE);
                    home_fragment_error.setVisibility(View.GONE);
                }


                Gson gson = new Gson();
                // The parsed data list is appended in order, so list positions match the order the
                // server sent.
                recommendProject = gson.fromJson(result, RecommendProject.class);

                for (int i = 0; i < recommendProject.getData().size(); i++) {
                    recommendProjectList.add(recommendProject.getData().get(i));
                }
                // The adapter is created on the first non-empty response and only notified
                // afterwards; an empty response needs no notify here because the clear before the
                // request already notified.
                if (recommendProject.getData().size() > 0) {
                    if (myListViewAdapter == null) {
                        myListViewAdapter = new MyListViewAdapter();
                        home_fragment_listview.setAdapter(myListViewAdapter);

                    } else {
                        myListViewAdapter.notifyDataSetChanged();
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure swaps the loading view for the error view, whose button retries.
                home_fragment_loading.setVisibility(View.GONE);
                home_fragment_error.setVisibility(View.VISIBLE);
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
     * Fetches the banner list; on success the parsed entries replace imgTitleData and
     * fillViewPager rebuilds the carousel, while a failure leaves the current carousel as it is.
     */
    private void getImageData() {

        dotList = new ArrayList<Banner>();


        RequestParams params = new RequestParams(ConsTants.BANNER);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                banner = gson.fromJson(result, Banner.class);

                imgTitleData = banner.getData();
                fillViewPager();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 填充广告栏数据
     */
    private void fillViewPager() {

        // The dots are rebuilt from scratch, so their count always matches the filtered banners.
        llPointGroup.removeAllViews();

        imgTitle.clear();
        // Keeps only entries with a non-null, non-empty picture URL; for example five entries of
        // which two lack a picture give three pages and three dots.
        for (int i = 0; i < imgTitleData.size(); i++) {
            String url = imgTitleData.get(i).getPic();
            if (url != null && !url.equals("")) {
                imgTitle.add(imgTitleData.get(i));
            }

        }

        if (imgTitle.size() > 1) {
            isStart = true;
        } else {
            isStart = false;
        }


        // With no usable banners the dot row stays empty and the pager and timer are left
        // untouched.
        if (imgTitle.size() > 0) {

            for (int i = 0; i < imgTitle.size(); i++) {
                /* 添加点点点 */
                View v = new View(context);
                v.setBackgroundResource(R.drawable.point_bg);

                // Each dot is 10 dp square and every dot but the first gets a 10 dp left margin,
                // so the dots sit 10 dp apart.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(10), DensityUtil.dip2px(10));
                if (i != 0) {
                    /* 设置间距 */
                    params.leftMargin = DensityUtil.dip2px(10);
                }
                v.setLayoutParams(params);

                /* 设置点点点默认状态 */
                v.setEnabled(false);
                llPointGroup.addView(v);
            }

            // The first fill finds the pager, sets the adapter and page listener and lights dot 0;
            // later fills only notify the adapter.
            if (myAdapter == null) {
                adViewPager = (ViewPager) view.findViewById(R.id.viewPager_v4);
                /* 设置ViewPager事件 */
                myAdapter = new MyAdapter();
                adViewPager.setAdapter(myAdapter);
                adViewPager.setOnPageChangeListener(new MyPageChangeListener());
                previousPosition = 0;
                /* 设置第一个点高亮 */
                llPointGroup.getChildAt(previousPosition).setEnabled(true);
            } else {
                myAdapter.notifyDataSetChanged();
                // The dots were rebuilt unlit: light the one of the banner on show.
                previousPosition = adViewPager.getCurrentItem() % imgTitle.size();
                llPointGroup.getChildAt(previousPosition).setEnabled(true);
            }
            // startAd shuts down any running timer first, so repeated refreshes do not stack
            // timers.
            if (isStart) {
                startAd();
            }


        }
    }

    /**
     * 适配器
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE pages so the carousel can keep moving forward; each
            // position shows banner position % imgTitle.size(), so with three banners page 7 shows
            // banner 1.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

        /**
         * Inflates a fresh page for each position, loads its banner picture, adds it to the
         * container and returns the view itself as the key that isViewFromObject compares.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = View.inflate(context, R.layout.item_company_center, null);
            ImageView company_cneter_news_iv = (ImageView) view.findViewById(R.id.company_cneter_news_iv);


            ImageLoadUtil.loadimage(context, imgTitle.get(position % imgTitle.size()).getPic(), company_cneter_news_iv);
            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner's flag picks the action: 0 does nothing, 1 opens NewVlaueActivity
                    // with the banner id, 2 opens its URL in HdWebViewActivity, 3 requires a
                    // stored access token and then fetches the URL through getNewValueURL; any
                    // other value does nothing.
                    String flag = imgTitle.get(position % imgTitle.size()).getFlag();

                    if (flag.equals("0")) {
                        return;

                    } else if (flag.equals("1")) {
                        Intent intent = new Intent(context, NewVlaueActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", "banner");
                        intent.putExtra("valueid", imgTitle.get(position % imgTitle.size()).getId());
                        startActivity(intent);

                    } else if (flag.equals("2")) {
                        Intent intent = new Intent(context, HdWebViewActivity.class);
                        intent.putExtra("HDUrl", imgTitle.get(position % imgTitle.size()).getUrl());
                        startActivity(intent);

                    } else if (flag.equals("3")) {

                        String acc = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
                        if (acc.equals("")) {
                            MyToastUtils.getShortToastByString(context, "请先登录");
                        } else {
                            getNewValueURL(imgTitle.get(position % imgTitle.size()).getId());
                        }

                    }


                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page that left the pager's range; pages are not reused, since
            // instantiateItem always inflates a new one.
            container.removeView((View) object);
        }

        /**
         * Saving returns null and restoring ignores its input, so the adapter keeps no state
         * across recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the raw pager position into imgTitle before touching dots; with three banners,
            // moving from page 5 to 6 unlights dot 2 and lights dot 0.
            position = position % imgTitle.size();


            llPointGroup.getChildAt(previousPosition).setEnabled(false);
            llPointGroup.getChildAt(position).setEnabled(true);

            previousPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 获取活动页面地址
     */
    private void getNewValueURL(final int id) {

        // Sends the access token as a bearer header with the banner id; on success the response's
        // data string is opened as a URL in HdWebViewActivity.
        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");

        RequestParams params = new RequestParams(ConsTants.PARTICIPATION_ACTIVITY_QUALIFICATIONS);
        params.addHeader("Authorization", "bearer " + token);
        params.addBodyParameter("newsId", id + "");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                Intent intent = new Intent(context, HdWebViewActivity.class);
                intent.putExtra("HDUrl", parent_object.getData());
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On HTTP 401 the refresh token is exchanged through RefreshToken, and on success
                // the new tokens are read back and the same request is sent again for the same id;
                // other errors and a failed refresh are ignored.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int code = httpEx.getCode();
                    if (code == 401) {
                        new RefreshToken(context, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                // 刷新token成功
                                token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
                                getNewValueURL(id);
                            }

                            @Override
                            public void error() {
                            }
                        });
                    }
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

    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Shows at most three projects: five loaded projects give three rows, two give two.
            return recommendProjectList.size() <= 3 ? recommendProjectList.size() : 3;
        }

        @Override
        public Object getItem(int position) {
            return recommendProjectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // The first use of a row inflates it and caches its child views in a HolderView tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = View.inflate(context, R.layout.home_item, null);
                holderView.home_borrow_rate_1 = (TextView) convertView.findViewById(R.id.home_borrow_rate_1);

                holderView.home_pro_area_1 = (TextView) convertView.findViewById(R.id.home_pro_area_1);
                holderView.tv_project_desc_1 = (TextView) convertView.findViewById(R.id.tv_project_desc_1);
                holderView.tv_project_number_1 = (TextView) convertView.findViewById(R.id.tv_project_number_1);
                holderView.home_fragment_financing_amount_1 = (TextView) convertView.findViewById(R.id.home_fragment_financing_amount_1);
                holderView.home_fragment_financing_time = (TextView) convertView.findViewById(R.id.home_fragment_financing_time);
                holderView.home_rpb = (RoundProgressBar) convertView.findViewById(R.id.home_rpb);
                holderView.home_item_color = (RelativeLayout) convertView.findViewById(R.id.home_item_color);
                holderView.home_xinshou_img = (ImageView) convertView.findViewById(R.id.home_xinshou_img);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }


            RecommendProject.DataEntity recommendProjectData = (RecommendProject.DataEntity) getItem(position);


            //背景颜色
            if (position == 0) {
                // Rows 0, 1 and 2 get orange, blue and green backgrounds; getCount caps rows at
                // three, so no other position occurs.
                holderView.home_item_color.setBackgroundColor(Color.rgb(251, 125, 51));
            } else if (position == 1) {
                holderView.home_item_color.setBackgroundColor(Color.rgb(65, 154, 246));
            } else if (position == 2) {
                holderView.home_item_color.setBackgroundColor(Color.rgb(37, 181, 146));
            }


            //新手标
            if(recommendProjectData.getType().equals("99")){
                // Projects of type "99" get the badge image; the else branch clears it so a
                // recycled row does not keep another project's badge.
                holderView.home_xinshou_img.setImageResource(R.mipmap.xinshouimgtouming);
            }else{
                holderView.home_xinshou_img.setImageDrawable(null);
            }



            //利率
            holderView.home_borrow_rate_1.setText(recommendProjectData.getBorrowRateDesc());

            holderView.home_pro_area_1.setText(recommendProjectData.getArea());
            holderView.tv_project_desc_1.setText(recommendProjectData.getTitle());
            holderView.tv_project_number_1.setText(recommendProjectData.getSerialNo());
            // The amount is shown in units of ten thousand with integer division, so 1,250,000
            // shows as 125万 and 15,000 as 1万.
            holderView.home_fragment_financing_amount_1.setText(recommendProjectData.getBorrowAmt() / 10000 + "万");
            holderView.home_fragment_financing_time.setText(recommendProjectData.getBorrowPeriod());


            int investedAmt = recommendProjectData.getInvesting().getInvestedAmt();
            int borrowAmt = recommendProjectData.getBorrowAmt();


            // The bar's maximum is the borrowed amount and its progress the invested amount, both
            // in the same currency units.
            holderView.home_rpb.setMax(borrowAmt);
            holderView.home_rpb.setProgress(investedAmt);


            return convertView;
        }
    }

    /**
     * Child-view cache kept as each list row's tag so getView skips repeated lookups.
     */
    class HolderView {
        private RelativeLayout home_item_color;
        private ImageView home_xinshou_img;

        private TextView home_borrow_rate_1;
        private TextView home_pro_area_1;
        private TextView tv_project_desc_1;
        private TextView tv_project_number_1;
        private TextView home_fragment_financing_amount_1;
        private TextView home_fragment_financing_time;
        private RoundProgressBar home_rpb;
    }

    /**
     * Bound to the looper of the thread that builds the fragment, it moves the pager one page per
     * message; ScrollTask sends these from the executor thread because views must change on that
     * looper's thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1);
        }

    };


    /**
     * Installs the header from createHeaderView and drives its arrow, text and spinner from the
     * pull events.
     */
    private void initRefreshView() {
        home_fragment_refresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.home_fragment_refresh);

        home_fragment_refresh.setHeaderViewBackgroundColor(Color.GRAY);// 设置刷新背景色

        home_fragment_refresh.setHeaderView(createHeaderView());// add headerView

        home_fragment_refresh.setTargetScrollWithLayout(true);

        home_fragment_refresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The header closes after a fixed 2 s, whether or not the requests have finished
                // by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        home_fragment_refresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);

                // 清除图片缓存
                x.image().clearCacheFiles();
                // 刷新网络数据
                PullRefresh = true;
                // getProjectData reads PullRefresh before its request starts, so setting the flag
                // just around these calls is enough.
                getProjectData();
                getImageData();
                // Only this load skips the full-screen loading view; a later retry shows it again.
                PullRefresh = false;

            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // Once pulled far enough to trigger, the arrow turns 180° and the text asks to
                // release; below that distance both reset.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
    }

    private View createHeaderView() {
        // Stores the spinner, text and arrow in fields that the pull listener updates; the header
        // starts with the arrow shown and the spinner hidden.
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
     * 每隔固定时间切换广告栏图片
     */
    private class ScrollTask implements Runnable {

        /**
         * Runs on the executor thread and only sends an empty message; the handler makes the page
         * change on its own thread.
         */
        public void run() {
            synchronized (adViewPager) {
                handler.obtainMessage().sendToTarget();
                SystemClock.sleep(3000);
            }
        }

    }

    private void startAd() {
        // Without banners there is nothing to rotate, so no timer is started.
        if (imgTitle == null || imgTitle.size() == 0) {
            return;
        }

        //广告定时器，由scheduledExecutorService控制
        // Each call makes a new executor, so the previous one (a refresh calls this again while
        // it still runs) is shut down first; onPause shuts down the current one.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance after 1 s, then every 3 s.
        scheduledExecutorService.scheduleAtFixedRate(new HomeFragment.ScrollTask(), 1, 3, TimeUnit.SECONDS);
    }

    //滚动图停止
    @Override
    public void onPause() {

        // Recomputes isStart from the banner count, so onResume restarts the timer only when more
        // than one banner exists.
        if (imgTitle != null) {
            if (imgTitle.size() > 1) {
                isStart = true;
            } else {
                isStart = false;
            }
        }

        if (scheduledExecutorService != null && handler != null) {

            // Drops pending advance messages and stops the timer, so the pager stays still while
            // the fragment is paused.
            handler.removeCallbacksAndMessages(null);
            scheduledExecutorService.shutdown();
        }
        // Clears the refresh flags so the next project load shows the loading view.
        PullRefresh = false;
        PushLoadMore = false;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume isStart still holds its initial true, but startAd returns at once
        // while imgTitle is empty.
        if (isStart) {
            startAd();
        }

    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Builds a text of time, result code, latitude, longitude and radius, adds speed and
            // satellite count for a GPS fix or the address for a network fix, and only writes it
            // to the log.
            if (location != null) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("当前时间 : ");
                sb.append(location.getTime());
                sb.append("\n错误码 : ");
                sb.append(location.getLocType());
                sb.append("\n纬度 : ");
                sb.append(location.getLatitude());
                sb.append("\n经度 : ");
                sb.append(location.getLongitude());
                sb.append("\n半径 : ");
                sb.append(location.getRadius());
                if (location.getLocType() == BDLocation.TypeGpsLocation){
                    sb.append("\n速度 : ");
                    sb.append(location.getSpeed());
                    sb.append("\n卫星数 : ");
                    sb.append(location.getSatelliteNumber());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                    sb.append("\n地址 : ");
                    sb.append(location.getAddrStr());
                }
                Log.i("aaa","地址："+sb);
            }

        }

    }

}
