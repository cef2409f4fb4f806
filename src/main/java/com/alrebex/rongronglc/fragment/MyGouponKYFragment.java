package com.alrebex.rongronglc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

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
     * Initial state: loading indicator shown, error and message views hidden. Only a successful
     * response hides the loading view.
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
        // Tokens are read once here, not on each resume, so a token change is seen only through
        // the refresh path.
        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
        GetKyList();
    }

    private void GetKyList() {
        RequestParams params=new RequestParams(ConsTants.COUPON_LIST);
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Success only hides the loading view and logs the raw result. The adapter's rows
                // are not changed by the response.
                my_coupon_ky_loading.setVisibility(View.GONE);
                Log.i("aaa","拿到优惠券："+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException he = (HttpException) ex;
                    int errorcode=he.getCode();
                    Log.i("aaa","error拿到优惠券："+ he.getResult());
                    // A 401 refreshes the tokens and, on success, rereads both from preferences
                    // and repeats the request. Any other failure leaves the loading view visible.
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
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Always reports two rows regardless of the response. Each row is an inflated
            // coupon_ky_item with no data bound, and a recycled convertView is returned as is.
            return 2;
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
                convertView = View.inflate(context, R.layout.coupon_ky_item, null);
            }
            return convertView;
        }
    }
}
