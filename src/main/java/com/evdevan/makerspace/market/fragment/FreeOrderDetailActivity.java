/*
 * Shows one free-purchase order that arrives as the "data" Parcelable extra, fetches its full
 * detail from the server, and lets the user pay, cancel, copy the settlement number or open a red
 * packet. initView uses the order state to decide which buttons and whether the QR block are
 * visible, then calls getOrderDetail. That method's main-thread callback fills in the item rows,
 * totals, bag row and QR code, and stores the red-packet fields businesslogo, tip, redbagstate and
 * redbagid. onClick and the handler read those fields later, so the red-packet icon does nothing
 * until the detail response has set redbagstate. Each request is posted on the io scheduler, and
 * its result is handled on the main thread.
 */
package com.evdevan.makerspace.market.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.chaychan.redpacketanimdemo.CustomDialog;
import com.chaychan.redpacketanimdemo.OnRedPacketDialogClickListener;
import com.chaychan.redpacketanimdemo.RedPacketEntity;
import com.chaychan.redpacketanimdemo.RedPacketViewHolder;
import com.evdevan.makerspace.activity.RedPackDetailActivity;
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

public class FreeOrderDetailActivity extends BaseActivity {

    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private LinearLayout ll_orders;
    private OrderMarketBean orderMarketBean;
    private ClipboardManager cm;
    private TextView tv_cancle;
    private ImageView iv_qrcode;
    private LinearLayout ll_qrcode;
    private TextView tv_state;
    private TextView tv_pay;
    private ImageView iv_kefu_along;
    private TextView tv_copy_code;
    private RelativeLayout rr_package;
    private TextView tv_package;
    private TextView tv_package_money;

    private String businesslogo;
    private String tip;
    private CustomDialog mRedPacketDialog;
    private View mRedPacketDialogView;
    private RedPacketViewHolder mRedPacketViewHolder;
    /**
     * A value of "1" shows the unopened red-packet dialog. Any other non-empty value goes straight
     * to the red-packet detail request. It stays null until the order detail response sets it.
     */
    private String redbagstate;
    /**
     * Starts empty, so a handler message that arrives before the response supplies an id does not
     * send a request.
     */
    private String redbagid = "";

