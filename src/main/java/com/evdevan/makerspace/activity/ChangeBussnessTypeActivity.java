/*
 * Shows the merchant's profile as nine tappable rows built from parallel arrays, fills them from
 * the server, and posts them all back. One index ties FIELD_NAMES, FIELD_KEYS and tv_fields
 * together, so the same index names a row's label, its server key and its text view. The type row
 * opens a multi-select screen seeded with bussnessTypes, and the bank row fetches a bank list and
 * shows a pick dialog. Every other row opens a text editor whose result returns through
 * onActivityResult by the index it was sent. Submitting checks the required rows, sends every
 * row's text plus the joined type ids, and finishes with RESULT_OK on success.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BussnessTypeBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商家资料: the merchant's data (MERCHANT_GET_INFO), its business types picked in
 * SelectBussnessTypeActivity, the bank from GET_BANKS, the other rows typed in CommonAddActivity.
 * Saving (MERCHANT_SET_INFO) sends a merchant not yet approved to review; the caller reloads the
 * merchant's home on return.
 */
public class ChangeBussnessTypeActivity extends BaseActivity {

    /**
     * The rows and the server's names for them. "businesstype" and "bank" are picked, the others
     * typed.
     */
    private static final String[] FIELD_NAMES = {"店铺名称", "经营类型", "店铺地址", "主营业务", "法人代表", "联系电话",
            "开户银行", "开户名", "银行卡号"};
    /**
     * Must keep the same length and order as FIELD_NAMES, because index i of each array describes
     * the same row and tv_fields is sized from FIELD_NAMES.
     */
    private static final String[] FIELD_KEYS = {"abbreviation", "businesstype", "place", "mainbusiness", "legalperson",
            "tel2", "bank", "bankname", "banknum"};
    /**
     * Name, types and address must be given; the rest may follow later.
     */
    private static final int[] REQUIRED_ROWS = {0, 1, 2};
    /**
     * Index of "businesstype" in FIELD_KEYS; reordering the arrays requires updating this
     * constant.
     */
    private static final int TYPE_ROW = 1;
    /**
     * Index of "bank" in FIELD_KEYS; reordering the arrays requires updating this constant.
     */
    private static final int BANK_ROW = 6;
    /**
     * The typed rows; CommonAddActivity hands the row back as "position".
     */
    private static final int REQUEST_FIELD = 100;
    /**
     * Differs from REQUEST_FIELD so that onActivityResult can tell the type picker's result from a
     * typed row's.
     */
    private static final int REQUEST_TYPE = 300;

