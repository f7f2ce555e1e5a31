/*
 * Server stand-in (see CampusServer): retail orders of the three shop families and self-scan
 * orders — made from what was posted, listed (buyer and seller), shown, cancelled, confirmed,
 * shipped, evaluated — and what every order kind shares: discounts, payment, cancelling.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class OrderApi extends Api {

    /** Order kinds in the buyer's order tab, by list index list0..list6 (list6 = self-checkout). */
    private static final String[] LISTS = {"third", "school", "dp", "free", "dpfree", "group", "dpcheckout"};

    OrderApi(Store st) {
        super(st);
    }

    @Override
    void register(CampusServer s) {
        s.on("user/biz/app_main_order_list_c", c -> orderTab(c, false));
        s.on("user/biz/app_main_order_list_b", c -> orderTab(c, true));
        s.on("user/biz/app_main_retail_orderc_confirm", this::buyerConfirm);
        s.on("user/biz/app_main_retail_orderb_cancel", this::sellerCancel);
        s.on("user/biz/app_main_confirm_receipt", this::sellerReceipt);
        s.on("user/biz/app_main_confirmation_delivery", this::shipMany);
        s.on("user/biz/app_order_detail", this::paidDetail);
        s.on("user/biz/app_dp_unmanned_supermarket_updateuid", this::claimCheckout);
        String[][] retail = {{"third", "app_wstore_retail_order_add_v2", "app_wstore_"},
                {"school", "app_retail_order_add2", "app_"}, {"dp", "app_dp_retail_order_add2", "app_dp_"}};
        for (final String[] r : retail) {
            final String kind = r[0];
            String p = "user/biz/" + r[2];
            s.on("user/biz/" + r[1], c -> retailAdd(c, kind));
            s.on(p + "retail_order_list", c -> ownList(c, kind));
            s.on(p + "retail_order_list_b", c -> shopList(c, kind));
            s.on(p + "retail_order_detail", c -> retailDetail(c, kind));
            s.on(p + "retail_order_cancel", c -> buyerCancel(c, kind, "settlementid"));
            s.on(p + "retail_order_updatestate", c -> buyerReceive(c, kind));
            s.on(p + "retail_delivery_information", c -> ship(c, kind));
            s.on(p + ("third".equals(kind) ? "retail_order_evaluate" : "retail_order_goods_evaluate"),
                    c -> evaluate(c, kind, "settlementid"));
        }
        String[][] free = {{"free", "app_unmanned_supermarket_"}, {"dpfree", "app_dp_unmanned_supermarket_"}};
        for (final String[] f : free) {
            final String kind = f[0];
            String p = "user/biz/" + f[1];
            s.on(p + "order_add2", c -> freeAdd(c, kind));
            s.on(p + "order_list", c -> ownList(c, kind));
            s.on(p + "order_list_b", c -> shopList(c, kind));
            s.on(p + "order_detail", c -> freeDetail(c, kind));
            s.on(p + "order_cancel", c -> buyerCancel(c, kind, "checkoutid"));
            s.on(p + "order_confirm", c -> checkedOut(c, kind));
            s.on(p + "order_goods_evaluate", c -> evaluate(c, kind, "checkoutid"));
        }
    }

    // ------------------------------------------------------------ shared by every order kind

    /** A campus coupon, the red packet and shopping cards lower what is owed; the order is stored, and paid when nothing is owed. */
    static void discount(Store st, JsonObject u, JsonObject o, double amount, String ifred, String vcardid) {
        List<JsonObject> cards = new ArrayList<>();
        for (String id : vcardid.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JsonObject card = st.t("cards").get(id.trim());
            if (card == null || !s(card, "uid").equals(s(u, "id")) || !"2".equals(s(card, "usestate"))) {
                throw no("购物卡不可用");
            }
            if (!s(card, "business_uid").isEmpty() && !s(card, "business_uid").equals(s(o, "business_uid"))) {
                throw no("该购物卡不能在本店使用");
            }
            cards.add(card);
        }
        st.insert("orders", o);
        double due = amount;
        // The school market's own orders take the largest campus coupon of the buyer's that the goods reach.
        JsonObject coupon = null;
        if ("school".equals(s(o, "kind")) || "free".equals(s(o, "kind"))) {
            for (JsonObject c : st.rows("coupons", "uid", s(u, "id"))) {
                if ("1".equals(s(c, "state")) && num(s(o, "total")) >= num(s(c, "condition"))
                        && Store.now().substring(0, 10).compareTo(s(c, "endtime")) <= 0
                        && (coupon == null || num(s(c, "money")) > num(s(coupon, "money")))) {
                    coupon = c;
                }
            }
        }
        if (coupon != null) {
            coupon.addProperty("state", "2");
            o.addProperty("couponid", s(coupon, "id"));
            due -= Math.min(num(s(coupon, "money")), due);
        }
        double red = 0;
        if ("1".equals(ifred)) {
            red = Math.min(num(s(u, "redenvelopes")), due);
            addMoney(u, "redenvelopes", -red, "红包余额不足");
            due -= red;
        }
        JsonObject cardpays = new JsonObject();
        for (JsonObject card : cards) {
            double use = Math.min(num(s(card, "money")), due);
            addMoney(card, "money", -use, "购物卡余额不足");
            cardpays.addProperty(s(card, "id"), money(use));
            due -= use;
        }
        o.addProperty("redpay", money(red));
        o.add("cardpays", cardpays);
        o.addProperty("due", money(Math.max(0, due)));
        if (due < 0.005) {
            paid(st, o);
        }
    }

    /** The order is paid: sold counts go up and a red packet waits to be opened. */
    static void paid(Store st, JsonObject o) {
        o.addProperty("state", "2");
        o.addProperty("paytime", Store.now());
        if ("offer".equals(s(o, "kind"))) {
            JsonObject offer = st.t("offers").get(s(o, "id"));
            offer.addProperty("state", "2");
            return;
        }
        if ("card".equals(s(o, "kind"))) {
            WalletApi.issueCards(st, o);
            return;
        }
        if ("group".equals(s(o, "kind"))) {
            JsonObject g = st.t("groups").get(s(o, "buying_id"));
            g.addProperty("personnum", String.valueOf(count(s(g, "personnum")) + count(s(o, "number"))));
        }
        for (JsonElement e : Store.a(o, "items")) {
            JsonObject g = st.t("goods").get(s(e.getAsJsonObject(), "retailid"));
            if (g != null) {
                g.addProperty("spxl", String.valueOf(count(s(g, "spxl")) + count(s(e.getAsJsonObject(), "number"))));
            }
        }
        if (!s(o, "uid").isEmpty()) {
            double gift = Math.max(0.5, Math.floor(num(s(o, "due")) * 5) / 100);
            JsonObject shop = st.t("shops").get(s(o, "business_uid").isEmpty() ? s(o, "shopid") : s(o, "business_uid"));
            JsonObject pack = st.insert("redpacks", obj("uid", s(o, "uid"), "money", money(gift), "state", "1",
                    "time", Store.now(), "orderid", s(o, "id"), "businesslogo", s(shop, "logo"),
                    "abbreviation", s(shop, "abbreviation")));
            o.addProperty("redbagid", s(pack, "id"));
        }
    }

    /** Cancels an order: stock comes back, and what was paid or discounted goes back to the buyer. */
    static void cancelled(Store st, JsonObject o) {
        JsonObject buyer = st.t("users").get(s(o, "uid"));
        if ("2".equals(s(o, "state")) && buyer != null) {
            addMoney(buyer, "coin", num(s(o, "due")), "");
        }
        if (buyer != null) {
            addMoney(buyer, "redenvelopes", num(s(o, "redpay")), "");
        }
        JsonObject coupon = st.t("coupons").get(s(o, "couponid"));
        if (coupon != null) {
            coupon.addProperty("state", "1");
        }
        JsonObject cardpays = o.getAsJsonObject("cardpays");
        if (cardpays != null) {
            for (String id : cardpays.keySet()) {
                JsonObject card = st.t("cards").get(id);
                if (card != null) {
                    addMoney(card, "money", num(cardpays.get(id).getAsString()), "");
                }
            }
        }
        JsonObject g = st.t("groups").get(s(o, "buying_id"));
        if (g != null && "新零售团购".equals(s(o, "moldtype"))) {
            g.addProperty("stock", String.valueOf(count(s(g, "stock")) + count(s(o, "number"))));
        }
        for (JsonElement e : Store.a(o, "items")) {
            JsonObject goods = st.t("goods").get(s(e.getAsJsonObject(), "retailid"));
            if (goods != null) {
                goods.addProperty("stock", String.valueOf(count(s(goods, "stock"))
                        + count(s(e.getAsJsonObject(), "number"))));
            }
        }
        o.addProperty("state", "4");
    }

    /** The state text the order lists show. */
    static String condition(JsonObject o) {
        String state = s(o, "state");
        String use = s(o, "usestate");
        String kind = s(o, "kind");
        if ("1".equals(state)) {
            return "待付款";
        }
        if ("4".equals(state)) {
            return "已取消";
        }
        if ("2".equals(use) || kind.endsWith("free") || "dpcheckout".equals(kind)) {
            return "1".equals(s(o, "pjstate")) ? "已完成" : "待评价";
        }
        if ("新服务团购".equals(s(o, "moldtype"))) {
            return "待使用";
        }
        if ("1".equals(use)) {
            return "待收货";
        }
        return "自由取".equals(s(o, "moldtype")) || "上门自提".equals(s(o, "distributiontype")) ? "待取货" : "待发货";
    }

    /** The order a pay id names, with the prefix and the "w"/"z" of the pay calls taken off. */
    static JsonObject payable(Store st, String payId) {
        JsonObject o = st.t("orders").get(stripPrefix(payId));
        if (o == null) {
            throw no("订单不存在");
        }
        return o;
    }

    // ------------------------------------------------------------ making orders

    private JsonObject shopOf(String id) {
        JsonObject shop = st.t("shops").get(id);
        if (shop == null) {
            throw no("店铺不存在");
        }
        return shop;
    }

    /** A retail order from the posted "result" (the app's order preview): goods, delivery, discounts. */
    private JsonObject retailAdd(CampusServer.Call c, String kind) {
        JsonObject r;
        try {
            r = JsonParser.parseString(c.need("result", "订单信息不能为空")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw no("订单信息不正确");
        }
        c.params.put("uid", s(r, "uid").isEmpty() ? c.p("uid") : s(r, "uid"));
        JsonObject u = c.user();
        String shopId = "third".equals(kind) ? s(r, "business_uid") : s(r, "shopid");
        if ("school".equals(kind) && shopId.isEmpty()) {
            shopId = "0";
        }
        JsonObject shop = shopOf(shopId);
        JsonArray items = items(Store.a(r, "detail"), shopId, "retailid", "number");
        double total = 0;
        for (JsonElement e : items) {
            total += num(s(e.getAsJsonObject(), "price")) * count(s(e.getAsJsonObject(), "number"));
        }
        boolean delivery = "商家自送".equals(s(r, "distributiontype"));
        double fee = 0;
        if (delivery) {
            if (s(r, "name").isEmpty() || s(r, "tel").isEmpty() || s(r, "location").isEmpty()) {
                throw no("收货地址不能为空");
            }
            JsonObject rule = "third".equals(kind) ? express(shop, s(r, "express")) : shop.getAsJsonObject("dispatching");
            double start = num(s(rule, "third".equals(kind) ? "xtbz" : "startingprice"));
            double free = num(s(rule, "third".equals(kind) ? "zxbz" : "freeprice"));
            if (total < start) {
                throw no("商品总额没有达到￥" + money(start) + "起送价");
            }
            fee = total >= free ? 0 : num(s(rule, "third".equals(kind) ? "py" : "deliveryfee"));
        }
        JsonObject o = obj("kind", kind, "uid", s(u, "id"), "shopid", shopId, "business_uid", shopId,
                "items", items, "total", money(total), "deliveryfee", money(fee),
                "moldtype", delivery ? "自由送" : "自由取", "distributiontype", delivery ? "商家自送" : "上门自提",
                "name", delivery ? s(r, "name") : s(u, "nickname"), "tel", delivery ? s(r, "tel") : s(u, "mobile"),
                "location", delivery ? s(r, "location") : "", "timearea", s(r, "timearea"),
                "express", s(r, "express"), "remarks", s(r, "remarks"), "state", "1", "usestate", "-1",
                "pjstate", "2", "time", Store.now(), "shoppingbag", "0", "shoppingbagnum", "0");
        discount(st, u, o, total + fee, s(r, "ifredenvelopes"), s(r, "vcardid"));
        o.addProperty("settlementno", "LS" + s(o, "id"));
        double due = num(s(o, "due"));
        o.addProperty("coupon", money("school".equals(kind) ? Math.max(0, due - fee) : due));
        takeStock(items);
        dropCartLines(u, s(r, "shoppingcartid"));
        return ok("settlementid", s(o, "id"), "money", s(o, "due"));
    }

    /** The carrier rule the order names (or the shop's first one). */
    private static JsonObject express(JsonObject shop, String name) {
        JsonArray rules = Store.a(shop, "express");
        for (JsonElement e : rules) {
            if (name.equals(s(e.getAsJsonObject(), "dmnr"))) {
                return e.getAsJsonObject();
            }
        }
        return rules.size() > 0 ? rules.get(0).getAsJsonObject() : new JsonObject();
    }

    /** Order lines from posted lines: the goods must be of the shop and in stock; prices are the shop's. */
    private JsonArray items(JsonArray posted, String shopId, String idKey, String numKey) {
        JsonArray items = new JsonArray();
        for (JsonElement e : posted) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = st.t("goods").get(s(line, idKey));
            int n = count(s(line, numKey));
            if (g == null || !shopId.equals(s(g, "shopid"))) {
                throw no("商品不存在");
            }
            if (n < 1 || n > count(s(g, "stock"))) {
                throw no(s(g, "spmc") + "库存不足");
            }
            items.add(obj("retailid", s(g, "id"), "spmc", s(g, "spmc"), "sptp", s(g, "sptp"), "price", s(g, "price"),
                    "number", n, "pjstate", "2"));
        }
        if (items.size() == 0) {
            throw no("请选择商品");
        }
        return items;
    }

    private void takeStock(JsonArray items) {
        for (JsonElement e : items) {
            JsonObject g = st.t("goods").get(s(e.getAsJsonObject(), "retailid"));
            g.addProperty("stock", String.valueOf(count(s(g, "stock")) - count(s(e.getAsJsonObject(), "number"))));
        }
    }

    private void dropCartLines(JsonObject u, String ids) {
        for (String id : ids.split(",")) {
            JsonObject line = st.t("carts").get(id.trim());
            if (line != null && s(line, "uid").equals(s(u, "id"))) {
                st.t("carts").remove(id.trim());
            }
        }
    }

    /** A self-scan checkout from the scanned cart (all of it, or the lines named), plus shopping bags. */
    private JsonObject freeAdd(CampusServer.Call c, String kind) {
        JsonObject u = c.user();
        String shopId = c.p("shopid").isEmpty() && "free".equals(kind) ? "0" : c.p("shopid");
        JsonObject shop = shopOf(shopId);
        List<String> chosen = Arrays.asList(c.any("shoppingcartid", "id").split(","));
        JsonArray posted = new JsonArray();
        List<String> used = new ArrayList<>();
        for (JsonObject line : ShopApi.lines(st, s(u, "id"), kind, shopId)) {
            if (c.any("shoppingcartid", "id").isEmpty() || chosen.contains(s(line, "id"))) {
                posted.add(line);
                used.add(s(line, "id"));
            }
        }
        JsonArray items = items(posted, shopId, "goodsid", "num");
        double total = 0;
        for (JsonElement e : items) {
            total += num(s(e.getAsJsonObject(), "price")) * count(s(e.getAsJsonObject(), "number"));
        }
        int bags = count(c.p("shoppingbagnum"));
        double bag = num(s(shop, "shoppingbag"));
        JsonObject o = obj("kind", kind, "uid", s(u, "id"), "shopid", shopId, "business_uid", shopId, "items", items,
                "total", money(total), "deliveryfee", "0", "moldtype", "", "shoppingbag", money(bag),
                "shoppingbagnum", bags, "shoppingbagsize", bags > 0 ? c.any("shoppingbagsize", "size") : "",
                "state", "1", "usestate", "-1", "pjstate", "2", "time", Store.now());
        discount(st, u, o, total + bag * bags, c.p("ifredenvelopes"), c.p("vcardid"));
        o.addProperty("settlementno", "WRCS" + s(o, "id"));
        o.addProperty("coupon", s(o, "due"));
        takeStock(items);
        for (String id : used) {
            st.t("carts").remove(id);
        }
        return ok("checkoutid", s(o, "id"), "money", s(o, "due"));
    }

    /** A shopper scans the checkout QR of a self-checkout till: the open checkout becomes his. */
    private JsonObject claimCheckout(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = st.t("orders").get(c.need("checkoutid", "订单不存在"));
        if (o == null || !"dpcheckout".equals(s(o, "kind")) || !s(o, "shopid").equals(c.p("shopid"))) {
            throw no("订单不存在");
        }
        if (!s(o, "uid").isEmpty() && !s(o, "uid").equals(s(u, "id"))) {
            throw no("该订单已被他人支付");
        }
        if (!"1".equals(s(o, "state"))) {
            throw no("该订单不能支付");
        }
        o.addProperty("uid", s(u, "id"));
        return ok("money", s(o, "due"));
    }

    // ------------------------------------------------------------ lists

    /** One row of the order lists. */
    private JsonObject row(JsonObject o) {
        JsonObject r = pick(o, "id", "total", "time", "state", "usestate", "pjstate", "moldtype", "shoppingbag",
                "shoppingbagnum", "deliveryfee", "business_uid", "shopid", "coupon", "settlementno", "remarks");
        r.addProperty("condition", condition(o));
        r.addProperty("abbreviation", GroupApi.shopName(st, s(o, "business_uid")));
        JsonArray detail = new JsonArray();
        for (JsonElement e : Store.a(o, "items")) {
            detail.add(pick(e.getAsJsonObject(), "retailid", "spmc", "sptp", "price", "number"));
        }
        r.add("detail", detail);
        if ("group".equals(s(o, "kind"))) {
            for (String k : new String[] {"image", "number", "groupname", "groupprice", "buying_id", "distributiontype", "code"}) {
                r.addProperty(k, s(o, k));
            }
            r.addProperty("user_id", s(o, "uid"));
        }
        r.addProperty("total", payBase(o));
        JsonObject buyer = st.t("users").get(s(o, "uid"));
        r.addProperty("nickname", s(buyer, "nickname"));
        r.addProperty("name", s(o, "name"));
        r.addProperty("tel", s(o, "tel"));
        r.addProperty("location", s(o, "location"));
        return r;
    }

    /**
     * The "total" the order screens show and pay from: what is owed, less the delivery fee for the
     * kinds whose pay button adds the fee again (third-party, school retail, group).
     */
    private static String payBase(JsonObject o) {
        String kind = s(o, "kind");
        double due = num(s(o, "due"));
        if ("third".equals(kind) || "school".equals(kind) || "group".equals(kind)) {
            return money(Math.max(0, due - num(s(o, "deliveryfee"))));
        }
        return money(due);
    }

    /** The list types of the order tabs (buyer and seller number them differently). */
    private static boolean ofType(JsonObject o, String type, boolean seller) {
        String cond = condition(o);
        if (type.isEmpty() || (!seller && "1".equals(type)) || "0".equals(type)) {
            return true;
        }
        if (seller) {
            switch (type) {
                case "1": return "待付款".equals(cond);
                case "3": return "待取货".equals(cond);
                case "2": return "待发货".equals(cond);
                case "7": return "待收货".equals(cond);
                case "6": return "待评价".equals(cond) || "已完成".equals(cond);
                case "5": return "已取消".equals(cond);
                default: return true;
            }
        }
        switch (type) {
            case "2": return "待付款".equals(cond);
            case "6": return "待取货".equals(cond);
            case "7": return "待收货".equals(cond) || "待发货".equals(cond) || "待使用".equals(cond);
            case "4": return "待评价".equals(cond) || "已完成".equals(cond);
            case "5": return "已取消".equals(cond);
            default: return true;
        }
    }

    /** Whether a user sells an order: its micro-shop/merchant, or the manager of its market. */
    private static boolean sells(JsonObject u, JsonObject o) {
        return s(u, "id").equals(s(o, "business_uid"))
                || ("1".equals(s(u, "ifmarket")) && s(u, "shopid").equals(s(o, "shopid")));
    }

    /** The order tab: list0..list6, one per order kind; the seller side shows what he sells. */
    private JsonObject orderTab(CampusServer.Call c, boolean seller) {
        JsonObject u = seller ? merchant(c) : c.user();
        JsonObject answer = ok();
        for (int i = 0; i < LISTS.length; i++) {
            JsonArray list = new JsonArray();
            for (JsonObject o : st.rows("orders", "kind", LISTS[i])) {
                boolean mine = seller ? sells(u, o) : s(u, "id").equals(s(o, "uid"));
                String school = c.p("school");
                if (mine && ofType(o, c.p("type"), seller) && (school.isEmpty() || s(o, "location").contains(school))
                        && (c.p("dormitory").isEmpty() || s(o, "location").contains(c.p("dormitory")))) {
                    list.add(row(o));
                }
            }
            answer.add("list" + i, list);
        }
        return answer;
    }

    private JsonObject ownList(CampusServer.Call c, String kind) {
        JsonObject u = c.user();
        List<JsonElement> rows = new ArrayList<>();
        List<JsonObject> mine = st.rows("orders", "kind", kind, "uid", s(u, "id"));
        Collections.reverse(mine);
        for (JsonObject o : mine) {
            String type = c.p("type");
            boolean take = type.isEmpty() || "0".equals(type) || ("1".equals(type) && "1".equals(s(o, "state")))
                    || ("3".equals(type) && "待评价".equals(condition(o))) || ("4".equals(type) && "4".equals(s(o, "state")));
            if (take && (c.p("shopid").isEmpty() || c.p("shopid").equals(s(o, "shopid")))) {
                rows.add(row(o));
            }
        }
        return ok("list", arr(page(rows, c.p("page"), 10)));
    }

    private JsonObject shopList(CampusServer.Call c, String kind) {
        JsonObject u = merchant(c);
        List<JsonElement> rows = new ArrayList<>();
        List<JsonObject> all = st.rows("orders", "kind", kind);
        if ("dpfree".equals(kind)) {
            all.addAll(st.rows("orders", "kind", "dpcheckout"));
        }
        Collections.reverse(all);
        for (JsonObject o : all) {
            boolean unpaid = "1".equals(s(o, "state"));
            if (sells(u, o) && (c.p("shopid").isEmpty() || c.p("shopid").equals(s(o, "shopid")))
                    && ("1".equals(c.p("type")) ? unpaid : !unpaid)) {
                rows.add(row(o));
            }
        }
        return ok("list", arr(page(rows, c.p("page"), 10)));
    }

    // ------------------------------------------------------------ detail

    private JsonObject order(CampusServer.Call c, String kind, String idKey) {
        JsonObject o = st.t("orders").get(c.need(idKey, "订单不存在"));
        if (o == null || !(kind.equals(s(o, "kind")) || ("dpfree".equals(kind) && "dpcheckout".equals(s(o, "kind"))))
                || !s(o, "uid").equals(s(c.user(), "id"))) {
            throw no("订单不存在");
        }
        return o;
    }

    private static JsonArray spnrList(JsonObject o) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Store.a(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            list.add(obj("number", s(it, "number"), "price", s(it, "price"), "retailid", s(it, "retailid"),
                    "pjstate", s(it, "pjstate"), "spnr", pick(it, "sptp", "spmc")));
        }
        return list;
    }

    private JsonObject retailDetail(CampusServer.Call c, String kind) {
        JsonObject o = order(c, kind, "settlementid");
        JsonObject u = st.t("users").get(s(o, "uid"));
        JsonObject shop = st.t("shops").get(s(o, "shopid"));
        JsonObject settlement = pick(o, "id", "settlementno", "name", "tel", "location", "time", "total", "moldtype",
                "timearea", "deliveryfee", "distributiontype", "coupon", "state", "usestate", "pjstate", "express");
        settlement.addProperty("total", payBase(o));
        settlement.addProperty("place", s(shop, "place"));
        settlement.addProperty("nickname", s(u, "nickname"));
        settlement.addProperty("mobile", s(u, "mobile"));
        settlement.addProperty("condition", condition(o));
        settlement.add("list", spnrList(o));
        return ok("settlement", settlement);
    }

    private JsonObject freeDetail(CampusServer.Call c, String kind) {
        JsonObject o = st.t("orders").get(c.need("checkoutid", "订单不存在"));
        // The buyer's own order, or the shop's view of it after scanning the buyer's order code.
        if (o != null && !s(o, "uid").equals(s(c.user(), "id")) && sells(c.user(), o)) {
            o = sold(c, s(o, "id"));
        } else {
            o = order(c, kind, "checkoutid");
        }
        JsonObject shop = st.t("shops").get(s(o, "shopid"));
        JsonObject pack = st.t("redpacks").get(s(o, "redbagid"));
        JsonObject checkout = pick(o, "id", "shoppingbag", "shoppingbagnum", "shoppingbagsize", "settlementno",
                "time", "total", "coupon", "state", "usestate", "pjstate");
        checkout.addProperty("condition", condition(o));
        checkout.add("list", spnrList(o));
        return ok("checkout", checkout, "businesslogo", s(shop, "logo"), "tip", s(shop, "tip"),
                "redbagstate", pack == null ? "" : s(pack, "state"), "redbagid", s(o, "redbagid"));
    }

    /** After a payment: the order summary the cashier shows, by pay type. */
    private JsonObject paidDetail(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = payable(st, c.need("orderid", "订单不存在"));
        if (!s(o, "uid").equals(s(u, "id"))) {
            throw no("订单不存在");
        }
        JsonObject list = pick(o, "id", "time", "coupon", "deliveryfee", "shoppingbag", "shoppingbagnum", "redbagid");
        JsonObject shop = st.t("shops").get(s(o, "business_uid"));
        list.addProperty("businesslogo", s(shop, "logo"));
        list.addProperty("tip", s(shop, "tip"));
        if ("group".equals(s(o, "kind"))) {
            list.addProperty("purchaseno", s(o, "purchaseno"));
            list.addProperty("name", s(o, "groupname"));
            list.addProperty("cost", s(o, "due"));
            list.addProperty("sptp", s(o, "image").split(",")[0]);
            list.addProperty("price", s(o, "groupprice"));
            list.addProperty("number", s(o, "number"));
        } else {
            JsonArray names = new JsonArray();
            boolean free = s(o, "kind").endsWith("free") || "dpcheckout".equals(s(o, "kind"));
            for (JsonElement e : Store.a(o, "items")) {
                JsonObject it = e.getAsJsonObject();
                if (free) {
                    names.add(s(it, "spmc") + " x" + s(it, "number") + " ");
                } else {
                    names.add(pick(it, "sptp", "spmc", "price", "number"));
                }
            }
            list.add("name", names);
        }
        return ok("list", list);
    }

    // ------------------------------------------------------------ buyer actions

    private JsonObject buyerCancel(CampusServer.Call c, String kind, String idKey) {
        JsonObject o = order(c, kind, idKey);
        if (!"1".equals(s(o, "state"))) {
            throw no("只能取消待付款的订单");
        }
        cancelled(st, o);
        return ok();
    }

    private JsonObject buyerReceive(CampusServer.Call c, String kind) {
        JsonObject o = order(c, kind, "settlementid");
        return received(o);
    }

    private JsonObject received(JsonObject o) {
        if (!"2".equals(s(o, "state")) || "2".equals(s(o, "usestate"))) {
            throw no("该订单不能确认收货");
        }
        o.addProperty("usestate", "2");
        return ok();
    }

    /** The buyer confirms receipt or pickup of any of his retail orders. */
    private JsonObject buyerConfirm(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = st.t("orders").get(c.need("orderid", "订单不存在"));
        if (o == null || !s(o, "uid").equals(s(u, "id"))) {
            throw no("订单不存在");
        }
        return received(o);
    }

    /** A review of one line of a received order; the order is evaluated when every line is. */
    private JsonObject evaluate(CampusServer.Call c, String kind, String idKey) {
        JsonObject u = c.user();
        JsonObject o = st.t("orders").get(c.any(idKey, "settlementid", "checkoutid", "orderid"));
        if (o == null || !s(o, "uid").equals(s(u, "id"))) {
            throw no("订单不存在");
        }
        if (!"待评价".equals(condition(o))) {
            throw no("该订单不能评价");
        }
        double score = num(c.any("pjscore", "assessment"));
        String text = c.any("pjcontent", "content");
        if (score <= 0 || text.isEmpty()) {
            throw no("评分和评价内容不能为空");
        }
        JsonObject line = null;
        for (JsonElement e : Store.a(o, "items")) {
            if (s(e.getAsJsonObject(), "retailid").equals(c.p("retailid"))) {
                line = e.getAsJsonObject();
            }
        }
        if (line == null || "1".equals(s(line, "pjstate"))) {
            throw no("该商品不能评价");
        }
        line.addProperty("pjstate", "1");
        st.insert("comments", obj("retailid", s(line, "retailid"), "uid", s(u, "id"), "nickname", s(u, "nickname"),
                "photo", s(u, "photo"), "pjscore", money(score), "pjcontent", text, "time", Store.now(),
                "settlementid", s(o, "id")));
        boolean all = true;
        for (JsonElement e : Store.a(o, "items")) {
            all &= "1".equals(s(e.getAsJsonObject(), "pjstate"));
        }
        if (all) {
            o.addProperty("pjstate", "1");
        }
        return ok();
    }

    // ------------------------------------------------------------ seller actions

    private JsonObject sold(CampusServer.Call c, String id) {
        JsonObject u = merchant(c);
        JsonObject o = st.t("orders").get(id);
        if (o == null || !sells(u, o)) {
            throw no("订单不存在");
        }
        return o;
    }

    private JsonObject shipped(JsonObject o, CampusServer.Call c) {
        if (!"2".equals(s(o, "state")) || !"-1".equals(s(o, "usestate"))) {
            throw no("该订单不能发货");
        }
        o.addProperty("usestate", "1");
        o.addProperty("express", c.any("express", "expressname", s(o, "express")));
        o.addProperty("expressno", c.any("expressno", "number"));
        return ok();
    }

    private JsonObject ship(CampusServer.Call c, String kind) {
        return shipped(sold(c, c.any("settlementid", "orderid")), c);
    }

    /** Batch shipping: parameter = "t|orderid,t|orderid" (t: 1 own retail, 2 third-party retail, 3 group). */
    private JsonObject shipMany(CampusServer.Call c) {
        List<JsonObject> orders = new ArrayList<>();
        for (String part : c.need("parameter", "请选择订单").split(",")) {
            String[] tp = part.split("\\|");
            if (tp.length == 2) {
                orders.add(sold(c, tp[1].trim()));
            }
        }
        for (JsonObject o : orders) {
            if (!"2".equals(s(o, "state")) || !"-1".equals(s(o, "usestate"))) {
                throw no("订单" + s(o, "id") + "不能发货");
            }
        }
        for (JsonObject o : orders) {
            o.addProperty("usestate", "1");
        }
        return ok("num", orders.size());
    }

    private JsonObject sellerCancel(CampusServer.Call c) {
        JsonObject o = sold(c, c.any("orderid", "settlementid"));
        if ("4".equals(s(o, "state")) || "2".equals(s(o, "usestate"))) {
            throw no("该订单不能取消");
        }
        cancelled(st, o);
        return ok();
    }

    private JsonObject sellerReceipt(CampusServer.Call c) {
        JsonObject o = sold(c, c.any("orderid", "settlementid"));
        return received(o);
    }

    /** The shop checks a paid self-scan order out (its QR code was scanned at the exit). */
    private JsonObject checkedOut(CampusServer.Call c, String kind) {
        JsonObject o = sold(c, c.any("checkoutid", "qrcode", "id"));
        if (!"2".equals(s(o, "state")) || "2".equals(s(o, "usestate"))) {
            throw no("该订单不能确认");
        }
        o.addProperty("usestate", "2");
        return ok();
    }
}
