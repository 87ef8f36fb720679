/*
 * Binds each string of a list to one row of the item_query_er layout and shows it without a
 * trailing comma.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QueryItemAdapter extends BaseAdapter {
	private Activity context;

	/**
	 * Starts empty, so no rows show before loadData. A null list passed to loadData leaves the
	 * current one in place.
	 */
	private List<String> data = new ArrayList<>();

	private LayoutInflater inflater;

	private int formId;

	public QueryItemAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void loadData(List<String> list) {
		if (list != null) {
			this.data = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_query_er, null);
		}
		TextView tv_item = ViewHolder.get(view, R.id.tv_risk_detail);
		// A null or empty entry shows an empty row.
		if (!TextUtils.isEmpty(data.get(i))) {
			// The comma test runs on the trimmed text, but the cut is made on the original string
			// at its last comma, so trailing spaces go too: "a, b, " becomes "a, b".
			if (data.get(i).trim().endsWith(",")) {
				tv_item.setText(data.get(i).substring(0, data.get(i).lastIndexOf(",")));
			}else
				tv_item.setText(data.get(i));
		} else {
			tv_item.setText("");
		}
		return view;
	}
}
