/*
 * Lists group-buy items in a pull-to-refresh, load-more list with a sort selector bar above it. A
 * pick in the selector popup sets the sort fields and reloads from page 1, and refresh and
 * load-more take the same route. Each fetch uses the C endpoint when the stored client state is
 * "1" and the B endpoint otherwise. It posts on an IO thread, then merges the results into the
 * shared dataList on the main thread. The page counter moves forward before a load-more request
 * and steps back when that load-more fails. initLisener uses views assigned in initView, so
 * initView has to run first.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.isoft.selecttype.SelectTypeAdapter;
import com.isoft.selecttype.SelectTypeBean;
import com.isoft.selecttype.SelectTypeView;
import com.evdevan.makerspace.adapter.GroupListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupListVo;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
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

/**
 * 团购列表
 */
public class GroupListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack, PopupWindow.OnDismissListener,
        SelectTypeView.OnTitleItemClickLisener, OnRefreshListener, OnLoadMoreListener, YfListInterface.OnItemClickListener {
    /**
     * Builds the selector title bar and owns the popup; a tap on the grey backdrop calls back into
     * it to close the popup.
     */
    private SelectTypeView selectTypeView;
    /**
     * Shown only after a successful response leaves the merged list empty.
     */
    private ImageView iv_no_data;
    /**
     * 灰色背景
      */
    private LinearLayout ll_value;
    private SwipeToLoadLayout swipeToLoadLayout;
    private GroupListAdapter groupListAdapter;
    /**
     * Handed to the adapter when the adapter is built. The fetch callbacks clear and extend this
     * list on the main thread, so it holds every page loaded since the last refresh.
     */
    private ArrayList<GroupListVo.ListBean> dataList = new ArrayList<>();
    /**
     * Page sent with the next request. It is reset to 1 on refresh and incremented before each
     * load-more request, so it names the page being fetched; a failed load-more steps it back.
     */
    private int currentPage = 1;
    /**
     * Sort direction sent as "sort": "1" for labels containing 由高到低 (high to low), "0" for 由低到高
     * (low to high), "" for 默认 (default). It stays empty until a choice is made.
     */
    private String sort = "";
    /**
     * Sort field sent as "sorttype": "4" for price (价格), "2" for sales (销量), "3" for reviews (评论),
     * "1" for overall (综合), "" for default.
     */
    private String sorttype = "";
    /**
     * Value of the "data" extra, sent as "jstj" by both endpoints.
     */
    private String data = "";
    /**
     * Value of the "value" extra, sent as "usertype" only by the C endpoint.
     */
    private String groupValue = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
    }
    /**
     * 初始化intent
     */
    @Override
    protected void initIntent() {
        // A missing extra leaves the empty-string default, so the request maps never get null
        // values.
        if(getIntent().getStringExtra("data")!=null){
            data=getIntent().getStringExtra("data");
        }
        if(getIntent().getStringExtra("value")!=null){
            groupValue=getIntent().getStringExtra("value");
        }
    }
    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(getString(R.string.groupList_title));
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        // This extra only decides whether the selector bar is shown; the endpoint choice uses the
        // stored client state instead.
        String client = getIntent().getStringExtra("client");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
        selectTypeView = new SelectTypeView(this, this);
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);
        // Index 0 puts the selector title ahead of any children the container already has.
        ll_select_type.addView(selectTypeTitle,0);

        ll_value = (LinearLayout) findViewById(R.id.ll_value);
        // With client "B" the selector bar is hidden, so no sort choice can be made and sort and
        // sorttype stay empty.
        if("B".equals(client)){
            ll_select_type.setVisibility(View.GONE);
        }
        groupListAdapter = new GroupListAdapter(this, dataList);
        swipe_target.setAdapter(groupListAdapter);
        // Shows the refresh indicator before any data exists; onNext in the fetch callback turns
        // it off.
        swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * 关闭时
     */
    @Override
    public void onDismiss() {
        // Hides the grey backdrop that onTypeClick showed when the popup opened.
        ll_value.setVisibility(View.GONE);
    }
    /**
     * 带item点击回调
     * @param selectTypeBean 条目
     */
    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {
        // Labels are matched by substring, and direction and field are resolved separately. For
        // example, 价格由高到低 contains both 由高到低 and 价格, giving sort "1" and sorttype "4". 销量由低到高
        // gives "0" and "2". 综合 matches no direction branch, so sort keeps its previous value
        // while sorttype becomes "1".
        if (selectTypeBean.getCategoryName().contains("由高到低")) {
            sort = "1";
        } else if(selectTypeBean.getCategoryName().contains("由低到高")){
            sort = "0";
        }else if(selectTypeBean.getCategoryName().contains("默认")){
            sort="";
        }
        if (selectTypeBean.getCategoryName().contains("价格")) {
            sorttype = "4";
        } else if (selectTypeBean.getCategoryName().contains("销量")) {
            sorttype = "2";
        }else if(selectTypeBean.getCategoryName().contains("评论")){
            sorttype = "3";
        }else if(selectTypeBean.getCategoryName().contains("综合")){
            sorttype = "1";
        }else if (selectTypeBean.getCategoryName().contains("默认")){
            sorttype = "";
        }
        // Any new sort reloads from page 1 (ref 0) and replaces the list. A stored client state of
        // "1" selects the C endpoint; any other value selects B.
        if ("1".equals(preferenceConfig.getClientState())) {
            getCData( 0);
        } else {
            getBData( 0);
        }
    }
    /**
     * 点击阴影黏附在上面的（带item点击回调）
     * @param selectTypeAdapter 阴影下面的Adapter
     * @param type              阴影Tag
     * @param name              阴影下面的文字
     */
    @Override
    public void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name) {
        // Fills the popup for the tapped tab: tab "1" offers overall and the two price orders, "2"
        // the sales orders and "3" the review orders, each bean tagged with its tab. Any other tag
        // leaves the list as it was but still shows the backdrop.
        if ("1".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("综合", "1"));
            temps.add(new SelectTypeBean("价格由高到低", "1"));
            temps.add(new SelectTypeBean("价格由低到高", "1"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("2".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认", "2"));
            temps.add(new SelectTypeBean("销量由高到低", "2"));
            temps.add(new SelectTypeBean("销量由低到高", "2"));
            selectTypeAdapter.setLists(temps, name);
        }
        else if ("3".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认", "3"));
            temps.add(new SelectTypeBean("评论由高到低", "3"));
            temps.add(new SelectTypeBean("评论由低到高", "3"));
            selectTypeAdapter.setLists(temps, name);
        }
        ll_value.setBackgroundColor(getResources().getColor(R.color.darkgrey));
        // Drawable alpha runs from 0 to 255, so 100 makes the dark grey about 39% opaque, which
        // dims the list behind the popup.
        ll_value.getBackground().setAlpha(100);
        ll_value.setVisibility(View.VISIBLE);
        selectTypeAdapter.setName(name);
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_value:
                // A tap on the dimmed backdrop closes the popup.
                selectTypeView.disDismissPopwindow();
                break;
        }
    }
    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }
    /**
     * 获取C端数据
     * @param ref 刷新加载更多标记，0为刷新，1为加载更多
     */
    private void getCData(final int ref) {
        // Only emits the endpoint URL. The request itself runs in map, after observeOn has moved
        // the work to the IO scheduler.
        Observable.just(ApiConfig.C_GROUP_ALL_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        /**刷新标记**/
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        /**加载更多标记**/
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // A network or JSON failure is caught here and yields null rather than
                        // reaching onError; onNext treats null as a failed response.
                        JSONObject object = null;
                        try {
                            /**C端数据请求**/
                            HashMap<String, String> params = new HashMap<>();
                            // These fields are read on the IO thread, so the request carries
                            // whatever values they hold at the moment it runs.
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort", sort);
                            params.put("sorttype", sorttype);
                            params.put("jstj", data);
                            params.put("type","");
                            params.put("usertype",groupValue);
                            object = new JSONObject(com.evdevan.makerspace.net.OkHttpClientManager.post(s, params));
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            /**取消刷新**/
                            swipeToLoadLayout.setRefreshing(false);
                            /**取消加载更多**/
                            swipeToLoadLayout.setLoadingMore(false);
                            // Only a non-null response with sta "1" counts as success. A null
                            // response, any other sta or an exception undoes a load-more's
                            // increment, for example page 4 back to 3, so the next load-more asks
                            // for page 4 again. A refresh has no rollback and stays on page 1.
                            if (json != null) {
                                String sta = json.getString("sta");
                                if ("1".equals(sta)) {
                                    Gson gson = new Gson();
                                    GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                    /**获取结果集**/
                                    ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                    /**刷新清除数据**/
                                    if (ref == 0) {
                                        // Refresh discards earlier pages; load-more appends to
                                        // them.
                                        dataList.clear();
                                    }
                                    /**结果集加入dataList**/
                                    dataList.addAll(list);
                                    // Emptiness is judged on the merged list, so an empty
                                    // load-more page does not show the no-data image while earlier
                                    // items remain.
                                    if(dataList.size()==0){
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_no_data.setVisibility(View.GONE);
                                    }
                                    /**数据设置到recycleview**/
                                    groupListAdapter.setData(dataList);
                                } else if (ref == 1) {
                                    currentPage--;
                                }
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ref == 1) {
                                currentPage--;
                            }
                        }
                    }
                });
    }
    /**
     * 获取B端数据
     * @param ref 刷新加载更多标记，0为刷新，1为加载更多
     */
    private void getBData(final int ref) {
        // Same paging, threading and result handling as getCData, but against the B endpoint.
        Observable.just(ApiConfig.B_GROUP_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        /**刷新标记**/
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        /**加载更多标记**/
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            /**B端数据请求**/
                            Map<String, String> map = new HashMap<>();
                            // Unlike the C request, this one sends the stored uid and token and
                            // leaves out type and usertype.
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            map.put("page", String.valueOf(currentPage));

                            map.put("sort", sort);
                            map.put("sorttype", sorttype);
                            map.put("jstj", data);
                            object = new JSONObject(com.evdevan.makerspace.net.OkHttpClientManager.post(s, map));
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            /**取消刷新**/
                            swipeToLoadLayout.setRefreshing(false);
                            /**取消加载更多**/
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null) {
                                String sta = json.getString("sta");
                                if ("1".equals(sta)) {
                                    Gson gson = new Gson();
                                    GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                    /**获取结果集**/
                                    ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                    /**刷新清除数据**/
                                    if (ref == 0) {
                                        dataList.clear();
                                    }
                                    /**结果集加入dataList**/
                                    dataList.addAll(list);
                                    if(dataList.size()==0){
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_no_data.setVisibility(View.GONE);
                                    }
                                    /**数据设置到recycleview**/
                                    groupListAdapter.setData(dataList);
                                } else if (ref == 1) {
                                    currentPage--;
                                }
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ref == 1) {
                                currentPage--;
                            }
                        }
                    }
                });

    }
    /**
     * 监听
     */
    @Override
    protected void initLisener() {
        // Attaches callbacks to views that initView created; if initView has not run, these fields
        // are null.
        setBackEnable();
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        groupListAdapter.setOnItemClickListener(this);
        // Taps on the backdrop reach onClick, which closes the popup.
        ll_value.setOnClickListener(this);
    }
    /**
     * 刷新时
     */
    @Override
    public void onRefresh() {
        // Reset again inside the fetch's doOnSubscribe, since ref 0 is passed.
        currentPage = 1;
        // Same endpoint choice as onTitleItemClick.
        if (TextUtils.equals(preferenceConfig.getClientState(), "1")) {
            getCData(0);
        } else {
            getBData(0);
        }
    }
    /**
     * 加载更多时
     */
    @Override
    public void onLoadMore() {
        // ref 1 advances currentPage before the request, so this fetches the page after the last
        // one loaded.
        if (TextUtils.equals(preferenceConfig.getClientState(), "1")) {
            getCData(1);
        } else {
            getBData(1);
        }
    }
    /**
     * item单击监听
     * @param view
     * @param o     item数据
     */
    @Override
    public void onItemClick(View view, Object o) {
        // Adapter items must be ListBean instances, or this cast throws.
        GroupListVo.ListBean listBean = (GroupListVo.ListBean) o;
        Intent intent = new Intent();
        // Buyers and merchants both open the detail (the merchant's view has the edit button).
        // The id goes under "orderid", which the detail reads, and as "ID" as well.
        intent.setClass(this, GroupDetailActivity.class);
        intent.putExtra("orderid", listBean.getId());
        intent.putExtra("ID", listBean.getId());
        startActivity(intent);
    }

}
