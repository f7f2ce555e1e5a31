/*
 * Several adapters built over the same list, one per page index, split it into pages without
 * copying it. getItem and getItemId add pageIndex * pageSize to the in-page position, and getView
 * shows each category's getDmnr text in an item_home_type cell.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * 首页分类分页中的一页：拿到全部分类和页码，只显示第pageIndex页的pageSize个。
 * GridView的position是页内位置，调用方自己加上页偏移。
 */
public class NewGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<LoginListVo> lists;
    private final int pageIndex;
    private final int pageSize;

    public NewGridViewAdapter(Context context, ArrayList<LoginListVo> lists, int pageIndex, int pageSize) {
        this.context = context;
        this.lists = lists;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // 最后一页可能不满：23个分类每页10个时第3页只有3个
        return Math.min(lists.size() - pageIndex * pageSize, pageSize);
    }

    @Override
    public Object getItem(int position) {
        // With pageSize 10, position 2 on page 1 reads list index 12.
        return lists.get(position + pageIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // Ids are global list indexes, so a category keeps the same id whichever page shows it.
        return position + pageIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is stored in the view's tag so recycled cells skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_type, parent, false);
            holder = new ViewHolder();
            holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LoginListVo loginListVo = (LoginListVo) getItem(position);
        holder.tv_type_name.setText(loginListVo.getDmnr());
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_type_name;
    }
}
