/*
 * Shows SchoolHomeItemBean entries as goods rows with image, name and price, and lets the user add
 * an item to the cart straight from its row. A tap on the cart icon checks stock first. addCart
 * then posts the item to ApiConfig.URL_THIRD_ADDTOCAR off the main thread while a loading dialog
 * shows. Each request sends ThirdShopMainActivity.businessUid, and on success the cart is
 * refreshed through the static ThirdShopMainActivity.activity, so that activity must set both
 * before any tap.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThirdHomeGoodsAdapter extends YfListAdapter<SchoolHomeItemBean> {
    private final Context context;
    /**
     * One loading dialog, made from the given context and shared by all add-cart calls.
     */
    private final Dialog dialog;
    private final PreferenceConfig preferencesConfig;

    public ThirdHomeGoodsAdapter(Context context, ArrayList<SchoolHomeItemBean> data) {
        super(data);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
        // Built from the application context; supplies the uid for add-cart requests.
        preferencesConfig = new PreferenceConfig(App.getAppContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_home_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);

        holder.itemView.setTag(itemBean);

        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(viewHolder.iv_img_itemHomeGoods);
        viewHolder.tv_content_itemHomeGoods.setText(itemBean.getSpmc());
        viewHolder.tv_price_itemHomeGoods.setText("￥" + itemBean.getPrice());
        viewHolder.iv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock must be an integer string. A value of 0 or less shows a toast and sends
                // nothing, so "0" stops here and "3" goes on to addCart.
                if (Integer.parseInt(itemBean.getStock()) <= 0) {
                    T.show(context, "库存不足！", Toast.LENGTH_SHORT);
                } else {
                    addCart(itemBean.getId());
                }
            }
        });
    }

    private void addCart(final String goodId) {

        // The URL is the only value in the chain. doOnSubscribe runs on the subscribing thread,
        // which is the main thread when the call comes from a click, so the dialog can be shown
        // there.
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR).doOnSubscribe(new Action0() {

            @Override

            public void call() {
                dialog.show();
            }

        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String url) {

                // Any failure in the post or the JSON parse is caught and turned into a null
                // result, so the subscriber gets onNext(null) rather than onError.
                try {

                    HashMap<String, String> params = new HashMap<>();

                    params.put("uid", preferencesConfig.getUid());
                    // Each tap adds one unit.
                    params.put("num", "1");
                    //商品
                    params.put("retailid", goodId);
                    // A static field of ThirdShopMainActivity, read when the request is built.
                    params.put("business_uid", ThirdShopMainActivity.businessUid);

                    return new JSONObject(OkHttpClientManager.post(url, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed in all three callbacks, so it closes whether the stream
                // completes, fails or delivers a result.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dialog.dismiss();
                    if (json != null) {
                        // Only a sta of "1" counts as success; it reloads the cart list and shows
                        // a success toast.
                        if ("1".equals(json.getString("sta"))) {
                            ThirdShopMainActivity.activity.getCartList();
                            T.show(context, "加入购物车成功", Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A null object, which comes from any exception caught in the request
                        // step, shows the failure toast.
                        T.show(context, "加入购物车失败", Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_itemHomeGoods;
        private ImageView iv_add_cart;
        private TextView tv_content_itemHomeGoods;
        private TextView tv_price_itemHomeGoods;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemHomeGoods = (ImageView) itemView.findViewById(R.id.iv_img_itemHomeGoods);
            iv_add_cart = (ImageView) itemView.findViewById(R.id.iv_add_cart);
            tv_content_itemHomeGoods = (TextView) itemView.findViewById(R.id.tv_content_itemHomeGoods);
            tv_price_itemHomeGoods = (TextView) itemView.findViewById(R.id.tv_price_itemHomeGoods);
        }
    }
}
