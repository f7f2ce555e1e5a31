/*
 * Looks up one product by barcode and fills a read-only detail page with it. initData starts
 * getGoodInfo, which posts the barcode and optional shop id on an io thread. Back on the main
 * thread it either binds the parsed RetailBean through setGoodInfo or shows the server's error and
 * closes. The loading dialog shown on subscribe is dismissed on every outcome, including a failed
 * request. setGoodInfo only writes into the views found in initView, so it needs initView to have
 * run first.
 */
package com.evdevan.makerspace.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商品信息：按条码（"code"）获取商品信息；"shopid" 可选，指定商品所属店铺
 */
public class GoodInfoActivity extends BaseActivity {
    private String code;//条码
    private String shopid;//店铺
    private ImageView iv_good_img;
    private TextView tv_good_name, tv_good_price, tv_good_originalprice, tv_good_shop;
    private TextView tv_good_code, tv_good_type, tv_good_unit, tv_good_sales, tv_good_stock, tv_good_remark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_info);
    }

    @Override
    protected void initIntent() {
        code = getIntent().getStringExtra("code");
        shopid = getIntent().getStringExtra("shopid");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("商品信息");
        iv_good_img = (ImageView) findViewById(R.id.iv_good_img);
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        tv_good_originalprice = (TextView) findViewById(R.id.tv_good_originalprice);
        tv_good_shop = (TextView) findViewById(R.id.tv_good_shop);
        tv_good_code = (TextView) findViewById(R.id.tv_good_code);
        tv_good_type = (TextView) findViewById(R.id.tv_good_type);
        tv_good_unit = (TextView) findViewById(R.id.tv_good_unit);
        tv_good_sales = (TextView) findViewById(R.id.tv_good_sales);
        tv_good_stock = (TextView) findViewById(R.id.tv_good_stock);
        tv_good_remark = (TextView) findViewById(R.id.tv_good_remark);
    }

    @Override
    protected void initData() {
        getGoodInfo();
    }

    /**
     * No listeners are needed: the page has nothing to tap.
     */
    @Override
    protected void initLisener() {

    }

    private void getGoodInfo() {
        // doOnSubscribe runs on the subscribing thread, here the UI thread, so the dialog shows
        // before the work moves to the io scheduler.
        Observable.just(ApiConfig.GET_GOODINFO)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Any network or parse failure yields null instead of an error, so onNext,
                        // not onError, receives it.
                        JSONObject result = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("code", code);
                            // A missing shop id is sent as an empty value rather than left out of
                            // the form.
                            map.put("shopid", shopid == null ? "" : shopid);
                            result = new JSONObject(OkHttpClientManager.post(url, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError only dismisses the dialog; the page stays empty with no message.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // A null result from a failed request only closes the dialog and
                            // leaves the page blank.
                            if (json != null) {
                                // sta "1" marks success; the product sits under "list" as a single
                                // object, not an array.
                                if ("1".equals(json.getString("sta"))) {
                                    setGoodInfo(new Gson().fromJson(json.getJSONObject("list").toString(), RetailBean.class));
                                } else {
                                    // 没有该条码的商品：提示后回到扫描界面
                                    showToast(json.getString("err"));
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            // A missing "sta", "list" or "err" key ends here with the page left as
                            // it is.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setGoodInfo(RetailBean retailBean) {
        Glide.with(App.getAppContext()).load("http://" + retailBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_good_img);
        tv_good_name.setText(retailBean.getSpmc());
        tv_good_price.setText("￥" + retailBean.getPrice());
        // With no original price the struck-through field is hidden; otherwise the strike flag is
        // OR-ed into the paint's existing flags so the others are kept.
        if (TextUtils.isEmpty(retailBean.getOriginalprice())) {
            tv_good_originalprice.setVisibility(View.GONE);
        } else {
            tv_good_originalprice.setText("￥" + retailBean.getOriginalprice());
            tv_good_originalprice.getPaint().setFlags(tv_good_originalprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        tv_good_shop.setText("店铺：" + retailBean.getAbbreviation());
        tv_good_code.setText("条码：" + retailBean.getSptm());
        // The category reads "一级 / 二级", or only the first level when the second is empty, e.g.
        // "分类：饮料" or "分类：饮料 / 果汁".
        tv_good_type.setText("分类：" + retailBean.getYjfl() + (TextUtils.isEmpty(retailBean.getEjfl()) ? "" : " / " + retailBean.getEjfl()));
        tv_good_unit.setText("单位：" + retailBean.getXsdw());
        tv_good_sales.setText("销量：" + retailBean.getSpxl());
        tv_good_stock.setText("库存：" + retailBean.getStock());
        // The remark view is made visible only when a remark exists; otherwise it keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(retailBean.getBz())) {
            tv_good_remark.setText(retailBean.getBz());
            tv_good_remark.setVisibility(View.VISIBLE);
        }
    }
}
