/*
 * Shows the risk-inference list by giving the layout's ListView a PresentationRiskItemsAdapter,
 * filled from the static Constant.risk_detail without any network call.
 */
package com.zentetor.sdcx.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.PresentationRiskItemsAdapter;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;

/**
 *
 *                      个人征信风险推测
 *
 */
public class PresentationRiskItemsActivity extends BaseActivity {

    private ListView lv_data;
    private PresentationRiskItemsAdapter adapter;
    private TextView tv_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_risk_list);
        setTitle("风险推测");
        setBack();
        initView();
    }

    private void initView() {
        tv_no = (TextView) findViewById(R.id.tv_no);
        lv_data = (ListView) findViewById(R.id.lv_data);
        adapter = new PresentationRiskItemsAdapter(this);
        lv_data.setAdapter(adapter);
        // The list shows whatever Constant.risk_detail holds when onCreate runs, so the caller
        // must set it before starting this screen.
        adapter.loadData(Constant.risk_detail);
    }

}
