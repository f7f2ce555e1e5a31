/*
 * Builds an order-confirmation screen from the selected cart rows in "selectitems" and the
 * red-packet balance in "redenvelopes", and sums the goods total once. It keeps the payable amount
 * in step as the delivery mode, address, red packet and cards change. setGroupData recomputes the
 * fee, red-packet and card deductions and the amount to pay; every change reaches it directly or
 * through setDeliveryRows. The subclass feeds shop data in through setAddressJson, setDeliveryRule
 * and setDeliveryDate, and pages opened from here return their choices through onActivityResult by
 * request code. Submitting checks the date, address and starting price and asks for the pay
 * password when cards are chosen. It then posts the order and opens the pay screen for the amount
 * the server returns.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.vo.DefaultAddressVo;
import com.evdevan.makerspace.vo.OrderGood;
import com.evdevan.makerspace.vo.OrderPreviewBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 填写订单（市集购物车结算；大鹏 DaPengOrderPreviewAct，校园超市的可共用）："selectitems" 是选中的购物车行，
 * "redenvelopes" 是红包余额。配送方式（上门自提/商家配送）和时间由配送页选择，商家配送要收货地址，
 * 不满起送价不能下单，满包邮价免配送费；可用红包和购物卡（要验证支付密码）。提交后按服务器给的应付金额
 * 打开收银台，已全部抵扣时直接完成。子类给出下单接口、店铺、配送页、支付类型和订单号前缀，取得默认地址、
 * 配送条件和默认时间后交给 setAddressJson / setDeliveryRule / setDeliveryDate，并保留 static activity
 * 供收银台支付后关闭。
 */
public abstract class BaseOrderPreviewAct extends BaseActivity {
    private RelativeLayout rr_add_address, rr_address_detail, rr_card, rr_delivery, rr_money;
    private CheckBox cb_redpack;
    private TextView tv_redpack, tv_date_time, tv_place, tv_userName, tv_orderphone, tv_address_order;
    private TextView tv_submitorders, tv_delivery_money, tv_total_money, tv_card, tv_cardnum, tv_self;
    private EditText et_remark;
    /**
     * Each row's first inner list entry supplies price, picture and goods id, and getNum is its
     * quantity as a string.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    /**
     * The three delivery values stay 0 until setDeliveryRule runs, so until then delivery costs
     * nothing and no starting price blocks submission.
     */
    private float redenvelopes, startingprice, freeprice, deliveryfee;
    /**
     * Goods-only sum computed once in initView; fees and deductions are never folded back into it.
     */
    private float total = 0F;
    /**
     * The receiver's name, phone and location are empty when no address is known; an empty
     * location shows the add-address row and blocks a delivery order.
     */
    private String nameStr = "";
    private String locationStr = "";
    private String telStr = "";
    /**
     * False: pick-up at the shop's place; true: the shop delivers to the address.
     */
    private boolean isExpress = false;
    /**
     * Empty until a date is set, and submission is refused while it is empty.
     */
    private String deliveryDate = "";
    /**
     * Cards chosen in the card list: [0] comma-separated ids, [1] their amount; null until chosen.
     */
    private String[] strs;

    /**
     * 下单接口（参数 result = OrderPreviewBean 的 JSON；返回 settlementid 和应付的 money）
     */
    protected abstract String getSubmitUrl();

    /**
     * Sent as both shopid and business_uid in the order, and as "bussnessuid" to the card list.
     */
    protected abstract String getShopId();

    protected abstract String getShopName();

    /**
     * 自提地点
     */
    protected abstract String getPlace();

    /**
     * 配送页（返回 "isExpress" 和 "deliveryDate"）
     */
    protected abstract Intent createDeliveryIntent(boolean isExpress, String deliveryDate);

    /**
     * 收银台的 CommonString.TYPE
     */
    protected abstract String getPayType();

    /**
     * 收银台订单号的前缀（CommonString 的方法）
     */
    protected abstract String getPayPrefix();

