/*
 * Drives the school market's buyer and merchant jobs end to end under Robolectric, checking both
 * what the screens show and what the cart, order, collection and evaluation endpoints report
 * afterwards. Every test logs in a phone number first, and most then enter the market through
 * openMarket. Others seed orders directly with retailOrder or freeOrder and start from the orders
 * tab or a scanner. The orders-tab helpers find a row inside the ViewPager page that is showing.
 * Each screen is reached with next() from the screen that started it, so the steps must run in the
 * order written.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.activity.BScanFreeOrderDetail;
import com.evdevan.makerspace.activity.FreeCartActivity;
import com.evdevan.makerspace.activity.MyMarketOrderActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.activity.SpaceListActivity;
import com.evdevan.makerspace.market.activity.CouponListActivity;
import com.evdevan.makerspace.market.activity.EvaluateGoodListActivity;
import com.evdevan.makerspace.market.activity.FreeCartQrCodeActivity;
import com.evdevan.makerspace.market.activity.MarketEvaluateActivity;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.fragment.FreeCartOrdersActivity;
import com.evdevan.makerspace.market.fragment.FreeEvaluateActivity;
import com.evdevan.makerspace.market.fragment.FreeOrderDetailActivity;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.CollectionGoodActivity;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.MarketSearchActivity;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.market.activity.SchoolGoodsListAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The school market jobs, driven through the app's own screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolMarketJobsTest extends AppTestBase {

    /** Home → 大学生空间 → the self-run 校园超市 (shop 0). */
    private SchoolMainActivity openMarket(String phone) throws Exception {
        // The home list is walked one position at a time because a RecyclerView only binds rows
        // near the visible window, so tv_spaces can be found only after its row is scrolled in; if
        // no row ever holds it, spaces stays null and the click below throws.
        loginAs(phone);
        final Activity home = launchApp();
        final RecyclerView list = findRecycler(home.getWindow().getDecorView());
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        View spaces = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && spaces == null; i++) {
            list.scrollToPosition(i);
            settle();
            spaces = list.findViewById(R.id.tv_spaces);
        }
        spaces.performClick();
        final SpaceListActivity picker = (SpaceListActivity) next(home);
        final ListView shops = (ListView) picker.findViewById(R.id.lv_space);
        waitUntil(() -> shops.getAdapter().getCount() > 0);
        // Ends as the index of the last shop whose selfsupport is "1"; it stays -1 when no shop
        // matches.
        int at = -1;
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            if ("1".equals(((DaPengShopBean) shops.getAdapter().getItem(i)).getSelfsupport())) {
                at = i;
            }
        }
        // With a null view, performItemClick hands at to the list's item listener as both position
        // and id, as a real tap on that row would.
        shops.performItemClick(null, at, at);
        SchoolMainActivity market = (SchoolMainActivity) next(picker);
        final View root = market.getWindow().getDecorView();
        final RecyclerView rows = findRecycler(root);
        waitUntil(() -> rows.getAdapter().getItemCount() > 1);
        // Row 1 is scrolled into view so the goods section binds and the chips listing the tests
        // rely on can appear.
        rows.scrollToPosition(1);
        waitUntil(() -> texts(root).contains("乐事薯片原味"));
        return market;
    }

    /** A school retail order of 1001 (pick-up) made through the order endpoints; returns its id. */
    private String retailOrder(String retailId, String useRedPacket) throws Exception {
        // One unit of retailId goes into 1001's cart, then the cart is read back; only the first
        // cart line and its first good are used, so the cart is expected to hold nothing else.
        postWithoutToken(ApiConfig.URL_SCHOOL_ADDTOCAR, "uid", "1001", "num", "1", "retailid", retailId, "business_uid", "0");
        JSONObject line = postWithoutToken(ApiConfig.URL_SCHOOL_CAR_LIST, "uid", "1001").getJSONArray("goods").getJSONObject(0);
        JSONObject good = line.getJSONArray("list").getJSONObject(0);
        // Builds the same payload the order preview sends: pick-up with a 0 delivery fee, the
        // caller's red-packet choice, and one detail line carrying the good's listed price and the
        // cart line's quantity.
        JSONObject result = new JSONObject().put("uid", "1001").put("shopid", "0").put("business_uid", "0")
                .put("timearea", "12月19日[周六] 08:00-10:00").put("ifredenvelopes", useRedPacket).put("vcardid", "")
                .put("name", "小明").put("tel", "13800000001").put("express", "").put("distributiontype", "上门自提")
                .put("deliveryfee", "0").put("location", "").put("remarks", "").put("shoppingcartid", line.getString("id"))
                .put("detail", new JSONArray().put(new JSONObject().put("retailid", good.getString("id"))
                        .put("price", good.getString("price")).put("number", line.getString("num"))));
        // The bare settlementid is returned; screens and the cashier show it with a prefix, which
        // later code strips with substring(3).
        return postWithoutToken(ApiConfig.URL_SCHOOL_ORDER, "result", result.toString()).getString("settlementid");
    }

    /** A self-scan order of 1001 at the school market made through the free-cart endpoints; returns its id. */
    private String freeOrder(String barcode, String useRedPacket) throws Exception {
        // Adds the good by its barcode (sptm) to shop 0's free cart, then creates a checkout from
        // the first cart line with no shopping bag.
        postWithoutToken(ApiConfig.FREE_ADD_MARKET_CART, "uid", "1001", "sptm", barcode, "shopid", "0");
        JSONObject line = postWithoutToken(ApiConfig.FREE_MARKET_CART_LIST, "uid", "1001", "shopid", "0").getJSONArray("goods").getJSONObject(0);
        // The checkoutid returned here is paid as "WRCSJS_" + id and appears in order lists as
        // "订单号：WRCS" + id.
        return postWithoutToken(ApiConfig.FREE_CREATE_ORDERID, "uid", "1001", "shopid", "0", "shoppingcartid", line.getString("id"),
                "shoppingbagnum", "0", "shoppingbagsize", "", "ifredenvelopes", useRedPacket).getString("checkoutid");
    }

    /** The buyer's orders tab, scrolled to its first page. */
    private static void ordersTab(Activity main) throws Exception {
        click(main, "订单");
        // Advances the main looper's clock by one second so posts the tab switch delayed, such as
        // the first page load, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown page of the orders tab. */
    private static View ordersPage(Activity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_orderlistsc);
        // Takes the current pager index, asks the adapter for that page's fragment and returns its
        // root view, so searches are limited to the page that is showing.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The order row of the shown orders page that shows text. */
    private static View row(Activity main, String text) {
        View view = withText(ordersPage(main), text);
        // Climbs from the matched text up to the view whose parent is the RecyclerView, which is
        // the whole row item, so the click reaches the row's listener; if the text is not on the
        // page, withText gives null and this throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the support and the framework AlertDialog are in use, so the latest dialog is cast
        // to whichever it is; any other Dialog type fails the cast.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void openTheMarketBrowseCategoriesDetailAndSearch() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        assertTrue(texts(root).contains("校园超市"));
        click(market, "分类");
        waitUntil(() -> texts(root).contains("红烧牛肉面"));
        click(market, "饮料");
        // Both halves must hold at once, so this passes only after the drinks filter has actually
        // replaced the noodle listing.
        waitUntil(() -> texts(root).contains("农夫山泉550ml") && !texts(root).contains("红烧牛肉面"));
        click(market, "农夫山泉550ml");
        final Activity detail = next(market);
        assertTrue(detail instanceof GoodsDetailAct);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("农夫山泉550ml"));
        // The market's search box opens a separate search screen on click instead of taking input
        // in place.
        market.findViewById(R.id.et_search).performClick();
        Activity search = next(market);
        assertTrue(search instanceof MarketSearchActivity);
        ((EditText) search.findViewById(R.id.et_search)).setText("抽纸");
        search.findViewById(R.id.tv_doSearch).performClick();
        final Activity found = next(search);
        assertTrue(found instanceof SchoolGoodsListAct);
        waitUntil(() -> texts(found.getWindow().getDecorView()).contains("维达抽纸三包"));
        // The result list must contain only matches, so the chips that sit on the market home must
        // be absent.
        assertFalse(texts(found.getWindow().getDecorView()).contains("乐事薯片原味"));
    }

    @Test
    public void collectAddToCartFromTheCollectionAndDropIt() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        click(market, "乐事薯片原味");
        final Activity detail = next(market);
        final View detailRoot = detail.getWindow().getDecorView();
        waitUntil(() -> texts(detailRoot).contains("乐事薯片原味"));
        // The collect toggle is checked by its label changing to 已收藏.
        click(detail, "收藏");
        waitUntil(() -> texts(detailRoot).contains("已收藏"));
        click(market, "我的");
        settle();
        final View root = market.getWindow().getDecorView();
        shown(root, R.id.rr_collection).performClick();
        final CollectionGoodActivity collection = (CollectionGoodActivity) next(market);
        final View collectionRoot = collection.getWindow().getDecorView();
        waitUntil(() -> texts(collectionRoot).contains("乐事薯片原味"));
        final ListView rows = (ListView) collection.findViewById(R.id.swipe_target);
        // The cart icon on the first collection row adds that good directly;
        // SchoolMainActivity.lists is the static cart list the market keeps, and 2001 is the
        // chips' id.
        rows.getChildAt(0).findViewById(R.id.iv_cart).performClick();
        waitUntil(() -> "添加购物车成功!".equals(toast()));
        waitUntil(() -> SchoolMainActivity.lists.size() == 1);
        assertEquals("2001", SchoolMainActivity.lists.get(0).getList().get(0).getId());
        // The long-click listener is invoked directly to start the delete, and confirm() answers
        // its dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        confirm();
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        // The server's collection list is checked as well as the emptied screen list.
        JSONObject held = postWithoutToken(ApiConfig.COLLECTION_LIST, "uid", "1001", "page", "1", "shopid", "0");
        assertEquals(0, held.getJSONArray("list").length());
    }

    @Test
    public void cartToOrderPreviewSubmitAndCashier() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        // Redeems coupon SCHOOL2 before checkout so the server has a coupon to apply when the
        // order is submitted.
        assertEquals("1", postWithoutToken(ApiConfig.USER_COUPON_USE, "uid", "1001", "code", "SCHOOL2").getString("sta"));
        click(market, "乐事薯片原味");
        final Activity detail = next(market);
        final View detailRoot = detail.getWindow().getDecorView();
        waitUntil(() -> texts(detailRoot).contains("乐事薯片原味"));
        click(detail, "加入购物车");
        waitUntil(() -> SchoolMainActivity.lists.size() == 1);
        click(detail, "加入购物车");
        // A second add of the same good raises the existing line's num to "2" and does not add a
        // new line.
        waitUntil(() -> "2".equals(SchoolMainActivity.lists.get(0).getNum()));
        click(market, "购物车");
        final View root = market.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("去结算(2)"));
        shown(root, R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        final OrderPreviewAct preview = (OrderPreviewAct) next(market);
        final View previewRoot = preview.getWindow().getDecorView();
        // Two chips at ￥6.50 make ￥13.00, and the ￥5.00 red-packet deduction leaves ￥8.00 to pay
        // for pick-up.
        assertTrue(texts(previewRoot).containsAll(Arrays.asList("上门自提", "红包抵扣5.00元", "实付款￥8.00")));
        preview.findViewById(R.id.rr_delivery).performClick();
        Activity delivery = next(preview);
        ((RadioButton) delivery.findViewById(R.id.rb_express)).setChecked(true);
        delivery.findViewById(R.id.rr_express).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        delivery.findViewById(R.id.tv_ok).performClick();
        // Robolectric does not pass a finished activity's result back by itself, so the delivery
        // screen's result is handed to the preview here.
        shadowOf(preview).receiveResult(delivery.getIntent(), shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
        assertTrue(texts(previewRoot).containsAll(Arrays.asList("商家配送", "小明", "广东省深圳市南山区深圳大学南区1栋301",
                "￥3.00", "实付款￥11.00")));
        click(preview, "提交订单");
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        final Activity cashier = next(preview);
        assertTrue(cashier instanceof WXPayEntryActivity);
        // the server takes the buyer's coupon that ￥13 of goods reach (满10减2) off the ￥11 the preview shows
        assertEquals(9f, cashier.getIntent().getFloatExtra("data", 0), 0.001);
        String orderId = cashier.getIntent().getStringExtra("orderid");
        // The cashier gets the id with an "LS_" prefix; substring(3) removes those three
        // characters to query the order.
        assertTrue(orderId.startsWith("LS_"));
        JSONObject held = postWithoutToken(ApiConfig.MARKET_ORDER_DETAIL, "uid", "1001", "settlementid", orderId.substring(3))
                .getJSONObject("settlement");
        assertEquals("自由送", held.getString("moldtype"));
        assertEquals("3.00", held.getString("deliveryfee"));
        assertEquals("待付款", held.getString("condition"));
        // Submitting the order empties the buyer's server cart.
        assertEquals(0, postWithoutToken(ApiConfig.URL_SCHOOL_CAR_LIST, "uid", "1001").getJSONArray("goods").length());
        final Activity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // The coupon list shows 满10减2 as 不可用 once the order has taken it.
        waitUntil(() -> texts(coupons.getWindow().getDecorView()).containsAll(Arrays.asList("满10减2", "不可用")));
    }

    @Test
    public void orderDetailCancelEvaluateAndTheEvaluateList() throws Exception {
        loginAs("13800000001");
        // The chips order (￥6.50) is made before the app starts, so the orders tab loads it as an
        // unpaid row found by its price.
        String chips = retailOrder("2001", "2");
        // Client state "1" is stored before launchApp so the main screen starts with the buyer
        // view the orders tab belongs to.
        new PreferenceConfig(RuntimeEnvironment.getApplication()).setClientState("1");
        final Activity main = launchApp();
        ordersTab(main);
        waitUntil(() -> withText(ordersPage(main), "￥6.50") != null);
        row(main, "￥6.50").performClick();
        final Activity unpaid = next(main);
        assertTrue(unpaid instanceof MarketOrderDetailActivity);
        waitUntil(() -> texts(unpaid.getWindow().getDecorView()).contains("乐事薯片原味"));
        unpaid.findViewById(R.id.tv_cancle).performClick();
        // The cancel button asks first; confirm() accepts, and the server must then report the
        // order as 已取消.
        confirm();
        waitUntil(() -> "取消订单成功".equals(toast()));
        assertEquals("已取消", postWithoutToken(ApiConfig.MARKET_ORDER_DETAIL, "uid", "1001", "settlementid", chips)
                .getJSONObject("settlement").getString("condition"));

        String water = retailOrder("2003", "1");
        // C_CONFIRM_ORDER marks the water order as received, which is what brings up its 待评价 row.
        assertEquals("1", postWithoutToken(ApiConfig.C_CONFIRM_ORDER, "uid", "1001", "business_uid", "0", "orderid", water).getString("sta"));
        // A fresh main screen is launched so the orders tab loads again and shows the confirmed
        // order.
        final Activity main2 = launchApp();
        ordersTab(main2);
        waitUntil(() -> withText(ordersPage(main2), "待评价") != null);
        row(main2, "待评价").performClick();
        final Activity received = next(main2);
        waitUntil(() -> texts(received.getWindow().getDecorView()).contains("农夫山泉550ml"));
        click(received, "农夫山泉550ml");
        Activity evaluate = next(received);
        assertTrue(evaluate instanceof MarketEvaluateActivity);
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("水很好喝");
        evaluate.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "评价成功!".equals(toast()));
        // The goods detail screen is opened for good 2003, with that id under the "orderid" extra,
        // to check that the new evaluation is counted and listed.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class).putExtra("orderid", "2003");
        final Activity detail = Robolectric.buildActivity(GoodsDetailAct.class, open).setup().get();
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("商品评价(1)"));
        detail.findViewById(R.id.rr_evaluate).performClick();
        final Activity list = next(detail);
        assertTrue(list instanceof EvaluateGoodListActivity);
        waitUntil(() -> texts(list.getWindow().getDecorView()).contains("水很好喝"));
    }

    @Test
    public void selfScanFreeCartSubmitCashierOrdersAndEvaluate() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        // The camera permission is granted before 自由购 so the scanner screen can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(market, "自由购");
        final Activity free = next(market);
        assertTrue(free instanceof FreeCartQrCodeActivity);
        free.findViewById(R.id.good_scan).performClick();
        final Activity scanner = next(free);
        assertTrue(scanner instanceof QrCodeActivity);
        scan(scanner, "6924743915763");
        // Polls the server's free-cart count until the scan has added one item.
        waitUntil(() -> postWithoutToken(ApiConfig.FREE_CART_NUMBER, "uid", "1001", "shopid", "0").optInt("num") == 1);
        // the scanner shows the goods half a second after the scan
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The toast joins the good's name and price with a line break.
        assertEquals("乐事薯片原味\n￥6.50", toast());
        settle();
        scanner.findViewById(R.id.iv_cart_num).performClick();
        final Activity cart = next(scanner);
        assertTrue(cart instanceof FreeCartActivity);
        final View croot = cart.getWindow().getDecorView();
        waitUntil(() -> texts(croot).contains("乐事薯片原味"));
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        final Activity preview = next(cart);
        settle();
        assertTrue(texts(preview.getWindow().getDecorView()).contains("实付款￥1.50"));
        preview.findViewById(R.id.tv_submitorders).performClick();
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Activity cashier = next(preview);
        assertTrue(cashier instanceof WXPayEntryActivity);
        assertEquals(1.5f, cashier.getIntent().getFloatExtra("data", 0), 0.001);
        // Self-scan checkouts reach the cashier with a "WRCSJS_" prefix, not the "LS_" of retail
        // orders.
        assertTrue(cashier.getIntent().getStringExtra("orderid").startsWith("WRCSJS_"));

        String water = freeOrder("6921168509256", "2");
        // The second self-scan order is paid through MONEY_PAY so it appears among paid orders and
        // can be evaluated.
        postWithoutToken(ApiConfig.MONEY_PAY, "uid", "1001", "orderid", "WRCSJS_" + water, "type", "劝宝自由购");
        // tv_right on the self-scan screen opens its order list; that screen is still on the stack
        // after the first checkout.
        free.findViewById(R.id.tv_right).performClick();
        final Activity orders = next(free);
        assertTrue(orders instanceof FreeCartOrdersActivity);
        // The list shows the checkout as "WRCS" plus its id, without "JS_".
        waitUntil(() -> withText(orders.getWindow().getDecorView(), "订单号：WRCS" + water) != null);
        click(orders, "订单号：WRCS" + water);
        final Activity detail = next(orders);
        assertTrue(detail instanceof FreeOrderDetailActivity);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("农夫山泉550ml"));
        click(detail, "农夫山泉550ml");
        Activity evaluate = next(detail);
        assertTrue(evaluate instanceof FreeEvaluateActivity);
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(5);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("自助结账很方便");
        evaluate.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "评价成功!".equals(toast()));
        // The evaluation is stored against retail good 2003, the water bought by barcode.
        assertTrue(postWithoutToken(ApiConfig.EVALUATE_GOOD_LIST, "retailid", "2003", "page", "1").toString().contains("自助结账很方便"));
    }

    @Test
    public void merchantScansABuyersCodeAndSeesTheMarketOrders() throws Exception {
        loginAs("13800000001");
        // The buyer's self-scan order is made first; the merchant login that follows replaces the
        // buyer's session.
        String water = freeOrder("6921168509256", "1");
        loginAs("13800000005");
        PreferenceConfig config = new PreferenceConfig(RuntimeEnvironment.getApplication());
        // These preferences are written before launchApp so the main screen starts in the
        // merchant's market mode for shop 0, where the 我的 tab offers 扫二维码.
        config.setClientState("2");
        config.setState("3");
        config.setMarket("1");
        config.setShopId("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Activity main = launchApp();
        click(main, "我的");
        waitUntil(() -> withText(main.getWindow().getDecorView(), "扫二维码") != null);
        click(main, "扫二维码");
        Activity scanner = next(main);
        assertTrue(scanner instanceof QrCodeActivity);
        // The buyer's bare checkout id is scanned as the code, and the merchant's order detail
        // opens from it.
        scan(scanner, water);
        final Activity order = next(scanner);
        assertTrue(order instanceof BScanFreeOrderDetail);
        waitUntil(() -> texts(order.getWindow().getDecorView()).contains("农夫山泉550ml"));
        order.findViewById(R.id.tv_sure).performClick();
        confirm();
        // Once the merchant confirms, the confirm button is hidden.
        waitUntil(() -> order.findViewById(R.id.tv_sure).getVisibility() == View.GONE);
        // The mine tab's 我的集市订单 row is hidden in every branch: the screen is opened as that row opens it.
        final Activity orders = Robolectric.buildActivity(MyMarketOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMarketOrderActivity.class)).setup().get();
        waitUntil(() -> texts(orders.getWindow().getDecorView()).contains("订单号：WRCS" + water));
    }

    @Test
    public void mineTabShowsTheShopCountsHistoryAndCoupons() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        // Opening a good's detail is what puts it in the browsing history checked below.
        click(market, "乐事薯片原味");
        final Activity detail = next(market);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("乐事薯片原味"));
        click(market, "我的");
        settle();
        final ListView history = (ListView) shown(root, R.id.lv_history);
        waitUntil(() -> history.getAdapter().getCount() == 1);
        assertEquals("2001", ((GoodsBean) history.getAdapter().getItem(0)).getId());
        assertTrue(texts(root).containsAll(Arrays.asList("校园超市（深大南区店）", "深圳大学南区超市")));
        // The history count matches the one good viewed.
        assertEquals("1", ((TextView) shown(root, R.id.tv_history_num)).getText().toString());
        history.performItemClick(null, 0, 0);
        final Activity again = next(market);
        waitUntil(() -> texts(again.getWindow().getDecorView()).contains("乐事薯片原味"));
        shown(root, R.id.rr_coupon).performClick();
        final Activity coupons = next(market);
        assertTrue(coupons instanceof CouponListActivity);
        waitUntil(() -> texts(coupons.getWindow().getDecorView()).contains("满30减5"));
        // Clearing history asks first; afterwards the empty-history view must be shown.
        shown(root, R.id.tv_clear).performClick();
        confirm();
        waitUntil(() -> "浏览记录已清空".equals(toast()) && shown(root, R.id.tv_no_history) != null);
    }

    @Test
    public void scanningACodeOfAnotherShopIsRefused() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(market, "自由购");
        final Activity free = next(market);
        free.findViewById(R.id.good_scan).performClick();
        final Activity scanner = next(free);
        // A barcode that shop 0 does not sell is scanned.
        scan(scanner, "2000000021010");
        waitUntil(() -> {
            // The main looper is moved on 100 ms on each poll because the scanner posts its answer
            // with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "该商品不存在，请扫描本店商品条码".equals(toast());
        });
        // A refused scan must leave the server's free cart empty.
        assertEquals(0, postWithoutToken(ApiConfig.FREE_CART_NUMBER, "uid", "1001", "shopid", "0").optInt("num"));
    }

    @Test
    public void evaluateNeedsARatingAndTextAndAPickedUpOrder() throws Exception {
        loginAs("13800000001");
        String chips = retailOrder("2001", "2");
        // The evaluate screen gets a hand-built order holding only its id and one detail line for
        // good 2001, passed as "data" with position 0.
        OrderMarketBean bean = new OrderMarketBean();
        bean.setId(chips);
        ArrayList<OrderMarketBean.OrderMarketDetail> lines = new ArrayList<>();
        OrderMarketBean.OrderMarketDetail line = new OrderMarketBean.OrderMarketDetail();
        line.setRetailid("2001");
        lines.add(line);
        bean.setDetail(lines);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MarketEvaluateActivity.class)
                .putExtra("position", 0).putExtra("data", bean);
        Activity evaluate = Robolectric.buildActivity(MarketEvaluateActivity.class, open).setup().get();
        // The first submit has no rating, the second has a rating but no text; each is refused on
        // the screen with its own toast.
        evaluate.findViewById(R.id.bt_submit).performClick();
        assertEquals("评分不能为0分", toast());
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(3);
        evaluate.findViewById(R.id.bt_submit).performClick();
        assertEquals("评价内容不能为空", toast());
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("还没取货");
        evaluate.findViewById(R.id.bt_submit).performClick();
        settle();
        // With rating and text the request is sent, but the order was never picked up, so the
        // screen stays open and no evaluation is stored.
        assertFalse(evaluate.isFinishing());
        assertFalse(postWithoutToken(ApiConfig.EVALUATE_GOOD_LIST, "retailid", "2001", "page", "1").toString().contains("还没取货"));
    }

    @Test
    public void settlingOrDeletingNothingInTheCartIsRefused() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        click(market, "乐事薯片原味");
        final Activity detail = next(market);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("乐事薯片原味"));
        click(detail, "加入购物车");
        waitUntil(() -> SchoolMainActivity.lists.size() == 1);
        click(market, "购物车");
        final View root = market.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("去结算(1)"));
        ((ListView) shown(root, R.id.swipe_target)).getChildAt(0).findViewById(R.id.iv_check).performClick();
        shown(root, R.id.tv_settle_accounts).performClick();
        assertEquals("请选择要结算的商品", toast());
        // 修改 switches the cart to edit mode, where tv_delete is shown.
        click(market, "修改");
        shown(root, R.id.tv_delete).performClick();
        assertEquals("请选择要删除的商品", toast());
        assertFalse(shadowOf(market).peekNextStartedActivity() != null);
        // Neither refusal may start a screen or change the server cart, which still holds the one
        // line.
        assertEquals(1, postWithoutToken(ApiConfig.URL_SCHOOL_CAR_LIST, "uid", "1001").getJSONArray("goods").length());
    }

    @Test
    public void deliveryNeedsATimeAndTheStartingPrice() throws Exception {
        final SchoolMainActivity market = openMarket("13800000001");
        click(market, "乐事薯片原味");
        final Activity detail = next(market);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("乐事薯片原味"));
        click(detail, "加入购物车");
        waitUntil(() -> SchoolMainActivity.lists.size() == 1);
        click(market, "购物车");
        final View root = market.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("去结算(1)"));
        shown(root, R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        final OrderPreviewAct preview = (OrderPreviewAct) next(market);
        preview.findViewById(R.id.rr_delivery).performClick();
        Activity delivery = next(preview);
        ((RadioButton) delivery.findViewById(R.id.rb_express)).setChecked(true);
        // tv_ok is pressed before any time is picked, so the delivery screen refuses and stays
        // open.
        delivery.findViewById(R.id.tv_ok).performClick();
        assertEquals("时间不能为空！", toast());
        assertFalse(delivery.isFinishing());
        delivery.findViewById(R.id.rr_express).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        delivery.findViewById(R.id.tv_ok).performClick();
        shadowOf(preview).receiveResult(delivery.getIntent(), shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
        click(preview, "提交订单");
        // One bag of chips is ￥6.50, under the ￥10.00 minimum for delivery, so submitting is
        // refused and the cart is kept.
        assertEquals("商品总额没有达到￥10.00起送价！", toast());
        settle();
        assertFalse(shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(1, postWithoutToken(ApiConfig.URL_SCHOOL_CAR_LIST, "uid", "1001").getJSONArray("goods").length());
    }
}
