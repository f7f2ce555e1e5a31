package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.university.universityofmicro.R;

import java.util.List;
import java.util.Map;

/**
 * The printers of PrinterSetActivity. Each map holds "img" (drawable id), "titel" (name),
 * "tvInfo" (port text), "status" (the button text: connect, disconnect, or the state in between)
 * and "btenable" ("enable" or "disable"). The button hands its row's printer id to the listener;
 * a tap elsewhere on the row is the list's own item click.
 */
public class ListViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, Object>> datas;
    private final OnClickConnectLisener lisener;

    public ListViewAdapter(Context context, List<Map<String, Object>> datas, OnClickConnectLisener lisener) {
        this.context = context;
        this.datas = datas;
        this.lisener = lisener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_printer_list, null);
            holder = new ViewHolder();
            holder.iv_printer = (ImageView) convertView.findViewById(R.id.iv_printer);
            holder.tv_printer_title = (TextView) convertView.findViewById(R.id.tv_printer_title);
            holder.tv_printer_info = (TextView) convertView.findViewById(R.id.tv_printer_info);
            holder.bt_connect = (Button) convertView.findViewById(R.id.bt_connect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = datas.get(position);
        holder.iv_printer.setImageResource((Integer) map.get("img"));
        holder.tv_printer_title.setText((String) map.get("titel"));
        holder.tv_printer_info.setText((String) map.get("tvInfo"));
        holder.bt_connect.setText((String) map.get("status"));
        holder.bt_connect.setEnabled("enable".equals(map.get("btenable")));
        holder.bt_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisener.onConnect(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv_printer;
        private TextView tv_printer_title;
        private TextView tv_printer_info;
        private Button bt_connect;
    }

    /**
     * Implemented by PrinterSetActivity: connects or disconnects the printer.
     */
    public interface OnClickConnectLisener {
        void onConnect(int printerId);
    }
}
