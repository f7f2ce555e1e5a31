/*
 * Fills a review list: each row shows the reviewer's round avatar, nickname, star score, time and
 * text. setLists replaces the list and redraws it; until then the list is null and getCount
 * reports zero rows. getView reuses recycled rows through the ViewHolder kept in each row's tag
 * and sets every field on each call.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.university.universityofmicro.R;

import java.util.List;

/**
 * 商品评价列表（校园超市、大鹏、第三方店铺的评价列表共用）：头像、昵称、评分、时间、评价内容
 */
public class EvaluateGoodAdapter extends BaseAdapter {
    private Context context;
    private List<AssessmentGoodBean> lists;

    public EvaluateGoodAdapter(Context context) {
        this.context = context;
    }

    public void setLists(List<AssessmentGoodBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            // With no parent given, the layout's own root layout params are dropped and the list
            // assigns default ones.
            convertView = View.inflate(context, R.layout.item_evaluate_good, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AssessmentGoodBean bean = lists.get(position);
        // An empty or null photo shows the default head directly, without starting a load.
        if (TextUtils.isEmpty(bean.getPhoto())) {
            viewHolder.iv_head.setImageResource(R.mipmap.icon_defaute_head);
        } else {
            Glide.with(App.getAppContext()).load("http://" + bean.getPhoto())
                    .error(R.mipmap.icon_defaute_head).placeholder(R.mipmap.icon_defaute_head)
                    .transform(new CircleTransform(context)).into(viewHolder.iv_head);
        }
        viewHolder.tv_name.setText(bean.getNickname());
        // pjscore must be numeric text; "4.5" shows four and a half stars.
        viewHolder.rb_score.setRating(Float.parseFloat(bean.getPjscore()));
        viewHolder.tv_time.setText(bean.getTime());
        viewHolder.tv_content.setText(bean.getPjcontent());
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per created row.
     */
    class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        RatingBar rb_score;
        TextView tv_time;
        TextView tv_content;
    }
}
