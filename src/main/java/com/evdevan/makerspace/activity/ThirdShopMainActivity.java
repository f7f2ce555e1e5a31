/*
 * Hosts a shop's bottom-tab screen with home, cart and mine fragments, plus a classify fragment
 * only when the intent's wstorecategory is "1". It switches tabs by hiding the current fragment
 * and showing the chosen one. Intent extras are copied into static fields so other code can read
 * the shop id, place and name, and a static reference to the live instance is kept. getCartList
 * posts the user and shop ids off the main thread, refills the shared static cart list, and sets
 * the cart-tab badge and a "cartchange" broadcast to the item total. Tab positions shift by one
 * when the classify tab is present.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.ThirdCarFragment;
import com.evdevan.makerspace.fragment.ThirdClassifyFragment;
import com.evdevan.makerspace.fragment.ThirdHomeFragment;
import com.evdevan.makerspace.fragment.ThirdMineFragment;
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

public class ThirdShopMainActivity extends BaseActivity {


    private LinearLayout container;
    private MyNavigationView bnv_home;
    /**
     * Each tab switch hides this fragment first and then points it at the newly shown one, so it
     * must name a fragment already added to the container.
     */
    private Fragment currentFragment;//当前fragment
    private ThirdHomeFragment thirdHomeFragment;
    private ThirdCarFragment thirdCarFragment;
    private ThirdClassifyFragment thirdClassifyFragment;
    private ThirdMineFragment thirdMineFragment;
    /**
     * Static, so it is shared by every instance and overwritten by whichever instance ran
     * initIntent last.
     */
    public static String businessUid;//商家id

    /**
     * Cart items last loaded by getCartList, kept static so other screens can read them. It is
     * cleared and refilled on each successful load.
     */
    public static ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();
    private QBadgeView qBadgeView;
    public static String place;
    public static String shopName;
    /**
     * Only the value "1" counts: it adds the classify tab and moves cart to position 2 and mine to
     * 3. Any other value, or null, leaves three tabs with cart at 1 and mine at 2.
     */
    private String wstorecategory;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null when no instance is alive.
     */
    public static ThirdShopMainActivity activity;


    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected void initIntent() {
        // A missing extra leaves the matching field null.
        businessUid = getIntent().getStringExtra("microshopid");
        place = getIntent().getStringExtra("place");
        shopName = getIntent().getStringExtra("shopName");
        wstorecategory = getIntent().getStringExtra("wstorecategory");
    }

    @Override
    protected void initView() {
        String  fromdetail = getIntent().getStringExtra("fromdetail");
        bnv_home = (MyNavigationView) findViewById(R.id.bnv_home);
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<>();
        // The order in which beans are added fixes the positions that the navigation listener,
        // changeTab and the badge use.
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home,getString(R.string.index)));
        if("1".equals(wstorecategory)){
            homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes,getString(R.string.classz)));
        }
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_cart,getString(R.string.cart)));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me,getString(R.string.mine)));
        bnv_home.setLists(homeNavigationBeans);


        container = (LinearLayout) findViewById(R.id.container);

        thirdHomeFragment = ThirdHomeFragment.getInstance1();
        thirdCarFragment = ThirdCarFragment.getInstance1();
        thirdMineFragment = ThirdMineFragment.getInstance1();
        thirdClassifyFragment = ThirdClassifyFragment.getInstance1();

        //获取fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        //开始事务
        FragmentTransaction ft = fm.beginTransaction();
        // Home starts visible, so it is the first fragment hidden on any later switch.
        currentFragment = thirdHomeFragment;
        // The classify fragment is added but hidden, so its tab can later just show it without
        // another add.
        if("1".equals(wstorecategory)){
            //添加Fragment
            ft.add(R.id.content, thirdClassifyFragment);
            ft.hide(thirdClassifyFragment);
        }
        // All fragments are added in one transaction with only home shown, and the later switches
        // rely on them already being in R.id.content.
        ft.add(R.id.content, thirdHomeFragment).add(R.id.content, thirdCarFragment)
                .add(R.id.content, thirdMineFragment)
                .hide(thirdCarFragment).hide(thirdMineFragment)
                .show(thirdHomeFragment).commit();


        // Any non-null fromdetail value opens the cart directly. This second transaction hides
        // home, which the first commit made visible.
        if(fromdetail != null){
            //获取fragment管理器
            FragmentManager fm2 = getSupportFragmentManager();
            //开始事务
            FragmentTransaction ft2 = fm2.beginTransaction();
            ft2.hide(currentFragment);
            ft2.show(thirdCarFragment);
            ft2.commit();
            currentFragment = thirdCarFragment;

            // 有分类页时购物车是第三个标签
            if("1".equals(wstorecategory)){
                // The cart sits at position 2 when the classify tab exists and at 1 otherwise.
                bnv_home.setSelectedItem(2);
            }else{
                bnv_home.setSelectedItem(1);
            }
        }


        // Loads the cart at startup so the badge shows the count before the user opens the cart
        // tab.
        getCartList();
    }


    /**
     * 切换至购物车
     */
    public void changeTab() {
        //获取fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        //开始事务
        FragmentTransaction ft = fm.beginTransaction();
        //隐藏当前fragment
        ft.hide(currentFragment);
        //显示新的fragment
        ft.show(thirdCarFragment);
        // commitAllowingStateLoss lets the switch run even after the activity state is saved, at
        // the cost of the switch possibly being lost on restore.
        currentFragment = thirdCarFragment;
        //提交事务
        ft.commitAllowingStateLoss();
        if("1".equals(wstorecategory)){
            bnv_home.setSelectedItem(2);
        }else{
            bnv_home.setSelectedItem(1);
        }

    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static handle is set before the layout is built.
        activity = this;
        Util.setWindowImmersiveState(this);
        setContentView(R.layout.activity_new_shopdetail);

        // A bottom margin equal to the navigation bar height keeps the container above the system
        // bar. This relies on container being assigned by initView, and the cast requires its
        // parent to be a FrameLayout.
        if (isNavigationBarExists()) {
            int navigationBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = navigationBarHeight;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points to this instance, so a newer instance
        // that already replaced it keeps its reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public void getCartList(){
        // observeOn(Schedulers.io()) sits before map, so the blocking POST runs on an IO thread
        // and only onNext runs on the main thread.
        Observable.just(ApiConfig.URL_THIRD_CAR_LIST)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Network or JSON errors are printed and null is emitted, so failures
                        // reach onNext as null rather than onError.
                        JSONObject result = null;
                        try {
                            HashMap<String,String> params = new HashMap<>();
                            params.put("uid",preferenceConfig.getUid());
                            params.put("business_uid",businessUid);
                            result = new JSONObject(OkHttpClientManager.post(s,params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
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
                    public void onNext(JSONObject result) {
                        try {
                            // A null result, or any sta other than "1", leaves the list, badge and
                            // broadcast untouched.
                            if(result!=null){
                                String sta = result.getString("sta");
                                if("1".equals(sta)){
                                    Gson gson = new Gson();
                                    SchoolCarListVo schoolCarListVo = gson.fromJson(result.toString(), SchoolCarListVo.class);
                                    ArrayList<SchoolCarListVo.GoodsBean> goods = schoolCarListVo.getGoods();
                                    // Clearing before adding makes the list mirror the server. A
                                    // response without goods empties it.
                                    lists.clear();
                                    if (goods != null) {
                                        lists.addAll(goods);
                                    }

                                    // Sums quantities, so two goods with num "2" and "3" give a
                                    // badge of 5. A num that is not an integer throws into the
                                    // catch below, which skips the badge and broadcast for that
                                    // load.
                                    int  number = 0;
                                    for(int  i = 0 ; i<lists.size() ;i++){
                                        SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
                                        number +=  Integer.parseInt(goodsBean.getNum());
                                    }
                                    // The badge is created once and bound to the cart tab, at
                                    // index 2 with the classify tab and 1 without it. Later loads
                                    // only change its number.
                                    if (qBadgeView == null) {
                                        qBadgeView = new QBadgeView(ThirdShopMainActivity.this);
                                        qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                                        qBadgeView.setBadgeTextSize(10, true);
                                        if("1".equals(wstorecategory)){
                                            qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(2));
                                            qBadgeView.setGravityOffset(25, 0, true);
                                        }else{
                                            qBadgeView.setGravityOffset(40, 0, true);
                                            qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(1));
                                        }
                                    }
                                    qBadgeView.setBadgeNumber(number);
                                    // Tells listeners the new cart total under the extra "num".
                                    Intent intent = new Intent("cartchange");
                                    intent.putExtra("num",number);
                                    sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //菜单监听事件
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new MyNavigationView.OnNavigationItemSelectedListener() {



        @Override
        public boolean onNavigationItemSelected(HomeNavigationBean item, int position) {
            // Stays true for every handled position, including a position that switches nothing.
            boolean isSelected = true;
            //获取fragment管理器
            FragmentManager fm = getSupportFragmentManager();
            //开始事务
            FragmentTransaction ft = fm.beginTransaction();
            // With wstorecategory "1", positions 0..3 map to home, classify, cart, mine.
            // Otherwise, 0..2 map to home, cart, mine.
            switch (position) {
                //第一个按钮被点击了
                case 0:
                    if (thirdHomeFragment == null) {
                        thirdHomeFragment = ThirdHomeFragment.getInstance();
                    }
                    //隐藏当前fragment
                    ft.hide(currentFragment);
                    //显示新的fragment
                    ft.show(thirdHomeFragment);
                    currentFragment = thirdHomeFragment;
                    //提交事务
                    ft.commitAllowingStateLoss();
                    break;
                case 1:
                    if ("1".equals(wstorecategory)){
                        if (thirdClassifyFragment == null) {
                            thirdClassifyFragment = ThirdClassifyFragment.getInstance();
                        }
                        //隐藏当前fragment
                        ft.hide(currentFragment);
                        //显示新的fragment
                        ft.show(thirdClassifyFragment);
                        currentFragment = thirdClassifyFragment;
                        //提交事务
                        ft.commitAllowingStateLoss();
                    }else{
                        if (thirdCarFragment == null) {
                            thirdCarFragment = ThirdCarFragment.getInstance();
                        }
                        //隐藏当前fragment
                        ft.hide(currentFragment);
                        //显示新的fragment
                        ft.show(thirdCarFragment);
                        currentFragment = thirdCarFragment;
                        //提交事务
                        ft.commitAllowingStateLoss();
                    }
                    break;
                case 2:
                    if ("1".equals(wstorecategory)){
                        if (thirdCarFragment == null) {
                            thirdCarFragment = ThirdCarFragment.getInstance();
                        }
                        //隐藏当前fragment
                        ft.hide(currentFragment);
                        //显示新的fragment
                        ft.show(thirdCarFragment);
                        currentFragment = thirdCarFragment;
                        //提交事务
                        ft.commitAllowingStateLoss();
                    }else{
                        if (thirdMineFragment == null) {
                            thirdMineFragment = ThirdMineFragment.getInstance();
                        }
                        //隐藏当前fragment
                        ft.hide(currentFragment);
                        //显示新的fragment
                        ft.show(thirdMineFragment);
                        currentFragment = thirdMineFragment;
                        //提交事务
                        ft.commitAllowingStateLoss();
                    }
                    break;
                // With only three tabs this position does nothing, but the method still returns
                // true.
                case 3:
                    if ("1".equals(wstorecategory)){
                        if(thirdMineFragment == null){
                            thirdMineFragment = ThirdMineFragment.getInstance();
                        }
                        //隐藏当前fragment
                        ft.hide(currentFragment);
                        //显示新的fragment
                        ft.show(thirdMineFragment);
                        currentFragment = thirdMineFragment;
                        //提交事务
                        ft.commitAllowingStateLoss();
                    }
                    break;
                default:
                    // Positions outside 0..3 report the item as not selected.
                    isSelected = false;
                    break;
            }
            return isSelected;
        }
    };

}
