/*
 * Shows the details of one free-shopping order, passed in as an OrderMarketBean parcelable under
 * "data". initView first sets the visibility of the pay, cancel, QR and bottom-bar views from the
 * order's state, pjstate, condition and moldtype, then calls getOrderDetail. getOrderDetail posts
 * uid, checkoutid and shopid on an IO thread. Back on the main thread it fills in the order
 * number, time, total including any bag, one inflated row per item, and a QR code built from the
 * checkout id. Cancelling asks for confirmation, then posts a cancel request that finishes with
 * RESULT_OK on success. Both requests read DapengMarketActivity.shopId.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.fragment.FreeEvaluateActivity;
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

public class DaPengFreeOrderDetailActivity extends BaseActivity {
    private RelativeLayout rr_package;
    private TextView tv_package, tv_package_money, tv_ordertype;
    private TextView tv_state, tv_pay, tv_code, tv_date, tv_total_money, tv_cancle;
    private OrderMarketBean orderMarketBean;
    public static DaPengFreeOrderDetailActivity activity;
    private TextView tv_copy_code, tv_good_num;
    private LinearLayout ll_orders;
    /**
     * This is the android.text clipboard type, fetched in onCreate and used only by the copy
     * button.
     */
    private ClipboardManager cm;
    private LinearLayout ll_qrcode;
    private ImageView iv_qrcode, iv_kefu_along;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clipboard service returns android.content.ClipboardManager, which extends
        // android.text.ClipboardManager, so this cast holds.
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_free_orderdetail);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单详情");
        tv_ordertype = findViewById(R.id.tv_ordertype);
        rr_package = findViewById(R.id.rr_package);
        tv_package = findViewById(R.id.tv_package);
        tv_package_money = findViewById(R.id.tv_package_money);
        iv_kefu_along = findViewById(R.id.iv_kefu_along);
        // The red-pack icon replaces the layout image, but it is hidden again for state "1".
        iv_kefu_along.setImageResource(R.mipmap.red_pack);
        // Every later line dereferences this bean, so the activity needs the "data" extra and
        // throws without it.
        orderMarketBean = getIntent().getParcelableExtra("data");
        tv_state = findViewById(R.id.tv_state);
        ll_qrcode = findViewById(R.id.ll_qrcode);
        tv_pay = findViewById(R.id.tv_repay);
        tv_date = findViewById(R.id.tv_date);
        tv_code = findViewById(R.id.tv_code);
        tv_total_money = findViewById(R.id.tv_total_money);
        tv_good_num = findViewById(R.id.tv_good_num);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_copy_code = findViewById(R.id.tv_copy_code);
        ll_orders = findViewById(R.id.ll_orders);
        LinearLayout ll_hint = findViewById(R.id.ll_hint);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        RelativeLayout rr_bottom = findViewById(R.id.rr_bottom);
        // State "1" shows pay and cancel and hides the QR code. Empty bag fields count as no bag;
        // Float.parseFloat throws on a null or non-numeric total or coupon, and nothing in
        // initView catches it.
        if ("1".equals(orderMarketBean.getState())) {
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_qrcode.setVisibility(View.GONE);
            iv_kefu_along.setVisibility(View.GONE);
            // 商品金额加购物袋金额与 coupon 不一致时隐藏取消订单
            if ("1".equals(orderMarketBean.getState())) {
                float total = Float.parseFloat(orderMarketBean.getTotal());
                float coupon = Float.parseFloat(orderMarketBean.getCoupon());
                String shoppingbag = orderMarketBean.getShoppingbag();// 购物袋单价
                String shoppingbagnum = orderMarketBean.getShoppingbagnum(); // 购物袋数量
                float packageMoney = TextUtils.isEmpty(shoppingbag) || TextUtils.isEmpty(shoppingbagnum) ? 0 : Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum);
                // The amounts are compared rounded to the cent. With bag 0.5 x 2 = 1.0 and total 9.0, a
                // coupon of 10.0 keeps cancel visible, while a coupon of 8.0 hides it.
                if (Math.round((packageMoney + total) * 100) != Math.round(coupon * 100)) {
                    tv_cancle.setVisibility(View.GONE);
                }
            }
        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);
            ll_qrcode.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState()) && "1".equals(orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);
            ll_qrcode.setVisibility(View.VISIBLE);
        } else if ("4".equals(orderMarketBean.getState())) {
            ll_qrcode.setVisibility(View.GONE);
            rr_bottom.setVisibility(View.GONE);
        }
        // getOrderDetail reads this text back and compares it with "待评价" to decide whether item
        // rows get an evaluate button.
        tv_state.setText(orderMarketBean.getCondition());
        if ("待付款".equals(orderMarketBean.getCondition())) {
            ll_hint.setVisibility(View.VISIBLE);
        }
        // 有订单类型时不显示二维码
        if (!TextUtils.isEmpty(orderMarketBean.getMoldtype())) {
            tv_ordertype.setText(orderMarketBean.getMoldtype());
            ll_qrcode.setVisibility(View.GONE);
        }
        // The request starts only after every view is bound and the bean is read, because the
        // response handler writes into those views and uses the bean's id.
        getOrderDetail();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // All four views route to onClick, which switches on the view id.
        iv_kefu_along.setOnClickListener(this);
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
            case R.id.tv_repay:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra(CommonString.TYPE, "dpmarket");
                // The order id sent to payment is the value of CommonString.WRCSJS() with the
                // bean's id appended. The amount is the coupon parsed as a float, which throws if
                // the coupon is not numeric.
                intent.putExtra("orderid", CommonString.WRCSJS() + orderMarketBean.getId());
                intent.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()));
                startActivity(intent);
                break;
            case R.id.tv_copy_code:
                // This copies whatever tv_code shows. That is the settlementno only after
                // getOrderDetail has succeeded; before that it is the layout's text.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
        }
    }

    // 取消订单提示框
    private void alertCancleOrderDialog(OrderMarketBean orderMarketBean) {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否确定取消订单？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The parameter shadows the field but holds the same bean passed in from onClick.
                cancleOrders(orderMarketBean);
            }
        }).show();
    }

    // 取消订单
    private void cancleOrders(OrderMarketBean orderMarketBean) {
        // The loading dialog appears on subscribe. Any request or parse exception becomes a null
        // json, so onNext dismisses the dialog and shows a failure toast.
        Observable.just(ApiConfig.DAPENG_FREE_CANCLE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("shopid", DapengMarketActivity.shopId);
                    params.put("checkoutid", orderMarketBean.getId());
                    String result = OkHttpClientManager.post(s, params);
                    json = new JSONObject(result);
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
                try {
                    dismissDialog();
                    if (json != null) {
                        String sta = json.getString("sta");
                        // Only sta "1" gives feedback. Any other sta just dismisses the loading
                        // dialog and leaves the screen open with no toast.
                        if ("1".equals(sta)) {
                            showToast("取消订单成功");
                            Intent intent = new Intent();
                            // The empty result intent with RESULT_OK tells a caller that used
                            // startActivityForResult that the order was cancelled.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        showToast("取消订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 获取订单详情
    private void getOrderDetail() {
        Observable.just(ApiConfig.DAPENG_FREE_ORDER_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("checkoutid", orderMarketBean.getId());
                    params.put("shopid", DapengMarketActivity.shopId);
                    String result = OkHttpClientManager.post(s, params);
                    json = new JSONObject(result);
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
            @SuppressLint("SetTextI18n")
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null) {
                        String sta = json.getString("sta");
                        if ("1".equals(sta)) {
                            // 如果有购物袋则展示购物袋订单
                            String shoppingbag = json.getJSONObject("checkout").getString("shoppingbag");// 购物袋单价
                            String shoppingbagnum = json.getJSONObject("checkout").getString("shoppingbagnum"); // 购物袋数量
                            String shoppingbagsize = json.getJSONObject("checkout").getString("shoppingbagsize"); // 购物袋尺码
                            float packageMoney = 0;
                            if (!TextUtils.isEmpty(shoppingbagsize)) {
                                packageMoney = Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum);
                                rr_package.setVisibility(View.VISIBLE);
                                tv_package.setText("购物袋（x" + shoppingbagnum + "）");
                                tv_package_money.setText(String.format("￥%.2f", packageMoney));
                            }
                            tv_code.setText(json.getJSONObject("checkout").getString("settlementno"));
                            tv_date.setText(json.getJSONObject("checkout").getString("time"));
                            // The shown total is the checkout total plus the bag money. For
                            // example, a total of 9.0 with a bag of 1.0 shows "￥10.00", the same
                            // sum initView compares against the coupon.
                            tv_total_money.setText("￥" + String.format("%.2f", Float.parseFloat(json.getJSONObject("checkout").getString("total"))+packageMoney));
                            JSONArray list = json.getJSONObject("checkout").getJSONArray("list");
                            int goodNum = 0;
                            // Each list entry inflates one row that is appended to ll_orders
                            // without clearing it first. getOrderDetail is only called from
                            // initView, so the list is filled once.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                View view = View.inflate(DaPengFreeOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                ImageView iv_icon = view.findViewById(R.id.iv_icon);
                                TextView tv_money = view.findViewById(R.id.tv_money);
                                TextView tv_good_name = view.findViewById(R.id.tv_good_name);
                                TextView tv_evaluate = view.findViewById(R.id.tv_evaluate);
                                // 待评价状态展示评价按钮
                                if (tv_state.getText().toString().equals("待评价")) {
                                    tv_evaluate.setVisibility(View.VISIBLE);
                                    int finalI = i;
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(DaPengFreeOrderDetailActivity.this, FreeEvaluateActivity.class);
                                            intent.putExtra("position",finalI);
                                            intent.putExtra("data", orderMarketBean);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                // This counts quantities, not rows. Rows with number 2 and 3 give
                                // 5, and a non-numeric number throws and falls into the failure
                                // toast.
                                goodNum = goodNum + Integer.parseInt(object.getString("number"));
                                // 展示购买商品列表
                                Glide.with(DaPengFreeOrderDetailActivity.this).load("http://" + object.getJSONObject("spnr").getString("sptp")).error(R.drawable.dp_defaut_bg).placeholder(R.drawable.dp_defaut_bg).dontAnimate().into(iv_icon);
                                // The row shows the price and quantity as returned, for example
                                // "￥3.50x2", without reformatting the price.
                                tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                                tv_good_name.setText(object.getJSONObject("spnr").getString("spmc"));
                                ll_orders.addView(view);
                            }
                            tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                            // 展示二维码
                            Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getJSONObject("checkout").getString("id"), BGAQRCodeUtil.dp2px(DaPengFreeOrderDetailActivity.this, 150), Color.BLACK);
                            iv_qrcode.setImageBitmap(bitmap);
                        } else {
                            showToast("获取订单详情失败");
                        }
                    } else {
                        showToast("获取订单详情失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取订单详情失败");
                }
            }
        });
    }

}
