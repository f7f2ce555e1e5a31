/*
 * Lets the user choose between express delivery and self-pickup plus a delivery time, then returns
 * the choice to the screen that started it. The starting mode and date come from the "isExpress"
 * and "deliveryDate" extras. The radio group switches the isExpress flag and which rows are
 * visible. getDaPengDateTime's callback supplies the time options, which are kept in mJson and
 * mDataJson. alertDateDialog builds a two-level picker from them and writes the pick into the
 * tapped row's text, which the confirm button later reads.
 */
package com.evdevan.makerspace.activity;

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

public class DaPengDeliveryActivity extends BaseActivity {
    /**
     * True for express delivery and false for self-pickup; it decides which row's text the confirm
     * button returns.
     */
    private boolean isExpress = false;
    private RadioGroup rg_express;
    private RelativeLayout rr_selfdate,rr_selfaddress,rr_express;
    private TextView tv_ok,tv_express_datetime,tv_place,tv_changedate;
    /**
     * Time option arrays from the getDaPengDateTime callback; they stay null until it fires, and
     * the picker refuses to open until both are set.
     */
    private JSONArray mJson,mDataJson;
    private RadioButton rb_express,rb_self;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpdelivery);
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
        // The pickup place comes from DapengMarketActivity's static place field.
        tv_place.setText(DapengMarketActivity.place);
        setBackEnable();
        setMiddleTitle("选择配送方式");
        rg_express = (RadioGroup) findViewById(R.id.rg_express);
        isExpress = getIntent().getBooleanExtra("isExpress",false);
        String deliveryDate = getIntent().getStringExtra("deliveryDate");
        rb_express = (RadioButton) findViewById(R.id.rb_express);
        rb_self = (RadioButton) findViewById(R.id.rb_self);
        // The initial visibility matches what the radio listener sets for the same mode, so the
        // screen opens consistent with the passed flag.
        if (isExpress){
            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
        }else{
            rr_selfaddress.setVisibility(View.VISIBLE);
            rr_selfdate.setVisibility(View.VISIBLE);
            rr_express.setVisibility(View.GONE);
            rb_self.setChecked(true);
        }
        // Both time TextViews and the incoming date are handed over; the callback stores the two
        // option arrays that alertDateDialog needs.
        getDaPengDateTime(tv_changedate, tv_express_datetime, deliveryDate, new OnChangeDateTimeLisener() {
            @Override
            public void onChangeClick(JSONArray json,JSONArray dataJson) {
                mJson = json;
                mDataJson = dataJson;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets the flag and shows only the rows for that mode; the other
                // mode's chosen time stays in its hidden TextView.
                switch (checkedId){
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
                }
            }
        });
        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rr_express:
                // Each row opens the picker on its own TextView, so the express time and the
                // pickup time are kept separately.
                alertDateDialog(tv_express_datetime);
                break;
            case R.id.rr_selfdate:
                alertDateDialog(tv_changedate);
                break;
            case R.id.tv_ok:
                // Only the time for the current mode is returned. For example, with express chosen
                // and only a pickup time picked, the express text is empty and the toast appears.
                String deliveryDate = "";
                if (isExpress){
                    deliveryDate = tv_express_datetime.getText().toString();
                }else{
                    deliveryDate = tv_changedate.getText().toString();
                }
                if (TextUtils.isEmpty(deliveryDate)){
                    showToast("时间不能为空！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("deliveryDate",deliveryDate);
                intent.putExtra("isExpress",isExpress);
                // The caller receives the chosen text under "deliveryDate" and the mode under
                // "isExpress", and the screen closes.
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    /**
     * 配送时间提醒
     */
    private void alertDateDialog(final TextView tv_datetime) {
        try {
            // Returns quietly when the options have not arrived, so a tap before the callback does
            // nothing.
            if (mJson == null || mDataJson == null) return;
            // Builds seven day labels starting today. Calendar.MONTH is zero-based, hence the +1,
            // and add rolls over month ends. For example, starting on March 31 the second label
            // reads month 4, day 1.
            final ArrayList<String> firstData = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            firstData.add(String.format("  %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            firstData.add(String.format("  %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            firstData.add(String.format("  %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            firstData.add(String.format("  %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            firstData.add(String.format("  %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            firstData.add(String.format("  %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            // The seventh label has one leading space where the others have two.
            firstData.add(String.format(" %d月%d号[%s]  ",
                    calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), getWeekByCal(calendar)));

            // Each time label is the "dmnr" field of an array entry; mJson gives today's list and
            // mDataJson the list for the six later days.
            final ArrayList<String> secondData1 = new ArrayList<>();
            final ArrayList<String> secondData2 = new ArrayList<>();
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

                @NonNull
                @Override
                public List<String> provideSecondData(int firstIndex) {
                    // Index 0 is today, so only the first day uses mJson's options.
                    return firstIndex == 0 ? secondData1 : secondData2;
                }

                @Nullable
                @Override
                public List<String> provideThirdData(int firstIndex, int secondIndex) {
                    // The picker is set to two levels, so no third column is supplied.
                    return null;
                }
            };
            LinkagePicker picker = new LinkagePicker(this, provider);
            picker.setCycleDisable(true);
            picker.setUseWeight(true);
            // Opens on today with the first time option selected.
            picker.setSelectedIndex(0, 0);
            picker.setDividerVisible(true);
            picker.setSubmitTextColor(0xFFA52E28);
            picker.setCancelTextColor(0xFFA52E28);
            picker.setTopLineColor(0xFFA52E28);
            picker.setTextColor(0xFFA52E28, 0xFF999999);
            picker.setCycleDisable(true);
            picker.setSelectedIndex(0, 0);
            picker.setTextSize(16);
            WheelView.DividerConfig config = new WheelView.DividerConfig();
            config.setColor(0xFFA52E28);
            picker.setDividerConfig(config);
            picker.setContentPadding(15, 10);
            picker.setContentPadding(10, 0);
            picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {

                @Override
                public void onPicked(String first, String second, String third) {
                    // The stored value is the day label and the time label joined by two spaces;
                    // third is ignored because there is no third column.
                    tv_datetime.setText(String.format("%s  %s", first, second));
                }
            });
            picker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
