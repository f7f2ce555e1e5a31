/*
 * Shows the user's saved goods in a pull-to-refresh list and lets them open a good, add it to the
 * cart or remove saved entries. Every server call has the same RxJava shape: a constant URL is
 * emitted, the POST runs on the io scheduler, the reply is parsed into a JSONObject (null when
 * anything throws), and the result is handled on the main thread, where a "sta" of "1" marks
 * success. getCollections fills the shared lists field page by page. cancelCollection reloads that
 * list after a delete. addCart is reached through the adapter's callback and asks
 * SchoolMainActivity to reload its cart.
 */
package com.evdevan.makerspace.market.activity;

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
import com.evdevan.makerspace.market.adapter.CollectionGoodAdapter;
import com.evdevan.makerspace.market.fragment.SchoolMineFragment;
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
 * Implements the adapter's add-to-cart callback so that rows can trigger addCart; initView
 * registers this activity as that listener.
 */
public class CollectionGoodActivity extends BaseActivity implements CollectionGoodAdapter.OnAddCartLisener {


    private ListView lv_good_list;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ImageView iv_no_data;
    private CollectionGoodAdapter collectionGoodAdapter;
    private Gson gson = new Gson();
    /**
     * Backing list handed to the adapter; load-more appends to it, while every other reload clears
     * it first.
     */
    private List<GoodsBean> lists = new ArrayList<>();

    /**
     * One-based page number sent with each list request; only getCollections changes it, and it
     * does so before the request goes out.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_good);
    }

    // isRefresh: 1 reloads from the first page, 2 appends the next page, other values reload the current page
    private void getCollections(final int isRefresh) {
        Observable.just(ApiConfig.COLLECTION_LIST)
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the subscribing thread before the POST, so the map step below
                        // reads the updated page. Example: on page 3, a value of 2 requests page
                        // 4, 1 requests page 1, and 0 requests page 3 again.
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
                        // Stays null when the POST or the JSON parsing throws; onNext checks for
                        // null, so a failed request only stops the spinners.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("page", String.valueOf(currentPage));
                            map.put("uid", preferenceConfig.getUid());
                            // The shop id is read from SchoolMainActivity's static shopId field at
                            // the moment the request is built.
                            map.put("shopid", SchoolMainActivity.shopId);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are turned off on every outcome, because the caller may
                        // have been either a refresh or a load-more.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // Any reply whose "sta" is not "1" leaves the list and the empty-state
                            // image as they were.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("list");
                                Type t = new TypeToken<List<GoodsBean>>() {
                                }.getType();
                                List<GoodsBean> goodsBeanLists = gson.fromJson(list.toString(), t);
                                if (lists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                }
                                // Only load-more (2) keeps the earlier pages; a refresh (1) or a
                                // reload after a delete (0) replaces the whole list with the page
                                // just fetched.
                                if (isRefresh != 2) {
                                    lists.clear();
                                }
                                if (goodsBeanLists != null) {
                                    lists.addAll(goodsBeanLists);
                                }
                                // The same list instance is passed each time, so the adapter is
                                // given all the accumulated pages.
                                collectionGoodAdapter.setLists(lists);
                                // The empty-state image shows only when the combined list ends up
                                // empty.
                                if (lists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    iv_no_data.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The parameter name aside, the value is sent as "collectionid"; it is either one row's
     * collection id or the string returned by the adapter's getCollectionIds.
     */
    private void cancelCollection(final String retailid) {
        Observable.just(ApiConfig.CANCEL_COLLECTION)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The loading dialog opened here is closed on every outcome, since onNext,
                        // onCompleted and onError all call dismissDialog.
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("collectionid", retailid);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // SchoolMineFragment exposes a static instance; when one is set, its
                            // getCollectionHistoryNum is called after any reply, successful or
                            // not.
                            if (SchoolMineFragment.mineFragment != null) {
                                SchoolMineFragment.mineFragment.getCollectionHistoryNum();
                            }
                            // Edit mode is left even when the delete failed. The button returns to
                            // 编辑 and the adapter to state 0, which matches the toggle in
                            // initLisener.
                            setRight("编辑");
                            collectionGoodAdapter.setState(0);
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // 0 keeps currentPage, so the list is replaced by the current page
                                // only and is not reloaded from page 1.
                                getCollections(0);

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
        // With load-more off, the OnLoadMoreListener set in initLisener is not reached unless
        // load-more is enabled again.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        lv_good_list = (ListView) findViewById(R.id.swipe_target);
        collectionGoodAdapter = new CollectionGoodAdapter(this);
        collectionGoodAdapter.setOnAddCartLisener(this);
        lv_good_list.setAdapter(collectionGoodAdapter);
        // getCollections is called only from the refresh and load-more listeners and after a
        // delete, so the first list load depends on this refresh state reaching the
        // OnRefreshListener.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        // The right title button is a two-state switch read from its own text: 編辑 enters delete
        // mode and 删除 asks for confirmation. Its text goes back to 编辑 only in cancelCollection's
        // reply handler.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                if ("编辑".equals(tv_right.getText().toString())) {
                    tv_right.setText("删除");
                    collectionGoodAdapter.setState(1);
                } else if ("删除".equals(tv_right.getText().toString())) {
                    new AlertDialog.Builder(CollectionGoodActivity.this)
                            .setMessage("删除收藏的宝贝")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String collectionIds = collectionGoodAdapter.getCollectionIds();
                                    // An empty id string means no row is selected, and no request
                                    // is made.
                                    if (!TextUtils.isEmpty(collectionIds)) {
                                        cancelCollection(collectionIds);
                                    }
                                }
                            })
                            .show();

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
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                collectionGoodAdapter.getItem(position);

                // A long press deletes just this row after confirmation, using its collection id
                // rather than its goods id.
                new AlertDialog.Builder(CollectionGoodActivity.this)
                        .setMessage("删除收藏的宝贝?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoodsBean goodsBean = (GoodsBean) collectionGoodAdapter.getItem(position);
                                cancelCollection(goodsBean.getCollectionid());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning true consumes the long press, so the list does not also deliver an
                // item click that would open the detail screen.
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
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p/>
             * Implementers can call getItemAtPosition(position) if they need to access the
             * data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CollectionGoodActivity.this, GoodsDetailAct.class);
                // The goods id, not the collection id, is sent under the extra key "orderid".
                intent.putExtra("orderid", ((GoodsBean) collectionGoodAdapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds one unit of the given good to the current shop's cart.
     */
    private void addCart(final GoodsBean goodsBean) {
        // This request is bound until DESTROY rather than through bindToLifecycle, so pausing or
        // stopping the screen does not cancel it.
        Observable.just(ApiConfig.URL_SCHOOL_ADDTOCAR)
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
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            // The quantity is fixed at 1 per click. The shop id goes out as
                            // business_uid here, but as shopid in the list request.
                            params.put("num", "1");
                            params.put("business_uid", SchoolMainActivity.shopId);
                            params.put("retailid", goodsBean.getId());
                            // Posts to the same URL that was emitted as s.
                            String result = OkHttpClientManager.post(ApiConfig.URL_SCHOOL_ADDTOCAR, params);
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // On success, the cart in SchoolMainActivity is reloaded, but only if
                            // that activity instance is still set. Otherwise the server's "err"
                            // text is shown, or 添加购物车失败! when no reply came.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast("添加购物车成功!");
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                }
                            } else {
                                showToast(json != null ? json.getString("err") : "添加购物车失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onAddCartClick(GoodsBean retailGoodsBean) {
        // Called by the adapter for a row's add-to-cart action; each call sends its own request.
        addCart(retailGoodsBean);
    }
}
