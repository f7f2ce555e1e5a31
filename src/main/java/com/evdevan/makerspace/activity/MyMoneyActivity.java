/*
 * Shows the balance, red-packet and card money in a header above the withdrawal record list that
 * BaseWalletActivity loads. Each header row opens a screen or starts a request. Recharge, the
 * balance changes, red packets, cards, coupons and the forgotten-password row simply start
 * activities. The password row and the withdraw row first call the server. All three requests
 * follow the same pattern: show a loading dialog, post on an io thread, then read sta, err and
 * result on the main thread. The bank list is fetched on the first withdraw tap and cached in
 * banks, which gates every later withdraw dialog. A successful withdrawal reloads both the header
 * and the records.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的余额账户: the balance, red-packet and shopping-card money (USER_WALLET_INFO) and the
 * withdrawal records (GET_MY_MONET). From here: recharge (RechargeActivity), withdraw to a bank card
 * with the payment password (GET_BANKS, SETLET_MONEY), the balance changes (MyGoldIngotAct), red
 * packets, shopping cards, coupon exchange, and setting, changing or resetting the payment password
 * (IS_PASSWORD_SET, SetMoneyPasswordActivity, ForgotGetMoneyPasswordActivity). The cashier closes
 * this screen after a recharge is paid.
 */
