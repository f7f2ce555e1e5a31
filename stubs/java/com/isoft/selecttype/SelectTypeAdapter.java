package com.isoft.selecttype;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the private UI library: the entries of the SelectTypeView popup list. The entry
 * whose name equals the current name is shown as chosen.
 */
public class SelectTypeAdapter extends BaseAdapter {

    private static final int CHOSEN_COLOR = 0xFFFF6A00;

    private List<SelectTypeBean> lists = new ArrayList<>();
    private String name;

    public void setLists(List<SelectTypeBean> lists, String name) {
        this.lists = lists;
        this.name = name;
        notifyDataSetChanged();
    }

    public void setName(String name) {
        this.name = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public SelectTypeBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            textView.setPadding(padding * 2, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setBackgroundColor(Color.WHITE);
        }
        String categoryName = getItem(position).getCategoryName();
        textView.setText(categoryName);
        textView.setTextColor(categoryName.equals(name) ? CHOSEN_COLOR : 0xFF333333);
        return textView;
    }
}
