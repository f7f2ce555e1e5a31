/*
 * Loads the current user's coupons in a single request and shows them in a pull-to-refresh list,
 * with an empty-state image when there are none. getCoupons posts the uid on the io scheduler,
 * handles the reply on the main thread and passes the parsed list to CouponAdapter. initView
 * starts the first load behind the modal loading dialog, and later pulls reload using only the
 * refresh indicator.
 */
package com.evdevan.makerspace.market.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.CouponAdapter;
import com.evdevan.makerspace.market.vo.SchoolCouponBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CouponListActivity extends BaseActivity {


    /**
     * Loading dialog created in initView. getCoupons shows it only when not refreshing but
     * dismisses it on every outcome, so it must exist before any call.
     */
    private Dialog dialog;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ImageView iv_no_data;
    private ListView lv_good_list;
    private CouponAdapter couponAdapter;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
    }


    /**
     * isRefresh tells whether the pull indicator is already showing; when it is false, the modal
     * dialog is shown instead. There is no paging, and every call fetches the whole list.
     */
    private void getCoupons(final boolean isRefresh) {
        Observable.just(ApiConfig.COUPON_LIST)
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (!isRefresh) {
                            dialog.show();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            // A throw during the POST or the parsing leaves object null, which
                            // onNext treats like a failed reply.
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        swipeToLoadLayout.setRefreshing(false);
                        iv_no_data.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            swipeToLoadLayout.setRefreshing(false);
                            // A missing reply or a "sta" other than "1" shows the empty-state
                            // image but keeps whatever the adapter already holds.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("list");
                                Type t = new TypeToken<List<SchoolCouponBean>>() {
                                }.getType();
                                List<SchoolCouponBean> schoolCouponBeanLists = gson.fromJson(list.toString(), t);
                                // The parsed list replaces the adapter's data outright instead of
                                // being appended.
                                if (schoolCouponBeanLists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    iv_no_data.setVisibility(View.GONE);
                                }
                                couponAdapter.setLists(schoolCouponBeanLists);
                            } else {
                                iv_no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setBackEnable();
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        setMiddleTitle("优惠券");
        dialog = LoadingDialog.createDialog(this);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Only pull-to-refresh is enabled, and there is no load-more.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        lv_good_list = (ListView) findViewById(R.id.swipe_target);
        couponAdapter = new CouponAdapter(this);
        lv_good_list.setAdapter(couponAdapter);
        // The first load is started directly with the dialog, not through the refresh indicator.
        getCoupons(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCoupons(true);
            }
        });
    }

}
