/*
 * Shows the layout's content with a back bar that closes the screen.
 */
package com.alrebex.rongronglc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrebex.rongronglc.R;

public class GiveAttentionActivity extends Activity implements View.OnClickListener {

    private LinearLayout give_attention_back;

    private ImageView attention_imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_attention);

        give_attention_back = (LinearLayout) findViewById(R.id.give_attention_back);
        give_attention_back.setOnClickListener(this);

        attention_imageView = (ImageView) findViewById(R.id.attention_imageView);
        // The image gets this activity as its listener, but onClick has no case for it.
        attention_imageView.setOnClickListener(this);
    }

    /**
     * Only the back bar is handled, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_attention_back:
                finish();
                break;
        }
    }
}
