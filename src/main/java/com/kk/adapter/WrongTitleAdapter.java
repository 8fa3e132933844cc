/*
 * Binds each Orders record to a row showing its creation day, page count, total question count and
 * key-part count. getView reuses rows through a ViewHolder kept in the view tag, and it rebuilds
 * two formatters per call to turn createTime into month-day text. The orders and formatter fields
 * are overwritten on each call and hold only the last bound row.
 */
package com.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.bean.Orders;
import com.obrefen.navier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WrongTitleAdapter extends BaseAdapter {
	private Context mContext;
	private List<Orders> listOrders;
	private LayoutInflater inflater;
	private Orders orders;
	private SimpleDateFormat formatter1;
	private SimpleDateFormat formatter2;

	public WrongTitleAdapter(Context context, List<Orders> listOrders) {

		mContext = context;
		this.listOrders = listOrders;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return listOrders == null ? 0 : listOrders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Orders object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_wrong_title_data_view,
					null);
			holder = new ViewHolder();

			holder.tv_book_time = (TextView) convertView
					.findViewById(R.id.tv_book_time);
			holder.tv_book_page = (TextView) convertView
					.findViewById(R.id.tv_book_page);
			holder.tv_book_topic = (TextView) convertView
					.findViewById(R.id.tv_book_topic);
			holder.tv_wrong_topic = (TextView) convertView
					.findViewById(R.id.tv_wrong_topic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		orders = listOrders.get(position);

		// 设置日期
		formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter2 = new SimpleDateFormat("MM月dd日");

		// A fixed fallback text is written first, so a createTime that fails to parse shows that
		// text instead of the recycled row's earlier date.
		holder.tv_book_time.setText("1月20日");

		try {
			// Parsing needs the "yyyy-MM-dd HH:mm:ss" form; a ParseException is printed and
			// binding goes on.
			Date date = formatter1.parse(orders.getCreateTime());
			holder.tv_book_time.setText(formatter2.format(date));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		holder.tv_book_page.setText(orders.getPagesCount() + "");
		// The parentheses add the two ints before joining with "", so 7 ticks and 3 crosses show
		// "10"; without them the text would read "73".
		holder.tv_book_topic.setText((orders.getTickCount() + orders
				.getCrossCount())
				+ "");
		// The count is joined with "" because setText with a bare int would be read as a resource
		// id.
		holder.tv_wrong_topic.setText(orders.getKeyPartCount() + "");

		return convertView;
	}

	class ViewHolder {
		TextView tv_book_time;
		TextView tv_book_page;
		TextView tv_book_topic;
		TextView tv_wrong_topic;
	}

}
