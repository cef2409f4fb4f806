/*
 * Shows the user's coupons on two pages, a ViewPager holding a MyGouponKYFragment at position 0
 * and a MyCouponGQFragment at position 1, with a RadioGroup acting as tabs. Checking
 * my_coupon_keyong or my_coupon_guoqi moves the pager to page 0 or 1. The adapter's finishUpdate
 * checks the button that matches the current page, so a swipe also updates the tabs. The fragment
 * list order and both switch statements must agree on these positions.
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
import com.alrebex.rongronglc.fragment.MyCouponGQFragment;
import com.alrebex.rongronglc.fragment.MyGouponKYFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout my_coupon_back;
    private ViewPager my_coupon_viewpager;
    /**
     * Page last chosen through the radio group; only the group listener writes it.
     */
    protected int index = 0;
    /**
     * Fragments in page order, read by position through the adapter; it is filled in initView
     * before the adapter is attached.
     */
    private List<BaseFragment> messageFragmentList = null;
    private RadioGroup my_coupon_readioGroup;
    private RadioButton my_coupon_keyong, my_coupon_guoqi;
    /**
     * Both fragments are kept in fields as well as in the list, so the same instances back the
     * pager pages.
     */
    private MyCouponGQFragment myCouponGQFragment;
    private MyGouponKYFragment myCouponKYFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initView();
    }

    private void initView() {
        my_coupon_back = (LinearLayout) findViewById(R.id.my_coupon_back);
        my_coupon_back.setOnClickListener(this);
        my_coupon_readioGroup = (RadioGroup) findViewById(R.id.my_coupon_readioGroup);
        my_coupon_keyong = (RadioButton) findViewById(R.id.my_coupon_keyong);
        my_coupon_guoqi = (RadioButton) findViewById(R.id.my_coupon_guoqi);
        my_coupon_viewpager = (ViewPager) findViewById(R.id.my_coupon_viewpager);

        myCouponGQFragment = new MyCouponGQFragment();
        myCouponKYFragment = new MyGouponKYFragment();
        messageFragmentList = new ArrayList<>();
        // The insertion order fixes the page positions: myCouponKYFragment is page 0 and
        // myCouponGQFragment page 1, matching the radio cases below.
        messageFragmentList.add(myCouponKYFragment);
        messageFragmentList.add(myCouponGQFragment);
        // Built only after the list is filled, because getCount and getItem read it.
        MyCouponPagerAdapter myCouponPagerAdapter = new MyCouponPagerAdapter(getSupportFragmentManager());
        my_coupon_viewpager.setAdapter(myCouponPagerAdapter);
        my_coupon_readioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // my_coupon_keyong selects page 0 and my_coupon_guoqi page 1; any other id leaves
                // the pager as it is.
                switch (checkedId) {
                    case R.id.my_coupon_keyong:

                        index = 0;
                        my_coupon_viewpager.setCurrentItem(index);

                        break;
                    case R.id.my_coupon_guoqi:

                        index = 1;
                        my_coupon_viewpager.setCurrentItem(index);

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back bar is the only view wired to this listener, and it just closes the screen.
            case R.id.my_coupon_back:

                finish();

                break;
        }
    }

    class MyCouponPagerAdapter extends FragmentPagerAdapter {

        public MyCouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment created in initView; the pager passes only positions below
            // getCount.
            return messageFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return messageFragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            int currentItem = my_coupon_viewpager.getCurrentItem();
            switch (currentItem) {
                case 0:
                    my_coupon_keyong.setChecked(true);
                    break;
                case 1:
                    my_coupon_guoqi.setChecked(true);
                    break;
            }
        }
    }

}
