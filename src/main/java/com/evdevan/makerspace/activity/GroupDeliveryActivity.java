/*
 * Screen for choosing between express delivery and self pickup, and for picking a day and time
 * slot for the chosen mode. The caller passes two slot lists ("timedata" for pickup, "timedata2"
 * for express), the current date text, the pickup place and the starting mode. initView reads the
 * fields set by initIntent, so initIntent has to run first. The radio group switches isExpress and
 * which rows are visible. Tapping a date row opens a two-column picker of seven days and that
 * day's slots, built with DeliveryDateUtil. OK returns the mode and the text of the active date
 * view as a RESULT_OK result.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.widget.WheelView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GroupDeliveryActivity extends BaseActivity {
    private RadioGroup rg_express;
    private RadioButton rb_express;
    private RadioButton rb_self;
    private RelativeLayout rr_express;
    private RelativeLayout rr_selfdate;
    private RelativeLayout rr_selfaddress;
    private TextView tv_place;
    private TextView tv_changedate;
    private TextView tv_ok;
    private TextView tv_express_datetime;

    private String deliveryDate;
    private String businessplace;
    /**
     * Pickup time-slot list from the "timedata" extra; the self-pickup picker is built from it.
     */
    private ArrayList<CommonSelectBean> timedatas;
    /**
     * Express time-slot list from the "timedata2" extra; when it is null or empty, the express
     * option is hidden.
     */
    private ArrayList<CommonSelectBean> timedatas2;
    /**
     * Current mode, starting from the "isExpress" extra. The radio listener keeps it in step with
     * the selection, and OK returns it to the caller.
     */
    private boolean isExpress=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_delivery);
    }

    @Override
    protected void initIntent() {
        timedatas = getIntent().getParcelableArrayListExtra("timedata");
        timedatas2 = getIntent().getParcelableArrayListExtra("timedata2");
        deliveryDate=getIntent().getStringExtra("deliveryDate");
        businessplace=getIntent().getStringExtra("businessplace");
        isExpress=getIntent().getBooleanExtra("isExpress",false);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("选择配送方式");

        rr_express=(RelativeLayout)findViewById(R.id.rr_express);
        rr_selfaddress=(RelativeLayout)findViewById(R.id.rr_selfaddress);
        tv_ok=(TextView)findViewById(R.id.tv_ok);

        tv_place=(TextView)findViewById(R.id.tv_place);
        rg_express=(RadioGroup)findViewById(R.id.rg_express);
        rb_express=findViewById(R.id.rb_express);
        rb_self=findViewById(R.id.rb_self);
        rr_selfdate=(RelativeLayout)findViewById(R.id.rr_selfdate);
        tv_changedate=(TextView)findViewById(R.id.tv_changedate) ;
        tv_express_datetime=(TextView)findViewById(R.id.tv_express_datetime);

        tv_place.setText(businessplace);
        tv_changedate.setText(deliveryDate);

        // With no express slots, the express radio is hidden, leaving self pickup as the visible
        // choice.
        if(timedatas2==null||timedatas2.size()==0){
            rb_express.setVisibility(View.GONE);
        }
        // Shows the rows for the starting mode and puts the incoming deliveryDate into that mode's
        // date view, so OK returns it unchanged if the user never opens a picker.
        if(isExpress){
            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
            tv_express_datetime.setText(deliveryDate);
        }else{
            rr_selfaddress.setVisibility(View.VISIBLE);
            rr_selfdate.setVisibility(View.VISIBLE);
            rr_express.setVisibility(View.GONE);
            rb_self.setChecked(true);
            tv_changedate.setText(deliveryDate);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Only the radio selection changes isExpress; the two date views keep their own text, so
        // switching modes back and forth does not lose a date picked earlier.
        rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_express:
                        isExpress=true;
                        rr_selfdate.setVisibility(View.GONE);
                        rr_selfaddress.setVisibility(View.GONE);
                        rr_express.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_self:
                        isExpress=false;
                        rr_selfdate.setVisibility(View.VISIBLE);
                        rr_selfaddress.setVisibility(View.VISIBLE);
                        rr_express.setVisibility(View.GONE);
                        break;
                }
            }
        });
        //确定
        tv_ok.setOnClickListener(this);

        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rr_express:
                alertExpressDateDialog(tv_express_datetime);

                break;
            case R.id.rr_selfdate:
                alertSelfDateDialog(tv_changedate);

                break;
            case R.id.tv_ok:
                try{
                    Intent intent=new Intent();
                    intent.putExtra("isExpress",isExpress);
                    // Returns the text of the date view for the current mode: either the incoming
                    // deliveryDate or the "day  slot" string written by a picker. The catch below
                    // only prints a failure, and in that case the screen stays open with no result
                    // set.
                    intent.putExtra("deliveryDate",(isExpress?tv_express_datetime:tv_changedate).getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:break;
        }
    }


    //弹出时间选择
    private void alertExpressDateDialog(final TextView tv_datetime) {
        // Opens the express day and slot picker and writes the choice into tv_datetime. Both
        // columns come from timedata2: the first holds seven day labels, and the second holds the
        // slots DeliveryDateUtil gives for the selected day.
        try {
            // Without express slot data, the tap does nothing.
            if (timedatas2 != null) {
                final ArrayList<String> firstData = new ArrayList<>();
                SimpleDateFormat ft = new SimpleDateFormat("MM月dd号");
                Calendar calendar = Calendar.getInstance();
                //判断今天是否可以配送，如果可以，今天为第一选择，不可以，明天为第一选择
                DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas2, Calendar.getInstance()).invoke1();
                ArrayList<CommonSelectBean> temps = deliveryDateUtil.getTemps();
                // invoke1 is run on today's date. If its temps list is empty, the seven days start
                // tomorrow instead of today. Example: on 03-05 with no usable slot left, the
                // labels run from 03月06号 to 03月12号.
                if (temps.size() == 0) {
                    calendar.add(Calendar.DATE, 1);
                }
                // Each label is the "MM月dd号" date, then getWeekByCal's weekday text in brackets,
                // then two trailing spaces. Calendar.add rolls over month and year ends, so a run
                // that starts on 12-30 continues with 01月01号. The two-digit month and day put the
                // fields at fixed offsets, which the second column depends on.
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));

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
                        // Rebuilds the date from the label. For "03月05号", substring(0, 2) gives 3,
                        // which is set as month 2 because Calendar months start at 0, and
                        // substring(3, 5) gives day 5. The year is that of now, or the next one
                        // when the month is earlier than now's, and the time of day stays that of now.
                        String dateStr = firstData.get(firstIndex);
                        Calendar calendar = Calendar.getInstance();
                        int month = Integer.parseInt(dateStr.substring(0, 2)) - 1;
                        if (month < calendar.get(Calendar.MONTH)) {
                            calendar.add(Calendar.YEAR, 1);
                        }
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DATE, Integer.parseInt(dateStr.substring(3, 5)));


                        // This column uses invoke() on the chosen day, not the invoke1() used for
                        // choosing the first day. Each resulting CommonSelectBean adds its getDmnr
                        // text as one slot entry, in list order.
                        DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas2, calendar).invoke();
                        ArrayList<CommonSelectBean> temps = deliveryDateUtil.getTemps();

                        ArrayList<String> secondDatas = new ArrayList<>();
                        for (CommonSelectBean temp : temps) {
                            secondDatas.add(temp.getDmnr());
                        }

                        return secondDatas;
                    }

                    @Nullable
                    @Override
                    public List<String> provideThirdData(int firstIndex, int secondIndex) {
                        return null;
                    }
                };
                // The picker opens on the first day and first slot, with cycling off. One accent
                // color is used for the buttons, top line, selected text and divider, and a second
                // color for unselected text.
                LinkagePicker picker = new LinkagePicker<>(this, provider);
                picker.setCycleDisable(true);
                picker.setUseWeight(true);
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
                        // The first label already ends in two spaces, so the stored text has four
                        // spaces between the day part and the slot, as in "03月06号[…]    " followed
                        // by the slot text.
                        tv_datetime.setText(String.format("%s  %s", first, second));
                    }
                });
                picker.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the picker is printed and swallowed, so the
            // tap shows nothing.
            e.printStackTrace();
        }
    }
    //弹出时间选择
    private void alertSelfDateDialog(final TextView tv_changedate) {
        // Same picker as the express one, but built from the pickup list timedatas, and the choice
        // goes into tv_changedate.
        try {
            if (timedatas != null) {
                final ArrayList<String> firstData = new ArrayList<>();
                SimpleDateFormat ft = new SimpleDateFormat("MM月dd号");
                Calendar calendar = Calendar.getInstance();
                //判断今天是否可以配送，如果可以，今天为第一选择，不可以，明天为第一选择
                DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, Calendar.getInstance()).invoke1();
                // The start day is chosen with isEmpty() on the utility itself, where the express
                // picker checks the size of getTemps().
                if (deliveryDateUtil.isEmpty()) {
                    calendar.add(Calendar.DATE, 1);
                }
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));
                calendar.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", ft.format(calendar.getTime()), getWeekByCal(calendar)));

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
                        // The label is parsed the same way as in the express picker, so the same
                        // fixed "MM月dd号" offsets are required here.
                        String dateStr = firstData.get(firstIndex);
                        Calendar calendar = Calendar.getInstance();
                        int month = Integer.parseInt(dateStr.substring(0, 2)) - 1;
                        if (month < calendar.get(Calendar.MONTH)) {
                            calendar.add(Calendar.YEAR, 1);
                        }
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DATE, Integer.parseInt(dateStr.substring(3, 5)));


                        // Slots come from the pickup list for the chosen day, built with invoke()
                        // as in the express column.
                        DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, calendar).invoke();
                        ArrayList<CommonSelectBean> temps = deliveryDateUtil.getTemps();

                        ArrayList<String> secondDatas = new ArrayList<>();
                        for (CommonSelectBean temp : temps) {
                            secondDatas.add(temp.getDmnr());
                        }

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

                        // Writes "day label  slot" into the pickup date view; OK returns this text
                        // while self pickup is selected.
                        tv_changedate.setText(String.format("%s  %s", first, second));
                    }
                });
                picker.show();
            }
        } catch (Exception e) {
            // As in the express picker, failures are only printed.
            e.printStackTrace();
        }
    }







}
