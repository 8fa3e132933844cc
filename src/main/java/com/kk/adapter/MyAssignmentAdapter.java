/*
 * Binds each Orders record to a recycled assignment row showing the creation day and page count,
 * tick and cross counts, a new-reply badge, a grade icon and a state label. getView reuses or
 * inflates the row, caches its child views in a ViewHolder stored in the view tag, and then writes
 * every field from the order at that position. The review-status switch sets the icon and label
 * first. A recheck status other than -1 then overwrites the label text and color, so the later
 * block wins. The orders and formatter fields are reassigned on each getView call and hold only
 * the last bound row.
 */
package com.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.bean.Orders;
import com.obrefen.navier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyAssignmentAdapter extends BaseAdapter {
	private Context mContext;
	private List<Orders> listOrders;
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call to the order being bound; it does not track any selection.
	 */
	private Orders orders;
	/**
	 * Rebuilt on each getView call; it parses createTime in the "yyyy-MM-dd HH:mm:ss" form, and
	 * formatter2 re-prints the result as month and day.
	 */
	private SimpleDateFormat formatter1;
	private SimpleDateFormat formatter2;
	// 各个批改星级图标
	private int[] assignmentType = { R.drawable.assignment_type_none,
			R.drawable.assignment_type_a, R.drawable.assignment_type_b,
			R.drawable.assignment_type_c };

	public MyAssignmentAdapter(Context context, List<Orders> listOrders) {

		mContext = context;
		// The list reference is kept as given; a null list yields zero rows through getCount.
		this.listOrders = listOrders;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return listOrders == null ? 0 : listOrders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the Orders object at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_assignment_data_view,
					null);
			holder = new ViewHolder();
			holder.iv_assignment_type = (ImageView) convertView
					.findViewById(R.id.iv_assignment_type);
			holder.tv_date_assignment = (TextView) convertView
					.findViewById(R.id.tv_date_assignment);
			holder.tv_right_number = (TextView) convertView
					.findViewById(R.id.tv_right_number);
			holder.tv_wrong_number = (TextView) convertView
					.findViewById(R.id.tv_wrong_number);
			holder.tv_assignment_state = (TextView) convertView
					.findViewById(R.id.tv_assignment_state);
			holder.tv_new_reply = (TextView) convertView
					.findViewById(R.id.tv_new_reply);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		orders = listOrders.get(position);

		// 设置日期
		formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter2 = new SimpleDateFormat("MM月dd日");
		try {
			// If createTime does not match the pattern, parse throws and the exception is only
			// printed, so the date text keeps what the recycled row last showed. With a page count
			// of 3, the text ends in "（共3页）".
			Date date = formatter1.parse(orders.getCreateTime());
			holder.tv_date_assignment.setText(formatter2.format(date) + "作业"
					+ "（共" + orders.getPagesCount() + "页）");

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 新回复只要有一个就显示
		List<Orders.UnreadsBean> unreadsBean = orders.getUnreads();
		// Reset first because rows are recycled; a null or empty list keeps it GONE.
		holder.tv_new_reply.setVisibility(View.GONE);
		if (unreadsBean != null && unreadsBean.size()>0) {
			for (Orders.UnreadsBean bean : unreadsBean) {
				// Only an entry with isUser1 true and a positive num shows the badge, and the loop
				// stops at the first such entry; with entries (user1, 0) then (user1, 2), the
				// second one makes it VISIBLE.
				if (bean.isUser1() && bean.getNum() > 0) {
					holder.tv_new_reply.setVisibility(View.VISIBLE);
					break;
				} else {
					holder.tv_new_reply.setVisibility(View.GONE);
				}
			}

		}

		// 设置对错题数量
		holder.tv_right_number.setText(orders.getTickCount() + "");
		// The ints are joined with "" to make text, because setText with a bare int would be read
		// as a resource id.
		holder.tv_wrong_number.setText(orders.getCrossCount() + "");

		// 设置作业批改星级和批改状态
		switch (orders.getReviewStatus()) {
		// Statuses 0 and 1 both show icon 0 in the toolbar color; only the label text differs.
		case 0:
			holder.iv_assignment_type.setImageResource(assignmentType[0]);
			holder.tv_assignment_state.setTextColor(mContext.getResources()
					.getColor(R.color.toolbar));
			holder.tv_assignment_state.setText("等待老师批改");
			break;
		case 1:
			holder.iv_assignment_type.setImageResource(assignmentType[0]);
			holder.tv_assignment_state.setTextColor(mContext.getResources()
					.getColor(R.color.toolbar));
			holder.tv_assignment_state.setText("正在批改");
			break;
		case 2:
			// Scores "A", "B" and "C" pick icons 1 to 3, and any other string falls back to icon
			// 0. equals is called on the returned score, so it must be non-null here.
			if (orders.getScore().equals("A")) {
				holder.iv_assignment_type.setImageResource(assignmentType[1]);
			} else if (orders.getScore().equals("B")) {
				holder.iv_assignment_type.setImageResource(assignmentType[2]);
			} else if (orders.getScore().equals("C")) {
				holder.iv_assignment_type.setImageResource(assignmentType[3]);
			} else {
				holder.iv_assignment_type.setImageResource(assignmentType[0]);
			}
			// In status 2, a read order is shown in gray as already read, and an unread one in the
			// toolbar color as awaiting confirmation.
			if (orders.isRead()) {
				holder.tv_assignment_state.setTextColor(mContext
						.getResources().getColor(R.color.custom_kk_gray));
				holder.tv_assignment_state.setText("作业已读");
			} else {
				holder.tv_assignment_state.setTextColor(mContext
						.getResources().getColor(R.color.toolbar));
				holder.tv_assignment_state.setText("待确认");
			}
			break;
		case 3:
			if (orders.getScore().equals("A")) {
				holder.iv_assignment_type.setImageResource(assignmentType[1]);
			} else if (orders.getScore().equals("B")) {
				holder.iv_assignment_type.setImageResource(assignmentType[2]);
			} else if (orders.getScore().equals("C")) {
				holder.iv_assignment_type.setImageResource(assignmentType[3]);

			} else {
				holder.iv_assignment_type.setImageResource(assignmentType[0]);
			}
			// In status 3 both branches use gray; only the text separates read from confirmed.
			if (orders.isRead()) {
				holder.tv_assignment_state.setTextColor(mContext
						.getResources().getColor(R.color.custom_kk_gray));
				holder.tv_assignment_state.setText("作业已读");
			} else {
				holder.tv_assignment_state.setTextColor(mContext
						.getResources().getColor(R.color.custom_kk_gray));
				holder.tv_assignment_state.setText("已确定");
			}
			break;

		// Any other review status changes neither the icon nor the label, so a recycled row keeps
		// the earlier row's values.
		default:
			break;
		}
		// 复核作业
		if (orders.getRecheckStatus() != -1) {
			// This runs after the review switch, so its text and color replace the review label
			// while the grade icon stays. Status 2 uses the _999999 color, and values other than 0
			// to 2 leave the review label.
			switch (orders.getRecheckStatus()) {
			case 0:
				holder.tv_assignment_state.setText("等待复核");
				holder.tv_assignment_state.setTextColor(mContext.getResources()
						.getColor(R.color.toolbar));
				break;
			case 1:
				holder.tv_assignment_state.setText("正在复核");
				holder.tv_assignment_state.setTextColor(mContext.getResources()
						.getColor(R.color.toolbar));
				break;
			case 2:
				holder.tv_assignment_state.setText("复核完毕");
				holder.tv_assignment_state.setTextColor(mContext.getResources()
						.getColor(R.color._999999));
				break;
			}
		}

		return convertView;
	}

	/**
	 * Holds the six child views found once per inflated row, so reuse skips findViewById.
	 */
	class ViewHolder {
		ImageView iv_assignment_type;
		TextView tv_date_assignment;
		TextView tv_right_number;
		TextView tv_wrong_number;
		TextView tv_assignment_state;
		TextView tv_new_reply;
	}

}
