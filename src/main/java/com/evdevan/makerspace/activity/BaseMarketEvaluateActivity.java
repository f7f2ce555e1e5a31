package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 零售订单中一件商品的评价（大鹏、第三方店铺共用；校园超市的是 MarketEvaluateActivity）。
 * "data" 是订单（OrderMarketBean），"position" 选中其中一件商品。提交评分和内容，成功后关闭订单详情页，
 * 发 "market_submit_evaluate" 广播并关闭本页。子类给出评价接口和要关闭的订单详情页。
 */
public abstract class BaseMarketEvaluateActivity extends BaseActivity {

    private OrderMarketBean orderMarketBean;
    private int position;
    private Button bt_submit;
    private RatingBar rb_bussness_num;
    private EditText et_evaluate;

    /**
     * 评价接口（参数 uid, settlementid, retailid, pjscore, pjcontent）
     */
    protected abstract String getEvaluateUrl();

    /**
     * 评价成功后关闭订单详情页
     */
    protected abstract void finishOrderDetail();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_evaluate);
    }

    @Override
    protected void initIntent() {
        position = getIntent().getIntExtra("position", 0);
        orderMarketBean = getIntent().getParcelableExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("评价");
        bt_submit = (Button) findViewById(R.id.bt_submit);
        rb_bussness_num = (RatingBar) findViewById(R.id.rb_bussness_num);
        et_evaluate = (EditText) findViewById(R.id.et_evaluate);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                evaluateOrder();
                break;
        }
    }

    private void evaluateOrder() {
        if (rb_bussness_num.getRating() == 0) {
            showToast("评分不能为0分");
        } else if (TextUtils.isEmpty(et_evaluate.getText().toString())) {
            showToast("评价内容不能为空");
        } else {
            final HashMap<String, String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            map.put("settlementid", orderMarketBean.getId());
            map.put("retailid", orderMarketBean.getDetail().get(position).getRetailid());
            map.put("pjscore", String.valueOf(rb_bussness_num.getRating()));
            map.put("pjcontent", et_evaluate.getText().toString());
            Observable.just(getEvaluateUrl()).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    showLoadDialog();
                }
            }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
                @Override
                public JSONObject call(String s) {
                    JSONObject result;
                    try {
                        result = new JSONObject(OkHttpClientManager.post(s, map));
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                    return result;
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
                        if (json == null) {
                            showToast(R.string.err_net);
                        } else if ("1".equals(json.getString("sta"))) {
                            showToast("评价成功!");
                            finishOrderDetail();
                            sendBroadcast(new Intent("market_submit_evaluate"));
                            finish();
                        } else {
                            showToast(json.getString("err"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
