/*
 * Shows the mortgage centre screen: initView inflates fragment_mortgage without a parent, and
 * initData loads nothing, so the screen has no data or click handling.
 */
package com.alrebex.rongronglc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.MessageBaseFragment;

/**
 * 抵押中心
 *
 */
public class MortgageFragment extends MessageBaseFragment {


    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_mortgage, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
