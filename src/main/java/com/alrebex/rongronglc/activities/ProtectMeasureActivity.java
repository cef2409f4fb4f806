/*
 * Loads the guarantee details of one project over HTTP and shows them on a screen with two tabs,
 * DC and BDC. onCreate reads the intent extras, intiView binds the views and starts in the loading
 * state, and initData sends a GET request. Its success callback parses the JSON with Gson into
 * protectMeasure, fills the text views and checks a tab. Only after that does changeProtectData
 * install the tab listener, which reads the same protectMeasure to refill the views whenever the
 * user switches tabs. The back row closes the activity.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.domain.ProtectMeasure;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProtectMeasureActivity extends Activity implements View.OnClickListener {
    private LinearLayout protect_measure_back;
    /**
     * Parsed response, set in onSuccess and read later by the tab listener. The listener is
     * registered only after this field is assigned, so it never runs before there is data.
     */
    private ProtectMeasure protectMeasure;
    /**
     * Visible from intiView until a successful response hides it.
     */
    private View pro_meas_loading;
    private String borrowerid;
    /**
     * Hidden at start and made visible only by onError.
     */
    private View pro_meas_error;
    private TextView tv_guarantee_name;
    private TextView tv_property_belong;
    private TextView tv_property_nature;
    private TextView tv_property_structure;
    private TextView tv_property_addr;
    private TextView tv_property_index;
    private TextView tv_property_mortgage;
    /**
     * Holds the bt_DC and bt_BDC tabs. The checked tab decides which list entry the seven text
     * views show.
     */
    private RadioGroup rg_protect_measure;
    /**
     * Fallback used when the intent has no int extra "project_id", so the request path then ends
     * in "/223/guarantee/".
     */
    private static final int PID_DEF = 223;
    private int projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_measure);
        // The starting intent has to carry extras, because getString is called directly on
        // getExtras().
        borrowerid = getIntent().getExtras().getString("borrowerid");
        projectId = getIntent().getIntExtra("project_id", PID_DEF);
        // The views must be bound before initData, because the request callbacks write straight
        // into these fields.
        intiView();
        initData();
    }

    private void intiView() {
        pro_meas_loading = findViewById(R.id.pro_meas_loading);
        pro_meas_error = findViewById(R.id.pro_meas_error);
        // Starts in the loading state, with the error view hidden and the loading view shown.
        pro_meas_error.setVisibility(View.GONE);
        pro_meas_loading.setVisibility(View.VISIBLE);
        protect_measure_back = (LinearLayout) findViewById(R.id.protect_measure_back);
        protect_measure_back.setOnClickListener(this);
        tv_guarantee_name = (TextView) findViewById(R.id.tv_guarantee_name);
        tv_property_belong = (TextView) findViewById(R.id.tv_property_belong);
        tv_property_nature = (TextView) findViewById(R.id.tv_property_nature);
        tv_property_structure = (TextView) findViewById(R.id.tv_property_structure);
        tv_property_addr = (TextView) findViewById(R.id.tv_property_addr);
        tv_property_index = (TextView) findViewById(R.id.tv_property_index);
        tv_property_mortgage = (TextView) findViewById(R.id.tv_property_mortgage);
        rg_protect_measure = (RadioGroup) findViewById(R.id.rg_protect_measure);
    }

    private void initData() {
        // The project id becomes a path segment. For projectId 57 the URL is ConsTants.GUARANTEE
        // followed by "/57/guarantee/".
        RequestParams params = new RequestParams(ConsTants.GUARANTEE + "/" + projectId + "/guarantee/");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The loading view is hidden before parsing, whatever the list size turns out to
                // be.
                pro_meas_loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                // Only lists of 0, 1 or 2 entries are handled below. A list of three or more
                // leaves the views as they were, and no tab listener is installed.
                protectMeasure = gson.fromJson(result, ProtectMeasure.class);
                // With no entries, every field is cleared and the DC tab is checked, so the user
                // starts on an empty DC view.
                if (protectMeasure.getData().size() == 0) {
                    tv_guarantee_name.setText("");
                    tv_property_belong.setText("");
                    tv_property_nature.setText("");
                    tv_property_structure.setText("");
                    tv_property_addr.setText("");
                    tv_property_index.setText("");
                    tv_property_mortgage.setText("");
                    tv_guarantee_name.setText("");
                    tv_property_belong.setText("");
                    tv_property_nature.setText("");
                    tv_property_structure.setText("");
                    tv_property_addr.setText("");
                    tv_property_index.setText("");
                    tv_property_mortgage.setText("");
                    // check() runs before changeProtectData sets the listener, so this first
                    // selection does not fire it. The listener reacts only to later tab changes.
                    rg_protect_measure.check(R.id.bt_DC);
                    changeProtectData();

                } else if (protectMeasure.getData().size() == 1) {
                    // A single entry selects the tab that matches its type, "BDC" or "DC", and
                    // fills the fields from that entry. Any other type leaves both the tab and the
                    // fields unchanged.
                    if (protectMeasure.getData().get(0).getType().equals("BDC")) {
                        rg_protect_measure.check(R.id.bt_BDC);
                        tv_guarantee_name.setText(protectMeasure.getData().get(0).getTitle());
                        tv_property_belong.setText(protectMeasure.getData().get(0).getBelong());
                        tv_property_nature.setText(protectMeasure.getData().get(0).getDesc());
                        tv_property_structure.setText(protectMeasure.getData().get(0).getRight());
                        tv_property_addr.setText(protectMeasure.getData().get(0).getLocation());
                        tv_property_index.setText(protectMeasure.getData().get(0).getValuation());
                        tv_property_mortgage.setText(protectMeasure.getData().get(0).getMortType());
                    } else if (protectMeasure.getData().get(0).getType().equals("DC")) {
                        rg_protect_measure.check(R.id.bt_DC);
                        tv_guarantee_name.setText(protectMeasure.getData().get(0).getTitle());
                        tv_property_belong.setText(protectMeasure.getData().get(0).getBelong());
                        tv_property_nature.setText(protectMeasure.getData().get(0).getDesc());
                        tv_property_structure.setText(protectMeasure.getData().get(0).getRight());
                        tv_property_addr.setText(protectMeasure.getData().get(0).getLocation());
                        tv_property_index.setText(protectMeasure.getData().get(0).getValuation());
                        tv_property_mortgage.setText(protectMeasure.getData().get(0).getMortType());
                    }
                    // The listener is installed in each handled branch, after the views have their
                    // first content.
                    changeProtectData();
                } else if (protectMeasure.getData().size() == 2) {
                    // With two entries the types are not checked. Index 0 is shown under the DC
                    // tab, and index 1 is reached only by switching to BDC in the listener.
                    tv_guarantee_name.setText(protectMeasure.getData().get(0).getTitle());
                    tv_property_belong.setText(protectMeasure.getData().get(0).getBelong());
                    tv_property_nature.setText(protectMeasure.getData().get(0).getDesc());
                    tv_property_structure.setText(protectMeasure.getData().get(0).getRight());
                    tv_property_addr.setText(protectMeasure.getData().get(0).getLocation());
                    tv_property_index.setText(protectMeasure.getData().get(0).getValuation());
                    tv_property_mortgage.setText(protectMeasure.getData().get(0).getMortType());
                    rg_protect_measure.check(R.id.bt_DC);
                    changeProtectData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure only shows the error view.
                pro_meas_error.setVisibility(View.VISIBLE);
            }

            // Cancellation and completion do nothing here. Visibility changes happen only in
            // onSuccess and onError.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // Shows the DC entry (index 0) or the BDC entry (index 1 when both exist) for the checked tab.
    private void changeProtectData() {
        // setOnCheckedChangeListener replaces any earlier listener on the group, so one call per
        // response is enough.
        rg_protect_measure.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the tab that was just checked. Ids other than the two tab buttons
                // fall through with no effect.
                switch (checkedId) {
                    case R.id.bt_DC:
                        // With an empty list, only a short toast "无信息" is shown. The fields stay
                        // blank from the initial clear.
                        if (protectMeasure.getData().size() == 0) {
                            MyToastUtils.getShortToastByString(ProtectMeasureActivity.this, "无信息");
                        } else if (protectMeasure.getData().size() == 1) {
                            // A lone BDC entry has nothing for the DC tab. The toast is shown and
                            // the fields are cleared, so the BDC data does not stay on screen
                            // under the DC tab.
                            if (protectMeasure.getData().get(0).getType().equals("BDC")) {
                                MyToastUtils.getShortToastByString(ProtectMeasureActivity.this, "无信息");
                                tv_guarantee_name.setText("");
                                tv_property_belong.setText("");
                                tv_property_nature.setText("");
                                tv_property_structure.setText("");
                                tv_property_addr.setText("");
                                tv_property_index.setText("");
                                tv_property_mortgage.setText("");
                            } else if (protectMeasure.getData().get(0).getType().equals("DC")) {
                                tv_guarantee_name.setText(protectMeasure.getData().get(0).getTitle());
                                tv_property_belong.setText(protectMeasure.getData().get(0).getBelong());
                                tv_property_nature.setText(protectMeasure.getData().get(0).getDesc());
                                tv_property_structure.setText(protectMeasure.getData().get(0).getRight());
                                tv_property_addr.setText(protectMeasure.getData().get(0).getLocation());
                                tv_property_index.setText(protectMeasure.getData().get(0).getValuation());
                                tv_property_mortgage.setText(protectMeasure.getData().get(0).getMortType());
                            }
                        } else if (protectMeasure.getData().size() == 2) {
                            tv_guarantee_name.setText(protectMeasure.getData().get(0).getTitle());
                            tv_property_belong.setText(protectMeasure.getData().get(0).getBelong());
                            tv_property_nature.setText(protectMeasure.getData().get(0).getDesc());
                            tv_property_structure.setText(protectMeasure.getData().get(0).getRight());
                            tv_property_addr.setText(protectMeasure.getData().get(0).getLocation());
                            tv_property_index.setText(protectMeasure.getData().get(0).getValuation());
                            tv_property_mortgage.setText(protectMeasure.getData().get(0).getMortType());
                        }
                        break;
                    // This mirrors the DC case. A lone BDC entry is shown, a lone DC entry gives a
                    // toast and blank fields, and with two entries index 1 is shown.
                    case R.id.bt_BDC:
                        if (protectMeasure.getData().size() == 0) {
                            MyToastUtils.getShortToastByString(ProtectMeasureActivity.this, "无信息");
                        } else if (protectMeasure.getData().size() == 1) {
                            if (protectMeasure.getData().get(0).getType().equals("BDC")) {
                                tv_guarantee_name.setText(protectMeasure.getData().get(0).getTitle());
                                tv_property_belong.setText(protectMeasure.getData().get(0).getBelong());
                                tv_property_nature.setText(protectMeasure.getData().get(0).getDesc());
                                tv_property_structure.setText(protectMeasure.getData().get(0).getRight());
                                tv_property_addr.setText(protectMeasure.getData().get(0).getLocation());
                                tv_property_index.setText(protectMeasure.getData().get(0).getValuation());
                                tv_property_mortgage.setText(protectMeasure.getData().get(0).getMortType());
                            } else if (protectMeasure.getData().get(0).getType().equals("DC")) {
                                MyToastUtils.getShortToastByString(ProtectMeasureActivity.this, "无信息");
                                tv_guarantee_name.setText("");
                                tv_property_belong.setText("");
                                tv_property_nature.setText("");
                                tv_property_structure.setText("");
                                tv_property_addr.setText("");
                                tv_property_index.setText("");
                                tv_property_mortgage.setText("");
                            }
                        } else if (protectMeasure.getData().size() == 2) {
                            // Index 1 is read only when the size is exactly 2, so get(1) stays
                            // within the list.
                            tv_guarantee_name.setText(protectMeasure.getData().get(1).getTitle());
                            tv_property_belong.setText(protectMeasure.getData().get(1).getBelong());
                            tv_property_nature.setText(protectMeasure.getData().get(1).getDesc());
                            tv_property_structure.setText(protectMeasure.getData().get(1).getRight());
                            tv_property_addr.setText(protectMeasure.getData().get(1).getLocation());
                            tv_property_index.setText(protectMeasure.getData().get(1).getValuation());
                            tv_property_mortgage.setText(protectMeasure.getData().get(1).getMortType());
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back row registers this activity as its listener, and a tap on it closes the
        // screen.
        switch (v.getId()) {
            case R.id.protect_measure_back:
                finish();
                break;
        }
    }
}
