/*
 * Shows a list of Lessons as rows with a thumbnail and the lesson name. getView reuses rows
 * through a ViewHolder kept in the view tag, resets the thumbnail to the default icon, and then
 * starts a Glide load only when the lesson has a non-empty first page value.
 */
package com.kk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kk.bean.Lessons;
import com.obrefen.navier.MyApplication;
import com.obrefen.navier.R;

import java.util.ArrayList;

// 讲题试题适配器
public class TeachingVideoAdapter extends BaseAdapter {
     private Context mContext;
     private LayoutInflater mInflater;
     private ArrayList<Lessons> lessons;
     /**
      * Reassigned on each getView call to the lesson being bound.
      */
     private Lessons ls;
    public TeachingVideoAdapter(Context context,ArrayList<Lessons> lessons){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.lessons = lessons;
    }


    @Override
    public int getCount() {
        // A null list yields zero rows.
        return lessons==null?0:lessons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Lessons object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.learn_listview_item,null);
            holder = new ViewHolder();
            holder.iv_exercise_icon = (ImageView) convertView.findViewById(R.id.iv_exercise_icon);
            holder.iv_exercise_icon1 = (ImageView) convertView.findViewById(R.id.iv_exercise_icon1);
            holder.tv_exercise_text = (TextView) convertView.findViewById(R.id.tv_exercise_text);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        ls = lessons.get(position);

        // Cancel the recycled row's pending load and reset to the default icon first, so a row
        // whose lesson has no first_page does not keep or later get another lesson's image.
        Glide.with(MyApplication.getInstance()).clear(holder.iv_exercise_icon);
        holder.iv_exercise_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.exercise_assignment_icon));
        // isEmpty is called on the value, so getFirst_page must return non-null; an empty value
        // keeps the default icon set above.
        if(!ls.getFirst_page().isEmpty()){
            // The placeholder and the error image are both the default icon, so a pending or
            // failed load looks like a lesson with no page.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.exercise_assignment_icon)//加载中的预览图片
                    .error(R.drawable.exercise_assignment_icon);//加载失败的预览图片
                    // Requests are bound to the application instance rather than a screen, so each
                    // one is cancelled only by the per-view clear above or by a new load into the
                    // same view.
                    Glide.with(MyApplication.getInstance()).load(ls.getFirst_page()).apply(options).into(holder.iv_exercise_icon);
        }
        holder.tv_exercise_text.setText("");
        holder.tv_exercise_text.setText(ls.getLesson_name());
        return convertView;
    }


    /**
     * Holds the child views found once per inflated row.
     */
    class ViewHolder {
        ImageView iv_exercise_icon;
        ImageView iv_exercise_icon1;
        TextView tv_exercise_text;
    }
}
