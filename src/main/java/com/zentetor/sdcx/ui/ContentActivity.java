/*
 * Shows the text passed in the "content" string extra in one TextView. If the extra is absent,
 * getStringExtra returns null.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;

public class ContentActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        setTitle("攻略详情");
        setBack();
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        Intent intent = getIntent();
        if (intent!=null){
            tv_content.setText(intent.getStringExtra("content"));
        }
    }
}