public class MyMoneyActivity extends BaseWalletActivity {
    /**
     * Points at the live instance so other code can reach this screen; it is set in onCreate and
     * cleared in onDestroy.
     */
    public static MyMoneyActivity activity;
    private TextView tv_money, tv_redpack_money, tv_card_money, tv_password_state;
    private View rr_recharge, rr_withdraw, rr_gold, rr_redpack, rr_card, rr_coupon, rr_password, rr_forgot;
    /**
     * 银行列表，提现时选择
     */
    private String[] banks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_wallet_records);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still refers to this instance, so a second instance that has
        // already replaced it keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我的余额账户");
        View headerView = View.inflate(this, R.layout.header_my_money, null);
        tv_money = (TextView) headerView.findViewById(R.id.tv_money);
        tv_redpack_money = (TextView) headerView.findViewById(R.id.tv_redpack_money);
        tv_card_money = (TextView) headerView.findViewById(R.id.tv_card_money);
        tv_password_state = (TextView) headerView.findViewById(R.id.tv_password_state);
        rr_recharge = headerView.findViewById(R.id.rr_recharge);
        rr_withdraw = headerView.findViewById(R.id.rr_withdraw);
        rr_gold = headerView.findViewById(R.id.rr_gold);
        rr_redpack = headerView.findViewById(R.id.rr_redpack);
        rr_card = headerView.findViewById(R.id.rr_card);
        rr_coupon = headerView.findViewById(R.id.rr_coupon);
        rr_password = headerView.findViewById(R.id.rr_password);
        rr_forgot = headerView.findViewById(R.id.rr_forgot);
        // The header holds every row and amount view; initRecordList places it above the records.
        initRecordList(headerView);
    }

    @Override
    protected void initLisener() {
        // All eight rows route to this activity's onClick, which tells them apart by view id.
        rr_recharge.setOnClickListener(this);
        rr_withdraw.setOnClickListener(this);
        rr_gold.setOnClickListener(this);
        rr_redpack.setOnClickListener(this);
        rr_card.setOnClickListener(this);
        rr_coupon.setOnClickListener(this);
        rr_password.setOnClickListener(this);
        rr_forgot.setOnClickListener(this);
    }

    @Override
    protected String getRecordUrl() {
        return ApiConfig.GET_MY_MONET;
    }

    @Override
    protected void onWalletInfo(JSONObject json) throws JSONException {
        // The coin string is parsed and shown with two decimals. For example, "100" is shown as
        // "100.00".
        tv_money.setText(String.format("%.2f", Float.parseFloat(json.getString("coin"))));
        // Red-packet and card money are shown as sent, with only the ￥ prefix added. For example,
        // "5" is shown as "￥5".
        tv_redpack_money.setText(String.format("￥%s", json.getString("redenvelopes")));
        tv_card_money.setText(String.format("￥%s", json.getString("cardmoney")));
        /**是否设置支付密码 1：已设置 2：未设置*/
        tv_password_state.setText("1".equals(json.getString("ifset")) ? "修改" : "未设置");
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first for any views it handles itself.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rr_recharge://充值
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.rr_withdraw://提现
                // The bank list is loaded once, on the first tap, and getBanks opens the dialog
                // when it succeeds. If loading fails, banks stays null, so the next tap tries
                // again.
                if (banks == null) {
                    getBanks();
                } else {
                    withdrawDialog();
                }
                break;
            case R.id.rr_gold://收支明细
                startActivity(new Intent(this, MyGoldIngotAct.class));
                break;
            case R.id.rr_redpack://我的红包
                startActivity(new Intent(this, RedPackListActivity.class));
                break;
            case R.id.rr_card://我的购物卡
                Intent card = new Intent(this, MyCardListActivity.class);
                // An empty bussnessuid is passed with the card list intent.
                card.putExtra("bussnessuid", "");
                startActivity(card);
                break;
            case R.id.rr_coupon://兑换优惠券
                startActivity(new Intent(this, ExchangeCouponActivity.class));
                break;
            case R.id.rr_password://设置或修改支付密码
                // The server is asked first, because which screen opens depends on whether a
                // password exists.
                isPasswordSet();
                break;
            case R.id.rr_forgot://忘记支付密码
                startActivity(new Intent(this, ForgotGetMoneyPasswordActivity.class));
                break;
        }
    }

    /**
     * 是否已经设置支付密码：未设置则去设置，已设置则修改或找回
     */
    private void isPasswordSet() {
        // The URL alone is emitted. doOnSubscribe shows the loading dialog on the subscribing
        // thread. bindToLifecycle drops the subscription when this activity's lifecycle ends. map
        // runs the blocking post on an io thread, and the result comes back on the main thread.
        Observable.just(ApiConfig.IS_PASSWORD_SET)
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
                        // Any failure, such as a network error or a reply that is not JSON, leaves
                        // json null. onNext then reports a network error instead of the stream
                        // failing.
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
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
                        // onNext has already dismissed the dialog on the normal path; this call
                        // and the one in onError cover completion and errors.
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
                            // sta "1" marks success. On any other sta the server's err text is
                            // shown, and a null reply gives the network message.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if ("1".equals(json.getString("ifset"))) {
                                    // With a password already set, the user picks 修改支付密码 (index
                                    // 0), which opens SetMoneyPasswordActivity with type "3". Any
                                    // other choice opens the forgot-password screen.
                                    new AlertDialog.Builder(MyMoneyActivity.this).setItems(new String[]{"修改支付密码", "忘记支付密码"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0) {
                                                Intent intent = new Intent(MyMoneyActivity.this, SetMoneyPasswordActivity.class);
                                                intent.putExtra("type", "3");
                                                startActivity(intent);
                                            } else {
                                                startActivity(new Intent(MyMoneyActivity.this, ForgotGetMoneyPasswordActivity.class));
                                            }
                                        }
                                    }).show();
                                } else {
                                    Intent intent = new Intent(MyMoneyActivity.this, SetMoneyPasswordActivity.class);
                                    // With no password set, SetMoneyPasswordActivity is opened
                                    // with type "1".
                                    intent.putExtra("type", "1");
                                    startActivity(intent);
                                }
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                showToast("网络异常，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取银行列表，然后提现
     */
    private void getBanks() {
        Observable.just(ApiConfig.GET_BANKS)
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
                            // Only uid is sent to load the bank list; this request carries no
                            // token.
                            params.put("uid", preferenceConfig.getUid());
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
                                JSONArray result = json.getJSONArray("result");
                                // The array is sized from the result. Each entry's dmnr becomes a
                                // label in the bank picker. An empty result leaves a zero-length,
                                // non-null array, so later taps skip the fetch.
                                banks = new String[result.length()];
                                for (int i = 0; i < result.length(); i++) {
                                    banks[i] = result.getJSONObject(i).getString("dmnr");
                                }
                                // The dialog opens at once after loading, so the first tap still
                                // leads to the form.
                                withdrawDialog();
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                showToast("网络异常，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void withdrawDialog() {
        View dialogview = View.inflate(this, R.layout.dialog_withdraw, null);
        final TextView tv_bank = (TextView) dialogview.findViewById(R.id.tv_bank);
        final EditText et_cardno = (EditText) dialogview.findViewById(R.id.et_cardno);
        final EditText et_name = (EditText) dialogview.findViewById(R.id.et_name);
        final EditText et_money = (EditText) dialogview.findViewById(R.id.et_money);
        final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
        tv_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker lists banks in order, so which indexes straight into the array to set
                // the chosen label.
                new AlertDialog.Builder(MyMoneyActivity.this).setItems(banks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_bank.setText(banks[which]);
                    }
                }).show();
            }
        });
        // The positive button gets a null listener here and its real listener after show. A button
        // set through the builder closes the dialog on any click, and getButton returns the button
        // only once the dialog is shown. Replacing the listener this way keeps the dialog open
        // when a field is empty.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提现到银行卡").setView(dialogview).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order: bank, then card number and holder name, then
                // amount, then password. The first empty one shows its toast and the dialog stays
                // open. Only emptiness is checked; the amount is not parsed here.
                if (TextUtils.isEmpty(tv_bank.getText().toString())) {
                    showToast("请选择银行!");
                } else if (TextUtils.isEmpty(et_cardno.getText().toString()) || TextUtils.isEmpty(et_name.getText().toString())) {
                    showToast("请输入银行卡号和持卡人姓名!");
                } else if (TextUtils.isEmpty(et_money.getText().toString())) {
                    showToast("请输入提现金额!");
                } else if (TextUtils.isEmpty(et_password.getText().toString())) {
                    showToast("支付密码不能为空！");
                } else {
                    // The dialog closes before the request, so its text is read from the
                    // still-valid views and passed in as strings.
                    dialog.dismiss();
                    withdraw(tv_bank.getText().toString(), et_cardno.getText().toString(), et_name.getText().toString(),
                            et_money.getText().toString(), et_password.getText().toString());
                }
            }
        });
    }

    /**
     * 提现
     */
    private void withdraw(final String bank, final String cardno, final String name, final String money, final String pwd) {
        // The five values are sent as entered, with the token and uid. The amount stays a string,
        // just as the user typed it.
        Observable.just(ApiConfig.SETLET_MONEY)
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
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            params.put("bank", bank);
                            params.put("cardno", cardno);
                            params.put("name", name);
                            params.put("money", money);
                            params.put("pwd", pwd);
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
                                showToast("提现申请已提交!");
                                // After a successful request, the header amounts and the records
                                // are reloaded, starting from getRecords(0), so the new withdrawal
                                // and the lower balance show.
                                getWalletInfo();
                                getRecords(0);
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                // With no usable reply, the request may still have reached the
                                // server, so the message points the user to the withdrawal records
                                // instead of asking for a retry.
                                showToast("提现请求失败，请稍后查看提现记录");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
