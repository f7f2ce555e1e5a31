/*
 * Lets the user choose between express delivery and self pickup, pick a day and an entry for that
 * mode, and returns the choice to the calling screen. initIntent reads the starting mode, the
 * starting date text, the express option as JSON and one entry list per mode, and initView needs
 * those fields filled first. The radio group flips isExpress and swaps the visible panels, and
 * tapping a panel opens a two-column LinkagePicker. Its first column is seven consecutive days and
 * its second column comes from DeliveryDateUtil for the chosen day. tv_ok puts the mode, the
 * express price and name when express is chosen, and the visible date label into the result
 * intent.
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

import org.json.JSONObject;

public class ThirdDeliveryActivity extends BaseActivity {
    private RadioGroup rg_express;
    private RadioButton rb_express, rb_self;
    private RelativeLayout rr_express;
    private RelativeLayout rr_selfdate;
    private RelativeLayout rr_selfaddress;
    private TextView tv_express_datetime, tv_changedate;
    private TextView tv_place;
    private TextView tv_ok;

    /**
     * Chosen mode. It starts from the "isExpress" extra (false when absent), the radio group flips
     * it, and tv_ok uses it to pick which date label to return and whether to add the express
     * extras.
     */
    private boolean isExpress = false;
    /**
     * Starting text for both date labels; the pickers overwrite it on each pick, but tv_ok reads
     * the label text, not this field.
     */
    private String deliveryDate;
    /**
     * Entries for the self-pickup picker; when null, tapping rr_selfdate opens nothing.
     */
    private ArrayList<CommonSelectBean> timedatas;
    /**
     * Entries for the express picker; when null, tapping rr_express opens nothing.
     */
    private ArrayList<CommonSelectBean> timedatas2;
    private String express;
    /**
     * Parsed from the "express" extra in initView; stays null when the extra is missing or not
     * valid JSON.
     */
    private JSONObject expressObj;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_delivery);
    }

    @Override
    protected void initIntent() {
        timedatas = getIntent().getParcelableArrayListExtra("timedata");
        deliveryDate = getIntent().getStringExtra("deliveryDate");
        timedatas2 = getIntent().getParcelableArrayListExtra("timedata2");
        isExpress = getIntent().getBooleanExtra("isExpress", false);
        express = getIntent().getStringExtra("express");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("选择配送方式");
        rr_selfaddress = (RelativeLayout) findViewById(R.id.rr_selfaddress);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_place = (TextView) findViewById(R.id.tv_place);
        // Reads the static place value held by ThirdShopMainActivity once, when the view is built;
        // later changes to it are not shown here.
        tv_place.setText(ThirdShopMainActivity.place);
        rg_express = (RadioGroup) findViewById(R.id.rg_express);
        rb_express = (RadioButton) findViewById(R.id.rb_express);
        rb_self = (RadioButton) findViewById(R.id.rb_self);
        rr_express = (RelativeLayout) findViewById(R.id.rr_express);
        rr_selfdate = (RelativeLayout) findViewById(R.id.rr_selfdate);
        tv_express_datetime = (TextView) findViewById(R.id.tv_express_datetime);
        tv_changedate = (TextView) findViewById(R.id.tv_changedate);
        try {
            // On a parse failure the trace is printed, the radio button keeps its layout text and
            // expressObj stays null.
            expressObj = new JSONObject(express);
            rb_express.setText(expressObj.getString("dmnr"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the panels of the starting mode are shown, and deliveryDate goes into that mode's
        // label; the other label keeps its layout text until a pick.
        if (isExpress) {
            rb_express.setChecked(true);
            rr_express.setVisibility(View.VISIBLE);
            rr_selfaddress.setVisibility(View.GONE);
            rr_selfdate.setVisibility(View.GONE);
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
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        rg_express.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode keeps each mode's own date field; tv_ok returns the checked one's.
                switch (checkedId) {
                    case R.id.rb_express:
                        isExpress = true;
                        rr_selfaddress.setVisibility(View.GONE);
                        rr_selfdate.setVisibility(View.GONE);
                        rr_express.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_self:
                        isExpress = false;
                        rr_selfaddress.setVisibility(View.VISIBLE);
                        rr_selfdate.setVisibility(View.VISIBLE);
                        rr_express.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // All three clicks reach onClick below, which branches on the view id.
        tv_ok.setOnClickListener(this);
        rr_selfdate.setOnClickListener(this);
        rr_express.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_express:
                // Both pickers take the label to write into, so each mode's pick lands in its own
                // label.
                alertExpressDateDialog(tv_express_datetime);
                break;
            case R.id.rr_selfdate:
                alertSelfDateDialog(tv_changedate);
                break;
            case R.id.tv_ok:
                try {
                    Intent i_result = new Intent();
                    i_result.putExtra("isExpress", isExpress);
                    if (isExpress) {
                        // If expressObj is null, this throws; the catch prints it, so no result is
                        // set and the screen stays open.
                        i_result.putExtra("expressmoney", expressObj.getString("py"));
                        i_result.putExtra("expressname", expressObj.getString("dmnr"));
                    }
                    // Returns the label of the checked mode, so a date picked earlier in the other
                    // mode is not sent.
                    i_result.putExtra("deliveryDate", (isExpress ? tv_express_datetime : tv_changedate).getText().toString());
                    setResult(RESULT_OK, i_result);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }


    /**
     * 弹出日期选择框
     * @param tv_changedate
     */
    private void alertExpressDateDialog(final TextView tv_changedate) {
        try {
            // Builds the express picker only when timedatas2 was passed in; otherwise the tap has
            // no effect.
            if (timedatas2 != null) {
                final ArrayList<String> firstData = new ArrayList<>();
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd号");
                Calendar c = Calendar.getInstance();
                // c.getInstance() is the static Calendar.getInstance(), so the util gets its own
                // calendar for now and is not affected when c is advanced below.
                DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas2, c.getInstance()).invoke1();
                ArrayList<CommonSelectBean> temps = deliveryDateUtil.getTemps();
                // With no entries for today, the day list starts tomorrow instead of today.
                if (temps.size() == 0){
                    c.add(Calendar.DATE,1);
                }
                // Adds seven days in a row, each as "MM月dd号[week]" plus two spaces;
                // provideSecondData reads the month and day back from fixed character positions of
                // this text.
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));

                LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

                    @Override
                    public boolean isOnlyTwo() {
                        // true keeps the picker at two columns, so provideThirdData is never
                        // needed and returns null.
                        return true;
                    }

                    @NonNull
                    @Override
                    public List<String> provideFirstData() {
                        return firstData;
                    }

                    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
                    @NonNull
                    @Override
                    public List<String> provideSecondData(int firstIndex) {
                        String dateStr = firstData.get(firstIndex);
                        // Only month and day are set; entries past year end move to the next year.
                        Calendar cc = Calendar.getInstance();
                        if (Integer.parseInt(dateStr.substring(0, 2)) - 1 < cc.get(Calendar.MONTH)) cc.add(Calendar.YEAR, 1);
                        cc.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(0, 2)) - 1);
                        cc.set(Calendar.DATE, Integer.parseInt(dateStr.substring(3, 5)));
                        // The second column uses invoke() for the chosen day, while the first
                        // column's start used invoke1() for now; each row shows the bean's getDmnr
                        // text.
                        DeliveryDateUtil deliveryDateUtil1 = new DeliveryDateUtil(timedatas2, cc).invoke();
                        ArrayList<CommonSelectBean> temps = deliveryDateUtil1.getTemps();
                        ArrayList<String> secondDatas = new ArrayList<>();
                        for (CommonSelectBean commonSelectBean : temps) {
                            secondDatas.add(commonSelectBean.getDmnr());
                        }
                        return secondDatas;
                    }

                    @Nullable
                    @Override
                    public List<String> provideThirdData(int firstIndex, int secondIndex) {
                        return null;
                    }

                };
                LinkagePicker peker = new LinkagePicker<String, String>(this, provider);
                peker.setCycleDisable(true);
                peker.setUseWeight(true);

                // Opens on the first listed day and its first entry.
                peker.setSelectedIndex(0, 0);
                peker.setDividerVisible(true);
                peker.setSubmitTextColor(0xFFA52E28);
                peker.setCancelTextColor(0xFFA52E28);
                peker.setTopLineColor(0xFFA52E28);
                peker.setTextColor(0xFFA52E28, 0XFF999999);
                peker.setCycleDisable(true);
                peker.setSelectedIndex(0, 0);
                peker.setTextSize(16);
                WheelView.DividerConfig config = new WheelView.DividerConfig();
                config.setColor(0xFFA52E28);
                peker.setDividerConfig(config);
                peker.setContentPadding(15, 10);
                peker.setContentPadding(10, 0);
                peker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                    @Override
                    public void onPicked(String first, String second, String third) {
                        // first already ends in two spaces, so joining with two more leaves four
                        // spaces between the day and the entry, e.g. "MM月dd号[week]" + 4 spaces +
                        // entry.
                        deliveryDate = String.format("%s  %s", first, second);
                        // Writes to the label passed in, here tv_express_datetime, not the
                        // tv_changedate field.
                        tv_changedate.setText(deliveryDate);
                    }
                });
                peker.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出时间选择框
     * @param tv_changedate
     */
    private void alertSelfDateDialog(final TextView tv_changedate) {
        try {
            // Same flow as the express picker but built from timedatas; a null list means the tap
            // does nothing.
            if (timedatas != null) {
                final ArrayList<String> firstData = new ArrayList<>();
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd号");
                Calendar c = Calendar.getInstance();
                DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, c.getInstance()).invoke1();
                // isEmpty() is the util's own check here, where the express picker tests
                // getTemps().size() == 0; when true, the seven days start tomorrow.
                if (deliveryDateUtil.isEmpty()) {
                    c.add(Calendar.DATE,1);
                }
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
                c.add(Calendar.DATE, 1);
                firstData.add(String.format("%s[%s]  ", sdf1.format(c.getTime()), getWeekByCal(c)));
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

                    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
                    @NonNull
                    @Override
                    public List<String> provideSecondData(int firstIndex) {
                        // Relies on the same "MM月dd号" layout. Characters 0-1 are the month and 3-4
                        // the day, and entries past year end move to the next year.
                        String dateStr = firstData.get(firstIndex);
                        Calendar cc = Calendar.getInstance();
                        // Example: a "01" entry while the current month index is 11 gives 0 < 11,
                        // so the year moves forward before month and day are set.
                        if (Integer.parseInt(dateStr.substring(0, 2)) - 1 < cc.get(Calendar.MONTH)) cc.add(Calendar.YEAR, 1);
                        cc.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(0, 2)) - 1);
                        cc.set(Calendar.DATE, Integer.parseInt(dateStr.substring(3, 5)));
                        // cc keeps the current time of day; only year, month and day are changed
                        // before it goes to the util.
                        DeliveryDateUtil deliveryDateUtil1 = new DeliveryDateUtil(timedatas, cc).invoke();
                        ArrayList<CommonSelectBean> temps = deliveryDateUtil1.getTemps();
                        ArrayList<String> secondDatas = new ArrayList<>();
                        for (CommonSelectBean commonSelectBean : temps) {
                            secondDatas.add(commonSelectBean.getDmnr());
                        }
                        return secondDatas;
                    }

                    @Nullable
                    @Override
                    public List<String> provideThirdData(int firstIndex, int secondIndex) {
                        return null;
                    }

                };
                LinkagePicker peker = new LinkagePicker<String, String>(this, provider);
                peker.setCycleDisable(true);
                peker.setUseWeight(true);

                peker.setSelectedIndex(0, 0);
                peker.setDividerVisible(true);
                peker.setSubmitTextColor(0xFFA52E28);
                peker.setCancelTextColor(0xFFA52E28);
                peker.setTopLineColor(0xFFA52E28);
                peker.setTextColor(0xFFA52E28, 0XFF999999);
                peker.setCycleDisable(true);
                peker.setSelectedIndex(0, 0);
                peker.setTextSize(16);
                WheelView.DividerConfig config = new WheelView.DividerConfig();
                config.setColor(0xFFA52E28);
                peker.setDividerConfig(config);
                peker.setContentPadding(15, 10);
                peker.setContentPadding(10, 0);
                peker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                    @Override
                    public void onPicked(String first, String second, String third) {
                        // The same four-space join as the express picker; the text goes to
                        // tv_changedate, which tv_ok returns for self pickup.
                        deliveryDate = String.format("%s  %s", first, second);
                        tv_changedate.setText(deliveryDate);
                    }
                });
                peker.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
