/*
 * Hosts a five-tab shop screen. initData copies the launching intent's place, shop id and shop
 * name into static fields, builds the bottom navigation and adds every tab fragment to one
 * container at once, showing only the home one. Tab switches then hide the current fragment and
 * show the chosen one, tracking it in currentFragment, while position 2 opens
 * FreeCartQrCodeActivity instead of switching. getCartList posts the user's uid on an IO thread.
 * Back on the main thread it refills the shared static cart list, sums item quantities into a
 * badge on tab 3, and broadcasts the total as a "cartchange" intent.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.fragment.QrCodeFragment;
import com.evdevan.makerspace.market.fragment.SchoolCarFragment;
import com.evdevan.makerspace.market.fragment.SchoolClassifyFragment;
import com.evdevan.makerspace.market.fragment.SchoolHomeFragment;
import com.evdevan.makerspace.market.fragment.SchoolMineFragment;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SchoolMainActivity extends BaseActivity{
    private LinearLayout container;
    private MyNavigationView bnv_home;
    private Fragment currentFragment;
    private SchoolHomeFragment homeFragment;
    private SchoolClassifyFragment classifyFragment;
    private SchoolCarFragment carFragment;
    private SchoolMineFragment mineFragment;
    private QrCodeFragment qrCodeFragment;
    private QBadgeView qBadgeView;
    /**
     * Static fields set from intent extras in initData; an extra missing from a later launch
     * leaves the previous value in place, since statics outlive any single instance.
     */
    public static String place;
    public static String shopId;
    public static String shopName;
    /**
     * Assigned in onResume, so it refers to the most recently resumed instance, which other code
     * can use to call changeTab or getCartList; onDestroy clears it again for that instance.
     */
    public static SchoolMainActivity activity;
    //商品列表
    public static  ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();
    public static String shopPackMoney = "";

    /**
     * Maps bottom-navigation positions to tabs: 0 home, 1 classify, 3 cart, 4 mine, each switched
     * by hiding currentFragment and showing the target in one transaction. Returns true only when
     * a fragment was switched; position 2 starts FreeCartQrCodeActivity and returns false.
     */
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new MyNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull HomeNavigationBean homeNavigationBean, int position) {
            boolean isChange = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:
                    // initData already creates all four fragments, so this branch normally reuses
                    // the instances that were added to the container there.
                    if(homeFragment == null){
                        homeFragment = SchoolHomeFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(homeFragment);
                    currentFragment = homeFragment;
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // state has been saved, at the cost that the change may not be restored.
                    ft.commitAllowingStateLoss();
                    isChange = true;
                    break;
                case 1:
                    if(classifyFragment == null){
                        classifyFragment = classifyFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(classifyFragment);
                    currentFragment = classifyFragment;
                    ft.commitAllowingStateLoss();
                    isChange = true;
                    break;
                case 2:
                    Intent intent = new Intent(SchoolMainActivity.this,FreeCartQrCodeActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    if(carFragment == null){
                        carFragment = carFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(carFragment);
                    currentFragment = carFragment;
                    ft.commitAllowingStateLoss();
                    isChange = true;
                    break;
                case 4:
                    if(mineFragment == null){
                        mineFragment = mineFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(mineFragment);
                    currentFragment = mineFragment;
                    ft.commitAllowingStateLoss();
                    isChange = true;
                    break;
                default:
                    break;
            }
            return isChange;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowImmersiveState(this);
        setContentView(R.layout.market_activity_main);

        //处理手机虚拟按键
        if (isNavigationBarExists()){
            int navigationBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin=navigationBarHeight;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView(){
        container = (LinearLayout) findViewById(R.id.container);
        // Starts the background cart request; its response later reads bnv_home, which initData
        // assigns.
        getCartList();
    }

    /**
     * Switches to the cart tab from outside the navigation listener and moves the bottom bar
     * selection to item 3 to match. initData must have run first so that currentFragment and
     * carFragment are set.
     */
    public void changeTab(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(currentFragment);
        ft.show(carFragment);
        currentFragment = carFragment;
        ft.commitAllowingStateLoss();
        bnv_home.setSelectedItem(3);
    }

    @Override
    protected void initData() {
        if(getIntent().hasExtra("place")){
            place = getIntent().getStringExtra("place");
        }
        if(getIntent().hasExtra("shopid")){
            shopId = getIntent().getStringExtra("shopid");
        }
        if(getIntent().hasExtra("shopname")){
            shopName = getIntent().getStringExtra("shopname");
        }
        // Only the presence of these two extras matters: a non-null from opens the QR screen after
        // setup, and a non-null fromdetail starts on the cart tab.
        String from = getIntent().getStringExtra("from");
        String fromdetail = getIntent().getStringExtra("fromdetail");
        bnv_home = (MyNavigationView)findViewById(R.id.bnv_home);
        // The order of these items fixes the positions the listener switches on: home 0, classify
        // 1, QR entry 2, cart 3, mine 4.
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<HomeNavigationBean>();
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home,"首页"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes,"分类"));
        homeNavigationBeans.add(new HomeNavigationBean(R.mipmap.bottom_code,"自由购"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_cart,"购物车"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me,"我的"));
        bnv_home.setLists(homeNavigationBeans);
        FragmentManager fm = getSupportFragmentManager();
        Fragment restoredHome = fm.findFragmentByTag("home");
        if (restoredHome != null) {
            homeFragment = (SchoolHomeFragment) restoredHome;
            classifyFragment = (SchoolClassifyFragment) fm.findFragmentByTag("classify");
            carFragment = (SchoolCarFragment) fm.findFragmentByTag("car");
            mineFragment = (SchoolMineFragment) fm.findFragmentByTag("mine");
            qrCodeFragment = (QrCodeFragment) fm.findFragmentByTag("qrcode");
            currentFragment = homeFragment;
            for (Fragment f : new Fragment[]{classifyFragment, carFragment, mineFragment}) {
                if (f != null && !f.isHidden()) {
                    currentFragment = f;
                }
            }
        } else {
        homeFragment = new SchoolHomeFragment();
        classifyFragment = new SchoolClassifyFragment();
        carFragment = new SchoolCarFragment();
        mineFragment = new SchoolMineFragment();
        qrCodeFragment = QrCodeFragment.newInstance("qrcode");
        FragmentTransaction ft = fm.beginTransaction();
        // Every fragment is added once and afterwards only hidden or shown, so each keeps its
        // state across tab switches. currentFragment must always name the visible fragment,
        // because each switch hides it.
        currentFragment = homeFragment;
        ft.add(R.id.content,homeFragment,"home")
                .add(R.id.content,classifyFragment,"classify")
                .add(R.id.content,carFragment,"car")
                .add(R.id.content,mineFragment,"mine")
                .add(R.id.content,qrCodeFragment,"qrcode")
                .hide(qrCodeFragment)
                .hide(classifyFragment)
                .hide(mineFragment)
                .hide(carFragment)
                .show(homeFragment)
                .commit();
        }

        if(from!=null){
            Intent intent = new Intent(this,FreeCartQrCodeActivity.class);
            startActivity(intent);
        }

        // Opens directly on the cart tab, keeping currentFragment and the bar selection in step
        // with the fragment shown.
        if(fromdetail!=null){
            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.hide(currentFragment);
            ft1.show(carFragment);
            ft1.commit();
            currentFragment = carFragment;
            bnv_home.setSelectedItem(3);
        }
    }

    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    public void getCartList(){
        // Any network or parsing failure inside map is printed and turned into a null result.
        // onNext then receives null and skips the update, so onError does not fire for these
        // failures.
        Observable.just(ApiConfig.URL_SCHOOL_CAR_LIST)
                .observeOn(Schedulers.io())
                .map(new Func1<String,JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject object = null;
                        try {
                            HashMap<String,String> params = new HashMap<String,String>();
                            params.put("uid",preferenceConfig.getUid());
                            object = new JSONObject(OkHttpClientManager.post(url,params));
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
                    public void onNext(JSONObject jsonObject) {
                        try{
                            if(jsonObject!=null){
                                // Only a response whose sta field is the string "1" updates the
                                // cart; any other response leaves the list and the badge
                                // unchanged.
                                if("1".equals(jsonObject.getString("sta"))){
                                    SchoolCarListVo vo = new Gson().fromJson(jsonObject.toString(),SchoolCarListVo.class);
                                    ArrayList<SchoolCarListVo.GoodsBean> goods = vo.getGoods();
                                    lists.clear();
                                    if (goods != null) {
                                        lists.addAll(goods);
                                    }

                                    // The badge shows total quantity, not the number of lines:
                                    // goods with num 2 and 3 give 5. A non-numeric num throws here
                                    // and is caught below, after lists has already been refilled,
                                    // so the badge and broadcast are skipped.
                                    int number = 0;
                                    for(int i = 0 ;i<lists.size();i++){
                                        SchoolCarListVo.GoodsBean bean = lists.get(i);
                                        int temp = Integer.parseInt(bean.getNum());
                                        number += temp;
                                    }

                                    //添加角标
                                    if(qBadgeView==null){
                                        qBadgeView = new QBadgeView(SchoolMainActivity.this);
                                        qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                                        qBadgeView.setGravityOffset(17,0,true);
                                        qBadgeView.setBadgeTextSize(10,true);
                                        qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(3));
                                    }
                                    qBadgeView.setBadgeNumber(number);

                                    // Sends the same total to receivers registered for the
                                    // "cartchange" action.
                                    Intent intent = new Intent("cartchange");
                                    intent.putExtra("num",number);
                                    sendBroadcast(intent);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }
}
