/*
 * Shows a paged list of homework orders for one subject for the user stored under "Uid", with
 * pull-to-refresh and load-more. Each request goes through HomeworkProtocolDoc with offset
 * localCount and page size requestCount, and the reply comes back as a message to uiHandler. For
 * code 504 the handler parses the JSON and, according to isRefreshFlag, either replaces or extends
 * listOrders; codes 404 and 104 only stop the spinners. The shared Constants.isRequestDataFlag
 * links screens: opening a reviewed item sets it to 2, and onResume reloads when it finds 12.
 */
package com.kk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.kk.adapter.MyAssignmentAdapter;
import com.kk.bean.MyHomework;
import com.kk.bean.Orders;
import com.kk.chart.AssignmentDetailsActivity;
import com.kk.engine.HomeworkProtocolDoc;
import com.kk.utils.Constants;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.views.swipe.view.XListView;
import com.obrefen.navier.R;

import java.util.ArrayList;
import java.util.List;

public class MathematicsFragment extends Fragment {
	private Context mContext;
	private View mView;

	private XListView xListView;
	private LinearLayout ll_no_assignment;
	private RelativeLayout rl_load_data_view ;
	private List<Orders> listOrders;
	private List<Orders> listOrdersTemp;
	private MyAssignmentAdapter myAssignmentAdapter;
	
	private int userId;
	/**
	 * True for the first load and pull-refresh, false for load-more; the handler reads it to
	 * choose between replacing and appending.
	 */
	private boolean isRefreshFlag = true;
	private int subjectId = 2; 
	/**
	 * Offset of the next page; after each non-empty reply it is set to the number of loaded
	 * orders.
	 */
	private int localCount = 0; 
	private int requestCount = 10; 
	private int wrongTitle = 0; 

	private AsyncHttpClient client;
	private Handler uiHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mContext = getActivity();
		mView = inflater.inflate(R.layout.chinese_fragment_page, null);
		
		listOrders = new ArrayList<Orders>();
		client = new AsyncHttpClient();
		userId = Tools.getTagInt(mContext, "Uid");
		
		// initView runs before initListener because the listeners use xListView, and initHandler
		// must run before the request because uiHandler receives the reply.
		initView();
		initListener();
		initHandler();
		
