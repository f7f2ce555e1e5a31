/*
 * Drives a phone-number registration screen: the user enters a mobile number, requests an SMS
 * code, types the code, a password and an invite code, then submits. The send-code link is
 * clickable only while the number passes RegexUtils.isMobileSimple and no countdown is running,
 * which isGetCode tracks. getSmsCode posts the number and keeps the code the server returns in
 * smsCode, and isRegist requires the typed code to equal it before registerUser posts the form.
 * Both requests run the HTTP post on an IO thread and read the JSON reply on the main thread. A
 * successful registration stores token, uid and role in preferenceConfig and opens
 * PrefectUserInfoAct.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.UserVo;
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
 * 注册控制器
 */

public class RegisterAct extends BaseActivity {
	private TextView regBtn;
	private TextView agreeTxt;
	private TextView tv_sendCode_register;
	private CheckBox showPass;
	private EditText ed_code_register;
	private EditText ed_tell_register;
	private EditText ed_pwd_register;
	private EditText ed_invite_register;
	/**
	 * True from a successful code request until the countdown's timeFinish callback runs; while
	 * true, the phone-number watcher leaves the send-code link untouched.
	 */
	private boolean isGetCode;
	/**
	 * Code returned by the last successful SMS request; it stays null until then, so isRegist
	 * rejects every typed code before a code has been requested.
	 */
	private String smsCode;
	private CheckBox agreeCheckBox;
	// 是否接受协议
	private boolean isCheckAgree = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		setMiddleTitle(getString(R.string.register_title));
		ed_tell_register = (EditText) findViewById(R.id.ed_tell_register);
		ed_code_register = (EditText) findViewById(R.id.ed_code_register);
		ed_invite_register = (EditText) findViewById(R.id.ed_invite_register);
		ed_pwd_register = (EditText) findViewById(R.id.ed_pwd_register);
		tv_sendCode_register = (TextView) findViewById(R.id.tv_sendCode_register);
		showPass = (CheckBox) findViewById(R.id.showPass);
		agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
		agreeTxt = (TextView) findViewById(R.id.agreeTxt);
		regBtn = (TextView) findViewById(R.id.regBtn);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {

	}

