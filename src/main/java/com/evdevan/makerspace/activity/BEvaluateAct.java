/*
 * Shows the review left on a group purchase and lets the user post a reply to it. initData reads
 * "orderid" and calls getDatas, which posts the id to URL_GROUP_REPLY on an io thread. Back on the
 * main thread it parses the reply with Gson into a BEvaluateVo and fills in the group name,
 * reviewer avatar and nickname, star rating, text and picture grid. The submit button checks that
 * the reply is not empty, and backInfo posts it with the same order id, closing the screen on
 * success. Both requests show the loading dialog while they run and pass through bindToLifecycle.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evdevan.makerspace.adapter.PictureAdapter;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BEvaluateVo;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BEvaluateAct extends BaseActivity {


    /**
     * Stays "" when the intent has no "orderid". It is sent as "purchase_id" when loading and as
     * "purchaseID" when replying.
     */
    private String orderId="";
    private TextView mTv_groupName_BEvaluate;
    private ImageView mIv_header_itemGroupEvaluate;
    private TextView mTv_name_BEvaluate;
    private RatingBar mRb_BEvaluate;
    private TextView mTv_content_BEvaluate;
    private MyGridView mMgv_BEvaluate;
    private TextView mTv_submit_BEvaluate;
    private EditText mEd_input_BEvaluate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_evaluate);
    }

    @Override
    protected void initView() {
        mTv_groupName_BEvaluate = (TextView) findViewById(R.id.tv_groupName_BEvaluate);
        mIv_header_itemGroupEvaluate = (ImageView) findViewById(R.id.iv_header_itemGroupEvaluate);
        mTv_name_BEvaluate = (TextView) findViewById(R.id.tv_name_BEvaluate);
        mRb_BEvaluate = (RatingBar) findViewById(R.id.rb_BEvaluate);
        mTv_content_BEvaluate = (TextView) findViewById(R.id.tv_content_BEvaluate);
        mMgv_BEvaluate = (MyGridView) findViewById(R.id.mgv_BEvaluate);
        mTv_submit_BEvaluate = (TextView) findViewById(R.id.tv_submit_BEvaluate);
        setMiddleTitle("回复");
        mEd_input_BEvaluate = (EditText) findViewById(R.id.ed_input_BEvaluate);

    }

    @Override
    protected void initData() {
        if(getIntent().hasExtra("orderid")){
            orderId=getIntent().getStringExtra("orderid");
        }
        getDatas();
    }
    private void getDatas() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("tok", preferenceConfig.getToken());
        params.put("uid", preferenceConfig.getUid());
        params.put("purchase_id", orderId);
        Observable.just(ApiConfig.URL_GROUP_REPLY).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // A failed post or parse returns null, which onNext turns into the "网络连接失败" toast.
                JSONObject jsonObject = null;
                try {
                    String result = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject response) {
                try {
                    dismissDialog();
                    // The raw string "sta" is checked first; the parsed value object checks it
                    // again. An error message is shown if either check fails.
                    if (response != null && "1".equals(response.getString("sta"))) {
                        BEvaluateVo goodsCollect = new Gson().fromJson(response.toString(), BEvaluateVo.class);
                        if (goodsCollect.getSta() == 1) {
                            mTv_groupName_BEvaluate.setText("团购名称:"+goodsCollect.getGroupname().getGroupname());
                            Glide.with(App.getAppContext()).load("http://"+goodsCollect.getUser().getPhoto()).
                                 error(R.mipmap.icon_defaute_head).placeholder(R.mipmap.icon_defaute_head).into(mIv_header_itemGroupEvaluate);
                            mTv_name_BEvaluate.setText(goodsCollect.getUser().getNickname());
                            // The rating arrives as a string. A null or empty value shows no stars;
                            // any other value that is not a number throws here, and the fields below
                            // stay unset.
                            mRb_BEvaluate.setRating(TextUtils.isEmpty(goodsCollect.getReview().getAssessment()) ? 0f : Float.parseFloat(goodsCollect.getReview().getAssessment()));
                            mTv_content_BEvaluate.setText(goodsCollect.getReview().getContent());
                            String str_images=goodsCollect.getReview().getImage();
                            if(!TextUtils.isEmpty(str_images)){
                                // The images arrive as one comma-separated string. "a.jpg,b.jpg"
                                // gives two cells, while "a.jpg," gives one, because split drops
                                // trailing empty strings.
                                String[] arrayimage = str_images.split(",");
                                ArrayList<String> images = new ArrayList<>();
                                for (String addres : arrayimage) {
                                    images.add(addres);
                                }
                                mMgv_BEvaluate.setVisibility(View.VISIBLE);
                                PictureAdapter pictureGridAdapter = new PictureAdapter(BEvaluateAct.this, images);
                                mMgv_BEvaluate.setAdapter(pictureGridAdapter);
                            }else{
                                // Without review pictures the grid is hidden and takes no space.
                                mMgv_BEvaluate.setVisibility(View.GONE);
                            }
                        }else{
                            // Shows the "err" text that Gson read into the value object when its
                            // sta is not 1.
                            showToast(goodsCollect.getErr());
                        }
                    } else {
                        // A reply without "err" makes optString return "", so the toast is empty.
                        showToast(response == null ? "网络连接失败" : response.optString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void initLisener() {
        setBackEnable();
        mTv_submit_BEvaluate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit_BEvaluate:
                // An empty reply is rejected before any request or dialog.
                if(TextUtils.isEmpty(mEd_input_BEvaluate.getText().toString())){
                    showToast("回复内容不能为空");
                }else{
                    backInfo();
                }
                break;
        }
    }

    private void backInfo() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("purchaseID", orderId);
        params.put("replycontent", mEd_input_BEvaluate.getText().toString());
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        Observable.just(ApiConfig.URL_GROUP_REPLYEVALUATE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    String result = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject response) {
                try {
                    dismissDialog();
                    // On success the screen shows a toast and closes. Otherwise it stays open with
                    // the typed reply kept, so the user can send it again.
                    if (response != null && "1".equals(response.getString("sta"))) {
                        showToast("提交成功");
                        finish();
                    } else {
                        showToast(response == null ? "网络连接失败" : response.optString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
