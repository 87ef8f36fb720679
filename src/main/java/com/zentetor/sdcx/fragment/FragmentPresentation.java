/*
 * Shows a paged list of report orders for one of three report kinds (detail, simple, borrow),
 * picked by tabs and kept in the shared Constant.TypePresentation. onCreateView inflates the
 * layout, initView wires the views and listeners, and Panduan highlights the active tab, resets
 * paging and calls OrderList. OrderList fetches page pageNo with OkGo, and handleResponse parses
 * the JSON reply, appends that page's items to list and hands the whole list to the adapter.
 * Stopping a scroll at the bottom loads the next page, and pull-to-refresh restarts from page 1.
 * Tapping an item opens a report, payment or operator screen, chosen by its status and yysStatus.
 */
package com.zentetor.sdcx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.adapter.PresentationAdapter;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.LoanProductBean;
import com.zentetor.sdcx.entity.PresentationBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.ui.MyPresentationQueryNewActivity;
import com.zentetor.sdcx.ui.OperatorAActivity;
import com.zentetor.sdcx.ui.OperatorActivity;
import com.zentetor.sdcx.ui.PaymentActivity;
import com.zentetor.sdcx.ui.WebViewPathActivity;
import com.zentetor.sdcx.utils.AndroidChengjingshiUtils;
import com.zentetor.sdcx.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description:征信报告界面
 */

