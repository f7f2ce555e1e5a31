/*
 * Hosts the main screen: a five-item bottom navigation that switches among home, orders and mine
 * fragments, a floating demand button, and some background work. onCreate registers two broadcast
 * receivers, binds the print service, builds the views and fragments, then reports the OS version
 * and applies the stored client state through changeClient. Navigation taps hide currentFragment
 * and show the target, or open the login or recommend screens instead. The printer status receiver
 * turns status bits into a toast, and getAppVersion asks the server for a newer build. The static
 * mainActivity lets other classes reach the running instance, and onDestroy undoes the binding and
 * receivers.
 */
package com.evdevan.makerspace.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.AppUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.MineFragment;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.fragment.NewOrdersFragment;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.makerspace.widget.MyNavigationView;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import versionchecklib.v2.AllenVersionChecker;
import versionchecklib.v2.builder.DownloadBuilder;
import versionchecklib.v2.builder.UIData;
import versionchecklib.v2.callback.ForceUpdateListener;

public class MainActivity extends BaseActivity {
    /**
     * Request code the status receiver filters on; only status broadcasts tagged with this value
     * produce a toast.
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
    public static MainActivity mainActivity;
    /**
     * Set when the print service connects and cleared when it disconnects, so it is null until
     * binding completes.
     */
    public GpService gpService = null;
    private PrinterServiceConnection conn = null;
    private ImageView iv_remand;
    private RelativeLayout container;

    /**
     * Returns the static assigned in onCreate; it is null before the first onCreate.
     */
    public static Activity getMainActivithy() {
        return mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowImmersiveState(this);
        // Receivers and the service binding are set up before setContentView, so they are active
        // before any view exists; onDestroy undoes both.
        registerBroadcast();
        connection();
        setContentView(R.layout.activity_main);
        boolean is=  isNavigationBarExists();

        // container is assigned only in initView, so this block needs initView to have run by this
        // point. The bottom margin is set to the navigation bar height so the content sits above
        // the bar.
        if (is){
            int dow = getNavigationBarHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.bottomMargin = dow;
            container.setLayoutParams(params);

        }
        mainActivity = this;
        updateOsVersion();
        // changeClient uses bnv_home and iv_remand, and for client "2" all three fragments. It
        // must therefore come after initView and initData have filled those fields.
        changeClient(preferenceConfig.getClientState());
    }

