/*
 * Shows a shop's goods by category, with one list of categories and one of goods that supports
 * pull-to-refresh and load-more paging. On start it posts for the categories, sorts them by
 * numeric code and marks one as chosen, then starts a refresh; the refresh listener loads page 1
 * of that category's goods. Tapping another category reloads page 1 for it. Goods pages accumulate
 * in list, and each load copies cart quantities from the goods adapter's id map onto the items,
 * while a clear-cart broadcast zeroes one item. Requests are built on the io scheduler and
 * answered on the main thread, and protected hooks supply the URLs, shop parameters, adapter,
 * target screens and request binding so a subclass can replace them.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdMarketSearchActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.adapter.ThirdClassifyFirstAdapter;
import com.evdevan.makerspace.adapter.ThirdClassifySecondAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class ThirdClassifyFragment extends BaseFragment {
    private YfListRecyclerView leftView;
    private YfListRecyclerView rightView;
    /**
     * Holds the categories; initData attaches it to the view found as yrv_first_schoolClassify.
     */
    private ThirdClassifyFirstAdapter leftDataAdapter;
    /**
     * Holds the goods and the cart quantities map keyed by goods id; initData attaches it to the
     * view found as swipe_target.
     */
    private ThirdClassifySecondAdapter rightDateAdapter;
    /**
     * Starts empty; getLeft hands the adapter a new sorted list rather than filling this one.
     */
    private ArrayList<SchoolClassifyListVo.ResultBean> leftList = new ArrayList<>();
    /**
     * Only seeds the goods adapter; later pages reach the adapter through list.
     */
    private ArrayList<SchoolClassifyListBean> rightList = new ArrayList<>();
    /**
     * 1-based page of the goods list, moved by getRight before each request and stepped back when
     * a load-more fails.
     */
    private int currentPage = 1;
    /**
     * Every goods page loaded so far for the current category; cleared on a page-1 load and
     * appended to on load-more.
     */
    private ArrayList<SchoolClassifyListBean> list = new ArrayList<>();
    private TextView ed_search;
    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when it still points at
     * the dying fragment.
     */
    private static ThirdClassifyFragment thirdClassifyFragment = null;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * The chosen category's dmnr value, sent as yjfl on each goods request; it stays null until a
     * category is chosen.
     */
    private String leftName;

    /**
     * Creates the fragment on the first call and returns the same one until onDestroy clears it.
     */
    public static ThirdClassifyFragment getInstance(){
        if (thirdClassifyFragment ==null){
            thirdClassifyFragment = new ThirdClassifyFragment();
        }
        return thirdClassifyFragment;
    }
    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_thirdclassify,null);
    }

    @Override
    protected void initView(View view) {
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired on the same activity.
        IntentFilter intentFilter = new IntentFilter("dapeng_clear_cart");
        getActivity().registerReceiver(broadcastReceiver,intentFilter);
        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
        ed_search = (TextView) view.findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        rightView = (YfListRecyclerView) view.findViewById(R.id.yrv_first_schoolClassify);
        rightView.setHasFixedSize(true);
        rightView.setLayoutManager(new LinearLayoutManager(getActivity()));
        leftView = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        leftView.setHasFixedSize(true);
        leftView.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        if (thirdClassifyFragment == this) {
            thirdClassifyFragment = null;
        }
    }
    @Override
    protected void initData() {
        // initLisener puts click listeners on both adapters, so it depends on this method having
        // created them.
        leftDataAdapter = new ThirdClassifyFirstAdapter(leftList);
        rightDateAdapter = createGoodsAdapter(rightList);
        rightView.setAdapter(leftDataAdapter);
        leftView.setAdapter(rightDateAdapter);
        // Only the categories are fetched here; the goods follow once getLeft starts a refresh.
        getLeft();
    }

    @Override
    protected void initLisener() {
        leftDataAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (checkNet()){
                    SchoolClassifyListVo.ResultBean resultBean = (SchoolClassifyListVo.ResultBean) o;
                    // Tapping the category that is already chosen sends no request.
                    if (resultBean.isChose()){
                        return;
                    }
                    // Clears the chosen mark on every other category and saves the tapped
                    // category's name as leftName, matching by id.
                    ArrayList<SchoolClassifyListVo.ResultBean> data = leftDataAdapter.getData();
                    for (SchoolClassifyListVo.ResultBean bean : data){
                        if (bean.getId().equals(resultBean.getId())){
                            bean.setChose(true);
                            leftName = resultBean.getDmnr();
                        }else {
                            bean.setChose(false);
                        }
                    }
                    leftDataAdapter.setData(data);

                    // Loads page 1 of the tapped category, which replaces the goods shown for the
                    // previous category.
                    getRight(0,leftName);
                }
            }
        });
        rightDateAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (checkNet()){
                    SchoolClassifyListBean listBean = (SchoolClassifyListBean) o;
                    Intent intent = new Intent(getActivity(), getDetailClass());
                    // The detail screen receives the goods id under the "orderid" key.
                    intent.putExtra("orderid",listBean.getId());
                    startActivity(intent);

                }
            }
        });
        ed_search.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Also reached when getLeft sets refreshing, which makes this the first goods
                // request.
                getRight(0,leftName);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page of the same category; getRight appends it to list.
                getRight(1,leftName);
            }
        });
    }
    /**
     * Sorts ascending by dm parsed as an integer, so "9" comes before "10" even though text order
     * would put "10" first. A dm that is not a number throws NumberFormatException, which the
     * caller's catch absorbs, so no categories are shown.
     */
    private void listSort(ArrayList<SchoolClassifyListVo.ResultBean> loginListVos) {
        Collections.sort(loginListVos, new Comparator<SchoolClassifyListVo.ResultBean>() {
            @Override
            public int compare(SchoolClassifyListVo.ResultBean lhs, SchoolClassifyListVo.ResultBean rhs) {
                Integer idl = Integer.parseInt(lhs.getDm());
                Integer idr = Integer.parseInt(rhs.getDm());
                return idl.compareTo(idr);
            }
        });

    }
    private void getLeft(){
        // Uses the page held in currentPage at the time of the call, which is 1 unless getRight
        // has moved it.
        Observable.just(getClassifyUrl()).compose(this.<String>requestBinding())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("page", String.valueOf(currentPage));
                            map.put("sort", "1");
                            map.put("sorttype", "1");
                            putShopParams(map);
                            // Any network or JSON failure is printed and yields null, which onNext
                            // ignores, so a failed category load leaves the list empty.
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null) {
                                // Only a response whose sta field is the string "1" is used; any
                                // other value leaves the screen unchanged.
                                if ("1".equals(json.getString("sta"))) {
                                    SchoolClassifyListVo goodsListVo = new Gson().fromJson(json.toString(), SchoolClassifyListVo.class);
                                    ArrayList<SchoolClassifyListVo.ResultBean> leftList = goodsListVo.getResult();
                                    listSort(leftList);
                                    for (SchoolClassifyListVo.ResultBean resultBean : leftList){
                                        // The first category with a non-empty sub-list is marked
                                        // chosen, and its name is sent as yjfl on the first goods
                                        // request. Exactly one stays chosen, so tapping any other
                                        // category switches to it.
                                        if (leftName == null && resultBean.getList()!=null&&resultBean.getList().size()>0){
                                            resultBean.setChose(true);
                                            leftName = resultBean.getDmnr();
                                        }else {
                                            resultBean.setChose(false);
                                        }
                                    }
                                    leftDataAdapter.setData(leftList);
                                    // Marks the layout as refreshing; its refresh listener from
                                    // initLisener then runs getRight(0, leftName) for the chosen
                                    // category.
                                    swipeToLoadLayout.setRefreshing(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * ref 0 reloads from page 1 and replaces the goods; ref 1 fetches the next page and appends
     * it. Any other value keeps the current page and appends.
     */
    private void getRight(final int ref, final String yjfl){
        Observable.just(getGoodsListUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
                // The page moves before the request is built, so the io-thread map step reads the
                // new value. For example, after page 2 a load-more requests page 3, and a refresh
                // requests page 1.
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    currentPage++;
                }
            }
        }).compose(this.<String>requestBinding()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort", "1");
                            params.put("sorttype", "1");
                            params.put("jstj", "");
                            params.put("yjfl", yjfl);
                            putShopParams(params);
                            // On failure object stays null, which onNext treats as a failed load.
                            object = new JSONObject(OkHttpClientManager.post(s, params));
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
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment from doOnSubscribe so the next load-more asks for
                        // the same page again.
                        if (ref == 1) {
                            currentPage--;
                        }
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        // Stays false unless a page was parsed and merged; a null response, a sta
                        // other than "1" or a parse error on load-more then steps currentPage
                        // back.
                        boolean loaded = false;
                        try {
                            // The dialog and both swipe indicators are stopped before parsing, so
                            // they end even when the response is unusable.
                            dismissDialog();
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<SchoolClassifyListBean>>() {
                                    }.getType();
                                    List<SchoolClassifyListBean> businessLists = gson.fromJson(json.getJSONArray("list").toString(), type);

                                    // On a refresh the earlier pages are dropped, so list holds
                                    // only the new page 1.
                                    if (ref == 0) {
                                        list.clear();
                                    }

                                    list.addAll(businessLists);
                                    loaded = true;
                                    // restore cart quantities kept by the adapter
                                    Map<String, String> map = rightDateAdapter.getMap();
                                    for (int i = 0; i < list.size(); i++) {
                                        SchoolClassifyListBean schoolClassifyListBean = list.get(i);
                                        if (map.containsKey(schoolClassifyListBean.getId())) {
                                            int num = Integer.parseInt(map.get(schoolClassifyListBean.getId()));
                                            schoolClassifyListBean.setNum(num);
                                        }
                                    }
                                    rightDateAdapter.setData(list);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For example, if page 3 was requested and the server answers with a sta
                        // other than "1", currentPage goes back to 2.
                        if (!loaded && ref == 1) {
                            currentPage--;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            // Opens the search screen with an empty "data" extra.
            case R.id.et_search:
                Intent intent = new Intent(getActivity(),getSearchClass());
                intent.putExtra("data","");
                getActivity().startActivity(intent);
                break;
        }

    }
    /**
     * Handles the clear-cart broadcast: drops the goods id from the adapter's quantity map and
     * sets that item's count to 0 in the shown data, so a later page merge does not bring the old
     * count back.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("ID");
            // Removing from the map first means the quantity loop in getRight no longer restores
            // this id.
            rightDateAdapter.getMap().remove(id);
            ArrayList<SchoolClassifyListBean> datas = rightDateAdapter.getData();
            for (int i=0;i<datas.size();i++){
                SchoolClassifyListBean schoolClassifyListBean = datas.get(i);
                if (id.equals(schoolClassifyListBean.getId())){
                    schoolClassifyListBean.setNum(0);
                }
            }
            // A full refresh redraws every row, including any that matched the id.
            rightDateAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Always creates a new fragment and makes it the shared instance, replacing any earlier one.
     */
    public static ThirdClassifyFragment getInstance1() {

            thirdClassifyFragment = new ThirdClassifyFragment();
            return thirdClassifyFragment;
        }

    /**
     * The categories endpoint (page, sort, sorttype and the shop's parameters; answers result).
     */
    protected String getClassifyUrl() {
        return ApiConfig.URL_THIRD_CLASSIFY;
    }

    /**
     * A category's goods endpoint (page, sort, sorttype, jstj, yjfl and the shop's parameters;
     * answers list).
     */
    protected String getGoodsListUrl() {
        return ApiConfig.URL_THIRD_GOODS_LIST;
    }

    /**
     * Adds the shop's parameters to both requests; runs on the io thread.
     */
    protected void putShopParams(Map<String, String> params) {
        // Reads the static businessUid from ThirdShopMainActivity each time a request is built, so
        // it sends whatever value that field holds then.
        params.put("business_uid",ThirdShopMainActivity.businessUid);
    }

    /**
     * The goods adapter, whose plus and minus change this shop's cart.
     */
    protected ThirdClassifySecondAdapter createGoodsAdapter(ArrayList<SchoolClassifyListBean> data) {
        // The activity is passed along with the data the adapter shows.
        return new ThirdClassifySecondAdapter(data,getActivity());
    }

    /**
     * The goods detail screen (reads "orderid").
     */
    protected Class<?> getDetailClass() {
        return ThirdGoodsDetailAct.class;
    }

    /**
     * The shop's search screen (reads "data").
     */
    protected Class<?> getSearchClass() {
        return ThirdMarketSearchActivity.class;
    }

    /**
     * Applied to both requests. Here it leaves them unbound, so their answers arrive even after
     * the fragment is paused or destroyed; the other markets bind them to the lifecycle.
     */
    protected <T> Observable.Transformer<T, T> requestBinding() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Returns the stream unchanged, so both requests keep running under whatever
                // scheduling the callers set.
                return observable;
            }
        };
    }

}