		rl_load_data_view.setVisibility(View.VISIBLE);
		HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client, userId, subjectId, localCount, requestCount, wrongTitle, uiHandler); 
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset right away so the reload happens once per signal, always starting
		// again at offset 0.
		if(Constants.isRequestDataFlag == 12) {	//重新刷新数据
			Constants.isRequestDataFlag = 0 ;
			isRefreshFlag = true;
			localCount = 0;
			requestCount = 10;
			HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client, userId, subjectId, localCount, requestCount, wrongTitle, uiHandler); 
		}
	}
	
	private void initView() {
		xListView = (XListView) mView.findViewById(R.id.lv_xlistview);
		ll_no_assignment = (LinearLayout) mView.findViewById(R.id.ll_no_assignment);
		ll_no_assignment.setVisibility(View.GONE);
		
		myAssignmentAdapter = new MyAssignmentAdapter(mContext, listOrders);		
		xListView.setAdapter(myAssignmentAdapter);
		
		rl_load_data_view = (RelativeLayout)mView.findViewById(R.id.rl_load_data_view); 
	}

	private void initListener() {
		xListView.mHeaderView.headerText = "志于道，据于德，依于仁，游于艺";
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);      
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isRefreshFlag = true;
				localCount = 0; 
				requestCount = 10; 
				HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client, userId, subjectId, localCount, requestCount, wrongTitle, uiHandler); 
			}
			
			@Override
			public void onLoadMore() {
				isRefreshFlag = false;
				// Load-more asks only when the last page was full: 20 loaded requests from offset
				// 20, while 23 gives 23 % 10 = 3 and 0 means nothing was loaded, and both end with
				// the toast.
				if (localCount == 0 || localCount % 10 != 0) { //后台默认每次加载10条数据；余出的不足10条数据则最后一次全部读出，后面余数不足10条时则直接提示：暂无更多数据
					xListView.stopLoadMore();
					ToolToast.showShort("暂无更多数据...");
				} else {
					requestCount = 10;
					HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client, userId, subjectId, localCount, requestCount, wrongTitle, uiHandler);
				} 
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Orders orders = listOrders.get(position -1);
				switch (orders.getReviewStatus()) {
				case 0:
					//待批改
					ToolToast.showShort("等待老师批改，请稍后..");
					break;
				case 1:
					//批改中
					ToolToast.showShort("正在批改，请稍后..");
					break;
				// Statuses 2 and 3 open the details screen with the order as an extra; any other
				// status does nothing.
				case 2:  case 3:
					//批改完成，可以查看下级页
					Constants.isRequestDataFlag = 2;		//查看已批改的作业
					Intent detailsIntent = new Intent(mContext, AssignmentDetailsActivity.class);
					detailsIntent.putExtra("Orders", orders);
					startActivity(detailsIntent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;

				default:
					break;
				}
			}
		});
	}

	private void initHandler() {
		uiHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Every reply hides the loading overlay first, whatever its code.
				rl_load_data_view.setVisibility(View.GONE);
				switch (msg.what) {
				// No list data comes with this code; the empty view is shown only when nothing was
				// loaded before.
				case 404:
					xListView.stopRefresh();
					xListView.stopLoadMore();
					if(listOrders.size() <= 0) {
						xListView.setVisibility(View.GONE);
						ll_no_assignment.setVisibility(View.VISIBLE);
					}
					break;
				case 504:
					if(isRefreshFlag) {
						try {//短暂停留后再收起下拉刷新头部
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						xListView.stopRefresh();
					} else {
						xListView.stopLoadMore();
					}
					// A 504 reply carries the response JSON under the key
					// "userHomeworksBySubjectFull".
					String userHomeworksBySubjectFull = msg.getData().getString("userHomeworksBySubjectFull");
					MyHomework userHomeworksFull = new Gson().fromJson(userHomeworksBySubjectFull, MyHomework.class);
					// Only errorCode 0 changes the list; any other code falls through to the
					// visibility check with the list as it was.
					if (userHomeworksFull.getErrorCode() == 0) {
						listOrdersTemp = userHomeworksFull.getContent().getOrders();
						if(listOrdersTemp != null && listOrdersTemp.size() > 0) {
							// A refresh replaces the list; load-more appends to it.
							if(isRefreshFlag) {
								listOrders.clear();
							}
							listOrders.addAll(listOrdersTemp);
							// Example: a refresh bringing 10 sets localCount to 10, and a
							// load-more bringing 10 more sets it to 20, so the next page starts at
							// 20.
							localCount = listOrders.size(); 
							// Load-more turns on once at least 10 orders are loaded and is not
							// turned off again here.
							if(listOrders.size() > 9) {	//满10条时允许加载更多
								xListView.setPullLoadEnable(true);
							}
							// The parsed list can be cleared because its orders were already
							// copied into listOrders.
							listOrdersTemp.clear();
							myAssignmentAdapter.notifyDataSetChanged();
						} else {
							if(!isRefreshFlag) {
								ToolToast.showShort("暂无更多数据...");
							} else {
								// An empty refresh empties the list, so the empty view shows.
								listOrders.clear();
								myAssignmentAdapter.notifyDataSetChanged();
							}
						}
					}
				
					// Shows either the list or the empty view, never both, based on how many
					// orders are loaded.
					if(listOrders.size() <= 0) {
						xListView.setVisibility(View.GONE);
						ll_no_assignment.setVisibility(View.VISIBLE);
					} else {
						ll_no_assignment.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}
					break;
				case 104:
					xListView.stopRefresh();
					xListView.stopLoadMore();
					// A 104 reply carries its text under "errorMessage", which is shown as a
					// toast.
					String errorMsg = msg.getData().getString("errorMessage");
					ToolToast.showShort(errorMsg);
					if(listOrders.size() <= 0) {
						xListView.setVisibility(View.GONE);
						ll_no_assignment.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests still running and drops pending replies for the three handled codes,
		// so none reach the views after destroy.
		if(uiHandler != null) {
			client.cancelAllRequests(true);
			uiHandler.removeMessages(504);
			uiHandler.removeMessages(104);
			uiHandler.removeMessages(404);
		}
	}
}
