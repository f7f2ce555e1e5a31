/*
 * Hosts a shop market screen with a five-entry bottom navigation bar: four entries switch between
 * fragments, which are all added once to R.id.content and then toggled with hide and show, and the
 * middle entry opens DaPengFreeCartQrCodeActivity. initData copies shop details from the launching
 * Intent into static fields that other code can read, builds the bar, restores or creates the
 * fragments, and starts a cart request. That request runs on an IO thread. Its result is handled
 * on the main thread, where it refills the static cart list, sets a badge on the cart entry and
 * broadcasts the new item count.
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
import com.evdevan.makerspace.fragment.DaPengCarFragment;
import com.evdevan.makerspace.fragment.DaPengClassifyFragment;
import com.evdevan.makerspace.fragment.DaPengHomeFragment;
import com.evdevan.makerspace.fragment.DaPengMineFragment;
import com.evdevan.makerspace.fragment.DaPengQrCodeFragment;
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

public class DapengMarketActivity extends BaseActivity {

    private DaPengHomeFragment homeFragment;
    private DaPengClassifyFragment classifyFragment;
    private DaPengCarFragment carFragment;
    private DaPengMineFragment mineFragment;
    private DaPengQrCodeFragment qrCodeFragment;
    private LinearLayout container;
    private Fragment currentFragment;


    /**
     * Shared cart contents from the last successful cart response. getCartList clears and refills
     * it in place, so any holder of this reference sees the update.
     */
    public static ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();// 从服务器获取的购物车数据


    /**
     * Shop identity shared through static fields; it survives across instances and is sent as
     * "shopid" in the cart request.
     */
    public static String shopId = "";

    public static String place = "";
    public static String shopName = "";
    /**
     * Assigned from the Intent without a presence check, so it becomes null when the launching
     * Intent lacks "shoppackmoney".
     */
    public static String shopPackMoney = "";

    private MyNavigationView bnv_home;

    /**
     * Created lazily on the first successful cart response and then reused, so the badge is bound
     * to the cart entry only once.
     */
    private QBadgeView qBadgeView;

    /**
     * Set in onResume, so it points at the most recently resumed instance; onDestroy clears it
     * again for that instance.
     */
    public static DapengMarketActivity activity;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowImmersiveState(this);
        setContentView(R.layout.market_activity_main);
        // Moves the container up by the system navigation bar height so its bottom content is not
        // drawn beneath that bar. This relies on initView having assigned container before this
        // point.
        if (isNavigationBarExists()) {
            int navigationBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = navigationBarHeight;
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
    protected void initView() {
        container = (LinearLayout) findViewById(R.id.container);
    }

    @Override
    protected void initData() {

        // Each of these three extras overwrites its static field only when present; otherwise the
        // value left by an earlier launch is kept.
        if (getIntent().hasExtra("place")) {

            place = getIntent().getStringExtra("place");
        }
        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getStringExtra("shopid");
        }
        if(getIntent().hasExtra("shopname")){
            shopName = getIntent().getStringExtra("shopname");
        }
        shopPackMoney=getIntent().getStringExtra("shoppackmoney");

        String from = getIntent().getStringExtra("from");
        String fromdetail=getIntent().getStringExtra("fromdetail");

        // The response is delivered through the main-thread scheduler, so onNext runs after this
        // method returns, by which time bnv_home below has been assigned.
        getCartList();


        bnv_home = (MyNavigationView) findViewById(R.id.bnv_home);
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<>();
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home, "首页"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes, "分类"));
        homeNavigationBeans.add(new HomeNavigationBean(R.mipmap.bottom_code, "自由购"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_cart, "购物车"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me, "我的"));
        // The order of this list fixes the positions used elsewhere: 0 home, 1 classify, 2 QR
        // code, 3 cart, 4 mine. The listener switch, setSelectedItem(3) and the badge target index
        // 3 all depend on it.
        bnv_home.setLists(homeNavigationBeans);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager already holds the tagged fragments, so they are
        // looked up again rather than added a second time. The "home" tag serves as the marker for
        // that case.
        Fragment restoredHome = fm.findFragmentByTag("home");
        if (restoredHome != null) {
            homeFragment = (DaPengHomeFragment) restoredHome;
            classifyFragment = (DaPengClassifyFragment) fm.findFragmentByTag("classify");
            carFragment = (DaPengCarFragment) fm.findFragmentByTag("car");
            mineFragment = (DaPengMineFragment) fm.findFragmentByTag("mine");
            qrCodeFragment = (DaPengQrCodeFragment) fm.findFragmentByTag("qrcode");
            // Home is the default, then the last visible fragment among classify, car and mine, in
            // that order, becomes current. For example, if car is the only one not hidden,
            // currentFragment ends up as carFragment.
            currentFragment = homeFragment;
            for (Fragment f : new Fragment[]{classifyFragment, carFragment, mineFragment}) {
                if (f != null && !f.isHidden()) {
                    currentFragment = f;
                }
            }
        } else {
        homeFragment = DaPengHomeFragment.getInstance(shopId);

        classifyFragment = DaPengClassifyFragment.getInstance(shopId);
        carFragment = DaPengCarFragment.getInstance();
        mineFragment = DaPengMineFragment.getInstance();
        qrCodeFragment = DaPengQrCodeFragment.newInstance("qrcode");
        FragmentTransaction ft = fm.beginTransaction();
        currentFragment = homeFragment;
        // All five fragments are added in one transaction and only home is left visible. The QR
        // code fragment is added hidden, and the navigation listener never shows it.
        ft.add(R.id.content, homeFragment, "home").add(R.id.content, classifyFragment, "classify").add(R.id.content, carFragment, "car").add(R.id.content, mineFragment, "mine").add(R.id.content, qrCodeFragment, "qrcode").hide(qrCodeFragment).hide(classifyFragment).hide(mineFragment).hide(carFragment).show(homeFragment).commit();
        }

        // Any non-null "from" value opens the QR code screen straight away, on top of this one.
        if (from != null) {
            Intent intent = new Intent(this, DaPengFreeCartQrCodeActivity.class);
            startActivity(intent);
        }

        // Opening with a "fromdetail" extra switches to the cart tab and highlights entry 3 to
        // match it.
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

    /**
     * Maps a bar position to a tab switch. Positions 0, 1, 3 and 4 hide the current fragment, show
     * the target and return true. Position 2 returns false and leaves currentFragment unchanged.
     */
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new MyNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(HomeNavigationBean item, int position) {
            boolean flag = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = DaPengHomeFragment.getInstance(shopId);
                    }
                    // Hiding and showing happen in one transaction, so only one tab is visible at
                    // a time. commitAllowingStateLoss keeps a tap that arrives after state has
                    // been saved from throwing.
                    ft.hide(currentFragment);
                    ft.show(homeFragment);
                    currentFragment = homeFragment;
                    ft.commitAllowingStateLoss();
                    flag = true;
                    break;
                case 1:
                    if (classifyFragment == null) {

                        classifyFragment = DaPengClassifyFragment.getInstance(shopId);
                    }
                    ft.hide(currentFragment);
                    ft.show(classifyFragment);
                    currentFragment = classifyFragment;
                    ft.commitAllowingStateLoss();
                    flag = true;
                    break;
                case 2:
                    // No transaction is committed for this entry, and the visible fragment stays
                    // as it was.
                    Intent intent = new Intent(DapengMarketActivity.this, DaPengFreeCartQrCodeActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    if (carFragment == null) {
                        carFragment = DaPengCarFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(carFragment);
                    currentFragment = carFragment;
                    ft.commitAllowingStateLoss();
                    flag = true;

                    break;
                case 4:
                    if (mineFragment == null) {
                        mineFragment = DaPengMineFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(mineFragment);
                    currentFragment = mineFragment;
                    ft.commitAllowingStateLoss();
                    flag = true;
                    break;
            }
            return flag;
        }
    };


    /**
     * 获取购物车
     */
    public void getCartList() {
        // The URL is emitted and the blocking POST in map runs on the IO scheduler. Any exception
        // becomes a null result. onError and onCompleted do nothing, so failures leave the cart
        // and badge unchanged.
        Observable.just(ApiConfig.URL_DAPENG_CAR_LIST).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("shopid", shopId);
                            // The request carries the stored user id and the current static
                            // shopId.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            jsonObject = null;
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    // The list is updated only when "sta" is "1"; any other status, or a null
                    // result, changes nothing.
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        Gson gson = new Gson();
                        SchoolCarListVo listVo = gson.fromJson(jsonObject.toString(), SchoolCarListVo.class);
                        ArrayList<SchoolCarListVo.GoodsBean> list = listVo.getGoods();
                        // Cleared before adding. If getGoods returns null, the cart is treated as
                        // empty.
                        lists.clear();
                        if (list != null) {
                            lists.addAll(list);
                        }
                        // The badge shows total quantity, not the number of distinct goods. For
                        // example, items with num "2" and "3" give 5. A non-numeric num throws;
                        // the catch below swallows it after lists has already been refilled, but
                        // before the badge and broadcast are updated.
                        int num = 0;
                        for (int i = 0; i < lists.size(); i++) {
                            SchoolCarListVo.GoodsBean bean = lists.get(i);
                            num += Integer.parseInt(bean.getNum());
                        }
                        if (qBadgeView == null) {
                            qBadgeView = new QBadgeView(DapengMarketActivity.this);
                            qBadgeView.setBadgeBackgroundColor(0xFFA52E28);
                            qBadgeView.setBadgeTextSize(10, true);
                            qBadgeView.setGravityOffset(17, 0, true);
                            // Index 3 is the cart entry, by the order of the navigation list built
                            // in initData.
                            qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(3));
                        }
                        qBadgeView.setBadgeNumber(num);

                        // 刷新购物车
                        Intent updateCartIntent = new Intent("cartchange");
                        updateCartIntent.putExtra("num", num);
                        // Sends the "cartchange" broadcast with the total under "num", so
                        // receivers can refresh without reading lists themselves.
                        sendBroadcast(updateCartIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
