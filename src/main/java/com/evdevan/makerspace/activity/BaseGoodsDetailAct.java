/*
 * Shows one product of a shop and lets the user collect it or add one piece to the cart. Every
 * request is posted on an IO thread and answered on the main thread. initData fires three
 * independent requests: a history post whose answer is ignored, the detail read that fills the
 * views and sets collectionid, and the cart count for the badge. Collecting waits until the detail
 * has loaded, because collectionid decides between collecting and cancelling. A single post method
 * carries collect, cancel and add-to-cart, told apart by a ref code, and each success updates the
 * local state and calls the matching subclass hook.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.adapter.EvaluateGoodAdapter;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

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
 * 商品详情（第三方店铺 ThirdGoodsDetailAct、校园超市 GoodsDetailAct、大鹏 DaPengGoodsDetailAct 共用）。
 * "orderid" 是商品 id。打开时记一条浏览记录，读取详情（图片、名称、价格、销量、库存、收藏状态、最新评价）
 * 和购物车数量。可以收藏/取消收藏、加入购物车、查看全部评价，购物车按钮回到店铺的购物车标签。
 * 子类给出本店的接口、店铺参数、评价列表页和店铺主页。
 */
public abstract class BaseGoodsDetailAct extends BaseActivity {

    /**
     * 商品 id（"orderid"）
     */
    protected String goodsId;
    private ImageView iv_good;
    private TextView tv_name, tv_price, tv_original_price, tv_sales, tv_stock, tv_place;
    private TextView tv_evaluate_num, tv_collect, tv_cart_num, tv_add_cart;
    private LinearLayout ll_comments;
    private RelativeLayout rr_evaluate, rl_cart;
    /**
     * 收藏记录 id，空表示未收藏
     */
    private String collectionid = "";
    /**
     * 详情读到之前不知道收藏状态，收藏按钮不处理
     */
    private boolean loaded = false;

    /**
     * 商品详情（参数 uid, retailid）
     */
    protected abstract String getDetailUrl();

    /**
     * 收藏（参数 uid, retailid，返回 collectionid）
     */
    protected abstract String getCollectUrl();

    /**
     * 取消收藏（参数 uid, collectionid）
     */
    protected abstract String getCancelCollectUrl();

    /**
     * 添加浏览记录（参数 uid, retailid）
     */
    protected abstract String getHistoryUrl();

    /**
     * 加入购物车（参数 uid, retailid, num 和店铺参数）
     */
    protected abstract String getAddCartUrl();

    /**
     * 购物车数量（参数 uid 和店铺参数，返回 num）
     */
    protected abstract String getCartNumUrl();

    /**
     * 加入购物车和读购物车数量时带上本店的店铺参数
     */
    protected abstract void putShopParams(Map<String, String> params);

    /**
     * 本店的商品评价列表页（读 "orderid"）
     */
    protected abstract Class<?> getEvaluateListClass();

    /**
     * 加入购物车成功后刷新店铺的购物车
     */
    protected abstract void refreshCart();

    /**
     * 收藏改变后刷新"我的"页的收藏数量
     */
    protected abstract void refreshMine();

