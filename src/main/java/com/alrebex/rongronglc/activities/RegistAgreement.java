/*
 * Displays the registration agreement layout as a static screen. onCreate inflates the layout and
 * sets this activity as the click listener of the back row. onClick closes the activity when that
 * row is tapped and ignores any other view id.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alrebex.rongronglc.R;

public class RegistAgreement extends Activity implements View.OnClickListener {
    private LinearLayout regist_agreement_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_agreement);
        regist_agreement_back = (LinearLayout) findViewById(R.id.regist_agreement_back);
        regist_agreement_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_agreement_back:
                finish();
                break;
        }
    }
}
