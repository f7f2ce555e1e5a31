/*
 * Shows a group order first from its intent extras and then from the server's detail, which
 * overwrites the state, delivery type and amount owed and sets which actions are shown. initIntent
 * fills orderid, condition and distributiontype; initView shows the state and delivery type,
 * applies showActions, and starts getOrderDetail. setDetail stores cost and re-applies showActions
 * for the state the server returns. The pay button therefore does nothing until the detail has
 * loaded. Cancel asks for confirmation, posts the cancel request, and on success finishes with
 * RESULT_OK.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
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
 * 团购订单详情: one of the buyer's group orders (MY_GROUP_DETAIL), opened from the order list with
 * "orderid" (the purchase id), "condition" (the state text) and "distributiontype". An unpaid
 * order can be paid or cancelled here; an order waiting for its review opens GroupEvaluateAct
 * from its group-buy row.
 */
public class CGroupDetailActivity extends BaseActivity {
    /**
     * The last detail screen opened, until it is destroyed; GroupEvaluateAct closes it after a
     * review is sent.
     */
    public static CGroupDetailActivity activity;

    /**
     * Sent unchanged to the detail and cancel requests; the cashier receives it with
     * CommonString.TG() put in front.
     */
    private String orderid;
    /**
     * Starts as the intent's text and is replaced by the detail's "condition"; it decides the
     * bottom bar and whether the review button appears.
     */
    private String condition;
    private String distributiontype;
    /**
     * What is still owed, from the detail; the pay button hands it to the cashier.
     */
    private String cost;

