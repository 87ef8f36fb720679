/*
 * Lists withdrawal records from BankCardBean entries. Each row shows the date part of the creation
 * time, the amount with a currency suffix, the transfer status and the last four card digits.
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
import com.zentetor.sdcx.entity.BankCardBean;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalRecordAdapter extends BaseAdapter{

	private List<BankCardBean> data = new ArrayList<>();
	private LayoutInflater inflater;
	private Activity context;

	public WithdrawalRecordAdapter(Activity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void loadData(List<BankCardBean> list){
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
			convertView = inflater.inflate(R.layout.withdrawal_record_item,null);
		}
		TextView tvCreateData = ViewHolder.get(convertView,R.id.tv_createDate);
		TextView tvMoney = ViewHolder.get(convertView,R.id.tv_money);
		TextView tvTranStatus = ViewHolder.get(convertView,R.id.tv_tranStatus);
		TextView tvBankCard = ViewHolder.get(convertView,R.id.tv_bankCard);


		BankCardBean bankCardBean = data.get(position);

		if(!TextUtils.isEmpty(bankCardBean.getCreateDate())) {
			// Keeps the text before the first space, so "A B" shows "A". The value must contain a
			// space, because indexOf gives -1 otherwise and substring throws. When the value is
			// empty, the view keeps its old text, which on a reused row is the previous record's.
			tvCreateData.setText(bankCardBean.getCreateDate().substring(0,bankCardBean.getCreateDate().indexOf(" ")));
		}
		if(!TextUtils.isEmpty(bankCardBean.getBankCard())) {
			// Shows a fixed prefix followed by the last four characters: "6222001234" gives
			// "1234". A value shorter than four characters makes substring throw.
			tvBankCard.setText("尾号" + bankCardBean.getBankCard().substring(bankCardBean.getBankCard().length() -4 ,
					bankCardBean.getBankCard().length()));
		}

		// The amount is shown as given with a suffix appended, so 100 shows as "100" with that
		// suffix after it.
		tvMoney.setText(bankCardBean.getMoney() + "元");
		tvTranStatus.setText(bankCardBean.getTranStatus());

		return convertView;
	}

}
