/*
 * Shows the agent sign-up intro screen. Its submit button opens AgentRegisterWriteActivity and
 * finishes this screen.
 */
package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;

/*
成为代理商
 */
public class AgentRegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_register);
        setTitle("成为代理商");
        setBack();
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The form opens the agent centre itself once agent/save succeeds.
                startActivity(new Intent(this, AgentRegisterWriteActivity.class));
                // Finishing here removes the intro from the back stack, so Back from the form does
                // not return to it.
                finish();
                break;
        }
    }
}
