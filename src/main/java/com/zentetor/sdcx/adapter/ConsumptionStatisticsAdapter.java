/*
 * Binds monthly carrier consumption stats into four-column rows. setList replaces the list and
 * triggers a redraw, and getView writes the month, consumed amount, recharge count and recharged
 * amount for one entry. It reuses the item_contact_details layout, so the tv_a to tv_d columns
 * carry this data here.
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

public class ConsumptionStatisticsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<BaseBean.CarrierConsumptionStatsPerMonth> data = new ArrayList<>();
	private int formId;

	public ConsumptionStatisticsAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<BaseBean.CarrierConsumptionStatsPerMonth> data) {
		this.data=data;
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_contact_details, null);
		}
		TextView tv_a = ViewHolder.get(view, R.id.tv_a);
		TextView tv_b = ViewHolder.get(view, R.id.tv_b);
		TextView tv_c = ViewHolder.get(view, R.id.tv_c);
		TextView tv_d = ViewHolder.get(view, R.id.tv_d);

		BaseBean.CarrierConsumptionStatsPerMonth b =data.get(position);
		tv_a.setText(b.getMonth());
		// amounts are stored in cents
		tv_b.setText((Double.parseDouble(b.getConsume_amount())/100)+"");
		tv_c.setText(b.getRecharge_count());
		// Both amounts go through the same cents-to-units step, using the double's default string
		// form. For example, "12345" parses to 12345.0 and shows 123.45, while "100" shows 1.0. A
		// null or non-numeric string makes parseDouble throw.
		tv_d.setText((Double.parseDouble(b.getRecharge_amount())/100)+"");
		return view;
	}
}
