/*
 * Redeems a coupon code typed by the user. A click on the commit button first checks that the
 * field is not empty. It then runs a chain that shows a loading dialog, builds the request on the
 * calling thread, posts it on an IO thread and handles the reply on the main thread. A "sta" of
 * "1" toasts success and closes the screen; any other status shows the server's "err" text.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 兑换优惠券
 */

public class ExchangeCouponActivity extends BaseActivity {


    private EditText et_coupon_code;
    private TextView tv_commit_conversion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_coupon);
    }

    @Override
    protected void initView() {
        setMiddleTitle("兑换优惠券");
        et_coupon_code = (EditText) findViewById(R.id.et_coupon_code);
        tv_commit_conversion = (TextView) findViewById(R.id.tv_commit_conversion);
        setBackEnable();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The activity itself is the click listener; onClick calls super first, then routes this
        // button to exChangeCoupon.
        tv_commit_conversion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit_conversion:
                exChangeCoupon();
                break;
        }
    }

    /**
     * 输入兑换码兑换 优惠券
     */
    private void exChangeCoupon() {

        // Only an empty field is rejected; a code made only of spaces passes and is sent as typed.
        if (TextUtils.isEmpty(et_coupon_code.getText().toString())) {
            showToast("兑换码不能为空!");
            return;
        }
        // The empty string is just a trigger. bindToLifecycle ties the subscription to this
        // activity's lifecycle, and doOnSubscribe shows the dialog on the subscribing thread,
        // which is the main thread for a click.
        Observable.just("").compose(bindToLifecycle()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String s) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", et_coupon_code.getText().toString());
                map.put("tok", preferenceConfig.getToken());
                map.put("uid", preferenceConfig.getUid());
                return map;
            }
        }).observeOn(Schedulers.io()).map(new Func1<Map<String, String>, JSONObject>() {
            @Override
            public JSONObject call(Map<String, String> map) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(OkHttpClientManager.post(ApiConfig.USER_COUPON_USE, map));
                } catch (Exception e) {
                    jsonObject = null;
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
                // Closing the dialog in onCompleted and onError as well as onNext means it is
                // dismissed on every way the chain can end.
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                dismissDialog();

                // A null result closes the dialog and shows a failure message.
                if (jsonObject != null) {
                    try {

                        // If "sta" or "err" is missing, the JSONException is only printed, so the
                        // user sees no message and the screen stays open.
                        if ("1".equals(jsonObject.getString("sta"))) {
                            T.showShort(ExchangeCouponActivity.this, "兑换成功!");
                            finish();

                        } else {
                            T.showShort(ExchangeCouponActivity.this, jsonObject.getString("err"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("兑换失败,请稍后重试!");
                }


            }
        });

    }

}
