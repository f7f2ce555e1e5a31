/*
 * Links a phone number to the account whose openid arrives in the "ID" intent extra. As the number
 * is typed, a watcher enables the code button only for a number that passes isMobileExact. Tapping
 * that button posts the number to the bind-code URL and, if the server reports success, starts a
 * countdown on the button. Saving posts the openid, number and code to the bind URL. On status 1
 * it stores the token and uid and closes this screen and the login screen. On status 4 it opens a
 * dialog that can lead to a rebind request, which sends the number and openid without a code. Each
 * of the three requests follows the same Rx chain: a loader is shown, the blocking POST and JSON
 * parse run on the io scheduler, and the result is handled on the main thread.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.AnalBase;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.UserVo;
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
 * @Description 绑定或换绑手机号
 */
public class BindTellAct extends BaseActivity{

    private EditText ed_tel_bind,ed_code_bind;
    private TextView tv_code_bind,tv_save_bind;
    /**
     * Set to true only after the server confirms a code was sent, and reset when the countdown
     * ends. The phone-number watcher changes the code button only while this is false.
     */
    private boolean isGetCode;
    /**
     * Defaults to "" so the bind requests send an empty openid rather than a null when the "ID"
     * extra is missing.
     */
    private String openid="";
    /**
     * Kept so that bindLisener's "login" button and a successful repeatBindTel can dismiss the
     * dialog later.
     */
    private AlertDialog bindFailDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tell);

    }

    @Override
    protected void initView() {

        ed_tel_bind = (EditText) findViewById(R.id.ed_tel_bind);
        ed_code_bind = (EditText) findViewById(R.id.ed_code_bind);
        tv_code_bind = (TextView) findViewById(R.id.tv_code_bind);
        tv_save_bind = (TextView) findViewById(R.id.tv_save_bind);
        setMiddleTitle("绑定账号");
    }

    @Override
    protected void initData() {
        // Without this extra, openid stays "" and is posted that way by bindTel and repeatBindTel.
        if(getIntent().hasExtra("ID")){
              openid =  getIntent().getStringExtra("ID");
        }



    }

    @Override
    protected void initLisener() {
        setBackEnable();
        // The watcher reacts only to edits in the phone field. A number typed into the code field
        // does not change the button.
        ed_tel_bind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号输入框的变化判断
                if (!isGetCode) {
                    // Outside the countdown, the code button becomes clickable again only for a
                    // number that passes isMobileExact. Otherwise it is greyed out and made
                    // unclickable.
                    if (RegexUtils.isMobileExact(ed_tel_bind.getText().toString())) {
                        tv_code_bind.setClickable(true);
                        tv_code_bind.setTextColor(ContextCompat.getColor(BindTellAct.this, R.color.theme_color));
                    } else {
                        tv_code_bind.setClickable(false);
                        tv_code_bind.setTextColor(ContextCompat.getColor(BindTellAct.this, R.color.grey_ccc));
                    }
                }            }
        });

        // The activity itself is the click listener, and onClick dispatches by view id.
        // setOnClickListener also marks the view clickable, so the code button stays tappable
        // until the first edit of the phone field runs the watcher.
        tv_code_bind.setOnClickListener(this);
        tv_save_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_code_bind://获取验证码
                // Only emptiness is checked here. Any number-format check comes from the watcher,
                // which makes the button unclickable for numbers that fail isMobileExact.
                if (TextUtils.isEmpty(ed_tel_bind.getText().toString())) {
                    showToast(R.string.empty_tell);
                } else {
                     getBindCode();
                }
                break;
            case R.id.tv_save_bind://保存
                //点击绑定按钮
                if (TextUtils.isEmpty(ed_tel_bind.getText().toString())) {
                    showToast(R.string.empty_tell);
                } else if (TextUtils.isEmpty(ed_code_bind.getText().toString())) {
                    showToast("验证码不能为空");
                } else {
                    bindTel();
                }




                break;
        }
    }
    /**
     * 绑定手机号
     */
    private void bindTel(){
        // Declared final because the anonymous map function captures it. The values are read from
        // the fields once, when the request is built.
        final Map<String,String>params = new HashMap<>();
        params.put("openid", openid);
        params.put("mob", ed_tel_bind.getText().toString());
        params.put("code", ed_code_bind.getText().toString());//验证码
        // The URL is the single emitted item. doOnSubscribe shows the loader on the subscribing
        // thread, which here is the main thread from a click.
        Observable.just(ApiConfig.URL_BIND).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).
                observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            // This blocking POST runs off the main thread because of the
                            // observeOn(Schedulers.io()) above.
                            String strResult = OkHttpClientManager.post(url, params);
                            json = new JSONObject(strResult);
                        } catch (Exception e) {
                            // Network and JSON errors are caught here, so the chain emits null to
                            // onNext instead of reaching onError.
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The loader is closed in onNext as well as in onCompleted or onError, so
                        // every end of the chain leaves it closed.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        // A null json shows an error message and returns before any parsing.
                        try {
                            dismissDialog();
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            // The status is parsed through AnalBase. Status 1 logs in and status 4
                            // opens the rebind dialog. Any other value only closes the loader,
                            // without a message.
                            int sta = AnalBase.getSta(json.toString());
                            if (sta == 1) {
                                final LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                UserVo userVo = loginVo.getUserVo();
                                String name;
                                if(userVo!=null){
                                    name = loginVo.getUserVo().getNickname();
                                    String photo = loginVo.getUserVo().getPhoto();
                                } else {
                                    name = getString(R.string.app_name) + "匿名用户";
                                }
                                try {
                                    // The token and uid are saved before either screen closes.
                                    // LoginAct.activity is a static reference and is finished only
                                    // when it is non-null, so this screen also works when it was
                                    // not opened from LoginAct.
                                    preferenceConfig.setToken(loginVo.getTok());
                                    preferenceConfig.setUid(loginVo.getUid());
                                    if (LoginAct.activity != null) {
                                        LoginAct.activity.finish();
                                    }
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (sta == 4){
                                // Status 4 leads to the choice between rebinding this number and
                                // going back to log in.
                                showBindFailDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    //获取绑定手机的验证码
    private void getBindCode() {
        // Only the phone number is sent. The openid is not needed to request a code.
        HashMap<String, String> params = new HashMap<>();
        params.put("mob", ed_tel_bind.getText().toString());
        Observable.just(ApiConfig.URL_BIND_CODE).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).
                observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            String strResult = OkHttpClientManager.post(url, params);
                            json = new JSONObject(strResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JSONObject>() {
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
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            // Here "sta" is read as the string "1", unlike in bindTel, which
                            // parses through AnalBase.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The flag is set before the countdown starts so the watcher stops
                                // toggling the button while it runs. The timeFinish callback
                                // clears it again, and the watcher's validity check then applies
                                // once more on the next edit.
                                isGetCode = true;
                                // The countdown gets the value 60 and the code button itself, so
                                // startTimer drives the button for the whole countdown.
                                startTimer(BindTellAct.this, 60, tv_code_bind, new OnTimeFinish() {
                                    @Override
                                    public void timeFinish() {
                                        isGetCode = false;
                                    }
                                });
                                showToast(R.string.sendCode_ok);
                            } else {
                                // The server's "err" text is shown. If that key is absent,
                                // getString throws and the catch below swallows it, leaving no
                                // message.
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //弹出对话框，是否绑定该手机号
    private void showBindFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The view is inflated with a null parent, so AlertDialog.Builder.setView supplies its
        // container.
        View extandView = LayoutInflater.from(this).inflate(R.layout.dialog_bind_fil, null);
        TextView tv_bind_dialogBind = (TextView) extandView.findViewById(R.id.tv_bind_dialogBind);
        TextView tv_login_dialogBind = (TextView) extandView.findViewById(R.id.tv_login_dialogBind);
        tv_bind_dialogBind.setOnClickListener(bindLisener);
        tv_login_dialogBind.setOnClickListener(bindLisener);
        builder.setView(extandView);
        AlertDialog dialog = builder.create();
        bindFailDialog = dialog;
        // A tap outside does not dismiss the dialog, but the back key still can, since the dialog
        // keeps its default cancelable setting.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //点击绑定账号的监听
    private View.OnClickListener bindLisener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_bind_dialogBind:
                    //绑定账号
                    goToBindDialog();
                    break;
                case R.id.tv_login_dialogBind:
                    //重新登录
                    if (bindFailDialog != null) bindFailDialog.dismiss();
                    // Leaves without saving any token, so the user returns to whichever screen
                    // opened this one.
                    finish();
                    break;
            }

        }
    };

    //是否绑定的对话框
    private void goToBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("点击“确定”，您的手机号将与之前的账号解绑，并绑定在当前的新账号上");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after explicit confirmation, because the message above says the number
                // will be unbound from its previous account.
                repeatBindTel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog bindDialog = builder.create();
        bindDialog.setCanceledOnTouchOutside(false);
        bindDialog.show();
    }


    //重新绑定手机号
    private void repeatBindTel() {
        // The rebind request carries the number and openid but no verification code. The server's
        // status 4 on the earlier bind is the only gate here.
        HashMap<String, String> params = new HashMap<>();
        params.put("mob", ed_tel_bind.getText().toString());
        params.put("openid", openid);
        Observable.just(ApiConfig.URL_BIND_LOGIN).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).
                observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            String strResult = OkHttpClientManager.post(url, params);
                            json = new JSONObject(strResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JSONObject>() {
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
                        // A null json shows an error message; a non-"1" status only closes the
                        // loader.
                        try {
                            dismissDialog();
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            // Success mirrors bindTel, saving the token and uid and closing both
                            // screens. It also shows a message and closes the fail dialog first.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast("绑定成功");
                                if (bindFailDialog != null) bindFailDialog.dismiss();
                                final LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                UserVo userVo = loginVo.getUserVo();
                                String name;
                                if(userVo!=null){
                                    name = loginVo.getUserVo().getNickname();
                                    String photo = loginVo.getUserVo().getPhoto();
                                } else {
                                    name = getString(R.string.app_name) + "匿名用户";
                                }
                                try {
                                    preferenceConfig.setToken(loginVo.getTok());
                                    preferenceConfig.setUid(loginVo.getUid());
                                    if (LoginAct.activity != null) {
                                        LoginAct.activity.finish();
                                    }
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
