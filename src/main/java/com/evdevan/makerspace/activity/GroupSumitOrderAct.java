/*
 * Builds and submits a group-buy order. It reads the price, stock, type, red-envelope balance and
 * delivery data from the launching Intent, then shows the quantity, subtotal, delivery fee,
 * red-envelope and shopping-card deductions and the amount left to pay. The fields number, total,
 * isExpress, strs and the receiver strings are shared state, and setGroupData recomputes the
 * payable amount from them after each change. initView reads fields that initIntent fills, so
 * initIntent must run first. Child screens report back through onActivityResult by request code,
 * and an order that uses a card or red envelope passes checkPayPassword before submitOrders posts
 * it.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.makerspace.vo.DefaultAddressVo;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Calendar;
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
 * DefaultLocale is suppressed because the many String.format calls here, such as %.2f and %d, use
 * the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class GroupSumitOrderAct extends BaseActivity {
	/**
	 * Quantity ordered, starting at 1. The minus button keeps it at 1 or more, but typing in
	 * et_num sets it to whatever integer is parsed.
	 */
	private int number = 1;
	/**
	 * Unit price as text from the "data" extra, parsed again each time total is computed. For type
	 * "2" with a zero price, initView replaces it with serviceGroupPrice.
	 */
	private String groupPrice = "0";
	private LinearLayout ll_add_address;
	@SuppressLint("StaticFieldLeak")
	public static GroupSumitOrderAct activity;
	private TextView tv_groupname, tv_small_plan, tv_total_money, tv_redpack, tv_place;
	private String addressJson,businessplace;
	/**
	 * Slot lists handed to DeliveryDateUtil for the first label and forwarded to
	 * GroupDeliveryActivity.
	 */
	private ArrayList<CommonSelectBean> timedatas, timedatas2;
	/**
	 * "1" turns on the delivery row, the address block and stock checks; "2" shows the deposit row
	 * and blanks the delivery and receiver fields on submit.
	 */
	private  String typeId;
	private String orderId;
	private View iv_minus, iv_plus;
	private  String stock;
	/**
	 * Unit price times number, before any fee or deduction.
	 */
	private float total = 0;
	private  String groupName;
	private TextView tv_submit_order;
	/**
	 * The receiver name, location and tel stay empty until a default address or a picked address
	 * fills them. A delivery order needs all three.
	 */
	private  String nameStr = "";
	private String locationStr = "";
	private  String telStr = "";
	private TextView tv_rec_uname;
	private TextView tv_rec_phone;
	private TextView tv_address_detail;
	private RelativeLayout rr_address_detail;
	private TextView tv_add_address;
	private EditText et_bz;
	/**
	 * When "1", plus only shows a toast and minus does nothing, so the buttons never move number
	 * off 1.
	 */
	private String xg;
	private RelativeLayout rr_card, rr_total_money, rr_money, rr_deposit;
	private LinearLayout ll_delivery;
	private TextView tv_delivery_money;
	private TextView tv_date_time;
	/**
	 * Result from the card screen: index 0 holds comma-separated card ids and index 1 holds the
	 * deduction amount, parsed as a float. It is null when no card is chosen.
	 */
	private String[] strs;
	private TextView tv_card, tv_cardnum, tv_deposit, tv_self;
	private String deliveryDate;
	/**
	 * false means pickup and true means merchant delivery. It changes only from the
	 * GroupDeliveryActivity result.
	 */
	private boolean isExpress = false;
	private CheckBox cb_redpack;
	/**
	 * Red-envelope balance. At 0 the checkbox is disabled.
	 */
	private float redenvelopes;
	private  String business_uid="";
	private float serviceGroupPrice;
	private EditText et_num;
	/**
	 * Parsed from the "dispatching" object in initView. If parsing fails all three stay 0, which
	 * makes startingprice equal freeprice, so no fee is ever shown or charged.
	 */
	private float startingprice,freeprice,deliveryfee;
	private ImageView iv_address_line;
	private View view2;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = GroupSumitOrderAct.this;
		setContentView(R.layout.activity_group_submitorder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void initIntent() {
		// This JSON is the one initView reads for "dispatching" and setDefaultAddress reads for
		// "businessplace" and "list".
		addressJson = (String) getIntent().getSerializableExtra("addressJson");
		groupPrice = getIntent().getStringExtra("data");
		serviceGroupPrice = getIntent().getFloatExtra("serviceGroupPrice",0);
		redenvelopes = getIntent().getFloatExtra("redenvelopes",0);
		business_uid = getIntent().getStringExtra("ID");
		orderId = getIntent().getStringExtra("orderid");
		groupName = getIntent().getStringExtra("TITLE");
		stock = getIntent().getStringExtra("stock");
		typeId = getIntent().getStringExtra("type_id");
		xg = getIntent().getStringExtra("xg");
		timedatas = getIntent().getParcelableArrayListExtra("timedatas");
		timedatas2 = getIntent().getParcelableArrayListExtra("timedatas2");
	}

	@Override
	protected void initView() {
		setMiddleTitle("填写订单");
		setBackEnable();
		// Any parse failure is caught and printed, leaving the three values at their defaults and
		// letting the view setup continue.
		try {
			JSONObject jsonData = new JSONObject(addressJson);
			startingprice = Float.valueOf(jsonData.getJSONObject("dispatching").getString("startingprice"));
			freeprice = Float.valueOf(jsonData.getJSONObject("dispatching").getString("freeprice"));
			deliveryfee = Float.valueOf(jsonData.getJSONObject("dispatching").getString("deliveryfee"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		rr_deposit = findViewById(R.id.rr_deposit);
		tv_total_money = findViewById(R.id.tv_total_money);
		tv_deposit = findViewById(R.id.tv_deposit);
		tv_self = findViewById(R.id.tv_self);
		ll_delivery = findViewById(R.id.ll_delivery);
		ll_delivery = findViewById(R.id.ll_delivery);
		rr_total_money = findViewById(R.id.rr_total_money);
		rr_money = findViewById(R.id.rr_money);
		rr_card = findViewById(R.id.rr_card);
		view2 = findViewById(R.id.view2);
		iv_address_line = findViewById(R.id.iv_address_line);
		tv_add_address = findViewById(R.id.tv_add_address);
		tv_place = findViewById(R.id.tv_place);
		tv_card = findViewById(R.id.tv_card);
		tv_cardnum = findViewById(R.id.tv_cardnum);
		tv_date_time = findViewById(R.id.tv_date_time);
		tv_delivery_money = findViewById(R.id.tv_delivery_money);
		tv_delivery_money.setText("￥0");
		et_bz = findViewById(R.id.et_bz);
		tv_groupname = findViewById(R.id.tv_groupname);
		iv_minus = findViewById(R.id.iv_minus);
		et_num = findViewById(R.id.et_num);
		iv_plus = findViewById(R.id.iv_plus);
		tv_small_plan = findViewById(R.id.tv_small_plan);
		tv_submit_order = findViewById(R.id.tv_submit_order);
		ll_add_address = findViewById(R.id.rr_add_address);
		tv_add_address = findViewById(R.id.tv_add_address);
		tv_rec_uname = findViewById(R.id.tv_rec_uname);
		tv_rec_phone = findViewById(R.id.tv_rec_phone);
		tv_address_detail = findViewById(R.id.tv_address_detail);
		rr_address_detail = findViewById(R.id.rr_address_detail);
		// For type "2", a zero groupPrice falls back to serviceGroupPrice and the deposit shows
		// 0.00; otherwise the deposit shows the subtotal. Example: groupPrice "5" with number 1
		// shows ￥5.00.
		if ("2".equals(typeId)) {
			rr_deposit.setVisibility(View.VISIBLE);
			if(Float.parseFloat(groupPrice)==0){
				total = serviceGroupPrice * number;
				// From here on quantity changes multiply serviceGroupPrice, because they all read
				// groupPrice.
				groupPrice = String.valueOf(serviceGroupPrice);
				tv_deposit.setText("￥0.00");
			}else {
				total = Float.parseFloat(groupPrice) * number;
				tv_deposit.setText("￥" + String.format("%.2f",total));
			}
		} else {
			total = Float.parseFloat(groupPrice) * number;
			rr_deposit.setVisibility(View.GONE);
		}
		// The first delivery label shows todayM plus one, todayD, the week text and the getDmnr
		// text of the first element of getTemps. It needs temps to be non-empty, or get(0) throws.
		if ("1".equals(typeId)) {
			ll_delivery.setVisibility(View.VISIBLE);
			DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, Calendar.getInstance()).invoke();
			ArrayList temps = deliveryDateUtil.getTemps();
			int todayM = deliveryDateUtil.getTodayM();
			int todayD = deliveryDateUtil.getTodayD();
			String week = deliveryDateUtil.getWeek();
			deliveryDate = String.format("%d月%d日[%s]", todayM + 1, todayD, week) + " " + ((CommonSelectBean) temps.get(0)).getDmnr();
			tv_date_time.setText(deliveryDate);
		}
		cb_redpack = findViewById(R.id.cb_redpack);
		tv_redpack = findViewById(R.id.tv_redpack);
		// A zero balance or a zero total disables and unchecks the checkbox. Otherwise it is
		// checked and the label shows the smaller of total and balance. Example: balance 10 with
		// total 8 shows 8.00; with total 15 it shows 10.00.
		if(redenvelopes == 0){		//不满足红包条件，禁止点击
			cb_redpack.setEnabled(false);
			tv_redpack.setText("红包抵扣0元");
			cb_redpack.setChecked(false);
		}
		else if(total != 0){		//满足红包条件，自动选择
			cb_redpack.setChecked(true);
			if(total < redenvelopes){	//购买商品所需金额小于红包金额，则全额抵钱
				tv_redpack.setText("红包抵扣" + String.format("%.2f",total) + "元");
			}
			else{		//反之，按照规定金额抵扣
				tv_redpack.setText("红包抵扣" + String.format("%.2f",redenvelopes) + "元");
			}
		}
		else{
			cb_redpack.setEnabled(false);
			tv_redpack.setText("红包抵扣0元");
			cb_redpack.setChecked(false);
		}
		tv_cardnum.setText("已选择0张");

		et_num.setText(String.format("%d", number));
		// setDefaultAddress also runs setDeliveryfee and setGroupData, so for type "1" the fee and
		// total labels are filled there.
		if ("1".equals(typeId)) {
			setDefaultAddress(addressJson);
			ll_add_address.setVisibility(View.VISIBLE);
		} else {
			ll_add_address.setVisibility(View.GONE);
		}
		tv_groupname.setText(groupName);
		// Uses Float's default text, for example "￥5.0", while the button paths format to two
		// decimals.
		tv_small_plan.setText(String.format("￥%s", total));

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initLisener() {
		ll_delivery.setOnClickListener(this);
		rr_card.setOnClickListener(this);
		ll_add_address.setOnClickListener(this);
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		tv_add_address.setOnClickListener(this);
		tv_submit_order.setOnClickListener(this);
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Emptying the field puts back "1", which runs this watcher again. Both number
				// and total follow typed text here.
				String s = editable.toString();
				if (TextUtils.isEmpty(s)) {
					et_num.setText("1");
				}
				// This path updates only number, total and the subtotal label. tv_total_money and
				// the deduction labels keep their last values until another call to setGroupData.
				number = Integer.parseInt(et_num.getText().toString());
				total = number*Float.valueOf(groupPrice);
				tv_small_plan.setText(String.format("￥%s", total));
			}
		});

		// Every toggle recomputes the payable amount and deduction labels; the returned amount is
		// not used here.
		cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				setGroupData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Request code 2 opens the address picker, whose AddressBean result is handled in
			// onActivityResult.
			case R.id.rr_add_address:
				Intent intent = new Intent(GroupSumitOrderAct.this, AddressListActivity.class);
				intent.putExtra("from", "group");
				startActivityForResult(intent, 2);
				break;
			// Request code 1 opens the add-address screen, which returns new JSON under
			// "defaultAddress" that replaces addressJson.
			case R.id.tv_add_address:
				Intent addressiItent = new Intent(GroupSumitOrderAct.this, AddAddressActivity.class);
				addressiItent.putExtra("from", "from");
				addressiItent.putExtra("addressJson", addressJson);
				startActivityForResult(addressiItent, 1);
				break;
			// Request code 1000 opens the delivery screen with the current mode, slot lists,
			// chosen date and pickup place; it returns the new mode and date.
			case R.id.ll_delivery:
				Intent intent2 = new Intent(this, GroupDeliveryActivity.class);
				intent2.putExtra("isExpress", isExpress);
				intent2.putExtra("timedata", timedatas);
				intent2.putExtra("timedata2", timedatas2);
				intent2.putExtra("deliveryDate", deliveryDate);
				intent2.putExtra("businessplace", businessplace);
				startActivityForResult(intent2, 1000);
				break;
			// Reads the field text instead of number so typed values count. For type "1" the stock
			// check comes after the increment is shown. Example: stock 3 with field 3 shows 4,
			// then the toast, and break skips the total line and setGroupData.
			case R.id.iv_plus:
				if ("1".equals(xg)) {
					showToast("最多只能购买一件！");
				} else {
					number = Integer.parseInt(et_num.getText().toString());
					number++;
					et_num.setText(String.valueOf(number));
					total = number * Float.valueOf(groupPrice);
					tv_small_plan.setText(String.format("￥%s", String.format("%.2f", total)));
					if ("1".equals(typeId)) {
						// On this path tv_total_money is written three times: by setDeliveryfee,
						// by the line below, and last by setGroupData, whose value is the one that
						// stays.
						setDeliveryfee();
						if (Integer.parseInt(et_num.getText().toString()) > Integer.parseInt(stock)) {
							showToast("库存不足！");
							break;
						}
					}
					tv_total_money.setText(String.format("￥%s", String.format("%.2f", total+deliveryfee)));
					setGroupData();
				}
				break;
			// With xg "1" nothing happens. A value of 1 or less gives a toast and no change, so
			// the buttons never go below 1.
			case R.id.iv_minus:
				if ("1".equals(xg)) {
					break;
				} else {
					number = Integer.parseInt(et_num.getText().toString());
					if (number <= 1) {
						T.showShort(this, "不能比'1'再小");
						break;
					}
					number--;
					et_num.setText(String.format("%d", number));
					total = number * Float.valueOf(groupPrice);
					tv_small_plan.setText(String.format("￥%s", String.format("%.2f", total)));
					if ("1".equals(typeId)) {
						setDeliveryfee();
					}
					tv_total_money.setText(String.format("￥%s", String.format("%.2f", total+deliveryfee)));
					setGroupData();
				}
				break;
			// The card screen is blocked when the checked red envelope alone covers the goods.
			// Otherwise it opens with request code 3000, sending the merchant id, the subtotal and
			// any ids chosen before.
			case R.id.rr_card:
				if (cb_redpack.isChecked() && total < redenvelopes) {
					showToast("红包余额充足，无法使用购物卡！");
					break;
				}
				Intent card = new Intent(GroupSumitOrderAct.this, MyCardListActivity.class);
				card.putExtra("bussnessuid",business_uid);
				card.putExtra("from","from");
				card.putExtra("money",total);
				if(strs != null && !TextUtils.isEmpty(strs[0])){
					card.putExtra("ids",strs[0]);
				}
				startActivityForResult(card,3000);
				break;

			// A delivery order needs all three receiver strings and total of at least
			// startingprice. Example: startingprice 10 with total 8 shows a toast and stops.
			case R.id.tv_submit_order:
				if (isExpress) {
					if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
						T.showShort(this, getString(R.string.add_address));
						break;
					}
					if (total < startingprice) {
						showToast("商品总额没有达到￥"+startingprice+"起送价！");
						break;
					}
				}
				// && binds tighter than ||, so this reads as (card chosen) or (checkbox enabled
				// and checked). Either way the password dialog comes first, and the order
				// continues only from checkPayPassword.
				if (strs != null && !TextUtils.isEmpty(strs[0]) || (cb_redpack.isEnabled() && cb_redpack.isChecked())) {
					View dialogview = View.inflate(this, R.layout.dialog_password, null);
					final EditText et_password = (EditText)dialogview.findViewById(R.id.et_password);
					new AlertDialog.Builder(GroupSumitOrderAct.this).setTitle("请输入6位支付密码").setView(dialogview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(TextUtils.isEmpty(et_password.getText().toString())){
								T.show(GroupSumitOrderAct.this,"支付密码不能为空！",Toast.LENGTH_SHORT);
							}else{
								checkPayPassword(et_password.getText().toString());
							}
						}
					}).setNegativeButton("取消", null).show();
					break;
				}
				// Only type "1" checks stock against the field text; delivery rechecks the
				// receiver before posting.
				if ("1".equals(typeId)) {		//当为团购商品时，校验库存
					if(Integer.parseInt(stock) < Integer.parseInt(et_num.getText().toString())){
						showToast("库存不足！");
					}else {
						if (isExpress){
							if(!TextUtils.isEmpty(nameStr)&&!TextUtils.isEmpty(locationStr)&&!TextUtils.isEmpty(telStr)){
								submitOrders();
							} else {
								T.showShort(this, getString(R.string.add_address));
							}
						} else {
							submitOrders();
						}
					}
				} else {
					submitOrders();
				}


				break;
			default:
		}
	}

	///检测支付密码
	private void checkPayPassword(final String pwd) {
		// Posts tok, uid and pwd on the io scheduler. A network or parse failure maps to null,
		// which onNext treats like a wrong password. A "sta" of "1" repeats the onClick stock and
		// address checks and then submits.
		Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD)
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
						JSONObject jsonObject = null;
						try {
							Map<String, String> map = new HashMap<>();
							map.put("tok", preferenceConfig.getToken());
							map.put("uid", preferenceConfig.getUid());
							map.put("pwd", pwd);
							jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return jsonObject;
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
							// The checks below repeat those in onClick because the field or stock
							// state may differ from when the dialog opened.
							if (json != null && "1".equals(json.getString("sta"))) {
								if ("1".equals(typeId)){		//当为团购商品时
									if(Integer.parseInt(stock) < Integer.parseInt(et_num.getText().toString())){
										showToast("库存不足！");
									} else if (isExpress){
										if(!TextUtils.isEmpty(nameStr)&&!TextUtils.isEmpty(locationStr)&&!TextUtils.isEmpty(telStr)){
											submitOrders();
										} else {
											T.showShort(GroupSumitOrderAct.this, getString(R.string.add_address));
										}
									} else {
										submitOrders();
									}
								} else {
									submitOrders();
								}
							} else {
								showToast(getString(R.string.passwd_tips1));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 提交订单
	 */
	private void submitOrders() {
		// The remark, the delivery label and the fee are read into finals here, before the work
		// moves to the io scheduler.
		final String bz = et_bz.getText().toString();
		final String timeaera = tv_date_time.getText().toString();
		// 0 unless the thresholds differ and startingprice < total < freeprice.
		final float fee = getDeliveryfee();
		Observable.just(ApiConfig.C_PAY_BANLANCE).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				showLoadDialog();
			}
		}).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
			@Override
			public JSONObject call(String s) {
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("uid", preferenceConfig.getUid());
					params.put("tok", preferenceConfig.getToken());
					params.put("buying_id", orderId);
					params.put("number", String.valueOf(number));
					params.put("name", nameStr);
					params.put("tel", telStr);
					params.put("bz", bz);
					// Delivery sends "商家自送" with the location and the fee. Pickup sends "上门自提"
					// with an empty location and a fee of "0".
					if (isExpress) {
						params.put("distributiontype", "商家自送");
						params.put("location", locationStr);
						params.put("deliveryfee",String.valueOf(fee));
					} else {
						params.put("distributiontype", "上门自提");
						params.put("location", "");
						params.put("deliveryfee", "0");
					}
					params.put("timearea", timeaera);
					// vcardid carries the comma-separated card ids, or "" when none are chosen.
					if(strs != null){
						params.put("vcardid",strs[0]);
					} else{
						params.put("vcardid","");
					}
					// ifredenvelopes is "1" when the checkbox is checked and "2" otherwise,
					// whether or not the box is enabled.
					if(cb_redpack.isChecked()){
						params.put("ifredenvelopes","1");
					} else{
						params.put("ifredenvelopes","2");
					}

					// For type "2" these puts replace the delivery and receiver values set above,
					// since HashMap.put overwrites the key.
					if("2".equals(typeId)){
						params.put("timearea", "");
						params.put("distributiontype","");
						params.put("location","");		//填入空的字符串
						params.put("deliveryfee", "0");
						params.put("name", "");
						params.put("tel", "");
					}

					// A post or JSON failure falls to the catch and returns null, which onNext
					// reports as a network error.
					return new JSONObject(OkHttpClientManager.post(s, params));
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
			public void onNext(JSONObject jsonObject) {
				try {
					dismissDialog();
					// On "1", setGroupData recomputes the amount left to pay. A nonzero amount
					// opens WXPayEntryActivity with the purchaseid prefixed by CommonString.TG(),
					// and the activity finishes either way. A "4" also finishes, and every other
					// status shows "err".
					if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
						float money = setGroupData();
						if (money != 0) {    //金额不等于0，去支付
							final String purchaseid = jsonObject.getString("purchaseid");
							Intent intent = new Intent(GroupSumitOrderAct.this, WXPayEntryActivity.class);
							intent.putExtra("orderid", CommonString.TG() + purchaseid);
							intent.putExtra(CommonString.TYPE, "group");
							intent.putExtra("data", money);
							startActivity(intent);
						}
						finish();
					} else if (jsonObject == null) {
						showToast(R.string.err_net);
					} else {
						if ("4".equals(jsonObject.getString("sta"))) {
							finish();
						}
						showToast(jsonObject.getString("err"));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 设置团购数据
	 */
	private float setGroupData() {
		float allMoney = 0;
		if ("1".equals(typeId)) {
			if (isExpress) {
				float fee = getDeliveryfee();
				if(cb_redpack.isChecked()){		//勾选了红包抵扣
					// Example with total 20 and fee 3: a checked envelope of 30 exceeds 23, so
					// allMoney becomes -3, then +3 gives 0, and the label shows 23.00. An envelope
					// of 5 gives 15 + 3 = 18.
					if(redenvelopes > total + fee){	//若红包抵用金额大于全部金额，则为0，否则使用总金额减去抵用金额，最后再加上运费
						allMoney = -fee;	//加上运费后为0
						tv_redpack.setText("红包抵扣" + String.format("%.2f",total + fee) + "元");
					}
					else{
						allMoney = total - redenvelopes;
						tv_redpack.setText("红包抵扣" + String.format("%.2f",redenvelopes) + "元");
					}
				}
				else{		//未选中红包抵扣复选框，不用计算
					allMoney = total;
				}
				// The fee is added after the deduction, which is why the covering branch starts
				// from -fee.
				allMoney += fee;
			} else {
				if(cb_redpack.isChecked()){		//勾选了红包抵扣
					if(redenvelopes > total){	//若红包抵用金额大于全部金额，则为0，否则使用总金额减去抵用金额
						allMoney = 0;
						tv_redpack.setText("红包抵扣" + String.format("%.2f",total) + "元");
					}
					else{
						allMoney = total - redenvelopes;
						tv_redpack.setText("红包抵扣" + String.format("%.2f",redenvelopes) + "元");
					}
				}
				else{		//未选中红包抵扣复选框，不用计算
					allMoney = total;
				}
			}
			// Example: with 18 owed and a card of 10, 18 is not below 10, so 8 remains. With a
			// card of 25, the label shows -￥18.00 and 0 remains. The count is the number of
			// comma-separated ids.
			if(strs!=null && !TextUtils.isEmpty(strs[0])){
				if(allMoney < Float.parseFloat(strs[1])){		//当商品总额小于购物卡抵扣金额
					tv_card.setText("-￥"+String.format("%.2f",allMoney));
					allMoney = 0;
				} else{
					tv_card.setText("-￥"+String.format("%.2f",Float.parseFloat(strs[1])));
					allMoney -= Float.parseFloat(strs[1]);
				}

				tv_cardnum.setText(String.format("已选择%d张",strs[0].split(",").length));
			} else{
				tv_card.setText("￥0.00");
				tv_cardnum.setText("已选择0张");
			}
			tv_total_money.setText(String.format("￥%s", String.format("%.2f", allMoney)));
		} else {

			// Non-"1" types use the pickup arithmetic with no fee.
			if(cb_redpack.isChecked()){		//勾选了红包抵扣
				if(redenvelopes > total){	//若红包抵用金额大于全部金额，则为0，否则使用总金额减去抵用金额
					allMoney = 0;
					tv_redpack.setText("红包抵扣" + String.format("%.2f",total) + "元");
				}
				else{
					allMoney = total - redenvelopes;
					tv_redpack.setText("红包抵扣" + String.format("%.2f",redenvelopes) + "元");
				}
			}
			else{		//未选中红包抵扣复选框，不用计算
				allMoney = total;
			}

			if(strs!=null && !TextUtils.isEmpty(strs[0])){
				if(allMoney < Float.parseFloat(strs[1])){		//当商品总额小于购物卡抵扣金额
					tv_card.setText("-￥"+String.format("%.2f",allMoney));
					allMoney = 0;
				} else{
					tv_card.setText("-￥"+String.format("%.2f",Float.parseFloat(strs[1])));
					allMoney -= Float.parseFloat(strs[1]);
				}

				tv_cardnum.setText(String.format("已选择%d张",strs[0].split(",").length));
			} else{
				tv_card.setText("￥0.00");
				tv_cardnum.setText("已选择0张");
			}
			tv_total_money.setText(String.format("￥%s", String.format("%.2f", allMoney)));
		}
		return allMoney;
	}

	/**
	 * 设置是否是自己地址，如果是自提，就隐藏
	 */
	private void setDefaultAddress(String jsonStr) {
		// A missing key throws JSONException, and the catch skips everything after it, including
		// the fee and total refresh.
		try {
			JSONObject json = new JSONObject(jsonStr);
			businessplace = json.getString("businessplace");
			tv_place.setText(businessplace);
			String list = json.getString("list");
			// An empty "list" or the literal text "null" means no default address, so the
			// add-address link shows and the receiver strings stay unchanged.
			if (TextUtils.isEmpty(list) || "null".equals(list)) {
				rr_address_detail.setVisibility(View.GONE);
				tv_add_address.setVisibility(View.VISIBLE);
			} else {
				DefaultAddressVo defaultAddressVo = new Gson().fromJson(list, DefaultAddressVo.class);
				nameStr = defaultAddressVo.getName();
				// The address parts are joined with no separator.
				locationStr = defaultAddressVo.getProvince()+defaultAddressVo.getCity()+defaultAddressVo.getArea()+defaultAddressVo.getCollege()+defaultAddressVo.getDormitory() + defaultAddressVo.getDoorplate();
				telStr = defaultAddressVo.getTel();
				tv_rec_uname.setText(defaultAddressVo.getName());
				tv_rec_phone.setText(defaultAddressVo.getTel());
				tv_address_detail.setText(locationStr);
				rr_address_detail.setVisibility(View.VISIBLE);
				tv_add_address.setVisibility(View.GONE);
			}
			if (isExpress) {
				rr_money.setVisibility(View.VISIBLE);
				tv_add_address.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);
				iv_address_line.setVisibility(View.VISIBLE);
				tv_self.setText("商家自送");
				tv_place.setVisibility(View.GONE);
			} else {
				tv_place.setVisibility(View.VISIBLE);
				tv_self.setText("上门自提");
				rr_money.setVisibility(View.GONE);
				// Pickup hides the receiver block, but the receiver strings keep their values and
				// are still sent by submitOrders for non-"2" types.
				rr_address_detail.setVisibility(View.GONE);
				tv_add_address.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);
				iv_address_line.setVisibility(View.GONE);
			}
			rr_total_money.setVisibility(View.VISIBLE);
			setDeliveryfee();
			setGroupData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the two labels; the deliveryfee field keeps its parsed value, and other sums
	 * add it only when this shows it. A fee shows only when total lies strictly between startingprice
	 * and freeprice. Example: start 10, free 30, fee 3: total 20 shows ￥3 and 23.00, total 30
	 * shows ￥0. Equal thresholds never show a fee.
	 */
	private void setDeliveryfee() {
		try {
			if (startingprice == freeprice) {
				tv_delivery_money.setText("￥0");
				tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
			} else if (startingprice < total&&total < freeprice) {
				tv_delivery_money.setText(String.format("￥%s", deliveryfee));
				tv_total_money.setText(String.format("￥%s", String.format("%.2f", total+deliveryfee)));
			} else {
				tv_delivery_money.setText("￥0");
				tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前应收运费，与setDeliveryfee显示的一致
	 */
	private float getDeliveryfee() {
		// A total exactly equal to startingprice or freeprice returns 0.
		if (startingprice != freeprice && startingprice < total && total < freeprice) {
			return deliveryfee;
		}
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled result or a missing Intent is ignored, leaving all state unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
			case 1:
				// Replacing addressJson means a later mode change in case 1000 reads this new
				// "list".
				addressJson = data.getStringExtra("defaultAddress");
				setDefaultAddress(addressJson);
				break;
			case 2:
				// Only the receiver strings change here; addressJson keeps the old default. A
				// later case 1000 call to setDefaultAddress can replace the picked receiver with
				// that default.
				AddressBean addressBean = data.getParcelableExtra("data");
				nameStr = addressBean.getName();
				telStr = addressBean.getTel();
				locationStr = addressBean.getProvince()+addressBean.getCity()+addressBean.getArea()+addressBean.getCollege()+addressBean.getDormitory()+addressBean.getDoorplate();
				tv_rec_uname.setText(nameStr);
				tv_rec_phone.setText(telStr);
				tv_address_detail.setText(locationStr);
				rr_address_detail.setVisibility(View.VISIBLE);
				tv_add_address.setVisibility(View.GONE);
				setGroupData();
				break;
			case 1000:
				// Delivery with no default address hides the delivery row and shows the
				// add-address link without calling setDefaultAddress. The fee label then uses
				// Float's default text, for example "￥3.0".
				isExpress = data.getBooleanExtra("isExpress", false);
				deliveryDate = data.getStringExtra("deliveryDate");
				tv_date_time.setText(deliveryDate);
				if (isExpress) {
					try {
						String list = new JSONObject(addressJson).getString("list");
						if (TextUtils.isEmpty(list) || "null".equals(list)) {
							ll_delivery.setVisibility(View.GONE);
							rr_address_detail.setVisibility(View.GONE);
							tv_add_address.setVisibility(View.VISIBLE);
						} else {
							ll_delivery.setVisibility(View.VISIBLE);
							rr_money.setVisibility(View.VISIBLE);
							rr_address_detail.setVisibility(View.VISIBLE);
							setDefaultAddress(addressJson);
						}
						setGroupData();
						tv_delivery_money.setText(String.format("￥%s", getDeliveryfee()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					setDefaultAddress(addressJson);
					setGroupData();
				}
				break;
			case 3000:
				strs = data.getStringArrayExtra("strs");
				// The count is taken before the empty check. An empty id string splits into one
				// element and would read as one card, but strs is then set to null and
				// setGroupData rewrites the label to zero.
				tv_cardnum.setText(String.format("已选择%d张",strs[0].split(",").length));
				if(TextUtils.isEmpty(strs[0])){		//当未选择任何购物卡是，则定义字符串数组为空
					strs = null;
				}
				setGroupData();
				break;
		}
	}
}
