/*
 * Shows the investor's repayment plan as two swipeable pages, "not yet repaid" and "already
 * repaid", in a ViewPager, with a RadioGroup acting as the tab bar. A radio selection moves the
 * pager through the check-change listener, and a swipe updates the radio buttons through the
 * adapter's finishUpdate. Both directions rely on the same index convention: page 0 is
 * NotBackFragment with not_back_money, and page 1 is HadBackFragment with had_back_money. The back
 * bar closes the screen.
 */
package com.alrebex.rongronglc.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.fragment.HadBackFragment;
import com.alrebex.rongronglc.fragment.NotBackFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 回款计划
 */

public class ReturnMoneyPlanActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout activity_return_money_plan_back;
    private ViewPager return_money_plan_layout;
    private RadioGroup return_money_plan_radio_group;
    /**
     * Last page index chosen from the radio group, 0 or 1; it is only written here, and the
     * pager's own current item is what the adapter reads.
     */
    private int index = 0;
    /**
     * Page order in this list defines the pager positions that both the radio listener and
     * finishUpdate hard-code.
     */
    private List<BaseFragment> returnMoneyPlanList;
    private RadioButton not_back_money,had_back_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_money_plan);
        initView();
    }

    private void initView() {
        // The list is filled before the adapter is attached so getCount already sees two pages
        // when the ViewPager first lays out.
        returnMoneyPlanList = new ArrayList<>();
        returnMoneyPlanList.add(new NotBackFragment());
        returnMoneyPlanList.add(new HadBackFragment());

        return_money_plan_layout = (ViewPager) findViewById(R.id.return_money_plan_layout);
        // 给viewpager设置适配器
        MessageCenterPagerAdapter centerPagerAdapter = new MessageCenterPagerAdapter(getSupportFragmentManager());
        return_money_plan_layout.setAdapter(centerPagerAdapter);



        return_money_plan_radio_group = (RadioGroup) findViewById(R.id.return_money_plan_radio_group);
        not_back_money = (RadioButton) findViewById(R.id.not_back_money);
        had_back_money = (RadioButton) findViewById(R.id.had_back_money);

        return_money_plan_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the group is cleared, leaves the pager
                // where it is.
                switch (checkedId) {
                    case R.id.not_back_money:
                        index = 0;
                        return_money_plan_layout.setCurrentItem(index);
                        break;
                    case R.id.had_back_money:
                        index = 1;
                        return_money_plan_layout.setCurrentItem(index);
                        break;
                }
            }
        });

        activity_return_money_plan_back = (LinearLayout) findViewById(R.id.activity_return_money_plan_back);
        activity_return_money_plan_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_return_money_plan_back:
                finish();
                break;
        }
    }

    /**
     * Serves the pre-built fragments from returnMoneyPlanList, so getItem returns the same
     * instance for a position each time it is asked.
     */
    class MessageCenterPagerAdapter extends FragmentPagerAdapter {

        public MessageCenterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return returnMoneyPlanList.get(position);
        }

        @Override
        public int getCount() {
            return returnMoneyPlanList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            int currentItem = return_money_plan_layout.getCurrentItem();
            switch (currentItem) {
                case 0:
                    not_back_money.setChecked(true);
                    break;
                case 1:
                    had_back_money.setChecked(true);
                    break;
            }
        }

    }

}
