/*
 * Builds the order preview from the chosen cart lines. The goods total, the bag choice and the red
 * packet switch are kept in fields, and setMoney recomputes the amount due after every change. Bag
 * sizes arrive later from getBags; until they do, bags is empty, so adding bags is refused and the
 * bag price counts as zero. submitOrder sends the line ids, the bag count and size and the red
 * packet flag. The server's "money" then decides between opening the cashier and finishing at
 * once.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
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
 * 自由购（扫码购）的订单确认（大鹏 DaPengFreeCartOrderPreviewAct，校园超市的可共用）：
 * "selectitems" 是选中的购物车行，"redenvelopes" 是红包余额。可加购物袋（尺码从 GTE_PACKAGE_INFO 读取）、
 * 用红包抵扣；提交后按服务器给的应付金额打开收银台，已全部抵扣时直接完成。
 * 子类给出下单接口、店铺、支付类型和订单号前缀，并保留 static activity 供收银台支付后关闭。
 */
public abstract class BaseFreeCartOrderPreviewAct extends BaseActivity {
    /**
     * Each line's first entry under getList supplies the image and unit price, and getNum supplies
     * the quantity.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    /**
     * Red packet balance. It is 0 when the extra is absent, and initView then disables the
     * checkbox.
     */
    private float redenvelopes;
    /**
     * Goods total: price × amount over the chosen lines.
     */
    private float total = 0F;
    private CheckBox cb_redpack;
    private TextView tv_redpack, tv_bag_size, tv_bag_num, tv_bag_money, tv_total_money, tv_submitorders, tv_reduce, tv_add;
    /**
     * Bag sizes of the shop: {id, dmnr, price}; empty until loaded.
     */
    private JSONArray bags = new JSONArray();
    /**
     * Index into bags of the chosen size. It starts at the first size and is changed only from the
     * size dialog, so it always points inside bags.
     */
    private int bagIndex = 0;
    /**
     * Number of bags. It is never negative, because reduce stops at zero.
     */
    private int bagNum = 0;

    /**
     * 下单接口（参数 uid, shopid, shoppingcartid, shoppingbagnum, shoppingbagsize, ifredenvelopes；
     * 返回 checkoutid 和应付的 money）
     */
    protected abstract String getCreateOrderUrl();

    protected abstract String getShopId();

    protected abstract String getShopName();

    /**
     * 收银台的 CommonString.TYPE
     */
    protected abstract String getPayType();

    /**
     * 收银台订单号的前缀（CommonString 的方法）
     */
    protected abstract String getPayPrefix();

