/*
 * Shows a message passed in the Intent extra "msg" under the title for carrier verification, and
 * closes when the OK button is pressed.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;

public class StipsActivity extends BaseActivity {
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stips_activity);
        setTitle("运营商认证");
        setBack();
        tv_msg= (TextView) findViewById(R.id.tv_msg);
        Intent intent=getIntent();
        if(intent!=null){
            // A missing extra gives null, which the TextView shows as empty text.
            tv_msg.setText(intent.getStringExtra("msg"));
        }
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
