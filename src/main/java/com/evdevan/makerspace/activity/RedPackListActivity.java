/*
 * Lists the user's red packets for one year. A pull-to-refresh loads the current year, and the
 * title-bar action lets the user pick one of five years. Both paths call getRedPackDetail, which
 * posts uid and the year, parses the "list" array with Gson into RedPackbean items, and installs a
 * new adapter. The refresh indicator is switched on in initView, and each outcome of the request
 * switches it off.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.RedPackAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.RedPackbean;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RedPackListActivity extends BaseActivity
{
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    /**
     * A single Gson instance is reused for every response.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpack_list);
    }

    @Override
    protected void initView()
    {
        setBackEnable();
        setMiddleTitle("我的红包");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadLayout.setRefreshing(true);
        // Only pull-to-refresh is enabled; one response carries the whole year.
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initLisener()
    {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh always reloads the current year, even after another year was picked in
                // the dialog.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                getRedPackDetail(String.valueOf(year));
            }
        });
        setRightClick(new OnRightClickLisener()
        {
            @Override
            public void rightClick()
            {
                // 当前年份起连续五年
                Calendar cal = Calendar.getInstance();
                // If the current year is Y, the items are Y through Y+4, in that order.
                final String[] years = new String[5];
                years[0] = String.valueOf(cal.get(Calendar.YEAR));
                cal.add(Calendar.YEAR, 1);
                years[1] = String.valueOf(cal.get(Calendar.YEAR));
                cal.add(Calendar.YEAR, 1);
                years[2] = String.valueOf(cal.get(Calendar.YEAR));
                cal.add(Calendar.YEAR, 1);
                years[3] = String.valueOf(cal.get(Calendar.YEAR));
                cal.add(Calendar.YEAR, 1);
                years[4] = String.valueOf(cal.get(Calendar.YEAR));
                new AlertDialog.Builder(RedPackListActivity.this)
                        .setItems(years, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // which is the tapped index, from 0 to 4, so it always falls
                                // inside years.
                                getRedPackDetail(years[which]);
                            }
                        }).show();
            }
        });
    }

    /**
     * Unlike the other requests, failures here are rethrown so that onError shows a failure toast.
     */
    private void getRedPackDetail(final String year)
    {
        Observable.just(ApiConfig.GET_REDPACK_LIST)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s)
                    {
                        JSONObject json = null;
                        try
                        {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferenceConfig.getUid());
                            // The chosen year is sent under the key "jstj".
                            map.put("jstj", year);
                            json = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            // Rethrowing sends the error to onError instead of onNext. onCompleted
                            // is not called after an error, so onError also has to stop the
                            // indicator.
                            throw new RuntimeException(e);
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted()
                    {
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        swipeToLoadLayout.setRefreshing(false);
                        showToast("加载失败");
                    }

                    @Override
                    public void onNext(JSONObject json)
                    {
                        try
                        {
                            // The indicator is stopped first, so it stops even if the parsing
                            // below throws.
                            swipeToLoadLayout.setRefreshing(false);
                            // A status other than "1" leaves the previous adapter and list on
                            // screen.
                            if (json != null && "1".equals(json.getString("sta")))
                            {
                                JSONArray list = json.getJSONArray("list");
                                Type type = new TypeToken<List<RedPackbean>>() {
                                }.getType();
                                // The TypeToken keeps the element type at runtime, so Gson builds
                                // RedPackbean objects rather than maps.
                                ArrayList<RedPackbean> redPackbeanLists = gson.fromJson(list.toString(), type);
                                RedPackAdapter redPackAdapter = new RedPackAdapter(RedPackListActivity.this, redPackbeanLists);
                                // Each successful load replaces the adapter, so the new list fully
                                // replaces the old one.
                                swipe_target.setAdapter(redPackAdapter);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
