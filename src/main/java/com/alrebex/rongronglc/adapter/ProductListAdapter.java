/*
 * Binds a list of product items to rows of the product_item layout. getView fills each row's text,
 * an invested-progress bar and a badge image from one ContentBean, then sets the action button.
 * Published items get a label that DateCompare picks from the current time and the item's start
 * and end invest times; other items get a grey button with the item's message. Tapping the button
 * or the row opens ProjectDetailsActivity with the item's id. The constructor's list is held by
 * reference, so callers change rows by changing that list and notifying the adapter.
 */
package com.alrebex.rongronglc.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.activities.ProjectDetailsActivity;
import com.alrebex.rongronglc.domain.Product;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to start the details activity from the click listeners.
     */
    Context context;
    /**
     * Held by reference; getCount, getItem and getView all index into it, so positions follow its
     * current order.
     */
    private List<Product.DataBean.ContentBean> contentList;

    //投标中
    private static int START_BIDING = 1;

    //即将开始
    private static int BEGIN_SOON = 2;

    //标的超时
    private static int OVERTIME = 3;

    public ProductListAdapter(List<Product.DataBean.ContentBean> contentList, Context context) {
        this.contentList = contentList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int i) {
        return contentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HolderView holderView = null;

        // A recycled row already carries its HolderView in its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if(view == null){
            holderView = new HolderView();
            view = View.inflate(context, R.layout.product_item, null);
            holderView.product_item_type = (TextView) view.findViewById(R.id.product_item_type);
            holderView.product_item_num = (TextView) view.findViewById(R.id.product_item_num);
            holderView.product_item_the_year = (TextView) view.findViewById(R.id.product_item_the_year);
            holderView.product_item_time = (TextView) view.findViewById(R.id.product_item_time);
            holderView.product_item_btn = (Button) view.findViewById(R.id.product_item_btn);
            holderView.product_item_wc = (TextView) view.findViewById(R.id.product_item_wc);
            holderView.product_item_kt = (TextView) view.findViewById(R.id.product_item_kt);
            holderView.product_item_all_money = (TextView) view.findViewById(R.id.product_item_all_money);
            holderView.product_item_img = (ImageView) view.findViewById(R.id.product_item_img);
            holderView.product_item_pg = (ProgressBar) view.findViewById(R.id.product_item_pg);

            view.setTag(holderView);
        }else{
            holderView = (HolderView) view.getTag();
        }

        // Final so the anonymous click listeners below can capture it; each bind installs new
        // listeners, so a recycled view opens the item it currently shows.
        final Product.DataBean.ContentBean contentBean = (Product.DataBean.ContentBean) getItem(i);
        holderView.product_item_type.setText(contentBean.getTitle());
        holderView.product_item_num.setText(contentBean.getSerialNo());
        holderView.product_item_the_year.setText(contentBean.getBorrowRateDesc());
        holderView.product_item_time.setText(contentBean.getBorrowPeriod());
        holderView.product_item_all_money.setText(contentBean.getBorrowAmt()+"元");
        // Invested over borrowed as a whole percentage: 2500 invested of 10000 gives 0.25 × 100 =
        // 25, shown as 25%; the int cast truncates, so 9999 of 10000 shows 99%.
        int percent =(int)((float)contentBean.getInvesting().getInvestedAmt()/(float)contentBean.getBorrowAmt()*100);
        holderView.product_item_wc.setText(percent+ "%");
        holderView.product_item_kt.setText(contentBean.getInvesting().getAvailableAmt()+ "元");
        // The bar uses the raw amounts rather than the percent: max is the borrowed amount and
        // progress the invested amount, so it fills by the same ratio.
        holderView.product_item_pg.setMax(contentBean.getBorrowAmt());
        holderView.product_item_pg.setProgress(contentBean.getInvesting().getInvestedAmt());
        // The badge shows only for type "99" and is set to GONE for every other type, which also
        // resets rows reused from a type-99 item.
        if(contentBean.getType().equals("99")){
            holderView.product_item_img.setVisibility(View.VISIBLE);
        }else{
            holderView.product_item_img.setVisibility(View.GONE);
        }
        // Only PUBLISH items get a time-based label; any other status shows the item's message on
        // a grey button.
        if(contentBean.getStatus().equals("PUBLISH")){
            holderView.product_item_btn.setBackgroundResource(R.drawable.red_btn);
            long dateTaken = System.currentTimeMillis();
            if(dateTaken != 0){
                // Same layout as the pattern DateCompare parses: Android's DateFormat gives kk as
                // hours 00-23, as HH.
                CharSequence currentDate = DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken);
                try {
                    // Maps DateCompare's result to the button label; DateCompare returns only
                    // these three values.
                    int bidStatus = DateCompare(currentDate.toString(),contentBean.getStartInvestTime(),contentBean.getEndInvestTime());
                    if(bidStatus == BEGIN_SOON){
                        holderView.product_item_btn.setText("即将开始");
                    }else if(bidStatus == START_BIDING){
                        holderView.product_item_btn.setText("投标中");
                    }else if(bidStatus == OVERTIME){
                        holderView.product_item_btn.setText("标的超时");
                    }
                } catch (Exception e) {
                    // A date string that does not parse ends here with a printed stack trace, and
                    // the button keeps whatever text the view had before.
                    e.printStackTrace();
                }
            }
        }else {
            holderView.product_item_btn.setBackgroundResource(R.drawable.huise_btn);
            holderView.product_item_btn.setText(contentBean.getMessage());
        }

        // Listeners are set on every bind, replacing those left from the view's previous item.
        holderView.product_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                intent.putExtra("from","productListFragment");
                intent.putExtra("project_id",contentBean.getId());
                context.startActivity(intent);
            }
        });

        // The whole row opens the same details screen with the same extras as the button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                intent.putExtra("from","productListFragment");
                intent.putExtra("project_id",contentBean.getId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     *
     * 判断当前时间与投标时间段的关系
     * @param DATE1 当前时间
     * @param DATE2 开标时间
     * @param DATE3 结束投标时间
     */
    public static int DateCompare(String DATE1, String DATE2 , String DATE3) throws Exception {
        // All three strings must match this pattern; a mismatch throws ParseException, which
        // getView catches.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = sdf.parse(DATE1);
        Date d2 = sdf.parse(DATE2);
        Date d3 = sdf.parse(DATE3);
        // Strictly after start and strictly before end counts as bidding, e.g. now 10:00 with
        // start 09:00 and end 18:00 returns START_BIDING.
        if ((d1.getTime() - d2.getTime()) > 0 && (d3.getTime() - d1.getTime()) > 0) {
            return START_BIDING;
        } else if ((d3.getTime() - d1.getTime()) < 0) {
            return OVERTIME;
        } else {
            // Reached when now is not after start and end has not passed, e.g. now 08:00 with
            // start 09:00 and end 18:00 returns BEGIN_SOON.
            return BEGIN_SOON;
        }
    }

    /**
     * Caches the row's child views; kept in the row's tag so rebinding a recycled row skips the
     * lookups.
     */
    class HolderView{
        TextView
                product_item_type,
                product_item_num,
                product_item_hk_type,
                product_item_the_year,
                product_item_time,
                product_item_kt,
                product_item_wc,
                product_item_all_money;

        Button product_item_btn;

        ImageView product_item_img;

        ProgressBar product_item_pg;
    }

}