    private LinearLayout ll_fields;
    private TextView tv_state_tip;
    private TextView tv_submit;
    /**
     * One value view per row, filled in initView; its index matches FIELD_NAMES and FIELD_KEYS.
     */
    private final TextView[] tv_fields = new TextView[FIELD_NAMES.length];
    /**
     * The chosen business types; their ids go as "businesstypeid" so the grid shows them chosen
     * next time.
     */
    private ArrayList<BussnessTypeBean> bussnessTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bussness_type);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("商家资料");
        ll_fields = (LinearLayout) findViewById(R.id.ll_fields);
        tv_state_tip = (TextView) findViewById(R.id.tv_state_tip);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // index is a final per-iteration copy, so each row's click listener captures its own row
        // rather than the changing i.
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            final int index = i;
            View row = View.inflate(this, R.layout.item_filter_string, null);
            ((TextView) row.findViewById(R.id.item_name)).setText(FIELD_NAMES[i]);
            tv_fields[i] = (TextView) row.findViewById(R.id.item_values);
            // The hint follows how the row is edited, matching the branches in onRowClick.
            tv_fields[i].setHint(i == TYPE_ROW || i == BANK_ROW ? "请选择" : "请填写");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(index);
                }
            });
            ll_fields.addView(row);
        }
    }

    @Override
    protected void initData() {
        // Loads the saved data once at start; the rows stay empty until the reply arrives.
        getMerchantInfo();
    }

    @Override
    protected void initLisener() {
        tv_submit.setOnClickListener(this);
    }

    private void onRowClick(int index) {
        if (index == TYPE_ROW) {
            Intent intent = new Intent(this, SelectBussnessTypeActivity.class);
            // Passes the current selection so the picker can start from it.
            intent.putExtra("data", bussnessTypes);
            startActivityForResult(intent, REQUEST_TYPE);
        } else if (index == BANK_ROW) {
            // The bank list is fetched anew each time this row is tapped.
            getBanks();
        } else {
            Intent intent = new Intent(this, CommonAddActivity.class);
            intent.putExtra("title", FIELD_NAMES[index]);
            intent.putExtra("hint", "请输入" + FIELD_NAMES[index]);
            intent.putExtra(CommonString.CONTENT, tv_fields[index].getText().toString());
            // Phone and card-number rows get a matching keyboard; the other typed rows pass no
            // input type.
            if ("tel2".equals(FIELD_KEYS[index])) {
                intent.putExtra("inputtype", InputType.TYPE_CLASS_PHONE);
            } else if ("banknum".equals(FIELD_KEYS[index])) {
                intent.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
            }
            intent.putExtra("position", index);
            startActivityForResult(intent, REQUEST_FIELD);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or editor leaves the row and bussnessTypes unchanged, and data is not
        // read on that path.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TYPE) {
            // The returned list replaces the whole selection; two types named A and B show as
            // "A,B".
            bussnessTypes = (ArrayList<BussnessTypeBean>) data.getSerializableExtra("bussnesstypelist");
            tv_fields[TYPE_ROW].setText(join(bussnessTypes, false));
        } else if (requestCode == REQUEST_FIELD) {
            // The row index sent by onRowClick comes back as "position" and picks which row
            // receives the text.
            tv_fields[data.getIntExtra("position", -1)].setText(data.getStringExtra("info"));
        }
    }

    /**
     * The names (or the ids) of the types, comma-separated.
     */
    private static String join(ArrayList<BussnessTypeBean> types, boolean ids) {
        // For example, types with ids 3 and 7 give "3,7" when ids is true, and an empty list gives
        // "". A comma is added only once the builder is non-empty.
        StringBuilder sb = new StringBuilder();
        for (BussnessTypeBean type : types) {
            sb.append(sb.length() == 0 ? "" : ",").append(ids ? type.getId() : type.getDmnr());
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Checks rows 0, 1 and 2 in order and stops at the first empty one; an empty name
                // row shows "请填写店铺名称" and nothing is sent.
                for (int i : REQUIRED_ROWS) {
                    if (TextUtils.isEmpty(tv_fields[i].getText().toString())) {
                        showToast((i == TYPE_ROW ? "请选择" : "请填写") + FIELD_NAMES[i]);
                        return;
                    }
                }
                // Every row is sent, so optional rows left blank go as empty strings.
                setMerchantInfo();
                break;
        }
    }

    /**
     * Fills the rows from the merchant's data; the tip says where the review stands.
     */
    private void getMerchantInfo() {
        Observable.just(ApiConfig.MERCHANT_GET_INFO).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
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
                        // Here "list" is a single object; each row takes the value under its key,
                        // and a missing key leaves the row empty because optString returns "".
                        JSONObject list = json.getJSONObject("list");
                        for (int i = 0; i < FIELD_KEYS.length; i++) {
                            tv_fields[i].setText(list.optString(FIELD_KEYS[i]));
                        }
                        // Names and ids arrive as two comma lists paired by position; for example
                        // "A,B" with "3,7" rebuilds two types.
                        String[] names = list.optString("businesstype").split(",");
                        String[] ids = list.optString("businesstypeid").split(",");
                        // Cleared before refilling so that a reload does not duplicate types.
                        bussnessTypes.clear();
                        // Pairing stops at the shorter list, and an empty id is skipped, which is
                        // what an empty "businesstypeid" yields after split.
                        for (int i = 0; i < names.length && i < ids.length; i++) {
                            if (!TextUtils.isEmpty(ids[i])) {
                                BussnessTypeBean type = new BussnessTypeBean();
                                type.setId(ids[i]);
                                type.setDmnr(names[i]);
                                bussnessTypes.add(type);
                            }
                        }
                        // showState also sets the submit button's label.
                        showState(list.optString("state"));
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the state "2" to under review, "3" to approved and "4" to rejected; any other value
     * hides the tip.
     */
    private void showState(String state) {
        tv_state_tip.setVisibility(View.VISIBLE);
        if ("2".equals(state)) {
            tv_state_tip.setText("商家资料正在审核中");
        } else if ("3".equals(state)) {
            tv_state_tip.setText("商家资料已审核通过");
        } else if ("4".equals(state)) {
            tv_state_tip.setText("商家资料审核未通过，请修改后重新提交");
        } else {
            tv_state_tip.setVisibility(View.GONE);
        }
        // Only an approved merchant ("3") sees the plain save label; every other state, unknown
        // ones included, sees the submit-for-review label.
        tv_submit.setText("3".equals(state) ? "保存" : "提交审核");
    }

    /**
     * The banks to pick from; the picked bank's name fills its row.
     */
    private void getBanks() {
        Observable.just(ApiConfig.GET_BANKS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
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
                        JSONArray result = json.getJSONArray("result");
                        // banks is final so that the dialog's listener can index it with the
                        // tapped position.
                        final String[] banks = new String[result.length()];
                        for (int i = 0; i < result.length(); i++) {
                            banks[i] = result.getJSONObject(i).getString("dmnr");
                        }
                        new AlertDialog.Builder(ChangeBussnessTypeActivity.this).setTitle("开户银行")
                                .setItems(banks, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the bank's name is kept, so the row's text is what
                                        // gets saved under "bank".
                                        tv_fields[BANK_ROW].setText(banks[which]);
                                    }
                                }).show();
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setMerchantInfo() {
        // Params are built on the main thread before subscribing because they read the views; only
        // the post itself runs on io.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            params.put(FIELD_KEYS[i], tv_fields[i].getText().toString());
        }
        // Sends the type ids joined by commas, alongside the names already sent under
        // "businesstype".
        params.put("businesstypeid", join(bussnessTypes, true));
        Observable.just(ApiConfig.MERCHANT_SET_INFO).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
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
                        // Stores the state returned with the save; "3" means it was saved while
                        // approved, and any other value means it went to review.
                        String state = json.getJSONObject("list").getString("state");
                        preferenceConfig.setState(state);
                        showToast("3".equals(state) ? "保存成功" : "提交成功，请等待审核");
                        // RESULT_OK is set only on success, so the caller reloads only in that
                        // case.
                        setResult(RESULT_OK);
                        finish();
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    } else {
                        showToast("保存失败，请稍后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
