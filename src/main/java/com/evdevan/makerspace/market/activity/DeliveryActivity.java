/*
 * Lets the user choose delivery or self pickup and a date and time slot, and returns that choice
 * to the calling activity. initIntent reads the slot list and any earlier chosen date from the
 * intent. initView then restores the mode and shows that date in the matching row, so it needs
 * initIntent to have run first. Tapping a row opens a two-column picker whose dates and slots come
 * from the current clock and the slot list: the pickup picker filters slots by comparing them with
 * now, and the delivery picker switches behavior at 10:00. Confirming returns the visible row's
 * text and the mode.
 */
package com.evdevan.makerspace.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.widget.WheelView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DeliveryActivity extends BaseActivity{
	private RadioGroup rg_express;
	private RelativeLayout rr_selfdate;
	private RelativeLayout rr_selfaddress;
	private RelativeLayout rr_express;
	private TextView tv_changedate;
	private TextView tv_express_datetime;
	private TextView tv_place;
	private TextView tv_ok;
	private RadioButton rb_express;
	private RadioButton rb_self;
	/**
	 * This start value is replaced in initView by the intent extra, which defaults to false.
	 */
	private boolean isExpress = true;
	/**
	 * Each bean's getDmnr text is shown in the wheel; for pickup it is also parsed for hour and
	 * minute. When this is null, neither picker opens.
	 */
	private ArrayList<CommonSelectBean> timedatas;
	private String deliveryDate;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);
	}
	
	@Override
	protected void initIntent() {
		// getParcelableArrayListExtra returns null when the extra is missing, and both pickers
		// check for that.
		timedatas = getIntent().getParcelableArrayListExtra("timedata");
		deliveryDate = getIntent().getStringExtra("deliveryDate");
	}
	
	@Override
	protected void initView() {
		rr_selfdate = (RelativeLayout) findViewById(R.id.rr_selfdate);
		rr_selfaddress = (RelativeLayout) findViewById(R.id.rr_selfaddress);
		rr_express = (RelativeLayout) findViewById(R.id.rr_express);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_express_datetime = (TextView) findViewById(R.id.tv_express_datetime);
		tv_changedate = (TextView) findViewById(R.id.tv_changedate);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_place.setText(SchoolMainActivity.place);
		
		setBackEnable();
		setMiddleTitle("选择配送方式");
		rg_express = (RadioGroup) findViewById(R.id.rg_express);
		// The default is false, so without the extra the screen starts in self-pickup mode.
		isExpress = getIntent().getBooleanExtra("isExpress", false);

		rb_express = (RadioButton) findViewById(R.id.rb_express);
		rb_self = (RadioButton) findViewById(R.id.rb_self);
		if(isExpress) {
			rb_express.setChecked(true);
			rr_express.setVisibility(View.VISIBLE);
			rr_selfaddress.setVisibility(View.GONE);
			rr_selfdate.setVisibility(View.GONE);
			// Only the row of the restored mode receives the earlier date; the other row stays
			// empty until something is picked.
			tv_express_datetime.setText(deliveryDate);
		} else {
			rr_selfaddress.setVisibility(View.VISIBLE);
			rr_selfdate.setVisibility(View.VISIBLE);
			rr_express.setVisibility(View.GONE);
			rb_self.setChecked(true);
			tv_changedate.setText(deliveryDate);
		}
	}
	
	@Override
	protected void initData() {}
	
	@Override
	protected void initLisener() {
		rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets isExpress and swaps visibility together, because onClick relies
				// on the two agreeing.
				switch (checkedId) {
				case R.id.rb_express:
					isExpress = true;
					rr_selfdate.setVisibility(View.GONE);
					rr_selfaddress.setVisibility(View.GONE);
					rr_express.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_self:
					isExpress = false;
					rr_selfdate.setVisibility(View.VISIBLE);
					rr_selfaddress.setVisibility(View.VISIBLE);
					rr_express.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		});
		rr_selfdate.setOnClickListener(this);
		rr_express.setOnClickListener(this);
		tv_ok.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_express:
			alertExpressDateDialog(tv_express_datetime);
			break;
		case R.id.rr_selfdate:
			alertSelfDateDialog(tv_changedate);
			break;
		// Confirm reads only the row that matches the current mode; an empty text shows a toast
		// and keeps the screen open.
		case R.id.tv_ok:
			String deliveryDate;
			if(isExpress) {
				deliveryDate = tv_express_datetime.getText().toString();
			} else {
				deliveryDate = tv_changedate.getText().toString();
			}
			if(TextUtils.isEmpty(deliveryDate)) {
				showToast("时间不能为空！");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("deliveryDate", deliveryDate);
			intent.putExtra("isExpress", isExpress);
			// The date text and the mode reach the caller only on this RESULT_OK path.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the pickup picker. It keeps the slots whose start time today is later than now; if
	 * none qualify, it offers every slot and starts the date column tomorrow. All dates share one
	 * slot column. A slot text that is too short or not numeric at the parsed positions throws,
	 * the exception is caught below, and no picker appears.
	 */
	private void alertSelfDateDialog(final TextView tv_changedate) {
		try {
			if(null!=timedatas){
				Calendar calendar = Calendar.getInstance();
				// strDay is reused for every slot and only its hour and minute are overwritten, so
				// its date, seconds and milliseconds stay those of now.
				Calendar strDay = Calendar.getInstance();
				final ArrayList<String> firstData = new ArrayList<String>();
				final ArrayList<String> secondDatas = new ArrayList<String>();
				Iterator<CommonSelectBean> iterator = timedatas.iterator();
				ArrayList<CommonSelectBean> temps = new ArrayList<CommonSelectBean>();
				while (iterator.hasNext()) {
					CommonSelectBean timedata = iterator.next();
					// hour and minute are read from fixed positions of the slot text
					strDay.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timedata.getDmnr().substring(6,8)));
					strDay.set(Calendar.MINUTE,Integer.parseInt(timedata.getDmnr().substring(9,11)));
					// At 14:30, a slot at 09:00 makes strDay 09:00 today, which is before now, so
					// the slot is dropped; a slot at 18:00 is kept. Because strDay is created
					// after calendar, a slot at the current minute is kept.
					if(strDay.after(calendar)){
						temps.add(timedata);
					}
				}
				// For example, at 23:00 with every slot earlier than that, temps stays empty, so all
				// slots are listed and the first date becomes tomorrow.
				if(temps.size()==0) {
					temps.addAll(timedatas);
					calendar.add(Calendar.DATE,1);
				}
				Iterator<CommonSelectBean> iterator1 = temps.iterator();
				while (iterator1.hasNext()) {
					CommonSelectBean next = iterator1.next();
					secondDatas.add(next.getDmnr());
				}
				// Seven consecutive dates start from calendar, which may already have moved to
				// tomorrow; MONTH is zero-based, hence the +1, and add rolls over month ends.
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

					@Override
					public boolean isOnlyTwo() {
						return true;
					}

					@NonNull
					@Override
					public List<String> provideFirstData() {
						return firstData;
					}

					@NonNull
					@Override
					public List<String> provideSecondData(int firstIndex) {
						// Every date returns the same slot list, whatever firstIndex is.
						return secondDatas;
					}

					@Nullable
					@Override
					public List<String> provideThirdData(int firstIndex, int secondIndex) {
						return null;
					}
				};
				
				LinkagePicker picker = new LinkagePicker<>(this, provider);
				picker.setCycleDisable(true);
				picker.setUseWeight(true);
				// The picker opens on the first date and its first slot.
				picker.setSelectedIndex(0, 0);
				picker.setDividerVisible(true);
				picker.setSubmitTextColor(0xffa52e28);
				picker.setCancelTextColor(0xffa52e28);
				picker.setTopLineColor(0xffa52e28);
				picker.setTextColor(0xffa52e28, 0xff999999);
				picker.setCycleDisable(true);
				picker.setSelectedIndex(0, 0);
				picker.setTextSize(16);
				WheelView.DividerConfig config = new WheelView.DividerConfig();
				config.setColor(0xffa52e28);
				picker.setDividerConfig(config);
				picker.setContentPadding(15,10);
				picker.setContentPadding(10, 0);
				picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
					@Override
					public void onPicked(String date, String time, String content) {
						tv_changedate.setText(String.format("%s  %s", date, time));
					}
				});
				picker.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the delivery picker. Before 10:00 only the slot at index 1 is offered and the dates
	 * start today; later in the day every slot is offered and the dates start tomorrow. With fewer
	 * than two slots, get(1) throws, the exception is caught, and no picker appears.
	 */
	private void alertExpressDateDialog(final TextView tv_datetime) {
		try {
			if(null!=timedatas){
				final ArrayList<String> firstData = new ArrayList<String>();
				final ArrayList<String> secondDatas = new ArrayList<String>();
				Calendar calendar = Calendar.getInstance();
				Calendar strDay = Calendar.getInstance();
				// before 10:00 only the second slot is offered, otherwise all slots from tomorrow
				strDay.set(Calendar.HOUR_OF_DAY, 10);
				strDay.set(Calendar.MINUTE, 0);
				// At 09:40 this branch offers only that one slot for today; at 11:00 the else
				// branch lists all slots from tomorrow.
				if(calendar.before(strDay)){
					secondDatas.add(timedatas.get(1).getDmnr());
				}else{
					// Moving calendar here makes the date column built below begin tomorrow.
					calendar.add(Calendar.DATE, 1);
					Iterator<CommonSelectBean> iterator = timedatas.iterator();
					while (iterator.hasNext()) {
						CommonSelectBean next = iterator.next();
						secondDatas.add(next.getDmnr());
					}
				}
				// Seven consecutive dates start from calendar, with the month shown one-based and
				// rolling over at month ends.
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("%d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

					@Override
					public boolean isOnlyTwo() {
						return true;
					}

					@NonNull
					@Override
					public List<String> provideFirstData() {
						return firstData;
					}

					@NonNull
					@Override
					public List<String> provideSecondData(int firstIndex) {
						return secondDatas;
					}

					@Nullable
					@Override
					public List<String> provideThirdData(int firstIndex, int secondIndex) {
						return null;
					}
				};
				
				LinkagePicker picker = new LinkagePicker<>(this, provider);
				picker.setCycleDisable(true);
				picker.setUseWeight(true);
				picker.setSelectedIndex(0, 0);
				picker.setDividerVisible(true);
				picker.setSubmitTextColor(0xffa52e28);
				picker.setCancelTextColor(0xffa52e28);
				picker.setTopLineColor(0xffa52e28);
				picker.setTextColor(0xffa52e28, 0xff999999);
				picker.setCycleDisable(true);
				picker.setSelectedIndex(0, 0);
				picker.setTextSize(16);
				WheelView.DividerConfig config = new WheelView.DividerConfig();
				config.setColor(0xffa52e28);
				picker.setDividerConfig(config);
				picker.setContentPadding(15,10);
				picker.setContentPadding(10, 0);
				picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
					@Override
					public void onPicked(String date, String time, String content) {
						// The picked date and slot are joined with two spaces, and this is the
						// text that confirm later returns.
						tv_datetime.setText(String.format("%s  %s", date, time));
					}
				});
				picker.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