    private void registerBroadcast() {
        // "device.real.status" carries printer status for mBroadcastReceiver. "com.cancle.update"
        // only stamps the time used to limit how often the optional update prompt appears.
        registerReceiver(mBroadcastReceiver, new IntentFilter("device.real.status"));
        registerReceiver(updateBroadcastReceiver, new IntentFilter("com.cancle.update"));
    }

    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later in
        // PrinterServiceConnection, so gpService stays null until then.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private MyNavigationView bnv_home;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
        bnv_home = (MyNavigationView) findViewById(R.id.bnv_home);
        // Order matters: the indexes 0 to 4 here are the positions the navigation listener
        // switches on, and index 2 is the item that changeClient relabels and hides.
        ArrayList<HomeNavigationBean> homeNavigationBeen = new ArrayList<>();
        homeNavigationBeen.add(new HomeNavigationBean(R.drawable.tab_home, "首页"));
        homeNavigationBeen.add(new HomeNavigationBean(R.drawable.tab_orders, "订单"));
        homeNavigationBeen.add(new HomeNavigationBean(R.drawable.tab_message, "发需求"));
        homeNavigationBeen.add(new HomeNavigationBean(R.drawable.tab_message, "推荐"));
        homeNavigationBeen.add(new HomeNavigationBean(R.drawable.tab_me, "我的"));
        bnv_home.setLists(homeNavigationBeen);
        iv_remand = (ImageView) findViewById(R.id.iv_remand);
        ImageView iv = (ImageView) findViewById(R.id.iv_remand);
        // setZ exists only from API 21, so the call is guarded; a Z of 100 draws the floating
        // button above its siblings.
        if (Build.VERSION.SDK_INT >= 21) {
            iv.setZ(100);
        }
        // Starts the update check; the request itself is delayed by three seconds.
        getAppVersion();
    }

    /**
     * Applies a client mode. "1" selects home and shows the demand item and the floating button.
     * "2" hides both, selects home and forces the home fragment visible. Any other value, empty
     * included, changes nothing.
     */
    public void changeClient(String client) {
        if ("1".equals(client)) {
            bnv_home.setSelectedItem(0);
            bnv_home.setItemText(2, "发需求");
            bnv_home.setItemVisibility(2, View.VISIBLE);
            iv_remand.setVisibility(View.VISIBLE);
        } else if ("2".equals(client)) {
            bnv_home.setItemText(2, "接单");
            bnv_home.setItemVisibility(2, View.GONE);
            iv_remand.setVisibility(View.GONE);
            bnv_home.setSelectedItem(0);
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            // Hides every other fragment, not just currentFragment, so home ends up the only
            // visible one whatever was showing. This dereferences every fragment field, so
            // initData must have set them all.
            transaction.hide(mainActivity.currentFragment).hide(mineFragment).hide(ordersListFragment).show(mainActivity.homeFragment).commit();
            currentFragment = homeFragment;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; its starting value of 0 makes the
     * first press always show the hint.
     */
    private long exitTimes;

    @Override
    protected void initData() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment restoredHome = fm.findFragmentByTag("home");
        // On restore, the FragmentManager already holds the fragments under their tags, so they
        // are looked up instead of added again. The static fields on the fragment classes are
        // pointed at the restored instances.
        if (restoredHome != null) {
            homeFragment = (NewHomeFragment) restoredHome;
            ordersListFragment = (NewOrdersFragment) fm.findFragmentByTag("order");
            mineFragment = (MineFragment) fm.findFragmentByTag("mine");
            NewOrdersFragment.fragment = ordersListFragment;
            MineFragment.fragment = mineFragment;
            currentFragment = homeFragment;
            // Whichever of orders or mine is still visible becomes currentFragment, otherwise
            // home, so later hide calls target the fragment actually on screen. If both were
            // visible, mine wins because it is checked last.
            for (Fragment f : new Fragment[]{ordersListFragment, mineFragment}) {
                if (f != null && !f.isHidden()) {
                    currentFragment = f;
                }
            }
        } else {
        homeFragment = NewHomeFragment.newInstance("Home");
        ordersListFragment = NewOrdersFragment.newInstance("order");
        mineFragment = MineFragment.newInstance("mine");

        FragmentTransaction ft = fm.beginTransaction();
        // All three fragments are added and hidden up front, so later switching is only hide and
        // show and each fragment keeps its state.
        ft.add(R.id.content, homeFragment, "home").
                add(R.id.content, ordersListFragment, "order").add(R.id.content, mineFragment, "mine").
                hide(homeFragment).hide(mineFragment).hide(ordersListFragment);
        // Both branches, and an empty client state, start on the home fragment.
        if ("1".equals(preferenceConfig.getClientState()) || TextUtils.isEmpty(preferenceConfig.getClientState())) {
            currentFragment = homeFragment;
        } else if ("2".equals(preferenceConfig.getClientState())) {

            currentFragment = homeFragment;
        }
        ft.show(currentFragment).commit();
        }
    }

    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        iv_remand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Client "2" only gets a notice; any other state, empty included, opens
                // SelectDemandTypeActivity.
                if ("2".equals(preferenceConfig.getClientState())) {
                    showToast("该功能尚未开通！");
                } else {
                    Intent intent = new Intent(MainActivity.this, SelectDemandTypeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public NewHomeFragment homeFragment;
    public Fragment currentFragment;
    public NewOrdersFragment ordersListFragment;
    private MineFragment mineFragment;
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new MyNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(HomeNavigationBean homeNavigationBean, int position) {
            // Stays false on every path that does not switch fragments: the login redirect, the
            // user-state check, and positions 2 and 3. The value is returned to MyNavigationView.
            boolean result = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = NewHomeFragment.newInstance("Home");
                    }
                    ft.hide(currentFragment);
                    ft.show(homeFragment);
                    currentFragment = homeFragment;
                    ft.commit();
                    result = true;
                    break;
                case 1:
                    // When isLogin() returns true, LoginAct is opened instead of switching tabs;
                    // position 4 uses the same check.
                    if (isLogin()) {
                        Intent intent = new Intent(MainActivity.this, LoginAct.class);
                        startActivity(intent);
                    } else {
                        // In client mode "2", any state other than "3" calls getUserState instead
                        // of showing the orders list.
                        if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                            getUserState();
                        } else {
                            if (ordersListFragment == null) {
                                ordersListFragment = NewOrdersFragment.newInstance("order");
                            }
                            ft.hide(currentFragment);
                            ft.show(ordersListFragment);
                            currentFragment = ordersListFragment;
                            ft.commit();
                            result = true;
                        }
                    }
                    break;
                case 2:
                    // Position 2 does nothing here; the demand action lives on iv_remand.
                    break;
                case 3:
                    // Opens RecommendActivity without changing the visible fragment.
                    Intent intent = new Intent(MainActivity.this, RecommendActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    if (isLogin()) {
                        Intent intent1 = new Intent(MainActivity.this, LoginAct.class);
                        startActivity(intent1);
                    } else {
                        if (mineFragment == null) {
                            mineFragment = MineFragment.newInstance("mine");
                        }
                        ft.hide(currentFragment);
                        ft.show(mineFragment);
                        currentFragment = mineFragment;
                        ft.commit();
                        result = true;
                    }
                    break;
            }
            return result;
        }

    };
    BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Records the current time as the last update time, so the optional prompt in
            // getAppVersion stays suppressed for the next 86400000 ms.
            preferenceConfig.setUpdateTime(System.currentTimeMillis());
        }
    };

    public void getAppVersion() {
        // The timer delays the request by three seconds. map runs the post on the io scheduler and
        // returns null on any failure. onNext runs on the main thread, where a null result is
        // ignored.
        Observable.timer(3, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<Long, JSONObject>() {
                    @Override
                    public JSONObject call(Long aLong) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            // Posts tok and uid; the body must parse as a JSON object whose
                            // "result" object holds content, url, version and bz.
                            jsonObject = new JSONObject(OkHttpClientManager.post(ApiConfig.APP_UPDATE_VERSION, params));
                        } catch (Exception e) {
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
                if (jsonObject != null) {
                    try {
                        JSONObject object = jsonObject.getJSONObject("result");
                        String content = object.getString("content");
                        String url = object.getString("url");
                        final String version = object.getString("version");
                        String bz = object.getString("bz");
                        // bz "0" marks an optional update. It is shown when the version strings
                        // differ, at most once per 86400000 ms (24 × 3600 × 1000) since the stored
                        // update time, and not when the server version is lower. Any other bz
                        // shows the dialog whenever the strings differ, with no time or order
                        // check.
                        if ("0".equals(bz)) {
                            String appVersionName = AppUtils.getAppVersionName(MainActivity.this);
                            if (!appVersionName.equals(version)) {
                                long update_time = preferenceConfig.getUpdateTime();
                                // prompt at most once a day
                                if (System.currentTimeMillis() - update_time >= 86400000L) {
                                    try {
                                        // The first three dot-separated parts are compared in
                                        // order. For example, server "1.0.3" against local "1.0.5"
                                        // is lower, so there is no prompt. A missing or non-numeric
                                        // part reached before a difference throws, and the prompt
                                        // still shows.
                                        String[] service_vs = version.split("\\.");
                                        String[] local_vs = appVersionName.split("\\.");
                                        int cmp = 0;
                                        for (int i = 0; i < 3 && cmp == 0; i++) {
                                            int s = Integer.parseInt(service_vs[i]);
                                            int l = Integer.parseInt(local_vs[i]);
                                            cmp = s < l ? -1 : (s > l ? 1 : 0);
                                        }
                                        if (cmp < 0) {
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DownloadBuilder builder = AllenVersionChecker
                                            .getInstance()
                                            .downloadOnly(crateUIData(url, content));
                                    builder.setShowDownloadingDialog(true);
                                    builder.setForceRedownload(true);
                                    builder.excuteMission(MainActivity.this);
                                }
                            }
                        } else {
                            String appVersionName = AppUtils.getAppVersionName(MainActivity.this);
                            if (!appVersionName.equals(version)) {
                                DownloadBuilder builder = AllenVersionChecker
                                        .getInstance()
                                        .downloadOnly(crateUIData(url, content));
                                builder.setShowDownloadingDialog(true);
                                builder.setForceRedownload(true);
                                builder.setForceUpdateListener(new ForceUpdateListener() {
                                    @Override
                                    public void onShouldForceUpdate() {

                                    }
                                });
                                builder.excuteMission(MainActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog data from a fixed title, the server's download url and its content text as
     * the body.
     */
    private UIData crateUIData(String url, String content) {
        UIData uiData = UIData.create();
        uiData.setTitle("有新版本更新！");
        uiData.setDownloadUrl(url);
        uiData.setContent(content);
        return uiData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding and both receivers set up in onCreate.
        if (conn != null) {
            unbindService(conn);
        }
        if (this.mBroadcastReceiver != null) {
            this.unregisterReceiver(this.mBroadcastReceiver);
        }
        if (updateBroadcastReceiver != null) {
            unregisterReceiver(updateBroadcastReceiver);
        }
    }


    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stub.asInterface turns the raw binder into the AIDL proxy used for the port calls.
            gpService = GpService.Stub.asInterface(service);
            PortParamDataBase database = new PortParamDataBase(MainActivity.this);
            // Reads the saved port settings for printer id "0". The port is reopened only when a
            // Bluetooth address is stored and the port type equals 4. Closing first drops any
            // earlier connection on port 0 before the reopen.
            PortParameters mPortParam = database.queryPortParamDataBase(String.valueOf(0));
            if (!TextUtils.isEmpty(mPortParam.getBluetoothAddr()) && mPortParam.getPortType() == 4){
                try {
                    gpService.closePort(0);
                    gpService.openPort(0, mPortParam.getPortType(),
                            mPortParam.getBluetoothAddr(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("device.real.status")) {
                // The default of -1 never equals the request code, so broadcasts without one are
                // ignored.
                int requestCode = intent.getIntExtra("action.printer.request_code", -1);
                if (requestCode == MAIN_QUERY_PRINTER_STATUS) {
                    // A missing status defaults to 16, which sets only the 0x10 bit and reports a
                    // query timeout.
                    int status = intent.getIntExtra("action.printer.real.status", 16);

                    String str;
                    // 0 means no flag is set. Otherwise each set bit appends its label in bit
                    // order, so status 3 reports offline and out of paper together.
                    if (status == 0) {
                        str = "打印机正常";
                    } else {
                        str = "打印机 ";

                        if ((byte) (status & 1) > 0) {
                            str += "脱机";
                        }

                        if ((byte) (status & 2) > 0) {
                            str += "缺纸";
                        }

                        if ((byte) (status & 4) > 0) {
                            str += "打印机开盖";
                        }

                        if ((byte) (status & 8) > 0) {
                            str += "打印机出错";
                        }

                        if ((byte) (status & 0x10) > 0) {
                            str += "查询超时";
                        }
                    }

                    showToast("打印机：0 状态：" + str);
                }
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Forwards onRestart to the orders fragment each time the activity comes back from
        // stopped; ordersListFragment must be non-null here.
        ordersListFragment.onRestart();
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    public void updateOsVersion() {
        // Posts tok, uid and phone "0" to UPDATE_OSVERSION. The response is ignored, and a failure
        // only prints a stack trace.
        Observable.just(ApiConfig.UPDATE_OSVERSION).compose(bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            params.put("phone", "0");
                            jsonObject = new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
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
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 3000 ms finish the activity; a slower second press shows the
            // hint again and restarts the window. Returning true consumes the back key, so the
            // default handling never runs.
            if (System.currentTimeMillis() - exitTimes > 3000) {
                showToast("再按一次退出程序");
                exitTimes = System.currentTimeMillis();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
