/*
 * Shows one free-purchase order to the shop and lets the shop confirm pickup, using two POSTs that
 * send the same uid, shop id and order id. initData requests the detail, and setDetail lays out a
 * successful answer. Tapping tv_sure asks for confirmation, then sureGood posts; on success it
 * reloads the detail so the state and button are redrawn. Each request shows the load dialog when
 * subscribed, runs its post on the io scheduler and handles the answer on the main thread,
 * dismissing the dialog on every outcome.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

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

/**
 * 商家查看自由购订单：扫买家的订单二维码（DaPengQrCodeActivity 的 "qrcode" 模式）或点自由购订单列表的一行，
 * "qrcode" 为订单 id。显示订单的商品、购物袋、合计、订单号和时间；已付款未取货的订单可确认收货。
 * 详情和确认接口由 getDetailUrl / getSureUrl 给出，另一家市集可覆盖它们。
 */
public class DaPengBScanFreeOrderDetail extends BaseActivity {
    /**
     * Bound in initView and written by setDetail on each load.
     */
    private TextView tv_state, tv_good_num, tv_package, tv_package_money, tv_total_money, tv_code, tv_date, tv_sure;
    private RelativeLayout rr_package;
    private LinearLayout ll_orders;
    /**
     * The order id read from the scanned code.
     */
    private String qrcode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bscan_free_order);
    }

    protected String getDetailUrl() {
        return ApiConfig.DAPENG_FREE_ORDER_DETAIL;
    }

    protected String getSureUrl() {
        return ApiConfig.DAPENG_FREE_CART_SUREGOOD;
    }

    @Override
    protected void initIntent() {
        // Read once here. Both requests send it as "checkoutid".
        qrcode = getIntent().getStringExtra("qrcode");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        rr_package = (RelativeLayout) findViewById(R.id.rr_package);
        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
    }

    @Override
    protected void initData() {
        getOrderDetail();
    }

    @Override
    protected void initLisener() {
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_sure) {
            // The dialog stands between the tap and sureGood. The null negative listener just
            // closes it.
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认买家已取走商品？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sureGood();
                        }
                    }).show();
        }
    }

    /**
     * Built anew on each call and called inside the io-thread map, so uid and shop id are read
     * from preferences at request time.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", preferenceConfig.getUid());
        params.put("shopid", preferenceConfig.getShopId());
        params.put("checkoutid", qrcode);
        return params;
    }

    private void getOrderDetail() {
        // doOnSubscribe runs before the switch to io, so the dialog is shown on the thread that
        // subscribes.
        Observable.just(getDetailUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    // A network or parse error leaves json null. onNext then does nothing visible,
                    // since it handles only non-null answers.
                    json = new JSONObject(OkHttpClientManager.post(url, params()));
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
                // Dismissing here as well as in onCompleted closes the dialog as soon as the
                // answer is in.
                dismissDialog();
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        setDetail(json.getJSONObject("checkout"));
                    } else if (json != null) {
                        // getString throws when "err" is absent, so such a refusal is only logged.
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A missing key or an unparseable number throws out of here partway, and the fields already
     * set keep their new values. The caller only logs it.
     */
    private void setDetail(JSONObject checkout) throws Exception {
        tv_state.setText(checkout.getString("condition"));
        // Paid ("2") and not yet picked up (usestate "2" once confirmed).
        if ("2".equals(checkout.getString("state")) && !"2".equals(checkout.getString("usestate"))) {
            tv_sure.setVisibility(View.VISIBLE);
        } else {
            tv_sure.setVisibility(View.GONE);
        }
        // Bag money is price times count. For example, shoppingbag "0.5" and shoppingbagnum "2"
        // give 1.0, shown as "￥1.00". It stays 0 when shoppingbagsize is empty.
        float packageMoney = 0;
        if (!TextUtils.isEmpty(checkout.getString("shoppingbagsize"))) {
            packageMoney = Float.parseFloat(checkout.getString("shoppingbag")) * Float.parseFloat(checkout.getString("shoppingbagnum"));
            rr_package.setVisibility(View.VISIBLE);
            tv_package.setText("购物袋（x" + checkout.getString("shoppingbagnum") + "）");
            tv_package_money.setText(String.format("￥%.2f", packageMoney));
        }
        tv_code.setText(checkout.getString("settlementno"));
        tv_date.setText(checkout.getString("time"));
        // Goods and bags, as the buyer's order detail shows it.
        tv_total_money.setText(String.format("￥%.2f", Float.parseFloat(checkout.getString("total")) + packageMoney));
        // Cleared first so that a reload after confirming does not add the rows twice.
        ll_orders.removeAllViews();
        JSONArray list = checkout.getJSONArray("list");
        int goodNum = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.getJSONObject(i);
            View view = View.inflate(this, R.layout.item_market_order_detail, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
            // Counts pieces, not rows: rows with number 2 and 3 give 5件.
            goodNum += Integer.parseInt(object.getString("number"));
            Glide.with(this).load("http://" + object.getJSONObject("spnr").getString("sptp")).error(R.drawable.dp_defaut_bg).placeholder(R.drawable.dp_defaut_bg).dontAnimate().into(iv_icon);
            // Price and count are shown as the server sent them, for example "￥3.5x2", without
            // rounding.
            tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
            tv_good_name.setText(object.getJSONObject("spnr").getString("spmc"));
            ll_orders.addView(view);
        }
        tv_good_num.setText("商品清单（" + goodNum + "件商品）");
    }

    /**
     * 确认收货：买家已在出口取走商品
     */
    private void sureGood() {
        Observable.just(getSureUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    json = new JSONObject(OkHttpClientManager.post(url, params()));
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
                dismissDialog();
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast("确认收货成功");
                        // Reloading redraws the state text and hides the button once usestate
                        // reads "2".
                        getOrderDetail();
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
