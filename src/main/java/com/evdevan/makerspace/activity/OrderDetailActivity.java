/*
 * Loads one order's details and lays them out as rows. initView picks the C-side endpoint when the
 * stored client state is "1" and the B-side one otherwise; both post tok, uid and order_id on an
 * IO thread and handle the JSON on the main thread. When sta is "1", the B-side reply also fills a
 * header with the customer's city, creation time, nickname and round avatar. Both replies then
 * store order_type and pass the list object to addCommonView, which appends rows to ll_value; any
 * other sta shows err as a toast. When is_show is true a grab button appears, and tapping it after
 * order_type has loaded opens BCommonSubmitAct for the listed order types.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evdevan.makerspace.adapter.PictureAdapter;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.MediaPlayerUtil;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.university.universityofmicro.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 订单详情页面。显示订单的详细信息
 */

public class OrderDetailActivity extends BaseActivity {

    /**
     * Page title from the intent; shown as the middle title and passed on as TITLE.
     */
    private String   title;
    private String   orderId;
    /**
     * Set only from a successful detail reply and null until then, which setNextListener checks.
     */
    private String   order_type;
    /**
     * From the is_show extra, false when absent; decides whether tv_grap is shown.
     */
    private boolean  isShow;
    private TextView bt_close;
    private TextView tv_grap;
    private LinearLayout ll_info;

    // 添加头像信息
    private ImageView iv_head_icon;
    private TextView tv_user_name;
    private TextView tv_address;
    private TextView tv_order_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void initIntent() {
        orderId = getIntent().getStringExtra("orderid");
        title = getIntent().getStringExtra("title");
        isShow = getIntent().getBooleanExtra("is_show", false);
    }

