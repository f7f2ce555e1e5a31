/*
 * Shows one market order passed in as the "data" parcelable extra, then fetches its full detail
 * from the server and fills the header fields and a list of goods rows. initView decides which
 * bottom actions stay visible from the order's state codes and then starts getOrderDetail. The pay
 * button hands off to WXPayEntryActivity, and the cancel button goes through a confirmation dialog
 * to cancleOrders. Both network calls post on an io thread and return to the main thread for UI
 * work, showing the base loading dialog meanwhile. The order bean read in initView is shared by
 * every later handler, so it must be present before any click arrives.
 */
package com.evdevan.makerspace.activity;

import android.content.Context;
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

public class DaPengMarketOrderDetailActivity extends BaseActivity {
    private TextView tv_type;
    private TextView tv_usetime_hint;
    private TextView tv_usetime;
    private TextView tv_delive_address_hint;
    private TextView tv_delive_address;
    private TextView tv_state;
    private TextView tv_pay;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private TextView tv_cancle;
    private TextView tv_copy_code;
    /**
     * Platform clipboard, used only to copy the displayed order number.
     */
    private ClipboardManager cm;
    /**
     * Order handed over by the caller; its id keys both server requests and its coupon string sets
     * the payment amount.
     */
    private OrderMarketBean orderMarketBean;
    /**
     * Static reference set to the most recently created instance in onCreate.
     */
    public static DaPengMarketOrderDetailActivity activity;
    private LinearLayout ll_orders;
    /**
     * Bottom bar holding pay and cancel; every branch below except the unpaid one hides it, and an
     * unmatched state leaves it as the layout defines.
     */
    private RelativeLayout rr_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);// 获取系统剪贴板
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
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        // Must be read before the state branches below, which dereference it; a missing "data"
        // extra makes them throw.
        orderMarketBean = getIntent().getParcelableExtra("data");
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_bottom= (RelativeLayout) findViewById(R.id.rr_bottom);
        // The label combines state, usestate and pjstate: state "1" is unpaid and reveals pay and
        // cancel, "4" is cancelled, and "2" splits further by usestate and pjstate. Order matters:
        // state "2" with usestate "-1" is only reached after the earlier state "2" branches fail.
        if ("1".equals(orderMarketBean.getState())) {
            tv_state.setText("待支付");
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);

        } else if ("2".equals(orderMarketBean.getState())&&"1".equals(orderMarketBean.getUsestate())) {
            tv_state.setText("待收货");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState())&&"2".equals(orderMarketBean.getUsestate())&&"2".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("待评价");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState())&&"2".equals(orderMarketBean.getUsestate())&&"1".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("已评价");
            rr_bottom.setVisibility(View.GONE);
        } else if ("4".equals(orderMarketBean.getState())) {
            tv_state.setText("已取消");
            rr_bottom.setVisibility(View.GONE);
        }else if("-1".equals(orderMarketBean.getUsestate())&&"2".equals(orderMarketBean.getState())){
            tv_state.setText("未发货");
            rr_bottom.setVisibility(View.GONE);
        }
        // Overwrites whatever label the branches set with the bean's condition text, so the
        // branches only decide bar and button visibility. The goods rows later compare this label
        // with "待评价".
        tv_state.setText(orderMarketBean.getCondition());
        // Runs after every view is bound because its callback writes into them.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The payment screen gets the type "dpgoods", the order id prefixed by
            // CommonString.DPLS(), and the coupon string parsed as a float; a non-numeric coupon
            // throws NumberFormatException here.
            case R.id.tv_repay:
                Intent intent= new Intent(this,WXPayEntryActivity.class);
                intent.putExtra(CommonString.TYPE,"dpgoods");
                intent.putExtra("orderid",CommonString.DPLS()+orderMarketBean.getId());
                intent.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()));
                startActivity(intent);
                break;
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:
                // Copies whatever order number getOrderDetail wrote into tv_code; before the
                // detail arrives this is the layout's default text.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;

        }
    }

    /**
     * Only the positive button triggers the cancel request; the negative button just closes the
     * dialog.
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
            }).show();
    }

    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        // Shows the loading dialog on subscribe, posts uid, shop id and settlement id on an io
        // thread, then handles the JSON reply on the main thread.
        Observable.just(ApiConfig.DAPENG_CANCLE_ORDERS)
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
                    // Stays null if the post or JSON parsing fails, so the exception is only
                    // printed and onNext receives null rather than onError firing.
                    JSONObject jo = null;
                    try {
                        HashMap<String, String> info = new HashMap<>();
                        info.put("uid", preferenceConfig.getUid());
                        // shopid is read from DapengMarketActivity's static field, which must
                        // already hold the current shop.
                        info.put("shopid", DapengMarketActivity.shopId);
                        info.put("settlementid", orderMarketBean.getId());
                        jo = new JSONObject(OkHttpClientManager.post(s, info));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return jo;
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
                public void onNext(JSONObject s) {
                    try {
                        dismissDialog();
                        if (s == null) {
                            showToast("取消订单失败，请检查网络");
                        }
                        if (s != null) {
                            // Only sta "1" counts as success; any other reply closes the loading
                            // dialog silently and leaves the screen open.
                            if("1".equals(s.getString("sta"))){
                                showToast("取消订单成功");
                                Intent pay = new Intent();
                                // RESULT_OK tells a caller that started this screen for a result
                                // that the order was cancelled.
                                setResult(RESULT_OK, pay);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    private void getOrderDetail() {
        // Same request shape as cancleOrders, but against the detail endpoint, and composed with
        // the base class's bindToLifecycle transformer before the thread switch.
        Observable.just(ApiConfig.DAPENG_MARKET_ORDER_DETAIL)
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
                    // Null on any request or parse failure, which makes onNext skip every UI
                    // update and show a failure toast.
                    JSONObject jo = null;
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("shopid", DapengMarketActivity.shopId);
                        params.put("uid", preferenceConfig.getUid());
                        params.put("settlementid", orderMarketBean.getId());
                        jo = new JSONObject(OkHttpClientManager.post(s, params));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return jo;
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
                        if (jsonObject != null) {
                            if ("1".equals(jsonObject.getString("sta"))) {

                                // Every field comes from the "settlement" object; a missing key
                                // throws JSONException, caught below, so fields filled before it
                                // keep their new text and the rest keep their old text.
                                tv_code.setText(jsonObject.getJSONObject("settlement").getString("settlementno"));
                                tv_name.setText(jsonObject.getJSONObject("settlement").getString("name"));
                                tv_phone.setText(jsonObject.getJSONObject("settlement").getString("tel"));
                                tv_address.setText(jsonObject.getJSONObject("settlement").getString("location"));
                                tv_date.setText(jsonObject.getJSONObject("settlement").getString("time"));
                                tv_total_money.setText("￥" + jsonObject.getJSONObject("settlement").getString("total"));
                                JSONArray jsonArray = jsonObject.getJSONObject("settlement").getJSONArray("list");
                                // Sums the "number" of every goods row; rows with numbers "2" and
                                // "3" make the heading read 商品清单（5件商品）.
                                int goodNum = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject order = jsonArray.getJSONObject(i);
                                    // Each goods row is inflated fresh and appended to ll_orders;
                                    // rows are only ever added here, never cleared.
                                    View view = View.inflate(DaPengMarketOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                                    // Tests the label set at the end of initView, which is the
                                    // bean's condition text. Only when it equals "待评价" does the
                                    // row show the evaluate hint and open
                                    // DaPengMarketEvaluateActivity with the row index and the
                                    // whole order.
                                    if(tv_state.getText().toString().equals("待评价")){
                                        tv_evaluate.setVisibility(View.VISIBLE);
                                        // Copies the loop index into a final local so the
                                        // anonymous listener can capture it.
                                        final int finalI = i;
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent=new Intent(DaPengMarketOrderDetailActivity.this,DaPengMarketEvaluateActivity.class);
                                                intent.putExtra("position", finalI);
                                                intent.putExtra("data",orderMarketBean);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    // parseInt throws NumberFormatException on a non-integer
                                    // count, which aborts the remaining rows and the labels after
                                    // the loop.
                                    goodNum += Integer.parseInt(order.getString("number"));

                                    Glide.with(App.getAppContext())
                                        .load("http://" + order.getJSONObject("spnr").getString("sptp"))
                                        .error(R.drawable.defaut_bg)
                                        .placeholder(R.drawable.defaut_bg)
                                        .dontAnimate()
                                        .into(iv_icon);
                                    // Formats price and count, e.g. price "9.90" with number "2"
                                    // gives ￥9.90x2.
                                    tv_money.setText(String.format("￥%sx%s", order.getString("price"), order.getString("number")));
                                    tv_good_name.setText(order.getJSONObject("spnr").getString("spmc"));
                                    ll_orders.addView(view);
                                }
                                tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");

                                tv_type.setText(jsonObject.getJSONObject("settlement").getString("moldtype"));
                                // The delivery type picks the labels. For "自由送" the address is the
                                // order's location and the time is the delivery window. For "自由取"
                                // the address is the pickup "place". Any other type leaves both
                                // hints and values as the layout defines, while tv_type still
                                // shows the raw type.
                                if ("自由送".equals(jsonObject.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("配送地址");
                                    tv_delive_address.setText(jsonObject.getJSONObject("settlement").getString("location"));
                                    tv_usetime_hint.setText("期望配送时间");
                                    tv_usetime.setText(jsonObject.getJSONObject("settlement").getString("timearea"));
                                } else if ("自由取".equals(jsonObject.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("自提地点");
                                    tv_delive_address.setText(jsonObject.getJSONObject("settlement").getString("place"));
                                    tv_usetime_hint.setText("期望自提时间");
                                    tv_usetime.setText(jsonObject.getJSONObject("settlement").getString("timearea"));
                                }

                            }
                        } else {
                            showToast("获取订单详情失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

}
