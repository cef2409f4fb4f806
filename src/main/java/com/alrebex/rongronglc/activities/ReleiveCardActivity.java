/*
 * Lists the user's bank cards and, depending on the "from" extra, either hands a picked card to
 * GetMoneyActivity or unbinds it after a confirmation dialog. Card data comes from a GET to
 * CAR_LIST and is held in carList; the adapter reads that same list, so removing an entry and
 * calling notifyDataSetChanged updates the rows. Each request sends the stored access token as a
 * bearer header. On HTTP 401 RefreshToken is given the refresh token, and on success both tokens
 * are reread from shared preferences and the same request runs again. A 404 from the card list
 * shows a popup whose button requests an account-opening URL and opens it in WebViewActivity.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.CarList;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.ImageLoadUtil;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.ToastUtils;
import com.alrebex.rongronglc.view.CircleHeadView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReleiveCardActivity extends Activity implements View.OnClickListener {
    private LinearLayout relieve_card_back;
    private ListView relieve_card_list;
    private MyAdapter myAdapter;
    private CarList carList;
    private View relieve_card_null;
    private View relieve_card_loading;
    private View relieve_card_error;
    List<CarList.DataBean> bankCardList;
    /**
     * Card id and display text of the last clicked row; carNum is what relieveCard sends as
     * cardId.
     */
    private String carNum;
    private String CardDesc;
    private String from;
    /**
     * Row index confirmed for unbinding, used after a successful unbind to remove that entry from
     * carList.
     */
    private int Position;
    String token;
    /**
     * The activity's content root, captured in onCreate; the popup is shown over it, and its alpha
     * is lowered while the popup is open.
     */
    private View view;
    String refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relieve_card);

        view = findViewById(android.R.id.content);
        // Both tokens are read once here and reread only after a successful refresh; an absent
        // value defaults to "".
        token = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.REFRESH_TOKEN, "");
        from = getIntent().getExtras().getString("from");
        initView();
        initData();
    }

    private void initView() {
        // All three state overlays start hidden; initData then shows the loading one.
        relieve_card_null = findViewById(R.id.relieve_card_null);
        relieve_card_null.setVisibility(View.GONE);
        relieve_card_loading = findViewById(R.id.relieve_card_loading);
        relieve_card_loading.setVisibility(View.GONE);
        relieve_card_error = findViewById(R.id.relieve_card_error);
        relieve_card_error.setVisibility(View.GONE);
        relieve_card_back = (LinearLayout) findViewById(R.id.relieve_card_back);
        relieve_card_back.setOnClickListener(this);
        relieve_card_list = (ListView) findViewById(R.id.relieve_card_list);
        relieve_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Reads the clicked row from carList, the list the adapter shows, so position
                // matches the row even after earlier removals.
                CardDesc = carList.getData().get(position).getCardDesc();
                carNum = carList.getData().get(position).getCardId();
                // Only the value "getMoney" selects picking mode, which passes the card id and
                // description back and closes this screen. Any other value leads to the unbind
                // dialog.
                if (from.equals("getMoney")) {
                    Intent intent = new Intent(ReleiveCardActivity.this, GetMoneyActivity.class);
                    intent.putExtra("from", "ReleiveCard");
                    intent.putExtra("carid", carNum);
                    intent.putExtra("Xcarid", CardDesc);
                    startActivity(intent);
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReleiveCardActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否要删除该银行卡");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is captured by the dialog listener and copied to the field
                            // only on confirm, so a later successful unbind removes the confirmed
                            // row.
                            Position = position;
                            // Cards flagged "Y" get a toast and no unbind request is sent; any
                            // other flag value goes on to relieveCard.
                            if (carList.getData().get(position).getExpressFlag().equals("Y")) {
                                ToastUtils.show(ReleiveCardActivity.this, "快捷卡请去汇付官网解绑");
                            } else {
                                relieveCard();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        });
    }

    private void initData() {
        // The loading view stays up during a token refresh, because the 401 branch changes no view
        // before retrying.
        relieve_card_loading.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams(ConsTants.CAR_LIST);
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // All three overlays are hidden first, so at most the empty view is visible after
                // a successful load.
                relieve_card_loading.setVisibility(View.GONE);
                relieve_card_error.setVisibility(View.GONE);
                relieve_card_null.setVisibility(View.GONE);
                Gson gson = new Gson();
                carList = gson.fromJson(result, CarList.class);
                // A non-empty list gets a new adapter on each load. An empty one gets no adapter
                // and shows the empty view instead.
                if (carList.getData().size() > 0) {
                    myAdapter = new MyAdapter();
                    relieve_card_list.setAdapter(myAdapter);
                } else {
                    relieve_card_null.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // If the refresh fails, the error callback does nothing, so the loading view
                    // stays visible.
                    if (responseCode == 401) {
                        new RefreshToken(ReleiveCardActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                initData();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    } else if (responseCode == 404) {
                        // A 404 opens the account-opening popup and also shows the empty view
                        // beneath it.
                        showOpenAccountWindow();
                        relieve_card_loading.setVisibility(View.GONE);
                        relieve_card_error.setVisibility(View.GONE);
                        relieve_card_null.setVisibility(View.VISIBLE);
                    } else {
                        relieve_card_loading.setVisibility(View.GONE);
                        relieve_card_error.setVisibility(View.VISIBLE);
                        relieve_card_null.setVisibility(View.GONE);
                    }
                } else {
                    relieve_card_loading.setVisibility(View.GONE);
                    relieve_card_error.setVisibility(View.VISIBLE);
                    relieve_card_null.setVisibility(View.GONE);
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

    private void showOpenAccountWindow() {
        // No popup is built once the activity is finishing or destroyed, since it could no longer
        // be attached to this window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // This local view is the popup's own layout and hides the field of the same name. The
        // content root is therefore reached through this.view below.
        final View view = LayoutInflater.from(ReleiveCardActivity.this).inflate(R.layout.kaitong_hftx, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);

        Button kaitong_hftx_laterOn = (Button) view.findViewById(R.id.kaitong_hftx_laterOn);
        Button kaitong_hftx_open = (Button) view.findViewById(R.id.kaitong_hftx_open);
        ColorDrawable dw = new ColorDrawable(0000000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.showAtLocation(this.view, Gravity.CENTER, 0, 0);

        // The 0.7 dimming is undone only by the dismiss listener, so every path that closes the
        // popup restores full opacity.
        this.view.setAlpha(0.7f);
        kaitong_hftx_laterOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        kaitong_hftx_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open button starts the request without dismissing the popup.
                Open_Hftx();
            }
        });

        // 设置悬浮窗口关闭时的事件
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置背景颜色变亮
                ReleiveCardActivity.this.view.setAlpha(1.0f);

            }
        });

    }

    //开通汇付
    private void Open_Hftx() {
        // The data field of the response is passed unchanged as the "url" extra to
        // WebViewActivity.
        RequestParams params = new RequestParams(ConsTants.OPEN_HFTX);
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                Intent intent = new Intent(ReleiveCardActivity.this, WebViewActivity.class);
                intent.putExtra("from", "OpenHftx");
                intent.putExtra("url", parent_object.getData());
                startActivity(intent);


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // Uses the same refresh and retry as the card list: on success Open_Hftx runs
                    // again with the reread token. Other HTTP codes and non-HTTP errors show a
                    // load-failure toast.
                    if (responseCode == 401) {
                        new RefreshToken(ReleiveCardActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                Open_Hftx();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    } else {
                        ToastUtils.show(ReleiveCardActivity.this, "加载失败");
                    }
                } else {
                    ToastUtils.show(ReleiveCardActivity.this, "加载失败");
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

    //解绑银行卡
    private void relieveCard() {
        // Depends on carNum and Position being set by the row click and the confirm handler;
        // carNum is sent as the cardId form field.
        RequestParams params = new RequestParams(ConsTants.RELIEVE_CARD);
        params.addHeader("Authorization", "bearer " + token);
        params.addBodyParameter("cardId", carNum);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                // Code 542 shows the server's message and leaves the list unchanged. Code 200
                // removes the confirmed entry, and any other code changes nothing and shows
                // nothing.
                if (parent_object.getCode() == 542) {
                    ToastUtils.show(ReleiveCardActivity.this, parent_object.getMessage());
                } else if (parent_object.getCode() == 200) {
                    // Removing from carList.getData() updates the rows because the adapter reads
                    // that list directly. After notifyDataSetChanged, getCount returns one fewer.
                    carList.getData().remove(Position);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // On 401 the unbind runs again after a successful refresh, reusing the same
                    // carNum and Position. Other failures show an unbind-failure toast.
                    if (responseCode == 401) {
                        new RefreshToken(ReleiveCardActivity.this, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(ReleiveCardActivity.this, SystemVariables.REFRESH_TOKEN, "");
                                relieveCard();
                            }

                            @Override
                            public void error() {

                            }
                        });
                    } else {
                        ToastUtils.show(ReleiveCardActivity.this, "解绑失败");
                    }
                } else {
                    ToastUtils.show(ReleiveCardActivity.this, "解绑失败");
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
        switch (v.getId()) {
            case R.id.relieve_card_back:
                // The back bar only finishes this screen and passes nothing to the screen that
                // started it.
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Holds no data of its own: count, items and rows all come from carList.getData(). It must
     * only be created after carList is loaded, as initData does.
     */
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return carList.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return carList.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row when one is given. A new row inflates car_list_item and stores its
         * three views in a HolderView tag, so later calls skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                convertView = View.inflate(ReleiveCardActivity.this, R.layout.car_list_item, null);
                holderView = new HolderView();
                holderView.car_list_item_headerview = (CircleHeadView) convertView.findViewById(R.id.car_list_item_headerview);
                holderView.car_list_item_bank_name = (TextView) convertView.findViewById(R.id.car_list_item_bank_name);
                holderView.car_list_item_car_num = (TextView) convertView.findViewById(R.id.car_list_item_car_num);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            CarList.DataBean bankCardListBean = (CarList.DataBean) getItem(position);
            holderView.car_list_item_bank_name.setText(bankCardListBean.getBankName());
            holderView.car_list_item_car_num.setText(bankCardListBean.getCardDesc());
            // The bank icon is loaded by ImageLoadUtil into the round header view, after the bank
            // name and card description are set.
            ImageLoadUtil.loadimage(ReleiveCardActivity.this, bankCardListBean.getBankIcon(), holderView.car_list_item_headerview);

            return convertView;
        }

    }

    /**
     * Caches the three views of one car_list_item row and is stored in that row's tag.
     */
    private class HolderView {

        CircleHeadView car_list_item_headerview;
        TextView car_list_item_bank_name;
        TextView car_list_item_car_num;

    }
}
