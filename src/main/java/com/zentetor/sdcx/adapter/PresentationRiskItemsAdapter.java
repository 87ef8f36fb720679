/*
 * Binds a list of strings to rows of item_presentation_risk, one string per row in its
 * tv_risk_detail text. The list starts empty and is replaced by loadData, which also refreshes the
 * view.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per risk detail text.
 */
public class PresentationRiskItemsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> data = new ArrayList<>();

    public PresentationRiskItemsAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void loadData(List<String> data) {
        if (data != null) {
            // Kept by reference, so the caller's later edits appear on the next redraw.
            this.data = data;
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
        if (convertView == null) {
            // Inflates only when no recycled row is given; otherwise the old row's text is
            // overwritten below.
            convertView = inflater.inflate(R.layout.item_presentation_risk, null);
        }
        TextView tv_risk_detail = ViewHolder.get(convertView, R.id.tv_risk_detail);
        // The position indexes the list directly, and getItemId returns that same position.
        tv_risk_detail.setText(data.get(position));
        return convertView;
    }
}
