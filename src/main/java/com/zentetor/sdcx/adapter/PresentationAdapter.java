/*
 * Renders report records. Each row shows the creation time, code, a mobile number passed through
 * Utils.getProtectedMobile, status, expiry and name, plus an icon and an action label whose
 * visibility depends on status. The shared static Constant.TypePresentation picks between two
 * modes. "borrow" adds the carrier status text and drives the action label from getYysStatus,
 * while any other value drives it from getStatus alone. That value must be set before the list is
 * drawn, and changing it needs notifyDataSetChanged to restyle existing rows.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PresentationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<PresentationBean> data = new ArrayList<>();

	public PresentationAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void loadData(List<PresentationBean> lists) {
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
			view = inflater.inflate(R.layout.item_presentation, null);
		}
		TextView tv_createDate = ViewHolder.get(view, R.id.tv_createDate);
		TextView tv_code = ViewHolder.get(view, R.id.tv_code);
		TextView tv_mobile = ViewHolder.get(view, R.id.tv_mobile);
		TextView tv_statusMsg = ViewHolder.get(view, R.id.tv_statusMsg);
		TextView tv_expiryDate = ViewHolder.get(view, R.id.tv_expiryDate);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		TextView tv_zt = ViewHolder.get(view, R.id.tv_zt);
		ImageView iv_s = ViewHolder.get(view, R.id.iv_s);
		
		PresentationBean b= data.get(position);
		tv_createDate.setText("获取时间 "+b.getCreateDate());
		tv_code.setText("编号"+b.getCode());
		tv_mobile.setText(Utils.getProtectedMobile(b.getMobile()));//手机号
		
		// In borrow mode, a record whose status is not initialize shows both messages; for
		// example, status text A and carrier text B display as A(B).
		if("borrow".equals(Constant.TypePresentation)){
			if("initialize".equals(b.getStatus())){
				tv_statusMsg.setText(b.getStatusMsg());//获取状态
			}else{
				tv_statusMsg.setText(b.getStatusMsg()+"("+b.getYysStatusMsg()+")");//获取状态
			}
		}else{
			tv_statusMsg.setText(b.getStatusMsg());//获取状态
		}
		
		
		tv_expiryDate.setText(b.getExpiryDate()==null?"--":b.getExpiryDate());//有效期
		tv_name.setText(b.getName());//码号
		
		//是否显示元素
		if("reported".equals(b.getStatus())||"initialize".equals(b.getStatus())){
			// The icon appears for reported and initialize records and is hidden for every other
			// status, including null.
			iv_s.setVisibility(View.VISIBLE);
		}else{
			iv_s.setVisibility(View.GONE);
		}
		
		//按键设置
		if("borrow".equals(Constant.TypePresentation)){//借款
			// Each branch sets visibility explicitly because rows are recycled, so a label left
			// visible from an earlier row would otherwise stay on screen.
			tv_zt.setVisibility(View.VISIBLE);
			if("waitAuthen".equals(b.getYysStatus())){//等待认证				
				tv_zt.setText("点击认证");
			}else if("reportFailure".equals(b.getYysStatus())){//上报失败
				tv_zt.setText("免费重查");
			}else if("reported".equals(b.getYysStatus())){//查看
				tv_zt.setText("点击查看");
			}else{
				tv_zt.setVisibility(View.GONE);
			}
		}else{
			if("reported".equals(b.getStatus())){
				tv_zt.setVisibility(View.VISIBLE);
				tv_zt.setText("点击查看");
			}else{
				tv_zt.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
