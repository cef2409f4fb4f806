/*
 * Shows one detail page (title, date, optional picture and an HTML body) for an item whose numeric
 * id and source kind arrive as intent extras. onCreate reads both extras, binds the views through
 * initView, then picks a loader by the "from" string. Each loader sends a GET for the id, maps the
 * JSON onto its own response type with Gson, widens every img in the HTML body with Jsoup and
 * hands the result to the WebView as base64. The loading view starts visible and is hidden on
 * success, while a failure shows the error view. initView must run before any loader, because the
 * callbacks write into the view fields it fills.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.domain.BannerDetail;
import com.alrebex.rongronglc.domain.HelpValue;
import com.alrebex.rongronglc.domain.NewValue;
import com.alrebex.rongronglc.domain.NoticeValue;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.ImageLoadUtil;

import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The view fields are set once by initView and afterwards only updated by the network callbacks;
 * bannerDetail holds the response parsed by initBannerDetail.
 */
public class NewVlaueActivity extends Activity implements View.OnClickListener{

    private TextView new_value_txt;
    private LinearLayout new_value_back,new_value_pic_layout;
    /**
     * Appended to the endpoint as a path segment, so id 15 requests NEWLIST + "/15" (or HELPLIST +
     * "/15" for help items).
     */
    private int valueid;
    /**
     * Chooses the loader and header text in onCreate; a value matching no branch starts no request
     * and leaves the page on its loading view.
     */
    private String from;
    private TextView new_value_title,new_value_date,new_value_value;
    private ImageView new_value_pic;
    private WebView new_value_webView;
    private View view_loading,view_error;
    private BannerDetail bannerDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vlaue);
        //获取id
        valueid = getIntent().getExtras().getInt("valueid");
        from = getIntent().getExtras().getString("from");
        //初始化控件
        initView();

        // NewValue and CompanyCenter share the news loader, NoticeValue drops the picture row,
        // HelpValue drops both the date and picture rows, and banner uses initBannerDetail.
        if (from.equals("NewValue")){
            //请求网络获取数据
            initDataNew();
            new_value_txt.setText("详情");
        }else if(from.equals("NoticeValue")){
            //请求网络获取数据
            initDataNotice();
            // GONE rather than INVISIBLE, so the empty picture row takes no space in the layout.
            new_value_pic_layout.setVisibility(View.GONE);
            new_value_txt.setText("公告");
        }else if(from.equals("HelpValue")){
            initDataHelp();
            // The help loader never sets a date, so the date row is removed as well.
            new_value_date.setVisibility(View.GONE);
            new_value_pic_layout.setVisibility(View.GONE);
            new_value_txt.setText("帮助");
        }else if (from.equals("CompanyCenter")){
            initDataNew();
            new_value_txt.setText("活动中心");
        } else if (from.equals("banner")){
            new_value_txt.setText("详情");
            initBannerDetail();
        } else if (from.equals("CompanyCenter")){
            new_value_txt.setText("活动详情");
            initBannerDetail();
        }

    }

    /**
     * Binds every view the loaders write to and puts the page in its loading state; onCreate calls
     * it before starting any request.
     */
    private void initView() {
        new_value_txt = (TextView) findViewById(R.id.new_value_txt);
        new_value_back = (LinearLayout) findViewById(R.id.new_value_back);
        new_value_back.setOnClickListener(this);

        new_value_title = (TextView) findViewById(R.id.new_value_title);
        new_value_date = (TextView) findViewById(R.id.new_value_date);
        new_value_pic = (ImageView) findViewById(R.id.new_value_pic);
        new_value_pic_layout = (LinearLayout) findViewById(R.id.new_value_pic_layout);
        new_value_value = (TextView) findViewById(R.id.new_value_value);

        view_loading = findViewById(R.id.loading_view);
        view_error = findViewById(R.id.loading_error);
        //默认加载
        view_loading.setVisibility(View.VISIBLE);
        view_error.setVisibility(View.GONE);

        //控件
        new_value_webView = (WebView) findViewById(R.id.new_value_webView);
        WebSettings localSettings = new_value_webView.getSettings();
        localSettings.setDefaultTextEncodingName("UTF-8");
        // Lets any script inside the HTML body run once it is loaded into the WebView.
        localSettings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, resources the body refers to, such as images, are fetched from the
        // network each time instead of from the cache.
        localSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


    }

    /**
     * Reads the same news endpoint as initDataNew but keeps the parsed result in the bannerDetail
     * field rather than in a local.
     */
    private void initBannerDetail() {
        //请求网路获取数据
        RequestParams params = new RequestParams(ConsTants.NEWLIST+"/"+valueid);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view_loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                // getData() supplies the title, creation time, HTML content and picture URL used
                // below.
                bannerDetail = gson.fromJson(result, BannerDetail.class);

                new_value_title.setText(bannerDetail.getData().getTitle());
                new_value_date.setText(bannerDetail.getData().getCreateTime());

                //解析html文件
                Document doc = Jsoup.parse(bannerDetail.getData().getContent());
                // 获取图片
                Elements imgs = doc.getElementsByTag("img");
                // 遍历图片，去掉内容图片 height 属性
                for (Element img : imgs) {
                    // A 100% width with no height makes each image scale to the WebView width and
                    // keep its aspect ratio; a 1200x800 image in a 360-px-wide view renders at
                    // 360x240.
                    img.attr("width","100%");
                    img.removeAttr("height");
                }
                //重新生成html文件
                String newBody = doc.toString();

                // Base64 keeps characters such as '#' and '%' (width="100%" above) from cutting
                // or garbling the data URL; the charset in the MIME type applies to the Chinese
                // text.
                new_value_webView.loadData(Base64.encodeToString(newBody.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");


                //加载图片
                ImageLoadUtil.loadimage(NewVlaueActivity.this,bannerDetail.getData().getPic(),new_value_pic);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is true when the throwable came from the onSuccess code itself,
                // such as a failed JSON parse, rather than from the request.
                view_error.setVisibility(View.VISIBLE);
            }

            // Cancel and finish need no handling; the page keeps whatever state it reached.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*请求网络获取数据*/
    private void initDataHelp() {
        //请求网路获取数据
        RequestParams params = new RequestParams(ConsTants.HELPLIST+"/"+valueid);

        // Only this loader uses the help endpoint; the other three read the news endpoint.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view_loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                HelpValue helpValue = gson.fromJson(result, HelpValue.class);

                // Only the title is filled, since onCreate hides the date and picture rows for
                // help items.
                new_value_title.setText(helpValue.getData().getTitle());

                //解析html文件
                Document doc = Jsoup.parse(helpValue.getData().getContent());
                // 获取图片
                Elements imgs = doc.getElementsByTag("img");
                // 遍历图片，去掉内容图片 height 属性
                for (Element img : imgs) {
                    // Same image widening as in initBannerDetail, so help images fit the view
                    // width.
                    img.attr("width","100%");
                    img.removeAttr("height");
                }
                //重新生成html文件
                String newBody = doc.toString();

                //加载
                new_value_webView.loadData(Base64.encodeToString(newBody.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                view_error.setVisibility(View.VISIBLE);
                // Only the error view changes.
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*请求网络获取数据*/
    private void initDataNotice() {
        //请求网路获取数据
        RequestParams params = new RequestParams(ConsTants.NEWLIST+"/"+valueid);

        // Reads the same news endpoint as initDataNew but parses the reply as NoticeValue and
        // loads no picture, because onCreate hides that row.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view_loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                NoticeValue noticeValue = gson.fromJson(result, NoticeValue.class);

                new_value_title.setText(noticeValue.getData().getTitle());
                new_value_date.setText(noticeValue.getData().getCreateTime());

                //解析html文件
                Document doc = Jsoup.parse(noticeValue.getData().getContent());
                // 获取图片
                Elements imgs = doc.getElementsByTag("img");
                // 遍历图片，去掉内容图片 height 属性
                for (Element img : imgs) {
                    img.attr("width","100%");
                    img.removeAttr("height");
                }
                //重新生成html文件
                String newBody = doc.toString();
                //加载
                new_value_webView.loadData(Base64.encodeToString(newBody.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                view_error.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*请求网络获取数据*/
    private void initDataNew() {
        //请求网路获取数据
        RequestParams params = new RequestParams(ConsTants.NEWLIST+"/"+valueid);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view_loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                // NewValue's data also carries the picture URL that is loaded at the end of this
                // callback.
                NewValue newValue = gson.fromJson(result, NewValue.class);

                new_value_title.setText(newValue.getData().getTitle());
                new_value_date.setText(newValue.getData().getCreateTime());


                //解析html文件
                Document doc = Jsoup.parse(newValue.getData().getContent());
                // 获取图片
                Elements imgs = doc.getElementsByTag("img");
                // 遍历图片，去掉内容图片 height 属性
                for (Element img : imgs) {
                    // Each img gets full width and loses its height, as in the other loaders.
                    img.attr("width","100%");
                    img.removeAttr("height");
                }
                //重新生成html文件
                String newBody = doc.toString();

                // The body is sent to the WebView before the picture request starts, and the two
                // do not depend on each other.
                new_value_webView.loadData(Base64.encodeToString(newBody.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");


                //加载图片
                ImageLoadUtil.loadimage(NewVlaueActivity.this,newValue.getData().getPic(),new_value_pic);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                view_error.setVisibility(View.VISIBLE);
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
     * Only the back row is registered with this listener, so no other id reaches the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.new_value_back:/*返回*/
                finish();
                break;
        }
    }
}
