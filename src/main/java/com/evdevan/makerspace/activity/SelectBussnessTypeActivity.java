/*
 * Lets the user tick business types in a grid and sends the full list back to the caller. The grid
 * starts with the list passed in the "data" extra. getMerchantsType then fetches the types from
 * ApiConfig.GET_MERCHANTSTYPE and replaces that list when the reply's "sta" is "1". Taps toggle
 * each item's select flag, and the title bar's "保存" button returns the adapter's current list
 * under "bussnesstypelist" with RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evdevan.makerspace.adapter.BussnessTypeAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BussnessTypeBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectBussnessTypeActivity extends BaseActivity {
    private GridView gv_second_bussness_type;
    private BussnessTypeAdapter secondBussnessTypeAdapter;
    /**
     * Starting list from the caller's "data" extra. initView builds the adapter from it, so
     * initIntent has to run first. If the fetch succeeds, the adapter's list is replaced and this
     * one is no longer shown.
     */
    private ArrayList<BussnessTypeBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_nussness_type);
    }

    @Override
    protected void initIntent() {
        data= (ArrayList<BussnessTypeBean>) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initView() {
        setRight("保存");
        setMiddleTitle("需求类型");
        setBackEnable();
        gv_second_bussness_type = (GridView) findViewById(R.id.gv_second_bussness_type);
        secondBussnessTypeAdapter = new BussnessTypeAdapter(this, data);
        gv_second_bussness_type.setAdapter(secondBussnessTypeAdapter);
        // The fetch starts as soon as the grid exists, so any taps made before the reply land on
        // the starting list and are lost when it is replaced.
        getMerchantsType();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        //选择二级业务类型
        gv_second_bussness_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BussnessTypeBean bussnessTypeBean = (BussnessTypeBean) secondBussnessTypeAdapter.getItem(position);
                // Flips the flag on the item the adapter returns and redraws the grid; nothing is
                // sent back until 保存 is pressed.
                if (bussnessTypeBean.isSelect()) {
                    bussnessTypeBean.setSelect(false);
                } else {
                    bussnessTypeBean.setSelect(true);
                }
                secondBussnessTypeAdapter.notifyDataSetChanged();
            }
        });
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent data=new Intent();
                // The adapter's whole list goes back, selected and unselected items alike, each
                // carrying its select flag.
                data.putExtra("bussnesstypelist",secondBussnessTypeAdapter.getList());
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }

    /**
     * 获取业务分类
     */
    void getMerchantsType() {
        // Shows a loading dialog on subscription and ties the chain to the activity lifecycle
        // through bindToLifecycle. It then posts the token and uid on an IO thread and builds the
        // beans on the main thread.
        Observable.just(ApiConfig.GET_MERCHANTSTYPE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        })            .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject result = null;
                        //               tok: 字符串型，身份验证
                        //              uid：字符串型，用户ID
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            // Any failure here yields null. json.getString then throws in onNext,
                            // where the exception is caught, so nothing changes on screen.
                            result = new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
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
                            // Dismissed here too, because a reply reaches onNext before
                            // onCompleted; onCompleted and onError dismiss it again on their own
                            // paths.
                            dismissDialog();
                            if ("1".equals(json.getString("sta"))) {
                                JSONArray resultArray = json.getJSONArray("result");
                                ArrayList<BussnessTypeBean> temps = new ArrayList<>();
                                // Each array entry must carry the strings "id", "dmnr", "dmmc" and
                                // "dm". A single missing key throws before setList, so the grid
                                // keeps its previous list.
                                for (int i = 0; i < resultArray.length(); i++) {
                                    BussnessTypeBean bussnessTypeBean = new BussnessTypeBean();
                                    bussnessTypeBean.setId(resultArray.getJSONObject(i).getString("id"));
                                    bussnessTypeBean.setDmnr(resultArray.getJSONObject(i).getString("dmnr"));
                                    bussnessTypeBean.setDmmc(resultArray.getJSONObject(i).getString("dmmc"));
                                    bussnessTypeBean.setDm(resultArray.getJSONObject(i).getString("dm"));
                                    temps.add(bussnessTypeBean);
                                }
                                secondBussnessTypeAdapter.setList(temps);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
