/*
 * A RecyclerView adapter that shows one string label per row from the age_item layout, for use
 * inside AutoLocateHorizontalView.
 */
package com.kk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrefen.navier.R;

import java.util.ArrayList;

/**
 * Labels of AutoLocateHorizontalView; the item in the middle shows as selected.
 */
public class AgeAdapter extends RecyclerView.Adapter<AgeAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Held by reference, so a change to the caller's list shows up only after the adapter is
     * notified.
     */
    private ArrayList<String> list;

    public AgeAdapter(Context context, ArrayList<String> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching keeps the item's own layout width, which
        // the picker's padding math reads.
        return new ViewHolder(mInflater.inflate(R.layout.age_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Sets only the text; the selected look is applied by AutoLocateHorizontalView.
        holder.tv_age.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_age;

        ViewHolder(View itemView) {
            super(itemView);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
        }
    }
}
