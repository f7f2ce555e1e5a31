/*
 * Collects a consignee, a phone number and an address (province, city, area, college, dormitory,
 * doorplate), checks them when save is tapped, and posts them on an IO thread together with the
 * stored uid and token. The answer is handled on the main thread. A "sta" of "1" builds the result
 * intent and finishes the screen. Any other answer shows "err" and keeps the screen open. The
 * extras read in initIntent and the views found in initView are what saveAddress relies on later.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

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
 * 新增收货地址: saves a new delivery address (ADD_RESSADE_V2) and returns RESULT_OK.
 * <p>
 * Opened by an order screen ("from" set), it returns the address under "defaultAddress" in the
 * shape of the address answer that screen holds: its "addressJson" extra (for a group order the
 * DEFAULT_ADDRESS_V3 answer, with "businessplace" and "dispatching") with "list" replaced by the
 * new address, or {"list": address} when no such extra is given (the DEFAULT_ADDRESS shape).
 */
public class AddAddressActivity extends BaseActivity {
    private EditText et_name, et_tel, et_province, et_city, et_area, et_college, et_dormitory, et_doorplate;
    private CheckBox cb_default;
    private Button bt_save;
    /**
     * Only the presence of the "from" extra matters, since its value is never compared: when it is
     * non-null a "defaultAddress" extra is returned, and when it is null the result intent carries
     * no extras.
     */
    private String from;
    /**
     * The opener's address answer, used as the base object whose "list" is overwritten; it may be
     * null or empty.
     */
    private String addressJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
    }

    @Override
    protected void initIntent() {
        from = getIntent().getStringExtra("from");
        addressJson = getIntent().getStringExtra("addressJson");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("新增收货地址");
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_area = (EditText) findViewById(R.id.et_area);
        et_college = (EditText) findViewById(R.id.et_college);
        et_dormitory = (EditText) findViewById(R.id.et_dormitory);
        et_doorplate = (EditText) findViewById(R.id.et_doorplate);
        cb_default = (CheckBox) findViewById(R.id.cb_default);
        bt_save = (Button) findViewById(R.id.bt_save);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The activity itself is the click listener, and onClick routes only the save button.
        bt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                saveAddress();
                break;
        }
    }

    private void saveAddress() {
        // Checked in screen order; the first empty or wrong field stops the save with its toast.
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            showToast("收货人不能为空!");
            return;
        }
        // The check runs in order after the name, so when both the name and the phone are wrong
        // only the name toast shows. A blank or badly shaped number never reaches the request.
        if (!RegexUtils.isMobileSimple(et_tel.getText().toString())) {
            showToast("手机号码格式不正确!");
            return;
        }
        // Province, city and area share one message, and any one of them being empty stops the
        // save.
        if (TextUtils.isEmpty(et_province.getText().toString())
                || TextUtils.isEmpty(et_city.getText().toString())
                || TextUtils.isEmpty(et_area.getText().toString())) {
            showToast("省市区不能为空!");
            return;
        }
        if (TextUtils.isEmpty(et_college.getText().toString())) {
            showToast("学校不能为空!");
            return;
        }
        if (TextUtils.isEmpty(et_dormitory.getText().toString())) {
            showToast("宿舍楼不能为空!");
            return;
        }
        if (TextUtils.isEmpty(et_doorplate.getText().toString())) {
            showToast("门牌号不能为空!");
            return;
        }
        // Every value is read from the views here on the main thread, so the IO-thread map step
        // below only reads this final map and never touches a view.
        final Map<String, String> map = new HashMap<>();
        map.put("uid", preferenceConfig.getUid());
        map.put("tok", preferenceConfig.getToken());
        map.put("name", et_name.getText().toString());
        map.put("tel", et_tel.getText().toString());
        map.put("province", et_province.getText().toString());
        map.put("city", et_city.getText().toString());
        map.put("area", et_area.getText().toString());
        map.put("college", et_college.getText().toString());
        map.put("dormitory", et_dormitory.getText().toString());
        map.put("doorplate", et_doorplate.getText().toString());
        // The default flag is sent as "1" when the box is checked and "0" otherwise.
        map.put("isdefault", cb_default.isChecked() ? "1" : "0");
        // just emits the URL once. doOnSubscribe shows the dialog on the calling thread, which is
        // the main thread for a click, before work moves to IO.
        Observable.just(ApiConfig.ADD_RESSADE_V2)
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
                        JSONObject json = null;
                        try {
                            // Any failure, whether network or JSON parsing, leaves json null, so
                            // the subscriber receives null in onNext rather than a call to
                            // onError.
                            json = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                            // A null answer gives only a generic failure toast, and the screen
                            // stays open so the user can save again.
                            if (json == null) {
                                showToast("保存失败");
                                return;
                            }
                            if ("1".equals(json.getString("sta"))) {
                                showToast("保存成功");
                                Intent data = new Intent();
                                if (from != null) {
                                    // An empty or null addressJson gives just {"list": address}.
                                    // Otherwise every other key of the opener's answer is kept and
                                    // only "list" changes; for example {"businessplace": …,
                                    // "list": old} becomes {"businessplace": …, "list": new}.
                                    JSONObject address = TextUtils.isEmpty(addressJson) ? new JSONObject() : new JSONObject(addressJson);
                                    address.put("list", json.getJSONObject("list"));
                                    data.putExtra("defaultAddress", address.toString());
                                }
                                // Without "from" the result carries no extras, so the opener only
                                // learns that the save succeeded.
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                // optString gives an empty toast text when "err" is absent.
                                showToast(json.optString("err"));
                            }
                        } catch (Exception e) {
                            // A missing "sta" or "list", or an addressJson that does not parse,
                            // ends up here with the screen left open. When the failure happens
                            // while building the result, the success toast has already shown but
                            // setResult and finish are skipped.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
