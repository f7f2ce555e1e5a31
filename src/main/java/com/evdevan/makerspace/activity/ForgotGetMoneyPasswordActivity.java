/*
 * Payment-password recovery: the user enters a mobile number, requests an SMS code and moves on to
 * SetMoneyPasswordActivity once the number and code match what the last successful request
 * returned. Two RxBinding streams drive the form: one switches the next button's background and
 * stores the enabled flag in its tag, while the other toggles the code button by a simple mobile
 * check. getCode posts the token, uid, number and device on an io thread, and on success keeps the
 * returned code and the number in code and currentPhone for onClick to compare. The static
 * activity field exposes the live instance and is cleared in onDestroy.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ForgotGetMoneyPasswordActivity extends BaseActivity {

    /**
     * Holds the most recently created instance; onDestroy clears it only while it still points at
     * this one, so a later-destroyed older instance cannot wipe a newer one.
     */
    public static ForgotGetMoneyPasswordActivity activity;
    private TextView tv_next;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_get_code;
    /**
     * The verification code from the last successful getCode reply; it is null until then.
     */
    private String code;
    /**
     * The number in the phone field when the last code reply arrived; the next step requires the
     * field to still equal it.
     */
    private String currentPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_forgot_getmoney_password);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("找回支付密码");
        tv_next=(TextView)findViewById(R.id.tv_next);
        et_phone=(EditText)findViewById(R.id.et_phone);
        et_code=(EditText)findViewById(R.id.et_code);
        tv_get_code=(TextView)findViewById(R.id.tv_get_code);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_get_code.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        // merge re-evaluates on edits to either field, and textChanges emits the current text on
        // subscription, so the tag is set before any click reads it.
        Observable.merge(RxTextView.textChanges(et_phone),RxTextView.textChanges(et_code))
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {

                        // Reads both fields directly rather than the emitted text, because each
                        // emission comes from only one field; the result is true only when neither
                        // field is empty.
                        return TextUtils.isEmpty(et_phone.getText().toString())||TextUtils.isEmpty(et_code.getText().toString())?false:true;
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if(aBoolean){
                    tv_next.setBackgroundResource(R.drawable.button_bg_theme);
                }else{
                    tv_next.setBackgroundResource(R.drawable.bt_logingrey_bg);
                }
                // This Boolean tag is what onClick casts to decide whether the next button acts.
                tv_next.setTag(aBoolean);
            }
        });

        RxTextView.textChangeEvents(et_phone)
                .subscribe(new Subscriber<TextViewTextChangeEvent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                        // A simple mobile match makes the button clickable and colors it
                        // 0xFF910C12; otherwise it is unclickable and 0xFF666666.
                        if (RegexUtils.isMobileSimple(textViewTextChangeEvent.text().toString())){
                            tv_get_code.setClickable(true);
                            tv_get_code.setTextColor(0xFF910C12);
                        }else{
                            tv_get_code.setClickable(false);
                            tv_get_code.setTextColor(0xFF666666);
                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_get_code:
                if(!RegexUtils.isMobileSimple(et_phone.getText().toString())){
                    showToast("请输入正确的手机号码!");
                    return;
                }
                getCode();
                break;
            case R.id.tv_next:
                // Acts only while both fields are filled, as recorded in the tag.
                if((boolean)tv_next.getTag()){
                    // Stops when no code has been received yet or the number was edited
                    // afterwards; for example, if the code went to one number and the field now
                    // holds another, a toast shows and nothing else happens.
                    if(TextUtils.isEmpty(currentPhone)||!currentPhone.equals(et_phone.getText().toString())) {
                        showToast("请输入正确的电话号码!");
                        return;
                    }
                    // Compares against the code stored from the server reply; no request is made
                    // at this step.
                    if(!et_code.getText().toString().equals(code)) {
                        showToast("请输入正确的验证码!");
                        return;
                    }
                    // The phone, type "2" and the entered code are passed to
                    // SetMoneyPasswordActivity.
                    Intent intent=new Intent(this,SetMoneyPasswordActivity.class);
                    intent.putExtra("phone",currentPhone);
                    intent.putExtra("type","2");
                    intent.putExtra("code",et_code.getText().toString());
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * 获取验证码
     */
    private void  getCode() {
        Observable.just(ApiConfig.URL_FORGETPWD_CODE)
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
                        JSONObject json = null;
                        String response;
                        try {
                            Map<String,String> map=new HashMap<String, String>();
                            // tok and uid come from the stored preferences, so the request carries
                            // the signed-in user's session along with the number.
                            map.put("tok",preferenceConfig.getToken());
                            map.put("uid",preferenceConfig.getUid());
                            map.put("type", "1");
                            map.put("mob", et_phone.getText().toString());
                            map.put("device", DeviceValue.getDevice(ForgotGetMoneyPasswordActivity.this));
                            response = OkHttpClientManager.post(s,map);
                            json = new JSONObject(response);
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
                        dismissDialog();
                        try {
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    // Keeps the server's code, and currentPhone takes the field's
                                    // value at reply time; onClick checks both before moving on.
                                    code = json.getString("code");
                                    currentPhone=et_phone.getText().toString();
                                    showToast("发送验证码成功!");
                                    // 60 is the countdown length on tv_get_code; the callback
                                    // restores the button's label when it ends.
                                    countDown(60, tv_get_code, new OnCountFinishLisener() {
                                        @Override
                                        public void onCountFinish(TextView tv_number) {
                                            tv_number.setText("获取验证码");
                                        }
                                    });
                                } else {
                                    showToast(json.getString("err"));
                                }
                            } else {
                                // A null reply from a failed post or parse shows this failure
                                // toast, and so does any exception below, such as a missing code
                                // key.
                                showToast("获取验证码失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("获取验证码失败!");
                        }
                    }
                });
    }
}
