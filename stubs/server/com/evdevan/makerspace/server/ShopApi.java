/*
 * Server stand-in (see CampusServer): the three shop families — school market (shop "0"),
 * DaPeng markets (app_dp_*) and third-party micro-shops (app_wstore_*): home, categories, goods,
 * detail, collections, browse history, carts, self-scan carts, goods reviews.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShopApi extends Api {

    /** One family: its name in the store, the a= prefix of its endpoints, and where its shop id comes from. */
    static final class Family {
        final String name;
        final String prefix;
        final String favPrefix;

        Family(String name, String prefix, String favPrefix) {
            this.name = name;
            this.prefix = prefix;
            this.favPrefix = favPrefix;
        }

        String shopId(CampusServer.Call c) {
            if ("third".equals(name)) {
                return c.any("business_uid", "wstore_id", "shopid");
            }
            if ("school".equals(name)) {
                String id = c.any("shopid", "business_uid");
                return id.isEmpty() ? "0" : id;
            }
            return c.p("shopid");
        }
    }

    static final Family SCHOOL = new Family("school", "app_", "app_");
    static final Family DAPENG = new Family("dp", "app_dp_", "app_dp_");
    static final Family THIRD = new Family("third", "app_wstore_", "app_wstore_");

    ShopApi(Store st) {
        super(st);
    }

    @Override
    void register(CampusServer s) {
        s.on("user/profile/app_rol_campus_market", c -> home(c, SCHOOL));
        s.on("user/profile/app_dp_rol_campus_market", c -> home(c, DAPENG));
        s.on("user/public/app_commodity_classification", c -> classes(c, SCHOOL));
        s.on("user/public/app_dp_commodity_classification", c -> classes(c, DAPENG));
        s.on("user/public/app_wstore_commodity_classification", c -> classes(c, THIRD));
        s.on("comment/comment/app_comments_retail_list", this::comments);
        s.on("comment/comment/app_dp_comments_retail_list", this::comments);
        s.on("comment/comment/app_comments_list", this::comments);
        s.on("user/biz/app_main_retails_list", this::searchAll);
        s.on("user/biz/app_main_barcode_search", c -> ok("list", byBarcode(c.any("code", "sptm"), c.p("shopid"))));
        for (final Family f : new Family[] {SCHOOL, DAPENG, THIRD}) {
            String p = "user/biz/" + f.prefix;
            s.on(p + "retail_list", c -> goodsList(c, f));
            s.on(p + "retail_detail", c -> detail(c, f));
            s.on(p + "collection_retail", c -> collect(c, f));
            s.on(p + "collection_retail_list", c -> collections(c, f));
            s.on(p + "collection_retail_cancel", c -> uncollect(c, f));
            s.on(p + "shopping_cart_add", c -> cartAdd(c, f.name, f.shopId(c), goods(c.p("retailid")), count(c.p("num"))));
            s.on(p + "shopping_cart_list", c -> cartList(c, f.name, f.shopId(c)));
            s.on(p + "shopping_cart_update", c -> cartUpdate(c, f.name));
            s.on(p + "shopping_cart_delete", c -> cartDelete(c, f.name));
            s.on(p + "supermarket_cart_num", c -> cartNum(c, f.name, f.shopId(c)));
            String fav = "user/favorite/" + f.favPrefix;
            s.on(fav + "browse_add", c -> browseAdd(c, f));
            s.on(fav + "browse_list", c -> browseList(c, f));
            s.on(fav + "browse_delete", c -> browseDelete(c, f));
            s.on(fav + "browse_collection_num", c -> browseNum(c, f));
        }
        for (final Family f : new Family[] {SCHOOL, DAPENG}) {
            final String free = "school".equals(f.name) ? "free" : "dpfree";
            String p = "user/biz/" + f.prefix + "unmanned_supermarket_";
            s.on(p + "info", c -> ok("list", byBarcode(c.need("sptm", "条码不能为空"), f.shopId(c))));
            s.on(p + "cart_add", c -> cartAdd(c, free, f.shopId(c), byBarcode(c.need("sptm", "条码不能为空"), f.shopId(c)), 1));
            s.on(p + "cart_list", c -> cartList(c, free, f.shopId(c)));
            s.on(p + "cart_update", c -> cartUpdate(c, free));
            s.on(p + "cart_delete", c -> cartDelete(c, free));
            s.on(p + "cart_num", c -> cartNum(c, free, f.shopId(c)));
        }
    }

    // ------------------------------------------------------------ goods

    JsonObject goods(String id) {
        JsonObject g = st.t("goods").get(id);
        if (g == null) {
            throw no("商品不存在");
        }
        return g;
    }

    /** The goods of one shop. */
    static List<JsonObject> shelf(Store st, String shopId) {
        return st.rows("goods", "shopid", shopId);
    }

    private JsonObject byBarcode(String sptm, String shopId) {
        for (JsonObject g : st.t("goods").values()) {
            if (sptm.equals(s(g, "sptm")) && (shopId.isEmpty() || shopId.equals(s(g, "shopid")))) {
                return g;
            }
        }
        throw no("该商品不存在，请扫描本店商品条码");
    }

    private JsonObject home(CampusServer.Call c, Family f) {
        JsonObject shop = st.t("shops").get(f.shopId(c));
        if (shop == null) {
            throw no("店铺不存在");
        }
        List<JsonElement> sections = new ArrayList<>();
        for (JsonObject cat : st.rows("categories", "shopid", s(shop, "id"))) {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject g : st.rows("goods", "shopid", s(shop, "id"), "yjfl", s(cat, "dmnr"))) {
                items.add(g);
            }
            sections.add(obj("dmnr", s(cat, "dmnr"), "list", arr(items)));
        }
        return ok("shop", pick(shop, "id", "abbreviation", "mainbusiness", "logo", "notice", "tel2", "place"),
                "urls", arr(st.rows("banners", "place", "shop" + s(shop, "id"))), "list", arr(sections));
    }

    private JsonObject classes(CampusServer.Call c, Family f) {
        return ok("result", arr(st.rows("categories", "shopid", f.shopId(c))));
    }

    private List<JsonObject> filtered(List<JsonObject> goods, CampusServer.Call c) {
        String word = c.p("jstj");
        String yjfl = c.p("yjfl");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods) {
            if ((word.isEmpty() || s(g, "spmc").contains(word)) && (yjfl.isEmpty() || yjfl.equals(s(g, "yjfl")))) {
                out.add(g);
            }
        }
        if ("2".equals(c.p("sorttype"))) {
            out.sort((a, b) -> count(s(b, "spxl")) - count(s(a, "spxl")));
        } else if ("4".equals(c.p("sorttype"))) {
            out.sort((a, b) -> ("1".equals(c.p("sort")) ? -1 : 1) * Double.compare(num(s(a, "price")), num(s(b, "price"))));
        }
        return page(out, c.p("page"), 10);
    }

    private JsonObject goodsList(CampusServer.Call c, Family f) {
        return ok("list", arr(filtered(shelf(st, f.shopId(c)), c)));
    }

    private JsonObject searchAll(CampusServer.Call c) {
        return ok("list", arr(filtered(new ArrayList<>(st.t("goods").values()), c)));
    }

    private JsonObject detail(CampusServer.Call c, Family f) {
        JsonObject g = goods(c.any("retailid", "id", "orderid"));
        JsonObject list = g.deepCopy();
        JsonObject col = c.p("uid").isEmpty() ? null
                : st.first("collections", "uid", c.p("uid"), "goodsid", s(g, "id"));
        list.addProperty("collection", col == null ? "2" : "1");
        list.addProperty("collectionid", col == null ? "" : s(col, "id"));
        list.addProperty("commentnum", String.valueOf(st.rows("comments", "retailid", s(g, "id")).size()));
        JsonObject shop = st.t("shops").get(s(g, "shopid"));
        list.addProperty("place", s(shop, "place"));
        return ok("list", list, "comments", arr(page(st.rows("comments", "retailid", s(g, "id")), "1", 2)));
    }

    private JsonObject comments(CampusServer.Call c) {
        List<JsonObject> all = st.rows("comments", "retailid", c.need("retailid", "商品不存在"));
        Collections.reverse(all);
        return ok("list", arr(page(all, c.p("page"), 10)));
    }

    // ------------------------------------------------------------ collections and history

    private JsonObject collect(CampusServer.Call c, Family f) {
        JsonObject u = c.user();
        JsonObject g = goods(c.any("retailid", "id"));
        JsonObject col = st.first("collections", "uid", s(u, "id"), "goodsid", s(g, "id"));
        if (col == null) {
            col = st.insert("collections", obj("uid", s(u, "id"), "family", f.name, "shopid", s(g, "shopid"),
                    "goodsid", s(g, "id"), "time", Store.now()));
        }
        return ok("collectionid", s(col, "id"));
    }

    private List<JsonObject> myCollections(CampusServer.Call c, Family f) {
        JsonObject u = c.user();
        String shopId = "dp".equals(f.name) ? "" : f.shopId(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject col : st.rows("collections", "uid", s(u, "id"), "family", f.name)) {
            if (shopId.isEmpty() || shopId.equals(s(col, "shopid"))) {
                out.add(0, col);
            }
        }
        return out;
    }

    private JsonObject collections(CampusServer.Call c, Family f) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject col : page(myCollections(c, f), c.p("page"), 10)) {
            JsonObject g = st.t("goods").get(s(col, "goodsid"));
            if (g != null) {
                JsonObject o = pick(g, "id", "sptp", "spmc", "yjfl", "price", "stock", "shopid");
                o.addProperty("collectionid", s(col, "id"));
                list.add(o);
            }
        }
        return ok("list", arr(list));
    }

    /** Drops one collection or a comma list of them ("5,8,"). */
    private JsonObject uncollect(CampusServer.Call c, Family f) {
        JsonObject u = c.user();
        int dropped = 0;
        for (String id : c.need("collectionid", "请选择要删除的收藏").split(",")) {
            JsonObject col = st.t("collections").get(id.trim());
            if (col != null && s(col, "uid").equals(s(u, "id"))) {
                st.t("collections").remove(id.trim());
                dropped++;
            }
        }
        if (dropped == 0) {
            throw no("收藏不存在");
        }
        return ok();
    }

    private JsonObject browseAdd(CampusServer.Call c, Family f) {
        JsonObject u = c.user();
        JsonObject g = goods(c.any("retailid", "id"));
        JsonObject old = st.first("browses", "uid", s(u, "id"), "goodsid", s(g, "id"));
        if (old != null) {
            st.t("browses").remove(s(old, "id"));
        }
        st.insert("browses", obj("uid", s(u, "id"), "family", f.name, "shopid", s(g, "shopid"), "goodsid", s(g, "id"),
                "time", Store.now()));
        return ok();
    }

    private List<JsonObject> myBrowses(CampusServer.Call c, Family f) {
        JsonObject u = c.user();
        String shopId = "dp".equals(f.name) && c.p("shopid").isEmpty() ? "" : f.shopId(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : st.rows("browses", "uid", s(u, "id"), "family", f.name)) {
            if (shopId.isEmpty() || shopId.equals(s(b, "shopid"))) {
                out.add(0, b);
            }
        }
        return out;
    }

    private JsonObject browseList(CampusServer.Call c, Family f) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject b : page(myBrowses(c, f), c.p("page"), 10)) {
            JsonObject g = st.t("goods").get(s(b, "goodsid"));
            if (g != null) {
                JsonObject o = g.deepCopy();
                o.addProperty("browsetime", s(b, "time"));
                list.add(o);
            }
        }
        return ok("list", arr(list));
    }

    private JsonObject browseDelete(CampusServer.Call c, Family f) {
        for (JsonObject b : myBrowses(c, f)) {
            st.t("browses").remove(s(b, "id"));
        }
        return ok();
    }

    private JsonObject browseNum(CampusServer.Call c, Family f) {
        JsonObject u = c.user();
        int orders = 0;
        for (JsonObject o : st.rows("orders", "uid", s(u, "id"))) {
            String kind = s(o, "kind");
            if (kind.equals(f.name) || ("school".equals(f.name) && "free".equals(kind))
                    || ("dp".equals(f.name) && "dpfree".equals(kind))) {
                orders++;
            }
        }
        return ok("browsenum", myBrowses(c, f).size(), "collectionnum", myCollections(c, f).size(), "ordernum", orders);
    }

    // ------------------------------------------------------------ carts

    private JsonObject cartAdd(CampusServer.Call c, String family, String shopId, JsonObject g, int num) {
        JsonObject u = c.user();
        if (num < 1) {
            num = 1;
        }
        if (!shopId.isEmpty() && !shopId.equals(s(g, "shopid"))) {
            throw no("该商品不属于本店");
        }
        JsonObject line = st.first("carts", "uid", s(u, "id"), "family", family, "goodsid", s(g, "id"));
        int now = (line == null ? 0 : count(s(line, "num"))) + num;
        if (now > count(s(g, "stock"))) {
            throw no("库存不足");
        }
        if (line == null) {
            line = st.insert("carts", obj("uid", s(u, "id"), "family", family, "shopid", s(g, "shopid"),
                    "goodsid", s(g, "id")));
        }
        line.addProperty("num", String.valueOf(now));
        return ok("id", s(line, "id"), "num", now);
    }

    static List<JsonObject> lines(Store st, String uid, String family, String shopId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject line : st.rows("carts", "uid", uid, "family", family)) {
            if (shopId.isEmpty() || shopId.equals(s(line, "shopid"))) {
                out.add(line);
            }
        }
        return out;
    }

    private JsonObject cartList(CampusServer.Call c, String family, String shopId) {
        JsonObject u = c.user();
        List<JsonElement> goods = new ArrayList<>();
        for (JsonObject line : lines(st, s(u, "id"), family, shopId)) {
            JsonObject g = st.t("goods").get(s(line, "goodsid"));
            JsonArray one = new JsonArray();
            one.add(g);
            goods.add(obj("id", s(line, "id"), "num", s(line, "num"), "list", one));
        }
        return ok("goods", arr(goods));
    }

    private JsonObject line(CampusServer.Call c, String family, String id) {
        JsonObject line = st.t("carts").get(id.trim());
        if (line == null || !s(line, "uid").equals(s(c.user(), "id")) || !family.equals(s(line, "family"))) {
            throw no("购物车中没有该商品");
        }
        return line;
    }

    private JsonObject cartUpdate(CampusServer.Call c, String family) {
        JsonObject line = line(c, family, c.any("id", "shoppingcartid", "cartid"));
        int num = count(c.p("num"));
        if (num < 1) {
            throw no("数量不能小于1");
        }
        if (num > count(s(st.t("goods").get(s(line, "goodsid")), "stock"))) {
            throw no("库存不足");
        }
        line.addProperty("num", String.valueOf(num));
        return ok("num", num);
    }

    private JsonObject cartDelete(CampusServer.Call c, String family) {
        for (String id : c.any("id", "shoppingcartid", "cartid").split(",")) {
            if (!id.trim().isEmpty()) {
                st.t("carts").remove(s(line(c, family, id), "id"));
            }
        }
        return ok();
    }

    private JsonObject cartNum(CampusServer.Call c, String family, String shopId) {
        int n = 0;
        for (JsonObject line : lines(st, s(c.user(), "id"), family, shopId)) {
            n += count(s(line, "num"));
        }
        return ok("num", n);
    }
}
