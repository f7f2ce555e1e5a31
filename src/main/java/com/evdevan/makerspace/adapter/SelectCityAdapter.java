/*
 * Both the letter headers and getLetterPosition compare first letters from getLetter, so they rely
 * on the cities already being sorted by pinyin.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevan.makerspace.vo.City;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * 城市列表：按拼音排好序的城市，每个字母的第一个城市上方显示该字母
 */
public class SelectCityAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<City> cities;

    public SelectCityAdapter(Context context, ArrayList<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_city, parent, false);
            holder = new ViewHolder();
            holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        City city = cities.get(position);
        holder.tv_city_name.setText(city.getName());
        // Recycled rows may carry a visible header from another position, so the else branch must
        // hide it. With pinyin anqing, beijing, baoding, the headers are A and B, and baoding gets
        // none.
        String letter = getLetter(city);
        // 与上一个城市字母不同时显示字母标题
        if (position == 0 || !letter.equals(getLetter(cities.get(position - 1)))) {
            holder.tv_letter.setText(letter);
            holder.tv_letter.setVisibility(View.VISIBLE);
        } else {
            holder.tv_letter.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 字母对应的第一个城市的位置；没有该字母的城市时取其后第一个字母的城市，都没有时取最后一个城市
     */
    public int getLetterPosition(String letter) {
        for (int i = 0; i < cities.size(); i++) {
            // String comparison returns the first city whose letter is at or after the one asked
            // for: with letters A, B, D, asking for C gives the first D city. "#" sorts before A,
            // so cities without pinyin belong at the top.
            if (getLetter(cities.get(i)).compareTo(letter) >= 0) {
                return i;
            }
        }
        // An empty list gives 0, not -1.
        return Math.max(0, cities.size() - 1);
    }

    /**
     * 城市拼音的首字母（大写）
     */
    private String getLetter(City city) {
        if (TextUtils.isEmpty(city.getPinyin())) {
            // Cities with no pinyin share the group "#".
            return "#";
        }
        return city.getPinyin().substring(0, 1).toUpperCase();
    }

    private static class ViewHolder {
        TextView tv_letter;
        TextView tv_city_name;
    }
}
