/*
 * Shows the static fragment_guarantee layout, inflated with no parent; initData loads nothing, so
 * the page has no data, requests or listeners.
 */
package com.alrebex.rongronglc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.MessageBaseFragment;

public class GuaranteeFragment extends MessageBaseFragment{

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_guarantee,null);


        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

}
