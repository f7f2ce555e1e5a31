/*
 * Drives the app's home tools through their screens under Robolectric: searching goods and shops,
 * scanning codes, picking a city and a school, showing a map, and viewing pictures. Each test logs
 * in, then either launches the app or builds one screen from an Intent. It moves from screen to
 * screen with next() and polls with waitUntil() for server replies before asserting on shown text,
 * started Intents or server data. The scanner tests read the QR view's delegate by reflection, so
 * a scanned text can be fed in without a camera. Some checks call the server directly through
 * OkHttpClientManager to confirm what the UI changed.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.GradientDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.evdevan.makerspace.activity.CommonSelectActivity;
import com.evdevan.makerspace.activity.GoodInfoActivity;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.MapActivity;
import com.evdevan.makerspace.activity.OrderDetailActivity;
import com.evdevan.makerspace.activity.SelectCityActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tools: goods and shop search, the scanner, the city and school pickers, the
 * map and the picture viewers, driven from the screens the app reaches them by.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsJobsTest extends AppTestBase {

    /** The scanner's delegate, to hand the screen a scanned text as the scanner would. */
    private static QRCodeView.Delegate scanner(Activity scan) throws Exception {
        // getDeclaredField looks only at fields declared on QRCodeView itself, and throws
        // NoSuchFieldException if the library has no mDelegate there.
        Field field = QRCodeView.class.getDeclaredField("mDelegate");
        // Lifts Java access checks so a non-public field can be read.
        field.setAccessible(true);
        // The delegate is taken from the scan screen's zxingview, so the activity must already
        // have its layout; calling it fires the same callbacks a real decode would.
        return (QRCodeView.Delegate) field.get(scan.findViewById(R.id.zxingview));
    }

    /**
     * Searches from the home box, expects only the matching goods in the results, and checks
     * barcode, shop and price on its detail. It then reopens search from the results box to see
     * the term in the history.
     */
    @Test
    public void searchGoodsFromTheHomeBox() throws Exception {
        loginAs("13800000001");
        Activity home = launchApp();
        home.findViewById(R.id.tv_search).performClick();
        Activity search = next(home);
        ((EditText) search.findViewById(R.id.et_search)).setText("薯片");
        search.findViewById(R.id.tv_doSearch).performClick();
        final Activity results = next(search);
        // The result list fills after a network reply, so it is polled rather than checked right
        // after next().
        waitUntil(() -> withText(root(results), "乐事薯片原味") != null);
        assertNull(withText(root(results), "农夫山泉550ml"));
        click(results, "乐事薯片原味");
        final Activity info = next(results);
        waitUntil(() -> texts(root(info)).contains("条码：6924743915763"));
        assertTrue(texts(root(info)).contains("店铺：校园超市"));
        assertTrue(texts(root(info)).contains("￥6.50"));

        // Opening search from the results box starts a new search screen; the history check below
        // depends on the first search having stored its term.
        results.findViewById(R.id.et_search).performClick();
        Activity again = next(results);
        assertNotNull("the term is kept in the history", withText(root(again), "薯片"));
    }

    @Test
    public void searchShops() throws Exception {
        loginAs("13800000001");
        Activity home = launchApp();
        settle();
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.swipe_target);
        View more = null;
        // The home list is a RecyclerView that only inflates rows near the visible area, so the
        // loop scrolls one position at a time and stops at the first one where the shop section's
        // "more" view exists. If no row has it, more stays null and the assertion fails.
        for (int i = 0; i < rows.getAdapter().getItemCount() && more == null; i++) {
            rows.scrollToPosition(i);
            settle();
            more = home.findViewById(R.id.tv_shop_more);
        }
        assertNotNull(more);
        more.performClick();
        final Activity shops = next(home);
        waitUntil(() -> withText(root(shops), "校园水果店") != null);
        assertNotNull(withText(root(shops), "阳光家政服务"));

        shops.findViewById(R.id.et_search).performClick();
        Activity search = next(shops);
        ((EditText) search.findViewById(R.id.et_search)).setText("家政");
        search.findViewById(R.id.tv_doSearch).performClick();
        final Activity found = next(search);
        waitUntil(() -> withText(root(found), "阳光家政服务") != null);
        assertNull(withText(root(found), "校园水果店"));
        click(found, "阳光家政服务");
        // peekNextStartedActivity leaves the Intent queued, unlike getNextStartedActivity, so the
        // same shop screen can still be opened below.
        Intent open = shadowOf(found).peekNextStartedActivity();
        assertEquals(ThirdShopMainActivity.class.getName(), open.getComponent().getClassName());
        // The shop id travels as the string extra microshopid, the same key MicroShopJobsTest uses
        // to open a shop.
        assertEquals("1003", open.getStringExtra("microshopid"));
        final Activity shop = next(found);
        waitUntil(() -> withText(root(shop), "宿舍深度保洁") != null);
        assertTrue(texts(root(shop)).contains("主营：宿舍保洁 家电清洗"));

        found.findViewById(R.id.et_search).performClick();
        Activity again = next(found);
        assertNotNull("the term is kept in the history", withText(root(again), "家政"));
    }

    @Test
    public void scanABarcodeACheckoutCodeAndAWebAddress() throws Exception {
        loginAs("13800000001");
        Activity home = launchApp();
        home.findViewById(R.id.scanning_layout).performClick();
        final Activity scan = next(home);
        QRCodeView.Delegate scanner = scanner(scan);

        // A barcode of a known goods opens the goods detail screen directly.
        scanner.onScanQRCodeSuccess("6924743915763");
        final Activity info = next(scan);
        assertEquals(GoodInfoActivity.class, info.getClass());
        waitUntil(() -> texts(root(info)).contains("乐事薯片原味"));

        // A web address needs no lookup and goes straight into a WebActivity Intent under the url
        // extra. getNextStartedActivity removes that Intent, so the later peek sees only the
        // cashier.
        scanner.onScanQRCodeSuccess("http://m.example.com/notice");
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.example.com/notice", web.getStringExtra("url"));

        // Dash-separated checkout code; the test expects shop 11, checkout 7002 and amount 7.00
        // from it, seen below as the orderid suffix and the float data extra.
        scanner.onScanQRCodeSuccess("WRCSDDJS-11-7002-7.00");
        // The cashier is started only after a server round trip, hence the poll.
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent pay = shadowOf(scan).peekNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("dpmarket", pay.getStringExtra(CommonString.TYPE));
        assertTrue(pay.getStringExtra("orderid").endsWith("7002"));
        // Float extras are compared with a tolerance of 0.001.
        assertEquals(7.00f, pay.getFloatExtra("data", 0), 0.001);
        final Activity cashier = next(scan);
        waitUntil(() -> texts(root(cashier)).contains("收银台"));

        // The server now holds the checkout as this buyer's: another buyer's claim is refused.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "1006");
        params.put("shopid", "11");
        params.put("checkoutid", "7002");
        // Posted as a different user for the same shop and checkout; the error text is what proves
        // the scan above bound the checkout.
        JSONObject other = new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_CHANGE_ADUID, params));
        assertEquals("该订单已被他人支付", other.getString("err"));
    }

    @Test
    public void pickACityByLetterAndASchool() throws Exception {
        final Activity cities = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        final ListView list = (ListView) cities.findViewById(R.id.lv_listcity);
        // Waits until all 30 cities of the data set are in the adapter; the letter jump below
        // needs the list filled.
        waitUntil(() -> list.getAdapter().getCount() == 30);
        View bar = cities.findViewById(R.id.sb_letter_bar);
        // Treats the bar as 26 equal bands A to Z; S has index 18, so 18.5/26 aims at the middle
        // of its band. Example: a 520 px tall bar gives y = 370.
        float y = bar.getHeight() * (18.5f / 26); // S
        // A single ACTION_DOWN at x = 5 is enough for the bar to report its letter; no ACTION_UP
        // is sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("S", ((TextView) cities.findViewById(R.id.tv_letter_overlay)).getText().toString());
        settle();
        int first = list.getFirstVisiblePosition();
        // A first visible position above 0 shows the list jumped to the S section instead of
        // staying at the top.
        assertTrue(first > 0);
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains("上海"));
        // performItemClick needs the adapter position, and child 0 is the row at the first visible
        // position.
        list.performItemClick(row, first, list.getItemIdAtPosition(first));
        ShadowActivity shadow = shadowOf(cities);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("上海", shadow.getResultIntent().getStringExtra("city"));
        assertTrue(cities.isFinishing());

        loginAs("13800000001");
        final Activity home = launchApp();
        settle();
        home.findViewById(R.id.tv_address).performClick();
        // Robolectric records startActivityForResult without running the target, so the recorded
        // Intent is used to build the picker separately.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CommonSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
        final Activity schools = Robolectric.buildActivity(CommonSelectActivity.class, asked.intent).setup().get();
        waitUntil(() -> withText(root(schools), "南方科技大学") != null);
        ListView rows = (ListView) schools.findViewById(R.id.lv_school);
        // Only rows currently inflated are scanned; if the school is off screen nothing is clicked
        // and the isFinishing check fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("南方科技大学")) {
                int position = rows.getFirstVisiblePosition() + i;
                rows.performItemClick(rows.getChildAt(i), position, rows.getItemIdAtPosition(position));
            }
        }
        assertTrue(schools.isFinishing());
        // Hands the picker's result code and data back to the home by hand, completing the round
        // trip Robolectric leaves to the test.
        shadowOf(home).receiveResult(asked.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        waitUntil(() -> withText(root(home), "南方科技大学") != null);
        // The chosen school is also stored in preferences, not only shown.
        assertEquals("南方科技大学", new PreferenceConfig(RuntimeEnvironment.getApplication()).getSchool());
    }

    /**
     * Coordinates arrive as string extras and are expected back as doubles on the one marker,
     * together with the address as its title.
     */
    @Test
    public void theMapShowsTheGivenPlace() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        intent.putExtra("latitude", "22.599");
        intent.putExtra("longitude", "114.478");
        intent.putExtra("address", "大鹏新区南澳街道海滨路12号");
        Activity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertTrue(texts(root(map)).contains("地图"));
        MapView view = (MapView) map.findViewById(R.id.mv_location);
        assertEquals(1, view.getMap().getOverlays().size());
        MarkerOptions marker = (MarkerOptions) view.getMap().getOverlays().get(0);
        assertEquals(22.599, marker.getPosition().latitude, 1e-9);
        assertEquals(114.478, marker.getPosition().longitude, 1e-9);
        assertEquals("大鹏新区南澳街道海滨路12号", marker.getTitle());
    }

    @Test
    public void viewAGroupBuysPictures() throws Exception {
        loginAs("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        intent.putExtra("orderid", "3001");
        intent.putExtra("ID", "3001");
        final Activity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        final ViewGroup banner = (ViewGroup) detail.findViewById(R.id.ssv_groupDetail);
        // The banner's first child is its ViewPager.
        final ViewPager pages = (ViewPager) banner.getChildAt(0);
        // Pages exist only after the detail reply arrives and the adapter is set.
        waitUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        final Activity viewer = next(detail);
        // The page indicator reads current page over total: page 1 of 2 pictures.
        assertTrue(texts(root(viewer)).contains("1/2"));
        // The viewer receives the whole picture list as a serializable extra; the second entry is
        // checked by its path suffix.
        List<?> pics = (List<?>) viewer.getIntent().getSerializableExtra("pic");
        assertTrue(pics.get(1).toString().endsWith("/group3001_2.png"));
        ((ViewPager) viewer.findViewById(R.id.vp_pic)).setCurrentItem(1);
        assertTrue(texts(root(viewer)).contains("2/2"));
    }

    @Test
    public void viewADemandsPictureFullSize() throws Exception {
        loginAs("13800000001");
        // Downloads a PNG from the server into a temp file so it can be uploaded as a real file.
        File png = File.createTempFile("pic", ".png");
        try (InputStream in = new URL(server.address() + "/static/type72.png").openStream()) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PreferenceConfig config = new PreferenceConfig(RuntimeEnvironment.getApplication());
        // The upload replies with a JSON array whose first element is the stored path, sent next
        // as uploadurl and later expected in the preview Intent.
        String path = new JSONArray(OkHttpClientManager.post(ApiConfig.USER_SAVEIMG, "file", png)).getString(0);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", config.getUid());
        params.put("tok", config.getToken());
        params.put("business_id", "72");
        // Each field is sent as a label and a value joined by ||; the recording field carries an
        // empty value.
        params.put("contact", "联系人||小明");
        params.put("zwms", "描述||擦窗户");
        params.put("luyin", "录音||");
        params.put("uploadurl", path);
        // Submits the demand directly, skipping the form screens, and keeps the returned orderid
        // to open its detail.
        String orderid = new JSONObject(OkHttpClientManager.post(ApiConfig.NEW_C_ORDER_SUBMMIT, params)).getString("orderid");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderid", orderid);
        intent.putExtra("title", "家政保洁");
        final Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Waits until the picture grid exists and holds exactly the one uploaded image.
        waitUntil(() -> detail.findViewById(R.id.ncrgv_picture) != null
                && ((ViewGroup) detail.findViewById(R.id.ncrgv_picture)).getChildCount() == 1);
        ((ViewGroup) detail.findViewById(R.id.ncrgv_picture)).getChildAt(0).performClick();
        Activity preview = next(detail);
        assertEquals(path, preview.getIntent().getStringExtra("imagepath"));
        final ImageView picture = (ImageView) preview.findViewById(R.id.pv_imageview);
        // The wait ends only when the image view holds a drawable that is not a GradientDrawable.
        waitUntil(() -> picture.getDrawable() != null && !(picture.getDrawable() instanceof GradientDrawable));
    }

    @Test
    public void searchAndScanRules() throws Exception {
        loginAs("13800000001");
        Activity home = launchApp();
        home.findViewById(R.id.tv_search).performClick();
        Activity search = next(home);
        EditText box = (EditText) search.findViewById(R.id.et_search);
        // The keyboard search action on an empty box is refused with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空!", toast());
        // The search button applies the same empty check and starts no results screen.
        search.findViewById(R.id.tv_doSearch).performClick();
        assertNull("an empty search opens nothing", shadowOf(search).getNextStartedActivity());

        home.findViewById(R.id.scanning_layout).performClick();
        final Activity scan = next(home);
        QRCodeView.Delegate scanner = scanner(scan);
        // An unknown barcode still opens the goods screen, which finishes itself once the lookup
        // fails and shows the toast.
        scanner.onScanQRCodeSuccess("1234567890123");
        final Activity info = next(scan);
        waitUntil(() -> info.isFinishing());
        assertEquals("该商品不存在，请扫描本店商品条码", toast());

        // Plain text that matches none of the handled forms is echoed as a toast and opens
        // nothing.
        scanner.onScanQRCodeSuccess("会员卡");
        assertEquals("会员卡", toast());
        assertNull(shadowOf(scan).getNextStartedActivity());

        // The same checkout id under shop 12 instead of 11 is rejected as a missing order.
        scanner.onScanQRCodeSuccess("WRCSDDJS-12-7002-7.00");
        waitUntil(() -> "订单不存在".equals(toast()));
        assertNull("a code of another shop opens no cashier", shadowOf(scan).getNextStartedActivity());
    }
}
