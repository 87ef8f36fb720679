/*
 * Shows the outcome of a withdrawal as an icon, a title and a message, and closes when OK is
 * tapped.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;

/**
 * Result screen for a withdrawal; the outcome comes from Constant.withdrawalResult, not the
 * intent.
 */
public class WithdrawalSuccessActivity extends BaseActivity{

    private ImageView iv_tips;
    private TextView tv_title,tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_success);
        setTitle("提现结果");
        setBack();
        iv_tips=(ImageView) findViewById(R.id.iv_tips);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_content=(TextView)findViewById(R.id.tv_content);
        // Any value other than "success", including null, shows the duplicate-submission failure
        // text. WithdrawalActivity sets "error" only when the server's message reports a suspected
        // duplicate order.
        if("success".equals(Constant.withdrawalResult)){
            iv_tips.setBackgroundResource(R.mipmap.success);
            tv_title.setText("恭喜大大");
            tv_content.setText("工资提取申请成功，请等待处理");
        }else{
            iv_tips.setBackgroundResource(R.mipmap.shibai);
            tv_title.setText("提现失败");
            tv_content.setText("疑似重复提交，当天相同卡号，不能提现相同金额，请修改提现金额。");
        }

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the screen below. After a success that is no longer the
                // withdrawal form, because WithdrawalActivity finishes itself when it opens this
                // screen.
                finish();
            }
        });
    }



}