    /**
     * 回到店铺主页的购物车标签
     */
    protected abstract void toCart();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_goods_detail);
    }

    @Override
    protected void initIntent() {
        // goodsId is sent as retailid in the detail, history, collect and add-to-cart requests,
        // and is passed on as "orderid" to the evaluation list.
        goodsId = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("商品详情");
        iv_good = (ImageView) findViewById(R.id.iv_good);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_original_price = (TextView) findViewById(R.id.tv_original_price);
        tv_sales = (TextView) findViewById(R.id.tv_sales);
        tv_stock = (TextView) findViewById(R.id.tv_stock);
        tv_place = (TextView) findViewById(R.id.tv_place);
        rr_evaluate = (RelativeLayout) findViewById(R.id.rr_evaluate);
        tv_evaluate_num = (TextView) findViewById(R.id.tv_evaluate_num);
        ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        rl_cart = (RelativeLayout) findViewById(R.id.rl_cart);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        tv_add_cart = (TextView) findViewById(R.id.tv_add_cart);
    }

    @Override
    protected void initData() {
        // The three requests do not depend on one another, so their answers can arrive in any
        // order.
        addHistory();
        getGoodsDetail();
        getCartNum();
    }

    @Override
    protected void initLisener() {
        rr_evaluate.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        rl_cart.setOnClickListener(this);
        tv_add_cart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rr_evaluate:
                Intent intent = new Intent(this, getEvaluateListClass());
                intent.putExtra("orderid", goodsId);
                startActivity(intent);
                break;
            case R.id.tv_collect:
                // Taps made before the detail loads, or after a load that failed, are ignored,
                // because loaded becomes true only at the end of setGoodsDetail.
                if (loaded) {
                    // An empty collectionid means the product is not collected, so the tap
                    // collects it with ref 1. Otherwise the tap cancels that record with ref 2.
                    if (TextUtils.isEmpty(collectionid)) {
                        post(getCollectUrl(), "retailid", goodsId, 1);
                    } else {
                        post(getCancelCollectUrl(), "collectionid", collectionid, 2);
                    }
                }
                break;
            case R.id.rl_cart:
                toCart();
                break;
            case R.id.tv_add_cart:
                // Adding to the cart does not wait for the detail, and each tap adds one piece.
                post(getAddCartUrl(), "retailid", goodsId, 3);
                break;
        }
    }

    private void setCollectState() {
        tv_collect.setText(TextUtils.isEmpty(collectionid) ? "收藏" : "已收藏");
        // Grey text when not collected, theme colour when collected.
        tv_collect.setTextColor(TextUtils.isEmpty(collectionid) ? 0xFF666666 : getResources().getColor(R.color.theme_color));
    }

    private void setCartNum(int num) {
        // A count of zero or below hides the badge instead of showing 0.
        if (num > 0) {
            tv_cart_num.setText(String.valueOf(num));
            tv_cart_num.setVisibility(View.VISIBLE);
        } else {
            tv_cart_num.setVisibility(View.GONE);
        }
    }

    /**
     * 读取商品详情；结果为空提示网络错误，sta 不是 "1" 提示 err
     */
    private void getGoodsDetail() {
        Observable.just(getDetailUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("retailid", goodsId);
                    json = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                dismissDialog();
                try {
                    if (json == null) {
                        showToast(R.string.err_net);
                    } else if ("1".equals(json.getString("sta"))) {
                        setGoodsDetail(json);
                    } else {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setGoodsDetail(JSONObject json) throws Exception {
        // getString on "list", "sptp", "spmc" and "price" throws when the key is absent. That ends
        // the fill in onNext's catch before loaded is set. The other fields fall back to optString
        // defaults.
        JSONObject list = json.getJSONObject("list");
        Glide.with(App.getAppContext()).load("http://" + list.getString("sptp"))
                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_good);
        tv_name.setText(list.getString("spmc"));
        tv_price.setText(String.format("￥%s", list.getString("price")));
        String originalprice = list.optString("originalprice");
        // 原价与现价相同时不显示
        if (!TextUtils.isEmpty(originalprice) && !originalprice.equals(list.getString("price"))) {
            tv_original_price.setText(String.format("原价￥%s", originalprice));
            tv_original_price.setVisibility(View.VISIBLE);
        } else {
            tv_original_price.setVisibility(View.GONE);
        }
        // Example: spxl 35 and xsdw 件 give 已售35件; when xsdw is missing the label reads only 已售35.
        tv_sales.setText(String.format("已售%s%s", list.optString("spxl", "0"), list.optString("xsdw")));
        tv_stock.setText(String.format("库存%s", list.optString("stock", "0")));
        tv_place.setText(list.optString("place"));
        // collection "1" 表示已收藏，这时 collectionid 是收藏记录
        collectionid = "1".equals(list.optString("collection")) ? list.optString("collectionid") : "";
        setCollectState();
        tv_evaluate_num.setText(String.format("商品评价(%s)", list.optString("commentnum", "0")));
        // Cleared before rows are added, so a second fill would not stack comments on top of the
        // first.
        ll_comments.removeAllViews();
        if (json.has("comments")) {
            ArrayList<AssessmentGoodBean> comments = new Gson().fromJson(json.getJSONArray("comments").toString(),
                    new TypeToken<ArrayList<AssessmentGoodBean>>() {
                    }.getType());
            // The adapter is used only to build each row view. Rows go straight into the
            // LinearLayout, so every comment is inflated at once with no recycling.
            EvaluateGoodAdapter evaluateGoodAdapter = new EvaluateGoodAdapter(this);
            evaluateGoodAdapter.setLists(comments);
            for (int i = 0; i < evaluateGoodAdapter.getCount(); i++) {
                ll_comments.addView(evaluateGoodAdapter.getView(i, null, ll_comments));
            }
        }
        // Set last, so an exception anywhere above leaves the collect button inactive.
        loaded = true;
    }

    /**
     * 记一条浏览记录，结果不处理
     */
    private void addHistory() {
        // There is no lifecycle binding and no switch back to the main thread here. The answer is
        // never used, so nothing touches the views.
        Observable.just(getHistoryUrl()).observeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String url) {
                String result = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("retailid", goodsId);
                    result = OkHttpClientManager.post(url, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    /**
     * 购物车里的商品件数，失败时角标不变
     */
    private void getCartNum() {
        // Failures and answers whose "sta" is not "1" leave the badge as it was.
        Observable.just(getCartNumUrl()).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            putShopParams(map);
                            json = new JSONObject(OkHttpClientManager.post(url, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // A non-numeric "num" falls into the catch and the badge stays unchanged.
                        setCartNum(Integer.parseInt(json.getString("num")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ref 1 收藏，2 取消收藏，3 加入购物车（一件）
     */
    private void post(String url, final String key, final String value, final int ref) {
        // key and value carry the single item parameter: retailid for collecting and adding,
        // collectionid for cancelling.
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put(key, value);
                    // Only add-to-cart sends num "1" and the shop parameters; collecting and
                    // cancelling send just uid and their key.
                    if (ref == 3) {
                        map.put("num", "1");
                        putShopParams(map);
                    }
                    json = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                dismissDialog();
                try {
                    if (json == null) {
                        showToast(R.string.err_net);
                    } else if ("1".equals(json.getString("sta"))) {
                        if (ref == 1) {
                            // The returned record id is stored so that the next tap cancels this
                            // collection.
                            collectionid = json.getString("collectionid");
                            setCollectState();
                            showToast("收藏成功");
                            refreshMine();
                        } else if (ref == 2) {
                            collectionid = "";
                            setCollectState();
                            showToast("已取消收藏");
                            refreshMine();
                        } else {
                            showToast("添加购物车成功!");
                            // The badge is reloaded from the server rather than increased locally.
                            getCartNum();
                            refreshCart();
                        }
                    } else {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
