/*
 * Shows the user's favourited market goods in a pull-to-refresh list, and lets the user remove
 * favourites or put one in the cart. Each server call is an RxJava chain. It builds form
 * parameters, posts them with OkHttpClientManager on an io thread, parses the reply as JSON, and
 * handles the result on the main thread, where a "sta" of "1" means success. getCollections fills
 * the shared lists field and hands it to the adapter. cancelCollection reloads through
 * getCollections(0) once the server accepts the removal. The right title button switches the
 * adapter between state 0 and the selection state 1, and add-to-cart requests arrive from the
 * adapter through onAddCartClick.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.DaPengMineFragment;
import com.evdevan.makerspace.market.adapter.CollectionGoodAdapter;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 市集收藏列表
 */

public class DaPengCollectionGoodActivity extends BaseActivity implements CollectionGoodAdapter.OnAddCartLisener{

    private ListView lv_good_list;
    private ImageView iv_no_data;
    private Gson gson = new Gson();

    private CollectionGoodAdapter collectionGoodAdapter;
    /**
     * Holds every page loaded so far; it is appended to on load-more, replaced on any other load,
     * and the same instance is passed to the adapter each time.
     */
    private List<GoodsBean> lists = new ArrayList<GoodsBean>();
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Page number sent to the server; doOnSubscribe sets it to 1 for a refresh, raises it by one
     * for a load-more, and leaves it unchanged for any other mode.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_good);
    }

    //获取所有收藏列表
    private void getCollections(final int isRefresh){
        // isRefresh picks the mode: 1 reloads from page 1 and replaces the list, 2 asks for the
        // next page and appends, and any other value (0 after a cancel) re-requests the current
        // page and replaces. For example, with currentPage at 3, mode 2 requests page 4 and mode 1
        // requests page 1.
        Observable.just(ApiConfig.DAPENG_COLLECTION_LIST)
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (isRefresh == 1) {
                            currentPage = 1;
                        } else if (isRefresh == 2) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        // Any network or parse failure is printed and leaves jsonObject null;
                        // RxJava 1 passes that null to onNext, which then reports the failure.
                        try{
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("page",currentPage+"");
                            map.put("uid",preferenceConfig.getUid());
                            jsonObject = new JSONObject(OkHttpClientManager.post(s,map));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are cleared in every terminal callback, so the layout
                        // stops spinning whether the load succeeds, fails or yields null.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try{
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (jsonObject != null){
                                // Replies whose "sta" is not "1" leave the list and the
                                // empty-state image as they were.
                                if ("1".equals(jsonObject.getString("sta"))){
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    // A TypeToken keeps the generic element type, so Gson builds
                                    // GoodsBean objects instead of maps.
                                    Type listType = new TypeToken<List<GoodsBean>>() {}.getType();
                                    List<GoodsBean> goodsBeanLists = gson.fromJson(jsonArray.toString(),listType);
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    }
                                    // Example: two pages of 10 are showing. Load-more adds the
                                    // next page after them, giving 20 plus the new rows, while a
                                    // refresh or a post-cancel reload clears them first.
                                    if (isRefresh != 2) {
                                        lists.clear();
                                    }
                                    if (goodsBeanLists != null) {
                                        lists.addAll(goodsBeanLists);
                                    }
                                    collectionGoodAdapter.setLists(lists);
                                    // The empty-state image ends up visible exactly when the
                                    // merged list has no items.
                                    if (lists.size() == 0){
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    }else{
                                        iv_no_data.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                showToast("加载失败!");
                                if (lists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    //取消收藏
    private void cancelCollection(final String retailid){
        // The value sent as "collectionid" is either one item's collection id from a long press or
        // the string getCollectionIds returns for the selected rows.
        Observable.just(ApiConfig.DAPENG_CANCEL_COLLECTION)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The loading dialog opens at subscription, and every terminal callback
                        // below dismisses it.
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try{
                            Map<String,String> map = new HashMap<String, String>();
                            map.put("uid",preferenceConfig.getUid());
                            map.put("collectionid",retailid);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s,map));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try{
                            dismissDialog();
                            // This runs before "sta" is checked, so the mine fragment's count is
                            // refreshed even when the server rejects the removal.
                            if (DaPengMineFragment.mineFragment != null){
                                DaPengMineFragment.mineFragment.getCollectionHistoryNum();
                            }
                            // Whatever the result, the button label and adapter state go back to
                            // the non-selecting state, so the next tap on the button starts a new
                            // selection.
                            setRight("编辑");
                            collectionGoodAdapter.setState(0);
                            if (jsonObject != null){
                                if ("1".equals(jsonObject.getString("sta"))){
                                    // Mode 0 keeps currentPage as it is and replaces the list with
                                    // that page's fresh contents.
                                    getCollections(0);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setBackEnable();
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        setRight("编辑");
        setMiddleTitle("我的收藏");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Load-more is switched off, so only pull-to-refresh (mode 1) reaches getCollections
        // through the swipe layout.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        lv_good_list = (ListView) findViewById(R.id.swipe_target);
        collectionGoodAdapter = new CollectionGoodAdapter(this);
        // The adapter calls back into this activity through onAddCartClick when an item's
        // add-to-cart action is used.
        collectionGoodAdapter.setOnAddCartLisener(this);
        lv_good_list.setAdapter(collectionGoodAdapter);
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The right button acts as a two-state toggle keyed on its own text. The first tap
        // switches the adapter into state 1 and relabels the button. The second tap asks for
        // confirmation and removes the selected favourites. Only cancelCollection's onNext
        // restores the first label.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                if ("编辑".equals(tv_right.getText().toString())){
                    tv_right.setText("删除");
                    collectionGoodAdapter.setState(1);
                }else if ("删除".equals(tv_right.getText().toString())){
                    new AlertDialog.Builder(DaPengCollectionGoodActivity.this)
                            .setMessage("删除收藏的宝贝")
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String collectionIds = collectionGoodAdapter.getCollectionIds();
                                    // An empty id string means nothing was selected, so no request
                                    // is made and the button stays in its second state.
                                    if (!TextUtils.isEmpty(collectionIds)){
                                        cancelCollection(collectionIds);
                                    }
                                }
                            }).show();
                }
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getCollections(2);
            }
        });
        // A long press removes that single favourite after confirmation; returning true consumes
        // the press so the item click does not also open the detail page.
        lv_good_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                collectionGoodAdapter.getItem(position);
                new AlertDialog.Builder(DaPengCollectionGoodActivity.this).setMessage("删除收藏的宝贝?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is looked up again by position when the user confirms,
                                // using the adapter's data at that moment.
                                GoodsBean goodsBean = (GoodsBean) collectionGoodAdapter.getItem(position);
                                cancelCollection(goodsBean.getCollectionid());
                            }
                        }).setNegativeButton("取消",null).show();
                return true;
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCollections(1);
            }
        });

        lv_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DaPengCollectionGoodActivity.this,DaPengGoodsDetailAct.class);
                // The detail screen receives the goods id under the key "orderid".
                intent.putExtra("orderid",((GoodsBean) collectionGoodAdapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 将收藏的物品添加到购物车中
     *
     * @param goodsBean
     */
    private void addCart(final GoodsBean goodsBean) {
        // The emitted empty string is only a trigger; map ignores it and posts to the add-to-cart
        // URL directly.
        Observable.just("")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            // Always adds one unit, for the shop held in DapengMarketActivity's
                            // static shopId.
                            params.put("num", "1");
                            params.put("retailid", goodsBean.getId());
                            params.put("shopid", DapengMarketActivity.shopId);

                            jsonObject = new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // A null reply, a failed post or a "sta" other than "1" all end in the
                            // failure toast.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("添加购物车成功!");
                                // After a successful add, the market screen's cart is reloaded,
                                // but only if that screen's static reference is set.
                                if (DapengMarketActivity.activity != null) {
                                    DapengMarketActivity.activity.getCartList();
                                }
                            } else {
                                showToast("添加购物车失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Adapter callback; it only forwards to addCart.
     */
    @Override
    public void onAddCartClick(GoodsBean goodsBean) {
        addCart(goodsBean);
    }
}
