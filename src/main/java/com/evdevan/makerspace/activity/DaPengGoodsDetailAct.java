/*
 * Binds the shared goods-detail screen to the DaPeng market. Each override returns a market
 * endpoint, the shop id the requests carry, or the evaluation list screen. refreshCart and
 * refreshMine reach the live market activity and the mine fragment through their static fields,
 * and do nothing when those fields are null. toCart returns to the market rather than opening a
 * separate cart screen.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.DaPengMineFragment;

import java.util.Map;

/**
 * 大鹏市集的商品详情（"orderid" = 商品 id），店铺是 DapengMarketActivity.shopId
 */
public class DaPengGoodsDetailAct extends BaseGoodsDetailAct {

    @Override
    protected String getDetailUrl() {
        return ApiConfig.DAPENG_URL_SCHOOL_GOODS_DETAIL;
    }

    @Override
    protected String getCollectUrl() {
        return ApiConfig.DAPENG_URL_SCHOOL_COLLECT;
    }

    @Override
    protected String getCancelCollectUrl() {
        return ApiConfig.DAPENG_CANCEL_COLLECTION;
    }

    @Override
    protected String getHistoryUrl() {
        return ApiConfig.DAPENG_URL_SCHOOL_ADDHISTORY;
    }

    @Override
    protected String getAddCartUrl() {
        return ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR;
    }

    @Override
    protected String getCartNumUrl() {
        return ApiConfig.DAPENG_GET_CART_NUM;
    }

    @Override
    protected void putShopParams(Map<String, String> params) {
        // Requests the base passes through this hook carry the market's current shop id, read at
        // call time.
        params.put("shopid", DapengMarketActivity.shopId);
    }

    @Override
    protected Class<?> getEvaluateListClass() {
        return DaPengEvaluateGoodListActivity.class;
    }

    @Override
    protected void refreshCart() {
        // Skipped when the market's static reference is null.
        if (DapengMarketActivity.activity != null) {
            DapengMarketActivity.activity.getCartList();
        }
    }

    @Override
    protected void refreshMine() {
        if (DaPengMineFragment.mineFragment != null) {
            // Refreshes the collection and history counts on the mine tab when that fragment is
            // set.
            DaPengMineFragment.mineFragment.getCollectionHistoryNum();
        }
    }

    /**
     * The market is opened again on its cart tab ("fromdetail"), closing the screens above it. The
     * shop extras it keeps are not sent; "shoppackmoney" is, since the market always reads it.
     */
    @Override
    protected void toCart() {
        Intent intent = new Intent(this, DapengMarketActivity.class);
        intent.putExtra("fromdetail", "fromdetail");
        intent.putExtra("shoppackmoney", DapengMarketActivity.shopPackMoney);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
