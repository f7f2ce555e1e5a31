/*
 * Lists CommonSelectBean entries in a ListView, drawing each one as its getDmnr text in the
 * tv_name of item_common_select.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of CommonSelectActivity, one dmnr text a row; empty until setLists.
 */
public class CommonSelectAdapter extends BaseAdapter {

    private final Context context;
    private List<CommonSelectBean> lists = new ArrayList<>();

    public CommonSelectAdapter(Context context) {
        this.context = context;
    }

    public void setLists(List<CommonSelectBean> lists) {
        // The caller's list is kept as it is, not copied, and the rows are redrawn.
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none is recycled; since no holder is kept, tv_name is looked
        // up again on every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_common_select, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(lists.get(position).getDmnr());
        return convertView;
    }
}