	/**
	 * 初始化监听事件
	 */
	@Override
	protected void initLisener() {
		setBackEnable();
		ed_tell_register.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skipping during a countdown stops typing in the number field from re-enabling
				// the link before the countdown ends.
				if (!isGetCode) {
					// For example, a number that passes the check makes the link clickable in the
					// theme color; deleting one digit so it fails turns it grey and unclickable.
					if (RegexUtils.isMobileSimple(ed_tell_register.getText().toString())) {
						tv_sendCode_register.setClickable(true);
						tv_sendCode_register.setTextColor(ContextCompat.getColor(RegisterAct.this, com.lzy.imagepicker.R.color.theme_color));
					} else {
						tv_sendCode_register.setClickable(false);
						tv_sendCode_register.setTextColor(ContextCompat.getColor(RegisterAct.this, R.color.grey_ccc));
					}
				}
			}
		});
		// Setting a click listener also makes the link clickable, so it can be tapped before any
		// edit; onClick therefore checks the number again.
		tv_sendCode_register.setOnClickListener(this);
		agreeTxt.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only mirrors the box into isCheckAgree, which isRegist checks last among its
				// tests.
				if (isChecked) {
					isCheckAgree = true;
					if (!TextUtils.isEmpty(ed_tell_register.getText().toString())
							&& !TextUtils.isEmpty(ed_code_register.getText().toString())
							&& !TextUtils.isEmpty(ed_pwd_register.getText().toString()) && isCheckAgree) {
					}
				} else {
					isCheckAgree = false;
				}
			}
		});
		showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switches only how the password is displayed (plain or masked); the text itself
				// is unchanged.
				if (isChecked) {
					ed_pwd_register.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					ed_pwd_register.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			// The number is checked again here because the link starts out clickable before the
			// watcher has run.
			case R.id.tv_sendCode_register:
				// 验证手机号码
				if (!RegexUtils.isMobileSimple(ed_tell_register.getText().toString())) {
					showToast(R.string.err_tel);
					return;
				}
				getSmsCode();
				break;
			case R.id.regBtn:
				// isRegist shows its own toast on failure, so nothing more is needed when it
				// returns false.
				if (isRegist()) {
					registerUser();
				}
				break;
			case R.id.agreeTxt:
				// Opens the user agreement page in WebActivity, passing the page address and type
				// 1.
				Intent intent = new Intent(this, WebActivity.class);
				String s = "g=user&m=public&a=app_agreement";
				intent.putExtra("url", "http://api.example/index.php?" + s);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 注册用户
	 */
	private void registerUser() {
		// Form fields for the register call; the same device value from DeviceValue fills both
		// "device" and "cid".
		final HashMap<String, String> map = new HashMap<>();
		map.put("code", ed_code_register.getText().toString());
		map.put("mob", ed_tell_register.getText().toString());
		map.put("pwd", ed_pwd_register.getText().toString());
		map.put("device", DeviceValue.getDevice(this));
		map.put("cid", DeviceValue.getDevice(this));
		map.put("yqm", ed_invite_register.getText().toString());
		// doOnSubscribe shows the loading dialog when the chain is subscribed, bindToLifecycle
		// ends the subscription with the activity's lifecycle, and observeOn(io) moves the
		// blocking post off the main thread.
		Observable.just("http://api.example/index.php?g=user&m=register&a=app_register_v2")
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
						// A failed post or unparsable reply is printed and turned into null, so
						// onNext gets null instead of onError being called.
						JSONObject jsonResult = null;
						try {
							jsonResult = new JSONObject(OkHttpClientManager.post(s, map));
						}
						catch (Exception e1) {
							e1.printStackTrace();
						}
						return jsonResult;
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
							// A "sta" of "1" means success; any other value shows the server's
							// "err" text, and a null reply shows a network-failure toast.
							if (json != null && "1".equals(json.getString("sta"))) {
								if (!TextUtils.isEmpty(json.toString()) && !TextUtils.equals(json.toString(), "null")) {
									// AnalLogin turns the reply into a LoginVo holding the user,
									// token, uid and role.
									LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
									UserVo user = loginVo.getUserVo();
									String userName;
									String uid;
									if (user != null) {
										userName = loginVo.getUserVo().getNickname();
										uid = loginVo.getUserVo().getPhoto();
									}
									else {
										// Fallback display name: the library's app name followed
										// by an anonymous-user suffix.
										userName = getString(com.isoft.library.R.string.app_name) + "匿名用户";
									}
									try {
										// Token, uid and role are saved before leaving, so the
										// next screen can read the logged-in state.
										preferenceConfig.setToken(loginVo.getTok());
										preferenceConfig.setUid(loginVo.getUid());
										preferenceConfig.setClientState(loginVo.getRol());
										showToast(R.string.register_ok);
										Intent intent = new Intent(RegisterAct.this, PrefectUserInfoAct.class);
										startActivity(intent);
										// Closes the login screen through its static reference
										// when one is set, then this screen, so Back does not
										// return to either.
										if (LoginAct.activity != null) {
											LoginAct.activity.finish();
										}
										finish();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
								else {
									T.showShort(RegisterAct.this, "网络连接失败");
								}
							}
							else if (json == null) {
								T.showShort(RegisterAct.this, "网络连接失败");
							}
							else {
								showToast(json.getString("err"));
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsCode() {
		// Type "1" is sent with the number and device value to request the registration SMS.
		final HashMap<String, String> params = new HashMap<>();
		params.put("type", "1");
		params.put("mob", ed_tell_register.getText().toString());
		params.put("device", DeviceValue.getDevice(this));
		Observable.just("http://api.example/index.php?g=user&m=register&a=app_sms_ver_code")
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
						JSONObject jsonResult = null;
						try {
							jsonResult = new JSONObject(OkHttpClientManager.post(s, params));
						}
						catch (Exception e1) {
							e1.printStackTrace();
						}
						return jsonResult;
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
								if (!TextUtils.isEmpty(json.toString()) && !TextUtils.equals(json.toString(), "null")) {
									//设置旗帜使得无法再次点击
									isGetCode = true;
									// The returned code is kept for the comparison in isRegist.
									smsCode = json.getString("code");
									// BaseActivity's startTimer runs the countdown on the
									// send-code link with a length of 60; its timeFinish callback
									// clears isGetCode so the watcher can enable the link again.
									startTimer(RegisterAct.this, 60, tv_sendCode_register, new OnTimeFinish() {
										@Override
										public void timeFinish() {
											isGetCode = false;
										}
									});
									T.showShort(RegisterAct.this, "短信验证码已发送到您的手机号上，请注意查收");
								}
								else {
									T.showShort(RegisterAct.this, "网络连接失败");
								}
							}
							else if (json == null) {
								T.showShort(RegisterAct.this, "网络连接失败");
							}
							else {
								showToast(json.getString("err"));
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 判断是否能注册
	 */
	private boolean isRegist() {
		// The checks run in order and only the first failing one shows a toast. For example, a
		// valid number with code "12345" fails the six-character code check even when the password
		// is empty. Code "123456" before any SMS request fails the comparison with the null
		// smsCode. A five-character password fails only once every earlier check passes.
		boolean ok = false;
		if (!RegexUtils.isMobileSimple(ed_tell_register.getText().toString())) {
			showToast(R.string.err_tel);
		}
		else if (TextUtils.isEmpty(ed_code_register.getText().toString()) ||
				ed_code_register.getText().toString().length() < 6) {
			showToast(R.string.register_err_code);
		}
		else if (TextUtils.isEmpty(ed_pwd_register.getText().toString())) {
			showToast(R.string.register_err_pwd_empty);
		}
		else if (!ed_code_register.getText().toString().equals(smsCode)) {
			showToast("验证码不正确！");
		}
		else if (ed_pwd_register.getText().toString().length() < 6) {
			showToast("密码位数不正确！");
		}
		else if (!isCheckAgree) {
			showToast("请阅读并同意用户协议！");
		}
		else {
			ok = true;
		}
		return ok;
	}
}
