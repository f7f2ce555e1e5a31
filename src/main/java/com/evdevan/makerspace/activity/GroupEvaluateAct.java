/*
 * Validates and submits a group-buy review. The submit button is the only clicked view.
 * evaluateOrder checks the rating and text, then builds the form on the UI thread. It posts the
 * form on an io thread and handles the reply on the main thread. On success it finishes both
 * CGroupDetailActivity's registered instance and this screen.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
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
 * 拼购评价: the buyer rates a finished group order and writes a review (GROUP_EVALUATE). The order
 * comes as "orderid" (the purchase id), with its group-buy as "buying_id". On success the
 * order's detail screen is closed, since its evaluate button no longer applies, and the review
 * shows in the group-buy's review list.
 */
public class GroupEvaluateAct extends BaseActivity {
    private String orderid;
    private String buyingId;
    private Button bt_submit;
    private RatingBar rb_bussness_num;
    private EditText et_evaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the market evaluate layout, so the ids bt_submit, rb_bussness_num and et_evaluate
        // must remain in that layout.
        setContentView(R.layout.activity_market_evaluate);
    }

    @Override
    protected void initIntent() {
        orderid = getIntent().getStringExtra("orderid");
        buyingId = getIntent().getStringExtra("buying_id");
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
        // The activity itself is the listener; onClick dispatches on the view id.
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
        // An unset or zeroed rating is rejected; the text check below rejects only empty strings,
        // so whitespace passes.
        if (rb_bussness_num.getRating() == 0) {
            showToast("评分不能为0分");
            return;
        }
        if (TextUtils.isEmpty(et_evaluate.getText().toString())) {
            showToast("评价内容不能为空");
            return;
        }
        // Values are read here on the UI thread and captured in a final map, so the io-thread
        // mapper never touches views.
        final HashMap<String, String> map = new HashMap<>();
        map.put("uid", preferenceConfig.getUid());
        map.put("tok", preferenceConfig.getToken());
        map.put("orderid", orderid);
        map.put("buying_id", buyingId);
        // The rating is sent as a float string, e.g. 4 stars becomes "4.0".
        map.put("assessment", String.valueOf(rb_bussness_num.getRating()));
        map.put("content", et_evaluate.getText().toString());
        Observable.just(ApiConfig.GROUP_EVALUATE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Failures become null instead of an error, so onNext handles them.
                JSONObject result = null;
                try {
                    result = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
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
                    // A null result means the request or parsing failed; nothing is shown and the
                    // form stays for another try.
                    if (json == null) {
                        return;
                    }
                    if ("1".equals(json.getString("sta"))) {
                        showToast("评价成功!");
                        // The detail screen may already be gone, hence the null check on its
                        // static reference.
                        if (CGroupDetailActivity.activity != null) {
                            CGroupDetailActivity.activity.finish();
                        }
                        finish();
                    } else {
                        // optString gives "" when "err" is absent, so this branch doesn't throw.
                        showToast(json.optString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
