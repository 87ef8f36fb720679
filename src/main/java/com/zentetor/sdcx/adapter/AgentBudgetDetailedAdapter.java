/*
 * Backs a list view with AgentPriceBean rows. loadData swaps in a new list and refreshes the view.
 * getView inflates or reuses a row, looks up its child views through ViewHolder, shades even and
 * odd rows in alternating colors, and fills in the date, type, mobile and commission text.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.entity.AgentPriceBean;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AgentBudgetDetailedAdapter extends BaseAdapter{
    private Activity context;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getCount returns zero until loadData supplies rows.
     */
    private List<AgentPriceBean> data = new ArrayList<>();
    private int formId;

    public AgentBudgetDetailedAdapter(Activity context) {
        this.context = context;
        inflater=LayoutInflater.from(context);

    }
    /**
     * A null list is ignored and the current rows stay; a non-null list is kept by reference, so
     * later changes to it show after the next refresh.
     */
    public void loadData(List<AgentPriceBean> data){
        if (data!=null){
            this.data=data;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
       return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row view to reuse.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.agent_budget_detailed_item,null);
        }
        LinearLayout ll_bg=ViewHolder.get(convertView,R.id.ll_bg);
        TextView tv_createDate= ViewHolder.get(convertView,R.id.tv_createDate);
        TextView tv_type= ViewHolder.get(convertView,R.id.tv_type);
        TextView tv_mobile= ViewHolder.get(convertView,R.id.tv_mobile);
        TextView tv_priceCommission=ViewHolder.get(convertView,R.id.tv_priceCommission);
        // Even positions get color f5 and odd ones baise; both branches set the color because a
        // recycled row keeps its previous background.
        if (position%2==0){
            ll_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.f5));
        }else{
            ll_bg.setBackgroundColor(ContextCompat.getColor(context,R.color.baise));
        }
       AgentPriceBean bean=data.get(position);
        // Shows only the text before the first space, so "A B" is shown as "A"; "A" is shown whole.
        if(!TextUtils.isEmpty(bean.getCreateDate())){
            tv_createDate.setText(bean.getCreateDate().split(" ", 2)[0]);
        }
        tv_type.setText(bean.getType());
        tv_mobile.setText(bean.getMobile());
        // Appends 元 to the commission, so a value of 12.5 is shown as 12.5元.
        tv_priceCommission.setText(bean.getPriceCommission()+"元");
        return convertView;

    }
}
