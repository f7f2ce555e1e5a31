/*
 * Taps read the current cart line from getCartLines, build the request from the uid and the shop
 * parameters, and hand it to post together with the count expected afterwards. post shows the
 * shared dialog and sends on an IO thread; on sta "1" it stores that count on the bean and in map,
 * redraws, and asks the shop to refresh its cart. The protected hooks hold every shop-specific URL
 * and parameter, so a subclass can reuse the whole flow for another shop.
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

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 分类页右边选中分类的商品：图片、名称、价格，以及在购物车里的件数和加减按钮。
 * 加号加入购物车一件；减号把购物车里这件商品减一件，只剩一件时从购物车删除。
 * 在这里加减过的件数记在 getMap()（商品 id → 件数），分类页重新加载商品后据此恢复。
 */
public class ThirdClassifySecondAdapter extends YfListAdapter<SchoolClassifyListBean> {

    private Context context;
    private PreferenceConfig preferenceConfig;
    private Dialog dialog;
    /**
     * Maps a goods id to its count as a string, only for goods changed through this adapter, and a
     * count of 0 removes the entry. getMap returns this map itself, so callers see later changes.
     */
    private Map<String, String> map = new HashMap<>();

    public ThirdClassifySecondAdapter(ArrayList<SchoolClassifyListBean> data, Context context) {
        super(data);
        this.context = context;
        this.preferenceConfig = new PreferenceConfig(context);
        this.dialog = LoadingDialog.createDialog(context);
    }

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * The shop's cart lines (the family hooks below are the third-party shop's; another market's
     * category page overrides them).
     */
    protected ArrayList<SchoolCarListVo.GoodsBean> getCartLines() {
        // ThirdShopMainActivity owns this static list, and cartLine scans it on every tap, so
        // counts come from whatever cart it held when last loaded.
        return ThirdShopMainActivity.lists;
    }

    protected String getAddCartUrl() {
        return ApiConfig.URL_THIRD_ADDTOCAR;
    }

    protected String getNumUrl() {
        return ApiConfig.URL_THIRD_CAR_NUM;
    }

    protected String getDeleteUrl() {
        return ApiConfig.URL_THIDR_CAR_DELETE;
    }

    protected void putShopParams(Map<String, String> params) {
        params.put("business_uid", ThirdShopMainActivity.businessUid);
    }

    protected void refreshCart() {
        if (ThirdShopMainActivity.activity != null) {
            ThirdShopMainActivity.activity.getCartList();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_classify_second, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolClassifyListBean bean = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + bean.getSptp())
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder.iv_icon);
        viewHolder.tv_name.setText(bean.getSpmc());
        viewHolder.tv_price.setText("￥" + bean.getPrice());
        // 没加过的商品只显示加号
        if (bean.getNum() > 0) {
            // bean.getNum() drives the display; after a successful post it holds the count sent
            // with that request, for example 3 after adding to a line of 2.
            viewHolder.tv_reduce.setVisibility(View.VISIBLE);
            viewHolder.tv_number.setVisibility(View.VISIBLE);
            viewHolder.tv_number.setText(String.valueOf(bean.getNum()));
        } else {
            viewHolder.tv_reduce.setVisibility(View.GONE);
            viewHolder.tv_number.setVisibility(View.GONE);
        }
        viewHolder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new count comes from the cart line, not from bean.getNum(): a line with num
                // "2" gives 3 and no line gives 1, while the request itself always adds one piece.
                SchoolCarListVo.GoodsBean line = cartLine(bean.getId());
                Map<String, String> params = new HashMap<>();
                params.put("uid", preferenceConfig.getUid());
                params.put("num", "1");
                params.put("retailid", bean.getId());
                putShopParams(params);
                post(getAddCartUrl(), params, bean, (line == null ? 0 : Integer.parseInt(line.getNum())) + 1);
            }
        });
        viewHolder.tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolCarListVo.GoodsBean line = cartLine(bean.getId());
                // Without a cart line there is no line id to send, so the tap only shows a notice.
                if (line == null) {
                    T.showShort(context, "购物车中没有该商品");
                    return;
                }
                int num = Integer.parseInt(line.getNum());
                Map<String, String> params = new HashMap<>();
                params.put("uid", preferenceConfig.getUid());
                // Reducing addresses the cart line by its own id, not by the goods id used when
                // adding.
                params.put("id", line.getId());
                putShopParams(params);
                // A line of 3 sends 2 to the count URL; a line of 1 is deleted and the item then
                // shows 0, which hides its minus button and count.
                if (num > 1) {
                    params.put("num", String.valueOf(num - 1));
                    post(getNumUrl(), params, bean, num - 1);
                } else {
                    post(getDeleteUrl(), params, bean, 0);
                }
            }
        });
    }

    /**
     * 店铺购物车（getCartLines）里这件商品的那一行，没有时为 null
     */
    private SchoolCarListVo.GoodsBean cartLine(String goodsId) {
        for (SchoolCarListVo.GoodsBean goodsBean : getCartLines()) {
            // Each cart line is matched through the id of the first entry in its inner list.
            if (goodsId.equals(goodsBean.getList().get(0).getId())) {
                return goodsBean;
            }
        }
        return null;
    }

    /**
     * 提交加减；成功后这件商品显示 num 件（0 时从 map 中去掉），并重新加载店铺的购物车
     */
    private void post(String url, final Map<String, String> params, final SchoolClassifyListBean bean, final int num) {
        // doOnSubscribe runs on the click's main thread, so the dialog appears before the request
        // leaves; after observeOn, the post itself runs on an IO thread.
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Any exception, from the network or the JSON, becomes null, which onNext answers
                // with the err_net message.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // All three callbacks dismiss the dialog so it closes on every path.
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
                    if (json == null) {
                        T.showShort(context, context.getString(R.string.err_net));
                    } else if ("1".equals(json.getString("sta"))) {
                        // The count is written only after the server accepts the change, so a
                        // failed request leaves the row as it was.
                        bean.setNum(num);
                        if (num > 0) {
                            map.put(bean.getId(), String.valueOf(num));
                        } else {
                            map.remove(bean.getId());
                        }
                        // Redraws this list; refreshCart then has the shop reload its cart so the
                        // next tap reads the new line count.
                        notifyDataSetChanged();
                        refreshCart();
                    } else {
                        // The server's err text is shown and nothing changes locally.
                        T.showShort(context, json.getString("err"));
                    }
                } catch (Exception e) {
                    // A reply without sta or err is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_reduce;
        private TextView tv_number;
        private TextView tv_add;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_reduce = (TextView) itemView.findViewById(R.id.tv_reduce);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
        }
    }
}
