/*
 * Collects a star rating and written review for one item of a market order and submits it. The
 * order arrives as a Parcelable "data" extra, and the item is picked by the "position" extra. On
 * submit, the rating and text are checked first. The request is then posted on the io scheduler
 * while a loading dialog is shown. On success the order detail screen is closed, a
 * "market_submit_evaluate" broadcast is sent, and this screen finishes.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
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

public class MarketEvaluateActivity extends BaseActivity {

    private OrderMarketBean orderMarketBean;
    /**
     * Index into orderMarketBean.getDetail() that picks the item being reviewed; it defaults to 0
     * when the extra is absent.
     */
    private int position;
    private Button bt_submit;
    private RatingBar rb_bussness_num;
    private EditText et_evaluate;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_evaluate);
    }

    @Override
    protected void initIntent() {
        position = getIntent().getIntExtra("position",0);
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
        switch (v.getId()){
            case R.id.bt_submit:
                evaluateOrder();
                break;
        }
    }

    private void evaluateOrder(){
        // A rating of zero or empty text stops the submit with a toast, so no request is made
        // until both are filled in.
        if(rb_bussness_num.getRating()==0){
            showToast("评分不能为0分");
        }else if(TextUtils.isEmpty(et_evaluate.getText().toString())){
            showToast("评价内容不能为空");
        }else{
            // Declared final so the anonymous map function can read it on the io thread.
            final HashMap<String,String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            map.put("settlementid", orderMarketBean.getId());
            // retailid comes from the selected order item, while settlementid identifies the whole
            // order.
            map.put("retailid", orderMarketBean.getDetail().get(position).getRetailid());
            // The float rating is sent in decimal form, for example 4 stars becomes "4.0".
            map.put("pjscore", String.valueOf(rb_bussness_num.getRating()));
            map.put("pjcontent", et_evaluate.getText().toString());
            // The loading dialog opens when the chain is subscribed, which happens on the clicking
            // thread before the io work starts.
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
                        // A failed post or parse yields null, so onNext only closes the dialog and
                        // the screen stays open for another try.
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
                        // Only "1" in "sta" counts as success; any other answer closes the dialog
                        // without a message unless showsFailure says otherwise.
                        if(json!=null && "1".equals(json.getString("sta"))) {
                            showToast("评价成功!");
                            finishOrderDetail();
                            // Broadcasts the "market_submit_evaluate" action so that other
                            // registered screens can react to the new review.
                            Intent intent = new Intent("market_submit_evaluate");
                            sendBroadcast(intent);
                            finish();
                        } else if (showsFailure()) {
                            showToast(json == null ? getString(R.string.err_net) : json.getString("err"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * The review endpoint (uid, settlementid, retailid, pjscore, pjcontent); the other markets'
     * screens override it.
     */
    protected String getEvaluateUrl() {
        return ApiConfig.MARKET_ORDER_EVALUATE;
    }

    /**
     * Closes the order detail screen after a review is saved.
     */
    protected void finishOrderDetail() {
        // The static reference is null-checked because the order detail screen
        // may not exist; closing it stops the user from going back to the
        // order it shows.
        if(MarketOrderDetailActivity.activity != null) {
            MarketOrderDetailActivity.activity.finish();
        }
    }

    /**
     * Whether a failed answer is toasted (the network error, or the server's "err"); this screen
     * shows nothing.
     */
    protected boolean showsFailure() {
        return false;
    }
  
}
