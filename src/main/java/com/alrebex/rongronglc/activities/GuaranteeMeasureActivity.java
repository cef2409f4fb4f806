/*
 * Shows GuaranteeFragment or MortgageFragment in a FrameLayout, switched by a radio group, by
 * driving a FragmentStatePagerAdapter by hand instead of through a ViewPager. Each switch destroys
 * the fragment at the other position, instantiates the chosen one and commits the change with
 * finishUpdate. The screen starts on position 0 with bt_guarantee checked.
 */
package com.alrebex.rongronglc.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.MessageBaseFragment;
import com.alrebex.rongronglc.fragment.GuaranteeFragment;
import com.alrebex.rongronglc.fragment.MortgageFragment;

public class GuaranteeMeasureActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout guarantee_measure_back;

    private FrameLayout guarantee_layout_content;

    private RadioGroup rg_protect_measure;

    /**
     * 0 is GuaranteeFragment and 1 is MortgageFragment, matching the adapter's getItem cases.
     */
    private int index = 0;

    /**
     * The fragment currently shown; null only before the first load.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarantee_measure);

        initView();
    }

    private void initView() {
        guarantee_measure_back = (LinearLayout) findViewById(R.id.guarantee_measure_back);
        guarantee_measure_back.setOnClickListener(this);

        guarantee_layout_content = (FrameLayout) findViewById(R.id.guarantee_layout_content);

        rg_protect_measure = (RadioGroup) findViewById(R.id.rg_protect_measure);

        // The button is checked before the listener is attached, so this does not fire the
        // listener; the first fragment is loaded explicitly on the next line.
        rg_protect_measure.check(R.id.bt_guarantee);

        initFragmentAdapter(index);

        rg_protect_measure.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bt_guarantee:
                        index = 0;
                        break;
                    case R.id.bt_mortgage:
                        index = 1;
                        break;
                }

                initFragmentAdapter(index);
            }
        });
    }

    private void initFragmentAdapter(int index) {

        if (fragment != null) {
            // With only two positions, 1 - index is the one shown before the switch: moving to 1
            // destroys position 0, and moving to 0 destroys position 1.
            fragmentStatePagerAdapter.destroyItem(guarantee_layout_content, 1 - index, fragment);
        }
        fragment = (Fragment) fragmentStatePagerAdapter.instantiateItem(guarantee_layout_content, index);
        fragmentStatePagerAdapter.setPrimaryItem(guarantee_layout_content, 0, fragment);
        // Commits the transaction started by destroyItem and instantiateItem; without it the new
        // fragment would not be added to the container.
        fragmentStatePagerAdapter.finishUpdate(guarantee_layout_content);

    }

    FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            MessageBaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    baseFragment = new GuaranteeFragment();
                    break;
                case 1:
                    baseFragment = new MortgageFragment();
                    break;
            }

            return baseFragment;
        }

        @Override
        public int getCount() {
            // Must stay 2 to match the getItem cases and the 1 - index arithmetic in
            // initFragmentAdapter.
            return 2;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guarantee_measure_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
