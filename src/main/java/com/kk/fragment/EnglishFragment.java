/*
 * Shows one user's homework orders for a single subject in a pull-to-refresh list that pages ten
 * at a time. onCreateView builds the list, listeners and handler, then sends the first request
 * with uiHandler as the reply target. HomeworkProtocolDoc posts the reply to that handler, which
 * parses the JSON, replaces or extends listOrders (the list the adapter reads), and switches
 * between the list and the empty-state view. isRefreshFlag and localCount are set before each
 * request and read when its reply arrives. The shared Constants.isRequestDataFlag lets other
 * screens ask for a reload on resume.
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

public class EnglishFragment extends Fragment{
    private Context mContext;
    private View mView;
    /**
     * True means the next reply replaces the list and closes the pull-to-refresh header. False
     * means the reply is appended and the load-more footer is closed.
     */
    private boolean isRefreshFlag = true;//刷新标志
    private XListView xListView;
    private LinearLayout ll_no_assignment;
    private MyAssignmentAdapter myAssignmentAdapter;
    /**
     * This list object is handed to myAssignmentAdapter, so it is cleared and refilled in place
     * rather than replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<Orders> listOrders;
    private List<Orders> listOrdersTemp;
    private AsyncHttpClient client;
    private Handler uiHandler;
    private int userId;//用户ID
    private int subjectId=3;//默认传递为3
    /**
     * Offset sent with each request: 0 for a refresh, otherwise the number of orders already held.
     */
    private int localCount = 0;
    private int requestCount = 10; // 请求参数
    private int wrongTitle = 0; // 默认为0
    private RelativeLayout rl_load_data_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mView = inflater.inflate(R.layout.chinese_fragment_page, null);
        // This list must exist before initView runs, because the adapter is built on it there.
        listOrders = new ArrayList<>();
        client = new AsyncHttpClient();
        userId = Tools.getTagInt(mContext, "Uid");
        initView();
        initListener();
        // uiHandler must be built before the request below, which is given the handler to reply
        // to.
        initHandler();
        // The loading overlay stays up until the handler receives its first message of any kind.
        rl_load_data_view.setVisibility(View.VISIBLE);

        HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client,
                userId, subjectId, localCount, requestCount, wrongTitle, uiHandler);
        return mView;
    }




    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets the flag to 13 to ask for a reload. Resetting it to 0 first makes
        // the reload happen once per request.
        if (Constants.isRequestDataFlag == 13) {

            Constants.isRequestDataFlag = 0;
            isRefreshFlag = true;

            localCount = 0;
            requestCount = 10;
            HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client,
                    userId, subjectId, localCount, requestCount, wrongTitle, uiHandler);


        }
    }

    private void initView() {
        xListView = (XListView) mView.findViewById(R.id.lv_xlistview);
        ll_no_assignment = (LinearLayout) mView.findViewById(R.id.ll_no_assignment);
        ll_no_assignment.setVisibility(View.GONE);
        myAssignmentAdapter = new MyAssignmentAdapter(mContext, listOrders);
        xListView.setAdapter(myAssignmentAdapter);
        rl_load_data_view = (RelativeLayout) mView
                .findViewById(R.id.rl_load_data_view);
    }

    private void initListener() {

        xListView.mHeaderView.headerText = "志于道，据于德，依于仁，游于艺";
        xListView.setPullRefreshEnable(true);
        // Load-more stays off until the handler holds at least ten orders.
        xListView.setPullLoadEnable(false);

        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                isRefreshFlag = true;

                localCount = 0;
                requestCount = 10;
                HomeworkProtocolDoc.getUserHomeworksBySubjectFull(client,
                        userId, subjectId, localCount, requestCount, wrongTitle, uiHandler);
            }

            @Override
            public void onLoadMore() {

                isRefreshFlag = false;
                // 非首次请求，若已加载条数不能整除，则已无更多可加载数据
                if (localCount == 0 || localCount % 10 != 0) {

                    xListView.stopLoadMore();
                    ToolToast.showShort("暂无更多数据...");
                } else {
                    // 继续请求数据
                    requestCount = 10;
                    HomeworkProtocolDoc.getUserHomeworksBySubjectFull(
                            client, userId, subjectId, localCount, requestCount, wrongTitle, uiHandler);
                }
            }
        });

        /**
         * ---点击列表项
         */
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView puts a header row at position 0, so list positions run one ahead of
                // listOrders.
                Orders orders = listOrders.get(position - 1);
                switch (orders.getReviewStatus()) {

                    case 0:// 0--导入未批阅
                        ToolToast.showShort("等待老师批改，请稍后..");
                        break;
                    case 1:// 1--批阅中

                        ToolToast.showShort("正在批改，请稍后..");
                        break;
                    case 2:// 2--批阅完成
                    case 3:
                        // Sets the flag to 3, not 13, so returning from the details screen does
                        // not reload this list.
                        Constants.isRequestDataFlag = 3;
                        Intent detailsIntent = new Intent(
                                mContext,
                                AssignmentDetailsActivity.class);
                        // putExtra accepts the Orders object directly, so Orders must be
                        // Serializable or Parcelable.
                        detailsIntent.putExtra("Orders", orders);
                        startActivity(detailsIntent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;


                    default:
                        break;
                }
            }
        });
    }

    private void initHandler(){
        uiHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                rl_load_data_view.setVisibility(View.GONE);
                switch (msg.what) {

                    case 504://------------网络请求成功回调
                        if (isRefreshFlag) {
                            try {
                                Thread.sleep(500);//停留0.5s之后再经行停止刷新
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            xListView.stopRefresh();
                        } else {
                            xListView.stopLoadMore();
                        }

                        String userHomeworksBySubjectFull = msg.getData().getString("userHomeworksBySubjectFull");

                        MyHomework userHomeworksFull = new Gson().fromJson(userHomeworksBySubjectFull, MyHomework.class);
                        // A nonzero error code leaves listOrders unchanged; only the visibility
                        // check below runs.
                        if (userHomeworksFull.getErrorCode() == 0) {
                            listOrdersTemp = userHomeworksFull.getContent().getOrders();
                            if (listOrdersTemp != null && listOrdersTemp.size() > 0) {

                                if (isRefreshFlag) {

                                    listOrders.clear();
                                }
                                listOrders.addAll(listOrdersTemp);
                                // The next load-more offset is the number of orders now held.
                                localCount = listOrders.size();

                                // More than 9 means at least one full page has arrived, so more
                                // pages may exist.
                                if (listOrders.size() > 9) {
                                    xListView.setPullLoadEnable(true);
                                }

                                listOrdersTemp.clear();
                                myAssignmentAdapter.notifyDataSetChanged();
                            } else if(!isRefreshFlag){
                                ToolToast.showShort("暂无更多数据...");
                            } else {
                                // An empty refresh empties the list, so the empty-state view shows.
                                listOrders.clear();
                                myAssignmentAdapter.notifyDataSetChanged();
                            }

                        }

                        // This check runs after every successful reply, including one with a
                        // nonzero error code.
                        if (listOrders.size() <= 0) {
                            xListView.setVisibility(View.GONE);
                            ll_no_assignment.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_assignment.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 104://---------------网络请求失败回调
                        String errorMessage = msg.getData().getString("errorMessage");
                        // Both loaders are stopped because the failure message does not say which
                        // gesture started the request.
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        ToolToast.showShort(errorMessage);

                        if (listOrders.size() <= 0) {
                            xListView.setVisibility(View.GONE);
                            ll_no_assignment.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 404://---------网络请求没有成功
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        // Orders already on screen stay visible after a failure; the empty state
                        // appears only if nothing has loaded.
                        if (listOrders.size() <= 0) {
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
        // Cancels the requests still running and drops queued replies, so no callback touches
        // this fragment's views after it is destroyed.
        if (uiHandler != null) {
            // uiHandler is set in onCreateView, so this check skips the cleanup if the view was
            // never created. Passing true allows requests that are already running to be
            // interrupted.
            client.cancelAllRequests(true);
            uiHandler.removeMessages(504);
            uiHandler.removeMessages(104);
            uiHandler.removeMessages(404);
        }
    }
}