    @Override
    protected void initView() {
        setMiddleTitle(title);
        setBackEnable();
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        tv_grap = (TextView) findViewById(R.id.tv_grap);
        bt_close = (TextView) findViewById(R.id.bt_close);
        ll_value = (LinearLayout) findViewById(R.id.ll_value);

        // 获取头像信息
        iv_head_icon = (ImageView) findViewById(R.id.iv_head_icon);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_order_date = (TextView) findViewById(R.id.tv_order_date);

        // "1" selects the C-side request and any other value, including null, selects the B-side
        // one, so exactly one request is made.
        String cliState = preferenceConfig.getClientState();
        if ("1".equals(cliState)) {//c端
            getCOrderDetailInfo();
        } else {
            getBOrderDetailInfo();
        }
        // Visibility is set at once, before any reply arrives, so the grab button can be tapped
        // while order_type is still null.
        if (isShow) {//订单池
            tv_grap.setVisibility(View.VISIBLE);
        } else {
            tv_grap.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        bt_close.setOnClickListener(this);
        tv_grap.setOnClickListener(this);
    }

    private void getBOrderDetailInfo() {
        // bindToLifecycle from the base class ties this chain to the activity's lifecycle.
        // doOnSubscribe still runs on the subscribing main thread, because
        // observeOn(Schedulers.io()) moves only the later emissions, so the dialog is shown there
        // and only the post in map runs on IO.
        Observable.just(ApiConfig.B_ORDER_DETAIL)
                  .compose(this.<String>bindToLifecycle())
                  .observeOn(Schedulers.io())
                  .doOnSubscribe(new Action0() {
                      @Override
                      public void call() {
                          showLoadDialog();
                      }
                  }).map(new Func1<String, JSONObject>() {
                      @Override
                      public JSONObject call(String s) {
                          // A failed post or an unparsable body is printed and becomes a null
                          // emission, so onError is not reached for it and onNext null-checks
                          // instead.
                          JSONObject listBeanjson = null;
                          try {
                              Map<String, String> paramms = new HashMap<>();
                              paramms.put("tok", preferenceConfig.getToken());
                              paramms.put("uid", preferenceConfig.getUid());
                              paramms.put("order_id", orderId);
                              String listbeanStr = OkHttpClientManager.post(s, paramms);
                              listBeanjson = new JSONObject(listbeanStr);
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                          return listBeanjson;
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
                      public void onNext(JSONObject orderJSON) {
                          try {
                              dismissDialog();
                              if (orderJSON != null) {
                                  if ("1".equals(orderJSON.getString("sta"))) {
                                      // The info block is made visible only on the B side.
                                      ll_info.setVisibility(View.VISIBLE);
                                      JSONObject list = orderJSON.getJSONObject("list");
                                      // refresh head icon and order info
                                      tv_address.setText(orderJSON.getJSONObject("c_info").getString("cityid"));
                                      tv_order_date.setText(orderJSON.getJSONObject("c_info").getString("createtime"));
                                      tv_user_name.setText(orderJSON.getJSONObject("c_info").getString("nickname"));
                                      Glide.with(App.getAppContext())
                                              .load("http://" + orderJSON.getJSONObject("c_info")
                                                                        .getString("photo"))
                                              .error(R.mipmap.icon_defaute_head)
                                              .placeholder(R.mipmap.icon_defaute_head)
                                              .transform(new BitmapTransformation[]{new CircleTransform(OrderDetailActivity.this)})
                                              .into(iv_head_icon);

                                      order_type = orderJSON.getString("order_type");
                                      if (list != null) {
                                          addCommonView(list);
                                      }
                                  } else {
                                      // If err is also missing, getString throws into the catch
                                      // and no toast is shown.
                                      showToast(orderJSON.getString("err"));
                                  }
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                      }
                  });
    }

    private void getCOrderDetailInfo() {
        Observable.just(ApiConfig.C_ORDER_DETAIL)
                  .compose(this.<String>bindToLifecycle())
                  .observeOn(Schedulers.io())
                  .doOnSubscribe(new Action0() {
                      @Override
                      public void call() {
                          showLoadDialog();
                      }
                  }).map(new Func1<String, JSONObject>() {
                      @Override
                      public JSONObject call(String s) {
                          JSONObject listBeanjson = null;
                          try {
                              Map<String, String> paramms = new HashMap<>();
                              paramms.put("tok", preferenceConfig.getToken());
                              paramms.put("uid", preferenceConfig.getUid());
                              paramms.put("order_id", orderId);
                              String listbeanStr = OkHttpClientManager.post(s, paramms);
                              listBeanjson = new JSONObject(listbeanStr);
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                          return listBeanjson;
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
                      public void onNext(JSONObject orderJSON) {
                          try {
                              dismissDialog();
                              if (orderJSON != null) {
                                  // Same handling as the B side but without the header, and the
                                  // visibility of the info block is not changed here.
                                  if ("1".equals(orderJSON.getString("sta"))) {
                                      JSONObject list = orderJSON.getJSONObject("list");
                                      order_type = orderJSON.getString("order_type");
                                      if (list != null) {
                                          addCommonView(list);
                                      }
                                  } else {
                                      showToast(orderJSON.getString("err"));
                                  }
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                      }
                  });
    }

    /**
     * Container that addCommonView appends every row to, in the order the rows are added.
     */
    private LinearLayout ll_value;

    /**
     * 将列表数据显示到界面上
     */
    private void addCommonView(JSONObject jsonObject) {
        try {
            // zwms, luyin and uploadurl are set aside here for their own layouts; every other key
            // goes into map.
            final LinkedHashMap<String, String> temps = new LinkedHashMap<>();
            // This comparator gives plain String order, so the generic rows appear sorted by key
            // rather than in JSON order; for example, keys b1 and a2 show as a2 then b1.
            TreeMap<String, String> map = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            final Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("zwms".equals(key)) {
                    temps.put("zwms", jsonObject.getString("zwms"));
                } else if ("luyin".equals(key)) {
                    temps.put("luyin", jsonObject.getString("luyin"));
                } else if ("uploadurl".equals(key)) {
                    temps.put("uploadurl", jsonObject.getString("uploadurl"));
                } else {
                    map.put(key, jsonObject.getString(key));
                }
            }

            Iterator iterator1 = map.entrySet().iterator();
            while (iterator1.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator1.next();
                String value = (String) entry.getValue();
                View viewzwms = View.inflate(this, R.layout.item_name_value, null);
                TextView tv_name = (TextView) viewzwms.findViewById(R.id.tv_name);
                TextView tv_value = (TextView) viewzwms.findViewById(R.id.tv_value);
                // Each value is split on the literal "||": Area||120 gives label Area and value
                // 120. With no separator, as in Area, only the label shows. With three parts, as
                // in a||b||c, only a shows. A trailing a|| loses its empty tail and shows a with
                // an empty value.
                final String[] zwms = value.split("\\|\\|");
                if (zwms != null && zwms.length == 2) {
                    tv_name.setText(zwms[0]);
                    tv_value.setText(zwms[1]);
                } else {
                    tv_name.setText(zwms[0]);
                    tv_value.setText("");
                }
                ll_value.addView(viewzwms);
            }

            // zwms must be present; if it is absent, temps.get returns null, split throws, and the
            // catch skips the recording and picture rows. The description row follows the same
            // two-part rule as the rows above.
            String zwmsValue = temps.get("zwms");
            final String[] zwms = zwmsValue.split("\\|\\|");
            View viewzwms = View.inflate(this, R.layout.item_orderdetail_desc, null);
            TextView tv_desc = (TextView) viewzwms.findViewById(R.id.tv_desc);
            TextView tv_desc_value = (TextView) viewzwms.findViewById(R.id.tv_desc_value);
            if (zwms != null && zwms.length == 2) {
                tv_desc.setText(zwms[0]);
                tv_desc_value.setText(zwms[1]);
            } else {
                tv_desc.setText(zwms[0]);
                tv_desc_value.setText("");
            }
            ll_value.addView(viewzwms);

            String luyinValue = temps.get("luyin");
            final String[] luyin = luyinValue.split("\\|\\|");
            View viewluyin = View.inflate(this, R.layout.item_orderdetail_record, null);
            TextView tv_name = (TextView) viewluyin.findViewById(R.id.tv_name);
            final ImageView iv_record = (ImageView) viewluyin.findViewById(R.id.iv_record);
            Button bt_record = (Button) viewluyin.findViewById(R.id.bt_record);

            // The tag holds the play state and has to start as false, since the click handler
            // unboxes it and a null tag would throw.
            iv_record.setTag(false);

            // Only a two-part luyin value has a playable address; otherwise bt_record is shown
            // instead of the play icon, and no click handler is attached to either view here.
            if (luyin != null && luyin.length == 2) {
                iv_record.setVisibility(View.VISIBLE);
                bt_record.setVisibility(View.GONE);
                iv_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(boolean) iv_record.getTag()) {
                            MediaPlayerUtil.startPlay("http://" + luyin[1], iv_record);
                            iv_record.setImageResource(R.mipmap.stop);
                            iv_record.setTag(true);
                        } else {
                            MediaPlayerUtil.stopPlay();
                            iv_record.setImageResource(R.mipmap.play);
                            iv_record.setTag(false);
                        }
                    }
                });
            } else {
                iv_record.setVisibility(View.GONE);
                bt_record.setVisibility(View.VISIBLE);
            }
            // The label comes from the first part in both branches.
            tv_name.setText(luyin[0]);
            ll_value.addView(viewluyin);

            String uploadurlValue = temps.get("uploadurl");
            // isEmpty covers both a missing and an empty uploadurl, and in either case no picture
            // grid is added.
            if (!TextUtils.isEmpty(uploadurlValue)) {
                String uploadurl = uploadurlValue;
                // A comma-separated list of image addresses; splitting non-empty text gives at
                // least one element, so a.jpg,b.jpg gives a two-image grid.
                String[] uploadurls = uploadurl.split(",");
                if (uploadurls != null && uploadurls.length > 0) {
                    View viewuploadurl = View.inflate(this, R.layout.item_orderdetail_picture, null);
                    MyGridView ncrgv_picture = (MyGridView) viewuploadurl.findViewById(R.id.ncrgv_picture);
                    ncrgv_picture.setAdapter(new PictureAdapter(this, Arrays.asList(uploadurls)));
                    ll_value.addView(viewuploadurl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 销毁播放语音的mediaplayer对象
     */
    @Override
    protected void onDestroy() {
        // Stops any recording still playing once the activity is destroyed, after the base class
        // cleanup.
        super.onDestroy();
        MediaPlayerUtil.stopPlay();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the two ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            case R.id.tv_grap:
                setNextListener();
                break;
        }
    }

    private void setNextListener() {
        // order_type stays null until a detail reply succeeds, so taps made before that do
        // nothing.
        if (order_type == null) {
            return;
        }
        // The next screen gets order_type as ID, along with the order id and the title.
        Intent it = new Intent();
        it.putExtra("ID", order_type);
        it.putExtra("orderid", orderId);
        it.putExtra("TITLE", title);
        // order_type must already be loaded and numeric. Until the detail has arrived the tap does
        // nothing, and parseInt throws on non-numeric text.
        switch (Integer.parseInt(order_type)) {
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 78:
            case 81:
            case 82:
            case 83:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
                // Only the listed order_type codes open BCommonSubmitAct, and this screen finishes
                // after starting it; any other code leaves the tap with no effect.
                it.setClass(this, BCommonSubmitAct.class);
                startActivity(it);
                finish();
                break;
        }
    }
}
