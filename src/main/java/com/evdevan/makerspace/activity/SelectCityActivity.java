/*
 * Lists cities with a letter side bar and returns the name of the city tapped. initView loads the
 * cities from the base class's getAllCities into mAllCities, the same list object the adapter was
 * built with. Choosing a letter on the side bar scrolls the list to that letter's row, and a tap
 * returns the city's name under "city" with RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevan.makerspace.adapter.SelectCityAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.City;
import com.evdevan.makerspace.widget.SelectCitySideLetterBar;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity {
    private ListView lv_listcity;
    private SelectCityAdapter cityAdapter;
    /**
     * Filled in place rather than replaced, so it stays the same object that was handed to
     * SelectCityAdapter's constructor.
     */
    private ArrayList<City> mAllCities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
    }

    @Override
    protected void initView() {
        setMiddleTitle("选择城市");
        setBackEnable();
        lv_listcity = (ListView) findViewById(R.id.lv_listcity);
        cityAdapter = new SelectCityAdapter(this, mAllCities);
        lv_listcity.setAdapter(cityAdapter);
        // Each emitted list replaces the current contents; errors are ignored, leaving the list as
        // it was.
        getAllCities().subscribe(new Subscriber<ArrayList<City>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ArrayList<City> cities) {
                mAllCities.clear();
                mAllCities.addAll(cities);
                cityAdapter.notifyDataSetChanged();
            }
        });
        TextView tv_letter_overlay = (TextView) findViewById(R.id.tv_letter_overlay);
        SelectCitySideLetterBar sb_letter_bar = (SelectCitySideLetterBar) findViewById(R.id.sb_letter_bar);
        sb_letter_bar.setOverlay(tv_letter_overlay);
        sb_letter_bar.setOnLetterChangedListener(new SelectCitySideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The adapter maps the letter to a row index, and setSelection jumps the list to
                // that row.
                int position = cityAdapter.getLetterPosition(letter);
                lv_listcity.setSelection(position);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        lv_listcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = cityAdapter.getItem(position);
                Intent intent = new Intent();
                // Only the name is sent back, not the City object.
                intent.putExtra("city",city.getName());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
