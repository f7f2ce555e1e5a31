/*
 * Drives the cashier, wallet balance and records, payment password, shopping cards, red packets,
 * coupon exchange and invoice form through their screens. Each test logs in as needed, and orders
 * are made with orderGoods and, where a paid state is needed, paid through MONEY_PAY with the LS
 * prefix. Screens then show the resulting balance and red packet. cashier opens WXPayEntryActivity
 * with the extras the order preview gives it, and myMoney is the shared path to the balance
 * screen. confirm here expects the support AlertDialog and runs the main looper after pressing its
 * positive button.
 */
package com.evdevan.makerspace;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evdevan.makerspace.activity.InvoicActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.MyMoneyActivity;
import com.evdevan.makerspace.activity.RechargeActivity;
import com.evdevan.makerspace.activity.RedPackDetailActivity;
import com.evdevan.makerspace.activity.SetMoneyPasswordActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.vo.InvoicBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cashier, the wallet, shopping cards, red packets, coupon exchange and the invoice screen,
 * driven through the app's screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTestBase {

    // ------------------------------------------------------------ jobs

    @Test
    public void cashierShowsThePaidOrderAndItsRedPacket() throws Exception {
        loginAs("13800000001");
        // Two bags of chips at ￥6.50 make an unpaid ￥13.00 order.
        String orderId = orderGoods("2001", 2);
        final Activity cashier = cashier(orderId, "goods");
        // the order is paid by the tests' own code; WeChat's SDK then hands its answer to the cashier
        post(ApiConfig.MONEY_PAY, "orderid", CommonString.LS() + orderId, "type", "零售");
        PayResp paid = new PayResp();
        // An errCode of 0 is the WeChat SDK's success code, so onResp takes the paid path.
        paid.errCode = 0;
        ((WXPayEntryActivity) cashier).onResp(paid);
        assertTrue(dialogShows("支付成功！"));
        confirm();
        waitUntil(() -> withText(root(cashier), "支付成功") != null);
        assertTrue(texts(root(cashier)).containsAll(Arrays.asList("乐事薯片原味", "x2", "￥13.00")));
        // the red packet of the paid order: opening it shows its detail
        Dialog redPacket = ShadowDialog.getLatestDialog();
        // The red-packet dialog from the paid order is the latest one; its open button is in the
        // red-packet library's resources.
        redPacket.findViewById(com.evdevan.makerspaceb.redlib.R.id.tv_red_packet_open).performClick();
        // Advances the main looper 1.6 s so the delayed start of the red-packet detail can run.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        waitUntil(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Activity detail = next(cashier);
        assertTrue(detail instanceof RedPackDetailActivity);
        assertTrue(texts(root(detail)).contains("0.65元"));
    }

    @Test
    public void weChatPayAndAlipayEndUnpaid() throws Exception {
        loginAs("13800000001");
        String orderId = orderGoods("2001", 2);
        final Activity cashier = cashier(orderId, "goods");
        // A goods order offers no balance payment.
        assertNull(withText(root(cashier), "余额支付"));
        click(cashier, "微信支付");
        confirm();
        settle();
        // No WeChat client is installed under Robolectric, so WeChat Pay stops at this toast.
        assertEquals("您还未安装微信客户端，无法使用微信支付!", toast());
        click(cashier, "支付宝支付");
        // The Alipay dialog shows the order total with two decimals.
        assertTrue(dialogShows("支付订单13.00元(支付宝)"));
        confirm();
        settle();
        settle();
        assertNull(withText(root(cashier), "支付成功"));
        // No payment result arrives, so the order keeps state "1" and the wallet keeps its 200.00.
        assertEquals("1", orderState(orderId));
        assertEquals("200.00", post(ApiConfig.USER_WALLET_INFO).getString("coin"));
    }

    @Test
    public void myMoneyShowsTheBalanceRecordsRechargeAndGoldIngots() throws Exception {
        loginAs("13800000001");
        // Paying the ￥13.00 order from the balance leaves 200.00 − 13.00 = 187.00.
        post(ApiConfig.MONEY_PAY, "orderid", CommonString.LS() + orderGoods("2001", 2), "type", "零售");
        final Activity money = myMoney();
        waitUntil(() -> texts(root(money)).containsAll(Arrays.asList("187.00", "￥5.00", "￥50.00", "修改")));
        click(money, "我的金豆（收支明细）");
        final Activity gold = next(money);
        waitUntil(() -> texts(root(gold)).containsAll(Arrays.asList("187.00", "-￥13.00", "余额：￥187.00")));
        click(money, "充值");
        final Activity recharge = next(money);
        assertTrue(recharge instanceof RechargeActivity);
        waitUntil(() -> texts(root(recharge)).contains("充值100元送10元，充值500元送60元"));
        ((EditText) recharge.findViewById(R.id.et_money)).setText("50");
        click(recharge, "立即充值");
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        final Activity cashier = next(recharge);
        click(cashier, "支付宝支付");
        assertTrue(dialogShows("充值我的余额50.00元(支付宝)"));
        confirm();
        settle();
        settle();
        assertNull(withText(root(cashier), "支付成功"));
        // The balance stays at 187.00 because the recharge was never paid.
        assertEquals("187.00", post(ApiConfig.USER_WALLET_INFO).getString("coin"));
    }

    @Test
    public void paymentPasswordIsChangedAndResetBySmsCode() throws Exception {
        loginAs("13800000001");
        final Activity money = myMoney();
        waitUntil(() -> texts(root(money)).contains("修改"));
        click(money, "支付密码");
        // This user has a password, so a choice menu opens instead of a screen; item 0 is the
        // change option.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Activity change = next(money);
        ((EditText) change.findViewById(R.id.et_old_pwd)).setText("123456");
        ((EditText) change.findViewById(R.id.et_pwd)).setText("112233");
        ((EditText) change.findViewById(R.id.et_sure_pwd)).setText("112233");
        click(change, "确定");
        settle();
        assertEquals("支付密码设置成功!", toast());
        // The server must accept the new password, proving the change reached it.
        assertEquals("1", post(ApiConfig.CHECKDEPOSIT_PASSWORD,
                "pwd", "112233").getString("sta"));

        click(money, "忘记支付密码");
        final Activity forgot = next(money);
        ((EditText) forgot.findViewById(R.id.et_phone)).setText("13800000001");
        click(forgot, "获取验证码");
        waitUntil(() -> "发送验证码成功!".equals(toast()));
        ((EditText) forgot.findViewById(R.id.et_code)).setText(server.lastSmsCode("13800000001"));
        click(forgot, "下一步");
        Activity reset = next(forgot);
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("445566");
        ((EditText) reset.findViewById(R.id.et_sure_pwd)).setText("445566");
        click(reset, "确定");
        settle();
        assertEquals("支付密码设置成功!", toast());
        // Finishing the reset also finishes the forgot-password screen.
        assertTrue(forgot.isFinishing());
        assertEquals("1", post(ApiConfig.CHECKDEPOSIT_PASSWORD,
                "pwd", "445566").getString("sta"));
    }

    @Test
    public void paymentPasswordIsSetTheFirstTime() throws Exception {
        // This number has no payment password (未设置), so the button opens the set screen directly.
        loginAs("13800000003");
        final Activity money = myMoney();
        waitUntil(() -> texts(root(money)).contains("未设置"));
        click(money, "支付密码");
        waitUntil(() -> shadowOf(money).peekNextStartedActivity() != null);
        Activity set = next(money);
        ((EditText) set.findViewById(R.id.et_pwd)).setText("778899");
        ((EditText) set.findViewById(R.id.et_sure_pwd)).setText("778899");
        click(set, "确定");
        settle();
        assertEquals("支付密码设置成功!", toast());
        // ifset becomes "1" once a password is stored.
        assertEquals("1", post(ApiConfig.IS_PASSWORD_SET).getString("ifset"));
    }

    @Test
    public void shoppingCardsAreListedBoundAndShowTheirPasswords() throws Exception {
        loginAs("13800000001");
        Activity main = launchApp();
        click(main, "我的");
        settle();
        click(main, "我的会员卡");
        final Activity cards = next(main);
        waitUntil(() -> texts(root(cards)).contains("卡号：80000001"));
        assertTrue(texts(root(cards)).contains("余额：￥50.00"));
        click(cards, "绑定");
        // The bind dialog's fields are reached through the latest dialog.
        EditText cardnum = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_cardnum);
        cardnum.setText("80000003");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_cardpwd)).setText("123456");
        confirm();
        waitUntil(() -> texts(root(cards)).contains("卡号：80000003"));
        assertEquals("绑定成功！", toast());
        click(cards, "已购买未绑定的购物卡（卡号和密码）");
        final Activity bought = next(cards);
        // Bought but unbound cards are listed with their passwords.
        waitUntil(() -> texts(root(bought)).contains("密码：246810"));
    }

    @Test
    public void aShoppingCardIsPickedAtCheckout() throws Exception {
        loginAs("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCardListActivity.class);
        // These extras are what checkout passes: merchant 0, the "from" marker and a ￥13 amount.
        intent.putExtra("bussnessuid", "0");
        intent.putExtra("from", "from");
        intent.putExtra("money", 13f);
        final Activity cards = Robolectric.buildActivity(MyCardListActivity.class, intent).setup().get();
        waitUntil(() -> texts(root(cards)).contains("卡号：80000001"));
        click(cards, "卡号：80000001");
        assertTrue(texts(root(cards)).contains("已选购物卡余额：￥50.00"));
        click(cards, "确定");
        assertTrue(cards.isFinishing());
        // The picked card goes back as its id and its balance as strings.
        assertArrayEquals(new String[]{"5001", "50.00"},
                shadowOf(cards).getResultIntent().getStringArrayExtra("strs"));
    }

    @Test
    public void redPacketsAreListedAndOpened() throws Exception {
        loginAs("13800000001");
        // a paid order gives this year's red packet (the list shows the current year's)
        post(ApiConfig.MONEY_PAY, "orderid", CommonString.LS() + orderGoods("2001", 2), "type", "零售");
        final Activity money = myMoney();
        click(money, "我的红包");
        final Activity list = next(money);
        waitUntil(() -> texts(root(list)).contains("校园超市"));
        assertTrue(texts(root(list)).containsAll(Arrays.asList("￥0.65", "未领取")));
        click(list, "校园超市");
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity detail = next(list);
        assertTrue(texts(root(detail)).contains("0.65元"));
        assertTrue(texts(root(list)).contains("已领取"));
        // The wallet's red-packet total is read back once the ￥0.65 packet has been opened.
        assertEquals("5.65", post(ApiConfig.USER_WALLET_INFO).getString("redenvelopes"));
    }

    @Test
    public void aCouponCodeIsExchanged() throws Exception {
        loginAs("13800000001");
        final Activity money = myMoney();
        click(money, "兑换优惠券");
        Activity exchange = next(money);
        ((EditText) exchange.findViewById(R.id.et_coupon_code)).setText("CAMPUS2024");
        click(exchange, "立即兑换");
        waitUntil(() -> "兑换成功!".equals(toast()));
        // A successful exchange closes the screen, and the coupon appears in the list.
        assertTrue(exchange.isFinishing());
        assertTrue(post(ApiConfig.COUPON_LIST)
                .getJSONArray("list").toString().contains("满20减5"));
    }

    @Test
    public void theInvoiceScreenReturnsACompanyInvoice() throws Exception {
        // The invoice form needs no extras or login.
        Activity invoice = Robolectric.buildActivity(InvoicActivity.class).setup().get();
        click(invoice, "商品详情");
        click(invoice, "单位");
        ((EditText) invoice.findViewById(R.id.et_companyname)).setText("深圳大学");
        ((EditText) invoice.findViewById(R.id.et_companycode)).setText("91440300MA5DC");
        click(invoice, "确定");
        InvoicBean bean = (InvoicBean) shadowOf(invoice).getResultIntent().getSerializableExtra("invoicBean");
        // Choosing 单位 gives invoice type "1" and carries the company name and taxpayer number into
        // the result.
        assertEquals("1", bean.getInvoicetype());
        assertEquals("商品详情", bean.getContent());
        assertEquals("普通发票", bean.getType());
        assertEquals("深圳大学", bean.getCompany());
        assertEquals("91440300MA5DC", bean.getTaxpayer());
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void usedAndUnknownCouponCodesAreRefused() throws Exception {
        loginAs("13800000001");
        // The code is used once through the endpoint, so the screen's attempt finds it already
        // used.
        post(ApiConfig.USER_COUPON_USE, "code", "WELCOME10");
        Activity money = myMoney();
        click(money, "兑换优惠券");
        Activity exchange = next(money);
        EditText code = (EditText) exchange.findViewById(R.id.et_coupon_code);
        code.setText("WELCOME10");
        click(exchange, "立即兑换");
        waitUntil(() -> "兑换码已被使用".equals(toast()));
        code.setText("NOSUCHCODE");
        click(exchange, "立即兑换");
        waitUntil(() -> "兑换码不存在".equals(toast()));
        // Both refusals keep the exchange screen open.
        assertTrue(!exchange.isFinishing());
    }

    @Test
    public void passwordAndInvoiceInputsAreChecked() throws Exception {
        loginAs("13800000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetMoneyPasswordActivity.class);
        // Type "1" is passed as an extra when the set-password screen is opened.
        intent.putExtra("type", "1");
        Activity set = Robolectric.buildActivity(SetMoneyPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.et_pwd)).setText("12345");
        ((EditText) set.findViewById(R.id.et_sure_pwd)).setText("12345");
        click(set, "确定");
        assertEquals("支付密码必须是6位数字!", toast());
        ((EditText) set.findViewById(R.id.et_pwd)).setText("123456");
        click(set, "确定");
        assertEquals("两次输入的密码不一致!", toast());
        // Both refusals leave the password unset, so ifset stays "2".
        assertEquals("2", post(ApiConfig.IS_PASSWORD_SET).getString("ifset"));

        Activity invoice = Robolectric.buildActivity(InvoicActivity.class).setup().get();
        click(invoice, "商品详情");
        click(invoice, "单位");
        // Confirming with no company name is refused and the screen stays open.
        click(invoice, "确定");
        assertEquals("单位名称不能为空！", toast());
        assertTrue(!invoice.isFinishing());
    }

    // ------------------------------------------------------------ helpers

    /** An unpaid pick-up order of the school shop, made as its order preview makes it; its id. */
    private static String orderGoods(String goodsId, int number) throws Exception {
        // The uid comes from stored preferences, so loginAs must run first. The order is pick-up
        // with the red-packet choice "2" and no card, time or contact.
        JSONObject result = new JSONObject().put("uid", new PreferenceConfig(RuntimeEnvironment.getApplication()).getUid())
                .put("shopid", "0").put("business_uid", "0").put("distributiontype", "上门自提").put("ifredenvelopes", "2")
                .put("vcardid", "").put("detail", new JSONArray().put(new JSONObject().put("retailid", goodsId)
                        .put("number", String.valueOf(number))));
        // The bare settlementid is returned; callers add CommonString.LS() when the cashier or
        // payment needs it.
        return post(ApiConfig.URL_SCHOOL_ORDER, "result", result.toString()).getString("settlementid");
    }

    private static String orderState(String orderId) throws Exception {
        // Reads the order's state field; "1" is what an unpaid order reports in these tests.
        return post(ApiConfig.MARKET_ORDER_DETAIL, "settlementid", orderId)
                .getJSONObject("settlement").getString("state");
    }

    /** The cashier as the order preview starts it after the order is made. */
    private Activity cashier(String orderId, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtra("orderid", CommonString.LS() + orderId);
        intent.putExtra(CommonString.TYPE, type);
        // The amount is parsed from the order's "coupon" field as a float, so a non-numeric value
        // would throw here.
        intent.putExtra("data", Float.parseFloat(post(ApiConfig.MARKET_ORDER_DETAIL, "settlementid", orderId)
                .getJSONObject("settlement").getString("coupon")));
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** My money, reached from the Me tab. */
    private Activity myMoney() throws Exception {
        // Main screen → 我的 → 我的余额账户; settle() lets the tab switch finish before the row is
        // clicked.
        Activity main = launchApp();
        click(main, "我的");
        settle();
        click(main, "我的余额账户");
        Activity money = next(main);
        assertTrue(money instanceof MyMoneyActivity);
        return money;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the dialog's click handler and anything it posts finish before
        // the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
