/*
 * Offers two actions from the settings page, each behind a dialog: changing the login password and
 * logging out. The password dialog checks the input locally and only then calls updatePwd.
 * updatePwd posts the old and new password with uid and token, and closes the dialog only on
 * success. Logout clears the local login through ExitApp, broadcasts a client switch and finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ExitApp;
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
 * 设置：修改登录密码、退出登录。
 */
public class SetActivity extends BaseActivity {
    private RelativeLayout rr_update_pwd;
    private TextView tv_logout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
    }

    @Override
    protected void initView() {
        setMiddleTitle("设置");
        rr_update_pwd = (RelativeLayout) findViewById(R.id.rr_update_pwd);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setBackEnable();
        rr_update_pwd.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rr_update_pwd:
                showUpdatePwdDialog();
                break;
            case R.id.tv_logout:
                // Asks for confirmation first. The null listener on Cancel just lets the dialog
                // close.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定退出登录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    /**
     * 清除登录信息，主界面收到"change_client"（"1"）后回到买家首页。
     */
    private void logout() {
        // Runs before the broadcast, so login data is already cleared by the time any receiver
        // reacts.
        ExitApp.exit(this);
        Intent intent = new Intent("change_client");
        intent.putExtra("client", "1");
        sendBroadcast(intent);
        finish();
    }

    private void showUpdatePwdDialog() {
        View view = View.inflate(this, R.layout.dialog_update_pwd, null);
        final EditText et_old_pwd = (EditText) view.findViewById(R.id.et_old_pwd);
        final EditText et_new_pwd = (EditText) view.findViewById(R.id.et_new_pwd);
        final EditText et_sure_pwd = (EditText) view.findViewById(R.id.et_sure_pwd);
        // getButton returns the button only after show(), hence the order. A null positive
        // listener alone would let AlertDialog close on every tap.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("修改登录密码").setView(view)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).show();
        // The positive button is re-bound so that a refused input keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = et_old_pwd.getText().toString();
                String newPwd = et_new_pwd.getText().toString();
                // Checks run in order and stop at the first failure: the old password must be
                // present, the new one at least 6 characters, and the confirmation equal to it.
                // For example, a new "abc12" fails on length even if confirmed. Nothing is
                // trimmed.
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast("原密码不能为空！");
                } else if (newPwd.length() < 6) {
                    showToast("密码位数不正确！");
                } else if (!newPwd.equals(et_sure_pwd.getText().toString())) {
                    showToast("两次输入的密码不一致！");
                } else {
                    updatePwd(oldPwd, newPwd, dialog);
                }
            }
        });
    }

    private void updatePwd(String oldPwd, String newPwd, final AlertDialog pwdDialog) {
        // Built on the calling thread and captured by the map step on the IO thread. It is not
        // changed afterwards.
        final HashMap<String, String> params = new HashMap<>();
        params.put("tok", preferenceConfig.getToken());
        params.put("uid", preferenceConfig.getUid());
        params.put("oldpwd", oldPwd);
        params.put("pwd", newPwd);
        Observable.just(ApiConfig.URL_USER_UPDATE_PWD)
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
                            // Any exception becomes a null reply, which onNext reports as a
                            // network failure.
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
                                showToast(R.string.find_ok);
                                // The password dialog closes only here. On failure it stays open
                                // with the typed values for another try.
                                pwdDialog.dismiss();
                            } else if (json == null) {
                                showToast("修改密码失败，请检查网络！");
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
