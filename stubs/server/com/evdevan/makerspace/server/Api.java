/*
 * What the endpoint groups of the server stand-in (see CampusServer) have in common:
 * building answers, reading numbers, paging, and the user checks.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

abstract class Api {

    final Store st;

    Api(Store st) {
        this.st = st;
    }

    abstract void register(CampusServer server);

    /** {"sta":"1", key: value, ...}; values that are not JSON become strings. */
    static JsonObject ok(Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("sta", "1");
        fill(o, kv);
        return o;
    }

    static JsonObject obj(Object... kv) {
        return fill(new JsonObject(), kv);
    }

    static JsonObject fail(String sta, String err) {
        JsonObject o = new JsonObject();
        o.addProperty("sta", sta);
        o.addProperty("err", err);
        return o;
    }

    static CampusServer.Fail no(String err) {
        return new CampusServer.Fail("0", err);
    }

    static CampusServer.Fail no(String sta, String err) {
        return new CampusServer.Fail(sta, err);
    }

    private static JsonObject fill(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) {
                o.add((String) kv[i], JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    /** A copy of the named fields of a row (absent ones as ""). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = row.get(k);
            o.add(k, e == null ? new JsonPrimitive("") : e.deepCopy());
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static String s(JsonObject o, String key) {
        return Store.s(o, key);
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int count(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v + 1e-9);
    }

    /** Page n (from 1) of a list; size items a page. */
    static <T> List<T> page(List<T> all, String page, int size) {
        int n = Math.max(1, count(page.isEmpty() ? "1" : page));
        int from = (n - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The order a pay id names: the app puts a letter prefix (CommonString) before the order id. */
    static String stripPrefix(String payId) {
        int i = 0;
        while (i < payId.length() && !Character.isDigit(payId.charAt(i))) {
            i++;
        }
        return payId.substring(i);
    }

    /** The merchant behind a call (uid, tok checked), approved. */
    JsonObject merchant(CampusServer.Call c) {
        JsonObject u = c.user();
        if (!"3".equals(s(u, "state"))) {
            throw no("商家资料尚未审核通过");
        }
        return u;
    }

    /** Money kept as a string field: adds delta, refusing to go below zero. */
    static void addMoney(JsonObject row, String field, double delta, String err) {
        double now = num(s(row, field)) + delta;
        if (now < -0.001) {
            throw no(err);
        }
        row.addProperty(field, money(Math.max(0, now)));
    }
}
