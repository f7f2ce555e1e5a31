/*
 * Server stand-in (see CampusServer): wallet and cashier — balance, records, payment password,
 * balance payment, WeChat Pay / Alipay orders (made, never paid), recharge, withdrawals, red
 * packets, coupons, shopping cards.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class WalletApi extends Api {

    private static final Random RANDOM = new Random();

    WalletApi(Store st) {
        super(st);
    }

    @Override
    void register(CampusServer s) {
        s.on("user/wallet/app_my_wallet", this::wallet);
        s.on("user/wallet/app_coin_list", c -> records(c, "coinrecords"));
        s.on("user/wallet/app_withdrawals_time_list", c -> records(c, "withdrawals"));
        s.on("user/wallet/app_withdrawals_time", this::withdraw);
        s.on("user/wallet/app_coin_pay", this::coinPay);
        s.on("user/wallet/wxpay", this::weChatPay);
        s.on("user/wallet/app_generate_signature", this::aliPay);
        s.on("user/profile/app_recharge_order", this::rechargeOrder);
        s.on("user/wallet/app_presentpwd_set_if", c -> ok("ifset", s(c.user(), "paypwd").isEmpty() ? "2" : "1"));
        s.on("user/wallet/app_presentpwd_set", this::setPayPassword);
        s.on("user/wallet/app_presentpwd_update", this::changePayPassword);
        s.on("user/register/app_presentpwd_update", this::changePayPassword);
        s.on("user/wallet/app_presentpwd_verification", c -> {
            checkPayPassword(c.user(), c.p("pwd"));
            return ok();
        });
        s.on("user/biz/app_main_redenvelopes_money", c -> ok("redenvelopes", money(num(s(c.user(), "redenvelopes")))));
        s.on("user/biz/app_dp_main_redenvelopes_list", this::redPacks);
        s.on("user/biz/app_dp_main_redenvelopes", this::openRedPack);
        s.on("user/wallet/app_coupon_campus_list", c -> ok("list", arr(st.rows("coupons", "uid", s(c.user(), "id")))));
        s.on("user/wallet/app_coupon_exchange", this::exchangeCoupon);
        s.on("user/biz/app_dp_main_shopping_card_list", this::myCards);
        s.on("user/biz/app_main_shopping_card_list_me", c -> ok("list", arr(unbound(c.user()))));
        s.on("user/biz/app_main_shopping_card_batchclaim", this::bindBought);
        s.on("user/biz/app_dp_main_shopping_card_claim", this::bindByPassword);
        s.on("user/biz/app_main_shopping_card_list", c -> ok("list", arr(st.t("cardtypes").values())));
        s.on("user/biz/app_main_shopping_card_add", this::buyCards);
        s.on("user/biz/app_main_shopping_card_order_list",
                c -> ok("list", arr(st.rows("orders", "kind", "card", "uid", s(c.user(), "id")))));
        s.on("user/biz/app_main_shopping_card_cancel", this::cancelCardOrder);
    }

    // ------------------------------------------------------------ balance

    private JsonObject wallet(CampusServer.Call c) {
        JsonObject u = c.user();
        double cards = 0;
        for (JsonObject card : st.rows("cards", "uid", s(u, "id"), "usestate", "2")) {
            cards += num(s(card, "money"));
        }
        return ok("coin", money(num(s(u, "coin"))), "redenvelopes", money(num(s(u, "redenvelopes"))),
                "cardmoney", money(cards), "ifset", s(u, "paypwd").isEmpty() ? "2" : "1");
    }

    private JsonObject records(CampusServer.Call c, String table) {
        List<JsonObject> mine = st.rows(table, "uid", s(c.user(), "id"));
        Collections.reverse(mine);
        return ok("list", arr(page(mine, c.p("page"), 20)));
    }

    private void record(JsonObject u, double amount, String type, String bz) {
        st.insert("coinrecords", obj("uid", s(u, "id"), "money", money(amount), "type", type, "bz", bz,
                "time", Store.now(), "balance", s(u, "coin")));
    }

    private JsonObject withdraw(CampusServer.Call c) {
        JsonObject u = c.user();
        checkPayPassword(u, c.p("pwd"));
        double amount = num(c.p("money"));
        if (amount <= 0) {
            throw no("请输入提现金额");
        }
        addMoney(u, "coin", -amount, "余额不足");
        record(u, -amount, "提现", c.any("bank", "bankname"));
        st.insert("withdrawals", obj("uid", s(u, "id"), "money", money(amount), "bank", c.any("bank", "bankname"),
                "cardno", c.any("cardno", "banknum"), "name", c.p("name"), "state", "1", "time", Store.now()));
        return ok("coin", s(u, "coin"));
    }

    // ------------------------------------------------------------ payment password

    private void checkPayPassword(JsonObject u, String pwd) {
        if (s(u, "paypwd").isEmpty()) {
            throw no("请先设置支付密码");
        }
        if (!s(u, "paypwd").equals(pwd)) {
            throw no("支付密码不正确");
        }
    }

    private static String newPayPassword(CampusServer.Call c) {
        String pwd = c.any("pwd", "newpwd", "password");
        if (!pwd.matches("\\d{6}")) {
            throw no("支付密码必须是6位数字");
        }
        return pwd;
    }

    private JsonObject setPayPassword(CampusServer.Call c) {
        JsonObject u = c.user();
        if (!s(u, "paypwd").isEmpty()) {
            throw no("已经设置过支付密码");
        }
        u.addProperty("paypwd", newPayPassword(c));
        return ok();
    }

    /** Changes the payment password with the old one, or resets it with an SMS code (mob + code). */
    private JsonObject changePayPassword(CampusServer.Call c) {
        String pwd = newPayPassword(c);
        JsonObject u;
        if (!c.p("code").isEmpty()) {
            u = c.has("uid") ? c.user() : st.first("users", "mobile", c.any("mob", "phone"));
            String mob = c.any("mob", "phone");
            if (u == null || !s(u, "mobile").equals(mob)) {
                throw no("手机号不正确");
            }
            new AccountApi(st).checkCode(mob, c.p("code"));
        } else {
            u = c.user();
            checkPayPassword(u, c.any("oldpwd", "oldpassword"));
        }
        u.addProperty("paypwd", pwd);
        return ok();
    }

    // ------------------------------------------------------------ paying

    private JsonObject unpaidOf(JsonObject u, String payId) {
        JsonObject o = OrderApi.payable(st, payId);
        if (!s(o, "uid").equals(s(u, "id"))) {
            throw no("订单不存在");
        }
        if (!"1".equals(s(o, "state"))) {
            throw no("订单已支付或已取消");
        }
        return o;
    }

    /** Pays an order from the wallet: all of what is owed, or nothing when the balance is short. */
    private JsonObject coinPay(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = unpaidOf(u, c.need("orderid", "订单不存在"));
        double due = num(s(o, "due"));
        addMoney(u, "coin", -due, "余额不足");
        record(u, -due, "支付", c.p("type") + " " + s(o, "id"));
        OrderApi.paid(st, o);
        return ok("coin", s(u, "coin"));
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A WeChat Pay prepay order. The stand-in has no WeChat behind it, so it is never paid. */
    private JsonObject weChatPay(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = unpaidOf(u, c.need("osn", "订单不存在"));
        JsonObject pay = st.insert("payments", obj("channel", "wxpay", "orderid", s(o, "id"), "uid", s(u, "id"),
                "total_fee", c.p("total_fee"), "body", c.p("body"), "attach", c.p("attach"), "state", "0",
                "time", Store.now()));
        String nonce = Long.toHexString(RANDOM.nextLong());
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + s(pay, "id");
        // The fields are joined in the ascending key order that WeChat Pay uses for its APP
        // payment signature. WeChat also appends "&key=" and the merchant API key before taking
        // the MD5, and this stub leaves that out. As a result the uppercase-hex sign would not
        // verify against WeChat. The appid and partnerid are fixed values rather than a real
        // merchant's.
        String sign = sign("appid=wxstandin&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid="
                + prepay + "&timestamp=" + stamp);
        return ok("appid", "wxstandin", "partnerid", "1900000000", "prepayid", prepay, "noncestr", nonce,
                "timestamp", stamp, "package", "Sign=WXPay", "sign", sign);
    }

    /** An Alipay order string. Never paid either. */
    private JsonObject aliPay(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = unpaidOf(u, c.need("out_trade_no", "订单不存在"));
        JsonObject pay = st.insert("payments", obj("channel", "alipay", "orderid", s(o, "id"), "uid", s(u, "id"),
                "total_fee", c.p("total_fee"), "body", c.p("body"), "state", "0", "time", Store.now()));
        // An Alipay app-pay order string carries charset, sign_type, timestamp and version, nests
        // the trade fields inside biz_content, and is signed with the merchant's RSA key. This
        // stub instead puts out_trade_no, total_amount and subject at the top level, adds its own
        // payment id, and appends an unkeyed MD5 as sign. The values are not URL-encoded either.
        // Such a string would not pass Alipay's check.
        String info = "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + c.p("out_trade_no")
                + "&total_amount=" + c.p("total_fee") + "&subject=" + c.p("subject") + "&payment=" + s(pay, "id");
        return ok("alipay_info", info + "&sign=" + sign(info));
    }

    private JsonObject rechargeOrder(CampusServer.Call c) {
        JsonObject u = c.user();
        double amount = num(c.p("money"));
        if (amount <= 0) {
            throw no("请选择充值金额");
        }
        JsonObject o = st.insert("orders", obj("kind", "charge", "uid", s(u, "id"), "total", money(amount),
                "due", money(amount), "state", "1", "time", Store.now()));
        return ok("orderid", s(o, "id"), "money", s(o, "due"));
    }

    // ------------------------------------------------------------ red packets

    private JsonObject redPacks(CampusServer.Call c) {
        JsonObject u = c.user();
        String year = c.p("jstj");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.rows("redpacks", "uid", s(u, "id"))) {
            if (year.isEmpty() || s(p, "time").startsWith(year)) {
                list.add(0, p);
            }
        }
        return ok("list", arr(list));
    }

    /** Opens a red packet: its money goes to the red-packet balance. */
    private JsonObject openRedPack(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject p = st.t("redpacks").get(c.need("redbagid", "红包不存在"));
        if (p == null || !s(p, "uid").equals(s(u, "id"))) {
            throw no("红包不存在");
        }
        if ("1".equals(s(p, "state"))) {
            p.addProperty("state", "2");
            p.addProperty("opentime", Store.now());
            addMoney(u, "redenvelopes", num(s(p, "money")), "");
        }
        return ok("list", pick(p, "id", "money", "businesslogo", "abbreviation", "state"));
    }

    // ------------------------------------------------------------ coupons

    /** A redemption code gives its coupon once. */
    private JsonObject exchangeCoupon(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject code = st.first("exchangecodes", "code", c.need("code", "兑换码不能为空"));
        if (code == null) {
            throw no("兑换码不存在");
        }
        if ("1".equals(s(code, "used"))) {
            throw no("兑换码已被使用");
        }
        code.addProperty("used", "1");
        code.addProperty("uid", s(u, "id"));
        JsonObject coupon = st.insert("coupons", pick(code, "name", "money", "condition", "endtime"));
        coupon.addProperty("uid", s(u, "id"));
        coupon.addProperty("state", "1");
        return ok("list", coupon);
    }

    // ------------------------------------------------------------ shopping cards

    private JsonObject myCards(CampusServer.Call c) {
        JsonObject u = c.user();
        String shop = c.any("bussnessuid", "business_uid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject card : st.rows("cards", "uid", s(u, "id"), "usestate", "2")) {
            if (shop.isEmpty() || s(card, "business_uid").isEmpty() || shop.equals(s(card, "business_uid"))) {
                list.add(card);
            }
        }
        return ok("list", arr(list));
    }

    private List<JsonObject> unbound(JsonObject u) {
        return st.rows("cards", "buyer", s(u, "id"), "usestate", "1");
    }

    private void bind(JsonObject u, JsonObject card) {
        card.addProperty("uid", s(u, "id"));
        card.addProperty("usestate", "2");
    }

    /** Binds bought cards (one id or a comma list) to the buyer's own account. */
    private JsonObject bindBought(CampusServer.Call c) {
        JsonObject u = c.user();
        List<JsonObject> cards = new ArrayList<>();
        for (String id : c.p("vcardid").split(",")) {
            JsonObject card = st.t("cards").get(id.trim());
            if (card != null && s(card, "buyer").equals(s(u, "id")) && "1".equals(s(card, "usestate"))) {
                cards.add(card);
            }
        }
        if (cards.isEmpty()) {
            throw no("没有可绑定的购物卡");
        }
        for (JsonObject card : cards) {
            bind(u, card);
        }
        return ok("num", cards.size());
    }

    /** Claims a card with its number and password (a card given by someone else). */
    private JsonObject bindByPassword(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject card = st.first("cards", "cardnum", c.need("cardnum", "卡号不能为空"));
        if (card == null || !s(card, "cardpwd").equals(c.p("cardpwd"))) {
            throw no("卡号或密码不正确");
        }
        if (!"1".equals(s(card, "usestate"))) {
            throw no("该卡已被绑定");
        }
        bind(u, card);
        return ok("list", card);
    }

    private JsonObject buyCards(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject type = st.t("cardtypes").get(c.any("id", "cardid", "vcardid"));
        int n = Math.max(1, count(c.any("num", "number")));
        if (type == null) {
            throw no("购物卡不存在");
        }
        double total = num(s(type, "price")) * n;
        JsonObject o = st.insert("orders", obj("kind", "card", "uid", s(u, "id"), "cardtype", s(type, "id"),
                "denomination", s(type, "denomination"), "number", n, "business_uid", s(type, "business_uid"),
                "total", money(total), "due", money(total), "state", "1", "time", Store.now()));
        return ok("orderid", s(o, "id"), "money", s(o, "due"));
    }

    private JsonObject cancelCardOrder(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = st.t("orders").get(c.need("orderid", "订单不存在"));
        if (o == null || !"card".equals(s(o, "kind")) || !s(o, "uid").equals(s(u, "id")) || !"1".equals(s(o, "state"))) {
            throw no("该订单不能取消");
        }
        o.addProperty("state", "4");
        return ok();
    }

    /** The cards of a paid card order, unbound until their buyer binds them. */
    static void issueCards(Store st, JsonObject o) {
        for (int i = 0; i < count(s(o, "number")); i++) {
            st.insert("cards", obj("uid", "", "buyer", s(o, "uid"), "cardnum", "8" + (10000000 + RANDOM.nextInt(90000000)),
                    "cardpwd", String.format("%06d", RANDOM.nextInt(1000000)), "denomination", s(o, "denomination"),
                    "money", s(o, "denomination"), "usestate", "1", "business_uid", s(o, "business_uid"),
                    "time", Store.now()));
        }
    }
}