    /**
     * 下单后（购物车行已结算）刷新自由购购物车
     */
    protected abstract void refreshCart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecart_preview);
    }

    @Override
    protected void initIntent() {
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        redenvelopes = getIntent().getFloatExtra("redenvelopes", 0);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("确认订单");
        ((TextView) findViewById(R.id.tv_shop_name)).setText(getShopName());
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        TextView tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        TextView tv_sum_goods = (TextView) findViewById(R.id.tv_sum_goods);
        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_bag_size = (TextView) findViewById(R.id.tv_bag_size);
        tv_bag_num = (TextView) findViewById(R.id.tv_bag_num);
        tv_bag_money = (TextView) findViewById(R.id.tv_bag_money);
        tv_reduce = (TextView) findViewById(R.id.tv_reduce);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_submitorders = (TextView) findViewById(R.id.tv_submitorders);
        int num = 0;
        for (SchoolCarListVo.GoodsBean goodsBean : choseList) {
            View view = View.inflate(this, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(this).load("http://" + goodsBean.getList().get(0).getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
            // Example: a line of 2 × 3.50 and a line of 1 × 5.00 give total 12.00 and num 3.
            total += Float.parseFloat(goodsBean.getList().get(0).getPrice()) * Integer.parseInt(goodsBean.getNum());
            num += Integer.parseInt(goodsBean.getNum());
            ll_orders.addView(view);
        }
        tv_good_num.setText(String.format("%d件", num));
        tv_sum_goods.setText(String.format("￥%.2f", total));
        // The red packet starts in use whenever there is a balance.
        if (redenvelopes == 0) {
            // A disabled, unchecked box keeps the red packet deduction at 0 in setMoney.
            cb_redpack.setEnabled(false);
        } else {
            cb_redpack.setChecked(true);
        }
        // At this point the bag list is still empty, so this shows the goods-only figures. The bag
        // labels are filled in again when getBags answers.
        setMoney();
    }

    @Override
    protected void initData() {
        getBags();
    }

    @Override
    protected void initLisener() {
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMoney();
            }
        });
        tv_bag_size.setOnClickListener(this);
        tv_reduce.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_submitorders.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_bag_size:
                // Before the sizes have loaded, tapping the size label does nothing.
                if (bags.length() > 0) {
                    String[] names = new String[bags.length()];
                    for (int i = 0; i < bags.length(); i++) {
                        names[i] = bags.optJSONObject(i).optString("dmnr");
                    }
                    new AlertDialog.Builder(this).setTitle("选择购物袋").setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Changing the size keeps bagNum, so the new unit price applies to the
                            // same count.
                            bagIndex = which;
                            setMoney();
                        }
                    }).show();
                }
                break;
            case R.id.tv_reduce:
                if (bagNum > 0) {
                    bagNum--;
                    setMoney();
                }
                break;
            case R.id.tv_add:
                // Bags can only be added once the shop's bag sizes are known.
                if (bags.length() > 0) {
                    bagNum++;
                    setMoney();
                }
                break;
            case R.id.tv_submitorders:
                submitOrder();
                break;
        }
    }

    private float bagPrice() {
        // optString with a "0" default means a size without a price counts as free.
        return bags.length() == 0 ? 0 : Float.parseFloat(bags.optJSONObject(bagIndex).optString("price", "0"));
    }

    /**
     * Goods plus bags, less the red packet when it is used (never below zero); refreshes the bag,
     * red packet and total labels and returns what is left to pay.
     */
    private float setMoney() {
        if (bags.length() > 0) {
            tv_bag_size.setText(bags.optJSONObject(bagIndex).optString("dmnr"));
        }
        tv_bag_num.setText(String.valueOf(bagNum));
        float bagMoney = bagPrice() * bagNum;
        tv_bag_money.setText(String.format("￥%.2f", bagMoney));
        float allMoney = total + bagMoney;
        // min keeps the amount due from going below zero. Example: goods 12.00 plus 2 bags at 0.50
        // makes 13.00; a 20.00 balance takes off 13.00 and leaves 0.00 due, while a 5.00 balance
        // takes off 5.00 and leaves 8.00 due.
        float red = cb_redpack.isChecked() ? Math.min(redenvelopes, allMoney) : 0;
        tv_redpack.setText("红包抵扣" + String.format("%.2f", red) + "元");
        allMoney -= red;
        tv_total_money.setText("实付款￥" + String.format("%.2f", allMoney));
        return allMoney;
    }

    /**
     * 本店的购物袋尺码和单价
     */
    private void getBags() {
        // bindToLifecycle ties the subscription to the activity's lifecycle. Only a "sta" of "1"
        // replaces bags; any other outcome keeps the empty array, and the bag controls stay
        // inactive.
        Observable.just(ApiConfig.GTE_PACKAGE_INFO).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("shopid", getShopId());
                            json = new JSONObject(OkHttpClientManager.post(url, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        bags = json.getJSONArray("list");
                        // Called again so that the first size's name and price appear in the
                        // labels.
                        setMoney();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitOrder() {
        // Comma-joined cart line ids; for example, ids 12 and 15 give "12,15".
        final StringBuilder ids = new StringBuilder();
        for (SchoolCarListVo.GoodsBean goodsBean : choseList) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(goodsBean.getId());
        }
        // The red packet flag is "1" to use it and "2" not to use it, rather than "0".
        final String ifredenvelopes = cb_redpack.isChecked() ? "1" : "2";
        // No size is sent when no bags are taken. When bagNum is above zero, bags is already
        // loaded, because adding a bag requires it.
        final String bagSize = bagNum > 0 ? bags.optJSONObject(bagIndex).optString("dmnr") : "";
        Observable.just(getCreateOrderUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("shopid", getShopId());
                    map.put("shoppingcartid", ids.toString());
                    map.put("shoppingbagnum", String.valueOf(bagNum));
                    map.put("shoppingbagsize", bagSize);
                    map.put("ifredenvelopes", ifredenvelopes);
                    json = new JSONObject(OkHttpClientManager.post(url, map));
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
                    if (json == null) {
                        showToast(R.string.err_net);
                    } else if ("1".equals(json.getString("sta"))) {
                        // Runs before the amount is parsed, since the submitted lines are already
                        // settled once "sta" is "1".
                        refreshCart();
                        // The amount due comes from the server, not from setMoney's local figure.
                        // A missing or non-numeric "money" falls into the catch, leaving the
                        // screen open after the cart refresh.
                        float money = Float.parseFloat(json.getString("money"));
                        // The order now exists, so this screen closes in both cases (a second
                        // submit would order the goods again).
                        if (money > 0) {
                            Intent intent = new Intent(BaseFreeCartOrderPreviewAct.this, WXPayEntryActivity.class);
                            // The cashier order id is the subclass prefix followed by checkoutid,
                            // and the amount is passed as a float under "data".
                            intent.putExtra("orderid", getPayPrefix() + json.getString("checkoutid"));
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
