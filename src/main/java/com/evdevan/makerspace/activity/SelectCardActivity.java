/*
 * Shows the shopping cards passed in by the caller and returns the one tapped. initIntent copies
 * the "cardLists" extra into datas, and initView hands that list to SelectShopCardAdapter. An item
 * click sends the chosen SelectShopCardBean back under "selectShopCardBean" with RESULT_OK and
 * closes the screen.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.adapter.SelectShopCardAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.SelectShopCardBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class SelectCardActivity extends BaseActivity {
    private YfListRecyclerView swipe_target;
    private SelectShopCardAdapter selectShopCardAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ArrayList<SelectShopCardBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_card);
    }

    @Override
    protected void initIntent() {
        // The caller must supply "cardLists": a missing extra gives null, and addAll then throws
        // NullPointerException.
        ArrayList<SelectShopCardBean> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("cardLists");
        datas.addAll(parcelableArrayListExtra);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("购物卡");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        // Lays the cards out vertically, in normal (not reversed) order.
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectShopCardAdapter = new SelectShopCardAdapter(this, datas);
        swipe_target.setAdapter(selectShopCardAdapter);
        selectShopCardAdapter.setData(datas);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        selectShopCardAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                Intent data = new Intent();
                // The clicked item arrives as an Object and is cast back to the bean type; the
                // bean is Parcelable, since it came through getParcelableArrayListExtra.
                data.putExtra("selectShopCardBean", (SelectShopCardBean) o);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
