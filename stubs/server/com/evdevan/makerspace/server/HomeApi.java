/*
 * Server stand-in (see CampusServer): home page, code tables (types, schools, banks), shop
 * lists, delivery times and conditions, addresses, version check.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class HomeApi extends Api {

    HomeApi(Store st) {
        super(st);
    }

    @Override
    void register(CampusServer s) {
        s.on("user/profile/app_rol_change_b2c_201802", this::home);
        s.on("user/public/app_system_version", c -> ok("result", st.setting("version")));
        s.on("user/public/app_main_groupbuying_type", c -> ok("result", table("grouptypes")));
        s.on("user/public/app_main_groupbuying_refund", c -> ok("result", table("refundtypes")));
        s.on("user/public/app_main_training_school", c -> ok("result", table("schools")));
        s.on("user/public/app_main_training_school_v2", c -> ok("result", table("schools")));
        s.on("user/public/app_main_training_school_v3", c -> ok("result", table("schools")));
        s.on("user/public/app_main_merchant", c -> ok("result", table("merchanttypes")));
        s.on("user/public/app_main_demand_category", c -> ok("result", arr(st.rows("demandtypes", "yjfl", ""))));
        s.on("user/public/app_main_demand_category_second",
                c -> ok("result", arr(st.rows("demandtypes", "yjfl", c.need("yjfl", "请选择分类")))));
        s.on("user/public/app_main_bank", c -> ok("result", table("banks")));
        s.on("user/public/app_main_recharge_discount", c -> ok("result", st.setting("recharge")));
        s.on("user/public/app_main_marketlist", c -> marketList("dp"));
        s.on("user/public/app_main_self_marketlist", c -> marketList("school"));
        s.on("user/public/app_main_zyg_marketlist", c -> marketList(""));
        s.on("user/profile/app_wstore_list", this::wstoreList);
        s.on("user/profile/app_wstore_info_v2", this::wstoreInfo);
        s.on("user/profile/app_wstore_info", this::wstoreInfo);
        s.on("user/public/app_wstore_timearea", c -> times(shop(c.p("business_uid"))));
        s.on("user/public/app_dp_timearea", c -> dayTimes(shop(c.p("shopid"))));
        s.on("user/public/app_fy_timearea", c -> times(shop(c.p("shopid").isEmpty() ? "0" : c.p("shopid"))));
        s.on("user/public/app_wstore_express_v2", c -> ok("list", Store.a(shop(c.p("wstoreid")), "express")));
        s.on("user/public/app_main_distribution_condition", c -> ok("result", shop("0").get("dispatching")));
        s.on("user/public/app_dp_main_distribution_condition", c -> ok("result", shop(c.p("shopid")).get("dispatching")));
        s.on("user/public/app_main_shopping_bag",
                c -> ok("list", Store.a(shop(c.p("shopid").isEmpty() ? "0" : c.p("shopid")), "bags")));
        s.on("user/public/app_main_selfsupport", this::selfSupport);
        s.on("user/biz/app_main_new_service", this::newService);
        s.on("user/profile/app_location_default", c -> ok("list", defaultAddress(c.user())));
        s.on("user/profile/app_location_default_dispatching_v2", this::groupAddress);
        s.on("user/profile/app_location_list", c -> ok("list", arr(st.rows("addresses", "uid", s(c.user(), "id")))));
        s.on("user/profile/app_location_add_v2", c -> saveAddress(c, null));
        s.on("user/profile/app_location_edit_v2", c -> saveAddress(c, address(c)));
        s.on("user/profile/app_location_delete", this::deleteAddress);
        s.on("user/profile/app_location_set_default", c -> {
            setDefault(address(c));
            return ok();
        });
    }

    private JsonArray table(String name) {
        return arr(st.t(name).values());
    }

    JsonObject shop(String id) {
        JsonObject shop = st.t("shops").get(id);
        if (shop == null) {
            throw no("店铺不存在");
        }
        return shop;
    }

    // ------------------------------------------------------------ home

    /** The buyer home: banners, news, group-buys of goods and services, types, retails, micro-shops. */
    private JsonObject home(CampusServer.Call c) {
        JsonObject home = st.setting("home");
        List<JsonElement> goods = new ArrayList<>();
        List<JsonElement> services = new ArrayList<>();
        for (JsonObject g : GroupApi.onSale(st)) {
            List<JsonElement> to = "2".equals(s(g, "type")) ? services : goods;
            if (to.size() < 6) {
                to.add(GroupApi.item(st, g));
            }
        }
        List<JsonElement> retails = new ArrayList<>();
        for (JsonObject g : st.rows("goods", "shopid", "0")) {
            retails.add(g);
        }
        List<JsonElement> shops = new ArrayList<>();
        for (JsonObject shop : st.rows("shops", "family", "third")) {
            shops.add(microShop(shop));
        }
        return ok("school", s(home, "school"), "longitude", s(home, "longitude"), "latitude", s(home, "latitude"),
                "indexad", arr(st.rows("banners", "place", "index")),
                "indexad2", arr(st.rows("banners", "place", "index2")),
                "indexad3", arr(st.rows("banners", "place", "index3")),
                "information", table("news"),
                "buyingsgoods", arr(goods), "buyingsservice", arr(services),
                "hometype", arr(st.rows("demandtypes", "yjfl", "")),
                "retails", arr(retails), "wstore", arr(shops));
    }

    /** A micro-shop row; express is "carrier|fee". */
    static JsonObject microShop(JsonObject shop) {
        JsonObject o = pick(shop, "id", "abbreviation", "mainbusiness", "dpsy", "position1", "position2",
                "type", "selfsupport", "score", "ifopen", "place", "wstoreinfo", "wstorecategory", "logo");
        JsonObject express = Store.a(shop, "express").size() > 0 ? Store.a(shop, "express").get(0).getAsJsonObject() : null;
        o.addProperty("express", express == null ? "" : s(express, "dmnr") + "|" + s(express, "py"));
        return o;
    }

    private JsonObject marketList(String family) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject shop : st.t("shops").values()) {
            String f = s(shop, "family");
            if (family.isEmpty() ? !"third".equals(f) : family.equals(f)) {
                list.add(pick(shop, "shopid", "selfsupport", "place", "market", "shop", "shoppingbag",
                        "longitude", "latitude"));
            }
        }
        return ok("list", arr(list));
    }

    private JsonObject wstoreList(CampusServer.Call c) {
        String word = c.any("jstj", "keyword");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject shop : st.rows("shops", "family", "third")) {
            if (word.isEmpty() || s(shop, "abbreviation").contains(word) || s(shop, "mainbusiness").contains(word)) {
                list.add(microShop(shop));
            }
        }
        int size = count(c.p("size")) > 0 ? count(c.p("size")) : 10;
        return ok("wstore", arr(page(list, c.p("page"), size)));
    }

    /** One micro-shop: head, notices, its group-buys, ads and a page of its goods. */
    private JsonObject wstoreInfo(CampusServer.Call c) {
        JsonObject shop = shop(c.need("wstore_id", "店铺不存在"));
        JsonObject head = pick(shop, "abbreviation", "business", "businessrange", "businesstype", "mainbusiness", "id",
                "logo", "legalperson", "wstoreinfo", "place", "remarks", "scale", "setuptime", "starttime",
                "endtime", "dpxc", "dpxq", "position1", "position2", "tel2", "info", "registeredcapital",
                "registrationauthority");
        head.addProperty("score", String.valueOf(Math.round(num(s(shop, "score")))));
        List<JsonElement> buying = new ArrayList<>();
        for (JsonObject g : GroupApi.onSale(st)) {
            if (s(shop, "id").equals(s(g, "business_uid"))) {
                buying.add(GroupApi.item(st, g));
            }
        }
        List<JsonObject> goods = ShopApi.shelf(st, s(shop, "id"));
        return ok("wstore", head, "notices", s(shop, "notices"), "buying", arr(buying),
                "shopad", arr(st.rows("banners", "place", "wstore" + s(shop, "id"))),
                "retails", arr(page(goods, c.p("page"), 10)));
    }

    /** Delivery slots: result = self pickup, result2 = delivery by the shop. */
    private JsonObject times(JsonObject shop) {
        return ok("result", slots(Store.a(shop, "selftime")), "result2", slots(Store.a(shop, "expresstime")));
    }

    /** DaPeng slots: result = today's slots not yet over, result2 = the slots of the later days. */
    private JsonObject dayTimes(JsonObject shop) {
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        JsonArray today = new JsonArray();
        for (JsonElement t : Store.a(shop, "selftime")) {
            String slot = t.getAsString();
            if (slot.substring(slot.indexOf('-') + 1).compareTo(now) > 0) {
                today.add(slot);
            }
        }
        return ok("result", slots(today), "result2", slots(Store.a(shop, "selftime")));
    }

    private static JsonArray slots(JsonArray times) {
        JsonArray out = new JsonArray();
        int i = 1;
        for (JsonElement t : times) {
            out.add(obj("id", i, "dm", i, "dmnr", t.getAsString()));
            i++;
        }
        return out;
    }

    private JsonObject selfSupport(CampusServer.Call c) {
        JsonObject u = merchant(c);
        JsonObject shop = st.t("shops").get(s(u, "id"));
        return ok("selfsupport", shop == null || s(shop, "selfsupport").isEmpty() ? "2" : s(shop, "selfsupport"));
    }

    /** Service group-buys of one service type: top = the best rated four, list = the rest. */
    private JsonObject newService(CampusServer.Call c) {
        String fwlx = c.p("fwlx");
        String word = c.p("jstj");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : GroupApi.onSale(st)) {
            if ("2".equals(s(g, "type")) && (fwlx.isEmpty() || fwlx.equals(s(g, "jstj")))
                    && (word.isEmpty() || s(g, "groupname").contains(word))) {
                found.add(g);
            }
        }
        found.sort((a, b) -> Double.compare(num(s(b, "assessment")), num(s(a, "assessment"))));
        List<JsonElement> top = new ArrayList<>();
        List<JsonElement> bottom = new ArrayList<>();
        for (JsonObject g : found) {
            (top.size() < 4 ? top : bottom).add(GroupApi.item(st, g));
        }
        return ok("top", arr(top), "list", arr(bottom));
    }

    // ------------------------------------------------------------ addresses

    private JsonObject defaultAddress(JsonObject u) {
        return st.first("addresses", "uid", s(u, "id"), "isdefault", "1");
    }

    private JsonObject groupAddress(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject g = st.t("groups").get(c.need("buyingid", "团购不存在"));
        if (g == null) {
            throw no("团购不存在");
        }
        JsonObject shop = shop(s(g, "business_uid"));
        return ok("dispatching", shop.get("dispatching"), "businessplace", s(shop, "place"), "list", defaultAddress(u));
    }

    private JsonObject address(CampusServer.Call c) {
        JsonObject a = st.t("addresses").get(c.any("id", "locationid"));
        if (a == null || !s(a, "uid").equals(s(c.user(), "id"))) {
            throw no("地址不存在");
        }
        return a;
    }

    private JsonObject saveAddress(CampusServer.Call c, JsonObject a) {
        JsonObject u = c.user();
        String[] fields = {"name", "tel", "province", "city", "area", "college", "dormitory", "doorplate"};
        if (c.p("name").isEmpty() || c.p("tel").isEmpty()) {
            throw no("收货人和电话不能为空");
        }
        if (a == null) {
            a = st.insert("addresses", obj("uid", s(u, "id"), "isdefault", "0"));
        }
        for (String f : fields) {
            a.addProperty(f, c.p(f));
        }
        if ("1".equals(c.p("isdefault")) || defaultAddress(u) == null) {
            setDefault(a);
        }
        return ok("id", s(a, "id"), "list", a);
    }

    private void setDefault(JsonObject a) {
        for (JsonObject other : st.rows("addresses", "uid", s(a, "uid"))) {
            other.addProperty("isdefault", other == a ? "1" : "0");
        }
    }

    private JsonObject deleteAddress(CampusServer.Call c) {
        JsonObject a = address(c);
        st.t("addresses").remove(s(a, "id"));
        if ("1".equals(s(a, "isdefault"))) {
            List<JsonObject> rest = st.rows("addresses", "uid", s(a, "uid"));
            if (!rest.isEmpty()) {
                setDefault(rest.get(0));
            }
        }
        return ok();
    }
}
