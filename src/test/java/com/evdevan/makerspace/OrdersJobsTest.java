/*
 * Drives the app's order, demand, merchant and printer screens under Robolectric, one user flow
 * per test, and checks both what the screens show and what the server then returns. Each test
 * first calls as to log in and write the buyer or merchant side into preferences, and only then
 * builds or launches its screens. Screens are followed with next and nextWhenAsked, results are
 * handed back with giveBack, and dialogs are answered with confirm. Order rows are found through
 * page, row and clickIn in the pager's current fragment. Server state is prepared and read back
 * with post calls on ApiConfig endpoints, as schoolOrder does.
 */
package com.evdevan.makerspace;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evdevan.makerspace.activity.BCommonSubmitAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.OrderDetailActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.vo.BussnessTypeBean;
import com.evdevan.university.universityofmicro.R;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders tab, demands and the merchant's tools, driven through the app's screens
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrdersJobsTest extends AppTestBase {

    /**
     * The one application object that the preferences, cache files and shadow calls below all
     * share.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in and takes the side (client state "1" buyer, "2" merchant) as the login screen does. */
    private void as(String phone, String client) throws Exception {
        // The side is written after login, so it overrides whatever login stored. A merchant ("2")
        // gets state "3"; a buyer ("1") gets an empty state.
        loginAs(phone);
        PreferenceConfig config = new PreferenceConfig(app);
        config.setClientState(client);
        config.setState("2".equals(client) ? "3" : "");
    }

    /**
     * The window's root view, so text searches cover the whole screen rather than only the content
     * view.
     */
    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits for the activity to ask for a screen, then starts it. */
    private Activity nextWhenAsked(final Activity from) throws Exception {
        // The screen may start its next activity only after a request comes back.
        // peekNextStartedActivity leaves the intent in place, so next(from) still finds it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Hands the child's answer back to the screen that started it for a result. */
    private static void giveBack(Activity parent, Activity child) {
        // The child's own launching intent is passed back, so the parent gets the result for the
        // request it made, with the code and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the button's click posted, such as the request it sends,
        // before the caller checks toasts or screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a CommonEdittextAct opened from parent and returns it. */
    private void typeInto(Activity parent, String row, String value) throws Exception {
        // Clicks the row, types into the edit screen it opens, presses the confirm button, then
        // returns the typed value to parent through giveBack.
        click(parent, row);
        Activity edit = next(parent);
        ((EditText) edit.findViewById(R.id.ed_input_commonEdittext)).setText(value);
        click(edit, "确定");
        giveBack(parent, edit);
    }

    private File file(String name, String content) throws Exception {
        // The file goes in the app's cache directory. FileOutputStream truncates any earlier file
        // of the same name, so repeated calls leave only the new content.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void buyerPostsADemandFromTheFloatingButton() throws Exception {
        // Buyer side: as("…1", "1") leaves the state preference empty.
        as("13800000001", "1");
        Activity main = launchApp();
        // The floating demand button opens the list of service types.
        main.findViewById(R.id.iv_remand).performClick();
        final Activity types = next(main);
        waitUntil(() -> withText(decor(types), "维修服务") != null);
        click(types, "维修服务");
        // The form starts only after the type screen has loaded what it needs, so the
        // wait-then-start helper is used here.
        final Activity form = nextWhenAsked(types);
        // The logged-in user's contact name fills in by itself. Waiting for it shows that the form
        // has finished loading.
        waitUntil(() -> withText(decor(form), "小明") != null);

        click(form, "服务类型");
        Activity list = next(form);
        // Lets the type list load its rows before a row is clicked by text.
        settle();
        click(list, "电脑维修");
        giveBack(form, list);
        typeInto(form, "服务地址", "南区3栋502");
        typeInto(form, "服务时间", "周日下午");
        ((EditText) form.findViewById(R.id.et_describe)).setText("台式机蓝屏");
        click(form, "提交");
        // Submitting goes on to the demand's detail screen. The success toast is checked as soon
        // as that screen is asked for.
        final Activity detail = nextWhenAsked(form);
        assertEquals("发布成功", toast());

        waitUntil(() -> withText(decor(detail), "台式机蓝屏") != null);
        // Each label is checked together with the value typed or picked for it, so a field that is
        // missing or left blank on the detail fails here.
        assertTrue(texts(decor(detail)).containsAll(java.util.Arrays.asList(
                "服务类型", "电脑维修", "联系人", "小明", "服务地址", "南区3栋502", "服务时间", "周日下午")));
    }

    @Test
    public void merchantQuotesADemandWithVoiceAndPictureAndTheCashierAsksTheFee() throws Exception {
        as("13800000002", "2");
        // Order 6999 does not exist on the server, so the detail screen only shows the "order does
        // not exist" toast.
        Activity gone = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class)
                .putExtra("orderid", "6999").putExtra("title", "电脑维修").putExtra("is_show", true)).setup().get();
        waitUntil(() -> "订单不存在".equals(toast()));
        gone.findViewById(R.id.tv_grap).performClick();
        // After that failure, pressing grab must start no screen.
        assertNull(shadowOf(gone).getNextStartedActivity());

        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("orderid", "6002")
                .putExtra("title", "电脑维修").putExtra("is_show", true);
        // Demand 6002 exists. Its description and poster's name show once loaded.
        final Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitUntil(() -> withText(decor(detail), "笔记本电脑开不了机") != null);
        assertTrue(texts(decor(detail)).contains("小红"));
        detail.findViewById(R.id.tv_grap).performClick();
        final Activity quote = next(detail);
        // The quote form fills in the merchant's own phone number, which shows that it has loaded.
        waitUntil(() -> withText(decor(quote), "13800000002") != null);

        // the voice note: held for three seconds on the recorder
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View recorder = quote.findViewById(R.id.tv_record);
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advances the main looper's clock by three seconds between press and release, which gives
        // the 3'' length checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("         3''", ((android.widget.TextView) quote.findViewById(R.id.tv_record_finish)).getText().toString());
        // amrfilePath is private in BCommonSubmitAct, so reflection reads it. A few bytes are
        // written at that path so the submit step finds a recording file.
        Field path = BCommonSubmitAct.class.getDeclaredField("amrfilePath");
        path.setAccessible(true);
        // what the microphone would have written (the recorder shadow writes nothing)
        try (FileOutputStream out = new FileOutputStream((String) path.get(quote))) {
            out.write("#!AMR\n".getBytes("UTF-8"));
        }

        // a picture: the "add" cell opens the picker, which answers with one picture
        GridView grid = (GridView) quote.findViewById(R.id.gv_pic_choose);
        // Position 0 of the grid is the add cell while no picture is chosen yet.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent picker = shadowOf(quote).getNextStartedActivity();
        ImageItem item = new ImageItem();
        item.setPath(file("board.jpg", "jpeg").getAbsolutePath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Answers the picker's intent with ImagePicker's result code and a list holding the one
        // picture written above.
        shadowOf(quote).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));

        ((EditText) quote.findViewById(R.id.et_describe)).setText("上门检测，换电源80元");
        click(quote, "提交");
        Activity cashier = nextWhenAsked(quote);
        // The cashier receives the fee to pay as the float extra "data"; 2.0 is expected, within
        // 0.001.
        assertEquals(2.0f, cashier.getIntent().getFloatExtra("data", 0), 0.001);
        JSONObject demand = post(ApiConfig.B_ORDER_DETAIL, "order_id", "6002");
        // The server counts this merchant's quote as the demand's one offer.
        assertEquals(1, demand.getInt("offernum"));
    }

    /** A school-market order of the buyer logged in (through the order endpoint), paid from the balance when asked. */
    private String schoolOrder(String goods, int number, String location, boolean pay) throws Exception {
        // Builds the order body: the uid from preferences, shop "0", and one detail line with the
        // goods id and count. For example, ("2001", 2, …) orders two of goods 2001.
        JSONObject result = new JSONObject().put("uid", new PreferenceConfig(app).getUid()).put("shopid", "0")
                .put("detail", new org.json.JSONArray().put(new JSONObject().put("retailid", goods).put("number", number)));
        // With a location the order is delivered by the shop, with fixed contact fields. A null
        // location leaves delivery out.
        if (location != null) {
            result.put("distributiontype", "商家自送").put("name", "小明").put("tel", "13800000001").put("location", location);
        }
        // The returned settlementid is the order id used by the pay, cancel and list calls.
        String id = post(ApiConfig.URL_SCHOOL_ORDER, "result", result.toString()).getString("settlementid");
        if (pay) {
            // Pays with type 零售 and requires sta "1", so a failed payment fails the test here.
            assertEquals("1", post(ApiConfig.MONEY_PAY, "orderid", id, "type", "零售").getString("sta"));
        }
        return id;
    }

    /** Binds the app's print service as the system would: the stand-in printer service answers. */
    private void printerService() {
        // Creates the print service and registers its binder with the shadow application, so a
        // bindService for GpPrintService gets this binder. Call it before launching screens that
        // bind the service.
        GpPrintService service = Robolectric.buildService(GpPrintService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
                service.onBind(new Intent(app, GpPrintService.class)));
    }

    /** The page the shown order pager is on. */
    private static View page(Activity activity) {
        // The order pager vp_orderlistsc is used when visible; otherwise vp_orderlistsb is.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_orderlistsc);
        if (pager.getVisibility() != View.VISIBLE) {
            pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_orderlistsb);
        }
        // Text searches then run in the view of the fragment at the pager's current item.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Taps a tab (or the bottom bar's item) and lets the pager scroll there. */
    private void tab(Activity activity, String name) throws Exception {
        click(activity, name);
        // One second on the main looper lets the pager finish scrolling to the tab before the page
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The row of the shown order page showing text (the list's direct child holding it). */
    private static View row(Activity activity, String text) {
        View view = withText(page(activity), text);
        // Fails with the missing text named, instead of a later null pointer.
        assertNotNull("no row shows " + text, view);
        // Climbs from the matching text view until its parent is the RecyclerView, so the returned
        // view is the whole list item.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the view showing text inside the row. */
    private static void clickIn(View row, String text) {
        View view = withText(row, text);
        assertNotNull("no " + text + " in the row", view);
        view.performClick();
    }

    @Test
    public void buyerOrdersTabListsByStatusAndActsOnOrders() throws Exception {
        as("13800000001", "1");
        // Two unpaid orders: one of 2001 at ￥6.50, and two of 2002 at ￥4.50 each, so ￥9.00.
        schoolOrder("2001", 1, null, false);
        schoolOrder("2002", 2, null, false);
        final Activity main = launchApp();
        tab(main, "订单");
        waitUntil(() -> withText(page(main), "￥9.00") != null && withText(page(main), "￥6.50") != null);

        // cancel: the order goes, the list shows it cancelled
        clickIn(row(main, "￥6.50"), "取消订单");
        confirm();
        waitUntil(() -> "取消订单成功".equals(toast()));
        waitUntil(() -> texts(row(main, "￥6.50")).contains("已取消"));

        // 去付款 opens the cashier for it; the tests' own code pays the order
        clickIn(row(main, "￥9.00"), "去付款");
        // The pay button opens the cashier with the order id as the "orderid" extra. That id is
        // then paid directly through the pay endpoint.
        Activity cashier = next(main);
        assertEquals("1", post(ApiConfig.MONEY_PAY, "orderid", cashier.getIntent().getStringExtra("orderid"),
                "type", "零售").getString("sta"));

        // the pickup tab now holds it: confirm the pickup
        tab(main, "待取货");
        waitUntil(() -> withText(page(main), "确认取货") != null);
        clickIn(row(main, "￥9.00"), "确认取货");
        confirm();
        waitUntil(() -> "确认取货成功！".equals(toast()));

        // the finished tab: its detail screen evaluates the goods
        tab(main, "已完成");
        waitUntil(() -> withText(page(main), "待评价") != null);
        // The finished order's row, marked as awaiting evaluation, opens its detail. The goods
        // name there opens the evaluation form.
        row(main, "待评价").performClick();
        final Activity detail = next(main);
        waitUntil(() -> withText(decor(detail), "红烧牛肉面") != null);
        click(detail, "红烧牛肉面");
        Activity evaluate = next(detail);
        ((android.widget.RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("面很入味");
        evaluate.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "评价成功!".equals(toast()));

        // the group order of the seed opens the group order detail
        tab(main, "全部");
        waitUntil(() -> withText(page(main), "新服务[团购]") != null);
        row(main, "新服务[团购]").performClick();
        // Only the started intent is checked: the seeded group order row asks for
        // CGroupDetailActivity.
        assertEquals("com.evdevan.makerspace.activity.CGroupDetailActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Type "4" lists the finished orders; the first one must read 已完成.
        JSONObject list = post(ApiConfig.GTE_CORDERS_LIST, "type", "4");
        assertEquals("已完成", list.getJSONArray("list1").getJSONObject(0).getString("condition"));
    }

    @Test
    public void printerSettingsConnectThePrinterAndMainReportsItsStatus() throws Exception {
        // The service is bound before any screen starts, so the main screen's connection to it
        // gets this binder.
        printerService();
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // A powered adapter with one bonded device is what the settings' device picker lists.
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("GP-58");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Collections.singletonList(device)));
        as("13800000005", "2");
        final Activity main = launchApp();
        click(main, "我的");
        waitUntil(() -> withText(decor(main), "打印设置") != null);
        click(main, "打印设置");
        final Activity settings = next(main);
        android.widget.ListView list = (android.widget.ListView) settings.findViewById(R.id.lvOperateList);
        settle();
        // The first settings row opens the device dialog, and its first entry is the bonded
        // device, whose address then shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        pick.getListView().performItemClick(null, 0, 0);
        settle();
        assertTrue(texts(decor(settings)).toString(), texts(decor(settings)).toString().contains("00:11:22:33:44:55"));
        click(settings, "连接");
        // The connect button turns into the disconnect button once the service reports a
        // connection.
        waitUntil(() -> withText(decor(settings), "断开") != null);

        ((MainActivity) main).gpService.queryPrinterStatus(0, 500, 0xfe);
        waitUntil(() -> "打印机：0 状态：打印机正常".equals(toast()));

        click(settings, "断开");
        waitUntil(() -> withText(decor(settings), "连接") != null);
        // After disconnecting, printer 0 reports connection status 0.
        assertEquals(0, ((MainActivity) main).gpService.getPrinterConnectStatus(0));
    }

    @Test
    public void sellerFiltersShipsAndPrintsTheBatch() throws Exception {
        as("13800000001", "1");
        // Paid, delivered orders: 2 × 2001 = ￥13.00 and 3 × 2002 = ￥13.50. Only the first one's id
        // is kept, for the receipt check.
        final String near = schoolOrder("2001", 2, "深圳大学南区1栋301", true);
        schoolOrder("2002", 3, "南方科技大学荔园2栋101", true);
        printerService();
        // Stores a Bluetooth port for printer 0, so batch shipping has a port to print on.
        PortParameters port = new PortParameters();
        port.setPortType(PortParameters.BLUETOOTH);
        port.setBluetoothAddr("00:11:22:33:44:55");
        new PortParamDataBase(app).insertPortParam(0, port);
        // The orders were placed as the buyer; the shipping side works as merchant 13800000005.
        as("13800000005", "2");
        final Activity main = launchApp();
        tab(main, "订单");
        tab(main, "待发货");
        waitUntil(() -> withText(page(main), "￥13.00") != null && withText(page(main), "￥13.50") != null);

        click(main, "筛选");
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        android.widget.ExpandableListView schools = (android.widget.ExpandableListView) pop.findViewById(R.id.elv_select);
        settle();
        // Once group 0 is expanded, flat position 1 is its first child, since position 0 is the
        // group header.
        schools.expandGroup(0);
        settle();
        schools.performItemClick(null, 1, 0);
        pop.findViewById(R.id.tv_ok).performClick();
        // The filter must keep only the ￥13.00 order.
        waitUntil(() -> withText(page(main), "￥13.50") == null && withText(page(main), "￥13.00") != null);

        click(main, "批量发货");
        click(main, "确认发货");
        waitUntil(() -> "批量发货成功！".equals(toast()));
        // Answers the dialog shown after shipping. The print data the service last received is
        // then read as GBK text.
        confirm();
        // The receipt must name the near order's number and its shipped state.
        String receipt = new String(GpPrintService.getLastPrintData(), "GBK");
        assertTrue(receipt, receipt.contains("订单号：" + near) && receipt.contains("已发货"));

        // the server holds it shipped: the shipped tab lists it, the to-ship tab is left with nothing to batch
        waitUntil(() -> withText(page(main), "￥13.00") == null);
        // Type "7" lists shipped orders; the first one must be the near order.
        JSONObject shipped = post(ApiConfig.GET_BNEWORDER_LIST_V3, "type", "7");
        assertEquals(near, shipped.getJSONArray("list1").getJSONObject(0).getString("id"));
        // the other order left: one more batch empties the tab, then there is nothing to batch
        waitUntil(() -> withText(page(main), "￥13.50") != null);
        click(main, "批量发货");
        click(main, "确认发货");
        // Shipping that last order leaves the tab empty, so a third batch press only reports that
        // there is nothing to print.
        waitUntil(() -> withText(page(main), "暂无数据") != null);
        click(main, "批量发货");
        assertEquals("暂时无订单可以打印", toast());
    }

    @Test
    public void merchantPicksAndChangesItsBusinessType() throws Exception {
        as("13800000002", "2");
        final Activity main = launchApp();
        // The merchant's home shows the current business type before any change.
        waitUntil(() -> withText(decor(main), "经营类型：美食") != null);
        tab(main, "我的");
        waitUntil(() -> withText(decor(main), "商家中心") != null);
        click(main, "商家中心");
        final Activity info = nextWhenAsked(main);
        waitUntil(() -> withText(decor(info), "美食") != null);

        click(info, "经营类型");
        final Activity types = next(info);
        final GridView grid = (GridView) types.findViewById(R.id.gv_second_bussness_type);
        // Waits until the type grid has loaded all four entries before searching it.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The entry is matched by its getDmnr text, and the grid's child at the same index is
            // clicked.
            if ("家政保洁".equals(((BussnessTypeBean) grid.getAdapter().getItem(i)).getDmnr())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        click(types, "保存");
        // The picked type is returned to the info screen, which must show it at once.
        giveBack(info, types);
        assertNotNull(withText(decor(info), "家政保洁"));

        click(info, "店铺地址");
        Activity add = next(info);
        ((EditText) add.findViewById(R.id.et_input)).setText("深大南区美食街8号");
        click(add, "保存");
        giveBack(info, add);
        // The info screen's own save sends the type and address to the server together.
        click(info, "保存");
        waitUntil(() -> "保存成功".equals(toast()));

        JSONObject biz = post(ApiConfig.MERCHANT_GET_INFO).getJSONObject("list");
        assertEquals("家政保洁", biz.getString("businesstype"));
        assertEquals("深大南区美食街8号", biz.getString("place"));
        // the merchant's home follows
        final Activity home = launchApp();
        waitUntil(() -> withText(decor(home), "经营类型：家政保洁") != null);
    }

    @Test
    public void deliverGoodsShowsTheGroupOrderAndShopCardOrdersCancel() throws Exception {
        as("13800000003", "2");
        final Activity main = launchApp();
        tab(main, "订单");
        waitUntil(() -> withText(page(main), "￥20.00") != null);
        // Merchant 13800000003's ￥20.00 order row opens the deliver screen, which lists the group
        // item with its price and total.
        row(main, "￥20.00").performClick();
        Activity deliver = next(main);
        assertTrue(texts(decor(deliver)).containsAll(java.util.Arrays.asList("宿舍深度保洁", "20.00", "￥20.00")));

        as("13800000001", "1");
        // Two shop cards of order 981 are bought as the buyer; the list shows a total of 2 ×
        // ￥100.00 = ￥200.00.
        String order = post(ApiConfig.CREATE_SHOP_CARD, "id", "981", "num", "2").getString("orderid");
        final Activity cards = Robolectric.buildActivity(com.evdevan.makerspace.activity.CardShopOrdersActivity.class).setup().get();
        waitUntil(() -> withText(decor(cards), "电子购物卡 面值100元") != null);
        assertTrue(texts(decor(cards)).containsAll(java.util.Arrays.asList("待付款", "共2张", "￥200.00")));
        click(cards, "取消订单");
        confirm();
        waitUntil(() -> "取消订单成功".equals(toast()));
        waitUntil(() -> withText(decor(cards), "已取消") != null);
        // A cancelled card order comes back with state "4" and keeps its id.
        assertEquals("4", post(ApiConfig.GET_CARD_ORDER_LIST).getJSONArray("list").getJSONObject(0).getString("state"));
        assertEquals(order, post(ApiConfig.GET_CARD_ORDER_LIST).getJSONArray("list").getJSONObject(0).getString("id"));
    }

    @Test
    public void schoolPickerReturnsTheSchoolToTheHome() throws Exception {
        as("13800000001", "1");
        final Activity main = launchApp();
        // Waits until the home has laid out the school label before clicking it.
        waitUntil(() -> main.findViewById(R.id.tv_address) != null);
        main.findViewById(R.id.tv_address).performClick();
        final Activity picker = next(main);
        waitUntil(() -> withText(decor(picker), "南方科技大学") != null);
        android.widget.ListView schools = (android.widget.ListView) picker.findViewById(R.id.lv_school);
        // Position 1 of the school list is the school checked below.
        schools.performItemClick(schools.getChildAt(1), 1, 1);
        giveBack(main, picker);
        // The pick is stored in preferences, and the home label then follows it.
        assertEquals("南方科技大学", new PreferenceConfig(app).getSchool());
        waitUntil(() -> "南方科技大学".equals(((android.widget.TextView) main.findViewById(R.id.tv_address)).getText().toString()));
    }

    @Test
    public void demandAndQuoteFormsRefuseWhatIsMissingAndASecondQuote() throws Exception {
        as("13800000001", "1");
        // The form gets its type list from the businessBeanLists extra, here one type with id 83.
        ArrayList<com.evdevan.makerspace.vo.BusinessBean> second = new ArrayList<>();
        com.evdevan.makerspace.vo.BusinessBean repair = new com.evdevan.makerspace.vo.BusinessBean();
        repair.setId("83");
        repair.setDmnr("电脑维修");
        second.add(repair);
        final Activity form = Robolectric.buildActivity(com.evdevan.makerspace.activity.CommonSubmitAct.class,
                new Intent().putExtra("business_id", "73").putExtra("business_title", "维修服务")
                        .putExtra("businessBeanLists", second)).setup().get();
        waitUntil(() -> withText(decor(form), "小明") != null);
        // Missing fields are reported one at a time: type first, then address, then description.
        click(form, "提交");
        assertEquals("请选择服务类型", toast());
        click(form, "服务类型");
        Activity list = next(form);
        click(list, "电脑维修");
        giveBack(form, list);
        click(form, "提交");
        assertEquals("请填写服务地址", toast());
        typeInto(form, "服务地址", "南区1栋");
        typeInto(form, "服务时间", "今晚");
        click(form, "提交");
        assertEquals("需求描述不能为空!", toast());

        as("13800000003", "2");
        // Two fresh quote forms are built for the same order 6001 and type 81 by the same
        // merchant.
        for (int i = 0; i < 2; i++) {
            final Activity quote = Robolectric.buildActivity(BCommonSubmitAct.class, new Intent()
                    .putExtra("ID", "81").putExtra("orderid", "6001").putExtra("TITLE", "日常保洁")).setup().get();
            waitUntil(() -> withText(decor(quote), "13800000003") != null);
            if (i == 0) {
                click(quote, "提交");
                // On the first pass an empty description is refused before any request is sent.
                assertEquals("报价信息不能为空!", toast());
            }
            ((EditText) quote.findViewById(R.id.et_describe)).setText("每次60元");
            click(quote, "提交");
            // the first quote (no fee for this type) closes the form; the second is refused and it stays
            if (i == 0) {
                waitUntil(quote::isFinishing);
            } else {
                // Two settles let the refused request come back, and the form is expected to stay
                // open.
                settle();
                settle();
                assertTrue(!quote.isFinishing());
            }
        }
        // Only the first quote is counted as an offer.
        assertEquals(1, post(ApiConfig.B_ORDER_DETAIL, "order_id", "6001").getInt("offernum"));
    }

    @Test
    public void buyerCannotConfirmAnOrderTheShopHasCancelled() throws Exception {
        as("13800000001", "1");
        // A paid single 2001 order, shown at ￥6.50 on the pickup tab.
        String id = schoolOrder("2001", 1, null, true);
        final Activity main = launchApp();
        tab(main, "订单");
        tab(main, "待取货");
        waitUntil(() -> withText(page(main), "确认取货") != null);
        // The shop cancels the order while the buyer's list still shows it awaiting pickup.
        as("13800000005", "2");
        assertEquals("1", post(ApiConfig.BTHIRD_CANCLE_ORDERS, "orderid", id).getString("sta"));
        // Switching back makes the confirm request go out as the buyer.
        as("13800000001", "1");
        clickIn(row(main, "￥6.50"), "确认取货");
        confirm();
        waitUntil(() -> "该订单不能确认收货".equals(toast()));
        // Type "5" lists the order as cancelled, so the confirmation did not take effect.
        assertEquals("已取消", post(ApiConfig.GTE_CORDERS_LIST, "type", "5").getJSONArray("list1").getJSONObject(0).getString("condition"));
    }
}
