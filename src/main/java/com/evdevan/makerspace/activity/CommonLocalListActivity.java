/*
 * Lets the user pick one entry from a list handed over by the caller. The CommonListVo items
 * arrive as a parcelable list extra and are shown through CommonListAdapter in a recycler view.
 * Tapping one returns its getDmnr value under "data" with RESULT_OK and closes. Nothing is fetched
 * from the network.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.adapter.CommonListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.CommonListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class CommonLocalListActivity extends BaseActivity {
    private YfListRecyclerView yrv_commonList;
    private TextView tv_next_commonList;
    private CommonListAdapter commonListAdapter;

    private ArrayList<CommonListVo> lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_local_list);
    }

    @Override
    protected void initIntent() {
        // The list must be read before initView builds the adapter from it; a missing "lists"
        // extra gives null here.
        lists = getIntent().getParcelableArrayListExtra("lists");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(getIntent().getStringExtra("TITLE"));

        yrv_commonList = (YfListRecyclerView) findViewById(R.id.yrv_commonList);
        yrv_commonList.setHasFixedSize(true);
        yrv_commonList.setLayoutManager(new FullyLinearLayoutManager(this));
        tv_next_commonList = (TextView) findViewById(R.id.tv_next_commonList);
        // The next button from the layout is hidden because tapping an item already finishes the
        // screen.
        tv_next_commonList.setVisibility(View.GONE);

        commonListAdapter = new CommonListAdapter(lists);
        yrv_commonList.setAdapter(commonListAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The adapter is created in initView, so this must run after it or the call hits null.
        commonListAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item) {
                // The cast holds as long as the adapter only carries the CommonListVo items it was
                // given.
                CommonListVo commonListVo = (CommonListVo) item;
                Intent data = new Intent();
                data.putExtra("data", commonListVo.getDmnr());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
