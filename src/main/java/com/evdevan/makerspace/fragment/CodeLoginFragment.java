/*
 * Runs a login screen with two routes: a phone number plus SMS verification code, or a QQ or
 * WeChat account fetched through the UMeng share SDK. onClick validates input, records the active
 * route in state, and starts getCode, login, or the platform lookup; for the lookup,
 * umAuthListener then calls thirdLogin. Each network call uses the same RxJava chain: show the
 * load dialog on subscribe, post on the io scheduler, and parse the reply to a JSONObject, or null
 * on any failure. The result is then handled on the main thread. A successful login stores the
 * token and uid in preferenceConfig and finishes the host activity.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.activity.BindTellAct;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalBase;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.UserVo;
import com.evdevan.university.universityofmicro.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CodeLoginFragment extends BaseFragment {
    private EditText ed_tel_codeLogin,ed_code_codeLogin;
    private TextView tv_code_codeLogin,tv_save_codeLogin;
    private ImageView iv_QQ_codeLogin,iv_weChat_codeLogin;
    /**
     * True from a successful code request until the startTimer finish callback clears it; while
     * true, the phone watcher leaves the code button's clickable flag and colour alone, so editing
     * the number cannot re-enable it during the countdown.
     */
    private boolean isGetCode;
    // 0 = SMS code login, 1 = QQ, 2 = WeChat
    private int state=0;
    /**
     * Filled by onComplete from the platform result; thirdLogin posts openid, and on status 101
     * both it and nickname are passed to BindTellAct.
     */
    private String openid="";
    private String nickname="";

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated without a parent, so layout params on the root of fragment_code_login are not
        // applied.
        return inflater.inflate(R.layout.fragment_code_login,null);
    }

    @Override
    protected void initView(View view) {
        ed_tel_codeLogin =(EditText) view.findViewById(R.id.ed_tel_codeLogin);
        ed_code_codeLogin =(EditText) view.findViewById(R.id.ed_code_codeLogin);
        tv_code_codeLogin =(TextView) view.findViewById(R.id.tv_code_codeLogin);
        tv_save_codeLogin =(TextView) view.findViewById(R.id.tv_save_codeLogin);
        iv_QQ_codeLogin=(ImageView) view.findViewById(R.id.iv_QQ_codeLogin);
        iv_weChat_codeLogin=(ImageView) view.findViewById(R.id.iv_weChat_codeLogin);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        // Runs after every edit: the code button is enabled and tinted with the theme colour only
        // when the whole text passes RegexUtils.isMobileSimple, otherwise it is greyed and made
        // unclickable.
        ed_tel_codeLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isGetCode) {
                    if (RegexUtils.isMobileSimple(CodeLoginFragment.this.ed_tel_codeLogin.getText().toString())) {
                        CodeLoginFragment.this.tv_code_codeLogin.setClickable(true);
                        CodeLoginFragment.this.tv_code_codeLogin.setTextColor(ContextCompat.getColor(getActivity(), com.lzy.imagepicker.R.color.theme_color));
                    } else {
                        CodeLoginFragment.this.tv_code_codeLogin.setClickable(false);
                        CodeLoginFragment.this.tv_code_codeLogin.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_ccc));
                    }
                }
            }
        });
        // The fragment is the click listener for all four controls, and onClick dispatches by view
        // id.
        tv_code_codeLogin.setOnClickListener(this);
        tv_save_codeLogin.setOnClickListener(this);
        iv_QQ_codeLogin.setOnClickListener(this);
        iv_weChat_codeLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_code_codeLogin:
                // setOnClickListener makes a view clickable, so until the watcher first runs the
                // code button can be tapped with an empty or invalid number; this check covers
                // that case.
                if(!RegexUtils.isMobileSimple(ed_tel_codeLogin.getText().toString())){
                    showToast("请输入正确的手机号码!");
                }else {
                    getCode();
                }
                break;
            case R.id.tv_save_codeLogin:
                // Only emptiness is checked for login, not the number format, so a malformed
                // number is rejected only by the server's reply.
                if (TextUtils.isEmpty(ed_tel_codeLogin.getText().toString())) {
                    showToast(R.string.empty_tell);
                } else if (TextUtils.isEmpty(ed_code_codeLogin.getText().toString())) {
                    showToast("验证码不能为空");
                }else {
                    state=0;
                    login();
                }
                break;
            case R.id.iv_QQ_codeLogin:
                state=1;
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.iv_weChat_codeLogin:
                state=2;
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The id key differs per platform: uid for QQ, openid for WeChat; if state holds
            // neither 1 nor 2, openid keeps its previous value.
            if(state==1){
                openid = map.get("uid");
            }else if(state==2){
                openid = map.get("openid");
            }
            nickname= map.get("name");
            thirdLogin();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Authorization failure or cancel only closes the dialog; no toast is shown and
            // thirdLogin is not reached.
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissDialog();
        }
    };

    private void thirdLogin() {
        // The URL is the only emitted item; observeOn(Schedulers.io()) moves its delivery, and so
        // the blocking post inside map, off the main thread, while doOnSubscribe runs
        // showLoadDialog on the thread that subscribes.
        Observable.just(ApiConfig.URL_LOGIN_OTHER)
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
                        // Any network or parse exception is only logged and yields null, so a
                        // failed request reaches onNext as null rather than onError.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("openid", openid);
                            // openid is read from the field on the io thread, so the value posted
                            // is whatever the field holds when map runs.
                            String json = OkHttpClientManager.post(s, map);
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
                        // onNext has already dismissed the dialog; these callbacks cover the error
                        // path and run dismissDialog again on completion.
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
                                showToast("登录失败，请稍后重试");
                                return;
                            }
                            // Status 1 logs in, 101 opens BindTellAct with openid under ID and
                            // nickname under data, and any other value shows the server's error
                            // text from AnalBase.getErr.
                            int sta=AnalBase.getSta(json.toString());
                            if (sta==1){
                                LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                UserVo userVo = loginVo.getUserVo();
                                String userName;
                                String userIcon;
                                if (userVo != null){
                                    userName = loginVo.getUserVo().getNickname();
                                    userIcon = loginVo.getUserVo().getPhoto();
                                }else {
                                    userName = getString(com.isoft.library.R.string.app_name) + "匿名用户";
                                }
                                try {
                                    // Token and uid are saved before finish, so if getActivity()
                                    // fails after the fragment detaches, the exception is only
                                    // logged but the credentials are already stored.
                                    preferenceConfig.setToken(loginVo.getTok());
                                    preferenceConfig.setUid(loginVo.getUid());
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }else if(sta==101){
                                Intent intent=new Intent(getActivity(),BindTellAct.class);
                                intent.putExtra("ID",openid);
                                intent.putExtra("data",nickname);
                                startActivity(intent);
                            }else {
                                showToast(AnalBase.getErr(json.toString()));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void login() {
        // Input is copied into a final map on the main thread before the chain starts, so the
        // io-thread map step never touches the EditTexts.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mob", ed_tel_codeLogin.getText().toString());
        params.put("code", ed_code_codeLogin.getText().toString());
        Observable.just(ApiConfig.URL_SMSLOGIN)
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
                            // Here sta is compared as the string "1", unlike thirdLogin's
                            // AnalBase.getSta; getString throws when the key is absent, and that
                            // lands in the outer catch after the dialog is already dismissed.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                UserVo userVo = loginVo.getUserVo();
                                String userName;
                                String userIcon;
                                if (userVo != null){
                                    userName = loginVo.getUserVo().getNickname();
                                    userIcon = loginVo.getUserVo().getPhoto();
                                }else {
                                    userName = getString(com.isoft.library.R.string.app_name) + "匿名用户";
                                }
                                try {
                                    preferenceConfig.setToken(loginVo.getTok());
                                    preferenceConfig.setUid(loginVo.getUid());
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (json != null) {
                                // A non-null reply without success shows its err field; a null
                                // reply means the post or parsing failed inside map.
                                showToast(json.getString("err"));
                            } else {
                                showToast("登录失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getCode(){
        // Only the phone number is sent; the returned code is typed by the user into
        // ed_code_codeLogin and later posted by login.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mob", ed_tel_codeLogin.getText().toString());

        Observable.just(ApiConfig.URL_SMSLOGIN_CODE)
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast(R.string.sendCode_ok);
                                // Set before startTimer, which receives 60 and the code button, so
                                // the watcher stops managing the button until the finish callback
                                // sets the flag back to false.
                                isGetCode = true;
                                startTimer(getActivity(), 60, tv_code_codeLogin, new OnTimeFinish() {
                                    @Override
                                    public void timeFinish() {
                                        isGetCode = false;
                                    }
                                });
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                // Null here means the post or the JSON parsing failed inside map,
                                // so no timer starts and isGetCode stays false.
                                showToast("网络异常，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
