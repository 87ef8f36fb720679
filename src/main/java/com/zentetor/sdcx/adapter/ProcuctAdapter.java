/*
 * Fills a list with rows of the plain item_product layout. setList stores a ProductInfo list and
 * redraws, but getView binds none of its fields to the row.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcuctAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<ProductInfo> data = new ArrayList<>();
	private int formId;

	public ProcuctAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<ProductInfo> data) {
		this.data=data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is fixed at five whatever setList holds, while getItem reads the list at
		// the requested position.
		return 5;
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
			view = inflater.inflate(R.layout.item_product, null);
		}
		return view;
	}
}
