/*
 * Exercises one micro-shop from the buyer side: browsing goods and categories, searching,
 * collecting, the cart and its totals, checkout through delivery, card and cashier, orders,
 * evaluations and the mine tab. Most tests open the shop with openShop, which builds
 * ThirdShopMainActivity from an Intent carrying the shop id. They find views by text or by id, tap
 * them, and poll with waitUntil for server replies. Server data is seeded or checked with
 * postWithoutToken outside the UI, mostly for the user id held in BUYER. The tall 4000dp screen
 * qualifier lets long screens lay out more rows without scrolling, so text lookups can reach them.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.university.universityofmicro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of a third-party micro-shop, driven through the app's screens against the
 * server stand-in: the shop 1002 "校园水果店" of merchant 13800000002, bought from by 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MicroShopJobsTest extends AppTestBase {

    /**
     * User id of the account openShop() logs in by default; the tests pass it as uid so server
     * checks see that buyer's cart, collections and orders.
     */
    private static final String BUYER = "1001";

    /** The shop screen as the home's micro-shop row starts it. */
    private Activity openShop() throws Exception {
        return openShop("13800000001");
    }

    /**
     * Logs in first and waits until a known goods row shows, so callers can tap goods at once. The
     * shop id, place and name go in as extras, with wstoreinfo and wstorecategory set to 1.
     */
    private Activity openShop(String buyer) throws Exception {
        loginAs(buyer);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ThirdShopMainActivity.class);
        intent.putExtra("microshopid", "1002");
        intent.putExtra("place", "深圳大学南区3栋楼下");
        intent.putExtra("shopName", "校园水果店");
        intent.putExtra("wstoreinfo", "1");
        intent.putExtra("wstorecategory", "1");
        final Activity shop = Robolectric.buildActivity(ThirdShopMainActivity.class, intent).setup().get();
        // Uses the decor view as the search root; the wait covers the goods list reply.
        waitUntil(() -> withText(shop.getWindow().getDecorView(), "红富士苹果1kg") != null);
        return shop;
    }

    private static boolean shows(Activity a, String text) {
        return withText(root(a), text) != null;
    }

    /** All visible views with this id under root. */
    private static List<View> byId(View root, int id) {
        List<View> into = new ArrayList<>();
        collectIds(root, id, into);
        return into;
    }

    private static void collectIds(View view, int id, List<View> into) {
        // A view that is not VISIBLE is skipped with its whole subtree, so rows inside GONE or
        // INVISIBLE containers never match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectIds(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    /** The view with this id inside the list row that shows text. */
    private static View inRow(View root, int rowChildId, String text) {
        // For each view with the id, climbs its parents until one shows the text. That ancestor
        // counts as the row only if it holds exactly one view with the id, which rejects a climb
        // that went past the row into the whole list. Returns null when no row qualifies. Example:
        // with an iv_cart in each of two rows, the climb from the apple row's iv_cart stops at
        // that row, which has one iv_cart, so that iv_cart is returned.
        for (View v : byId(root, rowChildId)) {
            View row = v;
            // The climb can end at the root without finding the text, so the condition below
            // checks for the text again.
            while (row.getParent() instanceof View && withText(row, text) == null) {
                row = (View) row.getParent();
            }
            if (withText(row, text) != null && byId(row, rowChildId).size() == 1) {
                return v;
            }
        }
        return null;
    }

    /**
     * button is a DialogInterface.BUTTON_* constant, and the cast fails if the latest dialog is
     * not an AlertDialog. Idling the main looper afterwards runs the work the click posted before
     * the test goes on.
     */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(button).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps the row or button showing text: a clickable view, or the row of a list. */
    private static void tap(Activity activity, String text) {
        View view = withText(root(activity), text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the text view to the first clickable ancestor. If it meets an AdapterView on
        // the way, the view is a list row and is clicked through performItemClick with its adapter
        // position, so the list's item listener fires.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // Reached with the first clickable view, or the topmost one if nothing on the way is
        // clickable.
        view.performClick();
    }

    /** A third-party order of the buyer for one apple, picked up at the shop; returns its id. */
    private static String order() throws Exception {
        // One line for retail id 2301 with quantity 1, picked up in person, sent as JSON in the
        // result field; the returned settlementid is the id the other order calls take.
        JSONObject result = new JSONObject().put("uid", BUYER).put("business_uid", "1002")
                .put("distributiontype", "上门自提").put("ifredenvelopes", "2").put("vcardid", "")
                .put("detail", new JSONArray().put(new JSONObject().put("retailid", "2301").put("number", "1")));
        return postWithoutToken(ApiConfig.URL_THIRD_ORDER, "result", result.toString()).getString("settlementid");
    }

    /** The order row (its clickable view) whose state reads state. */
    private static View stateOf(Activity a, String state) {
        // Returns the first clickable ancestor of the first tv_state whose text equals state;
        // throws AssertionError when no label matches.
        for (View v : byId(root(a), R.id.tv_state)) {
            if (state.equals(((android.widget.TextView) v).getText().toString())) {
                while (!v.isClickable()) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no order " + state);
    }

    /** Picks a delivery mode on the delivery screen the preview opens and hands it back. */
    private void deliver(Activity preview, int mode) throws Exception {
        // mode is the id of a radio button on the delivery screen. The Intent is peeked before
        // next() so it can be passed back with the delivery screen's result, and settle() lets the
        // preview recompute its amounts.
        preview.findViewById(R.id.rr_delivery).performClick();
        Intent asked = shadowOf(preview).peekNextStartedActivity();
        Activity delivery = next(preview);
        delivery.findViewById(mode).performClick();
        delivery.findViewById(R.id.tv_ok).performClick();
        shadowOf(preview).receiveResult(asked, shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
        settle();
    }

    private static JSONArray cartOnServer() throws Exception {
        // The tests read the returned goods both by num on an entry and through a nested list of
        // lines.
        return postWithoutToken(ApiConfig.URL_THIRD_CAR_LIST, "uid", BUYER, "business_uid", "1002").getJSONArray("goods");
    }

    /**
     * Reaches the shop through its row on the home, then checks that a category filters the goods
     * and that the detail shows price and stock.
     */
    @Test
    public void opensAMicroShopFromTheHomeWithGoodsCategoriesAndDetail() throws Exception {
        loginAs("13800000001");
        final Activity home = launchApp();
        waitUntil(() -> inRow(root(home), R.id.rr_shop, "校园水果店") != null);
        inRow(root(home), R.id.rr_shop, "校园水果店").performClick();
        final Activity shop = next(home);
        waitUntil(() -> shows(shop, "红富士苹果1kg") && shows(shop, "西瓜果切盒"));

        click(shop, "分类");
        waitUntil(() -> shows(shop, "果切") && shows(shop, "进口香蕉1kg"));
        // Choosing a category narrows the list: its goods stay and the banana of the other
        // category goes.
        click(shop, "果切");
        waitUntil(() -> shows(shop, "西瓜果切盒") && !shows(shop, "进口香蕉1kg"));

        click(shop, "西瓜果切盒");
        final Activity detail = next(shop);
        waitUntil(() -> shows(detail, "西瓜果切盒") && shows(detail, "￥12.00") && shows(detail, "库存10"));
    }

    @Test
    public void searchesTheShopsGoods() throws Exception {
        final Activity shop = openShop();
        click(shop, "搜索本店商品或服务");
        Activity search = next(shop);
        ((EditText) search.findViewById(R.id.et_search)).setText("香蕉");
        search.findViewById(R.id.tv_doSearch).performClick();
        final Activity list = next(search);
        waitUntil(() -> shows(list, "进口香蕉1kg"));
        // The search results list only matching goods.
        assertFalse(shows(list, "红富士苹果1kg"));
    }

    @Test
    public void collectsAGoodsThenAddsItToTheCartAndDropsIt() throws Exception {
        final Activity shop = openShop();
        click(shop, "红富士苹果1kg");
        final Activity detail = next(shop);
        waitUntil(() -> shows(detail, "红富士苹果1kg"));
        click(detail, "收藏");
        waitUntil(() -> shows(detail, "已收藏"));

        click(shop, "我的");
        // The mine tab's collection count should read 1 after the one collect.
        waitUntil(() -> "1".equals(textOf(shop, R.id.tv_collection_num)));
        shop.findViewById(R.id.rr_collection).performClick();
        final Activity collection = next(shop);
        waitUntil(() -> shows(collection, "红富士苹果1kg"));

        // The cart icon in the apple's row of the collection adds it to the server cart.
        inRow(root(collection), R.id.iv_cart, "红富士苹果1kg").performClick();
        waitUntil(() -> "添加购物车成功!".equals(toast()));
        // The first line of the server cart's first entry is retail id 2301.
        assertEquals("2301", cartOnServer().getJSONObject(0).getJSONArray("list").getJSONObject(0).getString("id"));

        click(collection, "编辑");
        settle();
        // Edit mode gives each row a checkbox; ticking the apple's, deleting and confirming
        // removes it on screen and on the server.
        inRow(root(collection), R.id.cb_good, "红富士苹果1kg").performClick();
        click(collection, "删除");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !shows(collection, "红富士苹果1kg"));
        assertEquals(0, postWithoutToken(ApiConfig.THIRD_COLLECTION_LIST, "uid", BUYER, "business_uid", "1002", "page", "1")
                .getJSONArray("list").length());
    }

    @Test
    public void cartAmountsDeleteSelectTotalThenCheckoutToTheCashier() throws Exception {
        loginAs("13800000001");
        // Seeds both lines on the server before the shop opens: apple 9.90 + banana 5.50 = 15.40.
        postWithoutToken(ApiConfig.URL_THIRD_ADDTOCAR, "uid", BUYER, "business_uid", "1002", "retailid", "2301", "num", "1");
        postWithoutToken(ApiConfig.URL_THIRD_ADDTOCAR, "uid", BUYER, "business_uid", "1002", "retailid", "2302", "num", "1");
        final Activity shop = openShop();
        click(shop, "购物车");
        waitUntil(() -> shows(shop, "进口香蕉1kg") && shows(shop, "合计：￥15.40"));

        inRow(root(shop), R.id.tv_add, "红富士苹果1kg").performClick();
        // The + in the apple row sets its server count to 2, making 2 × 9.90 + 5.50 = 25.30.
        waitUntil(() -> "2".equals(cartOnServer().getJSONObject(0).getString("num")));

        waitUntil(() -> shows(shop, "合计：￥25.30"));
        click(shop, "修改");
        settle();
        inRow(root(shop), R.id.iv_check, "进口香蕉1kg").performClick();
        shop.findViewById(R.id.tv_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the banana leaves one server line, and the total becomes 2 × 9.90 = 19.80.
        waitUntil(() -> cartOnServer().length() == 1 && !shows(shop, "进口香蕉1kg"));
        click(shop, "完成");
        waitUntil(() -> shows(shop, "合计：￥19.80"));
        // Unticking the only line brings the total to 0.00.
        inRow(root(shop), R.id.iv_check, "红富士苹果1kg").performClick();
        waitUntil(() -> shows(shop, "合计：￥0.00"));
        // findViewById returns the first iv_check in the hierarchy; here it ticks the remaining
        // line back to 19.80.
        shop.findViewById(R.id.iv_check).performClick();
        waitUntil(() -> shows(shop, "合计：￥19.80"));

        shop.findViewById(R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        final Activity preview = next(shop);
        settle();

        // The preview opens with a pickup time already filled in.
        assertFalse(textOf(preview, R.id.tv_date_time).isEmpty());
        deliver(preview, R.id.rb_express);
        assertEquals("no express time was picked, so the pickup slot is not kept", "", textOf(preview, R.id.tv_date_time));
        assertTrue(shows(preview, "广东省深圳市南山区深圳大学南区1栋301"));
        // Express delivery adds a fee of 3.00.
        assertTrue(shows(preview, "￥3.00"));

        preview.findViewById(R.id.tv_submitorders).performClick();
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent pay = shadowOf(preview).peekNextStartedActivity();
        Activity cashier = next(preview);
        assertEquals("com.evdevan.makerspace.wxapi.WXPayEntryActivity", cashier.getClass().getName());
        // The charged 17.80 is 5.00 below the 19.80 + 3.00 = 22.80 of goods and express fee.
        assertEquals(17.80f, pay.getFloatExtra("data", 0), 0.001f);
        JSONObject order = postWithoutToken(ApiConfig.GTE_CORDERS_LIST, "uid", BUYER).getJSONArray("list0").getJSONObject(0);
        assertEquals("待付款", order.getString("condition"));
        assertEquals("自由送", order.getString("moldtype"));
        // Submitting the order empties the server cart.
        assertEquals(0, cartOnServer().length());
    }

    @Test
    public void theTotalShownKeepsTheRedPacketInEitherDeliveryModeAndIsWhatIsCharged() throws Exception {
        // Seeds two apples for user 1007 before that user logs in through openShop.
        postWithoutToken(ApiConfig.URL_THIRD_ADDTOCAR, "uid", "1007", "business_uid", "1002", "retailid", "2301", "num", "2");
        final Activity shop = openShop("13800000007");
        click(shop, "购物车");
        waitUntil(() -> shows(shop, "合计：￥19.80"));
        shop.findViewById(R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        final Activity preview = next(shop);
        settle();
        assertEquals("实付款￥0.00", textOf(preview, R.id.tv_total_money));

        deliver(preview, R.id.rb_express);
        assertTrue(shows(preview, "￥3.00"));
        // 19.80 goods + 3.00 express = 22.80, all covered by the deduction, so 0.00 is to pay.
        assertEquals("红包抵扣22.80元", textOf(preview, R.id.tv_redpack));
        assertEquals("实付款￥0.00", textOf(preview, R.id.tv_total_money));
        // Switching back to pickup keeps the amount to pay at 0.00.
        deliver(preview, R.id.rb_self);
        assertEquals("实付款￥0.00", textOf(preview, R.id.tv_total_money));
        deliver(preview, R.id.rb_express);

        preview.findViewById(R.id.tv_submitorders).performClick();
        waitUntil(() -> "支付成功！".equals(toast()));
        // A fully covered order is paid on submit, so no cashier is started and the order awaits
        // delivery.
        assertNull(shadowOf(preview).peekNextStartedActivity());
        JSONObject order = postWithoutToken(ApiConfig.GTE_CORDERS_LIST, "uid", "1007").getJSONArray("list0").getJSONObject(0);
        assertEquals("待发货", order.getString("condition"));
    }

    @Test
    public void showsTheOrderCancelsAnUnpaidOneAndEvaluatesAFinishedOne() throws Exception {
        loginAs("13800000001");
        final String unpaid = order();
        final String finished = order();
        // Moves the second order through payment, shipping by the shop (uid 1002) and the buyer's
        // confirmation so that it can be evaluated.
        postWithoutToken(ApiConfig.MONEY_PAY, "uid", BUYER, "orderid", finished, "type", "thirdgoods");
        postWithoutToken(ApiConfig.BTHIRD_BSEND_GOODS, "uid", "1002", "settlementid", finished, "express", "商家配送", "expressno", "1");
        postWithoutToken(ApiConfig.THIRD_SURE_ORDERS, "uid", BUYER, "settlementid", finished);

        final Activity main = launchApp();
        click(main, "订单");
        waitUntil(() -> shows(main, "待评价") && shows(main, "待付款"));
        stateOf(main, "待付款").performClick();
        final Activity detail = next(main);
        // The order code reads LS followed by the settlement id.
        waitUntil(() -> textOf(detail, R.id.tv_code).equals("LS" + unpaid));
        assertTrue(shows(detail, "红富士苹果1kg") && shows(detail, "￥9.90x1") && shows(detail, "深圳大学南区3栋楼下"));
        detail.findViewById(R.id.tv_cancle).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "取消订单成功".equals(toast()));
        JSONObject settlement = postWithoutToken(ApiConfig.THIRD_MARKET_ORDER_DETAIL, "uid", BUYER, "settlementid", unpaid).getJSONObject("settlement");
        assertEquals("已取消", settlement.getString("condition"));

        stateOf(main, "待评价").performClick();
        final Activity paid = next(main);
        waitUntil(() -> shows(paid, "红富士苹果1kg"));
        // The goods line of a finished order opens the evaluate screen.
        tap(paid, "红富士苹果1kg");
        Activity evaluate = next(paid);
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("苹果很脆很甜");
        evaluate.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "评价成功!".equals(toast()));

        final Activity shop = openShop();
        click(shop, "红富士苹果1kg");
        final Activity goods = next(shop);
        // Accepts one or two evaluations, so the check holds whether or not the goods already had
        // one before this test.
        waitUntil(() -> shows(goods, "商品评价(1)") || shows(goods, "商品评价(2)"));
        goods.findViewById(R.id.rr_evaluate).performClick();
        final Activity evaluations = next(goods);
        waitUntil(() -> shows(evaluations, "苹果很脆很甜"));
    }

    @Test
    public void theMineTabShowsTheShopCollectionsAndHistory() throws Exception {
        final Activity shop = openShop();
        click(shop, "进口香蕉1kg");
        final Activity detail = next(shop);
        waitUntil(() -> shows(detail, "进口香蕉1kg"));
        click(detail, "收藏");
        waitUntil(() -> shows(detail, "已收藏"));

        click(shop, "我的");
        // Opening the banana's detail counts as one history entry and collecting it as one
        // collection.
        waitUntil(() -> "1".equals(textOf(shop, R.id.tv_history_num)) && "1".equals(textOf(shop, R.id.tv_collection_num)));
        assertEquals("校园水果店", textOf(shop, R.id.tv_shop_name));
        assertEquals("深圳大学南区3栋楼下", textOf(shop, R.id.tv_place));
        waitUntil(() -> shows(shop, "进口香蕉1kg"));
        tap(shop, "进口香蕉1kg");
        final Activity again = next(shop);
        waitUntil(() -> shows(again, "￥5.50"));

        // Clearing history after confirming sets the count to 0 on screen and empties the server
        // list.
        shop.findViewById(R.id.tv_clear).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "0".equals(textOf(shop, R.id.tv_history_num)));
        assertEquals(0, postWithoutToken(ApiConfig.THIRD_ORDER_BROWING_HISTORY_LIST, "uid", BUYER, "business_uid", "1002", "page", "1")
                .getJSONArray("list").length());
    }

    @Test
    public void checkoutRefusesNothingChosenTooLittleForDeliveryAndAWrongPayPassword() throws Exception {
        loginAs("13800000001");
        postWithoutToken(ApiConfig.URL_THIRD_ADDTOCAR, "uid", BUYER, "business_uid", "1002", "retailid", "2301", "num", "1");
        final Activity shop = openShop();
        click(shop, "购物车");
        waitUntil(() -> shows(shop, "红富士苹果1kg"));
        // Tapping the check unticks the only line, so settling and deleting both refuse with
        // nothing chosen.
        shop.findViewById(R.id.iv_check).performClick();
        shop.findViewById(R.id.tv_settle_accounts).performClick();
        assertEquals("请选择要结算的商品", toast());
        click(shop, "修改");
        shop.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择要删除的商品", toast());
        click(shop, "完成");
        shop.findViewById(R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        final Activity preview = next(shop);
        // Picks a card on the card screen and hands the choice back to the preview, as deliver()
        // does for delivery.
        preview.findViewById(R.id.rr_card).performClick();
        Intent asked = shadowOf(preview).peekNextStartedActivity();
        final Activity cards = next(preview);
        waitUntil(() -> shows(cards, "卡号：80000001"));
        tap(cards, "卡号：80000001");
        cards.findViewById(R.id.tv_sure).performClick();
        shadowOf(preview).receiveResult(asked, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        preview.findViewById(R.id.tv_submitorders).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the password dialog with an empty box is refused at once; the second attempt
        // uses a wrong password and waits for the server's refusal.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("支付密码不能为空！", toast());
        preview.findViewById(R.id.tv_submitorders).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("654321");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> toast().startsWith("请检查密码是否正确"));

        deliver(preview, R.id.rb_express);
        // With express delivery, one 9.90 apple falls below the minimum named in the message, so
        // submit is refused and no order is created.
        preview.findViewById(R.id.tv_submitorders).performClick();
        assertTrue(toast(), toast().startsWith("商品总额没有达到￥15"));
        assertEquals(0, postWithoutToken(ApiConfig.GTE_CORDERS_LIST, "uid", BUYER).getJSONArray("list0").length());
    }

    @Test
    public void evaluatingNeedsAScoreAndTextAndAFinishedOrder() throws Exception {
        loginAs("13800000001");
        String unpaid = order();
        // Builds the order bean the evaluate screen takes as its data extra: the unpaid order's id
        // and one line for retail id 2301.
        com.evdevan.makerspace.market.vo.OrderMarketBean bean = new com.evdevan.makerspace.market.vo.OrderMarketBean();
        bean.setId(unpaid);
        ArrayList<com.evdevan.makerspace.market.vo.OrderMarketBean.OrderMarketDetail> lines = new ArrayList<>();
        com.evdevan.makerspace.market.vo.OrderMarketBean.OrderMarketDetail line = new com.evdevan.makerspace.market.vo.OrderMarketBean.OrderMarketDetail();
        line.setRetailid("2301");
        lines.add(line);
        bean.setDetail(lines);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.evdevan.makerspace.activity.ThirdMarketEvaluateActivity.class).putExtra("position", 0).putExtra("data", bean);
        Activity evaluate = Robolectric.buildActivity(com.evdevan.makerspace.activity.ThirdMarketEvaluateActivity.class, intent).setup().get();
        // The checks come in order: a score of 0 is refused, then empty text, and only then does
        // the server refuse an order that is not finished.
        evaluate.findViewById(R.id.bt_submit).performClick();
        assertEquals("评分不能为0分", toast());
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(5);
        evaluate.findViewById(R.id.bt_submit).performClick();
        assertEquals("评价内容不能为空", toast());
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("还没收到");
        evaluate.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "该订单不能评价".equals(toast()));
    }
}
