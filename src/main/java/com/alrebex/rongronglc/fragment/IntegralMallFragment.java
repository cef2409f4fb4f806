/*
 * Inflates a fixed layout as this fragment's view; it loads no data, and its click handler does
 * nothing.
 */
package com.alrebex.rongronglc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.BaseFragment;

/**
 * 积分兑换
 */
public class IntegralMallFragment extends BaseFragment implements View.OnClickListener{


    @Override
    public View initView(LayoutInflater inflater) {
         View view = View.inflate(context, R.layout.integralmallfragment, null);

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    /**
     * The body is empty, so a view using this fragment as its listener reacts to no click.
     */
    @Override
    public void onClick(View v) {


    }

}
