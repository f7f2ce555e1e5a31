/*
 * Shows one goods order received in the launching intent under "data", then fetches the order's
 * full details from the server and fills the screen with them. initView binds the views, chooses
 * the bottom action bar from the order's state codes, and starts the detail request. initLisener
 * relies on those bound views, so it must run after initView. onClick routes to payment, to a
 * cancel confirmation, or to copying the order number. Both network calls post on an io thread,
 * return to the main thread for UI work, and report a failed request as a null JSON result rather
 * than an error.
 */
package com.evdevan.makerspace.market.activity;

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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商品订单详情
 */
public class MarketOrderDetailActivity extends BaseActivity {
    /**
     * Set to the most recently created instance in onCreate. Cleared in onDestroy while it still
     * points to that instance.
     */
    public static MarketOrderDetailActivity activity;
    /**
     * Delivery-fee row; it is made visible only when the detail response reports a nonzero fee.
     */
    private RelativeLayout rr_deliveryfee;
    /**
     * Kept so onDestroy can unsubscribe the cancel request, which has no lifecycle binding of its
     * own (getOrderDetail uses bindToLifecycle instead).
     */
    private Subscription cancelSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so other code can reach the live screen through the static field.
        activity=this;
        // Obtained before the layout is set; it is used only by the copy-order-number button.
        cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_market_order_detail);

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late cancel response from toasting, setting a result or finishing
        // a screen that is already destroyed.
        if (cancelSubscription != null) {
            cancelSubscription.unsubscribe();
        }
        // Cleared only when it still points to this instance, so a newer instance that has already
        // replaced it is not wiped.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private ClipboardManager cm;
    private TextView tv_state;
    private TextView tv_pay;
    private OrderMarketBean orderMarketBean;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_total_money;
    private TextView tv_cancle;
    private TextView tv_copy_code;
    private TextView tv_good_num;
    private LinearLayout ll_orders;
    private LinearLayout ll_hint;
    private RelativeLayout rr_bottom;
    private TextView tv_type;
    private TextView tv_deliveryfee;
    //自由送，自由取，配送地址，自提地点
    private TextView tv_delive_address;
    private TextView tv_delive_address_hint;
    private TextView tv_usetime_hint;
    private TextView tv_usetime;

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        tv_type =  (TextView) findViewById(R.id.tv_type);
        tv_deliveryfee =  (TextView) findViewById(R.id.tv_deliveryfee);
        rr_deliveryfee =  (RelativeLayout) findViewById(R.id.rr_deliveryfee);
        // The order must be present: every state check below dereferences it, so a missing extra
        // throws NullPointerException here.
        orderMarketBean = getIntent().getParcelableExtra("data");
        tv_delive_address =  (TextView) findViewById(R.id.tv_delive_address);
        tv_delive_address_hint =  (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_usetime_hint =  (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime =  (TextView) findViewById(R.id.tv_usetime);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date =  (TextView) findViewById(R.id.tv_date);
        tv_code =  (TextView) findViewById(R.id.tv_code);
        tv_name =  (TextView) findViewById(R.id.tv_name);
        tv_address =  (TextView) findViewById(R.id.tv_address);
        tv_phone =  (TextView) findViewById(R.id.tv_phone);
        tv_total_money =  (TextView) findViewById(R.id.tv_total_money);
        tv_good_num =  (TextView) findViewById(R.id.tv_good_num);
        tv_cancle =  (TextView) findViewById(R.id.tv_cancle);
        tv_copy_code =  (TextView) findViewById(R.id.tv_copy_code);
        ll_orders =  (LinearLayout) findViewById(R.id.ll_orders);
        ll_hint =  (LinearLayout) findViewById(R.id.ll_hint);
        rr_bottom =  (RelativeLayout) findViewById(R.id.rr_bottom);

        // State "1" shows pay, cancel and the hint. Each other listed combination hides the whole
        // bottom bar, for example state "2", usestate "2", pjstate "1". Any combination not listed
        // keeps the layout's own visibility.
        if("1".equals(orderMarketBean.getState())){
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_hint.setVisibility(View.VISIBLE);
        }else if("2".equals(orderMarketBean.getState())&&"1".equals(orderMarketBean.getUsestate())){
            rr_bottom.setVisibility(View.GONE);
        }else if("2".equals(orderMarketBean.getState())&&"2".equals(orderMarketBean.getUsestate())&&"2".equals(orderMarketBean.getPjstate())){
            rr_bottom.setVisibility(View.GONE);
        }else if("2".equals(orderMarketBean.getState())&&"2".equals(orderMarketBean.getUsestate())&&"1".equals(orderMarketBean.getPjstate())){
            rr_bottom.setVisibility(View.GONE);
        }else if("4".equals(orderMarketBean.getState())){
            rr_bottom.setVisibility(View.GONE);
        }else if("-1".equals(orderMarketBean.getUsestate())&&"2".equals(orderMarketBean.getState())){
            rr_bottom.setVisibility(View.GONE);
        }
        // This text is compared with "待评价" when the item rows are built, to decide whether tapping
        // a row opens evaluation.
        tv_state.setText(orderMarketBean.getCondition());
        // Called last so every view is bound before the response can fill it.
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
            case R.id.tv_repay:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra(CommonString.TYPE, "goods");//判断跳转页为商品商城支付
                // The order id is sent with the CommonString.LS() prefix in front of the bean's
                // id.
                intent.putExtra("orderid", CommonString.LS()+orderMarketBean.getId());
                // A missing or non-numeric delivery fee is logged and treated as 0.
                float deliveryfee = 0f ;
                try {
                    deliveryfee = Float.parseFloat(orderMarketBean.getDeliveryfee());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The amount passed on is coupon plus delivery fee, e.g. coupon "12.5" and fee "3"
                // give 15.5f.
                intent.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()) +deliveryfee);
                startActivity(intent);
                break;
            case R.id.tv_cancle:
                //取消订单
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:
                // Copies whatever tv_code currently shows, which is the settlementno once the
                // detail response has filled it.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
        }
    }
    /**
     * The negative button has no listener, so it only dismisses; the cancel request is sent only
     * from the positive button.
     */
    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @Override
                  public void onClick(DialogInterface dialog, int which) {
                      cancleOrders( orderMarketBean);
                  }})
                  .show();
    }
    /**
     * Posts uid and settlementid to the cancel endpoint; on sta "1" it finishes this screen with
     * RESULT_OK.
     */
    private void cancleOrders(final OrderMarketBean item){
        // The subscription is stored for onDestroy; a second cancel replaces the stored reference.
        cancelSubscription = Observable.just(ApiConfig.CANCLE_ORDERS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the thread that subscribes, which is the main thread because
                        // this starts from a dialog click, so the loading dialog is shown there.
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Any exception leaves this null, so failures reach onNext as null instead
                        // of reaching onError.
                        JSONObject jsonObject=null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", item.getId());
                            String data = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(data);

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
                            // The dialog is dismissed here as well as in onCompleted/onError, so
                            // it closes as soon as the result arrives.
                            dismissDialog();
                            if(null != jsonObject){
                                String sta = jsonObject.getString("sta");
                                // Only sta "1" counts as success; any other sta leaves the screen
                                // open without a message.
                                if("1".equals(sta)){
                                    showToast("取消订单成功");
                                    Intent mIntent = new Intent();
                                    // The empty result intent only tells the launching screen that
                                    // the cancel succeeded.
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }
                            }else{
                                // Reached only for a null result, meaning the post or the parse
                                // failed.
                                showToast("取消订单失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 获取订单详情
     */
    private void getOrderDetail() {
        // Posts uid and the order's settlementid and fills the header, item rows, delivery section
        // and fee from the "settlement" object.
        Observable.just(ApiConfig.MARKET_ORDER_DETAIL)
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
                        // As in cancleOrders, a failure is emitted as null and onNext shows a
                        // toast for it.
                        JSONObject jsonObject=null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());
                            String data = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(data);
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
                            if(null != jsonObject){
                                String sta = jsonObject.getString("sta");
                                if("1".equals(sta)){
                                    tv_code.setText(jsonObject.getJSONObject("settlement").getString("settlementno"));
                                    tv_name.setText(jsonObject.getJSONObject("settlement").getString("name"));
                                    tv_phone.setText(jsonObject.getJSONObject("settlement").getString("tel"));
                                    tv_address.setText(jsonObject.getJSONObject("settlement").getString("location"));
                                    tv_date.setText(jsonObject.getJSONObject("settlement").getString("time"));
                                    tv_total_money.setText("￥"+jsonObject.getJSONObject("settlement").getString("total"));
                                    // Each list entry inflates one row that is appended to
                                    // ll_orders; calling this again would add a second set of
                                    // rows.
                                    JSONArray array = jsonObject.getJSONObject("settlement").getJSONArray("list");
                                    int goodNum = 0;
                                    for (int i = 0; i < array.length(); i++) {
                                        // The row index is copied into a final local so the click
                                        // listener can pass it as "position".
                                        final int finalI = i;
                                        final JSONObject json = array.getJSONObject(finalI);
                                        View mView = View.inflate(MarketOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                        ImageView iv_icon = (ImageView) mView.findViewById(R.id.iv_icon);
                                        TextView tv_money = (TextView) mView.findViewById(R.id.tv_money);
                                        TextView tv_good_name = (TextView) mView.findViewById(R.id.tv_good_name);
                                        TextView tv_evaluate = (TextView) mView.findViewById(R.id.tv_evaluate);
                                        // Only when the status text is "待评价" do rows show the
                                        // evaluate label and open MarketEvaluateActivity with the
                                        // row index and the whole order bean.
                                        if (tv_state.getText().toString().equals("待评价")) {
                                            tv_evaluate.setVisibility(View.VISIBLE);
                                            mView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(MarketOrderDetailActivity.this,MarketEvaluateActivity.class);
                                                    intent.putExtra("position",finalI);
                                                    intent.putExtra("data",orderMarketBean);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                        // Sums item quantities, e.g. entries with number "2" and
                                        // "3" give 5 and the header "商品清单（5件商品）". A non-integer
                                        // number throws to the outer catch, which stops adding the
                                        // remaining rows.
                                        goodNum += Integer.parseInt(json.getString("number"));
                                        Glide.with(MarketOrderDetailActivity.this)
                                                .load("http://" + json.getJSONObject("spnr").getString("sptp"))
                                                .error(R.drawable.defaut_bg)
                                                .placeholder(R.drawable.defaut_bg)
                                                .dontAnimate()
                                                .into(iv_icon);
                                        // Renders price and quantity, e.g. price "9.9" and number
                                        // "2" give "￥9.9x2".
                                        tv_money.setText(String.format("￥%sx%s",json.getString("price"),json.getString("number")));
                                        tv_good_name.setText(json.getJSONObject("spnr").getString("spmc"));
                                        ll_orders.addView(mView);
                                    }
                                    tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                                    //自由送，自由取，配送地址，自提地址
                                    tv_type.setText(jsonObject.getJSONObject("settlement").getString("moldtype"));
                                    // "自由送" shows the delivery address and time window, and "自由取"
                                    // shows the pickup place and time window. Any other type
                                    // leaves the four views as the layout defines them.
                                    if ("自由送".equals(jsonObject.getJSONObject("settlement").getString("moldtype"))){
                                        tv_delive_address_hint.setText("配送地址");
                                        //地址
                                        tv_delive_address.setText(jsonObject.getJSONObject("settlement").getString("location"));
                                        tv_usetime_hint.setText("期望配送时间");
                                        //时间
                                        tv_usetime.setText(jsonObject.getJSONObject("settlement").getString("timearea"));

                                    }else if ("自由取".equals(jsonObject.getJSONObject("settlement").getString("moldtype"))){
                                        tv_delive_address_hint.setText("自提地点");
                                        //地址
                                        tv_delive_address.setText(jsonObject.getJSONObject("settlement").getString("place"));
                                        tv_usetime_hint.setText("期望自提时间");
                                        //时间
                                        tv_usetime.setText( jsonObject.getJSONObject("settlement").getString("timearea"));

                                    }
                                    // A zero fee keeps the row hidden. Otherwise it is shown with
                                    // two decimals, e.g. 3 gives "￥3.00". Format follows the
                                    // default locale.
                                    Float deliveryfee = Float.parseFloat(jsonObject.getJSONObject("settlement").getString("deliveryfee"));
                                    if (deliveryfee!= 0){
                                        rr_deliveryfee.setVisibility(View.VISIBLE);
                                        tv_deliveryfee.setText("￥" + String.format("%.2f", deliveryfee));
                                    }
                                }
                            }else{
                                showToast("获取订单详情失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
