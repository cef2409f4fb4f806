/*
 * Hosts a two-page message centre in which a ViewPager shows a news fragment and a notice
 * fragment, and a RadioGroup serves as its tab bar. Tapping a radio button moves the pager to the
 * matching page. After each pager update, the adapter checks the radio button for the page now
 * showing, so swiping and tapping stay in step. Page positions tie the pieces together: 0 is the
 * news fragment and 1 the notice fragment, in the list, in the listener and in finishUpdate alike.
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
import com.alrebex.rongronglc.fragment.NewsCentralFragment2;
import com.alrebex.rongronglc.fragment.NoticeFragment2;

import java.util.ArrayList;
import java.util.List;

public class MessageCentralActivity2 extends FragmentActivity implements View.OnClickListener {

    private LinearLayout message_center_back;
    private ViewPager layout_content;
    private RadioButton message_center_rb_notice, message_center_rb_news_center;
    private RadioGroup message_center_radio_group;
    /**
     * Page last chosen through the radio group; only the group listener sets it.
     */
    protected int index = 0;
    /**
     * Fragments in page order; the adapter reads this list by position, so its order must match
     * the 0 and 1 cases below.
     */
    private List<BaseFragment> messsageFragmentList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_central2);
        initView();
    }

    private void initView() {
        messsageFragmentList = new ArrayList<>();
        messsageFragmentList.add(new NewsCentralFragment2());
        messsageFragmentList.add(new NoticeFragment2());
        layout_content = (ViewPager) findViewById(R.id.layout_content2);
        message_center_rb_notice = (RadioButton) findViewById(R.id.message_center_rb_notice);
        message_center_rb_news_center = (RadioButton) findViewById(R.id.message_center_rb_news_center);
        // The adapter is built after the fragment list is filled, because getCount and getItem
        // read that list.
        MessageCenterPagerAdapter centerPagerAdapter = new MessageCenterPagerAdapter(getSupportFragmentManager());
        layout_content.setAdapter(centerPagerAdapter);
        message_center_radio_group = (RadioGroup) findViewById(R.id.message_center_radio_group);
        message_center_back = (LinearLayout) findViewById(R.id.message_center_back);
        message_center_back.setOnClickListener(this);
        message_center_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // News centre maps to page 0 and notice to page 1, the same order in which the
                // fragments were added.
                switch (checkedId) {
                    case R.id.message_center_rb_news_center:
                        index = 0;
                        layout_content.setCurrentItem(index);
                        break;
                    case R.id.message_center_rb_notice:
                        index = 1;
                        layout_content.setCurrentItem(index);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The back bar is the only view wired to this listener.
            case R.id.message_center_back:
                finish();
                break;
        }
    }

    class MessageCenterPagerAdapter extends FragmentPagerAdapter {

        public MessageCenterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in initView; the position comes from the pager and lies
            // within the list's size.
            return messsageFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return messsageFragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            int currentItem = layout_content.getCurrentItem();
            switch (currentItem) {
                case 0:
                    message_center_rb_news_center.setChecked(true);
                    break;
                case 1:
                    message_center_rb_notice.setChecked(true);
                    break;
            }
        }
    }

}
