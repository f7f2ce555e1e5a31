/*
 * Password-recovery screen: the user enters a mobile number, asks for an SMS code, then submits
 * that code with a new password. A watcher on the phone field enables the code button only for an
 * exact mobile match, unless a countdown is running, which isGetCode tracks. getSmsCode and
 * changePassword each build a form map on the main thread, post it on an io thread, parse the
 * reply as JSON and handle it back on the main thread, with a loading dialog shown for the
 * duration. A reply whose sta is the string "1" counts as success, and a successful password
 * change closes the screen.
 */
package com.evdevan.makerspace.activity;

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
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;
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
 * 找回密码
 */
public class FindPwdAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private EditText ed_tel_findPwd;
	private EditText ed_code_findPwd,ed_pwd_findPwd;
	private TextView tv_code_findPwd;
	private CheckBox cb_showpwd_findPwd;
	private TextView tv_save_findPwd;

	/**
	 * True from a successful code request until the 60-second timer callback fires; while it is
	 * true, the phone watcher leaves the code button's state alone.
	 */
	private boolean isGetCode;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
	}

	@Override
	protected void initView() {
		ed_tel_findPwd = (EditText) findViewById(R.id.ed_tel_findPwd);
		ed_code_findPwd = (EditText) findViewById(R.id.ed_code_findPwd);
		tv_code_findPwd = (TextView) findViewById(R.id.tv_code_findPwd);
		cb_showpwd_findPwd = (CheckBox) findViewById(R.id.cb_showpwd_findPwd);
		ed_pwd_findPwd = (EditText) findViewById(R.id.ed_pwd_findPwd);
		tv_save_findPwd = (TextView) findViewById(R.id.tv_save_findPwd);
		
		setMiddleTitle(getString(R.string.login_forget));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initLisener() {
		setBackEnable();
		// The activity itself handles the show-password checkbox; see onCheckedChanged.
		cb_showpwd_findPwd.setOnCheckedChangeListener(this);
		ed_tel_findPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skipped during a countdown so that typing a number cannot re-enable or recolor
				// the code button while it is counting down.
				if (!isGetCode) {
					// A matching number makes the button clickable and theme-colored; any other
					// text makes it unclickable and grey.
					if (RegexUtils.isMobileExact(ed_tel_findPwd.getText().toString())) {
						tv_code_findPwd.setClickable(true);
						tv_code_findPwd.setTextColor(ContextCompat.getColor(FindPwdAct.this, R.color.theme_color));
					} else {
						tv_code_findPwd.setClickable(false);
						tv_code_findPwd.setTextColor(ContextCompat.getColor(FindPwdAct.this, R.color.grey_ccc));
					}
				}
			}
		});
		tv_save_findPwd.setOnClickListener(this);
		tv_code_findPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_code_findPwd://获取验证码
				// Validated again at click time so that an invalid number never reaches
				// getSmsCode.
				if (!RegexUtils.isMobileExact(ed_tel_findPwd.getText().toString())){
					showToast(R.string.err_tel);
				}else {
					getSmsCode();
				}
				break;
			case R.id.tv_save_findPwd:
				// isCommit only checks that the three fields are non-empty; the number's format is
				// not rechecked here.
				if (isCommit()){
					changePassword();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		// Field values are read here on the main thread and held in a final map, so the io-thread
		// function posts this snapshot rather than reading the views.
		final HashMap<String, String> params = new HashMap<>();
		params.put("mob",ed_tel_findPwd.getText().toString());
		params.put("pwd",ed_pwd_findPwd.getText().toString());
		params.put("code",ed_code_findPwd.getText().toString());
		// The URL is the only item emitted; doOnSubscribe shows the dialog before work moves to
		// io, and bindToLifecycle ties the chain to this activity's lifecycle.
		Observable.just(ApiConfig.URL_FORGET_PWD).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				showLoadDialog();
			}
		}).compose(this.<String>bindToLifecycle())
				.observeOn(Schedulers.io())
				.map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject json = null;
						String response = null;
						// Any network or parse exception is caught and leaves json null, so onNext
						// receives null instead of onError being called.
						try {
							response = OkHttpClientManager.post(s, params);
							json = new JSONObject(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return json;
					}
				}).observeOn(AndroidSchedulers.mainThread())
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
							// Success requires a non-null reply whose sta equals "1"; any other
							// reply shows the server's err text.
							if (json != null && "1".equals(json.getString("sta"))) {
								showToast(R.string.find_ok);
								finish();
							}else {
								showToast(json.getString("err"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsCode() {
		// The request carries type "1", the number and the device id; the map is built up front
		// for the same threading reason as in changePassword.
		final HashMap<String, String> codeParams = new HashMap<>();
		codeParams.put("type", "1");
		codeParams.put("mob", ed_tel_findPwd.getText().toString());
		codeParams.put("device", DeviceValue.getDevice(this));
		Observable.just(ApiConfig.URL_FORGETPWD_CODE).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				showLoadDialog();
			}
		}).compose(this.<String>bindToLifecycle())
				.observeOn(Schedulers.io())
				.map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject json = null;
						String response;
						try {
							response = OkHttpClientManager.post(s, codeParams);
							json = new JSONObject(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return json;
					}
				}).observeOn(AndroidSchedulers.mainThread())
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
							// A null reply, from a failed post or parse, is dropped with no
							// message.
							if (json != null) {
								if ("1".equals(json.getString("sta"))) {
									showToast(R.string.sendCode_ok);
									// Set before the timer starts so that the phone watcher stops
									// managing the button straight away.
									isGetCode = true;
									// 60 is the countdown length; the callback clears isGetCode so
									// that the watcher again enables or greys the button by the
									// current number.
									startTimer(FindPwdAct.this, 60, tv_code_findPwd, new OnTimeFinish() {
										@Override
										public void timeFinish() {
											isGetCode = false;
										}
									});
								} else {
									showToast(json.getString("err"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	/**
	 * 提交确认
	 *
	 * @return true 通过 false 不通过
	 */
	private boolean isCommit() {
		// Checks number, code and password in that order and toasts only the first empty one; for
		// example, with the number and password filled but no code, the code message shows and
		// false is returned.
		boolean flag = false;
		if (TextUtils.isEmpty(ed_tel_findPwd.getText().toString())) {
			showToast(R.string.empty_tell);
		} else if (TextUtils.isEmpty(ed_code_findPwd.getText().toString())) {
			showToast(R.string.register_err_code);
		} else if (TextUtils.isEmpty(ed_pwd_findPwd.getText().toString())) {
			showToast(R.string.register_err_pwd_empty);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Checked shows the password as plain text; unchecked masks it again.
			ed_pwd_findPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			ed_pwd_findPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
