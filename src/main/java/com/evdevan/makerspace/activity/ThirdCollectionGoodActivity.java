/*
 * Shows the shop's goods the user has collected in a pull-to-refresh list, and lets the user
 * remove them or add them to the cart. getCollections posts the page, user and shop ids, parses
 * the "list" array into GoodsBean objects, merges them into the shared lists field and hands it to
 * CollectionGoodAdapter. The title's right button toggles the adapter between browse and edit
 * state. Confirming a removal calls cancelCollection, which leaves edit state and reloads the
 * current page. Each request runs its HTTP post on the io scheduler and handles the reply on the
 * main thread, showing spinners or a load dialog meanwhile.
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
import com.evdevan.makerspace.fragment.ThirdMineFragment;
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
 * Registers itself with the adapter as the add-to-cart listener, so cart requests start from rows
 * inside the list.
 */
public class ThirdCollectionGoodActivity extends BaseActivity implements CollectionGoodAdapter.OnAddCartLisener {

    private Gson gson = new Gson();
    /**
     * Holds every item loaded so far across pages; non-append loads clear it, and it is the list
     * the adapter shows.
     */
    private List<GoodsBean> lists = new ArrayList<>();
    /**
     * Starts at 1 and is changed in doOnSubscribe before the request reads it in map, so the page
     * sent always reflects the mode just chosen.
     */
    private int currentPage = 1;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView lv_good_list;
    private CollectionGoodAdapter collectionGoodAdapter;
    private ImageView iv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_good);
    }

    // isRefresh: 1 = refresh from first page, 2 = load next page, other = reload current page
    private void getCollections(final int isRefresh) {

        Observable.just(ApiConfig.THIRD_COLLECTION_LIST)
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Worked example with currentPage at 3: mode 1 sends page 1, mode 2 sends
                        // page 4, and mode 0 (used after a removal) sends page 3 again.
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
                        JSONObject jsonObject;
                        // Any network or parse failure becomes a null value here instead of an
                        // error. onNext then receives null, stops the spinners and reports the
                        // failure.
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("page", String.valueOf(currentPage));
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            // The shop id is read from a static field of ThirdShopMainActivity, so
                            // that field must be set before this list loads.
                            map.put("business_uid", ThirdShopMainActivity.businessUid);
                            // Runs on the io scheduler chosen just above, keeping the post off the
                            // main thread.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonObject = null;
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both spinners are cleared in every terminal path, so the list never
                        // stays stuck in a loading state.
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
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (jsonObject != null) {
                                // Only an "sta" of "1" counts as success; any other value leaves
                                // the list and views as they were, without a toast. A missing
                                // "sta" throws and is caught below.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    Type listType = new TypeToken<List<GoodsBean>>() {
                                    }.getType();
                                    List<GoodsBean> goodsBeanLists = gson.fromJson(jsonArray.toString(), listType);
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    }

                                    // Only mode 2 appends to the items already shown; modes 1 and
                                    // 0 replace them with the page just fetched.
                                    if (isRefresh != 2) {
                                        lists.clear();
                                    }

                                    if (goodsBeanLists != null)
                                        lists.addAll(goodsBeanLists);

                                    collectionGoodAdapter.setLists(lists);

                                    // The empty-state image follows the final list size, so a
                                    // refresh that returns no items shows it and any non-empty
                                    // result hides it.
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_no_data.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                // A null object here means the post or the JSON parse failed
                                // inside map.
                                showToast("加载失败!");
                                if (lists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The id string may be a single collection id from a long-press or the combined ids from the
     * adapter's edit selection; either way it goes out as "collectionid".
     */
    private void cancelCollection(final String retailid) {
        Observable.just(ApiConfig.THIRD_CANCEL_COLLECTION)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("collectionid", retailid);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonObject = null;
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

                            // Edit state is left and the button reset to the edit label whatever
                            // the reply, matching adapter state 0. The mine fragment's count is
                            // refreshed only when its static instance exists.
                            setRight("编辑");
                            if (ThirdMineFragment.mineFragment != null)
                                ThirdMineFragment.mineFragment.getCollectionHistoryNum();
                            collectionGoodAdapter.setState(0);
                            if (jsonObject != null) {
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    // Mode 0 reloads the current page and replaces the list, so
                                    // removed items disappear without resetting paging.
                                    getCollections(0);

                                }

                            }
                        } catch (JSONException e) {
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
        // Pull-up loading is switched off here, so the load-more listener set in initLisener does
        // not fire while this setting holds.
        swipeToLoadLayout.setLoadMoreEnabled(false);

        lv_good_list = (ListView) findViewById(R.id.swipe_target);

        collectionGoodAdapter = new CollectionGoodAdapter(this);

        collectionGoodAdapter.setOnAddCartLisener(this);
        lv_good_list.setAdapter(collectionGoodAdapter);
        // Puts the layout into its refreshing state; the actual load runs in getCollections, which
        // the refresh listener calls with mode 1.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The button's own text works as the state: the edit label switches the adapter to state 1
        // and the text to the delete label, and the delete label asks for confirmation before
        // removing.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                if ("编辑".equals(tv_right.getText().toString())) {
                    tv_right.setText("删除");
                    collectionGoodAdapter.setState(1);
                } else if ("删除".equals(tv_right.getText().toString())) {
                    new AlertDialog.Builder(ThirdCollectionGoodActivity.this).setMessage("删除收藏的宝贝").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除
                            String collectionIds = collectionGoodAdapter.getCollectionIds();
                            // An empty id string means no row is selected, so no removal request
                            // is sent.
                            if (!TextUtils.isEmpty(collectionIds)) {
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

        lv_good_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                collectionGoodAdapter.getItem(i);

                new AlertDialog.Builder(ThirdCollectionGoodActivity.this).setMessage("删除收藏的宝贝?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i1) {
                        // The row position captured when the long-press happened is looked up
                        // again when the user confirms.
                        GoodsBean goodsBean1 = (GoodsBean) collectionGoodAdapter.getItem(i);

                        cancelCollection(goodsBean1.getCollectionid());
                    }
                }).setNegativeButton("取消", null).show();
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The goods id, not a collection id, is passed to the detail screen under the key
                // "orderid".
                Intent intentDeatil = new Intent(ThirdCollectionGoodActivity.this,
                        ThirdGoodsDetailAct.class);
                intentDeatil
                        .putExtra(
                                "orderid",
                                ((GoodsBean) collectionGoodAdapter.getItem(i))
                                        .getId()
                        );
                startActivity(intentDeatil);
            }
        });
    }

    /**
     * This pipeline is bound until the activity is destroyed, so no reply is handled after it is gone.
     * One unit is always added, for the current shop's business_uid.
     */
    private void addCart(final GoodsBean goodsBean) {

        // The load dialog is shown on subscribe and dismissed in every terminal callback below.
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("num", "1");
                    params.put("business_uid", ThirdShopMainActivity.businessUid);
                    // The goods id is sent as "retailid", unlike removal, which sends the
                    // collection id.
                    params.put("retailid", goodsBean.getId());
                    jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonObject = null;
                }
                return jsonObject;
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
            public void onNext(JSONObject jsonObject) {
                try {
                    dismissDialog();

                    // A failed post (null object) and a reply whose "sta" is not "1" both end in
                    // the failure toast.
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        showToast("添加购物车成功!");
                        // When the shop's main activity instance exists, its cart list is reloaded
                        // so it shows the added item.
                        if (ThirdShopMainActivity.activity != null)
                            ThirdShopMainActivity.activity.getCartList();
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
     * Called by the adapter through the listener registered in initView; it only forwards the
     * row's goods to addCart.
     */
    @Override
    public void onAddCartClick(GoodsBean goodsBean) {
        addCart(goodsBean);
    }
}
