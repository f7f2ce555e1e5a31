/*
 * Drives the app's group-buy screens under Robolectric the way a user would, then checks both what
 * the screens show and what the server records, read back through post(...). Each test logs in
 * with loginAs, opens a screen through launchApp, groupDetail or Robolectric.buildActivity, moves
 * between screens with next, and waits with waitUntil because loads finish asynchronously. A child
 * screen's result reaches its parent only when the test calls finishInto after the child has
 * finished. So every picker, form row and address list is closed that way before the parent is
 * checked. Helpers at the bottom wrap recurring steps such as entering seller mode, filling a form
 * row and adding a picture.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupEvaluateListAct;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.activity.IssueGroupAct;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.university.universityofmicro.R;
import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group-buy jobs of buyers and merchants, driven through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GroupBuyJobsTest extends AppTestBase {

    /**
     * The full list must show active group buys but not the ended one. A search for the apple
     * keyword must drop unrelated items. A detail page must show its title, its price, one banner
     * image and a link to its reviews.
     */
    @Test
    public void browseSearchAndOpenADetailWithItsReviews() throws Exception {
        loginAs("13800000001");
        Activity main = launchApp();
        View home = main.getWindow().getDecorView();
        waitUntil(() -> withText(home, "更多") != null);
        click(main, "更多");
        Activity list = next(main);
        View rows = list.getWindow().getDecorView();
        waitUntil(() -> withText(rows, "宿舍深度保洁") != null);
        assertTrue(texts(rows).contains("红富士苹果5斤装"));
        assertFalse(texts(rows).contains("已结束的西瓜团"));

        // The list's search field only opens a separate search screen; the query is typed and
        // submitted there, and the results open on a third screen.
        list.findViewById(R.id.et_search).performClick();
        Activity search = next(list);
        ((EditText) search.findViewById(R.id.et_search)).setText("苹果");
        search.findViewById(R.id.tv_doSearch).performClick();
        Activity found = next(search);
        View foundRows = found.getWindow().getDecorView();
        waitUntil(() -> withText(foundRows, "红富士苹果5斤装") != null);
        assertFalse(texts(foundRows).contains("新生水果礼盒"));

        // Goes back to the unfiltered list screen, which stays alive under the search screens, to
        // open a detail.
        click(list, "宿舍深度保洁");
        Activity detail = next(list);
        View shown = detail.getWindow().getDecorView();
        // Title and price may arrive at different moments, so the wait needs both before
        // asserting.
        waitUntil(() -> withText(shown, "宿舍深度保洁") != null && texts(shown).toString().contains("99.00"));
        assertTrue(texts(shown).toString(), texts(shown).contains("宿舍深度保洁"));
        assertTrue(texts(shown).toString().contains("99.00"));
        assertEquals(1, ((com.youth.banner.Banner) detail.findViewById(R.id.ssv_groupDetail)).getImageUrls().size());
        click(detail, "查看全部评论");
        Activity reviews = next(detail);
        waitUntil(() -> withText(reviews.getWindow().getDecorView(), "阿姨很专业，打扫得很干净") != null);
    }

    /**
     * Covers a delivered order of three. The delivery time and address chosen on child screens
     * must flow back into the order form and then be stored with the order on the server, and the
     * cashier must receive the same cost.
     */
    @Test
    public void orderAGroupBuyDeliveredAndPayAtTheCashier() throws Exception {
        loginAs("13800000001");
        Activity detail = groupDetail("3001");
        detail.findViewById(R.id.tv_buy_groupDetail).performClick();
        // The order screen is started only after the detail's data arrives, so the test waits for
        // that start instead of taking it at once.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity order = next(detail);
        ((EditText) order.findViewById(R.id.et_num)).setText("3");

        order.findViewById(R.id.ll_delivery).performClick();
        Activity delivery = next(order);
        delivery.findViewById(R.id.rb_express).performClick();
        delivery.findViewById(R.id.rr_express).performClick();
        clickInDialog("确定");
        // The time is read from the delivery screen before it finishes, so the same string can be
        // matched on the order form and in the stored order.
        String picked = textOf(delivery, R.id.tv_express_datetime);
        delivery.findViewById(R.id.tv_ok).performClick();
        finishInto(order, delivery);
        assertEquals(picked, textOf(order, R.id.tv_date_time));

        order.findViewById(R.id.rr_add_address).performClick();
        Activity addresses = next(order);
        ListView lv = addresses.findViewById(R.id.lv_address);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        shadowOf(lv).performItemClick(0);
        finishInto(order, addresses);
        assertEquals("小明", textOf(order, R.id.tv_rec_uname));

        order.findViewById(R.id.tv_submit_order).performClick();
        // Submitting shows a payment password dialog; confirming it creates the order and then
        // starts the cashier.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_password)).setText("123456");
        clickInDialog("确定");
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(order).getNextStartedActivity();
        // The cashier receives the order id with a TG_ prefix. Stripping those three characters,
        // so that TG_42 becomes 42, gives the id the detail API expects.
        String purchase = cashier.getStringExtra("orderid").substring("TG_".length());
        JSONObject held = post(ApiConfig.MY_GROUP_DETAIL, "orderid", purchase).getJSONObject("list");
        assertEquals("3", held.getString("number"));
        assertEquals("54.70", held.getString("cost"));
        // The cashier's float extra must match the stored cost string, compared within 0.001 to
        // absorb float rounding.
        assertEquals(54.70f, cashier.getFloatExtra("data", -1f), 0.001f);
        assertEquals("商家自送", held.getString("distributiontype"));
        assertEquals(picked, held.getString("timearea"));
        assertTrue(held.getString("location").contains("南区1栋"));
    }

    /**
     * Covers pickup with one shopping card. Two presses of the plus button must bring the quantity
     * to the 3 the server records. The selected card must bring the shown total, the cashier
     * amount and the stored cost to 4.70.
     */
    @Test
    public void orderThreeForPickupWithAShoppingCard() throws Exception {
        loginAs("13800000001");
        Activity detail = groupDetail("3001");
        detail.findViewById(R.id.tv_buy_groupDetail).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity order = next(detail);
        order.findViewById(R.id.iv_plus).performClick();
        order.findViewById(R.id.iv_plus).performClick();

        order.findViewById(R.id.rr_card).performClick();
        Activity cards = next(order);
        // Cards are rows inside the swipe_target group and appear only after loading, hence the
        // wait on its child count.
        ViewGroup rows = cards.findViewById(R.id.swipe_target);
        waitUntil(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        cards.findViewById(R.id.tv_sure).performClick();
        finishInto(order, cards);
        assertEquals("已选择1张", textOf(order, R.id.tv_cardnum));
        assertEquals("￥4.70", textOf(order, R.id.tv_total_money));

        order.findViewById(R.id.tv_submit_order).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("123456");
        clickInDialog("确定");
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(order).getNextStartedActivity();
        assertEquals(4.70f, cashier.getFloatExtra("data", -1f), 0.001f);
        JSONObject held = post(ApiConfig.MY_GROUP_DETAIL, "orderid",
                cashier.getStringExtra("orderid").substring("TG_".length())).getJSONObject("list");
        assertEquals("上门自提", held.getString("distributiontype"));
        assertEquals("3", held.getString("number"));
        assertEquals(4.70f, Float.parseFloat(held.getString("cost")), 0.001f);
    }

    /**
     * The order becomes ready for evaluation only after its coupon is redeemed. So the merchant
     * account first redeems code 88886666 directly through the API, where sta of 1 means accepted.
     * Then the buyer finds the order and evaluates it, and the review must appear on the group
     * buy's review list.
     */
    @Test
    public void aBuyerSeesHisGroupOrderAndEvaluatesIt() throws Exception {
        loginAs("13800000003");
        assertEquals("1", post(ApiConfig.URL_CHECK_COUPON, "code", "88886666").getString("sta"));
        loginAs("13800000001");
        Activity main = launchApp();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> withText(root, "订单") != null);
        click(main, "订单");
        // await is used rather than waitUntil so that a timeout lists the texts on screen.
        await(root, "阳光家政服务");
        click(main, "阳光家政服务");
        Activity detail = next(main);
        View shown = detail.getWindow().getDecorView();
        waitUntil(() -> withText(shown, "待评价") != null);
        assertTrue(texts(shown).contains("88886666"));

        detail.findViewById(R.id.tv_evaluate).performClick();
        Activity evaluate = next(detail);
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("准时上门，很满意");
        evaluate.findViewById(R.id.bt_submit).performClick();
        awaitToast("评价成功!");

        // The review list is opened directly for group buy 3003, the one the evaluated order
        // belongs to.
        Activity reviews = Robolectric.buildActivity(GroupEvaluateListAct.class,
                new Intent().putExtra("ID", "3003")).setup().get();
        waitUntil(() -> withText(reviews.getWindow().getDecorView(), "准时上门，很满意") != null);
    }

    /**
     * Issues a group buy from seller mode. Each text row goes through the fill helper, the times
     * through picker dialogs and the refund type through its own screen, and then a picture is
     * added. The new group buy must be listed, open by name and show the uploaded picture.
     */
    @Test
    public void aMerchantIssuesAGroupBuyThatIsThenListed() throws Exception {
        Activity main = sellerHome("13800000002");
        click(main, "发布拼团");
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity issue = next(main);
        fill(issue, R.id.rr_tgmc, "砂糖橘团购");
        fill(issue, R.id.rr_tgj, "12");
        fill(issue, R.id.rr_msj, "18");
        fill(issue, R.id.rr_kc, "30");
        fill(issue, R.id.rr_qsjg, "10");
        fill(issue, R.id.rr_yf, "2");
        // The start time keeps the picker's default selection.
        issue.findViewById(R.id.rr_kssj).performClick();
        clickInDialog("确定");
        issue.findViewById(R.id.rr_jssj).performClick();
        // The end time moves the first wheel to its second entry before confirming, so it is not
        // left at the same default as the start.
        shadowOf(firstWheel(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
        clickInDialog("确定");
        issue.findViewById(R.id.rr_tklx).performClick();
        Activity refund = next(issue);
        waitUntil(() -> withText(refund.getWindow().getDecorView(), "随时退") != null);
        click(refund, "随时退");
        finishInto(issue, refund);
        ((EditText) issue.findViewById(R.id.et_tgxq)).setText("广西砂糖橘5斤");
        ((EditText) issue.findViewById(R.id.et_yhhd)).setText("买二送一");
        ((EditText) issue.findViewById(R.id.et_wxtx)).setText("次日送达");
        addPicture(issue);

        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        awaitToast("发布成功!");
        Activity listed = Robolectric.buildActivity(GroupListSearchActivity.class, new Intent()).setup().get();
        waitUntil(() -> withText(listed.getWindow().getDecorView(), "砂糖橘团购") != null);
        click(listed, "砂糖橘团购");
        Activity detail = next(listed);
        waitUntil(() -> withText(detail.getWindow().getDecorView(), "广西砂糖橘5斤") != null);
        // A banner URL containing the upload path shows that the picture went through the upload
        // rather than staying a local file path.
        assertTrue(((com.youth.banner.Banner) detail.findViewById(R.id.ssv_groupDetail)).getImageUrls().get(0)
                .toString().contains("/data/upload/"));
    }

    /**
     * Edits from the merchant's own list. The detail screen that started the edit must refresh
     * with the new name while keeping its two banner images.
     */
    @Test
    public void aMerchantEditsHisGroupBuy() throws Exception {
        Activity main = sellerHome("13800000002");
        main.findViewById(R.id.rr_my_group).performClick();
        Activity mine = next(main);
        View rows = mine.getWindow().getDecorView();
        waitUntil(() -> withText(rows, "红富士苹果5斤装") != null);
        // Several rows share the 团购详情 button text, so the search is narrowed to the row holding
        // the apple group buy's name.
        View details = withText(rowOf(withText(rows, "红富士苹果5斤装")), "团购详情");
        details.performClick();
        Activity detail = next(mine);
        View shown = detail.getWindow().getDecorView();
        waitUntil(() -> withText(shown, "烟台红富士，脆甜多汁") != null);
        detail.findViewById(R.id.tv_right).performClick();
        Activity edit = next(detail);
        fill(edit, R.id.rr_tgmc, "红富士苹果10斤装");
        edit.findViewById(R.id.tv_submit_issueGroup).performClick();
        awaitToast("修改成功!");
        // The wait is on the detail view that was already open, so it passes only if that screen
        // reloads after the edit returns.
        waitUntil(() -> withText(shown, "红富士苹果10斤装") != null);
        assertEquals(2, ((com.youth.banner.Banner) detail.findViewById(R.id.ssv_groupDetail)).getImageUrls().size());
    }

    /**
     * A coupon code can be redeemed only once. The first check shows its group buy and buyer in a
     * confirm dialog and succeeds. A second check of the same code must open no new confirm
     * dialog, and the server then reports the code as used.
     */
    @Test
    public void aMerchantChecksACouponCodeOnce() throws Exception {
        Activity main = sellerHome("13800000003");
        click(main, "我的");
        waitUntil(() -> withText(main.getWindow().getDecorView(), "核销券码") != null);
        click(main, "核销券码");
        Activity check = next(main);
        ((EditText) check.findViewById(R.id.ed_input_checkCoupons)).setText("88886666");
        check.findViewById(R.id.tv_commit_checkCoupons).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("宿舍深度保洁"));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(texts(info.getWindow().getDecorView()).toString().contains("13800000001"));
        info.findViewById(R.id.tv_sure_couponDialog).performClick();
        // The success message comes in a new dialog, so the wait requires the latest dialog to
        // differ from the confirm dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != info
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "消费成功") != null);

        ((EditText) check.findViewById(R.id.ed_input_checkCoupons)).setText("88886666");
        check.findViewById(R.id.tv_commit_checkCoupons).performClick();
        // settle lets pending work finish, so any response to the second check has been handled
        // before the dialogs are scanned.
        settle();
        // Every dialog shown so far is checked, because a second confirm dialog need not be the
        // latest one.
        for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
            assertFalse(shownDialog != info && shownDialog.isShowing()
                    && withText(shownDialog.getWindow().getDecorView(), "确认核销") != null);
        }
        assertEquals("该券已使用", post(ApiConfig.URL_CHECEK_COUPON_INFO, "code", "88886666").getString("err"));
    }

    /**
     * Covers a merchant reply. The coupon is redeemed and the evaluation posted through the API.
     * The merchant then opens the reply screen from the review row, and after returning the reply
     * must show on the review list with its prefix.
     */
    @Test
    public void aMerchantRepliesToAnEvaluation() throws Exception {
        loginAs("13800000003");
        post(ApiConfig.URL_CHECK_COUPON, "code", "88886666");
        loginAs("13800000001");
        post(ApiConfig.GROUP_EVALUATE, "orderid", "7001", "buying_id", "3003", "assessment", "4.0", "content", "还不错");
        Activity main = sellerHome("13800000003");
        Activity reviews = Robolectric.buildActivity(GroupEvaluateListAct.class,
                new Intent().putExtra("ID", "3003")).setup().get();
        waitUntil(() -> withText(reviews.getWindow().getDecorView(), "还不错") != null);
        ListView lv = reviews.findViewById(R.id.swipe_target);
        // The review list may hold other reviews, so the visible children are scanned for the row
        // containing this evaluation before clicking it.
        int row = 0;
        while (withText(lv.getChildAt(row), "还不错") == null) {
            row++;
        }
        shadowOf(lv).performItemClick(row);
        Activity reply = next(reviews);
        View shown = reply.getWindow().getDecorView();
        waitUntil(() -> withText(shown, "还不错") != null);
        ((EditText) reply.findViewById(R.id.ed_input_BEvaluate)).setText("感谢惠顾");
        reply.findViewById(R.id.tv_submit_BEvaluate).performClick();
        awaitToast("提交成功");
        // Returning the reply screen's result lets the list reload and show the reply.
        finishInto(reviews, reply);
        waitUntil(() -> withText(reviews.getWindow().getDecorView(), "商家回复：感谢惠顾") != null);
    }

    /**
     * Issue form checks run field by field and stop at the first failure. First comes an empty
     * name, then a 16-character name over the 15 limit, then a missing price once the name is
     * valid.
     */
    @Test
    public void anIssueWithAMissingFieldIsRefused() throws Exception {
        sellerHome("13800000002");
        Activity issue = Robolectric.buildActivity(IssueGroupAct.class,
                new Intent().putExtra("selfsupport", "2")).setup().get();
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        assertEquals("团购名称不能为空!", toast());
        fill(issue, R.id.rr_tgmc, "一二三四五六七八九十一二三四五六");
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        assertEquals("团购名称不能超过15个字!", toast());
        fill(issue, R.id.rr_tgmc, "砂糖橘团购");
        issue.findViewById(R.id.tv_submit_issueGroup).performClick();
        assertEquals("团购价不能为空!", toast());
    }

    /**
     * A zero rating is refused first, then empty text. With both given, the server refuses order
     * 7001 because this test redeems no coupon for it, and the screen must stay open after the
     * refusal.
     */
    @Test
    public void anEvaluationNeedsARatingAndWordsAndAUsedOrder() throws Exception {
        loginAs("13800000001");
        Activity evaluate = Robolectric.buildActivity(com.evdevan.makerspace.activity.GroupEvaluateAct.class,
                new Intent().putExtra("orderid", "7001").putExtra("buying_id", "3003")).setup().get();
        evaluate.findViewById(R.id.bt_submit).performClick();
        assertEquals("评分不能为0分", toast());
        ((RatingBar) evaluate.findViewById(R.id.rb_bussness_num)).setRating(5);
        evaluate.findViewById(R.id.bt_submit).performClick();
        assertEquals("评价内容不能为空", toast());
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("还没用过");
        evaluate.findViewById(R.id.bt_submit).performClick();
        awaitToast("该订单不能评价");
        assertFalse(evaluate.isFinishing());
    }

    /**
     * Both the coupon check screen and the reply screen refuse to submit an empty field, each with
     * its own local message.
     */
    @Test
    public void emptyCouponCodesAndRepliesAreRefused() throws Exception {
        loginAs("13800000003");
        Activity check = Robolectric.buildActivity(com.evdevan.makerspace.activity.CheckGroupCouponAct.class).setup().get();
        check.findViewById(R.id.tv_commit_checkCoupons).performClick();
        assertEquals("券号不能为空", toast());
        Activity reply = Robolectric.buildActivity(com.evdevan.makerspace.activity.BEvaluateAct.class,
                new Intent().putExtra("orderid", "7001")).setup().get();
        reply.findViewById(R.id.tv_submit_BEvaluate).performClick();
        assertEquals("回复内容不能为空", toast());
    }

    // ------------------------------------------------------------ helpers

    /** The merchant's home after switching to seller mode from 我的. */
    private Activity sellerHome(String phone) throws Exception {
        loginAs(phone);
        Activity main = launchApp();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> withText(root, "我的") != null);
        click(main, "我的");
        waitUntil(() -> withText(root, "切换到卖家模式") != null);
        click(main, "切换到卖家模式");
        clickInDialog("确定");
        // The issue entry appears only once seller mode is active, so waiting on it ensures the
        // switch completed before the caller proceeds.
        waitUntil(() -> withText(root, "发布拼团") != null);
        return main;
    }

    private Activity groupDetail(String id) throws Exception {
        Activity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("orderid", id)).setup().get();
        // The title is empty until the detail data loads, so a non-empty title marks the screen
        // ready for use.
        waitUntil(() -> textOf(detail, R.id.tv_group_title).length() > 0);
        return detail;
    }

    /** Fills one text row of a form through CommonFillActivity. */
    private void fill(Activity form, int row, String text) throws Exception {
        // The row opens a fill screen whose right-hand button saves the text and finishes.
        // finishInto then passes that result back so the row shows the text.
        form.findViewById(row).performClick();
        Activity fill = next(form);
        ((EditText) fill.findViewById(R.id.et_input)).setText(text);
        fill.findViewById(R.id.tv_right).performClick();
        finishInto(form, fill);
    }

    /** A picture picked from the device, cropped, and put in the form's grid. */
    private void addPicture(Activity form) throws Exception {
        // An 80 by 60 JPEG is written to the cache directory, giving the picked item a real file
        // path to point at.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "orange.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.setPath(picture.getAbsolutePath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        android.widget.GridView grid = form.findViewById(R.id.gv_pic_choose);
        // Clicking the last cell of the grid starts the picker activity.
        shadowOf(grid).performItemClick(grid.getCount() - 1);
        Intent picker = shadowOf(form).getNextStartedActivity();
        // The picker's answer is delivered as if it had returned, carrying the chosen item list
        // under extra_result_items; the form then starts the crop screen.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", items));
        Activity crop = next(form);
        crop.findViewById(R.id.bt_confirm).performClick();
        finishInto(form, crop);
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void finishInto(Activity parent, Activity child) {
        // Must be called after the child has finished itself, or the assertion fails. The parent
        // receives the child's own start intent with its result code and intent, so its
        // onActivityResult sees the request that started the child.
        ShadowActivity shadow = shadowOf(child);
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Waits until root shows text; on failure names what it shows. */
    private void await(View root, String text) throws Exception {
        try {
            waitUntil(() -> withText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
    }

    private void awaitToast(String text) throws Exception {
        try {
            // toast() is read again in the failure message to show what appeared instead.
            waitUntil(() -> text.equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast " + toast() + " instead of " + text);
        }
    }

    /** The first wheel (the year of a date picker) under view. */
    private static ListView firstWheel(View view) {
        // Searches depth first and returns the first WheelView found, cast to ListView, or null
        // when the tree holds none.
        if (view instanceof cn.qqtheme.framework.widget.WheelView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickInDialog(String text) {
        // Only the most recently shown dialog is searched, so this must be called right after the
        // dialog of interest appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("dialog has no " + text, view);
        view.performClick();
    }

    /** The list row holding view. */
    private static View rowOf(View view) {
        // Climbs parents until the next one is the RecyclerView, so the result is the row view
        // itself; the view must lie inside a RecyclerView.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
