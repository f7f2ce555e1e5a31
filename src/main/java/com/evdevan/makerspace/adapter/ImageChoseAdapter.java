package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.university.universityofmicro.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture grid of the forms that upload pictures (IssueGroupAct, EditGroupAct,
 * BCommonSubmitAct). Each entry is a picture path, or the marker "addImage", shown as a "+" cell
 * that the host turns into the picker. A path starting with "/" is a file on the device (picked
 * and cropped); any other is a server path without scheme, loaded over http.
 */
public class ImageChoseAdapter extends BaseAdapter {
    private ArrayList<String> images;
    private Context context;

    public ImageChoseAdapter(ArrayList<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    /**
     * The entries as shown, the "addImage" marker included.
     */
    public ArrayList<String> getImageList() {
        return images;
    }

    public void setData(ArrayList<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_chose, null);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = images.get(position);
        if ("addImage".equals(path)) {
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.iv_image.setVisibility(View.GONE);
        } else {
            holder.tv_add.setVisibility(View.GONE);
            holder.iv_image.setVisibility(View.VISIBLE);
            if (path.startsWith("/")) {
                Glide.with(context).load(new File(path)).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(holder.iv_image);
            } else {
                Glide.with(context).load("http://" + path).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(holder.iv_image);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv_image;
        private TextView tv_add;
    }
}
