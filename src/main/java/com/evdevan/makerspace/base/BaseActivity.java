package com.evdevan.makerspace.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.City;
import com.evdevan.university.universityofmicro.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of every screen.
 * <p>
 * Subclasses call only {@link #setContentView(int)} from onCreate. It puts the layout under the
 * shared title bar (layout_base_title: tv_left back, tv_middle title, tv_right right text; the bar
 * stays hidden until a title, back or right text is set), or, for a main screen
 * ({@link #isMainActivity()} true), straight into android.R.id.content. Then it runs
 * initIntent → initView → initData → initLisener.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements View.OnClickListener, BaseHelper.Host {

    public interface OnRightClickLisener {
        void rightClick();
    }

    public interface OnBackClickLisener {
        void backClick();
    }

    public interface OnTimeFinish {
        void timeFinish();
    }

    public interface OnCountFinishLisener {
        void onCountFinish(TextView tv_number);
    }

    /**
     * json holds today's delivery slots, dataJson the slots of every later day; each entry has
     * "dmnr".
     */
    public interface OnChangeDateTimeLisener {
        void onChangeClick(JSONArray json, JSONArray dataJson);
    }

    public interface OnLocaltionCallBackLisener {
        void onLocation(BDLocation location);
    }

    /**
     * Created in onCreate, so it is ready before setContentView runs the template.
     */
    protected PreferenceConfig preferenceConfig;
    /**
     * The title bar's right text; null on a main screen.
     */
    protected TextView tv_right;
    private TextView tv_left;
    private final BaseHelper helper = new BaseHelper(this);
    private LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceConfig = new PreferenceConfig(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isMainActivity()) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(R.layout.layout_base_title);
            tv_right = helper.bindTitleBar(getWindow().getDecorView());
            tv_left = (TextView) findViewById(R.id.tv_left);
            tv_left.setOnClickListener(this);
            FrameLayout content = (FrameLayout) findViewById(R.id.fl_base_content);
            getLayoutInflater().inflate(layoutResID, content, true);
        }
        initIntent();
        initView();
        initData();
        initLisener();
    }

    /**
     * Reads the starting intent; runs before initView.
     */
    protected void initIntent() {
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initLisener();

    /**
     * True for the four host screens (no title bar, the layout sits directly in the window's
     * content FrameLayout).
     */
    protected boolean isMainActivity() {
        return false;
    }

    /**
     * Handles the base's own click target: tv_left closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    // ------------------------------------------------------------------ title bar

    public void setMiddleTitle(String title) {
        helper.setMiddleTitle(title);
    }

    /**
     * Shows the back text; a tap closes the screen.
     */
    public void setBackEnable() {
        helper.setTitleVisible(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the back text; a tap calls listener.backClick() instead of closing the screen.
     */
    public void setBackEnable(final OnBackClickLisener listener) {
        helper.setTitleVisible(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.backClick();
            }
        });
    }

    public void setRight(String text) {
        helper.setRight(text);
    }

    public void setRightClick(OnRightClickLisener listener) {
        helper.setRightClick(listener);
    }

    // ------------------------------------------------------------------ toasts and dialogs

    public void showToast(String message) {
        T.showShort(this, message);
    }

    public void showToast(int resId) {
        T.showShort(this, getString(resId));
    }

    /**
     * Shows the loading dialog; does nothing when it is already showing. Main thread only.
     */
    public void showLoadDialog() {
        helper.showLoadDialog(this);
    }

    /**
     * Closes the loading dialog; safe to call when it is not showing or was never created.
     */
    public void dismissDialog() {
        helper.dismissDialog();
    }

    // ------------------------------------------------------------------ user

    /**
     * True when NO user is logged in (no token stored); callers then open the login screen.
     */
    public boolean isLogin() {
        return "".equals(preferenceConfig.getToken());
    }

    /**
     * Asks the server for the merchant's review state (GET_USER_STATE_INFO, reply
     * {"sta","user":{"state"}}), stores it and tells the user where the review stands.
     */
    public void getUserState() {
        helper.getUserState(this.<String>bindToLifecycle(), preferenceConfig);
    }

    // ------------------------------------------------------------------ dates and timers

    /**
     * 周日 … 周六 for the calendar's day of week.
     */
    public String getWeekByCal(Calendar calendar) {
        return DeliveryDateUtil.getWeekByCal(calendar);
    }

    /**
     * Emits a date picker to the subscriber, which attaches its listener, and then shows it.
     */
    public Observable<DatePicker> dateTimeDialog() {
        final DatePicker picker = new DatePicker(this);
        return Observable.just(picker).doAfterTerminate(new Action0() {
            @Override
            public void call() {
                picker.show();
            }
        });
    }

    /**
     * Counts the code button down from seconds ("n秒后重发", one step a second). At zero the
     * button gets its text back and listener.timeFinish() runs. The count stops with the screen.
     */
    public void startTimer(Activity activity, int seconds, TextView tv, OnTimeFinish listener) {
        BaseHelper.startTimer(this.<Long>bindUntilEvent(ActivityEvent.DESTROY), seconds, tv, listener);
    }

    /**
     * Shows "n秒" on tv, one step a second; at zero listener.onCountFinish(tv) sets the final
     * text. The count stops with the screen.
     */
    public void countDown(int seconds, final TextView tv, final OnCountFinishLisener listener) {
        BaseHelper.countDown(this.<Long>bindUntilEvent(ActivityEvent.DESTROY), seconds, tv, "%d秒", new Action0() {
            @Override
            public void call() {
                listener.onCountFinish(tv);
            }
        });
    }

    /**
     * DaPeng delivery slots (DAPENG_SELECT_DATE_TIME with "shopid" = DapengMarketActivity.shopId;
     * reply {"sta", "result": today's slots, "result2": later days' slots}). A deliveryDate chosen
     * before is shown again in both time rows; the slot arrays go to the listener.
     */
    public void getDaPengDateTime(TextView selfDateTv, TextView expressDateTv, String deliveryDate,
                                  final OnChangeDateTimeLisener listener) {
        if (!TextUtils.isEmpty(deliveryDate)) {
            selfDateTv.setText(deliveryDate);
            expressDateTv.setText(deliveryDate);
        }
        Map<String, String> map = new HashMap<>();
        map.put("shopid", DapengMarketActivity.shopId);
        helper.post(this.<String>bindToLifecycle(), ApiConfig.DAPENG_SELECT_DATE_TIME, map, new BaseHelper.OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) throws Exception {
                listener.onChangeClick(json.getJSONArray("result"), json.getJSONArray("result2"));
            }
        });
    }

    // ------------------------------------------------------------------ places

    /**
     * Province → city → county data for the address picker, read from the asset province.json
     * off the main thread and delivered on it.
     */
    public Observable<ArrayList<Province>> cityDialog() {
        return Observable.just("province.json").observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<Province>>() {
                    @Override
                    public ArrayList<Province> call(String name) {
                        return new Gson().fromJson(readAsset(name), new TypeToken<ArrayList<Province>>() {
                        }.getType());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ArrayList<Province>>bindToLifecycle());
    }

    /**
     * The cities of the city picker, sorted by pinyin, read from the asset cities.json
     * ({"name", "pinyin"} entries) off the main thread and delivered on it. The server has no
     * city list.
     */
    public Observable<ArrayList<City>> getAllCities() {
        return Observable.just("cities.json").observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<City>>() {
                    @Override
                    public ArrayList<City> call(String name) {
                        return new Gson().fromJson(readAsset(name), new TypeToken<ArrayList<City>>() {
                        }.getType());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ArrayList<City>>bindToLifecycle());
    }

    private String readAsset(String name) {
        try {
            InputStream in = getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the Baidu location client (bd09ll coordinates, a fix every 2 s) and hands the first
     * usable fix to listener on the main thread; the client then stops. It also stops with the
     * screen.
     */
    public void getLocation(final OnLocaltionCallBackLisener listener) {
        if (locationClient != null) {
            locationClient.stop();
        }
        final LocationClient client = new LocationClient(getApplicationContext());
        locationClient = client;
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                if (location != null && BDLocation.TypeServerError != location.getLocType()
                        && BDLocation.TypeCriteriaException != location.getLocType()
                        && BDLocation.TypeNetWorkException != location.getLocType()) {
                    client.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocation(location);
                        }
                    });
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        client.setLocOption(option);
        client.start();
    }

    // ------------------------------------------------------------------ sharing

    /**
     * Web page share content for ShareAction.withMedia; an empty thumbUrl uses the app icon.
     */
    public UMWeb shareUrl(String url, String title, String description, String thumbUrl) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        if (TextUtils.isEmpty(thumbUrl)) {
            web.setThumb(new UMImage(this, R.mipmap.ic_launcher));
        } else {
            web.setThumb(new UMImage(this, thumbUrl));
        }
        return web;
    }

    // ------------------------------------------------------------------ navigation bar

    /**
     * True when the screen has a software navigation bar (the real display is larger than the
     * area given to the app).
     */
    public boolean isNavigationBarExists() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0;
    }

    /**
     * Height of the navigation bar in pixels, 0 when the system does not define it.
     */
    public int getNavigationBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
