/*
 * Collects a six-digit payment password on one form and posts it to one of three endpoints chosen
 * by the "type" extra. The old password, or the SMS phone and code, is sent only in the cases that
 * need it. The extras read in initIntent drive both the form built in initView and the request, so
 * they must be read before either. A tap on the commit button is validated in onClick. setPassword
 * then runs the request on an IO thread, handles the reply on the main thread, and closes this
 * screen only when the server answers sta "1".
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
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
 * 支付密码 (also the withdrawal password), 6 digits. "type" says what is done:
 * <ul>
 * <li>"1": set it the first time (SETDEPOSIT_PASSWORD);</li>
 * <li>"2": reset it after the SMS check of ForgotGetMoneyPasswordActivity, with "phone" and
 * "code" (CHANGE_DEPOSIT_PASSWORD); that screen is closed too;</li>
 * <li>"3": change it with the old one (CHANGE_MONEY_PASSWORD).</li>
 * </ul>
 */
public class SetMoneyPasswordActivity extends BaseActivity {
    /**
     * et_old_pwd is made visible only for type "3". Its text is still read in onClick for every
     * type and passed on, but only type "3" sends it.
     */
    private EditText et_old_pwd, et_pwd, et_sure_pwd;
    private TextView tv_commit;
    /**
     * All three come from the intent and may be null. A missing or unknown type behaves as "1" in
     * both initView and setPassword.
     */
    private String type, phone, code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_money_password);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getStringExtra("type");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initView() {
        setBackEnable();
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_sure_pwd = (EditText) findViewById(R.id.et_sure_pwd);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        // The constant is compared first, so a null type falls through to the last branch instead
        // of throwing.
        if ("2".equals(type)) {
            setMiddleTitle("重置支付密码");
        } else if ("3".equals(type)) {
            setMiddleTitle("修改支付密码");
            et_old_pwd.setVisibility(View.VISIBLE);
        } else {
            setMiddleTitle("设置支付密码");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                String pwd = et_pwd.getText().toString();
                // Checks run in this order and stop at the first failure: the old password (type
                // "3" only), the new password's format, then the confirmation. For example,
                // "12345" fails the format check, and "123456" against "123465" fails the match.
                if ("3".equals(type) && !et_old_pwd.getText().toString().matches("\\d{6}")) {
                    showToast("请输入6位数字原支付密码!");
                    return;
                }
                if (!pwd.matches("\\d{6}")) {
                    showToast("支付密码必须是6位数字!");
                    return;
                }
                if (!pwd.equals(et_sure_pwd.getText().toString())) {
                    showToast("两次输入的密码不一致!");
                    return;
                }
                setPassword(pwd, et_old_pwd.getText().toString());
                break;
        }
    }

    private void setPassword(final String pwd, final String oldPwd) {
        String url;
        if ("2".equals(type)) {
            url = ApiConfig.CHANGE_DEPOSIT_PASSWORD;
        } else if ("3".equals(type)) {
            url = ApiConfig.CHANGE_MONEY_PASSWORD;
        } else {
            url = ApiConfig.SETDEPOSIT_PASSWORD;
        }
        // doOnSubscribe runs on the subscribing main thread, so the dialog can be shown there.
        // observeOn(Schedulers.io()) moves the following map, which does the blocking post, onto
        // an IO thread.
        Observable.just(url)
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
                        // Any failure in building the request, posting or parsing is swallowed and
                        // yields null. onNext still runs and shows the generic failure message
                        // rather than onError being called.
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            // tok, uid and pwd go with every type. Type "2" adds mob and code from
                            // the SMS screen, and type "3" adds oldpwd.
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("pwd", pwd);
                            if ("2".equals(type)) {
                                map.put("mob", phone);
                                map.put("code", code);
                            } else if ("3".equals(type)) {
                                map.put("oldpwd", oldPwd);
                            }
                            json = new JSONObject(OkHttpClientManager.post(s, map));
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
                                showToast("支付密码设置成功!");
                                // When the static reference to the SMS-verification screen is set,
                                // that screen is finished too, so Back does not lead to it.
                                if (ForgotGetMoneyPasswordActivity.activity != null) {
                                    ForgotGetMoneyPasswordActivity.activity.finish();
                                }
                                finish();
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                showToast("支付密码设置失败,请稍后重试!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
