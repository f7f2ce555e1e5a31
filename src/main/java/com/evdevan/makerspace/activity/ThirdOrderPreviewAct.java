/*
 * Shows the order form for goods picked from a shop's cart, works out what is still to pay and
 * submits the order. initIntent stores the extras that initView needs: the chosen goods, delivery
 * time slots, red-envelope balance, address JSON and express settings. initView then fills the
 * goods row, subtotal and default delivery time. The address, card and delivery screens report
 * back through onActivityResult, which updates shared fields (isExpress, deliveryfee, strs and the
 * name, phone and location strings) and calls setGroupData to recompute the total. Submitting may
 * first check a pay password on an IO thread, then posts the order JSON and either opens the
 * payment screen or finishes.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.evdevan.makerspace.fragment.ThirdHomeFragment;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.makerspace.vo.DefaultAddressVo;
import com.evdevan.makerspace.vo.OrderGood;
import com.evdevan.makerspace.vo.OrderPreviewBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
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
 * 填写订单
 */


public class ThirdOrderPreviewAct extends BaseActivity {
    /**
     * Shown instead of rr_address_detail when no address is known; setDefaultAddress and the
     * delivery-mode result switch between the two rows.
     */
    private RelativeLayout rr_add_address;
    private RelativeLayout rr_address_detail;
    private CheckBox cb_redpack;
    private TextView tv_redpack, tv_date_time, tv_place, tv_userName, tv_orderphone, tv_address_order;
    private TextView tv_submitorders;
    private TextView tv_delivery_money, tv_total_money;
    /**
     * Time slots handed to DeliveryDateUtil and forwarded to the delivery screen; timedatas2 is
     * only forwarded, never read here.
     */
    private ArrayList<CommonSelectBean> timedatas;
    private ArrayList<CommonSelectBean> timedatas2;
    /**
     * Each entry's first getList() element supplies price, image path and retail id, and getNum()
     * is parsed as an integer, so both must hold numeric text.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    private RelativeLayout rr_card, rr_delivery, rr_ems, rr_money;
    /**
     * Static handle to the most recently created instance, assigned in onCreate and cleared in onDestroy.
     */
    public static ThirdOrderPreviewAct activity;
    private TextView tv_card, tv_cardnum, tv_self;
    /**
     * redenvelopes defaults to 0 when the extra is missing; the other three come from the first
     * element of thirdExpress's "list" and stay 0 if parsing fails.
     */
    private float redenvelopes, startingprice, freeprice, deliveryfee;
    private TextView et_remark;
    /**
     * nameStr, locationStr and telStr are filled from address results and sent with the order;
     * express submission refuses to proceed while locationStr or telStr is empty.
     */
    private String nameStr = "";
    private String locationStr = "";
    private String telStr = "";
    /**
     * Goods subtotal, summed once in initView and not changed afterwards; every payable amount and
     * threshold check starts from it.
     */
    private float total = 0F;
    private Gson gson = new Gson();
    /**
     * False means pickup; only the delivery screen's result (request 1000) sets it.
     */
    private boolean isExpress = false;
    private String expressname = "";
    /**
     * JSON object whose "list" field holds the default address, or is empty or the text "null"
     * when there is none.
     */
    private String addressJson;
    private String thirdExpress;
    /**
     * Card selection returned by the card screen: strs[0] holds comma-separated card ids and
     * strs[1] an amount parsed as a float; null until that screen returns.
     */
    private String[] strs;
    private String deliveryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_activity_thirdorder_preview);
        // Publishes this instance through the static field so other screens can reach the open
        // order form.
        activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer instance's reference is not
        // wiped when an older one is destroyed.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void initIntent() {
        // initView reads thirdExpress and iterates choseList, so these extras must be stored
        // before initView runs.
        timedatas2 = getIntent().getParcelableArrayListExtra("timedatas2");
        redenvelopes = getIntent().getFloatExtra("redenvelopes", 0);
        addressJson = getIntent().getStringExtra("addressJson");
        thirdExpress = getIntent().getStringExtra("thirdExpress");
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        timedatas = getIntent().getParcelableArrayListExtra("timedatas");
    }

    @Override
    protected void initView() {
        try {
            // A missing or malformed thirdExpress is caught, leaving startingprice, freeprice and
            // deliveryfee at 0; with startingprice 0 the minimum-order check in onClick never
            // blocks.
            JSONObject json = new JSONObject(thirdExpress);
            startingprice = Float.parseFloat(json.getJSONArray("list").getJSONObject(0).getString("xtbz"));
            freeprice = Float.parseFloat(json.getJSONArray("list").getJSONObject(0).getString("zxbz"));
            deliveryfee = Float.parseFloat(json.getJSONArray("list").getJSONObject(0).getString("py"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setMiddleTitle("填写订单");

        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        rr_address_detail = (RelativeLayout) findViewById(R.id.rr_address_detail);
        rr_add_address = (RelativeLayout) findViewById(R.id.rr_add_address);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        rr_card = (RelativeLayout) findViewById(R.id.rr_card);
        TextView tv_shop_orderPreview = (TextView) findViewById(R.id.tv_shop_name);
        // The shop's short name comes from the home fragment's header data and is left unset when
        // that data has not loaded.
        if (ThirdHomeFragment.getInstance().shopHeadDetailBean != null) {
            tv_shop_orderPreview.setText(ThirdHomeFragment.getInstance().shopHeadDetailBean.getAbbreviation());
        }

        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_place = (TextView) findViewById(R.id.tv_place);
        rr_delivery = (RelativeLayout) findViewById(R.id.rr_delivery);
        tv_self = (TextView) findViewById(R.id.tv_self);
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_ems = (RelativeLayout) findViewById(R.id.rr_ems);
        tv_delivery_money = (TextView) findViewById(R.id.tv_delivery_money);
        rr_money = (RelativeLayout) findViewById(R.id.rr_money);

        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_orderphone = (TextView) findViewById(R.id.tv_orderphone);
        tv_address_order = (TextView) findViewById(R.id.tv_address_order);
        tv_submitorders = (TextView) findViewById(R.id.tv_submitorders);
        TextView tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        TextView tv_sum_orderPreview = (TextView) findViewById(R.id.tv_sum_goods);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);

        et_remark = (EditText) findViewById(R.id.et_remark);

        /**商品初始总价*/
        int num = 0;
        // One thumbnail per cart entry, and the subtotal is built as price times quantity.
        // Example: entries "3.50"×"2" and "10"×"1" give total 17.0 and num 3.
        for (int i = 0; i < choseList.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
            View view = View.inflate(this, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

            Glide.with(this).load("http://" + goodsBean.getList().get(0).getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
            total += Float.parseFloat(goodsBean.getList().get(0).getPrice()) * Integer.parseInt(goodsBean.getNum());
            num += Integer.parseInt(goodsBean.getNum());

            ll_orders.addView(view);
        }

        tv_cardnum.setText("已选择0张");
        tv_cardnum.setVisibility(View.VISIBLE);
        tv_sum_orderPreview.setText(String.format("￥%s", String.format("%.2f", total)));
        tv_total_money.setText(String.format("实付款：￥%s", String.format("%.2f", total)));
        tv_good_num.setText(String.format("%s件", String.valueOf(num)));
        tv_place.setText(ThirdShopMainActivity.place);
        // The default delivery text uses the first slot from DeliveryDateUtil, so at least one
        // slot must exist. todayM gets 1 added for display: todayM 2 and todayD 5 read as
        // "3月5日[week] slot".
        DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, Calendar.getInstance()).invoke();
        ArrayList<CommonSelectBean> temps = deliveryDateUtil.getTemps();
        int todayM = deliveryDateUtil.getTodayM();
        int todayD = deliveryDateUtil.getTodayD();
        String week = deliveryDateUtil.getWeek();
        deliveryDate = String.format("%d月%d日[%s] %s", todayM + 1, todayD, week, temps.get(0).getDmnr());
        tv_date_time.setText(deliveryDate);

        // A zero balance disables the red-envelope box. Otherwise it starts checked when there is
        // a subtotal, and the label shows the smaller of subtotal and balance: total 17 with
        // balance 20 shows 17.00.
        if (redenvelopes == 0) {
            cb_redpack.setEnabled(false);
            tv_redpack.setText("红包抵扣0元");
        } else {
            if (total != 0) {
                cb_redpack.setChecked(true);
                if (total < redenvelopes) {
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", total) + "元");
                } else {
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                }
            } else {
                cb_redpack.setEnabled(false);
                tv_redpack.setText("红包抵扣" + 0 + "元");
                cb_redpack.setChecked(false);
            }
        }

        // Recomputes the payable amount and card labels so the first screen already reflects the
        // checked red envelope.
        setGroupData();

    }

    /**
     * Computes the amount still to pay and refreshes the red-envelope, card and total labels.
     * submitOrders uses the return value to choose between the payment screen and an immediate
     * success message. The delivery fee is added first when express, then the red envelope and
     * then the card amount are taken off; neither drives the total below zero.
     */
    public float setGroupData() {
        float allMoney;
        // Express example: total 17, fee 5, balance 10 leaves 12. With balance 30 the result is 0
        // and the label shows 22.00, the whole amount being covered.
        if (isExpress) {
            if (cb_redpack.isChecked()) {
                if (redenvelopes > total + deliveryfee) {
                    allMoney = 0;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", total + deliveryfee) + "元");
                } else {
                    allMoney = total + deliveryfee - redenvelopes;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                }
            } else {
                allMoney = total + deliveryfee;
            }
        } else {
            if (cb_redpack.isChecked()) {
                // Only a balance strictly greater than the subtotal clamps to 0; an equal balance
                // takes the else branch and also yields 0.
                if (redenvelopes > total) {
                    allMoney = 0;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", total) + "元");
                } else {
                    allMoney = total - redenvelopes;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                }
            } else {
                allMoney = total;
            }
        }

        // Cards apply only when ids were chosen. With allMoney 12 and strs[1] "8", the label shows
        // -￥8.00 and 4 is left. With allMoney 5, the label shows -￥5.00 and 0 is left.
        if (strs != null && !TextUtils.isEmpty(strs[0])) {
            if (allMoney < Float.parseFloat(strs[1])) {
                tv_card.setText("-￥" + String.format("%.2f", allMoney));
                allMoney = 0;
            } else {
                tv_card.setText("-￥" + String.format("%.2f", Float.parseFloat(strs[1])));
                allMoney -= Float.parseFloat(strs[1]);
            }
            // The count is the number of comma-separated ids: "a,b" shows 2 cards.
            tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
        } else {
            tv_card.setText("￥0.00");
            tv_cardnum.setText("已选择0张");
        }
        tv_total_money.setText("实付款￥" + String.format("%.2f", allMoney));
        return allMoney;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Toggling the red envelope recomputes every label through setGroupData.
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupData();
            }
        });
        rr_card.setOnClickListener(this);
        rr_delivery.setOnClickListener(this);
        rr_add_address.setOnClickListener(this);
        tv_submitorders.setOnClickListener(this);
        rr_address_detail.setOnClickListener(this);
        setBackEnable();
        // Back asks for confirmation; the negative button finishes the screen and the positive one
        // only closes the dialog.
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                new android.support.v7.app.AlertDialog.Builder(ThirdOrderPreviewAct.this)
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submitorders:
                //提交订单
                if (isExpress) {
                    if (TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                        showToast("收货地址不能为空！");
                        return;
                    }
                    if (total < startingprice) {
                        showToast("商品总额没有达到￥" + startingprice + "起送价！");
                        return;
                    }
                }
                // Spending cards requires the pay password to pass checkPayPassword first;
                // otherwise the order goes straight to submitOrders.
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    final View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                    new android.support.v7.app.AlertDialog.Builder(ThirdOrderPreviewAct.this).setTitle("请输入6位余额支付密码").setView(dialogview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty entry shows a message and sends nothing; the dialog still
                            // closes, so the user must tap submit again.
                            if (TextUtils.isEmpty(et_password.getText().toString())) {
                                T.show(ThirdOrderPreviewAct.this, "支付密码不能为空！", 0);
                                return;
                            } else {
                                checkPayPassword(et_password.getText().toString());
                            }
                        }
                    })
                            .setNegativeButton("取消", null).show();
                } else {
                    submitOrders();
                }
                break;
            case R.id.rr_add_address:
                // Request codes 1, 2, 3000 and 1000 pick the matching branch in onActivityResult.
                Intent intent1 = new Intent(this, AddAddressActivity.class);
                intent1.putExtra("from", "from");
                startActivityForResult(intent1, 1);
                break;
            case R.id.rr_address_detail:
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("from", "group");
                startActivityForResult(intent, 2);
                break;
            case R.id.rr_card:
                Intent intent2 = new Intent(this, MyCardListActivity.class);
                intent2.putExtra("bussnessuid", ThirdShopMainActivity.businessUid);
                intent2.putExtra("from", "from");
                // Only the goods subtotal is passed as money, without delivery fee or red
                // envelope; already chosen ids go along as ids.
                intent2.putExtra("money", total);
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    intent2.putExtra("ids", strs[0]);
                }
                startActivityForResult(intent2, 3000);
                break;
            case R.id.rr_delivery:
                try {
                    // Only the first express entry is forwarded. If thirdExpress cannot be parsed
                    // the exception is caught and the delivery screen is not opened.
                    JSONArray array = new JSONObject(thirdExpress).getJSONArray("list");
                    Intent intent3 = new Intent(ThirdOrderPreviewAct.this, ThirdDeliveryActivity.class);
                    intent3.putExtra("isExpress", isExpress);
                    intent3.putExtra("timedata2", timedatas2);
                    intent3.putExtra("express", array.getJSONObject(0).toString());
                    intent3.putExtra("timedata", timedatas);
                    intent3.putExtra("deliveryDate", deliveryDate);
                    startActivityForResult(intent3, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void checkPayPassword(final String pwd) {

        // Shows the loading dialog, posts token, uid and password on an IO thread, then reads the
        // reply on the main thread. Any network or parse failure yields null, which counts as a
        // wrong password.
        Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD)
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
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("pwd", pwd);
                            String result = OkHttpClientManager.post(s, map);
                            object = new JSONObject(result);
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
                            // Only a "sta" value of "1" lets the order go on to submitOrders.
                            if (json != null && "1".equals(json.getString("sta"))) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and empty results change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // A newly added address replaces addressJson and is rendered through
                // setDefaultAddress.
                addressJson = data.getStringExtra("defaultAddress");
                setDefaultAddress();
                break;
            case 2:
                // A chosen address is joined from its parts without separators and overrides the
                // name, phone and location used on submit.
                AddressBean addressBean = data.getParcelableExtra("data");
                nameStr = addressBean.getName();
                telStr = addressBean.getTel();
                locationStr = addressBean.getProvince() + addressBean.getCity() + addressBean.getArea()
                        + addressBean.getCollege() + addressBean.getDormitory() + addressBean.getDoorplate();
                tv_userName.setText(nameStr);
                tv_orderphone.setText(telStr);
                tv_address_order.setText(locationStr);
                break;
            case 1000:
                // The delivery screen returns the mode and date text; the express branch reshapes
                // the fee and address rows.
                isExpress = data.getBooleanExtra("isExpress", false);
                deliveryDate = data.getStringExtra("deliveryDate");
                if (isExpress) {
                    try {
                        // A missing or malformed addressJson throws here, so none of the express
                        // updates below run.
                        String list = new JSONObject(addressJson).getString("list");
                        // The fee returned by the delivery screen replaces the one read from
                        // thirdExpress; where the label shows ￥0 it is waived and counts as 0.
                        deliveryfee = Float.parseFloat(data.getStringExtra("expressmoney"));
                        expressname = data.getStringExtra("expressname");
                        // Fee display with startingprice 20 and freeprice 50: equal thresholds
                        // always show ￥0; a total of 20 or 30 shows the fee; a total of 50 or more
                        // shows ￥0. The total label set here is then replaced by setGroupData's,
                        // which takes off the red envelope and card.
                        if (startingprice == freeprice) {
                            deliveryfee = 0;
                            tv_delivery_money.setText("￥0");
                            tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
                        } else if (startingprice < total && total < freeprice) {
                            tv_delivery_money.setText(String.format("￥%.2f", deliveryfee));
                            tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
                        } else if (total <= startingprice) {
                            tv_delivery_money.setText(String.format("￥%.2f", deliveryfee));
                            tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
                        } else {
                            deliveryfee = 0;
                            tv_delivery_money.setText("￥0");
                            tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
                        }
                        setGroupData();
                        tv_self.setText(expressname);
                        rr_money.setVisibility(View.VISIBLE);
                        tv_place.setText("");
                        tv_place.setVisibility(View.GONE);
                        rr_delivery.setVisibility(View.VISIBLE);
                        // Without a stored address the add-address prompt appears; otherwise
                        // setDefaultAddress shows it and recomputes again.
                        if (TextUtils.isEmpty(list) || "null".equals(list)) {
                            rr_address_detail.setVisibility(View.GONE);
                            rr_add_address.setVisibility(View.VISIBLE);
                        } else {
                            setDefaultAddress();
                        }
                        tv_date_time.setText(deliveryDate);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For pickup, deliveryfee may keep an earlier value, but setGroupData adds it
                    // only when isExpress is true, so it is not charged.
                    rr_delivery.setVisibility(View.VISIBLE);
                    tv_place.setVisibility(View.VISIBLE);
                    setGroupData();
                    tv_place.setText(ThirdShopMainActivity.place);
                    tv_self.setText("上门自提");
                    rr_ems.setVisibility(View.GONE);
                    rr_money.setVisibility(View.GONE);
                    rr_address_detail.setVisibility(View.GONE);
                    rr_address_detail.setVisibility(View.GONE);
                    rr_add_address.setVisibility(View.GONE);
                    tv_date_time.setText(deliveryDate);
                }
                break;
            case 3000:
                // New card selection; setGroupData applies its amount and updates the card count.
                strs = data.getStringArrayExtra("strs");
                tv_cardnum.setVisibility(View.VISIBLE);
                setGroupData();
                break;
        }
    }

    /**
     * Parses addressJson's "list" with Gson into name, phone and joined location, then sets row
     * visibility by mode. In pickup mode the detail row is hidden again, and the total is
     * recomputed. Parse errors are caught and leave the fields unchanged.
     */
    private void setDefaultAddress() {
        try {
            String list = new JSONObject(addressJson).getString("list");
            if (TextUtils.isEmpty(list) || "null".equals(list)) {
                rr_address_detail.setVisibility(View.GONE);
                rr_add_address.setVisibility(View.VISIBLE);
            } else {
                rr_address_detail.setVisibility(View.VISIBLE);
                rr_add_address.setVisibility(View.GONE);
                DefaultAddressVo defaultAddressVo = new Gson().fromJson(list, DefaultAddressVo.class);
                nameStr = defaultAddressVo.getName();
                locationStr = defaultAddressVo.getProvince() + defaultAddressVo.getCity() + defaultAddressVo.getArea()
                        + defaultAddressVo.getCollege() + defaultAddressVo.getDormitory() + defaultAddressVo.getDoorplate();
                telStr = defaultAddressVo.getTel();
                tv_userName.setText(defaultAddressVo.getName());
                tv_orderphone.setText(defaultAddressVo.getTel());
                tv_address_order.setText(locationStr);
            }
            if (isExpress) {
                rr_money.setVisibility(View.VISIBLE);
                rr_add_address.setVisibility(View.GONE);
            } else {
                rr_add_address.setVisibility(View.VISIBLE);
                rr_money.setVisibility(View.GONE);
                rr_address_detail.setVisibility(View.GONE);
            }
            setGroupData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitOrders() {
        // Remark and time text are read from the views on the main thread before work moves to the
        // IO scheduler.
        final String remarks = et_remark.getText().toString();
        final String timeaera = tv_date_time.getText().toString();
        Observable.just(ApiConfig.URL_THIRD_ORDER)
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
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            List<OrderGood> temps = new ArrayList<>();

                            // Each cart entry becomes one OrderGood line carrying unit price,
                            // quantity and the retail id of its first list element.
                            for (int i = 0; i < choseList.size(); i++) {
                                OrderGood orderGood = new OrderGood();
                                SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
                                orderGood.setPrice(goodsBean.getList().get(0).getPrice());//单价
                                orderGood.setNumber(goodsBean.getNum());//数量
                                orderGood.setRetailid(goodsBean.getList().get(0).getId());//零售id
                                temps.add(orderGood);
                            }
                            OrderPreviewBean orderPreviewBean = new OrderPreviewBean();
                            orderPreviewBean.setUid(preferenceConfig.getUid());//用户id
                            orderPreviewBean.setRemarks(remarks);//备注
                            orderPreviewBean.setTimearea(timeaera);//配送时间
                            orderPreviewBean.setDetail(temps);
                            orderPreviewBean.setShopid(ThirdShopMainActivity.businessUid);

                            // The server receives "1" when the red envelope is used and "2" when
                            // it is not.
                            if (cb_redpack.isChecked()) {
                                orderPreviewBean.setIfredenvelopes("1");
                            } else {
                                orderPreviewBean.setIfredenvelopes("2");
                            }
                            // The card id list is sent as given, or as "" when none were chosen.
                            if (strs != null) {
                                if (TextUtils.isEmpty(strs[0])) {
                                    orderPreviewBean.setVcardid("");
                                } else {
                                    orderPreviewBean.setVcardid(strs[0]);
                                }
                            } else {
                                orderPreviewBean.setVcardid("");
                            }
                            orderPreviewBean.setBusiness_uid(ThirdShopMainActivity.businessUid);
                            orderPreviewBean.setName(nameStr);
                            orderPreviewBean.setTel(telStr);
                            orderPreviewBean.setExpress(expressname);
                            // Express sends the current deliveryfee and location; pickup sends fee
                            // "0" and an empty location.
                            if (isExpress) {
                                orderPreviewBean.setDistributiontype("商家自送");
                                orderPreviewBean.setDeliveryfee(String.valueOf(deliveryfee));
                                orderPreviewBean.setLocation(locationStr);
                            } else {
                                orderPreviewBean.setDistributiontype("上门自提");
                                orderPreviewBean.setDeliveryfee("0");
                                orderPreviewBean.setLocation("");
                            }
                            // Cart ids are joined with commas and the trailing comma cut off: ids
                            // 11 and 12 give "11,12". An empty list makes substring throw; the
                            // exception is caught and null is emitted.
                            StringBuilder temp = new StringBuilder();
                            for (int i = 0; i < choseList.size(); i++) {
                                SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
                                temp.append(goodsBean.getId() + ",");
                            }
                            StringBuilder temp1 = new StringBuilder(temp.substring(0, temp.length() - 1));
                            orderPreviewBean.setShoppingcartid(temp1.toString());
                            // The whole order goes as a single JSON string under the "result" form
                            // field.
                            map.put("result", gson.toJson(orderPreviewBean));
                            String post = OkHttpClientManager.post(s, map);
                            object = new JSONObject(post);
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
                                // On success the shop screen's cart is reloaded if that screen is
                                // still open.
                                if (ThirdShopMainActivity.activity != null) {
                                    ThirdShopMainActivity.activity.getCartList();
                                }
                                // The payable amount is recomputed from current state. A nonzero
                                // value opens the payment screen with CommonString.OLS() joined to
                                // the settlement id. Zero means red envelope and cards covered
                                // everything, so only a success message is shown.
                                float money = setGroupData();
                                if (money != 0) {
                                    Intent intent = new Intent(ThirdOrderPreviewAct.this, WXPayEntryActivity.class);
                                    intent.putExtra("orderid", CommonString.OLS() + json.getString("settlementid"));
                                    intent.putExtra(CommonString.TYPE, "thirdgoods");
                                    intent.putExtra("data", money);
                                    startActivity(intent);
                                } else {
                                    showToast("支付成功！");
                                }
                                // The form closes after success whether or not payment is still
                                // pending.
                                finish();
                            } else {
                                // A failed reply shows the server's "err" text; a null reply shows
                                // a generic failure message.
                                showToast(json != null ? json.getString("err") : "提交订单失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
