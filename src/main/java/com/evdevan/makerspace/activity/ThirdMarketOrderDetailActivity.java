/*
 * Shows one third-party mall order, received as the "data" Parcelable extra, and lets the user pay
 * for it, cancel it or copy its order number. initView reads the order, binds the views and sets
 * the state label and bottom bar from the order's state fields, then calls getOrderDetail. That
 * method posts the uid and order id on an IO thread and, back on the main thread, fills the header
 * fields and adds one inflated row per item from the "settlement" JSON. Paying passes the total
 * plus the delivery fee to WXPayEntryActivity. Cancelling goes through a confirmation dialog to
 * cancleOrders, which returns RESULT_OK and finishes only when "sta" is "1".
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
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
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
 * 第三方商城订单详情
 */
public class ThirdMarketOrderDetailActivity extends BaseActivity {
    private TextView tv_cancle, tv_pay, tv_type, tv_name, tv_phone, tv_address, tv_date, tv_code, tv_user_name, tv_copy_code;
    private TextView tv_total_money, tv_good_num, tv_state;
    private TextView tv_delive_address, tv_usetime_hint, tv_usetime, tv_deliveryfee, tv_distribution_mode;
    private TextView tv_delive_address_hint, tv_customer_phone;
    private RelativeLayout rr_bottom;
    private RelativeLayout rr_deliveryfee;

    /**
     * Set from the intent in initView and read by every click handler and both requests for its
     * id, so it must be non-null before any of them run; a missing extra fails at the first
     * getState call.
     */
    private OrderMarketBean orderMarketBean;
    /**
     * The android.text variant of ClipboardManager, fetched in onCreate and used only by the
     * copy-order-number button.
     */
    private ClipboardManager cm;
    private LinearLayout ll_orders;

    /**
     * Assigned in onCreate and cleared in onDestroy when it still points at the instance being
     * destroyed, so it refers to the most recently created live instance.
     */
    public static ThirdMarketOrderDetailActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_market_order_detail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        orderMarketBean = getIntent().getParcelableExtra("data");

