/*
 * Fetches the picker's entries with one POST on an RxJava chain and hands them to the list adapter
 * that CommonLocalListActivity sets up. The request runs on the io scheduler, the answer is
 * handled on the main thread, and the chain is tied to the activity's lifecycle. Each answer takes
 * one of three paths in onNext. A success fills the list, a server refusal only shows its "err"
 * text, and a failed request or unreadable body empties the list and shows a toast.
 */
package com.evdevan.makerspace.activity;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.CommonListAdapter;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.CommonListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The picker of CommonLocalListActivity (title "TITLE", a tap returns the entry's text under
 * "data"), with its entries loaded from the server instead of passed in: the group-buy refund
 * types (URL_GROUP_REFUND_TYPE, "result" = [{dm, dmnr}]). The caller's "ID" names the code table
 * and is sent along as "id". The list shows its loading row until the answer arrives.
 */
public class CommonUrlListAct extends CommonLocalListActivity {

    @Override
    protected void initData() {
        // A missing "ID" extra gives 0, which is still sent, as "0".
        final int id = getIntent().getIntExtra("ID", 0);
        // The URL is the only item emitted, so the map below runs once per initData call.
        Observable.just(ApiConfig.URL_GROUP_REFUND_TYPE)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("id", String.valueOf(id));
                            // Any network or JSON error is caught here and leaves json null.
                            // Failures therefore arrive in onNext as null rather than in onError.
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // A "sta" other than "1" counts as a refusal. A body without "sta"
                            // makes getString throw, which is only logged below, and the list
                            // stays as it was.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                ArrayList<CommonListVo> lists = new Gson().fromJson(json.getJSONArray("result").toString(),
                                        new TypeToken<ArrayList<CommonListVo>>() {
                                        }.getType());
                                // The cast works only if the parent set a CommonListAdapter on
                                // this view.
                                YfListRecyclerView yrv_commonList = (YfListRecyclerView) findViewById(R.id.yrv_commonList);
                                ((CommonListAdapter) yrv_commonList.getAdapter()).setData(lists);
                            } else if (json != null) {
                                showToast(json.optString("err"));
                            } else {
                                // An empty list is set so the view no longer waits for data that
                                // will not come.
                                YfListRecyclerView yrv_commonList = (YfListRecyclerView) findViewById(R.id.yrv_commonList);
                                ((CommonListAdapter) yrv_commonList.getAdapter()).setData(new ArrayList<CommonListVo>());
                                showToast("加载失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
