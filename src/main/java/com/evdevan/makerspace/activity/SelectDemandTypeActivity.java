/*
 * Fetches the demand types once in initData and shows them in a four-column grid. getDemandTypes
 * posts uid on an IO thread behind a loading dialog. On success it parses result into BusinessBean
 * objects with Gson and installs a new SelectDemandTypeAdapter, which holds all tap handling.
 * There is no refresh, so a failed load leaves the grid empty until the screen is opened again.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.SelectDemandTypeAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发布需求: the first-level demand types (GET_REMAND_TYPES), four to a row. A tap fetches the
 * type's second-level types and opens the demand form (SelectDemandTypeAdapter).
 */
public class SelectDemandTypeActivity extends BaseActivity {

    private RecyclerView rv_demand_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_demand_type);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("选择需求类型");
        rv_demand_type = (RecyclerView) findViewById(R.id.rv_demand_type);
        // No adapter is set until the reply arrives, so the grid stays empty meanwhile.
        rv_demand_type.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void initData() {
        getDemandTypes();
    }

    @Override
    protected void initLisener() {

    }

    private void getDemandTypes() {
        // The dialog opens before the post, and onNext, onCompleted and onError each dismiss it.
        Observable.just(ApiConfig.GET_REMAND_TYPES).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    json = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // The TypeToken keeps the element type, so Gson builds BusinessBean
                        // objects rather than generic maps.
                        List<BusinessBean> types = new Gson().fromJson(json.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<BusinessBean>>() {
                                }.getType());
                        rv_demand_type.setAdapter(new SelectDemandTypeAdapter(SelectDemandTypeActivity.this, types));
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    } else {
                        // A null reply means the post or the parse in map failed.
                        showToast("获取需求类型失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
