/*
 * Lets the user choose between delivery and self pickup and a date plus time slot, then returns
 * that choice to the calling activity. The launching intent sets the starting mode. After that,
 * the radio group swaps which rows are visible and keeps isExpress in step. The time slot lists
 * arrive through the getDaPengDateTime callback into mJson and mDataJson, and tapping a date row
 * opens a picker only once both are set. Confirming reads the visible row's text and sends it back
 * together with the mode.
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
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class DaPengDeliveryActivity extends BaseActivity{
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
	 * Tracks which mode's row is shown and decides which TextView onClick reads on confirm, so it
	 * must change together with the visibility toggles.
	 */
	private boolean isExpress = false;
	/**
	 * Slot list for the first (today) column, filled by the getDaPengDateTime callback; it stays
	 * null until then.
	 */
	private JSONArray mJson;
	/**
	 * Slot list used for every later day; it is also null until the callback fires.
	 */
	private JSONArray mDataJson;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dp_delivery);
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
		// The pickup place comes from a static field of SchoolMainActivity, so the row shows
		// whatever that field holds when the view is built.
		tv_place.setText(SchoolMainActivity.place);
		
		setBackEnable();
		setMiddleTitle("选择配送方式");
		rg_express = (RadioGroup) findViewById(R.id.rg_express);
		// The default is false, so a launch without this extra starts in self-pickup mode.
		isExpress = getIntent().getBooleanExtra("isExpress", false);
		String deliveryDate = getIntent().getStringExtra("deliveryDate");

		rb_express = (RadioButton) findViewById(R.id.rb_express);
		rb_self = (RadioButton) findViewById(R.id.rb_self);
		if(isExpress) {
			rb_express.setChecked(true);
			rr_express.setVisibility(View.VISIBLE);
			rr_selfaddress.setVisibility(View.GONE);
			rr_selfdate.setVisibility(View.GONE);
		} else {
			rr_selfaddress.setVisibility(View.VISIBLE);
			rr_selfdate.setVisibility(View.VISIBLE);
			rr_express.setVisibility(View.GONE);
			rb_self.setChecked(true);
		}
		// The incoming deliveryDate is handed to getDaPengDateTime with both date TextViews. The
		// callback only stores the two slot arrays, which alertDateDialog later turns into wheel
		// columns.
		getDaPengDateTime(tv_changedate,tv_express_datetime,deliveryDate,new BaseActivity.OnChangeDateTimeLisener() {
			@Override
			public void onChangeClick(JSONArray json,JSONArray dataJson) {
				mJson = json;
				mDataJson = dataJson;
			}
		});
	}
	
	@Override
	protected void initData() {}
	
	@Override
	protected void initLisener() {
		rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both branches set isExpress and swap visibility as a pair; any other id changes
				// nothing.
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
			alertDateDialog(tv_express_datetime);
			break;
		case R.id.rr_selfdate:
			alertDateDialog(tv_changedate);
			break;
		// Confirm reads only the row that matches the current mode, so a time picked while the
		// other mode was shown is ignored.
		case R.id.tv_ok:
			String deliveryDate;
			if(isExpress) {
				deliveryDate = tv_express_datetime.getText().toString();
			} else {
				deliveryDate = tv_changedate.getText().toString();
			}
			// An empty time keeps the screen open with a toast instead of returning a result.
			if(TextUtils.isEmpty(deliveryDate)) {
				showToast("时间不能为空！");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("deliveryDate", deliveryDate);
			intent.putExtra("isExpress", isExpress);
			// The caller receives the date text and the mode only through this RESULT_OK path;
			// leaving by back sets no result here.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a two-column picker: the first column holds seven dates starting today, the second
	 * holds the slot names for the chosen day, and the picked pair is written into tv_datetime.
	 * Any JSON error, such as an element without "dmnr", is caught and printed, and then no picker
	 * is shown.
	 */
	private void alertDateDialog(final TextView tv_datetime) {
		try {
			// A tap does nothing until the callback has delivered both arrays.
			if(null!=mJson&&null!=mDataJson){
				final ArrayList<String> firstData = new ArrayList<String>();
				Calendar calendar = Calendar.getInstance();
				// The Calendar moves one day per entry, so month ends roll over (January 31 is
				// followed by 2月1号). MONTH is zero-based, hence the +1.
				firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format("  %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				calendar.add(Calendar.DATE, 1);
				firstData.add(String.format(" %d月%d号[%s]  ", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),getWeekByCal(calendar)));
				

				final ArrayList<String> secondData1 = new ArrayList<String>();
				final ArrayList<String> secondData2 = new ArrayList<String>();
				// Index i of each list matches element i of its JSON array, so both keep the order
				// of the arrays.
				for (int i = 0; i < mDataJson.length(); i++) {
					secondData2.add(mDataJson.getJSONObject(i).getString("dmnr"));
				}
				for (int i = 0; i < mJson.length(); i++) {
					secondData1.add(mJson.getJSONObject(i).getString("dmnr"));
				}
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

					// the first day uses the first time list, all later days the second
					@NonNull
					@Override
					public List<String> provideSecondData(int firstIndex) {
						return firstIndex == 0 ? secondData1 : secondData2;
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
				// The picker opens on today and its first slot.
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
						// The date keeps the padding spaces it had in firstData, so the stored
						// text carries them too.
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
