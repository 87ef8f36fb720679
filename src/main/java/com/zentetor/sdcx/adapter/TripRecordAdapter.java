/*
 * Shows travel records, one row per TravelTrackAnalysisPerCity, with the departure city and day
 * and the arrival city and day in four text views of the item_contact_details layout.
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

public class TripRecordAdapter extends BaseAdapter {
	private List<BaseBean.TravelTrackAnalysisPerCity> data = new ArrayList<>();

	private LayoutInflater inflater;
	private Activity context;
	private int formId;

	public TripRecordAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** 设置数据源*/
	public void setList(List<BaseBean.TravelTrackAnalysisPerCity> list) {
		// There is no null check here, so the list must not be null, because getCount calls size
		// on it once the redraw is requested.
		data = list;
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

	/**
	 * Columns a to d take, in order, the leave city, leave day, arrive city and arrive day.
	 */
	@Override public View getView(int i, View convertView, ViewGroup viewGroup) {
		// A null convertView means no row is available to reuse, so the layout is inflated without
		// a parent.
		if (convertView == null) convertView = inflater.inflate(R.layout.item_contact_details, null);
		TextView tv_a = ViewHolder.get(convertView, R.id.tv_a);
		TextView tv_b = ViewHolder.get(convertView, R.id.tv_b);
		TextView tv_c = ViewHolder.get(convertView, R.id.tv_c);
		TextView tv_d = ViewHolder.get(convertView, R.id.tv_d);
		BaseBean.TravelTrackAnalysisPerCity model = data.get(i);
		tv_a.setText(model.getLeave_city());
		tv_b.setText(model.getLeave_day());
		tv_c.setText(model.getArrive_city());
		tv_d.setText(model.getArrive_day());
		return convertView;
	}

}
