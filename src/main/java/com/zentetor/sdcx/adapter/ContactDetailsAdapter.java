/*
 * Shows one month's top contact details as rows. setList swaps in a new list and redraws, getCount
 * and getItem read it, and getView copies four fields of a Top10ContactDetailMonth into the
 * item_contact_details columns. The consumption statistics adapter uses the same layout, so
 * renaming its tv_a to tv_d views affects both lists.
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

public class ContactDetailsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<BaseBean.Top10ContactDetailMonth> data = new ArrayList<>();
	private int formId;

	public ContactDetailsAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<BaseBean.Top10ContactDetailMonth> data) {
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
			// A recycled row is reused without inflating again. All four fields are overwritten
			// below, so no stale text from an earlier row remains.
			view = inflater.inflate(R.layout.item_contact_details, null);
		}
		TextView tv_a = ViewHolder.get(view, R.id.tv_a);
		TextView tv_b = ViewHolder.get(view, R.id.tv_b);
		TextView tv_c = ViewHolder.get(view, R.id.tv_c);
		TextView tv_d = ViewHolder.get(view, R.id.tv_d);

		BaseBean.Top10ContactDetailMonth b =data.get(position);
		// Values are shown exactly as the bean returns them, with no formatting or unit
		// conversion.
		tv_a.setText(b.getContact_number());//联系号码
		tv_b.setText(b.getContact_area()); //联系地区
		tv_c.setText(b.getCall_count_1month());//主叫次数
		tv_d.setText(b.getCall_time_1month());	//主叫时长
		return view;
	}
}
