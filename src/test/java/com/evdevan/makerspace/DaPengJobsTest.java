package com.evdevan.makerspace;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengMarketSearchActivity;
import com.evdevan.makerspace.activity.DaPengSchoolGoodsListAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.university.universityofmicro.R;

import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DaPeng market jobs (issue 10), driven through the app's own screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DaPengJobsTest extends AppTestBase {

    /** Home → 大学生超市 banner → shop picker → the 南澳店 market (shop 11). */
    private DapengMarketActivity openMarket(String phone) throws Exception {
        loginAs(phone);
        final Activity home = launchApp();
        final RecyclerView list = findRecycler(home.getWindow().getDecorView());
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        View banner = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && banner == null; i++) {
            list.scrollToPosition(i);
            settle();
            banner = list.findViewById(R.id.banner2);
        }
        final View bannerView = banner;
        waitUntil(() -> bannerView.findViewById(R.id.banner2) != null);
        View image = firstClickable(banner);
        image.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_dapeng) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView shops = (ListView) picker.findViewById(R.id.lv_dapeng);
        int at = -1;
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            if ("11".equals(((DaPengShopBean) shops.getAdapter().getItem(i)).getShopid())) {
                at = i;
            }
        }
        shops.performItemClick(null, at, at);
        return (DapengMarketActivity) next(home);
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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

    /** The visible view with this id under root (the market's tabs repeat ids). */
    private static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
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
        click(market, "分类");
        waitUntil(() -> texts(root).contains("蔬菜"));
        click(market, category);
        waitUntil(() -> texts(root).contains(goods));
        click(market, goods);
        final Activity detail = next(market);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains(goods));
        return detail;
    }

    private JSONObject ask(String url, String... keyValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(OkHttpClientManager.post(url, params));
    }

    @Test
    public void openMarketBrowseCategoriesDetailAndSearch() throws Exception {
        final DapengMarketActivity market = openMarket("13800000001");
        final View root = market.getWindow().getDecorView();
        waitUntil(() -> texts(root).contains("大鹏市集南澳店"));
        assertTrue(texts(root).contains("海鲜每日清晨到货"));
        final Activity detail = openDetail(market, "海鲜", "大鹏鲜虾500g");
        assertTrue(detail instanceof DaPengGoodsDetailAct);
        assertFalse(texts(root).contains("本地青菜500g"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("￥45.00", "库存15")));
        shown(root, R.id.et_search).performClick();
        Activity search = next(market);
        assertTrue(search instanceof DaPengMarketSearchActivity);
        ((EditText) search.findViewById(R.id.et_search)).setText("鸡蛋");
        search.findViewById(R.id.tv_doSearch).performClick();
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
        click(detail, "收藏");
        waitUntil(() -> "收藏成功".equals(toast()));
        click(market, "我的");
        settle();
        System.out.println("MINE " + texts(root));
        shown(root, R.id.ll_collection).performClick();
        final Activity collection = next(market);
        final View croot = collection.getWindow().getDecorView();
        waitUntil(() -> texts(croot).contains("本地青菜500g"));
        final ListView rows = (ListView) collection.findViewById(R.id.swipe_target);
        rows.getChildAt(0).findViewById(R.id.iv_cart).performClick();
        waitUntil(() -> "添加购物车成功!".equals(toast()));
        JSONObject cart = ask(ApiConfig.URL_DAPENG_CAR_LIST, "uid", "1001", "shopid", "11");
        assertTrue(cart.toString(), cart.getJSONArray("goods").toString().contains("本地青菜500g"));
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> collection.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, ask(ApiConfig.DAPENG_COLLECTION_LIST, "uid", "1001", "page", "1").getJSONArray("list").length());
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
        shown(root, R.id.iv_check).performClick();
        shown(root, R.id.tv_settle_accounts).performClick();
        waitUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        final Activity preview = next(market);
        final View proot = preview.getWindow().getDecorView();
        waitUntil(() -> texts(proot).contains("13800000001")
                && ((TextView) preview.findViewById(R.id.tv_date_time)).getText().length() > 0);
        System.out.println("PREVIEW " + texts(proot));
        ((CheckBox) preview.findViewById(R.id.cb_redpack)).setChecked(true);
        System.out.println("PREVIEW2 " + texts(proot));
        preview.findViewById(R.id.tv_submitorders).performClick();
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        final Activity cashier = next(preview);
        assertTrue(cashier instanceof WXPayEntryActivity);
        settle();
        System.out.println("CASHIER " + texts(cashier.getWindow().getDecorView()));
        assertEquals(0, ask(ApiConfig.URL_DAPENG_CAR_LIST, "uid", "1001", "shopid", "11").getJSONArray("goods").length());
    }
}
