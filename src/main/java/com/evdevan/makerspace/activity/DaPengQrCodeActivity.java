/*
 * Camera scanner that treats a scanned code in one of two ways, chosen by the "code" intent extra.
 * In "qrcode" mode the scanned text opens the order detail screen. In "cart" mode the code is used
 * as a product barcode: the product is looked up, its name and price are shown through the delayed
 * handler, and on success it is added to the free cart and the cart badge is raised by one. In
 * cart mode the badge first gets its count from the server when the screen opens. Scanning is
 * paused during a cart request and resumed when it ends, and the camera follows onStart/onStop.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengQrCodeActivity extends BaseActivity {
    private ZBarView zxingview;
    private long touchTime;
    /**
     * Static reference to the latest instance, assigned in onCreate so other code can reach this
     * screen.
     */
    public static Activity activity;
    /**
     * Scan mode read in initIntent: "qrcode", "cart", or anything else, which only shows a toast
     * when a scan succeeds.
     */
    private String code;
    private ImageView iv_cart_num;
    /**
     * Created lazily by whichever request succeeds first, then reused so later counts update the
     * same badge.
     */
    private QBadgeView qBadgeView;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = (JSONObject) msg.obj;

                if (json != null && "1".equals(json.getString("sta"))) {
                    showToast(json.getJSONObject("list").getString("spmc") + "\n\uffe5" + json.getJSONObject("list").getString("price"));
                } else {
                    showToast(json.getString("err"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_qrcode);
        setBackEnable();
        setMiddleTitle("二维码/条码");
    }

    @Override
    protected void initIntent() {
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initView() {
        zxingview = findViewById(R.id.zxingview);
        iv_cart_num = findViewById(R.id.iv_cart_num);
        RelativeLayout rr_free_cart = findViewById(R.id.rr_free_cart);
        // In "qrcode" mode the cart button is hidden; in "cart" mode the badge is loaded with the
        // current cart count.
        if ("qrcode".equals(code)) {
            rr_free_cart.setVisibility(View.GONE);
        } else if ("cart".equals(code)) {
            getDaPengFreeCartNum();
        }
    }

    @Override
    protected void initData() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initLisener() {
        zxingview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are throttled so spotting restarts at most once per second. For example,
                // touches at 0 ms and 600 ms restart it once, and a touch at 1200 ms restarts it
                // again. Returning false leaves the touch unconsumed.
                if ((System.currentTimeMillis() - touchTime) > 1000) {
                    zxingview.startSpotDelay(500);
                    touchTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        iv_cart_num.setOnClickListener(this);

        zxingview.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(final String result) {
                vibrate();
                // Resumes spotting after the scan; in cart mode the request's doOnSubscribe stops
                // spotting again until the request ends.
                zxingview.startSpotDelay(1000);
                if ("qrcode".equals(code)) {
                    Intent intent = new Intent(DaPengQrCodeActivity.this, orderDetailScreen());
                    intent.putExtra("qrcode", result);
                    startActivity(intent);
                } else if ("cart".equals(code)) {
                    getDaPengGoodDetail(result);
                } else {
                    showToast("暂不支持非众创二维码扫描");
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
            }
        });
    }

    /**
     * Runs two posts in sequence on the IO thread. The first looks up the barcode for the shop in
     * shopId(). The second adds the product to the cart and runs only if the
     * lookup returned sta "1". Spotting stays stopped from subscription until a terminal callback
     * restarts it.
     */
    private void getDaPengGoodDetail(final String result) {
        Observable.just(goodDetailUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                zxingview.stopSpot();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("sptm", result);
                    map.put("shopid", shopId());
                    object = new JSONObject(OkHttpClientManager.post(url, map));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).map(new Func1<JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject json) {
                try {
                    Message msg = Message.obtain();
                    msg.obj = json;
                    // The lookup result goes to the handler before the cart request, so the
                    // product toast appears whether or not the add succeeds.
                    handler.sendMessageDelayed(msg, 500);
                    if (json != null && "1".equals(json.getString("sta"))) {
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", preferenceConfig.getUid());
                        map.put("sptm", result);
                        map.put("shopid", shopId());
                        return new JSONObject(OkHttpClientManager.post(addCartUrl(), map));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null is returned both when the lookup fails and when the add-to-cart post
                // throws.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
                try {
                    // Spotting is restarted in onNext, onCompleted and onError so the scanner
                    // resumes whichever way the request ends.
                    if (zxingview != null) {
                        zxingview.startSpot();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    if (zxingview != null) {
                        zxingview.startSpot();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (zxingview != null) {
                        zxingview.startSpot();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        if (qBadgeView == null) {
                            qBadgeView = new QBadgeView(DaPengQrCodeActivity.this);
                        }
                        // The badge is raised by one locally instead of being fetched again. If no
                        // badge exists yet, it is created here without the color and offset that
                        // getDaPengFreeCartNum applies.
                        int badgeNumber = qBadgeView.getBadgeNumber();
                        badgeNumber++;
                        qBadgeView.bindTarget(iv_cart_num);
                        qBadgeView.setBadgeNumber(badgeNumber);
                    } else {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cart_num:
                Intent intent = new Intent(DaPengQrCodeActivity.this, cartScreen());
                startActivity(intent);
                // Opening the cart also finishes this scanner, so Back from the cart does not
                // return here.
                DaPengQrCodeActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera starts each time the screen becomes visible and spotting begins 500 ms later.
        // onStop releases the camera before calling super.
        zxingview.startCamera();
        zxingview.showScanRect();
        zxingview.startSpotDelay(500);
    }

    @Override
    protected void onStop() {
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner view is released before the activity is torn down.
        zxingview.onDestroy();
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    /**
     * Loads the user's current cart count for the shop. Request failures, non-"1" replies and a
     * non-numeric "num" are ignored, and in those cases the badge is left as it was.
     */
    private void getDaPengFreeCartNum() {
        Observable.just(cartNumberUrl()).compose(DaPengQrCodeActivity.this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("shopid", shopId());
                    object = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        String num = json.getString("num");
                        if (qBadgeView == null) {
                            qBadgeView = new QBadgeView(DaPengQrCodeActivity.this);
                            qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                            qBadgeView.setGravityOffset(0, 8, true);
                            // Styling and binding happen only when the badge is first created, so
                            // later calls change only the number.
                            qBadgeView.bindTarget(iv_cart_num);
                        }
                        qBadgeView.setBadgeNumber(Integer.parseInt(num));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The shop whose goods and cart the scanner uses; the school market's scanner overrides it. */
    protected String shopId() {
        return DapengMarketActivity.shopId;
    }

    /** Looks up a scanned barcode's product. */
    protected String goodDetailUrl() {
        return ApiConfig.DAPENG_GET_GOOD_DETAIL_BYCODE;
    }

    /** Adds the looked-up product to the free cart. */
    protected String addCartUrl() {
        return ApiConfig.DAPENG_FREE_ADD_MARKET_CART;
    }

    /** Gives the user's free-cart count for the badge. */
    protected String cartNumberUrl() {
        return ApiConfig.DAPENG_FREE_CART_NUMBER;
    }

    /** The screen a code scanned in "qrcode" mode opens, with the code as "qrcode". */
    protected Class<?> orderDetailScreen() {
        return DaPengBScanFreeOrderDetail.class;
    }

    /** The free cart the cart button opens. */
    protected Class<?> cartScreen() {
        return DaPengFreeCartActivity.class;
    }
}