public class FragmentPresentation extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Root view inflated in onCreateView; initView looks up every child through it.
	 */
	private View v;
	private TextView tv_credit, tv_guarantee, tv_mortgage, tv_a, tv_b, tv_c, tv_no;
	/**
	 * Set in onAttach from the host context; used for toasts and one intent.
	 */
	private Activity mActivity;

	private ListView lv_list;
	private PresentationAdapter adapter;
	/**
	 * pageNo is the 1-based page sent as pageNumber. The scroll listener raises it, Panduan and
	 * onRefresh reset it to 1, and a failed request lowers it again.
	 */
	private int  count = 10, pageNo = 1;
	/**
	 * Holds every loaded page. It stays null until the first successful reply, and resets clear it
	 * rather than null it, so later replies append into the same instance.
	 */
	private List<PresentationBean> list;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * True while the last row is on screen; written by onScroll and read by onScrollStateChanged.
	 */
	private boolean isLoad = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Assumes the host context is an Activity; any other context fails this cast.
		mActivity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_presentation, container, false);
		// Stores the host activity in a global each time the view is created.
		Constant.nowContext = getActivity();
		initView();
		// Must run after initView, because it uses the views found there; it also starts the first
		// load.
		Panduan();
		return v;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		new AndroidChengjingshiUtils(getActivity()).setImmerseLayout(v.findViewById(R.id.base_top),true);
		((TextView) v.findViewById(R.id.base_title)).setText("报告");
		tv_credit = v.findViewById(R.id.tv_credit);
		tv_guarantee = v.findViewById(R.id.tv_guarantee);
		tv_mortgage = v.findViewById(R.id.tv_mortgage);
		tv_a = v.findViewById(R.id.tv_a);
		tv_b = v.findViewById(R.id.tv_b);
		tv_c = v.findViewById(R.id.tv_c);

		tv_no = v.findViewById(R.id.tv_no);
		lv_list = v.findViewById(R.id.investment_listview);
		swipeLayout = v.findViewById(R.id.swipe_refresh);

		swipeLayout.setOnRefreshListener(this);

		// Created once; each reset attaches this same instance to the list again.
		adapter = new PresentationAdapter(getActivity());
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into list, which is the same list the adapter shows,
				// so the guard only skips taps while nothing is loaded.
				if (list != null && list.size() > 0) {
					// The item's id is stored globally before any branch runs, so it is set
					// whichever screen ends up starting.
					Constant.id = list.get(position).getId();
					Constant.orderId = list.get(position).getId() + "";

					// Status "reported": detail and simple open the query screen with code,
					// createDate and the kind, while borrow branches on yysStatus.
					if ("reported".equals(list.get(position).getStatus())) {
						//查看报告
						if ("detail".equals(Constant.TypePresentation)) {
							//详情
							Intent intent = new Intent(getActivity(), MyPresentationQueryNewActivity.class);
							intent.putExtra("code", list.get(position).getCode());
							intent.putExtra("createDate", list.get(position).getCreateDate());
							intent.putExtra("type", "detail");
							startActivity(intent);
						} else if ("simple".equals(Constant.TypePresentation)) {
							//简版
							Intent intent = new Intent(getActivity(), MyPresentationQueryNewActivity.class);
							intent.putExtra("code", list.get(position).getCode());
							intent.putExtra("createDate", list.get(position).getCreateDate());
							intent.putExtra("type", "simple");
							startActivity(intent);
						} else if ("borrow".equals(Constant.TypePresentation)) {
							//借贷
							if ("waitAuthen".equals(list.get(position).getYysStatus()) || "reportFailure".equals(list.get(position).getYysStatus())) {
								// waitAuthen or reportFailure reopens the operator form with the
								// person's name, idCard and mobile. authening only shows a toast,
								// reported opens OperatorActivity, and any other yysStatus does
								// nothing.
								Intent intent = new Intent(getActivity(), OperatorAActivity.class);
								intent.putExtra("name", list.get(position).getName());
								intent.putExtra("idCard", list.get(position).getIdCard());
								intent.putExtra("mobile", list.get(position).getMobile());
								startActivity(intent);
							} else if ("authening".equals(list.get(position).getYysStatus())) {
								Utils.toastMSG(mActivity, "报告获取中请耐心等待");
							} else if ("reported".equals(list.get(position).getYysStatus())) {
								Intent intent = new Intent(mActivity, OperatorActivity.class);
								startActivity(intent);
							}
						}
					} else if ("initialize".equals(list.get(position).getStatus())) {
						//去支付
						if ("detail".equals(Constant.TypePresentation)) {
							//详情
							Constant.type = "xqbg";
						} else if ("simple".equals(Constant.TypePresentation)) {
							//简版
							Constant.type = "jjbg";
						} else if ("borrow".equals(Constant.TypePresentation)) {
							//借贷
							Constant.type = "jtbg";
						}
						// Payment starts for every "initialize" item; if the kind matches none of
						// the three, Constant.type keeps its earlier value.
						startActivity(new Intent(getActivity(), PaymentActivity.class));
					} else if ("success".equals(list.get(position).getStatus())) {
						//借贷
						if ("borrow".equals(Constant.TypePresentation)) {
							// Status "success" acts only for the borrow kind, using the same
							// yysStatus routing as the reported branch.
							if ("waitAuthen".equals(list.get(position).getYysStatus()) || "reportFailure".equals(list.get(position).getYysStatus())) {
								//重新提交运营商
								Intent intent = new Intent(getActivity(), OperatorAActivity.class);
								intent.putExtra("name", list.get(position).getName());
								intent.putExtra("idCard", list.get(position).getIdCard());
								intent.putExtra("mobile", list.get(position).getMobile());
								startActivity(intent);
							} else if ("authening".equals(list.get(position).getYysStatus())) {
								Utils.toastMSG(mActivity, "报告获取中请耐心等待");
							} else if ("reported".equals(list.get(position).getYysStatus())) {
								startActivity(new Intent(getActivity(), OperatorActivity.class));
							}
						}
					}
				}
			}
		});
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisible 5 + visible 6 = total 11, so the list is at the bottom. An
				// empty list gives 0 + 0 == 0, which also counts as the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isLoad = true;
				} else {
					isLoad = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each stop at the bottom raises pageNo and requests again, even while an earlier
				// request is still pending. Past the last page the reply is empty, and
				// handleResponse shows the end toast.
				if (isLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					pageNo = pageNo + 1;
					OrderList();
				}
			}
		});

		tv_credit.setOnClickListener(this);
		tv_guarantee.setOnClickListener(this);
		tv_mortgage.setOnClickListener(this);
	}


	/**
	 * 判断类型
	 */
	private void Panduan() {
		// Each branch colours its own tab text main_color with a main_color underline, sets the
		// other two to text_san and baise, and then runs the same reset: page 1, clear the list,
		// reattach the adapter, fetch. If the kind is none of the three, nothing loads.
		if ("detail".equals(Constant.TypePresentation)) {
			tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_san));
			tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_san));
			tv_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tv_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
			tv_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
			pageNo = 1;
			if (list != null)
				list.clear();
			// Setting the adapter again returns the ListView to its top before the new data
			// arrives.
			lv_list.setAdapter(adapter);
			OrderList();
		} else if ("simple".equals(Constant.TypePresentation)) {
			tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_san));
			tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_san));
			tv_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tv_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
			tv_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
			pageNo = 1;
			if (list != null)
				list.clear();
			lv_list.setAdapter(adapter);
			OrderList();
		} else if ("borrow".equals(Constant.TypePresentation)) {
			tv_mortgage.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tv_credit.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_san));
			tv_guarantee.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_san));
			tv_c.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_color));
			tv_b.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
			tv_a.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.baise));
			pageNo = 1;
			if (list != null)
				list.clear();
			lv_list.setAdapter(adapter);
			OrderList();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_credit:
				// The kind is written first because Panduan reads it to pick the tab and the
				// request type.
				Constant.TypePresentation = "detail";
				Panduan();
				break;
			case R.id.tv_guarantee:
				Constant.TypePresentation = "simple";
				Panduan();
				break;
			case R.id.tv_mortgage:
				Constant.TypePresentation = "borrow";
				Panduan();
				break;

			default:
				break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Same reset as a tab switch, but the current kind is kept.
		pageNo = 1;
		if (list != null)
			list.clear();
		lv_list.setAdapter(adapter);
		OrderList();
		// The spinner stops as soon as the request is sent, not when the reply arrives.
		swipeLayout.setRefreshing(false);
	}

	/**
	 * 订单列表
	 */
	public void OrderList() {
		// Sends a fixed pageSize of 10, the current page and the kind. The request is tagged with
		// this fragment.
		OkGo.<String>get(SysConfig.getURL("order/list"))
				.tag(this)
				.params("pageSize", "10")
				.params("pageNumber", pageNo + "")
				.params("type", Constant.TypePresentation)
				.execute(new DialogCallback<String>(getActivity(), String.class) {
					@Override
					public void onSuccess(String result, Call call, Response response) {
						handleResponse(result, call, response, "列表");
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						// the failed page is asked for again on the next stop at the bottom
						pageNo--;
						HttpErrorCallback.handleError(call, response, e);
					}
				});
	}

	/**
	 * 处理请求数据
	 *
	 * @param body     返回结果字符串
	 * @param call     请求体
	 * @param response 响应
	 * @param tag      请求类型
	 */
	protected <T> void handleResponse(T body, Call call, Response response, String tag) {
		// The reply may arrive after the fragment has left its activity.
		if (getActivity() == null) {
			return;
		}
		Gson gson = new Gson();
		// The reply is an envelope; type "success" means the payload sits in content, and
		// otherwise content holds a message.
		ReturnInfo returnInfo = gson.fromJson(((String) body), ReturnInfo.class);
		if ("success".equals(returnInfo.getType())) {
			if (tag.equals("列表")) {
				// content is serialised again and read as a map, whose own "content" key holds
				// this page's items.
				Map<String, Object> datas = gson.fromJson(gson.toJson(returnInfo.getContent()), HashMap.class);

				// Only the very first reply creates the list; after a reset the list is cleared,
				// not nulled, so replies take the append branch.
				if (list == null) {
					list = Utils.fromJsonList(gson.toJson(datas.get("content")), PresentationBean.class);
				} else {
					List<PresentationBean> nextPage = Utils.fromJsonList(gson.toJson(datas.get("content")), PresentationBean.class);
					for (PresentationBean bean : nextPage)
						list.add(bean);
				}
				// The adapter always receives the whole accumulated list. If that list is empty,
				// the list view is hidden and the tv_no text is shown instead.
				if (list != null && list.size() > 0) {
					tv_no.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
					adapter.loadData(list);
				} else {
					tv_no.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}
				// The page's items are parsed again only to count them; an empty page after the
				// first shows the end-of-list toast.
				if (pageNo > 1) {
					List<LoanProductBean> listLoad = Utils.fromJsonList(gson.toJson(datas.get("content")), LoanProductBean.class);
					if (listLoad.size() <= 0) {
						Utils.showMyToast(Toast.makeText(getActivity(), "亲，已经到底了!", Toast.LENGTH_LONG), 500);
					}
				}
			} else if ("运营商".equals(tag)) {
				// Passes the title and path to WebViewPathActivity through its static fields, then
				// starts it.
				WebViewPathActivity.title = "运营商";
				WebViewPathActivity.path = "" + (String) returnInfo.getContent();
				startActivity(new Intent(getActivity(), WebViewPathActivity.class));
			}
		} else {
			// On failure the message in content is shown as a toast, but only when it is not
			// empty.
			if (!TextUtils.isEmpty((String) returnInfo.getContent()))
				Utils.showMyToast(Toast.makeText(getActivity(), (String) returnInfo.getContent(), Toast.LENGTH_LONG), 500);
		}

	}
}