        rr_deliveryfee = (RelativeLayout) findViewById(R.id.rr_deliveryfee);
        tv_deliveryfee = (TextView) findViewById(R.id.tv_deliveryfee);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_distribution_mode = (TextView) findViewById(R.id.tv_distribution_mode);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);

        //1：待付款  2:已付款
        if ("1".equals(orderMarketBean.getState())) {
            tv_state.setText("待支付");
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState()) && "1".equals(orderMarketBean.getUsestate())) {
            tv_state.setText("待收货");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getUsestate()) &&
                "2".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("待评价");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getUsestate()) && "1".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("已评价");
            rr_bottom.setVisibility(View.GONE);
        } else if ("4".equals(orderMarketBean.getState())) {
            tv_state.setText("已取消");
            rr_bottom.setVisibility(View.GONE);
        } else if ("-1".equals(orderMarketBean.getUsestate()) && "2".equals(orderMarketBean.getState())) {
            tv_state.setText("未发货");
            rr_bottom.setVisibility(View.GONE);
        }
        // Replaces whatever label the chain above chose with the order's condition text; the chain
        // still decides the bar's visibility. getOrderDetail compares this final text with "待评价"
        // to decide whether item rows open the evaluation screen, so it is the condition text that
        // enables evaluation.
        tv_state.setText(orderMarketBean.getCondition());
        // Sends the detail request as soon as the views are bound; initView calls it once per
        // creation.
        getOrderDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // All three buttons go to onClick below, which dispatches by view id; tv_pay is bound to
        // R.id.tv_repay, so its case there is tv_repay.
        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:
                // Copies the order number text currently shown; it holds the server value only
                // after getOrderDetail has succeeded.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
            case R.id.tv_repay:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra(CommonString.TYPE, "thirdgoods");
                // The order id is sent with CommonString.LS() in front of it, and the payment
                // screen is told the order kind through CommonString.TYPE.
                intent.putExtra("orderid", CommonString.LS() + orderMarketBean.getId());
                // A missing or non-numeric delivery fee is caught below and counts as 0, so
                // payment still opens with the bare total.
                float deliveryfee = 0;
                try {
                    deliveryfee = Float.parseFloat(orderMarketBean.getDeliveryfee());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The amount is passed as a float sum; for example, total "12.5" and delivery fee
                // "3" give 15.5.
                intent.putExtra("data", Float.parseFloat(orderMarketBean.getTotal()) + deliveryfee);
                startActivity(intent);
                break;
        }
    }

    /**
     * The negative button passes a null listener, so it only closes the dialog. Only the positive
     * button calls cancleOrders with the same order.
     */
    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrders(orderMarketBean);
                    }
                })
                .show();

    }

    /**
     * Posts uid and settlementid to THIRD_CANCLE_ORDERS. The loading dialog opens on subscribe, on
     * the calling main thread. The map step catches every network or JSON failure and emits null,
     * so such failures reach onNext as null and only close the dialog rather than going to
     * onError.
     */
    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        Observable.just(ApiConfig.THIRD_CANCLE_ORDERS)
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
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());
                            String result = OkHttpClientManager.post(s, params);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            if (json != null) {
                                // Only "sta" equal to "1" counts as success; any other value
                                // leaves the screen open with no message.
                                if ("1".equals(json.getString("sta"))) {
                                    showToast("取消订单成功");
                                    Intent intent = new Intent();
                                    // An empty intent with RESULT_OK tells the starting activity,
                                    // through onActivityResult, that the order was cancelled.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Fetches the full order from THIRD_MARKET_ORDER_DETAIL with the same uid and settlementid
     * parameters and the same null-on-failure map as cancleOrders. It then fills the screen from
     * the "settlement" object.
     */
    private void getOrderDetail() {
        Observable.just(ApiConfig.THIRD_MARKET_ORDER_DETAIL)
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
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());
                            String mesg = OkHttpClientManager.post(s, params);
                            json = new JSONObject(mesg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();

                            if (json != null) {
                                // Nothing is filled unless "sta" is "1"; in that case the views
                                // keep their layout text.
                                if ("1".equals(json.getString("sta"))) {
                                    tv_type.setText(json.getJSONObject("settlement").getString("moldtype"));
                                    tv_code.setText(json.getJSONObject("settlement").getString("settlementno"));
                                    tv_name.setText(json.getJSONObject("settlement").getString("name"));
                                    tv_phone.setText(json.getJSONObject("settlement").getString("tel"));
                                    tv_address.setText(json.getJSONObject("settlement").getString("location"));
                                    tv_date.setText(json.getJSONObject("settlement").getString("time"));
                                    tv_total_money.setText("￥" + json.getJSONObject("settlement").getString("total"));
                                    JSONArray listArray = json.getJSONObject("settlement").getJSONArray("list");
                                    int goodNum = 0;
                                    // Each item row is inflated and appended to ll_orders; the
                                    // container is not cleared first.
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject data = listArray.getJSONObject(i);
                                        View view = View.inflate(ThirdMarketOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                        final ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                        TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                        TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                                        // Rows become clickable only when the label set from the
                                        // order's condition reads "待评价"; for other states the
                                        // evaluate marker stays as the item layout sets it.
                                        if (tv_state.getText().toString().equals("待评价")) {
                                            tv_evaluate.setVisibility(View.VISIBLE);
                                            // The loop index is copied to a final local so the
                                            // click listener can capture it. It is sent as
                                            // "position" together with the whole order, so the
                                            // evaluation screen picks the item by index.
                                            final int finalI = i;
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(ThirdMarketOrderDetailActivity.this, ThirdMarketEvaluateActivity.class);
                                                    intent.putExtra("position", finalI);
                                                    intent.putExtra("data", orderMarketBean);
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                        // Sums item quantities, not rows: two rows with number "2"
                                        // and "3" give 5. A non-integer number throws into the
                                        // outer catch, and the remaining rows and fields are not
                                        // filled.
                                        goodNum = goodNum + Integer.parseInt(data.getString("number"));
                                        Glide.with(App.getAppContext())
                                                .load("http://" + data.getJSONObject("spnr").getString("sptp"))
                                                .error(R.drawable.defaut_bg)
                                                .placeholder(R.drawable.defaut_bg)
                                                .dontAnimate()
                                                .into(iv_icon);
                                        // Shows unit price and quantity, for example price "9.90"
                                        // and number "2" give "￥9.90x2".
                                        tv_money.setText(String.format("￥%sx%s", data.getString("price"), data.getString("number")));
                                        tv_good_name.setText(data.getJSONObject("spnr").getString("spmc"));
                                        ll_orders.addView(view);
                                    }

                                    tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");

                                    // Delivery ("自由送") takes address, name and phone from
                                    // location, name and tel. Pickup ("自由取") takes them from
                                    // place, nickname and mobile. Any other moldtype leaves these
                                    // views untouched, and both cases read the time window from
                                    // timearea.
                                    if ("自由送".equals(json.getJSONObject("settlement").getString("moldtype"))) {
                                        tv_delive_address_hint.setText("地址");
                                        tv_delive_address.setText(json.getJSONObject("settlement").getString("location"));
                                        tv_user_name.setText(json.getJSONObject("settlement").getString("name"));
                                        tv_usetime.setText(json.getJSONObject("settlement").getString("timearea"));
                                        tv_customer_phone.setText(json.getJSONObject("settlement").getString("tel"));
                                    } else if ("自由取".equals(json.getJSONObject("settlement").getString("moldtype"))) {
                                        tv_delive_address_hint.setText("自提地点");
                                        tv_user_name.setText(json.getJSONObject("settlement").getString("nickname"));
                                        tv_customer_phone.setText(json.getJSONObject("settlement").getString("mobile"));
                                        tv_delive_address.setText(json.getJSONObject("settlement").getString("place"));
                                        tv_usetime.setText(json.getJSONObject("settlement").getString("timearea"));
                                    }
                                    // The fee row is made visible only for a non-zero fee, shown
                                    // with two decimals: "3" gives "￥3.00". An unparsable fee
                                    // throws, and the distribution mode below is then not set.
                                    float deliveryfee = Float.parseFloat(json.getJSONObject("settlement").getString("deliveryfee"));
                                    if (deliveryfee != 0) {
                                        rr_deliveryfee.setVisibility(View.VISIBLE);
                                        tv_deliveryfee.setText("￥" + String.format("%.2f", deliveryfee));
                                    }
                                    tv_distribution_mode.setText(json.getJSONObject("settlement").getString("distributiontype"));
                                }
                            }
                        } catch (Exception e) {
                            // A missing key or parse error anywhere above stops filling at that
                            // point; fields set before it keep their new values.
                            e.printStackTrace();
                        }
                    }
                });
    }


}
