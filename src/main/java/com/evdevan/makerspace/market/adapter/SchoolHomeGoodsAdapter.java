/*
 * Binds the cells of a nested goods grid, each showing an image, name and price, plus an
 * add-to-cart icon that posts the item with a quantity of one. The request runs as an RxJava
 * chain: a loading dialog opens on subscription, the post and JSON parsing run on an IO thread,
 * and the result comes back to the main thread. There the dialog is closed, and the response's
 * "sta" and "err" fields choose the toast. On success it also calls getCartList on the static
 * SchoolMainActivity.activity, so that field needs to be set while these cells can be tapped.
 */
package com.evdevan.makerspace.market.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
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

public class SchoolHomeGoodsAdapter extends YfListAdapter<SchoolHomeItemBean>{
    private final Context context;
    /**
     * One loading dialog per adapter, built from the constructor's context and reused by every
     * add-to-cart request from its cells.
     */
    private final Dialog dialog;
    /**
     * Built on the application context; it supplies the uid sent with each add-to-cart request.
     */
    private final PreferenceConfig preferencesConfig;

    public SchoolHomeGoodsAdapter(Context context, ArrayList<SchoolHomeItemBean> data) {
        super(data);
        this.context = context;
        dialog  = LoadingDialog.createDialog(context);
        preferencesConfig = new PreferenceConfig(App.getAppContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_home_goods,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty,parent,false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);

        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext())
                .load("http://" +itemBean.getSptp())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .dontAnimate()
                .into(viewHolder.iv_img_itemHomeGoods);
        viewHolder.tv_content_itemHomeGoods.setText(itemBean.getSpmc());
        viewHolder.tv_price_itemHomeGoods.setText("￥"+itemBean.getPrice());

        viewHolder.iv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id comes from the bean captured at bind time, so a tap adds the item this
                // cell was last bound to.
                addCart(itemBean.getId());
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_img_itemHomeGoods;
        private ImageView iv_add_cart;
        private TextView tv_content_itemHomeGoods;
        private TextView tv_price_itemHomeGoods;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemHomeGoods        = (ImageView) itemView.findViewById(R.id.iv_img_itemHomeGoods);
            iv_add_cart                        = (ImageView) itemView.findViewById(R.id.iv_add_cart);
            tv_content_itemHomeGoods    = (TextView) itemView.findViewById(R.id.tv_content_itemHomeGoods);
            tv_price_itemHomeGoods      = (TextView) itemView.findViewById(R.id.tv_price_itemHomeGoods);
        }
    }

    private void addCart(final String goodid) {
        String url = ApiConfig.URL_SCHOOL_ADDTOCAR;
        Observable.just(url)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferencesConfig.getUid());
                            map.put("num", 1 + "");
                            map.put("retailid", goodid);

                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // A single-value source calls onNext and then onCompleted, so dismiss runs
                        // twice; dismissing a dialog that is already closed has no effect.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            // The dialog closes first, so a JSONException thrown by getString
                            // below still leaves it closed.
                            dialog.dismiss();
                            // Worked cases: {"sta":"1"} refreshes the cart and shows success; a
                            // null object shows the failure text; {"sta":"0","err":"sold out"}
                            // shows "sold out". A reply missing "sta", or a non-success reply
                            // missing "err", throws and is only printed.
                            if(jsonObject!=null&&"1".equals(jsonObject.getString("sta"))){
                                SchoolMainActivity.activity.getCartList();
                                T.show(context,"加入购物车成功",0);
                            }else if(jsonObject==null){
                                T.show(context,"加入购物车失败",0);
                            }else {
                                T.show(context,jsonObject.getString("err"),0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
