/*
 * Lets the user pick or type an amount, then creates a recharge order and passes it to the
 * cashier. The tip text comes from the "data" extra or is fetched in initData. The item click and
 * the text watcher keep the grid selection and the typed amount from both being set, and onClick
 * prefers typed text over a selection. Both network calls post on an IO thread, are bound to the
 * lifecycle and report back on the main thread.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evdevan.makerspace.adapter.CardShopAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MoneyBean;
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
 * 余额充值: the recharge offer ("data", or read from GP_RECHAGE_INFO when not given), an amount
 * from CardShopAdapter's grid or typed in, then a recharge order (CREATE_RECHARGE_ORDER) paid at
 * the cashier (WXPayEntryActivity, TYPE "charge"), which closes this screen after a payment.
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Points at the live instance so other screens can reach it. Only the instance it points to
     * clears it.
     */
    public static RechargeActivity activity;
    private TextView tv_tip, tv_recharge;
    private GridView gv_money;
    private EditText et_money;
    private CardShopAdapter cardShopAdapter;
    private String tip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_recharge);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the field, so an older one must not null it.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void initIntent() {
        // When this is null or empty, initData fetches the tip from the server instead.
        tip = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("余额充值");
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        gv_money = (GridView) findViewById(R.id.gv_money);
        et_money = (EditText) findViewById(R.id.et_money);
        cardShopAdapter = new CardShopAdapter(this);
        gv_money.setAdapter(cardShopAdapter);
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(tip)) {
            getRechargeInfo();
        } else {
            tv_tip.setText(tip);
        }
    }

    @Override
    protected void initLisener() {
        tv_recharge.setOnClickListener(this);
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoneyBean moneyBean = (MoneyBean) cardShopAdapter.getItem(position);
                // Marks the tapped amount as chosen, then clears the typed amount. setText("")
                // fires afterTextChanged with empty text, which does not cancel the new selection.
                cardShopAdapter.setIndex(position);
                moneyBean.setSelect(true);
                cardShopAdapter.notifyDataSetChanged();
                et_money.setText("");
            }
        });
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入其他金额时取消选中的金额
                if (s.length() > 0 && cardShopAdapter.getSelectItem() != null) {
                    cardShopAdapter.cancleAll();
                    cardShopAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_recharge:
                // Any text in the box alone decides the amount. So an entry that does not parse
                // gives 0 and the toast, even if a grid amount is selected.
                float money = 0;
                if (!TextUtils.isEmpty(et_money.getText().toString())) {
                    try {
                        money = Float.parseFloat(et_money.getText().toString());
                    } catch (NumberFormatException e) {
                        money = 0;
                    }
                } else if (cardShopAdapter.getSelectItem() != null) {
                    // The 元 suffix is removed before parsing, so the label "50元" gives 50.0.
                    money = Float.parseFloat(cardShopAdapter.getSelectItem().getText().replace("元", ""));
                }
                // Catches zero, negative amounts and failed parses; no order is created then.
                if (money <= 0) {
                    showToast("请选择或输入充值金额!");
                    return;
                }
                createRechargeOrder(money);
                break;
        }
    }

    /**
     * 充值优惠信息
     */
    private void getRechargeInfo() {
        // The tip changes only when sta is "1". Every other outcome is silent and leaves the
        // layout's own text.
        Observable.just(ApiConfig.GP_RECHAGE_INFO)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            json = new JSONObject(OkHttpClientManager.post(s, params));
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The tip text sits at result.dmnr in the reply.
                                tv_tip.setText(json.getJSONObject("result").getString("dmnr"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 创建充值订单，去收银台支付
     */
    private void createRechargeOrder(final float money) {
        Observable.just(ApiConfig.CREATE_RECHARGE_ORDER)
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
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            // Sent with two decimals, so a typed 12.5 goes out as "12.50".
                            params.put("money", String.format("%.2f", money));
                            json = new JSONObject(OkHttpClientManager.post(s, params));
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Intent intent = new Intent(RechargeActivity.this, WXPayEntryActivity.class);
                                intent.putExtra(CommonString.TYPE, "charge");
                                intent.putExtra("orderid", json.getString("orderid"));
                                // The cashier receives the order id and amount from the server's
                                // reply, not the amount entered here. A money value that is not
                                // numeric throws, the catch below takes it, and nothing opens.
                                intent.putExtra("data", Float.parseFloat(json.getString("money")));
                                startActivity(intent);
                            } else if (json != null) {
                                // If err is missing, getString throws and the catch below leaves
                                // the screen with no message.
                                showToast(json.getString("err"));
                            } else {
                                showToast("网络异常，请稍后重试!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
