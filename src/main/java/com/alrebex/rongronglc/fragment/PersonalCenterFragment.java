/*
 * Shows the signed-in user's account figures and avatar, and sends taps on the account entries to
 * other screens once login and account-opening checks pass. initView inflates the layout with the
 * loading view showing, and findView binds the widgets and registers this fragment as their click
 * listener. onResume clears the figures to 0.00 and calls init_ye, which fetches the balance with
 * the stored bearer token, fills the text views and records a response code that onClick reads
 * later. An HTTP 401 refreshes the tokens and retries. An HTTP 404 opens a popup whose open button
 * calls Open_Hftx to load a page in WebViewActivity. The avatar picker clears the is_refresh flag
 * so that the next onResume skips the reload once.
 */
package com.alrebex.rongronglc.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.activities.BiddingSurveyActivity;
import com.alrebex.rongronglc.activities.GetMoneyActivity;
import com.alrebex.rongronglc.activities.MyCouponActivity;
import com.alrebex.rongronglc.activities.OnlineRechargeActivity;
import com.alrebex.rongronglc.activities.RepaymentModelActivity;
import com.alrebex.rongronglc.activities.ReturnMoneyPlanActivity;
import com.alrebex.rongronglc.activities.SetingActivity;
import com.alrebex.rongronglc.activities.WebViewActivity;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Balance;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.ImageLoadUtil;
import com.alrebex.rongronglc.utils.LogUtils;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout percenal_center_hongbao;// 我的红包
    private RelativeLayout percenal_center_bid_result;//投标结果
    private RelativeLayout percenal_center_return_money_plan;//回款计划
    private RelativeLayout percenal_center_setting;//设置
    private RelativeLayout percenal_center_transanctions_records;//交易记录

    private Button pc_bt_charge;//充值
    private Button pc_bt_get_money;  //提现
    private ImageView pc_circle_headerview; //头像
    private TextView personal_kyye;// 可用余额
    private TextView personal_djzj;// 冻结资金
    private TextView personal_dssy;// 待收收益
    private TextView personal_dsbj;// 待收本金
    private TextView tv_total_asset_value;//我的总资产
    private TextView tv_huifu_tianxia_value;//汇付托管账户总额
    private TextView tv_welcome_back;//欢迎回来

    /**
     * Holds the avatar-chooser popup so its button listeners can dismiss it. showOpenAccountWindow
     * declares a local variable with the same name and does not touch this field.
     */
    private PopupWindow mPopupWindow;
    /**
     * Starts at 0. On success it holds the code field of the parsed JSON, and on an HttpException
     * it holds the HTTP status. onClick compares it with 404 to show the account-opening popup
     * instead of navigating.
     */
    private int responseCode;// 请求的状态码
    /**
     * Refresh token passed to RefreshToken when a request gets a 401. It is read in
     * setUserVisibleHint and initView, and read again after each successful refresh.
     */
    private String refresh;
    /**
     * Access token sent as "bearer " + token. onClick treats an empty string as "not logged in".
     * Several methods re-read it from preferences, so a value saved by another screen is picked
     * up.
     */
    private String token;
    /**
     * Static, so it is shared by every instance. When false, onResume neither clears nor reloads
     * the figures, and a 404 from init_ye opens no popup.
     */
    public static boolean canShow = true;

    private View personal_fragment_loading;
    private View personal_fragment_error;
    private Button personal_center_page_bt;

    private View view;
    /**
     * Set in onCreate so that setUserVisibleHint reads preferences only after creation. The
     * visibility hint can arrive before onCreate.
     */
    boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        // Only the access token is read here. The refresh token is read in initView and
        // setUserVisibleHint.
        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads both tokens each time the fragment becomes visible, so the next request uses
        // whatever was last saved.
        if (isCreated && isVisibleToUser) {
            token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
            refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = View.inflate(context, R.layout.personalcenterfragment, null);

        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");

        personal_fragment_loading = view.findViewById(R.id.personal_fragment_loading);
        // The loading view stays visible until init_ye's request returns, by either success or
        // error.
        personal_fragment_loading.setVisibility(View.VISIBLE);

        personal_fragment_error = view.findViewById(R.id.personal_fragment_error);
        personal_center_page_bt = (Button) personal_fragment_error.findViewById(R.id.page_bt);
        personal_center_page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the balance request with the current token and hides the error view
                // while it runs.
                init_ye();
                personal_fragment_error.setVisibility(View.GONE);
            }
        });
        personal_fragment_error.setVisibility(View.GONE);

        findView();

        return view;
    }

    private void findView() {
        percenal_center_hongbao = (RelativeLayout) view.findViewById(R.id.percenal_center_hongbao);
        percenal_center_bid_result = (RelativeLayout) view.findViewById(R.id.percenal_center_bid_result);
        percenal_center_return_money_plan = (RelativeLayout) view.findViewById(R.id.percenal_center_return_money_plan);
        percenal_center_setting = (RelativeLayout) view.findViewById(R.id.percenal_center_setting);
        percenal_center_transanctions_records = (RelativeLayout) view.findViewById(R.id.percenal_center_transanctions_records);
        pc_bt_charge = (Button) view.findViewById(R.id.pc_bt_charge);
        pc_bt_get_money = (Button) view.findViewById(R.id.pc_bt_get_money);
        pc_circle_headerview = (ImageView) view.findViewById(R.id.pc_circle_headerview);


        // Each registered view is dispatched by id in onClick. Views without a case there fall
        // into the empty default.
        percenal_center_hongbao.setOnClickListener(this);
        percenal_center_bid_result.setOnClickListener(this);
        percenal_center_return_money_plan.setOnClickListener(this);
        percenal_center_setting.setOnClickListener(this);
        percenal_center_transanctions_records.setOnClickListener(this);
        pc_bt_charge.setOnClickListener(this);
        pc_bt_get_money.setOnClickListener(this);
        pc_circle_headerview.setOnClickListener(this);

        tv_welcome_back = (TextView) view.findViewById(R.id.tv_welcome_back);
        personal_kyye = (TextView) view.findViewById(R.id.personal_kyye);
        personal_djzj = (TextView) view.findViewById(R.id.personal_djzj);
        personal_dsbj = (TextView) view.findViewById(R.id.personal_dsbj);
        personal_dssy = (TextView) view.findViewById(R.id.personal_dssy);

        tv_total_asset_value = (TextView) view.findViewById(R.id.tv_total_asset_value);
        tv_huifu_tianxia_value = (TextView) view.findViewById(R.id.tv_huifu_tianxia_value);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    // 查询余额
    public void init_ye() {
        // Asynchronous. The callbacks update the views, so the fragment's views must already
        // exist, which initView ensures before onResume calls this.
        RequestParams params = new RequestParams(ConsTants.BALANCE);
        // An empty token still sends the header, as "bearer " with nothing after it.
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("查询余额" + result);
                personal_fragment_error.setVisibility(View.GONE);
                personal_fragment_loading.setVisibility(View.GONE);

                Gson gson = new Gson();
                // Every figure below is read from balance.getData() and shown as the string the
                // server sent, with no formatting.
                Balance balance = gson.fromJson(result, Balance.class);

                // Writes the user id to its own preference file, also named "USER_ID". commit()
                // writes synchronously on this thread.
                SharedPreferences sh = context.getSharedPreferences("USER_ID", Context.MODE_PRIVATE);
                sh.edit().putString("USER_ID", balance.getData().getUserId()).commit();

                // Overwrites any earlier 404, so once the account exists the gated entries in
                // onClick stop showing the popup.
                responseCode = balance.getCode();
                tv_welcome_back.setText(balance.getData().getName());
                personal_kyye.setText(balance.getData().getAvlBal());
                personal_djzj.setText(balance.getData().getFrzBal());
                personal_dssy.setText(balance.getData().getPendingInterestAmt());
                personal_dsbj.setText(balance.getData().getPendingInvestAmt());
                tv_total_asset_value.setText(balance.getData().getTotalAcctBal());
                tv_huifu_tianxia_value.setText(balance.getData().getChinapnrAcctBal());

                // An empty avatar string falls back to the bundled placeholder. Otherwise
                // ImageLoadUtil loads the remote image into the header view.
                if (!balance.getData().getAvatar().equals("")) {
                    ImageLoadUtil.Headloadimage(context, balance.getData().getAvatar(), pc_circle_headerview);
                } else {
                    pc_circle_headerview.setImageResource(R.mipmap.nullheadimg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                personal_fragment_loading.setVisibility(View.GONE);
                // Only an HttpException carries a status code. Any other failure just resets the
                // figures and leaves responseCode as it was.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    responseCode = httpEx.getCode();
                    tv_welcome_back.setText("欢迎回来");
                    personal_kyye.setText("0.00");
                    personal_djzj.setText("0.00");
                    personal_dssy.setText("0.00");
                    personal_dsbj.setText("0.00");
                    tv_total_asset_value.setText("0.00");
                    tv_huifu_tianxia_value.setText("0.00");
                    pc_circle_headerview.setImageResource(R.mipmap.nullheadimg);
                    // On a 401 the stored refresh token is exchanged. On success both tokens are
                    // re-read and init_ye runs again, so a fresh 401 would trigger another
                    // refresh. error() does nothing, so the zeros stay.
                    if (responseCode == 401) {
                        new RefreshToken(context, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
                                init_ye();
                            }

                            @Override
                            public void error() {

                            }
                        });
                        personal_fragment_error.setVisibility(View.GONE);
                        personal_fragment_loading.setVisibility(View.GONE);
                    } else if (responseCode == 404 && canShow) {
                        showOpenAccountWindow();
                        personal_fragment_error.setVisibility(View.GONE);
                        personal_fragment_loading.setVisibility(View.GONE);
                    }
                } else {
                    tv_welcome_back.setText("欢迎回来");
                    personal_kyye.setText("0.00");
                    personal_djzj.setText("0.00");
                    personal_dssy.setText("0.00");
                    personal_dsbj.setText("0.00");
                    tv_total_asset_value.setText("0.00");
                    tv_huifu_tianxia_value.setText("0.00");
                    pc_circle_headerview.setImageResource(R.mipmap.nullheadimg);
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

    // 提示开通汇付托管账户
    private void showOpenAccountWindow() {
        // The callback can arrive after the user has left the screen. Showing a popup on a missing
        // or finishing activity is skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.kaitong_hftx, null);
        // Full-screen and focusable, so touches and the back key go to the popup. The final local
        // lets the button listeners below dismiss this instance.
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        Button kaitong_hftx_laterOn = (Button) popupView.findViewById(R.id.kaitong_hftx_laterOn);
        Button kaitong_hftx_open = (Button) popupView.findViewById(R.id.kaitong_hftx_open);

        // A transparent background drawable gives the popup a background and lets it be dismissed
        // by the back key or an outside touch.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        // Dims the fragment's content while the popup is up. The dismiss listener restores full
        // opacity on every dismissal path.
        view.setAlpha(0.7f);
        kaitong_hftx_laterOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        kaitong_hftx_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open_Hftx returns at once and does its work in a callback, so the popup is
                // dismissed without waiting for the request.
                Open_Hftx();
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setAlpha(1.0f);
            }
        });
    }

    //	头像设置
    private void UpHeadImg() {
        View viewpopup = LayoutInflater.from(context).inflate(R.layout.upheadimg, null);
        // Stored in the field and replaced on every call. The listeners below read the field, so
        // they dismiss the newest popup.
        mPopupWindow = new PopupWindow(viewpopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        Button upheadimg_qx = (Button) viewpopup.findViewById(R.id.upheadimg_qx);
        Button upheadimg_xc = (Button) viewpopup.findViewById(R.id.upheadimg_xc);
        Button upheadimg_pz = (Button) viewpopup.findViewById(R.id.upheadimg_pz);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        view.setAlpha(0.7f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setAlpha(1.0f);
            }
        });
        upheadimg_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        upheadimg_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells onResume to skip its reload when the picker returns. A reload would reset
                // the figures to 0.00 and re-query the server.
                SharedPreferencesUtils.saveBoolean(context, "is_refresh", false);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Asks for any openable image, starting from the internal media store. Request
                // code 2 is sent through the activity's startActivityForResult, so the result goes
                // to the activity's onActivityResult, not this fragment's.
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                intent.putExtra("return-data", true);
                LogUtils.i("调用相册");
                getActivity().startActivityForResult(intent, 2);
                mPopupWindow.dismiss();
            }
        });
        upheadimg_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same skip-reload flag as the album branch, for the camera's round trip.
                SharedPreferencesUtils.saveBoolean(context, "is_refresh", false);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //action is capture
                //判断是否有SD卡存在
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //路径是SD卡的公共目录
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/rongdais/Cache", "head.jpg");
                    // The target is head.jpg under rongdais/Cache on external storage. It is used
                    // only when storage is mounted; otherwise no EXTRA_OUTPUT is set and the
                    // camera app chooses where the photo goes. Request code 1 also goes to the
                    // activity.
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                getActivity().startActivityForResult(intent, 1);
                mPopupWindow.dismiss();
            }
        });
    }

    // 开通汇付托管账户
    private void Open_Hftx() {
        // Asks the server for the account-opening address with the current token. The JSON data
        // field is passed unchanged as the "url" extra to WebViewActivity.
        RequestParams params = new RequestParams(ConsTants.OPEN_HFTX);
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("from", "OpenHftx");
                intent.putExtra("url", parent_object.getData());
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a 401 is handled. It refreshes the tokens and calls Open_Hftx again. Every
                // other failure is silent.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    if (responseCode == 401) {
                        new RefreshToken(context, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
                                Open_Hftx();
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

    @Override
    public void onClick(View v) {
        // Every gated entry applies the same checks in order. An empty token gives a login toast.
        // responseCode 404 opens the account popup. IS_LOGIN_AGAIN gives a re-login toast.
        // Otherwise the screen opens. A 404 therefore wins over the re-login flag.
        switch (v.getId()) {
            case R.id.pc_circle_headerview://头像
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        UpHeadImg();
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;

            case R.id.percenal_center_hongbao://我的红包
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        Intent intent = new Intent(context, MyCouponActivity.class);
                        startActivity(intent);
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;

            case R.id.percenal_center_bid_result://投标结果
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        Intent intent = new Intent(context, BiddingSurveyActivity.class);
                        startActivity(intent);
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;

            case R.id.percenal_center_return_money_plan://回款计划
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        Intent intent = new Intent(context, ReturnMoneyPlanActivity.class);
                        startActivity(intent);
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;

            case R.id.percenal_center_transanctions_records://交易记录
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        Intent intent = new Intent(context, RepaymentModelActivity.class);
                        intent.putExtra("from", "jyjl");
                        startActivity(intent);
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;

            case R.id.percenal_center_setting://设置
                // Settings has no gate, so it opens even without a token. It uses the fragment's
                // own startActivityForResult with request code 10.
                Intent intent = new Intent(context, SetingActivity.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.pc_bt_get_money://提现
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        Intent intent1 = new Intent(context, GetMoneyActivity.class);
                        intent1.putExtra("from", "PersonalCenter");
                        startActivity(intent1);
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;
            case R.id.pc_bt_charge: //充值
                if (!"".equals(token)) {
                    if (responseCode == 404) {
                        showOpenAccountWindow();
                    } else if (ConsTants.IS_LOGIN_AGAIN) {
                        MyToastUtils.getShortToastByString(context, "后台重启，请重新登录！");
                    } else {
                        Intent intent2 = new Intent(context, OnlineRechargeActivity.class);
                        intent2.putExtra("from", "Personal");
                        startActivity(intent2);
                    }
                } else {
                    MyToastUtils.getShortToastByString(context, "请登录！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag defaults to true, so a fresh install or normal return reloads. It is false only
        // when the avatar picker cleared it before leaving.
        boolean isrefresh = SharedPreferencesUtils.getBoolean(context, "is_refresh", true);

        if (isrefresh) {
            if (canShow) {
                // Clears the previous figures before the request, so stale values are not shown
                // while the new balance loads.
                tv_welcome_back.setText("欢迎回来");
                personal_kyye.setText("0.00");
                personal_djzj.setText("0.00");
                personal_dssy.setText("0.00");
                personal_dsbj.setText("0.00");
                tv_total_asset_value.setText("0.00");
                tv_huifu_tianxia_value.setText("0.00");
                init_ye();
            }
        } else {
            // 选择头像返回时不刷新，并重新开启刷新: only this one resume is skipped
            SharedPreferencesUtils.saveBoolean(context, "is_refresh", true);
        }
    }
}
