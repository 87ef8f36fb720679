/*
 * Lists loan products, one row each, filling the name, applicant count, amount range and
 * description from a LoanProductBean and drawing its logo as a circle through Picasso. loadData
 * swaps in the caller's list and redraws, and getView binds the entry at the row position.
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
import com.zentetor.sdcx.entity.LoanProductBean;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ReceiveVisitorsAdapter extends BaseAdapter{

	private List<LoanProductBean> data = new ArrayList<>();
	private LayoutInflater inflater;
	private Activity context;
	private int formId;

	public ReceiveVisitorsAdapter(Activity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is skipped, which keeps the rows already shown.
	 */
	public void loadData(List<LoanProductBean> list){
		if(list != null) {
			this.data = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount(){
		return data.size();
	}

	@Override
	public Object getItem(int position){
		return data.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_receive_visitors,null);
		}
		ImageView ivLogo = ViewHolder.get(convertView,R.id.iv_logo);
		TextView tvName = ViewHolder.get(convertView,R.id.tv_name);
		TextView tvRisterNumber = ViewHolder.get(convertView,R.id.tv_risterNumber);
		TextView tvBetweenMinAmountBetweenMaxAmount = ViewHolder.get(convertView,R.id.tv_betweenMinAmount_betweenMaxAmount);
		TextView tvInfo = ViewHolder.get(convertView,R.id.tv_info);

		LoanProductBean loanProductBean = data.get(position);
		tvName.setText(loanProductBean.getName());
		// The count is followed by a fixed suffix, so a count of 12 shows as 12 with that suffix
		// after it.
		tvRisterNumber.setText(loanProductBean.getRisterNumber() + "人申请");
		// The range joins the minimum and maximum with a hyphen: 1000 and 5000 give "1000-5000".
		tvBetweenMinAmountBetweenMaxAmount.setText(loanProductBean.getBetweenMinAmount()+ "-" + loanProductBean.getBetweenMaxAmount());
		tvInfo.setText(loanProductBean.getInfo());

		//头像图标
		ivLogo.setTag(loanProductBean.getLogo());
		if(TextUtils.isEmpty(loanProductBean.getLogo())) {
			// With no logo path, the bundled head image is drawn, cropped round by
			// CircleTransform.
			Picasso.with(context)
					.load(R.mipmap.hk_head_bg)
					.transform(new Utils.CircleTransform())
					.into(ivLogo);
		}else if(ivLogo.getTag() != null && loanProductBean.getLogo().equals(ivLogo.getTag().toString())) {
			// The URL is the fixed server prefix with the logo path appended directly and no
			// separator added. The head image shows while loading and again if the download fails.
			Picasso.with(context)
					.load("http://app-server.example" + loanProductBean.getLogo())
					.placeholder(R.mipmap.hk_head_bg)
					.error(R.mipmap.hk_head_bg)
					.transform(new Utils.CircleTransform())
					.into(ivLogo);
		}else {
			Picasso.with(context)
					.load(R.mipmap.hk_head_bg)
					.transform(new Utils.CircleTransform())
					.into(ivLogo);
		}
		return convertView;
	}

}
