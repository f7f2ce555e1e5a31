/*
 * Shows the app's home screen in one of two layouts picked by the client state kept in
 * preferenceConfig. State "1" uses a four-column grid filled from a cached copy of the home
 * response and then a fresh request; state "2" uses a linear list built from user-state data. Each
 * request runs through an RxJava chain: the HTTP post runs on the io scheduler and the result
 * comes back on the main thread, where setBData or setCData stores the new state, updates other
 * fragments and MainActivity, and rebuilds the RecyclerView adapter. A "change_client" broadcast
 * and pull-to-refresh re-run the same requests, and a Baidu location client passes one position
 * fix to the grid adapter.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.evdevan.makerspace.activity.GoodsSearchHistoryActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.adapter.BNewHomeAdapter;
import com.evdevan.makerspace.adapter.NewHomeAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.ScreenUtil;
import com.evdevan.makerspace.util.StatusBarCompat;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.HomeBean;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.widget.TwitterRefreshHeaderView;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewHomeFragment extends BaseFragment {
    /**
     * Set in initContentView and cleared in onDestroy only while it still points to this instance,
     * so other screens can reach the live home fragment through it.
     */
    public static NewHomeFragment fragment;
    private View ff_home_layout, ll_titlebar;
    private NewHomeAdapter newHomeAdapter;
    private BNewHomeAdapter bNewHomeAdapter;
    private LinearLayout ll_search;
    private TextView tv_search;
    private LocationClient locClient;
    private LinearLayout scanningLayout;//扫一扫

    public SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerview;
    private TwitterRefreshHeaderView swipe_refresh_header;
    /**
     * This same list is passed to NewHomeAdapter at construction; setCHome only appends to it, so
     * every full refill must be preceded by clear(), as setCData does.
     */
    private ArrayList<HomeBean> homeDatas = new ArrayList<HomeBean>();
    private Gson gson = new Gson();
    private View rootView;

    /**
     * Stores param1 in the arguments Bundle under the key "agrs1"; the returned instance is not
     * assigned to the static fragment field until its view is inflated.
     */
    public static NewHomeFragment newInstance(String param1) {
        NewHomeFragment fragment = new NewHomeFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Publishing the instance here, before initView runs, lets broadcasts and other fragments
        // reach it as soon as its view exists.
        NewHomeFragment.fragment = this;
        return inflater.inflate(R.layout.fragment_newhome, null);
    }

    @Override
    protected void initView(View view) {
        rootView = view;
        setMiddleTitle(getString(com.isoft.library.R.string.app_name));
        ff_home_layout = (View) view.findViewById(R.id.ff_home_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
            StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);

        }
        // The status bar was made transparent above on API 21+, so the header is padded down by
        // the status bar height to keep it clear of the bar.
        ff_home_layout.setPadding(0, Util.getWindowStateHeight(this.getContext()), 0, 0);
        ll_titlebar = view.findViewById(R.id.ll_titlebar);
        // The grid adapter must exist before startLocation() at the end of this block, because the
        // location callback calls newHomeAdapter.setLocation.
        newHomeAdapter = new NewHomeAdapter(getActivity(), this, homeDatas);
        IntentFilter intentFilter = new IntentFilter("change_client");
        // Registered against the host activity here and unregistered in onDestroy; the two calls
        // must stay paired.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        scanningLayout = (LinearLayout) view.findViewById(R.id.scanning_layout);
        swipe_refresh_header = (TwitterRefreshHeaderView) view.findViewById(R.id.swipe_refresh_header);
        swipeToLoadLayout = (SwipeToLoadLayout) view
                .findViewById(R.id.swipeToLoadLayout);
        recyclerview = (RecyclerView) view.findViewById(R.id.swipe_target);
        startLocation();
        // Only "1" and "2" are handled; any other stored value leaves the layout as inflated and
        // starts no request.
        String clientState = preferenceConfig.getClientState();
        if ("1".equals(clientState)) {
            setTitleVisible(View.GONE);
            ff_home_layout.setVisibility(View.VISIBLE);
            // Reads the raw response that setCData saved, so content shows before the network
            // answers; a parse failure is caught and only the fresh request fills the list.
            String homeData = (String) ReadAndWriteUtil.readFromFile(getActivity(), "newhome.data");
            if (homeData != null) {
                try {
                    // Cached items are appended to the empty list here; the later pullCData
                    // success clears homeDatas before refilling it, so the two loads never
                    // duplicate rows.
                    setCHome(new JSONObject(homeData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setStausHeight(0);
            pullCData("1");
        } else if ("2".equals(clientState)) {
            setTitleVisible(View.VISIBLE);
            ff_home_layout.setVisibility(View.GONE);
            setStausHeight(Util.getWindowStateHeight(this.getContext()));
            // ref 0 keeps pullBData from showing its loading dialog on first display.
            pullBData(0, "1");
        }
    }

    /**
     * Sets the top spacer's height in pixels: 0 in grid mode, and the status bar height in list
     * mode, where the title bar is visible.
     */
    private void setStausHeight(int mheight) {
        RelativeLayout view_top = (RelativeLayout) rootView.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = mheight;
        view_top.setLayoutParams(params);
    }

    /**
     * Client "2" switches to the list layout and requests with ref 2, which shows the loading
     * dialog; "1" switches to the grid. Any other extra, or none, is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String client = intent.getStringExtra("client");
            if ("2".equals(client)) {
                setTitleVisible(View.VISIBLE);
                ff_home_layout.setVisibility(View.GONE);
                pullBData(2, "0");
            } else if ("1".equals(client)) {
                setTitleVisible(View.GONE);
                ff_home_layout.setVisibility(View.VISIBLE);
                pullCData("0");
            }
        }
    };

    /**
     * ref 0 or 1 loads silently and any other value shows the loading dialog. changeClient only
     * decides which branch calls setBData, and both branches do. The post runs on the io scheduler
     * and onNext runs on the main thread.
     */
    public void pullBData(final int ref, final String changeClient) {
        Observable.just(ApiConfig.GET_USER_STATE_INFO)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (ref == 0 || ref == 1) {

                        } else {
                            showLoadDialog();
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null if the post or the JSON parse throws, and onNext treats null
                        // as nothing to apply.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // The token and uid are read from preferences each time the chain
                            // runs, so the current login is sent.
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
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
                            // Dialog and refresh indicator are cleared for any response that
                            // reaches onNext, even one whose "sta" is not "1".
                            dismissDialog();
                            swipeToLoadLayout.setRefreshing(false);
                            // Only a response with "sta" equal to "1" changes anything; getString
                            // throws if the key is absent, and the outer catch swallows it.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if ("0".equals(changeClient) && !TextUtils.isEmpty(preferenceConfig.getUid())) {
                                    String lasetId = preferenceConfig.getUid();
                                    try {
                                        setBData(json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    setBData(json);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Switches the app to state "2", tells NewOrdersFragment, MineFragment and MainActivity, saves
     * the user's shop and group fields, and puts a new BNewHomeAdapter on a linear list. The state
     * is stored and the other screens are switched before the JSON is read, so a missing "user"
     * key or field throws after those changes and leaves the list unchanged.
     */
    private void setBData(JSONObject json) throws JSONException {
        preferenceConfig.setClientState("2");
        if (NewOrdersFragment.fragment != null) {
            NewOrdersFragment.fragment.setBHome();
            MineFragment.fragment.changeClient();
            MineFragment.fragment.tv_client.setText("切换到买家模式");
        }
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.changeClient("2");
        // Each of these keys must be present in "user"; the first missing one throws JSONException
        // to the caller.
        String state = json.getJSONObject("user").getString("state");
        String grouptype = json.getJSONObject("user").getString("grouptype");
        String ifmarket = json.getJSONObject("user").getString("ifmarket");
        String shopid = json.getJSONObject("user").getString("shopid");
        preferenceConfig.setShopId(shopid);
        preferenceConfig.setMarket(ifmarket);
        preferenceConfig.setGroupType(grouptype);

        // These preference values are set before the adapter is built below.
        preferenceConfig.setState(state);
        setTitleVisible(View.VISIBLE);
        ff_home_layout.setVisibility(View.GONE);
        setStausHeight(Util.getWindowStateHeight(this.getContext()));
        // Only state "3" passes businesstype and the whole response to the adapter; every other
        // state gets "" and null, so the adapter there works without response data.
        if ("3".equals(state)) {
            String businesstype = json.getJSONObject("user").getString("businesstype");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerview.setLayoutManager(linearLayoutManager);
            bNewHomeAdapter = new BNewHomeAdapter(getActivity(), NewHomeFragment.this, state, businesstype, json);
            recyclerview.setAdapter(bNewHomeAdapter);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerview.setLayoutManager(linearLayoutManager);
            bNewHomeAdapter = new BNewHomeAdapter(getActivity(), NewHomeFragment.this, state, "", null);
            recyclerview.setAdapter(bNewHomeAdapter);
        }

    }

    /**
     * Asks for high-accuracy fixes every 2000 ms in bd09ll coordinates. The first fix that is
     * non-null and not TypeServerError goes to the grid adapter, and the client then stops, so
     * only that one position is used.
     */
    private void startLocation() {
        locClient = new LocationClient(getActivity());
        locClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && BDLocation.TypeServerError != location.getLocType()) {
                    newHomeAdapter.setLocation(location.getLongitude(), location.getLatitude());
                    locClient.stop();
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Repeats requests every 2000 ms until the listener stops the client after a usable fix.
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locClient.setLocOption(option);
        locClient.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // For both the search box and the scan entry, the code opens LoginAct when isLogin()
        // returns true and the target screen otherwise.
        switch (v.getId()) {
            case R.id.tv_search:
                if (isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            GoodsSearchHistoryActivity.class);
                    // An empty "data" extra opens the search history screen with no preset query.
                    intent.putExtra("data", "");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.scanning_layout:
                if(isLogin()){
                    Intent intent=new Intent(getActivity(),LoginAct.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),ScanQrCodeActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the adapter for the current state; both are null-checked because
        // bNewHomeAdapter is built only in setBData and newHomeAdapter is built in initView.
        if("2".equals(preferenceConfig.getClientState())){
            if(bNewHomeAdapter!=null)
                bNewHomeAdapter.onActivityResult(requestCode,resultCode, data);
        }else if("1".equals(preferenceConfig.getClientState())){
            if(newHomeAdapter!=null)
                newHomeAdapter.onActivityResult(requestCode,resultCode, data);
        }

    }
    /**
     * Running sum in pixels of every vertical scroll delta seen while in grid mode.
     */
    private int distanceY;

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setDebug(true);
        tv_search.setOnClickListener(this);
        scanningLayout.setOnClickListener(this);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if ("2".equals(preferenceConfig.getClientState())) {

                } else {
                    distanceY += dy;
                    // Past 20dp the header takes the theme colour, with alpha equal to distanceY
                    // divided by 100dp. For example, at 3 px per dp the threshold is 60 px and a
                    // sum of 150 px gives 150 / 300 = 0.5. At or below the threshold the header
                    // background is transparent.
                    if (distanceY > ScreenUtil.dip2px(getActivity(), 20)) {
                        ff_home_layout.setBackgroundColor(getResources().getColor(com.lzy.imagepicker.R.color.theme_color));
                        ff_home_layout.setAlpha(distanceY * 1f / ScreenUtil.dip2px(getActivity(), 100));
                    } else {
                        ff_home_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        ff_home_layout.setAlpha(255);
                    }
                }
            }
        });
        // In grid mode the floating header is hidden while the refresh header prepares to pull,
        // and the default-state listener below shows it again; list mode leaves it alone.
        swipe_refresh_header.addOnPrepareListener(new TwitterRefreshHeaderView.OnPrepareLisener() {
            @Override
            public void onPrepare() {
                if ("2".equals(preferenceConfig.getClientState())) {

                } else {
                    ff_home_layout.setVisibility(View.GONE);
                }
            }
        });
        swipe_refresh_header.setDefaultStausLisener(new TwitterRefreshHeaderView.OnDefaultStausLisener() {
            @Override
            public void onDefaultStausChange() {
                if ("2".equals(preferenceConfig.getClientState())) {

                } else {
                    ff_home_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Pull-to-refresh repeats the request for the current state. List mode uses ref 2, so the
        // loading dialog shows on top of the refresh indicator.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if ("1".equals(preferenceConfig.getClientState())) {
                    pullCData("1");
                } else if ("2".equals(preferenceConfig.getClientState())) {
                    pullBData(2, "1");
                }
            }
        });
    }

    /**
     * Posts an empty parameter map to the home endpoint and always shows the loading dialog.
     * Unlike pullBData, onCompleted and onError also clear the dialog and the refresh indicator,
     * so a failed request stops the spinner.
     */
    public void pullCData(final String changeClient) {
        Observable.just(ApiConfig.NET_HOME_DATA)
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
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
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
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if ("0".equals(changeClient) && !TextUtils.isEmpty(preferenceConfig.getUid())) {
                                    String lasetId = preferenceConfig.getUid();
                                    // Both branches apply the same data.
                                    setCData(json);
                                } else {
                                    setCData(json);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Makes state "1" current: stores it, tells NewOrdersFragment and MainActivity, empties
     * homeDatas, brings MainActivity back to its home fragment, rebuilds the grid and caches the
     * response for the next start.
     */
    private void setCData(JSONObject json) {
        preferenceConfig.setClientState("1");
        if (NewOrdersFragment.fragment != null) {
            NewOrdersFragment.fragment.setCHome();
        }
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.changeClient("1");
        }
        homeDatas.clear();
        if (MineFragment.fragment != null) {
            // Updates the label on MineFragment's mode switch to match the grid state.
            MineFragment.fragment.tv_client.setText("切换到卖家模式");
            MineFragment.fragment.changeClient();
            // The cast requires the host activity to be MainActivity, and it is reached only when
            // MineFragment.fragment is set.
            MainActivity mainActivity = (MainActivity) getActivity();
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager()
                    .beginTransaction();
            // Hides whatever fragment is showing and reveals homeFragment; currentFragment is
            // updated next so MainActivity's record matches what is shown.
            transaction.hide(mainActivity.currentFragment)
                    .show(mainActivity.homeFragment).commit();
            mainActivity.currentFragment = mainActivity.homeFragment;
        }
        setStausHeight(0);
        if (NewOrdersFragment.fragment != null) {
            NewOrdersFragment.fragment.setCHome();
        }
        setCHome(json);
        setTitleVisible(View.GONE);
        // Saves the raw response that initView reads back on the next start in grid mode.
        ReadAndWriteUtil.writeToFile(getActivity(), json.toString(), "newhome.data");
    }

    /**
     * Turns one home response into rows and appends them to homeDatas in this order: banner (type
     * 0), information (2), categories and retail (3), image strip (4), then one type-7 row per
     * micro shop. It never clears the list, so callers must clear it first. It then puts a
     * four-span grid and the shared adapter on the RecyclerView.
     */
    private void setCHome(JSONObject json) {
        ArrayList<UrlVo> indexAdPics = AnalLogin.getIndexAdPics(json.toString());
        HomeBean homeBean1 = new HomeBean(0);
        homeBean1.setIndexAdUrls(indexAdPics);
        try {
            // A school already in preferences is kept, so the first stored value wins. If "school"
            // is missing while none is stored, getString throws and the adapter's setSchool call
            // is skipped.
            if (TextUtils.isEmpty(preferenceConfig.getSchool())) {
                preferenceConfig.setSchool(json.getString("school"));
            }
            newHomeAdapter.setSchool(preferenceConfig.getSchool());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HomeBean homeBean3 = new HomeBean(2);
        ArrayList<InformationBean> infomation = AnalLogin.getInfomation(json.toString());
        homeBean3.setInfomation(infomation);
        ArrayList<UrlVo> indexAdPics2 = AnalLogin.getIndexAdPics2(json.toString());
        homeBean3.setIndexAdUrls2(indexAdPics2);

        HomeBean homeBean4 = new HomeBean(3);
        ArrayList<LoginListVo> homeTypes = AnalLogin.getHomeTypes(json.toString());
        homeBean4.setHomeTypes(homeTypes);

        HomeBean homeBean5 = new HomeBean(4);
        ArrayList<String> urlsLists3 = new ArrayList<>();
        ArrayList<UrlVo> indexAdPics3 = AnalLogin.getIndexAdPics3(json.toString());
        for (int i = 0; i < indexAdPics3.size(); i++) {
            urlsLists3.add("http://" + indexAdPics3.get(i).getContent());
        }
        homeBean5.setIndexAdUrls3(urlsLists3);

        HomeBean homeBean6 = new HomeBean(5);

        ArrayList<GroupOrderBean> buyingsGoodsGroup = AnalLogin.getBuyingsGoodsGroup(json.toString());

        homeBean6.setBuyingsGoodsGroup(buyingsGoodsGroup);

        ArrayList<GroupOrderBean> buyingsServiceGroup = AnalLogin.getBuyingsserviceGroup(json.toString());

        // The information row holds both the goods and the service group lists.
        homeBean3.setBuyingsGoodsGroup(buyingsGoodsGroup);

        homeBean3.setBuyingsServiceGroup(buyingsServiceGroup);

        ArrayList<RetailBean> homeRetails = AnalLogin.getHomeRetails(json.toString());
        homeBean4.setHomeRetails(homeRetails);
        // Coordinates arrive as strings; a missing or non-numeric value throws, is caught, and
        // leaves that row's coordinates unset.
        try {
            homeBean4.setLongitude(Double.parseDouble(json.getString("longitude")));
            homeBean4.setLatitude(Double.parseDouble(json.getString("latitude")));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Row positions follow this add order, and the span lookup below sizes each row by the
        // view type the adapter reports for its position.
        homeDatas.add(homeBean1);
        homeDatas.add(homeBean3);
        homeDatas.add(homeBean4);
        homeDatas.add(homeBean5);
        ArrayList<MicroShopBean> microShops = AnalLogin.getMicroShops(json.toString());
        for (MicroShopBean microShop : microShops) {
            HomeBean tempHomeBean = new HomeBean(7);
            tempHomeBean.setMicroShopBean(microShop);
            homeDatas.add(tempHomeBean);
        }

        // Four columns: items of any type outside 0 to 7 take one span and sit four to a row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerview.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                // view types 0..7 take the full row, anything else one cell
                switch (newHomeAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        spanSize = 4;
                        break;
                    default:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });
        // The adapter is attached after the layout manager and its span lookup are in place.
        recyclerview.setAdapter(newHomeAdapter);
    }

    /**
     * Stops the location client in case no usable fix arrived, and removes the receiver registered
     * in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locClient != null) {
            locClient.stop();
        }
        getActivity().unregisterReceiver(broadcastReceiver);
        // The static reference is cleared only if it still points to this instance, so a newer
        // instance that replaced it keeps its reference.
        if (NewHomeFragment.fragment == this) {
            NewHomeFragment.fragment = null;
        }
    }
}
