/*
 * Verifies a group-purchase coupon code in two server steps. A tap on the commit view rejects an
 * empty code; otherwise getGroupUser posts uid, token and the code to the info endpoint. When the
 * reply's "sta" is "1", it shows a CheckCouponInfoDialog built from the whole reply. Confirming
 * that dialog runs checkGroupCoupon, which posts the same three fields to the redeem endpoint and
 * reports the outcome in a non-cancelable alert. Both requests post on an IO thread, handle the
 * reply on the main thread and are tied to the activity lifecycle.
 */
package com.evdevan.makerspace.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.widget.CheckCouponInfoDialog;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CheckGroupCouponAct extends BaseActivity {
    private EditText ed_input_checkCoupons;
    private TextView tv_commit_checkCoupons;

    /**
     * Holds the coupon info dialog while it is showing; the listener sets it back to null after
     * dismissing, so a second tap finds nothing to dismiss.
     */
    private Dialog couponDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_coupons);
    }

    @Override
    protected void initView() {
        ed_input_checkCoupons = (EditText) findViewById(R.id.ed_input_checkCoupons);
        tv_commit_checkCoupons = (TextView) findViewById(R.id.tv_commit_checkCoupons);
        setMiddleTitle("验证团购券号");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setBackEnable();
        tv_commit_checkCoupons.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit_checkCoupons:
                // The check uses the raw text, so a code made only of spaces passes and is sent as
                // is.
                if (TextUtils.isEmpty(ed_input_checkCoupons.getText().toString())) {
                    showToast("券号不能为空");
                } else {
                    getGroupUser();
                }
                break;

        }
    }

    private void getGroupUser() {
        // The parameters are built on the main thread before the chain starts, and are only read
        // later on the IO thread inside map.
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        params.put("code", ed_input_checkCoupons.getText().toString());
        Observable.just(ApiConfig.URL_CHECEK_COUPON_INFO)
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
                        // Any failure of the post or of JSON parsing is caught here and becomes a
                        // null item, so onError is not reached for it and onNext must handle null.
                        try {
                            return new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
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
                        // The loader is dismissed as soon as a reply arrives; onCompleted and
                        // onError dismiss it too, so each way the stream ends removes it.
                        try {
                            dismissDialog();
                            if (json != null) {
                                // A missing "sta" throws and lands in the catch. Any value other
                                // than "1" shows the server's "err".
                                if ("1".equals(json.getString("sta"))) {
                                    // The dialog gets the full reply as a string, plus this
                                    // activity's listener, whose confirm button starts the redeem
                                    // step.
                                    couponDialog = CheckCouponInfoDialog.creatDialog(CheckGroupCouponAct.this, json.toString(), onClickListener);
                                    couponDialog.show();

                                } else {
                                    showToast(json.optString("err"));
                                }
                            } else {
                                // A null item means the post or the parsing failed inside map.
                                showToast("券号验证失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a message with one button that only closes it; setCancelable(false) stops back presses
     * and outside taps from closing it, so the user must tap the button.
     */
    private void creatDialog(String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errMsg);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Handles the two buttons of the coupon info dialog by view id; both dismiss and forget the
     * dialog, and only the confirm id goes on to redeem.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel_couponDialog:
                    if (couponDialog != null) {
                        couponDialog.dismiss();
                        couponDialog = null;
                    }
                    break;
                case R.id.tv_sure_couponDialog:
                    if (couponDialog != null) {
                        couponDialog.dismiss();
                        couponDialog = null;
                    }
                    //团购验证
                    checkGroupCoupon();

                    break;
            }
        }
    };

    /**
     * Sends the same request as getGroupUser but to the redeem endpoint, and reports replies in a
     * creatDialog alert rather than a toast.
     */
    private void checkGroupCoupon() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        // The code is read from the field again here rather than carried over from the info step,
        // so it is whatever the field holds when confirm is tapped.
        params.put("code", ed_input_checkCoupons.getText().toString());
        Observable.just(ApiConfig.URL_CHECK_COUPON)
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
                        try {
                            return new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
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
                                if ("1".equals(json.getString("sta"))) {
                                    // Clearing the field after a successful redeem leaves it empty
                                    // for the next coupon.
                                    ed_input_checkCoupons.setText("");
                                    creatDialog("消费成功");
                                } else {
                                    // A reply without "sta" throws from getString and is only
                                    // logged, so no alert appears in that case.
                                    creatDialog(json.optString("err"));
                                }
                            } else {
                                creatDialog("消费失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