    /**
     * Holds the most recent instance. onDestroy clears it only when it still points to that
     * instance, so destroying an older instance does not null out a newer one.
     */
    public static FreeOrderDetailActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // This is the older android.text.ClipboardManager. Its setText replaces the clipboard with
        // plain text.
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_free_orderdetail);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单详情");
        LinearLayout ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        // Every later branch dereferences orderMarketBean, so a missing "data" extra makes
        // initView throw at the state checks below.
        orderMarketBean = getIntent().getParcelableExtra("data");
        rr_package = (RelativeLayout) findViewById(R.id.rr_package);
        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        iv_kefu_along = (ImageView) findViewById(R.id.iv_kefu_along);
        iv_kefu_along.setImageResource(R.mipmap.red_pack);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        RelativeLayout rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);

        // State "1" shows pay and cancel and hides the QR block. State "2" with pjstate "1" or "2"
        // hides the bottom bar and shows the QR block. State "4" hides both. Any other combination
        // keeps the layout's default visibility.
        if ("1".equals(orderMarketBean.getState())) {
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_qrcode.setVisibility(View.GONE);

            if ("1".equals(orderMarketBean.getState())) {
                // Empty bag fields count as no bag. The other fields must parse as floats; a null
                // or non-numeric value throws and stops initView.
                float total = Float.parseFloat(orderMarketBean.getTotal());
                float coupon = Float.parseFloat(orderMarketBean.getCoupon());
                String shoppingbag = orderMarketBean.getShoppingbag();
                String shoppingbagnum = orderMarketBean.getShoppingbagnum();
                // For example, shoppingbag "0.5" and shoppingbagnum "2" give 1.0. If either string
                // is empty the result is 0, and nothing is parsed.
                float packageMoney = TextUtils.isEmpty(shoppingbag) || TextUtils.isEmpty(shoppingbagnum) ? 0 : Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum);
                // Cancel stays visible only when bag cost plus total equals the coupon value
                // to the cent. For example, total 10.0, bag 0.5 x 1 and coupon 10.5 keep it,
                // and any other difference hides it.
                if (Math.round((packageMoney + total) * 100) != Math.round(coupon * 100)) {
                    tv_cancle.setVisibility(View.GONE);
                }
            }
        } else if ("2".equals(orderMarketBean.getState())&&"2".equals(orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);
            ll_qrcode.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState())&&"1".equals(orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);
            ll_qrcode.setVisibility(View.VISIBLE);
        } else if ("4".equals(orderMarketBean.getState())) {
            ll_qrcode.setVisibility(View.GONE);
            rr_bottom.setVisibility(View.GONE);
        }
        // Only the condition text "待付款" shows the hint row. tv_state is set to the same condition
        // text, and getOrderDetail later compares it against "待评价".
        if ("待付款".equals(orderMarketBean.getCondition())) {
            ll_hint.setVisibility(View.VISIBLE);
        }
        tv_state.setText(orderMarketBean.getCondition());
        // This must run after orderMarketBean and every view field are assigned, because the
        // response callback reads and writes them.
        getOrderDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Drops any message still pending from an open click on the red packet, so no detail
        // request starts after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initLisener() {
        // The activity itself is the listener for all four views, and onClick dispatches on the
        // view id.
        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
        iv_kefu_along.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_kefu_along:
                //红包
                if (!TextUtils.isEmpty(redbagstate)) {
                    if ("1".equals(redbagstate)) {
                        RedPacketEntity entity = new RedPacketEntity("", "http://" + businesslogo, tip);
                        showRedPacketDialog(entity);
                    } else {
                        getRedPackDetail(redbagid);
                    }
                }
                break;
            case R.id.tv_copy_code:
                // Copies the settlement number that getOrderDetail put into tv_code. Before that
                // response arrives, this copies whatever tv_code held.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
            case R.id.tv_repay:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra(CommonString.TYPE, "market");
                // The order id sent to payment is the CommonString.WRCSJS() prefix followed by the
                // order id. The amount is the coupon parsed as a float, and a non-numeric coupon
                // throws here.
                intent.putExtra("orderid", CommonString.WRCSJS() + orderMarketBean.getId());
                intent.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()));
                startActivity(intent);
                break;
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
        }
    }

    /**
     * The handler is created on the main thread with the activity, so it runs there. Every
     * message, whatever its what value, triggers a red-packet detail request using the redbagid
     * field as it is when the message is handled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!TextUtils.isEmpty(redbagid)) {
                getRedPackDetail(redbagid);
            }

        }
    };

    /**
     * Posts uid and redbagid. On sta "1" it dismisses the dialog if one was built and opens
     * RedPackDetailActivity with money and businesslogo taken from the "list" object. The
     * parameter shadows the field of the same name.
     */
    private void getRedPackDetail(final String redbagid) {
        // bindToLifecycle is composed before the thread switch, so the subscription ends when the
        // activity's lifecycle does and a late result is not delivered.
        Observable.just(ApiConfig.GET_REDPACK_DETAIL)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("redbagid", redbagid);
                            // The response body returned by the post call is parsed as JSON.
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Any sta other than "1" is ignored, and the red-packet dialog stays
                            // open.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if (mRedPacketDialog != null) {
                                    mRedPacketDialog.dismiss();
                                }
                                Intent intent = new Intent(FreeOrderDetailActivity.this, RedPackDetailActivity.class);
                                intent.putExtra("money", json.getJSONObject("list").getString("money"));
                                intent.putExtra("imagsurl", json.getJSONObject("list").getString("businesslogo"));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The dialog view, holder and dialog are built on the first call and reused afterwards, and
     * later calls only refresh the data and listener. The dialog is not cancelable, so it closes
     * through the close button or through a successful detail request.
     */
    public void showRedPacketDialog(RedPacketEntity entity) {
        if (mRedPacketDialogView == null) {
            mRedPacketDialogView = View.inflate(this, com.evdevan.makerspaceb.redlib.R.layout.dialog_red_packet, null);
            mRedPacketViewHolder = new RedPacketViewHolder(FreeOrderDetailActivity.this, mRedPacketDialogView);
            mRedPacketDialog = new CustomDialog(FreeOrderDetailActivity.this, mRedPacketDialogView, com.evdevan.makerspaceb.redlib.R.style.custom_dialog);
            mRedPacketDialog.setCancelable(false);
        }

        mRedPacketViewHolder.setData(entity);
        // The listener is replaced on each call, and it captures the current activity and its
        // handler.
        mRedPacketViewHolder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {

            @Override
            public void onCloseClick() {
                mRedPacketDialog.dismiss();
            }

            @Override
            public void onOpenClick() {
                // The open click does not request right away. It posts an empty message 2000 ms
                // later, which the handler turns into getRedPackDetail.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        mRedPacketDialog.show();
    }

    /**
     * 取消订单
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
     * Shows the loading dialog on subscribe and posts uid and checkoutid. On sta "1" it sets
     * RESULT_OK and finishes, so the caller learns that the order was cancelled. Any other sta, or
     * a failed request, leaves the screen open without a message.
     */
    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        Observable.just(ApiConfig.FREE_CANCLE_ORDERS)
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
                        JSONObject object = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("checkoutid", orderMarketBean.getId());
                            // A failure is swallowed and null is emitted, which onNext then skips.
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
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
                            // The loading dialog is dismissed before sta is checked, so it closes
                            // on success and failure alike.
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast("取消订单成功");
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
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
        Observable.just(ApiConfig.FREE_ORDER_DETAIL)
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
                    public JSONObject call(String url) {
                        JSONObject object = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("checkoutid", orderMarketBean.getId());
                            object = new JSONObject(OkHttpClientManager.post(url, params));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The red-packet fields are read in their own try because
                                // getString throws on a missing key. They are set in order, so a
                                // missing "tip" leaves redbagstate and redbagid unset, while the
                                // order itself still renders.
                                try {
                                    businesslogo = json.getString("businesslogo");
                                    tip = json.getString("tip");
                                    redbagstate = json.getString("redbagstate");
                                    redbagid = json.getString("redbagid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String shoppingbag = json.getJSONObject("checkout").getString("shoppingbag");
                                String shoppingbagnum = json.getJSONObject("checkout").getString("shoppingbagnum");
                                String shoppingbagsize = json.getJSONObject("checkout").getString("shoppingbagsize");
                                float packageMoney = 0;
                                // The bag row appears only when shoppingbagsize is non-empty. In
                                // that case shoppingbag and shoppingbagnum must parse, and a
                                // failure aborts the rest of the rendering.
                                if (!TextUtils.isEmpty(shoppingbagsize)) {
                                    packageMoney = Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum);
                                    rr_package.setVisibility(View.VISIBLE);
                                    tv_package.setText("购物袋（x" + shoppingbagnum + "）");
                                    tv_package_money.setText(String.format("￥%.2f", Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum)));
                                }
                                tv_code.setText(json.getJSONObject("checkout").getString("settlementno"));
                                tv_date.setText(json.getJSONObject("checkout").getString("time"));
                                // The bag cost is added to the checkout total. For example, total
                                // "20" with a bag of 0.5 x 2 shows "￥21.00".
                                tv_total_money.setText("￥" + String.format("%.2f",Float.parseFloat(json.getJSONObject("checkout").getString("total"))+packageMoney));
                                JSONArray list = json.getJSONObject("checkout").getJSONArray("list");
                                int goodNum = 0;
                                // Each item inflates its own row, which is appended to whatever
                                // ll_orders already contains.
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject object = list.getJSONObject(i);
                                    final View view = View.inflate(FreeOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                                    // Rows open the evaluation screen only when the state text set
                                    // in initView is "待评价". In that case the evaluate label is
                                    // also shown.
                                    if (tv_state.getText().toString().equals("待评价")) {
                                        tv_evaluate.setVisibility(View.VISIBLE);
                                        // A final copy of the loop index lets the listener pass
                                        // the item's position, together with the whole order bean,
                                        // to FreeEvaluateActivity.
                                        final int finalI = i;
                                        view.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent intent = new Intent(FreeOrderDetailActivity.this, FreeEvaluateActivity.class);
                                                                        intent.putExtra("position", finalI);
                                                                        intent.putExtra("data", orderMarketBean);
                                                                        startActivity(intent);
                                                                    }
                                                                });
                                    }

                                    // The count sums the item quantities, not the rows. Two rows
                                    // with numbers 2 and 3 give 5 goods. A non-integer number
                                    // throws and stops the remaining rows.
                                    goodNum += Integer.parseInt(object.getString("number"));
                                    // Images load through the application context, so Glide does
                                    // not tie the request to this activity.
                                    Glide.with(App.getAppContext()).load("http://" + object.getJSONObject("spnr").getString("sptp"))
                                            .error(R.drawable.dp_defaut_bg)
                                            .placeholder(R.drawable.dp_defaut_bg)
                                            .dontAnimate()
                                            .into(iv_icon);
                                    // Price and quantity are shown as received, without
                                    // reformatting. For example, "5.00" and "2" become "￥5.00x2".
                                    tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                                    tv_good_name.setText(object.getJSONObject("spnr").getString("spmc"));
                                    ll_orders.addView(view);
                                }
                                tv_good_num.setText(String.format("商品清单（%s件商品）", String.valueOf(goodNum)));

                                //二维码
                                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getJSONObject("checkout").getString("id"), BGAQRCodeUtil.dp2px(FreeOrderDetailActivity.this, 150), Color.BLACK);
                                iv_qrcode.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
