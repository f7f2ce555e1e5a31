/*
 * Runs a checkout screen: it takes an order id, an order type and an amount from the launching
 * intent, and lets the user pay by Alipay, WeChat Pay or account balance. After a successful
 * payment it loads the order detail from the server and shows a receipt. Every network step is an
 * RxJava chain, with the post on the io scheduler and the UI work on the main thread. Alipay and
 * balance payments call onSucceed from their own success dialog, while WeChat Pay comes back
 * through handleIntent into onResp, which shows the same dialog. The payType and orderType fields
 * steer the dialog text, the request parameters, the receipt layout and which earlier screens
 * exitPage closes.
 */
package com.evdevan.makerspace.wxapi;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.chaychan.redpacketanimdemo.CustomDialog;
import com.chaychan.redpacketanimdemo.OnRedPacketDialogClickListener;
import com.chaychan.redpacketanimdemo.RedPacketEntity;
import com.chaychan.redpacketanimdemo.RedPacketViewHolder;
import com.evdevan.makerspace.activity.DaPengFreeCartActivity;
import com.evdevan.makerspace.activity.DaPengFreeCartOrderPreviewAct;
import com.evdevan.makerspace.activity.DaPengOrderPreviewAct;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.FreeCartOrderPreviewAct;
import com.evdevan.makerspace.activity.GroupSumitOrderAct;
import com.evdevan.makerspace.activity.MyGoldIngotAct;
import com.evdevan.makerspace.activity.MyMoneyActivity;
import com.evdevan.makerspace.activity.RechargeActivity;
import com.evdevan.makerspace.activity.RedPackDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.PayResult;
import com.evdevan.university.universityofmicro.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("DefaultLocale")
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate; sends the WeChat pay request in weiPay and routes WeChat's callbacks to
	 * onReq and onResp through handleIntent.
	 */
	private IWXAPI api;
	/**
	 * Chosen method: 0 Alipay, 1 WeChat, 2 balance, and -1 until a row is tapped. payDialog reads
	 * it for the message suffix and onSucceed reads it for the receipt label, so it must be set
	 * before either runs.
	 */
	private int payType = -1;
	/**
	 * Amount from the "data" extra, or -1 when the extra is absent. Dialogs and Alipay format it
	 * with two decimals, but WeChat gets String.valueOf, so 12.5f is sent as "12.5" there and as
	 * "12.50" to Alipay.
	 */
	private float sum;
	/**
	 * Read from the CommonString.TYPE extra. The literals group, charge, goods, dpgoods, dpmarket,
	 * market, card and thirdgoods choose the branch in every method, and any other value matches
	 * no branch, leaving labels and type parameters unset.
	 */
	private String orderType;
	private String orderId;
	/**
	 * Becomes true at the start of onSucceed. From then on the back button runs exitPage instead
	 * of a plain finish, so the earlier order screens are closed too.
	 */
	private boolean isChargeSuccess;
	private RelativeLayout rr_cardpay, rr_alipay, rr_wxpay, rr_ybb, rr_pay_type, rr_packages,rr_names;
	private TextView tv_money, tv_pay_type, tv_time, tv_order_code, tv_order_name, tv_package_money, tv_deliveryfee;
	private LinearLayout ll_success, ll_goods, ll_tip;
	private ImageView iv_qrcode;
	private RelativeLayout rr_deliveryfee;
	private TextView tv_icon_num;
	/**
	 * Red packet dialog, its view and its holder are built together on the first
	 * showRedPacketDialog call and reused after that.
	 */
	private CustomDialog redPacketDialog;
	private View redPacketDialogView;
	private RedPacketViewHolder redPacketViewHolder;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		// The app id given to the factory is also registered with the WeChat client before any
		// request is sent.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// When WeChat launches this activity with a payment result, this call routes it to onResp;
		// a normal launch from inside the app carries no WeChat payload.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void initView() {
		setMiddleTitle("收银台");
		rr_packages = (RelativeLayout) findViewById(R.id.rr_packages);
		rr_names = (RelativeLayout) findViewById(R.id.rr_names);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		rr_deliveryfee = (RelativeLayout) findViewById(R.id.rr_deliveryfee);
		tv_package_money = (TextView) findViewById(R.id.tv_package_money);
		tv_deliveryfee = (TextView) findViewById(R.id.tv_deliveryfee);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		tv_icon_num = (TextView) findViewById(R.id.tv_icon_num);
		rr_alipay = (RelativeLayout) findViewById(R.id.rr_alipay);
		rr_ybb = (RelativeLayout) findViewById(R.id.rr_ybb);
		// Hides the balance row, so only the rows left visible in the layout can start a payment.
		rr_ybb.setVisibility(View.GONE);
		rr_cardpay = (RelativeLayout) findViewById(R.id.rr_cardpay);
		rr_wxpay = (RelativeLayout) findViewById(R.id.rr_wxpay);
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		rr_pay_type = (RelativeLayout) findViewById(R.id.rr_pay_type);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_money_text = (TextView) findViewById(R.id.tv_money_text);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		rr_ybb.setVisibility(View.GONE);
		// Starts the balance request at once, so the balance label fills in while the user picks a
		// method.
		getCoinNum();
	}

	@Override
	protected void initIntent() {
		// Extra keys: "orderid" for the id, CommonString.TYPE for the order type and "data" for
		// the amount.
		orderId = getIntent().getStringExtra("orderid");
		orderType = getIntent().getStringExtra(CommonString.TYPE);
		sum = getIntent().getFloatExtra("data", -1f);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initLisener() {
		rr_cardpay.setOnClickListener(this);
		rr_alipay.setOnClickListener(this);
		rr_wxpay.setOnClickListener(this);
		rr_ybb.setOnClickListener(this);
		// Before payment, back just closes this screen; after onSucceed it also finishes the
		// earlier order screens through exitPage.
		setBackEnable(new OnBackClickLisener() {

			@Override
			public void backClick() {
				if (!isChargeSuccess) {
					finish();
				} else {
					exitPage();

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case sets payType before calling payDialog, because the dialog message reads
		// payType for its suffix. The string argument decides which payment method runs on
		// confirm.
		switch (v.getId()) {
		case R.id.rr_alipay:
			payType = 0;
			payDialog("alipay");
			break;
		case R.id.rr_wxpay:
			payType = 1;
			payDialog("wxpay");
			break;
		case R.id.rr_ybb:
			payType = 2;
			payDialog("ybb");
			break;
		}

	}

	/**
	 * Builds the confirmation text from orderType, with the amount at two decimals and the payType
	 * suffix. For example, a group order of 12.5 paid by WeChat reads "确认团购支付12.50元?(微信)".
	 * Pressing the positive button dispatches on pay.
	 */
	private void payDialog(final String pay) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		String payClass = null;
		if (payType == 0) {
			payClass = "(支付宝)";
		} else if (payType == 1) {
			payClass = "(微信)";
		} else if (payType == 2) {
			payClass = "(余额)";
		}
		// When orderType matches none of these branches, no message is set and the dialog shows
		// only its title and buttons.
		if ("group".equals(orderType)) {
			builder.setMessage(String.format("确认团购支付%s元?%s", String.format("%.2f", sum), payClass));
		} else if ("charge".equals(orderType)) {
			builder.setMessage(String.format("充值我的余额%s元%s", String.format("%.2f", sum), payClass));
		} else if ("goods".equals(orderType) || "dpgoods".equals(orderType) || "dpmarket".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s", String.format("%.2f", sum), payClass));
		} else if ("market".equals(orderType)) {
			builder.setMessage(String.format("支付超市订单%s元%s", String.format("%.2f", sum), payClass));
		} else if ("card".equals(orderType)) {
			builder.setMessage(String.format("支付购物卡%s元%s", String.format("%.2f", sum), payClass));
		} else if ("thirdgoods".equals(orderType)) {
			builder.setMessage(String.format("支付订单%s元%s", String.format("%.2f", sum), payClass));
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("wxpay".equals(pay)) {
					// WeChat Pay needs the WeChat client on the device, so the install check comes
					// before weiPay and shows a toast when it fails.
					if (!api.isWXAppInstalled()) {
						showToast("您还未安装微信客户端，无法使用微信支付!");
					} else {
						weiPay();
					}
				} else if ("alipay".equals(pay)) {
					aliPay();
				} else if ("ybb".equals(pay)) {
					ybbPay();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Pays from the account balance by posting uid, orderid and a type label to MONEY_PAY. A "sta"
	 * of "1" shows a non-cancelable success dialog that leads to onSucceed. Any other reply,
	 * including null from a failed request, goes to goRecharge.
	 */
	private void ybbPay() {
		// just emits on the subscribing main thread, so doOnSubscribe shows the loading dialog
		// there. observeOn then moves the map and its blocking post onto the io scheduler.
		Observable.just(ApiConfig.MONEY_PAY).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				showLoadDialog();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

			@Override
			public JSONObject call(String url) {
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put("uid", preferenceConfig.getUid());
					map.put("orderid", orderId);
					if ("group".equals(orderType)) {// 团购
						map.put("type", "团购");
					} else if ("market".equals(orderType)) {// 超市
						map.put("type", "无人超市结算");
					} else if ("goods".equals(orderType)) {// 零售
						map.put("type", "零售");
					} else if ("card".equals(orderType)) {// 电子购物卡
						map.put("type", "电子购物卡");
					} else if ("dpmarket".equals(orderType)) {
						map.put("type", "劝宝自由购");
					} else if ("dpgoods".equals(orderType)) {
						map.put("type", "劝宝零售");
					} else if ("thirdgoods".equals(orderType)) {// 第三方零售
						map.put("type", "第三方零售");
					}
					// A network or parse failure is caught and the map returns null, which onNext
					// treats like a refused payment.
					return new JSONObject(OkHttpClientManager.post(url, map));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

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
					// getString throws when "sta" is missing, and the catch then skips both the
					// success dialog and goRecharge.
					if (json != null && "1".equals(json.getString("sta"))) {
						new AlertDialog.Builder(WXPayEntryActivity.this).setCancelable(false).setTitle("温馨提示").setMessage("支付成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								onSucceed();
							}
						}).show();
					}else{
						goRecharge();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 余额充值
	 */
	private void goRecharge() {
		// Fetches recharge info with uid and token. On sta "1" it opens RechargeActivity, passing
		// the string under result.dmnr as the "data" extra. Any other reply does nothing beyond
		// closing the loading dialog.
		Observable.just(ApiConfig.GP_RECHAGE_INFO).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				showLoadDialog();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

			@Override
			public JSONObject call(String s) {
				JSONObject json = null;
				try {
					Map<String, String> params = new HashMap<>();
					params.put("uid", preferenceConfig.getUid());
					params.put("tok", preferenceConfig.getToken());
					json = new JSONObject(OkHttpClientManager.post(s, params));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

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
						Intent intent = new Intent(WXPayEntryActivity.this, RechargeActivity.class);
						intent.putExtra("data", json.getJSONObject("result").getString("dmnr"));
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks the server for signed WeChat Pay parameters. The order id gets a "w" prefix as osn (for
	 * example "1024" becomes "w1024"), and attach is the type label followed by "|0". This chain
	 * shows no loading dialog.
	 */
	private void weiPay() {
		Observable.just(ApiConfig.GENERATE_WEIPAY_SIGNATURE).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

			@Override
			public JSONObject call(String url) {
				try {
					StringBuilder sbId = new StringBuilder(orderId);
					sbId.insert(0, "w");
					HashMap<String, String> map = new HashMap<>();
					map.put("tok", preferenceConfig.getToken());
					map.put("uid", preferenceConfig.getUid());
					map.put("osn", sbId.toString());
					if ("group".equals(orderType)) {
						map.put("body", "团购");
						map.put("attach", "团购|0");
					} else if ("charge".equals(orderType)) {
						map.put("attach", "充值|0");
						map.put("body", "充值");
					} else if ("goods".equals(orderType)) {
						map.put("attach", "零售|0");
						map.put("body", "零售");
					} else if ("market".equals(orderType)) {
						map.put("attach", "无人超市结算|0");
						map.put("body", "无人超市结算");
					} else if ("card".equals(orderType)) {
						map.put("attach", "电子购物卡|0");
						map.put("body", "电子购物卡");
					} else if ("dpgoods".equals(orderType)) {
						map.put("attach", "劝宝零售|0");
						map.put("body", "劝宝零售");
					} else if ("dpmarket".equals(orderType)) {
						map.put("attach", "劝宝自由购|0");
						map.put("body", "劝宝自由购");
					} else if ("thirdgoods".equals(orderType)) {
						map.put("attach", "第三方零售|0");
						map.put("body", "第三方零售");
					}
					// WeChat's total_fee here is the float's default string, not two-decimal text,
					// so 12.5f is sent as "12.5".
					map.put("total_fee", String.valueOf(sum));
					return new JSONObject(OkHttpClientManager.post(url, map));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(JSONObject json) {
				try {
					PayReq req = new PayReq();
					// Each server field is copied into the matching PayReq field, and getString
					// throws when one is missing. The catch then shows the failure toast instead
					// of sending the request.
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					req.extData = "app data";
					// Only hands the request to the WeChat client. The payment outcome arrives
					// later in onResp, not in this subscriber.
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("微信支付发起失败，请稍后重试");
				}
			}
		});
	}

	/**
	 * Gets signed Alipay order info, using the order id with a "z" prefix as out_trade_no and the
	 * amount at two decimals as total_fee. The info is then passed to PayTask, and the parsed
	 * result status decides between the success dialog and a toast.
	 */
	private void aliPay() {
		Observable.just(ApiConfig.GENERATE_SIGNATURE).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				showLoadDialog();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

			@Override
			public JSONObject call(String url) {
				try {
					StringBuilder sbId = new StringBuilder(orderId);
					sbId.insert(0, "z");
					HashMap<String, String> map = new HashMap<>();
					map.put("tok", preferenceConfig.getToken());
					map.put("uid", preferenceConfig.getUid());
					map.put("out_trade_no", sbId.toString());
					map.put("passback_params", "0");
					if ("group".equals(orderType)) {
						map.put("subject", "团购");
						map.put("body", "团购");
					} else if ("charge".equals(orderType)) {
						map.put("subject", "充值");
						map.put("body", "充值");
					} else if ("goods".equals(orderType)) {
						map.put("subject", "零售");
						map.put("body", "零售");
					} else if ("market".equals(orderType)) {
						map.put("subject", "无人超市结算");
						map.put("body", "无人超市结算");
					} else if ("card".equals(orderType)) {
						map.put("subject", "电子购物卡");
						map.put("body", "电子购物卡");
					} else if ("dpgoods".equals(orderType)) {
						map.put("subject", "劝宝零售");
						map.put("body", "劝宝零售");
					} else if ("dpmarket".equals(orderType)) {
						map.put("subject", "劝宝自由购");
						map.put("body", "劝宝自由购");
					} else if ("thirdgoods".equals(orderType)) {
						map.put("subject", "第三方零售");
						map.put("body", "第三方零售");
					}
					map.put("total_fee", String.format("%.2f", sum));
					return new JSONObject(OkHttpClientManager.post(url, map));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).map(new Func1<JSONObject, PayResult>() {

			@Override
			public PayResult call(JSONObject json) {
				try {
					// Only a "sta" of "1" starts the Alipay flow. Any other value returns null,
					// which onNext shows as the "not completed" toast.
					if ("1".equals(json.getString("sta"))) {
						final PayTask alipay = new PayTask(WXPayEntryActivity.this);
						String result = alipay.pay(json.getString("alipay_info"), true);
						PayResult payResult = new PayResult(result);
						return payResult;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PayResult>() {

			@Override
			public void onCompleted() {
				dismissDialog();
			}

			@Override
			public void onError(Throwable e) {
				dismissDialog();
			}

			@Override
			public void onNext(PayResult payResult) {
				dismissDialog();
				// "9000" is the Alipay result status for a successful payment. Any other status,
				// or a null result from an earlier step, counts as not completed.
				if (payResult != null && "9000".equals(payResult.getResultStatus())) {
					new AlertDialog.Builder(WXPayEntryActivity.this).setTitle("温馨提示").setCancelable(false).setMessage("支付成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onSucceed();
						}
					}).show();
				} else {
					showToast("支付未完成，请稍后重试");
				}
			}
		});
	}

	/**
	 * Loads the paid order's detail and turns the screen into a receipt. The flag is set before
	 * the request, so back uses exitPage even if this request fails. The request sends token, uid,
	 * orderid and the same type labels that weiPay and aliPay use.
	 */
	private void onSucceed() {
		isChargeSuccess = true;
		Observable.just(ApiConfig.PAY_SUCCESS_ORDER_DETAIL).doOnSubscribe(new Action0() {

			@Override
			public void call() {
				showLoadDialog();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

			@Override
			public JSONObject call(String s) {
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put("tok", preferenceConfig.getToken());
					map.put("uid", preferenceConfig.getUid());
					map.put("orderid", orderId);
					if ("group".equals(orderType)) {
						map.put("type", "团购");
					} else if ("charge".equals(orderType)) {
						map.put("type", "充值");
					} else if ("goods".equals(orderType)) {
						map.put("type", "零售");
					} else if ("market".equals(orderType)) {
						map.put("type", "无人超市结算");
					} else if ("card".equals(orderType)) {
						map.put("type", "电子购物卡");
					} else if ("dpgoods".equals(orderType)) {
						map.put("type", "劝宝零售");
					} else if ("dpmarket".equals(orderType)) {
						map.put("type", "劝宝自由购");
					} else if ("thirdgoods".equals(orderType)) {
						map.put("type", "第三方零售");
					}
					return new JSONObject(OkHttpClientManager.post(s, map));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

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
					// Every receipt field comes from the "list" object. A missing key throws
					// JSONException, and the catch at the end skips the rest of this block,
					// including the pay type label and the confirm button.
					if (json != null && "1".equals(json.getString("sta"))) {
						rr_pay_type.setVisibility(View.GONE);
						ll_success.setVisibility(View.VISIBLE);
						// A group order shows one item row built directly from list fields, plus
						// cost and delivery fee, instead of iterating an array.
						if ("group".equals(orderType)) {
							ll_tip.setVisibility(View.GONE);
							tv_order_code.setText(json.getJSONObject("list").getString("purchaseno"));
							tv_order_name.setText(json.getJSONObject("list").getString("name"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s", json.getJSONObject("list").getString("cost")));
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s", json.getJSONObject("list").getString("deliveryfee")));
							View view = View.inflate(WXPayEntryActivity.this, R.layout.item_good_detail, null);
							ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
							TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
							TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
							TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
							Glide.with(App.getAppContext()).load("http://" + json.getJSONObject("list").getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_icon);
							tv_name.setText(json.getJSONObject("list").getString("name"));
							tv_price.setText(String.format("￥%s", String.format("%.2f", Float.parseFloat(json.getJSONObject("list").getString("price")))));
							tv_number.setText(String.format("x%s", json.getJSONObject("list").getString("number")));
							ll_goods.addView(view);
							ll_goods.setVisibility(View.VISIBLE);
							createRedPackage(json);
						} else if ("goods".equals(orderType)) {
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s", json.getJSONObject("list").getString("coupon")));
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s", json.getJSONObject("list").getString("deliveryfee")));
							ll_tip.setVisibility(View.GONE);
							ll_goods.setVisibility(View.VISIBLE);
							rr_names.setVisibility(View.GONE);
							// For goods, "name" is an array of item objects; each one inflates an
							// item_good_detail row with image, name, price at two decimals and a
							// quantity such as "x2".
							JSONArray names = json.getJSONObject("list").getJSONArray("name");
							for (int i = 0; i < names.length(); i++) {
								View view = View.inflate(WXPayEntryActivity.this, R.layout.item_good_detail, null);
								ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
								TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
								Glide.with(App.getAppContext()).load("http://" + names.getJSONObject(i).getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_icon);
								tv_name.setText(names.getJSONObject(i).getString("spmc"));
								tv_price.setText(String.format("￥%s", String.format("%.2f", Float.parseFloat(names.getJSONObject(i).getString("price")))));
								tv_number.setText(String.format("x%s", names.getJSONObject(i).getString("number")));
								ll_goods.addView(view);
							}
							// Sends the "market_submit_evaluate" broadcast after a paid goods
							// order, for any receiver registered for that action.
							Intent intent = new Intent("market_submit_evaluate");
							sendBroadcast(intent);
							createRedPackage(json);
						} else if ("market".equals(orderType)) {
							// A market order refreshes the free cart through its static activity
							// reference, if that screen is still alive, so it no longer shows the
							// paid items.
							if (FreeCartActivity.activity != null) {
								FreeCartActivity.activity.getFreeCartList();
							}
							ll_tip.setVisibility(View.VISIBLE);
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							String shoppingbag = json.getJSONObject("list").getString("shoppingbag");
							String shoppingbagnum = json.getJSONObject("list").getString("shoppingbagnum");
							rr_packages.setVisibility(View.VISIBLE);
							// Bag cost is unit price times count. For example, shoppingbag "0.20"
							// and shoppingbagnum "3" give "￥0.60". Non-numeric text throws
							// NumberFormatException, which the outer catch handles.
							tv_package_money.setText(String.format("￥%.2f", Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum)));
							tv_money.setText(String.format("￥%s", json.getJSONObject("list").getString("coupon")));
							// For market orders "name" is an array of plain strings, which are
							// joined with no separator into the order name line.
							JSONArray names = json.getJSONObject("list").getJSONArray("name");
							StringBuilder tempName = new StringBuilder();
							for (int i = 0; i < names.length(); i++) {
								tempName.append(names.getString(i));
							}
							tv_order_name.setText(tempName.toString());
							// The order id is encoded as a black QR code about 150dp square and
							// shown in iv_qrcode.
							Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getJSONObject("list").getString("id"), BGAQRCodeUtil.dp2px(WXPayEntryActivity.this, 150), Color.BLACK);
							iv_qrcode.setVisibility(View.VISIBLE);
							iv_qrcode.setImageBitmap(bitmap);
							createRedPackage(json);
						} else if ("dpgoods".equals(orderType)) {
							ll_tip.setVisibility(View.GONE);
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s", json.getJSONObject("list").getString("coupon")));
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s", json.getJSONObject("list").getString("deliveryfee")));
							rr_names.setVisibility(View.GONE);
							ll_goods.setVisibility(View.VISIBLE);
							JSONArray names = json.getJSONObject("list").getJSONArray("name");
							for (int i = 0; i < names.length(); i++) {
								View view = View.inflate(WXPayEntryActivity.this, R.layout.item_good_detail, null);
								ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
								TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
								Glide.with(App.getAppContext()).load("http://" + names.getJSONObject(i).getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_icon);
								tv_name.setText(names.getJSONObject(i).getString("spmc"));
								// Same row building as the goods branch, except the price text has
								// no currency prefix.
								tv_price.setText(String.format("%.2f", Float.parseFloat(names.getJSONObject(i).getString("price"))));
								tv_number.setText(String.format("x%s", names.getJSONObject(i).getString("number")));
								ll_goods.addView(view);
							}
							Intent intent = new Intent("market_submit_evaluate");
							sendBroadcast(intent);
							createRedPackage(json);
						} else if ("dpmarket".equals(orderType)) {
							// Refreshes the DaPeng free cart, if it is still alive, then fills the
							// same bag-cost, joined-name and QR fields as the market branch.
							if (DaPengFreeCartActivity.activity != null) {
								DaPengFreeCartActivity.activity.getFreeCartList();
							}
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s", json.getJSONObject("list").getString("coupon")));
							String shoppingbag = json.getJSONObject("list").getString("shoppingbag");
							String shoppingbagnum = json.getJSONObject("list").getString("shoppingbagnum");
							rr_packages.setVisibility(View.VISIBLE);
							tv_package_money.setText(String.format("￥%.2f", Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum)));
							JSONArray names = json.getJSONObject("list").getJSONArray("name");
							StringBuilder tempName = new StringBuilder();
							for (int i = 0; i < names.length(); i++) {
								tempName.append(names.getString(i));
							}
							tv_order_name.setText(tempName.toString());
							Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json.getJSONObject("list").getString("id"), BGAQRCodeUtil.dp2px(WXPayEntryActivity.this, 150), Color.BLACK);
							createRedPackage(json);
							iv_qrcode.setVisibility(View.VISIBLE);
							iv_qrcode.setImageBitmap(bitmap);
							ll_tip.setVisibility(View.VISIBLE);
							createRedPackage(json);
						} else if ("thirdgoods".equals(orderType)) {
							// thirdgoods builds item rows like goods, then fills order code, time
							// and amount, but sends no broadcast.
							rr_deliveryfee.setVisibility(View.VISIBLE);
							tv_deliveryfee.setText(String.format("￥%s", json.getJSONObject("list").getString("deliveryfee")));
							rr_names.setVisibility(View.GONE);
							ll_goods.setVisibility(View.VISIBLE);
							JSONArray names = json.getJSONObject("list").getJSONArray("name");
							for (int i = 0; i < names.length(); i++) {
								View view = View.inflate(WXPayEntryActivity.this, R.layout.item_good_detail, null);
								ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
								TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
								TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
								TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
								Glide.with(App.getAppContext()).load("http://" + names.getJSONObject(i).getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_icon);
								tv_name.setText(names.getJSONObject(i).getString("spmc"));
								tv_price.setText(String.format("%.2f", Float.parseFloat(names.getJSONObject(i).getString("price"))));
								tv_number.setText(String.format("x%s", names.getJSONObject(i).getString("number")));
								ll_goods.addView(view);
							}
							tv_order_code.setText(json.getJSONObject("list").getString("id"));
							tv_time.setText(json.getJSONObject("list").getString("time"));
							tv_money.setText(String.format("￥%s", json.getJSONObject("list").getString("coupon")));
							ll_tip.setVisibility(View.GONE);
							createRedPackage(json);
						}
						// Labels the method from payType, so the value set in onClick still names
						// the method used once the receipt is shown.
						if (payType == 0) {
							tv_pay_type.setText("支付宝");
						} else if (payType == 1) {
							tv_pay_type.setText("微信");
						} else if (payType == 2) {
							tv_pay_type.setText("余额");
						}
						// Adds a confirm button to the title bar that leaves through exitPage, the
						// same path as back after success.
						setRight("确定");
						setRightClick(new OnRightClickLisener() {

							@Override
							public void rightClick() {
								exitPage();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 生成红包
	 */
	private void createRedPackage(JSONObject json) throws JSONException {
		// Reads redbagid, businesslogo and tip from "list". A missing key throws JSONException to
		// onSucceed's catch.
		String redbagid = json.getJSONObject("list").getString("redbagid");
		String businesslogo = json.getJSONObject("list").getString("businesslogo");
		String tip = json.getJSONObject("list").getString("tip");
		createRedPackDialog(redbagid, businesslogo, tip);
	}

	private void createRedPackDialog(String redbagid, String businesslogo, String tip) {
		RedPacketEntity redPacketEntity = new RedPacketEntity("恭喜发财，大吉大利", "http://" + businesslogo, tip);
		showRedPacketDialog(redPacketEntity, redbagid);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the main looper. Each message carries a red packet id in obj, and empty ids are
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String redbagid = (String) msg.obj;
			if (!TextUtils.isEmpty(redbagid)) {
				getRedPackDetail(redbagid);
			}
		}
	};

	/**
	 * Shows the red packet dialog, which cannot be canceled by back or an outside tap. The click
	 * listener is replaced on every call, so the open button always uses the latest redbagid.
	 */
	public void showRedPacketDialog(RedPacketEntity redPacketEntity, final String redbagid) {
		if (redPacketDialogView == null) {
			redPacketDialogView = View.inflate(this, com.evdevan.makerspaceb.redlib.R.layout.dialog_red_packet, null);
			redPacketViewHolder = new RedPacketViewHolder(this, redPacketDialogView);
			redPacketDialog = new CustomDialog(this, redPacketDialogView, com.evdevan.makerspaceb.redlib.R.style.custom_dialog);
			redPacketDialog.setCancelable(false);
		}

		redPacketViewHolder.setData(redPacketEntity);
		redPacketViewHolder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {
			@Override
			public void onCloseClick() {
				redPacketDialog.dismiss();
			}

			@Override
			public void onOpenClick() {
				// open the red packet after a short delay
				Message msg = Message.obtain();
				msg.obj = redbagid;
				// The 1500 ms delay lets the dialog's open animation play before getRedPackDetail
				// is called.
				handler.sendMessageDelayed(msg, 1500);
			}
		});
		redPacketDialog.show();
	}

	/**
	 * 获取红包详情
	 */
	private void getRedPackDetail(final String redbagid) {
		// Fetches the opened packet's amount with uid and redbagid. bindToLifecycle ties the
		// subscription to this activity's lifecycle. On success it closes the dialog and opens
		// RedPackDetailActivity with "money" and the raw "businesslogo" value.
		Observable.just(ApiConfig.GET_REDPACK_DETAIL).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
			@Override
			public JSONObject call(String s) {
				JSONObject json = null;
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", preferenceConfig.getUid());
					map.put("redbagid", redbagid);
					json = new JSONObject(OkHttpClientManager.post(s, map));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(JSONObject json) {
				try {
					if (json != null && "1".equals(json.getString("sta"))) {
						if (redPacketDialog != null) {
							redPacketDialog.dismiss();
						}
						Intent intent = new Intent(WXPayEntryActivity.this, RedPackDetailActivity.class);
						intent.putExtra("money", json.getJSONObject("list").getString("money"));
						intent.putExtra("imagsurl", json.getJSONObject("list").getString("businesslogo"));
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Finishes the screens that led to this checkout through their static activity references,
	 * null-checked because those screens may already be gone, and then finishes itself. A group
	 * order also returns RESULT_OK with an empty intent to the screen that started it.
	 */
	private void exitPage() {
		if ("group".equals(orderType)) {
			setResult(RESULT_OK, new Intent());
			if (GroupSumitOrderAct.activity != null) {
				GroupSumitOrderAct.activity.finish();
			}
		} else if ("charge".equals(orderType)) {
			// A recharge can be reached from several wallet screens, so all three references are
			// finished when present.
			if (RechargeActivity.activity != null) {
				RechargeActivity.activity.finish();
			}
			if (MyGoldIngotAct.activity != null) {
				MyGoldIngotAct.activity.finish();
			}
			if (MyMoneyActivity.activity != null) {
				MyMoneyActivity.activity.finish();
			}
		} else if ("goods".equals(orderType)) {
			if (OrderPreviewAct.activity != null) {
				OrderPreviewAct.activity.finish();
			}
		} else if ("market".equals(orderType)) {
			if (FreeCartOrderPreviewAct.activity != null) {
				FreeCartOrderPreviewAct.activity.finish();
			}
		} else if ("dpmarket".equals(orderType)) {
			if (DaPengFreeCartOrderPreviewAct.activity != null) {
				DaPengFreeCartOrderPreviewAct.activity.finish();
			}
		} else if ("dpgoods".equals(orderType)) {
			if (DaPengOrderPreviewAct.activity != null) {
				DaPengOrderPreviewAct.activity.finish();
			}
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Reacts only to a successful WeChat pay response (errCode 0). Canceled or failed payments
		// close nothing and show nothing.
		if (resp.errCode == 0 && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			new AlertDialog.Builder(this).setTitle("温馨提示").setCancelable(false).setMessage("支付成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onSucceed();
				}
			}).show();
		}
	}

	/**
	 * 获取我的余额
	 */
	private void getCoinNum() {
		// Loads the wallet info and shows "coin" at two decimals, so "35.5" becomes "￥35.50".
		// Failures leave the label unchanged, and bindToLifecycle stops the update once the
		// activity is gone.
		Observable.just(ApiConfig.USER_WALLET_INFO).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
			@Override
			public JSONObject call(String s) {
				JSONObject json = null;
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("tok", preferenceConfig.getToken());
					params.put("uid", preferenceConfig.getUid());
					json = new JSONObject(OkHttpClientManager.post(ApiConfig.USER_WALLET_INFO, params));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(JSONObject json) {
				try {
					if (json != null && "1".equals(json.getString("sta"))) {
						tv_icon_num.setText(String.format("￥%s", String.format("%.2f", Float.parseFloat(json.getString("coin")))));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
