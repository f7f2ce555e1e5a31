/*
 * Server stand-in (see CampusServer): group-buys (lists, detail, issue/edit, order, coupon check,
 * reviews and replies, receipt, cancel) and service demands with merchant quotes.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class GroupApi extends Api {

    private static final Random RANDOM = new Random();

    GroupApi(Store st) {
        super(st);
    }

    @Override
    void register(CampusServer s) {
        s.on("user/biz/app_buying_list_c", this::listC);
        s.on("user/biz/app_buying_list_b", this::listB);
        s.on("user/biz/app_buying_detail_b", this::detail);
        s.on("user/biz/app_group_buying_add_v2", c -> save(c, null));
        s.on("user/biz/app_group_buying_edit_v2", c -> save(c, ownGroup(c, c.p("buyingid"))));
        s.on("user/biz/app_buying_order_add", this::order);
        s.on("user/biz/app_buying_exchange_content", this::couponInfo);
        s.on("user/biz/app_buying_exchange_code", this::couponUse);
        s.on("comment/comment/app_comments_buying_list", this::reviews);
        s.on("comment/comment/app_comment_buying_add", this::review);
        s.on("comment/comment/app_comments_buying_reply_view", this::replyView);
        s.on("comment/comment/app_comments_buying_reply", this::reply);
        s.on("user/biz/app_purchase_confirm_receipt", this::receive);
        s.on("user/biz/app_group_order_cancel", this::cancel);
        s.on("user/biz/app_purchase_detail", this::purchaseDetail);
        s.on("user/biz/app_purchase_delivery_information", this::ship);
        s.on("user/biz/app_order_add_n2", this::demandAdd);
        s.on("user/biz/app_order_detail_c", c -> demandDetail(c, false));
        s.on("user/biz/app_order_detail_b", c -> demandDetail(c, true));
        s.on("user/biz/app_order_c_infor", this::contact);
        s.on("user/biz/app_offer_add", this::offer);
    }

    // ------------------------------------------------------------ lists

    static boolean ended(JsonObject g) {
        String end = s(g, "endtime");
        return !end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** Listed group-buys that have not ended, newest first. */
    static List<JsonObject> onSale(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.t("groups").values()) {
            if ("1".equals(s(g, "sfsj")) && !ended(g)) {
                out.add(0, g);
            }
        }
        return out;
    }

    /** A list row (GroupListVo.ListBean / GroupOrderBean). */
    static JsonObject item(Store st, JsonObject g) {
        JsonObject o = pick(g, "id", "groupname", "image", "groupprice", "retailprice", "assessment", "personnum",
                "type", "business_uid", "deposit", "stock", "starttime", "endtime", "sfsj");
        o.addProperty("abbreviation", shopName(st, s(g, "business_uid")));
        return o;
    }

    static String shopName(Store st, String businessUid) {
        JsonObject shop = st.t("shops").get(businessUid);
        if (shop != null) {
            return s(shop, "abbreviation");
        }
        JsonObject u = st.t("users").get(businessUid);
        return s(u, "abbreviation").isEmpty() ? s(u, "nickname") : s(u, "abbreviation");
    }

    private List<JsonElement> sorted(List<JsonObject> groups, CampusServer.Call c) {
        String word = c.p("jstj");
        String sorttype = c.p("sorttype");
        final boolean desc = "1".equals(c.p("sort"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : groups) {
            if (!word.isEmpty() && !word.equals(s(g, "jstj")) && !s(g, "groupname").contains(word)) {
                continue;
            }
            if (!c.p("usertype").isEmpty() && !c.p("usertype").equals(s(g, "usertype"))) {
                continue;
            }
            if (!c.p("business_uid").isEmpty() && !c.p("business_uid").equals(s(g, "business_uid"))) {
                continue;
            }
            found.add(g);
        }
        String field = "2".equals(sorttype) ? "personnum" : "3".equals(sorttype) ? "assessment"
                : "4".equals(sorttype) || !c.p("sort").isEmpty() ? "groupprice" : "";
        if (!field.isEmpty()) {
            Comparator<JsonObject> by = Comparator.comparingDouble(g -> num(s(g, field)));
            found.sort(desc || !"groupprice".equals(field) ? by.reversed() : by);
        }
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject g : page(found, c.p("page"), 10)) {
            out.add(item(st, g));
        }
        return out;
    }

    private JsonObject listC(CampusServer.Call c) {
        return ok("list", arr(sorted(onSale(st), c)));
    }

    private JsonObject listB(CampusServer.Call c) {
        JsonObject u = c.user();
        List<JsonObject> own = st.rows("groups", "business_uid", s(u, "id"));
        Collections.reverse(own);
        return ok("list", arr(sorted(own, c)));
    }

    private JsonObject group(String id) {
        JsonObject g = st.t("groups").get(id);
        if (g == null) {
            throw no("团购不存在");
        }
        return g;
    }

    private JsonObject detail(CampusServer.Call c) {
        if (!c.p("uid").isEmpty()) {
            c.user();
        }
        JsonObject g = group(c.need("buying_id", "团购不存在"));
        JsonObject list = g.deepCopy();
        list.remove("jstj");
        list.addProperty("abbreviation", shopName(st, s(g, "business_uid")));
        list.addProperty("outtime", ended(g) ? "1" : "0");
        JsonObject owner = st.t("users").get(s(g, "business_uid"));
        JsonObject shop = st.t("shops").get(s(g, "business_uid"));
        list.addProperty("tel1", shop != null ? s(shop, "tel2") : s(owner, "mobile"));
        return ok("list", list, "review", arr(st.rows("reviews", "buying_id", s(g, "id"))));
    }

    // ------------------------------------------------------------ issue / edit

    private JsonObject ownGroup(CampusServer.Call c, String id) {
        JsonObject g = group(id);
        if (!s(g, "business_uid").equals(s(merchant(c), "id"))) {
            throw no("只能修改自己的团购");
        }
        return g;
    }

    /** Issues a new group-buy (g == null) or edits one; it is listed at once. */
    private JsonObject save(CampusServer.Call c, JsonObject g) {
        JsonObject u = merchant(c);
        if (s(u, "grouptype").isEmpty()) {
            throw no("没有发布团购权限");
        }
        String name = c.p("groupname");
        if (name.isEmpty() || name.length() > 15) {
            throw no("团购名称不能为空且不能超过15个字");
        }
        if (num(c.p("groupprice")) <= 0 || num(c.p("retailprice")) <= 0) {
            throw no("团购价和门市价必须大于0");
        }
        String start = day(c.p("starttime"));
        String end = day(c.p("endtime"));
        if (start == null || end == null || end.compareTo(start) < 0) {
            throw no("结束时间不能在开始时间之前");
        }
        c.params.put("starttime", start);
        c.params.put("endtime", end);
        if (g == null) {
            g = st.insert("groups", obj("business_uid", s(u, "id"), "personnum", "0", "assessment", "5.0",
                    "sfsj", "1", "xg", "0", "usertype", "", "jstj", s(u, "businesstype")));
            g.addProperty("graphic", "http://" + st.host + "/static/group_" + s(g, "id") + ".png");
            g.addProperty("stock", c.p("stock"));
        } else {
            g.addProperty("stock", String.valueOf(count(c.p("stock")) + count(c.p("number"))));
        }
        String[] fields = {"groupname", "groupdetails", "groupprice", "retailprice", "starttime", "endtime",
                "reminder", "activity", "deliveryfee", "startingprice", "refund", "deposit", "image", "reservation",
                "rule", "notice", "remarks"};
        for (String f : fields) {
            g.addProperty(f, c.p(f));
        }
        if (!c.p("groupintroduce").isEmpty() || !g.has("groupintroduce")) {
            g.addProperty("groupintroduce", c.p("groupintroduce"));
        }
        g.addProperty("type", c.p("type").isEmpty() ? s(u, "grouptype") : c.p("type"));
        return ok("id", s(g, "id"));
    }

    /** A picked date ("2024-9-1" or "2024-09-01") as yyyy-MM-dd, or null. */
    private static String day(String text) {
        if (!text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return null;
        }
        String[] p = text.split("-");
        return String.format(Locale.US, "%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    // ------------------------------------------------------------ orders

    private JsonObject order(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject g = group(c.need("buying_id", "团购不存在"));
        if (!"1".equals(s(g, "sfsj")) || ended(g)) {
            throw no("4", "该团购已结束");
        }
        int number = count(c.p("number"));
        if (number < 1 || ("1".equals(s(g, "xg")) && number > 1)) {
            throw no("购买数量不正确");
        }
        boolean goods = !"2".equals(s(g, "type"));
        if (goods && count(s(g, "stock")) < number) {
            throw no("4", "库存不足");
        }
        boolean delivery = goods && "商家自送".equals(c.p("distributiontype"));
        double price = !goods && num(s(g, "deposit")) > 0 ? num(s(g, "deposit")) : num(s(g, "groupprice"));
        double total = price * number;
        double fee = 0;
        if (delivery) {
            if (c.p("name").isEmpty() || c.p("tel").isEmpty() || c.p("location").isEmpty()) {
                throw no("请填写收货地址");
            }
            JsonObject shop = st.t("shops").get(s(g, "business_uid"));
            JsonObject d = shop == null || !shop.has("dispatching") ? new JsonObject() : shop.getAsJsonObject("dispatching");
            if (total < num(s(d, "startingprice"))) {
                throw no("商品总额没有达到起送价");
            }
            fee = total >= num(s(d, "freeprice")) ? 0 : num(s(d, "deliveryfee"));
        }
        JsonObject o = obj("kind", "group", "uid", s(u, "id"), "buying_id", s(g, "id"),
                "business_uid", s(g, "business_uid"), "groupname", s(g, "groupname"), "image", s(g, "image"),
                "groupprice", money(price), "number", number, "name", c.p("name"), "tel", c.p("tel"),
                "bz", c.p("bz"), "distributiontype", goods ? c.p("distributiontype") : "",
                "location", delivery ? c.p("location") : "", "deliveryfee", money(fee),
                "timearea", c.p("timearea"), "total", money(total), "state", "1", "usestate", "-1",
                "pjstate", "2", "moldtype", goods ? "新零售团购" : "新服务团购", "time", Store.now(),
                "shoppingbag", "0", "shoppingbagnum", "0", "code", couponCode());
        OrderApi.discount(st, u, o, total + fee, c.p("ifredenvelopes"), c.p("vcardid"));
        o.addProperty("purchaseno", "TG" + s(o, "id"));
        if (goods) {
            g.addProperty("stock", String.valueOf(count(s(g, "stock")) - number));
        }
        return ok("purchaseid", s(o, "id"), "cost", s(o, "due"));
    }

    private String couponCode() {
        while (true) {
            String code = String.valueOf(10000000 + RANDOM.nextInt(90000000));
            if (st.first("orders", "code", code) == null) {
                return code;
            }
        }
    }

    private JsonObject purchase(CampusServer.Call c, String id) {
        JsonObject o = st.t("orders").get(id);
        if (o == null || !"group".equals(s(o, "kind"))) {
            throw no("订单不存在");
        }
        return o;
    }

    private JsonObject ownPurchase(CampusServer.Call c, String id) {
        JsonObject o = purchase(c, id);
        if (!s(o, "uid").equals(s(c.user(), "id"))) {
            throw no("订单不存在");
        }
        return o;
    }

    /** The merchant looks a group coupon up: it must be his, paid and not used. */
    private JsonObject couponOf(CampusServer.Call c) {
        JsonObject u = merchant(c);
        JsonObject o = st.first("orders", "code", c.need("code", "券号不能为空"));
        if (o == null || !s(o, "business_uid").equals(s(u, "id")) || !"2".equals(s(o, "state"))) {
            throw no("券号不存在");
        }
        if ("2".equals(s(o, "usestate"))) {
            throw no("该券已使用");
        }
        return o;
    }

    private JsonObject couponInfo(CampusServer.Call c) {
        JsonObject o = couponOf(c);
        JsonObject g = group(s(o, "buying_id"));
        JsonObject buyer = st.t("users").get(s(o, "uid"));
        return ok("groupbuying", pick(g, "groupname", "groupprice", "retailprice"),
                "userc", pick(buyer, "nickname", "mobile"), "number", s(o, "number"));
    }

    private JsonObject couponUse(CampusServer.Call c) {
        JsonObject o = couponOf(c);
        o.addProperty("usestate", "2");
        o.addProperty("usetime", Store.now());
        return ok();
    }

    private JsonObject receive(CampusServer.Call c) {
        JsonObject o = ownPurchase(c, c.need("purchase_id", "订单不存在"));
        if (!"2".equals(s(o, "state")) || "2".equals(s(o, "usestate"))) {
            throw no("该订单不能确认收货");
        }
        o.addProperty("usestate", "2");
        return ok();
    }

    private JsonObject cancel(CampusServer.Call c) {
        JsonObject o = ownPurchase(c, c.need("orderid", "订单不存在"));
        if (!"1".equals(s(o, "state"))) {
            throw no("只能取消待付款的订单");
        }
        OrderApi.cancelled(st, o);
        return ok();
    }

    private JsonObject purchaseDetail(CampusServer.Call c) {
        JsonObject o = ownPurchase(c, c.any("orderid", "purchase_id"));
        JsonObject list = o.deepCopy();
        list.addProperty("condition", OrderApi.condition(o));
        list.addProperty("abbreviation", shopName(st, s(o, "business_uid")));
        list.addProperty("cost", s(o, "due"));
        list.addProperty("place", s(st.t("shops").get(s(o, "business_uid")), "place"));
        return ok("list", list);
    }

    /** The merchant sends a delivered group order on its way. */
    private JsonObject ship(CampusServer.Call c) {
        JsonObject u = merchant(c);
        JsonObject o = purchase(c, c.any("purchase_id", "purchaseid", "orderid"));
        if (!s(o, "business_uid").equals(s(u, "id")) || !"2".equals(s(o, "state")) || !"-1".equals(s(o, "usestate"))) {
            throw no("该订单不能发货");
        }
        o.addProperty("usestate", "1");
        o.addProperty("express", c.any("express", "expressname"));
        o.addProperty("expressno", c.any("expressno", "number"));
        return ok();
    }

    // ------------------------------------------------------------ reviews

    private JsonObject reviews(CampusServer.Call c) {
        List<JsonObject> all = st.rows("reviews", "buying_id", c.any("ID", "buying_id", "id"));
        return ok("list", arr(page(all, c.p("page"), 10)));
    }

    /** The buyer reviews a finished purchase; the group's rating becomes the mean of its reviews. */
    private JsonObject review(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject o = ownPurchase(c, c.any("orderid", "purchase_id", "purchaseID"));
        if (!"2".equals(s(o, "usestate")) || !"2".equals(s(o, "pjstate"))) {
            throw no("该订单不能评价");
        }
        double score = num(c.any("assessment", "pjscore", "score"));
        if (score <= 0 || c.any("content", "pjcontent").isEmpty()) {
            throw no("评分和评价内容不能为空");
        }
        st.insert("reviews", obj("buying_id", s(o, "buying_id"), "purchase_id", s(o, "id"), "uid", s(u, "id"),
                "nickname", s(u, "nickname"), "photo", s(u, "photo"), "assessment", money(score),
                "content", c.any("content", "pjcontent"), "image", c.p("image"), "time", Store.now(),
                "replycontent", ""));
        o.addProperty("pjstate", "1");
        JsonObject g = st.t("groups").get(s(o, "buying_id"));
        if (g != null) {
            double sum = 0;
            List<JsonObject> all = st.rows("reviews", "buying_id", s(g, "id"));
            for (JsonObject r : all) {
                sum += num(s(r, "assessment"));
            }
            g.addProperty("assessment", String.format(Locale.US, "%.1f", sum / all.size()));
        }
        return ok();
    }

    private JsonObject reviewOfMine(CampusServer.Call c, String purchaseId) {
        JsonObject u = merchant(c);
        JsonObject r = st.first("reviews", "purchase_id", purchaseId);
        JsonObject o = st.t("orders").get(purchaseId);
        if (r == null || o == null || !s(o, "business_uid").equals(s(u, "id"))) {
            throw no("评价不存在");
        }
        return r;
    }

    private JsonObject replyView(CampusServer.Call c) {
        JsonObject r = reviewOfMine(c, c.need("purchase_id", "评价不存在"));
        JsonObject g = st.t("groups").get(s(r, "buying_id"));
        return ok("groupname", obj("groupname", s(g, "groupname")), "user", pick(r, "photo", "nickname"),
                "review", pick(r, "assessment", "content", "image", "time", "replycontent"));
    }

    private JsonObject reply(CampusServer.Call c) {
        JsonObject r = reviewOfMine(c, c.need("purchaseID", "评价不存在"));
        r.addProperty("replycontent", c.need("replycontent", "回复内容不能为空"));
        return ok();
    }

    // ------------------------------------------------------------ demands and quotes

    private static final List<String> NOT_FIELDS = Arrays.asList("g", "m", "a", "uid", "tok",
            "business_id", "businessID", "zwms", "luyin", "uploadurl");

    /** A customer posts a demand: every other field is kept as "label||value". */
    private JsonObject demandAdd(CampusServer.Call c) {
        JsonObject u = c.user();
        String type = c.any("business_id", "businessID", "order_type");
        JsonObject t = st.t("demandtypes").get(type);
        if (t == null) {
            throw no("需求类型不存在");
        }
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (!NOT_FIELDS.contains(e.getKey())) {
                fields.addProperty(e.getKey(), e.getValue());
            }
        }
        JsonObject d = st.insert("demands", obj("uid", s(u, "id"), "order_type", type, "fields", fields,
                "zwms", c.p("zwms"), "luyin", c.p("luyin"), "uploadurl", c.p("uploadurl"),
                "createtime", Store.now(), "state", "1"));
        return ok("orderid", s(d, "id"));
    }

    private JsonObject demandDetail(CampusServer.Call c, boolean merchantSide) {
        JsonObject u = merchantSide ? merchant(c) : c.user();
        JsonObject d = st.t("demands").get(c.need("order_id", "订单不存在"));
        if (d == null || (!merchantSide && !s(d, "uid").equals(s(u, "id")))) {
            throw no("订单不存在");
        }
        JsonObject list = d.getAsJsonObject("fields").deepCopy();
        list.addProperty("zwms", s(d, "zwms"));
        list.addProperty("luyin", s(d, "luyin"));
        list.addProperty("uploadurl", s(d, "uploadurl"));
        JsonObject answer = ok("order_type", s(d, "order_type"), "list", list,
                "offernum", st.rows("offers", "order_id", s(d, "id")).size());
        if (merchantSide) {
            JsonObject buyer = st.t("users").get(s(d, "uid"));
            answer.add("c_info", obj("cityid", s(buyer, "cityid"), "createtime", s(d, "createtime"),
                    "nickname", s(buyer, "nickname"), "photo", s(buyer, "photo")));
        }
        return answer;
    }

    private JsonObject contact(CampusServer.Call c) {
        JsonObject u = c.user();
        return ok("list", obj("mobile", s(u, "mobile"), "nickname", s(u, "nickname")));
    }

    /** A merchant quotes for a demand; a type with a quote fee leaves the quote waiting for that fee. */
    private JsonObject offer(CampusServer.Call c) {
        JsonObject u = merchant(c);
        JsonObject d = st.t("demands").get(c.need("orderID", "订单不存在"));
        if (d == null) {
            throw no("订单不存在");
        }
        if (st.first("offers", "order_id", s(d, "id"), "business_uid", s(u, "id")) != null) {
            throw no("您已经报过价了");
        }
        if (c.p("zwms").isEmpty()) {
            throw no("报价信息不能为空");
        }
        double fee = num(s(st.t("demandtypes").get(s(d, "order_type")), "offerfee"));
        JsonObject o = st.insert("offers", obj("order_id", s(d, "id"), "business_uid", s(u, "id"),
                "A_TEL", c.p("A_TEL"), "B_CONTENT", c.p("B_CONTENT"), "zwms", c.p("zwms"), "luyin", c.p("luyin"),
                "uploadurl", c.p("uploadurl"), "state", fee > 0 ? "1" : "2", "money", money(fee),
                "time", Store.now()));
        if (fee > 0) {
            st.insert("orders", obj("id", s(o, "id"), "kind", "offer", "uid", s(u, "id"), "state", "1",
                    "due", money(fee), "total", money(fee), "time", Store.now()));
        }
        return ok("state", s(o, "state"), "money", s(o, "money"), "offerid", s(o, "id"));
    }
}
