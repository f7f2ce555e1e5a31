/*
 * Loads selectable items from a server address passed in by the caller and returns the one tapped.
 * initView starts the load at once: the intent's url gets a post of the stored token and uid on an
 * IO thread. Back on the main thread, a "sta" of "1" turns the reply's "result" array into
 * CommonSelectBean objects for the list adapter. Tapping a row sends that bean back under
 * "commonSelectBean" with RESULT_OK and finishes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.CommonSelectAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommonSelectActivity extends BaseActivity {
    private ListView lv_school;
    private CommonSelectAdapter schoolAdapter;

    private String url, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_select);
    }

    @Override
    protected void initIntent() {
        // url and title must be set here before initView, which starts the request with this url.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(title);

        // The adapter is attached empty; rows appear only once the request fills it through
        // setLists.
        lv_school = (ListView) findViewById(R.id.lv_school);
        schoolAdapter = new CommonSelectAdapter(this);
        lv_school.setAdapter(schoolAdapter);
        getSchoolInfo(url);
    }

    private void getSchoolInfo(final String url) {
        // The subscription is bound to the activity lifecycle, and the loading dialog is shown as
        // subscribe runs, before the post starts.
        Observable.just(url)
                .compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        try {
                            // The parameters are built inside map, so the token and uid are read
                            // on the IO thread at request time.
                            Map<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            return new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed post or an unparsable reply becomes a null item instead of an
                        // error.
                        return null;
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
                            // A null item or a "sta" other than "1" leaves the list empty with no
                            // message; a missing "sta" or "result" throws and is only logged.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<CommonSelectBean> type, which Gson needs to build beans
                                // rather than plain maps.
                                Type type = new TypeToken<List<CommonSelectBean>>() {
                                }.getType();
                                List<CommonSelectBean> schoolsLists =
                                        gson.fromJson(json.getJSONArray("result").toString(), type);
                                schoolAdapter.setLists(schoolsLists);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonSelectBean commonSelectBean = (CommonSelectBean) schoolAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("commonSelectBean", commonSelectBean);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
