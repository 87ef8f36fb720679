/*
 * Lists loan strategy articles for the home screen, each row with a title, an hours-ago update
 * label and a rounded logo. loadData swaps in the caller's list and redraws. getView inflates
 * item_loan_strategy when no row is recycled, fills the text and starts a Picasso load into the
 * logo view.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.entity.LoanStrategyBean;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeLoanStrategyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<LoanStrategyBean> data = new ArrayList<LoanStrategyBean>();
	private int formId;

	public HomeLoanStrategyAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void loadData(List<LoanStrategyBean> lists) {
		if (lists != null) {
			this.data = lists;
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_loan_strategy, null);
		}
		ImageView iv_logo = ViewHolder.get(view, R.id.iv_logo);
		TextView tv_title = ViewHolder.get(view, R.id.tv_title);
		TextView tv_updateDate = ViewHolder.get(view, R.id.tv_updateDate);

		LoanStrategyBean b = data.get(position);
		tv_title.setText(b.getTitle());
		// updateDate is turned into a string, passed to Utils.TimeHH, and the result gets the
		// hours-ago suffix.
		tv_updateDate.setText(Utils.TimeHH(b.getUpdateDate() + "") + "小时前");
		// The tag is set to this row's logo just before the check below, so for any non-empty logo
		// the check matches and the remote load runs.
		iv_logo.setTag(b.getLogo());
		if (TextUtils.isEmpty(b.getLogo())) {
			Picasso.with(context).load(R.mipmap.pic_normal)
					.transform(new Utils.RoundTransform(20)).into(iv_logo);
		} else {
			if (iv_logo.getTag() != null
					&& b.getLogo().equals(iv_logo.getTag().toString())) {
				// The URL is the server prefix followed by the logo path. pic_normal shows while
				// loading and on failure, and every image passes through Utils.RoundTransform with
				// 20.
				Picasso.with(context).load("http://loanapp.example"+b.getLogo())
						.placeholder(R.mipmap.pic_normal)
						.error(R.mipmap.pic_normal)
						.transform(new Utils.RoundTransform(20)).into(iv_logo);
			} else {
				Picasso.with(context).load(R.mipmap.pic_normal)
						.transform(new Utils.RoundTransform(20)).into(iv_logo);
			}
		}
		return view;
	}
}
