/*
 * Phone-and-password login. The submit button checks that both fields are filled, then posts them
 * as "mob" and "pwd" to URL_LOGIN on an IO thread and handles the reply on the main thread. A
 * reply whose "sta" is "1" is parsed into a LoginVo, and its token and uid are saved in
 * preferenceConfig before the host activity is closed; any other reply shows a message. The other
 * two links open registration and password recovery.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.activity.FindPwdAct;
import com.evdevan.makerspace.activity.RegisterAct;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 普通登录：手机号+密码。LoginAct的第一个标签页，可进入注册和找回密码。
 */
public class PwdLoginFragment extends BaseFragment {
    private EditText ed_tel_pwdLogin, ed_pwd_pwdLogin;
    private TextView tv_save_pwdLogin, tv_register_pwdLogin, tv_forget_pwdLogin;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout_ attributes on the root of fragment_pwd_login
        // are not applied against a container.
        return inflater.inflate(R.layout.fragment_pwd_login, null);
    }

    @Override
    protected void initView(View view) {
        ed_tel_pwdLogin = (EditText) view.findViewById(R.id.ed_tel_pwdLogin);
        ed_pwd_pwdLogin = (EditText) view.findViewById(R.id.ed_pwd_pwdLogin);
        tv_save_pwdLogin = (TextView) view.findViewById(R.id.tv_save_pwdLogin);
        tv_register_pwdLogin = (TextView) view.findViewById(R.id.tv_register_pwdLogin);
        tv_forget_pwdLogin = (TextView) view.findViewById(R.id.tv_forget_pwdLogin);
    }

    /**
     * Nothing is loaded up front; all work starts from clicks.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The fragment itself is the listener; onClick tells the three views apart by id.
        tv_save_pwdLogin.setOnClickListener(this);
        tv_register_pwdLogin.setOnClickListener(this);
        tv_forget_pwdLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_pwdLogin:
                // The phone is checked before the password, so with both empty only the phone
                // message shows. Input made only of spaces counts as filled, because only
                // emptiness is checked.
                if (TextUtils.isEmpty(ed_tel_pwdLogin.getText().toString())) {
                    showToast(R.string.empty_tell);
                } else if (TextUtils.isEmpty(ed_pwd_pwdLogin.getText().toString())) {
                    showToast(R.string.register_err_pwd_empty);
                } else {
                    login();
                }
                break;
            case R.id.tv_register_pwdLogin:
                startActivity(new Intent(getActivity(), RegisterAct.class));
                break;
            case R.id.tv_forget_pwdLogin:
                startActivity(new Intent(getActivity(), FindPwdAct.class));
                break;
        }
    }

    private void login() {
        // Final so the IO-thread mapper can read it; the text is copied here on the main thread,
        // before the switch to IO.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mob", ed_tel_pwdLogin.getText().toString());
        params.put("pwd", ed_pwd_pwdLogin.getText().toString());
        // The URL is the only item emitted, so the chain makes one request and then completes;
        // bindToLifecycle ties the subscription to the fragment's lifecycle.
        Observable.just(ApiConfig.URL_LOGIN)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs on the subscribing thread, here the click's main
                        // thread, so the dialog can be shown directly.
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // A network or parse failure is printed and becomes a null result rather
                        // than an error, so onNext, not onError, handles it.
                        JSONObject object = null;
                        try {
                            String json = OkHttpClientManager.post(s, params);
                            object = new JSONObject(json);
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
                            // "sta" must be the string "1". getString throws on a missing key; the
                            // catch then prints the error, and the screen stays as it is with the
                            // dialog already closed.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                // Token and uid are stored before finish(), so they are in place
                                // by the time the login screen goes away.
                                preferenceConfig.setToken(loginVo.getTok());
                                preferenceConfig.setUid(loginVo.getUid());
                                getActivity().finish();
                            } else {
                                // A null reply means the request or its parsing failed, so a fixed
                                // message is shown; otherwise the server's "err" text is shown,
                                // and a missing "err" throws into the catch with no toast.
                                showToast(json != null ? json.getString("err") : "登录失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
