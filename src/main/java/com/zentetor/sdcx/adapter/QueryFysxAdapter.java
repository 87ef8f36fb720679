/*
 * Shows a list of PresentationBean.Fy records, one row each, where a row holds seventeen text
 * views: eleven ex_bad fields and six ex_execut fields. loadData swaps in the caller's list and
 * asks for a redraw, and getView then binds the entry at the row position. Each field goes through
 * setTvText, which picks the text colour by comparing the value with the fixed placeholder string
 * and hands the value back, so text and colour are set in one expression.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QueryFysxAdapter extends BaseAdapter {
	/**
	 * Used by setTvText for its ContextCompat.getColor lookups, and also to build the inflater.
	 */
	private Activity mContext;

	/**
	 * Starts empty, so getCount returns 0 before any loadData call.
	 */
	private List<PresentationBean.Fy> data = new ArrayList<>();

	private LayoutInflater inflater;

	private int formId;

	public QueryFysxAdapter(Activity context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise the given list itself, not a
	 * copy, becomes the backing data, so later changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public void loadData(List<PresentationBean.Fy> list) {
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
		// Row ids are just positions, so they do not stay the same across loadData calls.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled row already has this layout, so inflation happens only when there is none to
		// reuse, and it is done with no parent.
		if (view == null) {
			view = inflater.inflate(R.layout.item_fysxzhjc, null);
		}
		// Every view is looked up again on each bind. Some ids carry a 1 in their name, so for
		// those fields the variable name and the id differ.
		TextView tv_ex_bad_name = ViewHolder.get(view, R.id.tv_ex_bad_name),
				tv_ex_bad_cid = ViewHolder.get(view, R.id.tv_ex_bad_cid),
				tv_ex_bad_casenum = ViewHolder.get(view, R.id.tv_ex_bad_casenum),
				tv_ex_bad_money = ViewHolder.get(view, R.id.tv_ex_bad_money),
				tv_ex_bad_time = ViewHolder.get(view, R.id.tv_ex_bad_time),
				tv_ex_bad_posttime = ViewHolder.get(view, R.id.tv_ex_bad1_posttime),
				tv_ex_bad_court = ViewHolder.get(view, R.id.tv_ex_bad1_court),
				tv_ex_bad_basecompany = ViewHolder.get(view, R.id.tv_ex_bad1_basecompany),
				tv_ex_bad_base = ViewHolder.get(view, R.id.tv_ex_bad1_base),
				tv_ex_bad_performance = ViewHolder.get(view, R.id.tv_ex_bad1_performance),
				tv_ex_bad_concretesituation = ViewHolder.get(view, R.id.tv_ex_bad_concretesituation),
				tv_ex_execut_name = ViewHolder.get(view, R.id.tv_ex_execut_name),
				tv_ex_execut_cid = ViewHolder.get(view, R.id.tv_ex_execut_cid),
				tv_ex_execut_casenum = ViewHolder.get(view, R.id.tv_ex_execut1_casenum),
				tv_ex_execut_money = ViewHolder.get(view, R.id.tv_ex_execut_money),
				tv_ex_execut_time = ViewHolder.get(view, R.id.tv_ex_execut1_time),
				tv_ex_execut_court = ViewHolder.get(view, R.id.tv_ex_execut1_court);

		// The position must lie within the current list, or get throws.
		PresentationBean.Fy query = data.get(i);
		// Each call below also sets the colour in both branches of setTvText, so a recycled row
		// never keeps a colour left over from an earlier entry.
		tv_ex_bad_name.setText(setTvText("未命中", query.ex_bad_name, tv_ex_bad_name));
		tv_ex_bad_cid.setText(setTvText("未命中", query.ex_bad_cid, tv_ex_bad_cid));
		tv_ex_bad_casenum.setText(setTvText("未命中", query.ex_bad_casenum, tv_ex_bad_casenum));
		tv_ex_bad_money.setText(setTvText("未命中", query.ex_bad_money, tv_ex_bad_money));
		tv_ex_bad_time.setText(setTvText("未命中", query.ex_bad_time, tv_ex_bad_time));
		tv_ex_bad_posttime.setText(setTvText("未命中", query.ex_bad_posttime, tv_ex_bad_posttime));
		tv_ex_bad_court.setText(setTvText("未命中", query.ex_bad_court, tv_ex_bad_court));
		tv_ex_bad_basecompany.setText(setTvText("未命中", query.ex_bad_basecompany, tv_ex_bad_basecompany));
		tv_ex_bad_base.setText(setTvText("未命中", query.ex_bad_base, tv_ex_bad_base));
		tv_ex_bad_performance.setText(setTvText("未命中", query.ex_bad_performance, tv_ex_bad_performance));
		tv_ex_bad_concretesituation.setText(setTvText("未命中", query.ex_bad_concretesituation, tv_ex_bad_concretesituation));
		tv_ex_execut_name.setText(setTvText("未命中", query.ex_execut_name, tv_ex_execut_name));
		tv_ex_execut_cid.setText(setTvText("未命中", query.ex_execut_cid, tv_ex_execut_cid));
		tv_ex_execut_casenum.setText(setTvText("未命中", query.ex_execut_casenum, tv_ex_execut_casenum));
		tv_ex_execut_money.setText(setTvText("未命中", query.ex_execut_money, tv_ex_execut_money));
		tv_ex_execut_time.setText(setTvText("未命中", query.ex_execut_time, tv_ex_execut_time));
		tv_ex_execut_court.setText(setTvText("未命中", query.ex_execut_court, tv_ex_execut_court));
		return view;
	}

	/**
	 * Uses colour text_jiu only when the value exactly equals defaultValue, and main_color
	 * otherwise. A null value or one with extra spaces gets main_color. The value is returned
	 * unchanged.
	 */
	private CharSequence setTvText(String defaultValue, String value, TextView textView) {
		if (defaultValue.equals(value))
			textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_jiu));
		else
			textView.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
		return value;
	}

}
