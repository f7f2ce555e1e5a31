/*
 * Each path string is bound to one ImageView cell and loaded over http with Glide, with the
 * default background shown while loading and on error. The list is used as given, and positions
 * serve as ids.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.activity.PreviewSinglePictureActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.List;

/**
 * Read-only grid of server pictures (paths without scheme), as an order or a review lists them
 * (OrderDetailActivity, BEvaluateAct). Tapping a picture opens it alone in
 * PreviewSinglePictureActivity.
 */
public class PictureAdapter extends BaseAdapter {
    private Context context;
    private List<String> pictures;

    public PictureAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv_picture;
        if (convertView == null) {
            // item_picture's root is the ImageView itself, which is why the cell view is cast
            // directly below.
            convertView = View.inflate(context, R.layout.item_picture, null);
        }
        iv_picture = (ImageView) convertView;
        // path is final, so the listener opens the picture this position was bound with; recycled
        // cells get a new listener each time.
        final String path = pictures.get(position);
        Glide.with(context).load("http://" + path).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_picture);
        iv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreviewSinglePictureActivity.class);
                intent.putExtra("imagepath", path);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