    /**
     * 下单后（购物车行已结算）刷新店铺的购物车
     */
    protected abstract void refreshCart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_activity_thirdorder_preview);
    }

    @Override
    protected void initIntent() {
        // initView iterates this list without a null check, so callers must always pass
        // "selectitems".
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        // Defaults to 0 when the extra is absent, which disables the red-packet checkbox.
        redenvelopes = getIntent().getFloatExtra("redenvelopes", 0);
    }

    @Override
    protected void initView() {
        setMiddleTitle("填写订单");
        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        rr_address_detail = (RelativeLayout) findViewById(R.id.rr_address_detail);
        rr_add_address = (RelativeLayout) findViewById(R.id.rr_add_address);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        rr_card = (RelativeLayout) findViewById(R.id.rr_card);
        tv_place = (TextView) findViewById(R.id.tv_place);
        rr_delivery = (RelativeLayout) findViewById(R.id.rr_delivery);
        tv_self = (TextView) findViewById(R.id.tv_self);
        tv_delivery_money = (TextView) findViewById(R.id.tv_delivery_money);
        rr_money = (RelativeLayout) findViewById(R.id.rr_money);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_orderphone = (TextView) findViewById(R.id.tv_orderphone);
        tv_address_order = (TextView) findViewById(R.id.tv_address_order);
        tv_submitorders = (TextView) findViewById(R.id.tv_submitorders);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        et_remark = (EditText) findViewById(R.id.et_remark);
        ((TextView) findViewById(R.id.tv_shop_name)).setText(getShopName());
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        int num = 0;
        // Price times quantity per row: rows at 3.50 x 2 and 10.00 x 1 give total 17.00 and num 3.
        for (SchoolCarListVo.GoodsBean goodsBean : choseList) {
            View view = View.inflate(this, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(this).load("http://" + goodsBean.getList().get(0).getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
            total += Float.parseFloat(goodsBean.getList().get(0).getPrice()) * Integer.parseInt(goodsBean.getNum());
            num += Integer.parseInt(goodsBean.getNum());
            ll_orders.addView(view);
        }
        ((TextView) findViewById(R.id.tv_good_num)).setText(String.format("%d件", num));
        ((TextView) findViewById(R.id.tv_sum_goods)).setText(String.format("￥%.2f", total));
        tv_place.setText(getPlace());
        tv_self.setText("上门自提");
        // The red packet starts in use whenever there is a balance and something to pay.
        if (redenvelopes == 0 || total == 0) {
            // A disabled, unchecked box means setGroupData deducts no red packet.
            cb_redpack.setEnabled(false);
        } else {
            cb_redpack.setChecked(true);
        }
        // First pass over the labels: pick-up, no fee, no cards.
        setGroupData();
    }

    @Override
    protected void initLisener() {
        // Toggling the red packet recomputes the payable amount.
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupData();
            }
        });
        rr_card.setOnClickListener(this);
        rr_delivery.setOnClickListener(this);
        rr_add_address.setOnClickListener(this);
        rr_address_detail.setOnClickListener(this);
        tv_submitorders.setOnClickListener(this);
        // Back asks for confirmation; the negative button closes the screen.
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                new AlertDialog.Builder(BaseOrderPreviewAct.this)
                        .setTitle("温馨提示")
                        .setMessage("便宜等人,请三思而行~")
                        .setNegativeButton("去意已决", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("我的想想", null)
                        .show();
            }
        });
    }

    /**
     * The shop's delivery rule: the "result" of the delivery-condition reply (startingprice,
     * freeprice, deliveryfee).
     */
    protected void setDeliveryRule(String deliveryJson) {
        try {
            // Each value arrives as a string and is parsed to float. If a field is missing or not
            // numeric, parsing stops there: fields already parsed keep their new values and the
            // labels are not refreshed.
            JSONObject result = new JSONObject(deliveryJson).getJSONObject("result");
            startingprice = Float.parseFloat(result.getString("startingprice"));
            freeprice = Float.parseFloat(result.getString("freeprice"));
            deliveryfee = Float.parseFloat(result.getString("deliveryfee"));
            // The fee depends on freeprice and deliveryfee, so the totals are redrawn.
            setGroupData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default address: the DEFAULT_ADDRESS reply or the one AddAddressActivity returns
     * ("list" is the address, null when there is none).
     */
    protected void setAddressJson(String addressJson) {
        try {
            // org.json's getString returns "null" for a JSON null, hence the extra check beside
            // the empty one.
            String list = new JSONObject(addressJson).getString("list");
            if (TextUtils.isEmpty(list) || "null".equals(list)) {
                // Clearing the address makes the add-address row appear while delivery is chosen.
                setAddress("", "", "");
            } else {
                DefaultAddressVo vo = new Gson().fromJson(list, DefaultAddressVo.class);
                // The address parts are joined with no separators.
                setAddress(vo.getName(), vo.getTel(), vo.getProvince() + vo.getCity() + vo.getArea()
                        + vo.getCollege() + vo.getDormitory() + vo.getDoorplate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAddress(String name, String tel, String location) {
        nameStr = name;
        telStr = tel;
        locationStr = location;
        tv_userName.setText(name);
        tv_orderphone.setText(tel);
        tv_address_order.setText(location);
        // Re-run so the address row or the add-address row matches whether a location is now
        // known.
        setDeliveryRows();
    }

    /**
     * Used by the subclass for the default time and by the delivery page's result.
     */
    protected void setDeliveryDate(String date) {
        deliveryDate = date;
        tv_date_time.setText(date);
    }

    /**
     * Pick-up shows the place; delivery shows the address (or the add-address row) and the fee.
     */
    private void setDeliveryRows() {
        if (isExpress) {
            tv_self.setText("商家配送");
            tv_place.setVisibility(View.GONE);
            rr_money.setVisibility(View.VISIBLE);
            boolean noAddress = TextUtils.isEmpty(locationStr);
            rr_address_detail.setVisibility(noAddress ? View.GONE : View.VISIBLE);
            // With no location only the add-address row shows; otherwise only the address details
            // show.
            rr_add_address.setVisibility(noAddress ? View.VISIBLE : View.GONE);
        } else {
            tv_self.setText("上门自提");
            tv_place.setVisibility(View.VISIBLE);
            rr_money.setVisibility(View.GONE);
            rr_address_detail.setVisibility(View.GONE);
            rr_add_address.setVisibility(View.GONE);
        }
        // The fee depends on isExpress, so the totals are redrawn after every mode change.
        setGroupData();
    }

    /**
     * The delivery fee of this order: none for pick-up or from the free-delivery amount on.
     */
    private float fee() {
        // With freeprice 20 and deliveryfee 3, a delivery of total 17 costs 3 and a total of 20
        // costs 0 (not below the line). Pick-up always costs 0.
        return isExpress && total < freeprice ? deliveryfee : 0;
    }

    /**
     * Goods plus fee, less the red packet, then less the cards (never below zero); refreshes the
     * labels and returns what is left to pay.
     */
    private float setGroupData() {
        // Worked through: total 17 plus fee 3 is 20. A checked red packet with balance 5 takes 5,
        // leaving 15. Cards worth 30 take min(15, 30) = 15, leaving 0 to pay.
        float allMoney = total + fee();
        tv_delivery_money.setText(String.format("￥%.2f", fee()));
        // Capped at the amount due, so the red packet never takes the total below zero.
        float red = cb_redpack.isChecked() ? Math.min(redenvelopes, allMoney) : 0;
        tv_redpack.setText("红包抵扣" + String.format("%.2f", red) + "元");
        allMoney -= red;
        if (strs != null && !TextUtils.isEmpty(strs[0])) {
            // strs[1] is capped the same way; the amount left never goes negative.
            float card = Math.min(allMoney, Float.parseFloat(strs[1]));
            tv_card.setText("-￥" + String.format("%.2f", card));
            allMoney -= card;
            // The card count is the number of comma-separated ids: "a,b" shows 2.
            tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
        } else {
            tv_card.setText("￥0.00");
            tv_cardnum.setText("已选择0张");
        }
        tv_total_money.setText("实付款￥" + String.format("%.2f", allMoney));
        return allMoney;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submitorders:
                // Checks run in order: date, then for delivery the address and phone, then the
                // starting price. The starting price is compared with the goods total without the
                // fee, so startingprice 20 and total 17 is refused.
                if (TextUtils.isEmpty(deliveryDate)) {
                    showToast("请选择配送时间！");
                    return;
                }
                if (isExpress) {
                    if (TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                        showToast("收货地址不能为空！");
                        return;
                    }
                    if (total < startingprice) {
                        showToast("商品总额没有达到￥" + String.format("%.2f", startingprice) + "起送价！");
                        return;
                    }
                }
                // With cards chosen the pay password is checked first.
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    final View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                    // The dialog closes on the button either way; a blank password only shows a
                    // toast, and submission needs another tap on submit.
                    new AlertDialog.Builder(this).setTitle("请输入6位余额支付密码").setView(dialogview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (TextUtils.isEmpty(et_password.getText().toString())) {
                                showToast("支付密码不能为空！");
                            } else {
                                checkPayPassword(et_password.getText().toString());
                            }
                        }
                    }).setNegativeButton("取消", null).show();
                } else {
                    submitOrders();
                }
                break;
            case R.id.rr_add_address:
                // Request 1: the add page returns the address JSON in "defaultAddress", which
                // setAddressJson reads.
                Intent intent1 = new Intent(this, AddAddressActivity.class);
                intent1.putExtra("from", "from");
                startActivityForResult(intent1, 1);
                break;
            case R.id.rr_address_detail:
                // Request 2: the address list returns an AddressBean parcelable in "data".
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("from", "group");
                startActivityForResult(intent, 2);
                break;
            case R.id.rr_card:
                // Request 3000: the card list gets the shop id, the goods total without fee as
                // "money", and the currently chosen ids when there are any; it returns "strs".
                Intent intent2 = new Intent(this, MyCardListActivity.class);
                intent2.putExtra("bussnessuid", getShopId());
                intent2.putExtra("from", "from");
                intent2.putExtra("money", total);
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    intent2.putExtra("ids", strs[0]);
                }
                startActivityForResult(intent2, 3000);
                break;
            case R.id.rr_delivery:
                // Request 1000: the delivery page gets the current mode and date and returns both.
                startActivityForResult(createDeliveryIntent(isExpress, deliveryDate), 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave every choice as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                setAddressJson(data.getStringExtra("defaultAddress"));
                break;
            case 2:
                AddressBean addressBean = data.getParcelableExtra("data");
                setAddress(addressBean.getName(), addressBean.getTel(), addressBean.getProvince() + addressBean.getCity()
                        + addressBean.getArea() + addressBean.getCollege() + addressBean.getDormitory() + addressBean.getDoorplate());
                break;
            case 1000:
                // A missing extra means pick-up.
                isExpress = data.getBooleanExtra("isExpress", false);
                setDeliveryDate(data.getStringExtra("deliveryDate"));
                // Runs after isExpress is updated because it reads it to choose the rows and fee.
                setDeliveryRows();
                break;
            case 3000:
                // The card choice is replaced whole; a missing extra gives null, which counts as
                // no cards.
                strs = data.getStringArrayExtra("strs");
                setGroupData();
                break;
        }
    }

    /**
     * Posts on the io thread and hands the reply body (null on failure) to onResult on the main
     * thread.
     */
    protected void post(String url, final Map<String, String> params, final Action1<String> onResult) {
        // Exceptions from OkHttpClientManager.post are caught inside map, so a failed request
        // reaches onResult as a null body, not as a chain error.
        Observable.just(url).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String body = null;
                        try {
                            body = OkHttpClientManager.post(s, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return body;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String body) {
                onResult.call(body);
            }
        });
    }

    /**
     * Posts the token, uid and entered password; only "sta" equal to "1" goes on to submitOrders.
     */
    private void checkPayPassword(final String pwd) {
        showLoadDialog();
        Map<String, String> map = new HashMap<>();
        map.put("tok", preferenceConfig.getToken());
        map.put("uid", preferenceConfig.getUid());
        map.put("pwd", pwd);
        post(ApiConfig.CHECKDEPOSIT_PASSWORD, map, new Action1<String>() {
            @Override
            public void call(String body) {
                dismissDialog();
                try {
                    if (body != null && "1".equals(new JSONObject(body).getString("sta"))) {
                        submitOrders();
                    } else {
                        showToast("请检查密码是否正确或者是否设置支付密码，如没有设置请到“我的钱包”里设置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitOrders() {
        // One OrderGood per selected row, built from its first inner entry, while the cart row ids
        // are comma-joined: rows 11 and 12 give "11,12".
        List<OrderGood> temps = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        for (SchoolCarListVo.GoodsBean goodsBean : choseList) {
            OrderGood orderGood = new OrderGood();
            orderGood.setPrice(goodsBean.getList().get(0).getPrice());
            orderGood.setNumber(goodsBean.getNum());
            orderGood.setRetailid(goodsBean.getList().get(0).getId());
            temps.add(orderGood);
            // The comma goes only between ids, never before the first.
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(goodsBean.getId());
        }
        OrderPreviewBean orderPreviewBean = new OrderPreviewBean();
        orderPreviewBean.setUid(preferenceConfig.getUid());
        orderPreviewBean.setRemarks(et_remark.getText().toString());
        orderPreviewBean.setTimearea(deliveryDate);
        orderPreviewBean.setDetail(temps);
        orderPreviewBean.setShopid(getShopId());
        orderPreviewBean.setBusiness_uid(getShopId());
        // The red-packet flag is "1" when the box is checked and "2" otherwise.
        orderPreviewBean.setIfredenvelopes(cb_redpack.isChecked() ? "1" : "2");
        // No cards gives an empty card id list.
        orderPreviewBean.setVcardid(strs == null ? "" : strs[0]);
        orderPreviewBean.setName(nameStr);
        orderPreviewBean.setTel(telStr);
        orderPreviewBean.setExpress("");
        if (isExpress) {
            orderPreviewBean.setDistributiontype("商家自送");
            // String.valueOf on the float gives text such as "3.0" for a fee of 3.
            orderPreviewBean.setDeliveryfee(String.valueOf(fee()));
            orderPreviewBean.setLocation(locationStr);
        } else {
            orderPreviewBean.setDistributiontype("上门自提");
            orderPreviewBean.setDeliveryfee("0");
            orderPreviewBean.setLocation("");
        }
        // The settled cart row ids, which is why refreshCart runs after a successful order.
        orderPreviewBean.setShoppingcartid(ids.toString());
        Map<String, String> map = new HashMap<>();
        map.put("result", new Gson().toJson(orderPreviewBean));
        showLoadDialog();
        post(getSubmitUrl(), map, new Action1<String>() {
            @Override
            public void call(String body) {
                dismissDialog();
                try {
                    if (body == null) {
                        // A failed request shows the err_net string resource.
                        showToast(R.string.err_net);
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    if ("1".equals(json.getString("sta"))) {
                        refreshCart();
                        // The pay screen gets the server's "money", not the value shown by
                        // setGroupData; the order id is getPayPrefix followed by the returned
                        // settlementid.
                        float money = Float.parseFloat(json.getString("money"));
                        // The order now exists, so this screen closes in both cases (a second
                        // submit would order the goods again).
                        if (money > 0) {
                            Intent intent = new Intent(BaseOrderPreviewAct.this, WXPayEntryActivity.class);
                            intent.putExtra("orderid", getPayPrefix() + json.getString("settlementid"));
                            intent.putExtra(CommonString.TYPE, getPayType());
                            intent.putExtra("data", money);
                            startActivity(intent);
                        } else {
                            showToast("支付成功！");
                        }
                        finish();
                    } else {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