    /**
     * android.text.ClipboardManager; the copy button writes the shown purchase number into it.
     */
    private ClipboardManager cm;
    private TextView tv_state;
    private TextView tv_pay;
    private TextView tv_cancle;
    private TextView tv_copy_code;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_user_name;
    private TextView tv_customer_phone;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private TextView tv_type;
    private TextView tv_distribution_mode;
    private TextView tv_deliveryfee;
    private TextView tv_delive_address;
    private TextView tv_delive_address_hint;
    private TextView tv_usetime_hint;
    private TextView tv_usetime;
    private LinearLayout ll_orders;
    private LinearLayout ll_hint;
    private RelativeLayout rr_bottom;
    private RelativeLayout rr_deliveryfee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so the static reference exists as soon as the
        // screen is created.
        activity = this;
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_market_order_detail);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this screen, so destroying an older screen does
        // not unregister a newer one opened after it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        orderid = getIntent().getStringExtra("orderid");
        condition = getIntent().getStringExtra("condition");
        distributiontype = getIntent().getStringExtra("distributiontype");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_distribution_mode = (TextView) findViewById(R.id.tv_distribution_mode);
        tv_deliveryfee = (TextView) findViewById(R.id.tv_deliveryfee);
        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);
        rr_deliveryfee = (RelativeLayout) findViewById(R.id.rr_deliveryfee);
        // Shows the intent's values right away; setDetail overwrites them once the detail arrives.
        tv_state.setText(condition);
        tv_distribution_mode.setText(distributiontype);
        showActions();
        getOrderDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
    }

    /**
     * Pay and cancel only while the order waits for payment; otherwise the bottom bar is hidden.
     */
    private void showActions() {
        if ("待付款".equals(condition)) {
            rr_bottom.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_hint.setVisibility(View.VISIBLE);
        } else {
            rr_bottom.setVisibility(View.GONE);
            ll_hint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repay:
                // cost is null until setDetail has run, so a tap before the detail loads is
                // ignored; after that it must be a numeric string, because it goes to the cashier
                // as a float extra named "data".
                if (cost == null) {
                    break;
                }
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                // Type "group" marks this as a group-buy payment for WXPayEntryActivity.
                intent.putExtra(CommonString.TYPE, "group");
                intent.putExtra("orderid", CommonString.TG() + orderid);
                intent.putExtra("data", Float.parseFloat(cost));
                startActivity(intent);
                break;
            case R.id.tv_cancle:
                // The negative button has no listener and only closes the dialog; the positive
                // button starts the cancel request.
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("是否确定取消订单？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancleOrder();
                            }
                        }).show();
                break;
            case R.id.tv_copy_code:
                // Copies the purchase number shown from the detail's "purchaseno", not orderid;
                // before the detail loads it copies whatever tv_code holds.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
        }
    }

    private void cancleOrder() {
        // Posts only uid and orderid, showing the loading dialog from subscription until a result
        // or error arrives.
        Observable.just(ApiConfig.GROUP_CANCLE_ORDER)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("orderid", orderid);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // A null result means the request or the JSON parse failed in map.
                            if (jsonObject == null) {
                                showToast("取消订单失败");
                                return;
                            }
                            if ("1".equals(jsonObject.getString("sta"))) {
                                showToast("取消订单成功");
                                // RESULT_OK lets a caller that started this screen for a result
                                // know the order changed, and finish closes the detail.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            } else {
                                // optString is used so a reply without "err" still shows a toast
                                // instead of throwing.
                                showToast(jsonObject.optString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取团购订单详情
     */
    private void getOrderDetail() {
        // Posts uid, tok and orderid, shows the loading dialog from subscription, and is bound to
        // the lifecycle, so a result arriving after the screen ends is not delivered.
        Observable.just(ApiConfig.MY_GROUP_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            params.put("orderid", orderid);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject == null) {
                                showToast("获取订单详情失败");
                                return;
                            }
                            if ("1".equals(jsonObject.getString("sta"))) {
                                // The detail is a single object under "list"; any key missing from
                                // it makes setDetail throw, and the catch below only logs it.
                                setDetail(jsonObject.getJSONObject("list"));
                            } else {
                                showToast(jsonObject.optString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills every view from the detail with getString, which throws on a missing key; views set
     * before that key keep their new values and the rest keep their old ones.
     */
    private void setDetail(final JSONObject list) throws Exception {
        // The server's state replaces the intent's and showActions runs again, so the pay and
        // cancel bar follows the current state.
        condition = list.getString("condition");
        tv_state.setText(condition);
        showActions();
        // Kept as text; it is parsed only when the pay button is tapped.
        cost = list.getString("cost");
        distributiontype = list.getString("distributiontype");
        tv_code.setText(list.getString("purchaseno"));
        tv_date.setText(list.getString("time"));
        tv_name.setText(list.getString("name"));
        tv_phone.setText(list.getString("tel"));
        tv_address.setText(list.getString("location"));
        // The buyer block repeats the same "name" and "tel" values shown in the contact block
        // above.
        tv_user_name.setText(list.getString("name"));
        tv_customer_phone.setText(list.getString("tel"));
        tv_type.setText(list.getString("moldtype"));
        tv_distribution_mode.setText(distributiontype);
        // Delivered orders show where and when they are brought, pickup orders where and when
        // they are fetched. Service orders have neither: they show the coupon code the merchant
        // checks.
        if ("商家自送".equals(distributiontype)) {
            tv_delive_address_hint.setText("配送地址");
            tv_delive_address.setText(list.getString("location"));
            tv_usetime_hint.setText("期望配送时间");
            tv_usetime.setText(list.getString("timearea"));
        } else if ("上门自提".equals(distributiontype)) {
            tv_delive_address_hint.setText("自提地点");
            tv_delive_address.setText(list.getString("place"));
            tv_usetime_hint.setText("期望自提时间");
            tv_usetime.setText(list.getString("timearea"));
        } else {
            // Any other delivery type shows the "code" value and hides the whole row that holds
            // tv_usetime by hiding its parent, which nothing shown here makes visible again.
            tv_delive_address_hint.setText("券码");
            tv_delive_address.setText(list.getString("code"));
            ((View) tv_usetime.getParent()).setVisibility(View.GONE);
        }
        // The fee row is shown only for a nonzero fee; zero leaves it as the layout has it.
        // Example: "5" is shown as "￥5.00".
        float deliveryfee = Float.parseFloat(list.getString("deliveryfee"));
        if (deliveryfee != 0) {
            rr_deliveryfee.setVisibility(View.VISIBLE);
            tv_deliveryfee.setText("￥" + String.format("%.2f", deliveryfee));
        }
        // The total shown includes delivery: a "total" of "30" with a fee of 5 shows "￥35.00".
        tv_total_money.setText("￥" + String.format("%.2f", Float.parseFloat(list.getString("total")) + deliveryfee));

        // The one row of the order: the group-buy bought, its price and number.
        ll_orders.removeAllViews();
        // Inflated without a parent, then added to ll_orders at the end, after every field is
        // filled.
        View mView = View.inflate(this, R.layout.item_market_order_detail, null);
        ImageView iv_icon = (ImageView) mView.findViewById(R.id.iv_icon);
        TextView tv_money = (TextView) mView.findViewById(R.id.tv_money);
        TextView tv_good_name = (TextView) mView.findViewById(R.id.tv_good_name);
        TextView tv_evaluate = (TextView) mView.findViewById(R.id.tv_evaluate);
        Glide.with(this).load("http://" + list.getString("image").split(",")[0])
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
        tv_good_name.setText(list.getString("groupname"));
        // Unit price and count side by side, not multiplied: "9.9" and "2" show "￥9.9x2".
        tv_money.setText(String.format("￥%sx%s", list.getString("groupprice"), list.getString("number")));
        tv_good_num.setText("商品清单（" + list.getString("number") + "件商品）");
        // The review button appears only for orders waiting for a review; it passes orderid,
        // buying_id and the detail's uid, read with optString so a missing key does not throw.
        if ("待评价".equals(condition)) {
            tv_evaluate.setVisibility(View.VISIBLE);
            tv_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CGroupDetailActivity.this, GroupEvaluateAct.class);
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("buying_id", list.optString("buying_id"));
                    intent.putExtra("user_id", list.optString("uid"));
                    startActivity(intent);
                }
            });
        }
        // removeAllViews above keeps a single row even if the detail is filled again.
        ll_orders.addView(mView);
    }
}
