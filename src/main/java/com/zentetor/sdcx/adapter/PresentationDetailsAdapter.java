/*
 * Binds a list of BaseBean risk items to rows of item_presentation_details. Each row shows the
 * item's first detail string and the number of its details followed by the 条 suffix. loadData
 * swaps in a new list and refreshes the view, and each row's position doubles as its item id.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.entity.BaseBean;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per risk item: its first detail and how many details it has. A tap opens all of them.
 */
public class PresentationDetailsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before the first load.
     */
    private List<BaseBean> data = new ArrayList<>();

    public PresentationDetailsAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
    }

    public void loadData(List<BaseBean> data) {
        // The list is kept by reference, so the caller's later changes show on the next redraw. It
        // must not be null, since getCount calls size().
        this.data = data;
        notifyDataSetChanged();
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
        if (convertView == null) {
            // A recycled row is reused when one is given, and a new one is inflated only when none
            // is. Inflating with a null parent means the layout root's own params are not applied.
            convertView = inflater.inflate(R.layout.item_presentation_details, null);
        }
        TextView tv_risk_detail = ViewHolder.get(convertView, R.id.tv_risk_detail);
        TextView tv_count = ViewHolder.get(convertView, R.id.tv_count);
        List<String> detail = data.get(position).getRisk_detail();
        // For example, details ["a", "b", "c"] show "a" and "3条". A null or empty list shows a
        // blank line and "0条", which also clears text left in a recycled row.
        if (detail != null && detail.size() > 0) {
            tv_risk_detail.setText(detail.get(0));
            tv_count.setText(detail.size() + "条");
        } else {
            tv_risk_detail.setText("");
            tv_count.setText("0条");
        }
        return convertView;
    }
}
