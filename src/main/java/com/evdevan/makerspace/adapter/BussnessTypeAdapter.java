/*
 * Backs a set of business-type buttons whose look follows each bean's select flag. The constructor
 * takes the types already chosen. setList then marks each new item selected when that list
 * contains it, using the bean's equals, and refreshes the view. getList hands back the items whose
 * flag is set. Within this adapter, select is only written in setList.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evdevan.makerspace.vo.BussnessTypeBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * 业务类型
 */

public class BussnessTypeAdapter extends BaseAdapter {
    /**
     * Items shown; null until setList is called, and while null getCount reports 0.
     */
    private ArrayList<BussnessTypeBean> list;
    private final Context context;
    /**
     * Types chosen before the adapter was created; when null, setList leaves each item's select
     * flag unchanged.
     */
    private final ArrayList<BussnessTypeBean> data;

    public void setList(ArrayList<BussnessTypeBean> list) {
        this.list = list;
        for (int i = 0; i < list.size(); i++) {
            BussnessTypeBean bussnessTypeBean = list.get(i);
            if (data != null) {
                if (data.contains(bussnessTypeBean)) {
                    bussnessTypeBean.setSelect(true);
                } else {
                    bussnessTypeBean.setSelect(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<BussnessTypeBean> getList() {
        // Returns a new list of the selected items in display order; it is empty when setList has
        // not been called.
        ArrayList<BussnessTypeBean> temps = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelect()) {
                    temps.add(list.get(i));
                }
            }
        }
        return temps;
    }

    public BussnessTypeAdapter(Context context, ArrayList<BussnessTypeBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_bussness_type, null);
            viewHolder.bt_bussness_type = (Button) convertView.findViewById(R.id.bt_bussness_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BussnessTypeBean bussnessTypeBean = list.get(position);
        viewHolder.bt_bussness_type.setText(bussnessTypeBean.getDmnr());
        if (data != null) {
            if (data.contains(bussnessTypeBean)) {
                viewHolder.bt_bussness_type.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.bt_bussness_type.setBackgroundResource(R.drawable.button_bg_theme);
            }
        }
        // Both colour and background are set in each branch, so every row, recycled ones included,
        // ends up styled by its select flag.
        if(bussnessTypeBean.isSelect()){
            // 已选中
            viewHolder.bt_bussness_type.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.bt_bussness_type.setBackgroundResource(R.drawable.button_bg_theme);
        }else{
            viewHolder.bt_bussness_type.setTextColor(context.getResources().getColor(R.color.theme_color));
            viewHolder.bt_bussness_type.setBackgroundResource(R.drawable.bt_coupon_bg);
        }
        return convertView;
    }

    private class ViewHolder {
        Button bt_bussness_type;

    }
}
