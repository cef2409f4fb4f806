/*
 * Loads the user's coupons with a bearer-token GET, keeps those whose expired flag matches
 * expired(), and lists them in a ListView. initView sets up the loading, error and message views
 * and attaches the adapter, then initData reads the stored tokens and starts GetKyList. The
 * callback refills the shared couponList and notifies the adapter, which reads that list directly.
 * Because expired() is protected, a subclass can override it to reuse the whole flow for the
 * expired tab.
 */
package com.alrebex.rongronglc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Coupon;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用的优惠券
 *
 */
public class MyGouponKYFragment extends BaseFragment {
    private View KYview;
    private View my_coupon_ky_errror;
    private View my_coupon_ky_loading;
    private View my_coupon_ky_message;
    private MyAdapter myAdapter;
    private ListView my_coupon_KY_listview;
    private String token;//令牌
    private String refresh;//刷新码
    /**
     * Shared by the request callback, which refills it, and MyAdapter, which reads rows from it by
     * position.
     */
    private List<Coupon.DataBean> couponList = new ArrayList<>();
    /**
     * Initial state: loading indicator shown, error and message views hidden. A successful
     * response, or any failure but a 401, hides the loading view.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        KYview = inflater.inflate(R.layout.fragment_my_goupon_ky, null);
        my_coupon_ky_errror = KYview.findViewById(R.id.my_coupon_ky_errror);
        my_coupon_ky_errror.setVisibility(View.GONE);
        my_coupon_ky_loading = KYview.findViewById(R.id.my_coupon_ky_loading);
        my_coupon_ky_loading.setVisibility(View.VISIBLE);
        my_coupon_ky_message = KYview.findViewById(R.id.my_coupon_ky_message);
        my_coupon_ky_message.setVisibility(View.GONE);
        my_coupon_KY_listview = (ListView) KYview.findViewById(R.id.my_coupon_KY_listview);
        myAdapter = new MyAdapter();
        my_coupon_KY_listview.setAdapter(myAdapter);
        return KYview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The tokens are read once, when data is first initialised; the retry after a refresh
        // updates these same fields.
        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
        GetKyList();
    }

    private void GetKyList() {
        RequestParams params=new RequestParams(ConsTants.COUPON_LIST);
        // The access token goes into an Authorization header after the word bearer and a space.
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Success hides the loading view and keeps the coupons of this tab (expired()
                // tells which); an empty tab shows the no-coupon message.
                my_coupon_ky_loading.setVisibility(View.GONE);
                Log.i("aaa","拿到优惠券："+result);
                // Cleared before refilling so a repeated request, such as the retry after a token
                // refresh, does not duplicate rows.
                couponList.clear();
                // Example: if the server returns three coupons flagged expired false, true, false,
                // this tab keeps the first and third, while an override returning true would keep
                // only the second.
                for (Coupon.DataBean coupon : new Gson().fromJson(result, Coupon.class).getData()) {
                    if (coupon.isExpired() == expired()) {
                        couponList.add(coupon);
                    }
                }
                my_coupon_ky_message.setVisibility(couponList.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter reads couponList directly, so this notification is what makes the
                // ListView redraw with the new rows.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException he = (HttpException) ex;
                    int errorcode=he.getCode();
                    Log.i("aaa","error拿到优惠券："+ he.getResult());
                    // A 401 refreshes the tokens and, on success, rereads both from preferences
                    // and repeats the request. Any other failure shows the error view.
                    if (errorcode==401) {

                        new RefreshToken(context, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
                                GetKyList();
                            }

                            @Override
                            public void error() {

                            }

                        });
                        // Returning here leaves the loading view showing while the refresh and the
                        // repeated request are in progress.
                        return;
                    }
                }
                // Also reached for failures that are not an HttpException, such as a connection
                // failure, so every error except 401 ends on the error view.
                my_coupon_ky_loading.setVisibility(View.GONE);
                my_coupon_ky_errror.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** Whether this tab lists the expired coupons (MyCouponGQFragment) or the available ones. */
    protected boolean expired() {
        return false;
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One row of coupon_ky_item per coupon of this tab, bound in getView.
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when the ListView hands over no recycled one; every text
                // field is rewritten below, so a recycled row never keeps the previous coupon.
                convertView = View.inflate(context, R.layout.coupon_ky_item, null);
            }
            // Example row: amount 50 with minimum 1000 shows ¥50 and 单笔投资满1000元可用, along with the
            // name and 有效期至 followed by the expiry date as returned.
            Coupon.DataBean coupon = couponList.get(position);
            ((TextView) convertView.findViewById(R.id.coupon_ky_item_amount)).setText("¥" + coupon.getAmount());
            ((TextView) convertView.findViewById(R.id.coupon_ky_item_name)).setText(coupon.getName());
            ((TextView) convertView.findViewById(R.id.coupon_ky_item_min)).setText("单笔投资满" + coupon.getMinInvestAmt() + "元可用");
            ((TextView) convertView.findViewById(R.id.coupon_ky_item_date)).setText("有效期至" + coupon.getExpireDate());
            return convertView;
        }
    }
}
