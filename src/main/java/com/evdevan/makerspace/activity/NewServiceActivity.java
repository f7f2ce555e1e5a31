/*
 * Shows a list of enterprise services for the service type passed in the intent extra fwlx.
 * initView starts getNewServices, which shows a loading dialog and posts uid, fwlx and an empty
 * jstj to the service-info endpoint on an IO thread. Back on the main thread, a response whose sta
 * is "1" becomes one header item plus one row per bottom service, and these are put into the
 * RecyclerView. The search box passes fwlx on to the search screen. onDestroy unsubscribes the
 * stored request so no result reaches a destroyed activity.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.adapter.NewServiceHomeAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewServiceHomeBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 新服务界面
 */

public class NewServiceActivity extends BaseActivity {

    private ImageView              iv_close;
    private TextView               et_search;
    private RecyclerView           swipe_target;
    private NewServiceHomeAdapter  serviceAdapter;
    /**
     * Service type sent with the request and passed on to search; getStringExtra returns null when
     * the extra is absent, which replaces this empty default.
     */
    private String                 fwlx = "";
    /**
     * Held only so onDestroy can cancel the request started in initView.
     */
    private Subscription           subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_service);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy keeps a pending onNext from touching the views and
        // dialogs of a finished activity; the null check covers a destroy that happens before
        // initView has run.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        fwlx = getIntent().getStringExtra("fwlx");
    }

    @Override
    protected void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setVisibility(View.VISIBLE);

        et_search = (TextView) findViewById(R.id.et_search);
        et_search.setHint("搜索企业服务");

        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);

        // The request reads fwlx when it runs, so it depends on initIntent having filled fwlx
        // before this point.
        getNewServices();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        et_search.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                // Opens search in company mode with the same hint and fwlx, so the search keeps
                // the current service type.
                Intent intent = new Intent(this, SearchHistoryAct.class);
                intent.putExtra(CommonString.TYPE, "company");
                intent.putExtra("hint", "搜索企业服务");
                intent.putExtra("fwlx", fwlx);
                startActivity(intent);
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void getNewServices() {
        // doOnSubscribe runs on the thread that calls subscribe, here the main thread from
        // initView, so the dialog is shown there; only the map after observeOn(Schedulers.io())
        // runs the blocking post off the main thread.
        subscription = Observable.just(ApiConfig.GET_NEWSERVICE_INFO)
                  .doOnSubscribe(new Action0() {
                      @Override
                      public void call() {
                          showLoadDialog();
                      }
                  }).observeOn(Schedulers.io())
                  .map(new Func1<String, JSONObject>() {
                      @Override
                      public JSONObject call(String s) {
                          // A network or parse failure is printed and becomes a null emission
                          // rather than an error, so onError is not reached for it and onNext has
                          // to null-check instead.
                          JSONObject listBeanjson = null;
                          try {
                              Map<String, String> paramms = new HashMap<String, String>();
                              paramms.put("uid", preferenceConfig.getUid());
                              paramms.put("fwlx", fwlx);
                              paramms.put("jstj", "");
                              String listbeanStr = OkHttpClientManager.post(s, paramms);
                              listBeanjson = new JSONObject(listbeanStr);
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                          return listBeanjson;
                      }
                  }).observeOn(AndroidSchedulers.mainThread())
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
                              // The dialog is dismissed on the first result; onCompleted dismisses
                              // it again after onNext returns.
                              dismissDialog();
                              if (orderJSON != null) {
                                  // Only sta "1" builds the list; any other value leaves the
                                  // RecyclerView empty, and a missing sta key throws into the
                                  // catch below with the same result.
                                  if ("1".equals(orderJSON.getString("sta"))) {
                                      ArrayList<GroupOrderBean> topList = AnalLogin.getTopNewServices(orderJSON.toString());
                                      ArrayList<GroupOrderBean> bottomList = AnalLogin.getBottomNewServices(orderJSON.toString());
                                      ArrayList<NewServiceHomeBean> list = new ArrayList<>();

                                      // The header item is always first, even when topList is
                                      // empty; calling setType after add still takes effect
                                      // because the list holds the same object.
                                      NewServiceHomeBean topHomeBean = new NewServiceHomeBean();
                                      topHomeBean.setTopNewServices(topList);
                                      list.add(topHomeBean);
                                      topHomeBean.setType(0);

                                      // Each bottom service becomes its own type-1 row after the
                                      // header, in bottomList order.
                                      for (GroupOrderBean groupOrderBean : bottomList) {
                                          NewServiceHomeBean groupOrderHomeBean = new NewServiceHomeBean();
                                          groupOrderHomeBean.setGroupOrderBean(groupOrderBean);
                                          groupOrderHomeBean.setType(1);
                                          list.add(groupOrderHomeBean);
                                      }

                                      serviceAdapter = new NewServiceHomeAdapter(NewServiceActivity.this, list);
                                      // With 4 spans, a span size of 4 fills a whole row and 1
                                      // takes a quarter of it; the items built here use types 0
                                      // and 1, so each one sits on its own full-width row, and
                                      // only other view types would share a row four to a line.
                                      final GridLayoutManager mLayoutManager = new GridLayoutManager(NewServiceActivity.this, 4);
                                      swipe_target.setLayoutManager(mLayoutManager);
                                      mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                          @Override
                                          public int getSpanSize(int position) {
                                              switch (serviceAdapter.getItemViewType(position)) {
                                                  case 0:
                                                      return 4;
                                                  case 1:
                                                      return 4;
                                                  default:
                                                      return 1;
                                              }
                                          }
                                      });
                                      swipe_target.setAdapter(serviceAdapter);
                                  }
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                      }
                  });
    }
}
