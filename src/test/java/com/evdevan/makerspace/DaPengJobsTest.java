/*
 * Drives the DaPeng market jobs through the app's real screens against the test server started in
 * the base class. Each test logs in a seeded user, clicks views by their text, and turns each
 * started intent into a real activity with next(). It uses waitUntil or settle whenever a
 * background request must answer. Results are then checked directly on the server with token-less
 * posts for uid 1001 at shop 11. retailOrder and freeOrder build orders straight through the
 * endpoints when a test needs existing orders. Toasts, dialogs and the static
 * DapengMarketActivity.shopId are shared state that the tests read or set.
 */
package com.evdevan.makerspace;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdevan.makerspace.activity.DaPengBScanFreeOrderDetail;
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengMyMarketOrderActivity;
import com.evdevan.makerspace.activity.DaPengMarketSearchActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.activity.DaPengSchoolGoodsListAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DaPeng market jobs, driven through the app's own screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DaPengJobsTest extends AppTestBase {

    /** Home → 大学生超市 banner → shop picker → the 南澳店 market (shop 11). */
    private DapengMarketActivity openMarket(String phone) throws Exception {
        // The token and uid must be stored before launch, so that the home screen starts as a
        // logged-in user.
        loginAs(phone);
        final Activity home = launchApp();
        final RecyclerView list = findRecycler(home.getWindow().getDecorView());
        // More than four home rows must be bound before the search starts, or the loop below would
        // end early.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        View banner = null;
        // A RecyclerView only inflates rows near the viewport, so each position is scrolled to and
        // settled until some bound row holds the banner2 view. The loop stops at the first hit or
        // after the last item.
        for (int i = 0; i < list.getAdapter().getItemCount() && banner == null; i++) {
            list.scrollToPosition(i);
            settle();
            banner = list.findViewById(R.id.banner2);
        }
        // The banner view itself may not take clicks; firstClickable walks down to the first
        // clickable view inside it.
        firstClickable(banner).performClick();
        // The shop picker is a dialog that appears after a request, so the wait is for the latest
        // dialog to hold the lv_dapeng list.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_dapeng) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView shops = (ListView) picker.findViewById(R.id.lv_dapeng);
        int at = -1;
        // Every row is checked with no break, so the last row with shopid "11" wins; if none
        // matches, at stays -1.
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            if ("11".equals(((DaPengShopBean) shops.getAdapter().getItem(i)).getShopid())) {
                at = i;
            }
        }
        // A null view is enough to fire the list's item listener at that position. The picker then
        // starts the market from the home activity, which is why next(home) is used.
        shops.performItemClick(null, at, at);
        return (DapengMarketActivity) next(home);
    }

    /**
     * Pre-order depth-first search: it returns the view if clickable, else the first clickable
     * descendant, else null.
     */
    private static View firstClickable(View view) {
        if (view.isClickable()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The goods' detail opened from the market's categories tab. */
    private Activity openDetail(DapengMarketActivity market, String category, String goods) throws Exception {
        final View root = market.getWindow().getDecorView();
        // click climbs to the nearest clickable parent of the "分类" label, which switches the
        // market to its categories tab.
        click(market, "分类");
        // the first category's goods first, so that they cannot come in after the ones asked for
        waitUntil(() -> texts(root).contains("本地青菜500g"));
        click(market, category);
        waitUntil(() -> texts(root).contains(goods));
        click(market, goods);
        // The goods row starts the detail screen from the market activity, and next() builds it
        // with that intent.
        final Activity detail = next(market);
        // The detail fills in from a request, so the goods name appearing marks it as loaded.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains(goods));
        return detail;
    }

    @Test
    public void openMarketBrowseCategoriesDetailAndSearch() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        // The shop header arrives asynchronously; waiting for it ensures the market's data has
        // loaded before anything is asserted.
        waitUntil(() -> texts(root).contains("大鹏市集南澳店"));
        assertTrue(texts(root).contains("海鲜每日清晨到货"));
        final Activity detail = openDetail(market, "海鲜", "大鹏鲜虾500g");
        assertTrue(detail instanceof DaPengGoodsDetailAct);
        // Choosing the second category replaced the first category's goods in the visible list.
        assertFalse(texts(root).contains("本地青菜500g"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("￥45.00", "库存15")));
        // The market's tabs repeat ids, so shown picks the visible search field rather than
        // findViewById's first match.
        shown(root, R.id.et_search).performClick();
        Activity search = next(market);
        assertTrue(search instanceof DaPengMarketSearchActivity);
        ((EditText) search.findViewById(R.id.et_search)).setText("鸡蛋");
        search.findViewById(R.id.tv_doSearch).performClick();
        // Search starts a results list screen; the check is that only matching goods appear in it.
        final Activity found = next(search);
        assertTrue(found instanceof DaPengSchoolGoodsListAct);
        waitUntil(() -> texts(found.getWindow().getDecorView()).contains("土鸡蛋10枚"));
        assertFalse(texts(found.getWindow().getDecorView()).contains("大鹏鲜虾500g"));
    }

    @Test
    public void collectAddToCartFromCollectionAndDrop() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        Activity detail = openDetail(market, "蔬菜", "本地青菜500g");
        // Collecting goes to the server, and the toast confirms that its answer came back.
        click(detail, "收藏");
        waitUntil(() -> "收藏成功".equals(toast()));
        click(market, "我的");
        waitUntil(() -> texts(root).contains("我的收藏"));
        shown(root, R.id.ll_collection).performClick();
        final Activity collection = next(market);
        final View croot = collection.getWindow().getDecorView();
        waitUntil(() -> texts(croot).contains("本地青菜500g"));
        final ListView rows = (ListView) collection.findViewById(R.id.swipe_target);
        rows.getChildAt(0).findViewById(R.id.iv_cart).performClick();
        waitUntil(() -> "添加购物车成功!".equals(toast()));
        // The cart is read straight from the server as uid 1001 at shop 11, the uid these tests
        // use for the logged-in buyer.
        JSONObject cart = postWithoutToken(ApiConfig.URL_DAPENG_CAR_LIST, "uid", "1001", "shopid", "11");
        assertTrue(cart.toString(), cart.getJSONArray("goods").toString().contains("本地青菜500g"));
        // The long-click listener is called directly on the first row; it opens a delete dialog
        // that confirm() accepts.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        confirm();
        // The empty-state image becoming visible marks that the list reloaded with no rows, and
        // the server is then checked to agree.
        waitUntil(() -> collection.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, postWithoutToken(ApiConfig.DAPENG_COLLECTION_LIST, "uid", "1001", "page", "1").getJSONArray("list").length());
    }

    @Test
    public void cartPreviewSubmitToCashier() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        Activity detail = openDetail(market, "海鲜", "大鹏鲜虾500g");
        click(detail, "加入购物车");
        waitUntil(() -> "添加购物车成功!".equals(toast()));
        click(market, "购物车");
        waitUntil(() -> texts(root).contains("大鹏鲜虾500g"));
        // The settle button counts the chosen cart lines, here one.
        assertEquals("去结算(1)", ((TextView) shown(root, R.id.tv_settle_accounts)).getText().toString());
        shown(root, R.id.tv_settle_accounts).performClick();
        // Settling starts the preview only after a request answers, so the test waits for the
        // started intent before building it.
        waitUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        final Activity preview = next(market);
        final View proot = preview.getWindow().getDecorView();
        final TextView date = (TextView) preview.findViewById(R.id.tv_date_time);
        // The default time slot text ends with one of three ranges; the leading ".*" accepts
        // whatever day label precedes it.
        waitUntil(() -> date.getText().toString().matches(".*(09:00-11:00|14:00-16:00|18:00-20:00)"));
        preview.findViewById(R.id.rr_delivery).performClick();
        // The for-result entry is read before next() consumes the start. This lets receiveResult
        // later hand the delivery screen's result back against the matching request.
        Intent asked = shadowOf(preview).peekNextStartedActivityForResult().intent;
        Activity delivery = next(preview);
        ((RadioButton) delivery.findViewById(R.id.rb_express)).setChecked(true);
        delivery.findViewById(R.id.tv_ok).performClick();
        // Results are not delivered between Robolectric activities on their own, so the delivery
        // screen's result code and intent are passed to the preview by hand.
        shadowOf(preview).receiveResult(asked, shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
        // Choosing express makes the preview load the address; its phone number showing marks that
        // load as done.
        waitUntil(() -> texts(proot).contains("13800000001"));
        assertTrue(texts(proot).containsAll(Arrays.asList("小明", "广东省深圳市南山区深圳大学南区1栋301", "￥5.00")));
        assertTrue(((CheckBox) preview.findViewById(R.id.cb_redpack)).isChecked());
        assertTrue(texts(proot).contains("实付款￥45.00"));
        preview.findViewById(R.id.tv_submitorders).performClick();
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        final Activity cashier = next(preview);
        assertTrue(cashier instanceof WXPayEntryActivity);
        // The cashier gets the amount to pay as the float extra "data".
        assertEquals(45f, cashier.getIntent().getFloatExtra("data", 0), 0.001);
        // The order id carries a "DPLS_" prefix; stripping it gives the settlement id that the
        // detail endpoint takes.
        String id = cashier.getIntent().getStringExtra("orderid").substring("DPLS_".length());
        assertEquals("待付款", postWithoutToken(ApiConfig.DAPENG_MARKET_ORDER_DETAIL, "uid", "1001", "shopid", "11", "settlementid", id)
                .getJSONObject("settlement").getString("condition"));
        // Submitting the order empties the server-side cart for this shop.
        assertEquals(0, postWithoutToken(ApiConfig.URL_DAPENG_CAR_LIST, "uid", "1001", "shopid", "11").getJSONArray("goods").length());
    }

    /** Presses 确定 on the dialog shown last. */
    private static void confirm() {
        // The latest dialog may be a support or a framework AlertDialog; any other dialog type
        // fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** A DaPeng retail order of 1001 at shop 11 made through the order endpoints; returns its id. */
    private String retailOrder(String retailId) throws Exception {
        // One unit of the retail goods goes into uid 1001's cart at shop 11.
        postWithoutToken(ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR, "uid", "1001", "num", "1", "retailid", retailId, "shopid", "11");
        // The first cart line is taken, so this expects the cart to hold no other lines.
        JSONObject line = postWithoutToken(ApiConfig.URL_DAPENG_CAR_LIST, "uid", "1001", "shopid", "11").getJSONArray("goods").getJSONObject(0);
        JSONObject good = line.getJSONArray("list").getJSONObject(0);
        // This builds the same result payload the preview submits: self-pickup, no delivery fee, a
        // fixed time slot and a single detail line priced from the cart.
        JSONObject result = new JSONObject().put("uid", "1001").put("shopid", "11").put("business_uid", "11")
                .put("timearea", "明天 09:00-11:00").put("ifredenvelopes", "2").put("vcardid", "").put("name", "小明")
                .put("tel", "13800000001").put("express", "").put("distributiontype", "上门自提").put("deliveryfee", "0")
                .put("location", "").put("remarks", "").put("shoppingcartid", line.getString("id"))
                .put("detail", new org.json.JSONArray().put(new JSONObject().put("retailid", good.getString("id"))
                        .put("price", good.getString("price")).put("number", line.getString("num"))));
        // The settlement id returned here is what the callers prefix with "DPLS_" when they pay.
        return postWithoutToken(ApiConfig.DAPENG_SUBMIT_ORDER, "result", result.toString()).getString("settlementid");
    }

    /** The buyer's orders tab: the first visible order row showing text opens its detail. */
    private Activity orderDetail(final String text) throws Exception {
        // The app is launched again under the already stored login, and its orders tab is opened.
        final Activity main = launchApp();
        click(main, "订单");
        // settle lets the orders tab's requests answer before the text search starts.
        settle();
        waitUntil(() -> withText(main.getWindow().getDecorView(), text) != null);
        click(main, text);
        final Activity detail = next(main);
        // Every order opened through this helper has one item line, so the heading shows 1 item.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("商品清单（1件商品）"));
        return detail;
    }

    /**
     * Two orders are set up first: the eggs order is paid, shipped by uid 1004 and received by the
     * buyer, while the prawn order is left unpaid.
     */
    @Test
    public void orderDetailCancelEvaluateAndTheEvaluateList() throws Exception {
        loginAs("13800000001");
        String eggs = retailOrder("2104");
        assertEquals("1", postWithoutToken(ApiConfig.MONEY_PAY, "uid", "1001", "orderid", "DPLS_" + eggs, "type", "劝宝零售").getString("sta"));
        assertEquals("1", postWithoutToken(ApiConfig.DAPENG_SUBMIT_RETAIL_EXPRESS, "uid", "1004", "settlementid", eggs).getString("sta"));
        assertEquals("1", postWithoutToken(ApiConfig.DAPENG_SURE_ORDERS, "uid", "1001", "settlementid", eggs).getString("sta"));
        String prawns = retailOrder("2102");
        // The unpaid order's row is found by its ￥45.00 amount; the received one below is found by
        // ￥12.00.
        Activity unpaid = orderDetail("￥45.00");
        assertTrue(texts(unpaid.getWindow().getDecorView()).contains("待付款"));
        unpaid.findViewById(R.id.tv_cancle).performClick();
        confirm();
        waitUntil(() -> "取消订单成功".equals(toast()));
        // The server, not just the toast, must show the prawn order as cancelled.
        assertEquals("已取消", postWithoutToken(ApiConfig.DAPENG_MARKET_ORDER_DETAIL, "uid", "1001", "shopid", "11", "settlementid", prawns)
                .getJSONObject("settlement").getString("condition"));
        final Activity received = orderDetail("￥12.00");
        assertTrue(texts(received.getWindow().getDecorView()).contains("待评价"));
        // Clicking the goods line of a received order opens the evaluation screen.
        click(received, "土鸡蛋10枚");
        Activity evaluate = next(received);
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("鸡蛋很新鲜");
        evaluate.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "评价成功!".equals(toast()));
        // The detail screen is opened directly, with the retail id passed under the extra named
        // "orderid".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DaPengGoodsDetailAct.class).putExtra("orderid", "2104");
        final Activity detail = Robolectric.buildActivity(DaPengGoodsDetailAct.class, open).setup().get();
        // The review count now includes the one just submitted, and the review list shows its
        // text.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("商品评价(1)"));
        detail.findViewById(R.id.rr_evaluate).performClick();
        final Activity list = next(detail);
        waitUntil(() -> texts(list.getWindow().getDecorView()).contains("鸡蛋很新鲜"));
    }

    @Test
    public void anUnpaidFreeOrderWithoutABagOpensWithItsCancelButton() throws Exception {
        // This user's seeded data holds an unpaid ￥2.00 self-scan order with no bag.
        loginAs("13800000006");
        Activity detail = orderDetail("￥2.00");
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("待付款", "农夫山泉550ml")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cancle).getVisibility());
    }

    @Test
    public void selfScanFreeCartPreviewSubmitOrdersAndCancel() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        // Camera permission is granted before the scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(market, "自由购");
        final Activity free = next(market);
        click(free, "扫码购物");
        final Activity scanner = next(free);
        scan(scanner, "2000000021010");
        // Each scan adds to the server-side free cart, so the wait polls its count rather than the
        // screen.
        waitUntil(() -> postWithoutToken(ApiConfig.DAPENG_FREE_CART_NUMBER, "uid", "1001", "shopid", "11").optInt("num") == 1);
        scan(scanner, "2000000021041");
        waitUntil(() -> postWithoutToken(ApiConfig.DAPENG_FREE_CART_NUMBER, "uid", "1001", "shopid", "11").optInt("num") == 2);
        // the scanner shows each goods half a second after its scan
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The latest toast belongs to the second scan.
        assertEquals("土鸡蛋10枚\n￥12.00", toast());
        settle();
        scanner.findViewById(R.id.iv_cart_num).performClick();
        final Activity cart = next(scanner);
        final View croot = cart.getWindow().getDecorView();
        waitUntil(() -> texts(croot).containsAll(Arrays.asList("本地青菜500g", "土鸡蛋10枚")));
        ListView rows = (ListView) cart.findViewById(R.id.swipe_target);
        // The plus button on the first row raises its quantity, taking the cart count from 2 to 3.
        rows.getChildAt(0).findViewById(R.id.tv_add).performClick();
        waitUntil(() -> postWithoutToken(ApiConfig.DAPENG_FREE_CART_NUMBER, "uid", "1001", "shopid", "11").optInt("num") == 3);
        settle();
        assertTrue(texts(croot).containsAll(Arrays.asList("去结算(3)", "合计：￥19.00")));
        cart.findViewById(R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        final Activity preview = next(cart);
        // The red packet takes 5.00 off the 19.00 total: 19.00 − 5.00 = 14.00, the amount the
        // cashier then receives.
        assertTrue(texts(preview.getWindow().getDecorView()).containsAll(Arrays.asList("红包抵扣5.00元", "实付款￥14.00")));
        preview.findViewById(R.id.tv_submitorders).performClick();
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Activity cashier = next(preview);
        assertTrue(cashier instanceof WXPayEntryActivity);
        assertEquals(14f, cashier.getIntent().getFloatExtra("data", 0), 0.001);
        // The self-scan screen is still alive, and its right-hand title button opens the self-scan
        // orders list.
        free.findViewById(R.id.tv_right).performClick();
        final Activity orders = next(free);
        waitUntil(() -> withText(orders.getWindow().getDecorView(), "待付款") != null
                && texts(orders.getWindow().getDecorView()).toString().contains("本地青菜500g"));
        // Clicks the first text beginning with the order-number label; get() fails the test if no
        // such text shows.
        click(orders, texts(orders.getWindow().getDecorView()).stream().filter(t -> t.startsWith("订单号：")).findFirst().get());
        final Activity detail = next(orders);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("商品清单（3件商品）"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("待付款"));
        detail.findViewById(R.id.tv_cancle).performClick();
        confirm();
        waitUntil(() -> "取消订单成功".equals(toast()));
        // Stripping the "DPWRCSJS_" prefix from the cashier's order id gives the checkout id;
        // after cancelling, the server reports state "4" for it.
        assertTrue(postWithoutToken(ApiConfig.DAPENG_FREE_ORDER_DETAIL, "uid", "1001", "shopid", "11", "checkoutid",
                cashier.getIntent().getStringExtra("orderid").substring("DPWRCSJS_".length())).toString().contains("\"state\":\"4\""));
    }

    /** A self-scan order of 1001 at shop 11 made through the free-cart endpoints; returns its id. */
    private String freeOrder(String barcode) throws Exception {
        // Puts one scanned item in uid 1001's free cart and orders the first cart line with no
        // bags; it returns the checkout id.
        postWithoutToken(ApiConfig.DAPENG_FREE_ADD_MARKET_CART, "uid", "1001", "sptm", barcode, "shopid", "11");
        JSONObject line = postWithoutToken(ApiConfig.DAPENG_FREE_MARKET_CART_LIST, "uid", "1001", "shopid", "11").getJSONArray("goods").getJSONObject(0);
        return postWithoutToken(ApiConfig.DAPENG_FREE_CREATE_ORDERID, "uid", "1001", "shopid", "11", "shoppingcartid", line.getString("id"),
                "shoppingbagnum", "0", "shoppingbagsize", "", "ifredenvelopes", "2").getString("checkoutid");
    }

    @Test
    public void merchantScansAFreeOrderAndSeesTheMarketOrders() throws Exception {
        // The buyer's order is made and paid before the login switches to the merchant user.
        String checkout = freeOrder("2000000021027");
        postWithoutToken(ApiConfig.MONEY_PAY, "uid", "1001", "orderid", "DPWRCSJS_" + checkout, "type", "劝宝自由购");
        loginAs("13800000004");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Activity main = launchApp();
        click(main, "我的");
        waitUntil(() -> withText(main.getWindow().getDecorView(), "切换到卖家模式") != null);
        click(main, "切换到卖家模式");
        // Switching to seller mode asks for confirmation; the mine tab is opened again afterwards
        // to show the seller entries.
        confirm();
        settle();
        click(main, "我的");
        waitUntil(() -> withText(main.getWindow().getDecorView(), "扫二维码") != null);
        click(main, "扫二维码");
        Activity scanner = next(main);
        // The merchant's scanner takes the bare checkout id and opens the free-order detail for
        // it.
        scan(scanner, checkout);
        final Activity order = next(scanner);
        assertTrue(order instanceof DaPengBScanFreeOrderDetail);
        waitUntil(() -> texts(order.getWindow().getDecorView()).contains("大鹏鲜虾500g"));
        order.findViewById(R.id.tv_sure).performClick();
        confirm();
        waitUntil(() -> "确认收货成功".equals(toast()));
        // The mine tab keeps its 我的集市订单 row hidden: the screen is opened as that row opens it.
        assertNull(withText(main.getWindow().getDecorView(), "我的集市订单"));
        final Activity orders = Robolectric.buildActivity(DaPengMyMarketOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DaPengMyMarketOrderActivity.class)).setup().get();
        // In the merchant's list, the order number is shown as "WRCS" followed by the checkout id.
        waitUntil(() -> texts(orders.getWindow().getDecorView()).containsAll(Arrays.asList("订单号：WRCS" + checkout, "买家：小明")));
    }

    @Test
    public void mineTabShowsCountsHistoryAndClearsIt() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        // Opening a goods detail records it in the browsing history that the mine tab lists.
        openDetail(market, "海鲜", "大鹏鲜虾500g");
        click(market, "我的");
        waitUntil(() -> texts(root).contains("大鹏鲜虾500g") && texts(root).contains("足迹"));
        assertTrue(texts(root).contains("大鹏市集（南澳店）"));
        ListView history = (ListView) shown(root, R.id.lv_history);
        // Clicking the first history row opens the same goods detail again.
        history.performItemClick(history.getChildAt(0), 0, 0);
        final Activity detail = next(market);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("大鹏鲜虾500g"));
        shown(root, R.id.tv_clear).performClick();
        confirm();
        // Both the toast and the empty-history view must appear, so the server answer and the list
        // refresh have both landed.
        waitUntil(() -> "浏览记录已清空".equals(toast()) && shown(root, R.id.tv_no_history) != null);
        assertEquals(0, postWithoutToken(ApiConfig.DAPENG_ORDER_BROWING_HISTORY_LIST, "uid", "1001", "shopid", "11", "page", "1")
                .getJSONArray("list").length());
    }

    @Test
    public void scanRefusesBarcodesNotSoldByThisShop() throws Exception {
        loginAs("13800000001");
        // The shop id is static and is set directly, because this test opens the scanner without
        // going through the market screen.
        DapengMarketActivity.shopId = "11";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DaPengQrCodeActivity.class).putExtra("code", "cart");
        Activity scanner = Robolectric.buildActivity(DaPengQrCodeActivity.class, open).setup().get();
        for (String barcode : new String[] {"1234567890123", "2000000022017"}) {
            // Toasts are reset so that the previous barcode's toast cannot satisfy this barcode's
            // wait.
            ShadowToast.reset();
            scan(scanner, barcode);
            waitUntil(() -> {
                // Each poll advances the main looper by 600 ms so the scanner's delayed toast can
                // appear.
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                return "该商品不存在，请扫描本店商品条码".equals(toast());
            });
        }
        // Neither refused barcode may reach the free cart.
        assertEquals(0, postWithoutToken(ApiConfig.DAPENG_FREE_CART_NUMBER, "uid", "1001", "shopid", "11").optInt("num"));
    }

    @Test
    public void retailCheckoutNeedsChosenGoodsAndTheStartingPriceForDelivery() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        Activity detail = openDetail(market, "蔬菜", "本地青菜500g");
        click(detail, "加入购物车");
        waitUntil(() -> "添加购物车成功!".equals(toast()));
        click(market, "购物车");
        waitUntil(() -> texts(root).contains("本地青菜500g"));
        // The first click unticks the only cart line, so settling is refused; the second click
        // ticks it again.
        shown(root, R.id.iv_check).performClick();
        shown(root, R.id.tv_settle_accounts).performClick();
        assertEquals("请选择要结算的商品", toast());
        shown(root, R.id.iv_check).performClick();
        shown(root, R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        final Activity preview = next(market);
        waitUntil(() -> ((TextView) preview.findViewById(R.id.tv_date_time)).getText().length() > 0);
        preview.findViewById(R.id.rr_delivery).performClick();
        Intent asked = shadowOf(preview).peekNextStartedActivityForResult().intent;
        Activity delivery = next(preview);
        ((RadioButton) delivery.findViewById(R.id.rb_express)).setChecked(true);
        delivery.findViewById(R.id.tv_ok).performClick();
        shadowOf(preview).receiveResult(asked, shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
        preview.findViewById(R.id.tv_submitorders).performClick();
        // With express delivery, a cart holding only the vegetable line is below the ￥20.00
        // starting price, so submitting is refused.
        assertEquals("商品总额没有达到￥20.00起送价！", toast());
        // The refused submit leaves the single cart line in place.
        assertEquals(1, postWithoutToken(ApiConfig.URL_DAPENG_CAR_LIST, "uid", "1001", "shopid", "11").getJSONArray("goods").length());
    }

    @Test
    public void merchantCannotCheckOutAnUnpaidFreeOrder() throws Exception {
        // The free order is created but never paid, so the merchant's confirm is refused.
        String checkout = freeOrder("2000000021027");
        loginAs("13800000004");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DaPengBScanFreeOrderDetail.class).putExtra("qrcode", checkout);
        final Activity order = Robolectric.buildActivity(DaPengBScanFreeOrderDetail.class, open).setup().get();
        waitUntil(() -> texts(order.getWindow().getDecorView()).contains("大鹏鲜虾500g"));
        order.findViewById(R.id.tv_sure).performClick();
        confirm();
        waitUntil(() -> "该订单不能确认".equals(toast()));
    }
}
