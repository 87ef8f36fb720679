/*
 * Feeds a ListView with bank-card rows. loadData swaps in the caller's list and asks the view to
 * redraw, getCount and getItem read that list, and getView binds one BankCardBean to a
 * bank_card_item row. The selection marker comes from the shared static Constant.selectedCard.
 * Code that changes the chosen card must update that value and then call notifyDataSetChanged, or
 * the marker will not move.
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

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.BankCardBean;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BankCardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<BankCardBean> data = new ArrayList<BankCardBean>();

	public BankCardAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to it appear on the next
	 * redraw. A null list is ignored and the previous rows stay.
	 */
	public void loadData(List<BankCardBean> lists) {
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
		// Row ids are simply positions, so they change whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflates only when no recycled row is offered. With a null parent, the root layout
			// params from the XML are not applied.
			view = inflater.inflate(R.layout.bank_card_item, null);
		}
		ImageView iv_select = ViewHolder.get(view, R.id.iv_select);
		ImageView iv_logo = ViewHolder.get(view, R.id.iv_logo);
		TextView tv_bankName = ViewHolder.get(view, R.id.tv_bankName);
		TextView tv_number = ViewHolder.get(view, R.id.tv_number);
		
		BankCardBean cardbean = data.get(position);
		// Only the row whose position equals Constant.selectedCard gets selector_yes. Every other row is
		// reset to selector_no so a recycled view does not keep the old marker.
		if(Constant.selectedCard==position){
			iv_select.setBackgroundResource(R.mipmap.selector_yes);
		}else{
			iv_select.setBackgroundResource(R.mipmap.selector_no);
		}
		// Shows the card's tail digits in full-width parentheses; for example, a number of 1234
		// gives （尾号1234）.
		tv_number.setText("（尾号"+cardbean.getNumber()+"）");
	
		// An empty name shows no name and the plain logo.
		if(!TextUtils.isEmpty(cardbean.getBankName())){
			tv_bankName.setText(cardbean.getBankName());
			// The logo comes from the first substring in this chain that is found in the bank
			// name, checked top to bottom, and a name matching none falls back to bank_logo. Order
			// matters if one listed name is contained in another, since the earlier branch wins.
			if(cardbean.getBankName().indexOf("浦发银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_shpf);
			}else if(cardbean.getBankName().indexOf("农业银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zgny);
			}else if(cardbean.getBankName().indexOf("中国银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zgyh);
			}else if(cardbean.getBankName().indexOf("招商银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zgzs);
			}else if(cardbean.getBankName().indexOf("工商银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zggs);
			}else if(cardbean.getBankName().indexOf("广发银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_gdgf);
			}else if(cardbean.getBankName().indexOf("交通银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_jt);
			}else if(cardbean.getBankName().indexOf("平安银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_pa);
			}else if(cardbean.getBankName().indexOf("中信银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zxsy);
			}else if(cardbean.getBankName().indexOf("民生银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_ms);
			}else if(cardbean.getBankName().indexOf("光大银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zggd);
			}else if(cardbean.getBankName().indexOf("华夏银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_hx);
			}else if(cardbean.getBankName().indexOf("兴业银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_fjxy);
			}else if(cardbean.getBankName().indexOf("上海银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_sh);
			}else if(cardbean.getBankName().indexOf("北京银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_bj);
			}else if(cardbean.getBankName().indexOf("上海农商银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_shns);
			}else if(cardbean.getBankName().indexOf("邮政储蓄银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zgyz);
			}else if(cardbean.getBankName().indexOf("建设银行")!=-1){
				iv_logo.setBackgroundResource(R.mipmap.logo_zgjs);
			}else{
				iv_logo.setBackgroundResource(R.mipmap.bank_logo);
			}
		}else{
			tv_bankName.setText("");
			iv_logo.setBackgroundResource(R.mipmap.bank_logo);
		}
		return view;
	}
}
