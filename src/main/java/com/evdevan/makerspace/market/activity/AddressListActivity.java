/*
 * Shows the signed-in user's addresses and lets each be picked, set as default, deleted or added.
 * Every server call goes through one post helper: it adds uid and tok, makes the request on an IO
 * thread and handles the reply on the main thread. Only the list call refills the shared addresses
 * rows, and the set-default and delete calls chain a fresh list call after success. The adapter
 * reads those rows directly, so each refill is followed by notifyDataSetChanged.
 */
package com.evdevan.makerspace.market.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.activity.AddAddressActivity;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.AddressBean;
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
 * 收货地址: the user's saved addresses (ADDRESS_LIST). Each can be made the default
 * (SET_DEFAULT_ADDRESS) or deleted (DELETE_ADDRESS); 新增收货地址 opens AddAddressActivity and the
 * list is read again after a save. Opened by an order screen ("from" set), a tap on an address
 * returns it as the AddressBean "data" with RESULT_OK.
 */
public class AddressListActivity extends BaseActivity {
    /**
     * Request code for AddAddressActivity. onActivityResult reloads only for this code together
     * with RESULT_OK, so a cancelled add leaves the list as it is.
     */
    private static final int ADD_ADDRESS = 1;

    private ListView lv_address;
    private TextView tv_no_address;
    private Button bt_add_address;
    /**
     * Null when the screen is started without a "from" extra; row taps then do nothing and the
     * screen only manages addresses.
     */
    private String from;
    /**
     * The address rows as the server sends them; "id" and "isdefault" are read besides the
     * AddressBean fields.
     */
    private ArrayList<JSONObject> addresses = new ArrayList<>();
    private AddressAdapter addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
    }

    @Override
    protected void initIntent() {
        from = getIntent().getStringExtra("from");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("收货地址");
        lv_address = (ListView) findViewById(R.id.lv_address);
        tv_no_address = (TextView) findViewById(R.id.tv_no_address);
        bt_add_address = (Button) findViewById(R.id.bt_add_address);
        // Attached before any data arrives: the adapter starts with zero rows and fills in after
        // the first list reply.
        addressAdapter = new AddressAdapter();
        lv_address.setAdapter(addressAdapter);
    }

    @Override
    protected void initData() {
        getAddressList();
    }

    @Override
    protected void initLisener() {
        bt_add_address.setOnClickListener(this);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any "from" value counts, even an empty one; only its absence turns picking off.
                if (from != null) {
                    // Gson maps the raw row onto an AddressBean and skips keys the bean does not
                    // declare; the row itself stays in the list.
                    AddressBean addressBean = new Gson().fromJson(addresses.get(position).toString(), AddressBean.class);
                    Intent data = new Intent();
                    data.putExtra("data", addressBean);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_address:
                // Started for a result so that the list can be reloaded once the new address is
                // saved.
                startActivityForResult(new Intent(this, AddAddressActivity.class), ADD_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ADDRESS && resultCode == RESULT_OK) {
            getAddressList();
        }
    }

    private void getAddressList() {
        // No id and no follow-up action: the refill happens inside post because the url is
        // ADDRESS_LIST.
        post(ApiConfig.ADDRESS_LIST, null, null);
    }

    private void setDefault(String id) {
        // Once the server accepts, the list is reloaded so that the 默认地址 label moves to the new
        // row; the local rows are not edited in place.
        post(ApiConfig.SET_DEFAULT_ADDRESS, id, new Action0() {
            @Override
            public void call() {
                getAddressList();
            }
        });
    }

    private void deleteAddress(String id) {
        // The toast appears first; the reload then starts a second request with its own loading
        // dialog, and that request replaces the rows.
        post(ApiConfig.DELETE_ADDRESS, id, new Action0() {
            @Override
            public void call() {
                showToast("删除成功");
                getAddressList();
            }
        });
    }

    /**
     * Posts uid, tok and, when given, the address id to url. A list answer refills the rows; a
     * successful answer then runs onSuccess, when given. A refusal shows its "err".
     */
    private void post(final String url, final String id, final Action0 onSuccess) {
        // One request per call, tied to the activity through bindToLifecycle.
        Observable.just(url)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            // Built on the IO thread. uid and tok are read from preferenceConfig
                            // at request time, so the current login is used even if it changed
                            // after the screen opened.
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            // The list call passes a null id, so no "id" key is sent.
                            if (id != null) {
                                map.put("id", id);
                            }
                            // A network or JSON failure leaves json null; onNext reports that as a
                            // network problem, and onError is not reached.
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
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            // Anything other than the string "1" counts as refused; optString
                            // keeps a missing "err" from throwing.
                            if (!"1".equals(json.getString("sta"))) {
                                showToast(json.optString("err"));
                                return;
                            }
                            // Comparing the url decides whether to refill, so only the list call
                            // touches addresses.
                            if (ApiConfig.ADDRESS_LIST.equals(url)) {
                                // Cleared before the loop so that a reload replaces the rows
                                // instead of adding to them; positions then follow the server's
                                // order, which the row taps rely on.
                                addresses.clear();
                                JSONArray list = json.getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    addresses.add(list.getJSONObject(i));
                                }
                                addressAdapter.notifyDataSetChanged();
                                // The empty notice follows each successful list reply: for
                                // example, 0 rows shows it and 1 row hides it.
                                tv_no_address.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                            // Runs only after a "sta" of "1", so a refused set-default or delete
                            // never triggers a reload.
                            if (onSuccess != null) {
                                onSuccess.call();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads addresses directly; an item's id is just its position.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every piece of view state (texts, colours and listeners) is
            // set again below for each position.
            if (convertView == null) {
                convertView = View.inflate(AddressListActivity.this, R.layout.item_address_list, null);
            }
            // Final so the listeners capture this row. Because the listeners are rebound on each
            // call, a recycled view acts only on its current row. The address line joins province,
            // city, area, college, dormitory and doorplate with no separator.
            final JSONObject row = addresses.get(position);
            ((TextView) convertView.findViewById(R.id.tv_address_name)).setText(row.optString("name"));
            ((TextView) convertView.findViewById(R.id.tv_address_tel)).setText(row.optString("tel"));
            ((TextView) convertView.findViewById(R.id.tv_address_detail)).setText(row.optString("province")
                    + row.optString("city") + row.optString("area") + row.optString("college")
                    + row.optString("dormitory") + row.optString("doorplate"));
            TextView tv_address_default = (TextView) convertView.findViewById(R.id.tv_address_default);
            // Only the string "1" marks the default. Its label becomes inert, and its listener is
            // cleared so a recycled view cannot keep an earlier row's set-default click.
            if ("1".equals(row.optString("isdefault"))) {
                tv_address_default.setText("默认地址");
                tv_address_default.setTextColor(getResources().getColor(R.color.theme_color));
                tv_address_default.setOnClickListener(null);
                tv_address_default.setClickable(false);
            } else {
                tv_address_default.setText("设为默认");
                tv_address_default.setTextColor(getResources().getColor(R.color.darkgrey));
                tv_address_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDefault(row.optString("id"));
                    }
                });
            }
            // Deletion asks for confirmation first; the id is read from the row only when the
            // dialog's positive button is pressed.
            convertView.findViewById(R.id.tv_address_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(AddressListActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("是否删除该收货地址？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteAddress(row.optString("id"));
                                }
                            }).show();
                }
            });
            return convertView;
        }
    }
}
