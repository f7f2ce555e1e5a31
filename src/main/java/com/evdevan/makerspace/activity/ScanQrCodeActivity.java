/*
 * Runs a barcode and QR scanning screen on a ZBarView whose camera opens in onStart and closes in
 * onStop. Each decoded result is routed by its content: an all-digit result opens GoodInfoActivity
 * with the code, a result containing both a hyphen and the marker string is split on hyphens and
 * handled by changeAdUid, a result containing "http" opens WebActivity, and anything else is shown
 * as a toast. changeAdUid posts the user id with the shop and checkout ids and, when the server
 * replies with success, opens WXPayEntryActivity with the order id, type and amount, then
 * finishes.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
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
 * 二维码扫描界面
 */
public class ScanQrCodeActivity extends BaseActivity {
	private ZBarView zxingview;
	/**
	 * Time of the last touch that restarted recognition; it limits restarts to one per second.
	 */
	private long touchTime;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		setBackEnable();
		setMiddleTitle("二维码/条码");
		zxingview = (ZBarView) findViewById(R.id.zxingview);
	}

	@Override
	protected void initData() {
	}

	/**
	 * 初始化监听事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initLisener() {
		zxingview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For touches at 0 ms and 600 ms, only the first schedules recognition, because
				// 600 is not above 1000. Returning false lets the view handle the touch as usual.
				if (System.currentTimeMillis() - touchTime > 1000) {
					zxingview.startSpotDelay(500);
					touchTime = System.currentTimeMillis();
				}
				return false;
			}
		});
		zxingview.setDelegate(new QRCodeView.Delegate() {
			@Override
			public void onScanQRCodeSuccess(String result) {
				// Schedules the next recognition 1000 ms later so scanning resumes after each
				// result.
				zxingview.startSpotDelay(1000);
				vibrate();
				try {
					// The digit test comes first, so an all-digit result is never treated as an
					// order or a web address.
					if (result.matches("[0-9]+")) { //如果匹配成功 为全数字
						Intent intent = new Intent(ScanQrCodeActivity.this, GoodInfoActivity.class);
						intent.putExtra("code", result);
						startActivity(intent);
					}
					else {
						if (result.contains("-") && result.contains("WRCSDDJS")) {//如果包含 - 与 WRCSDDJS 为结算二维码
							// Parts are taken by position: for four parts A-B-C-D, B is the shop
							// id, C the checkout id and D the amount.
							final String[] orderInfo = result.split("-");
							changeAdUid(orderInfo);
						}
						else {
							if (result.contains("http")) {//如果包含http 跳转到网页界面
								Intent intent = new Intent(ScanQrCodeActivity.this, WebActivity.class);
								intent.putExtra("url", result);
								startActivity(intent);
							}
							else {
								showToast(result);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScanQRCodeOpenCameraError() {
				zxingview.startSpotDelay(1000);
			}
		});
	}


	private void changeAdUid(final String[] orderInfo) {
		Observable.just(ApiConfig.DAPENG_CHANGE_ADUID)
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
						// A result with too few parts throws inside this try; the exception is
						// printed, null is returned, and onNext shows the retry message.
						JSONObject jsonResult = null;
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("uid", preferenceConfig.getUid());
							map.put("shopid", orderInfo[1]);
							map.put("checkoutid", orderInfo[2]);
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
							if (json != null && "1".equals(json.getString("sta"))) {
								Intent intent = new Intent(ScanQrCodeActivity.this, WXPayEntryActivity.class);
								// The order id is the prefix from CommonString.DPWRCSJS() followed
								// by the checkout id. If the amount part does not parse as a
								// float, the exception is caught below and only printed, so no
								// screen opens.
								intent.putExtra("orderid", CommonString.DPWRCSJS() + orderInfo[2]);
								intent.putExtra(CommonString.TYPE, "dpmarket");
								intent.putExtra("data", Float.parseFloat(orderInfo[3]));
								startActivity(intent);
								finish();
							}
							else {
								// The server's "err" text is shown when there is a reply; a null
								// reply shows a generic network error.
								showToast(json != null ? json.getString("err") : "网络异常，请重试");
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Opens the camera, shows the scan frame and starts recognition after 500 ms each time the
		// screen becomes visible; onStop closes the camera again.
		zxingview.startCamera();
		zxingview.showScanRect();
		zxingview.startSpotDelay(500);
	}

	@Override
	protected void onStop() {
		zxingview.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Lets the scan view release its resources before the activity is destroyed.
		zxingview.onDestroy();
		super.onDestroy();
	}

	private void vibrate() {
		// A 50 ms vibration confirms each successful scan.
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(50);
	}
}
