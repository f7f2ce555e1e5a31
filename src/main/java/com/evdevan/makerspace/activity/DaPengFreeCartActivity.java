/*
 * Runs the free-purchase market cart. It loads the cart for the current user and shop, lets the
 * user select items, delete them in an edit mode, and take the selection to checkout. Selection
 * state lives in DaPengFreeCartAdapter. The activity mirrors that state in the select-all icon,
 * the total label and the checkout count, refreshing them after each load and through the
 * onCheckChange callback. Checkout first fetches the user's red-packet total, then starts
 * DaPengFreeCartOrderPreviewAct with that amount and the chosen goods.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.adapter.BaseCarAdapter;
import com.evdevan.makerspace.adapter.DaPengFreeCartAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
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

public class DaPengFreeCartActivity extends BaseActivity implements DaPengFreeCartAdapter.OnCheckChangeLisener {

    private ImageView iv_check, iv_no_data;
    private RelativeLayout rl_bottom;
    /**
     * Select-all flag; flipped by header clicks and re-synced from the adapter after each cart
     * load.
     */
    private boolean isAllCheck = false;
    private TextView tv_delete, tv_settle_accounts, tv_total_schoolCar;
    private BaseCarAdapter carAdapter;
    /**
     * True while in edit mode, where the delete button takes the place of the checkout button.
     */
    private boolean isEdit = false;
    /**
     * Holds the most recently created instance; it is assigned in onCreate and cleared in
     * onDestroy while it still points at that instance, giving other code a static way to reach it.
     */
    public static DaPengFreeCartActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepInstance();
        setContentView(R.layout.activity_free_cart);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购 购物车");
        setRight("修改");
        ListView swipe_target = (ListView) findViewById(R.id.swipe_target);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) findViewById(R.id.tv_total_schoolCar);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        carAdapter = newCartAdapter();
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);
        // The cart load starts as soon as the adapter and labels are bound, so the reply always
        // finds them in place.
        getFreeCartList();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // All three clicks are routed to this activity's onClick.
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        iv_check.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode: delete is hidden, checkout comes back, the header shows
                // radio_enable, and the adapter gets setChangeAll(true).
                if (isEdit) {  //设置成完成
                    isEdit = false;
                    tv_delete.setVisibility(View.GONE);
                    setRight("修改");
                    tv_delete.setVisibility(View.GONE);
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    isAllCheck = true;
                    carAdapter.setChangeAll(true);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                } else {
                    // Entering edit mode: delete is shown, checkout is hidden, the header shows
                    // radio_defaute, and the adapter gets setChangeAll(false); isAllCheck follows
                    // the header icon in both branches.
                    isEdit = true;
                    setRight("完成");
                    tv_delete.setVisibility(View.VISIBLE);
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    isAllCheck = false;
                    carAdapter.setChangeAll(false);
                    tv_settle_accounts.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Sets the static activity; the school market's cart keeps its own. */
    protected void keepInstance() {
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /** The cart adapter; its update and delete endpoints and shop id follow the market. */
    protected BaseCarAdapter newCartAdapter() {
        return new DaPengFreeCartAdapter(this);
    }

    /** The cart list endpoint; the school market's cart overrides it. */
    protected String cartListUrl() {
        return ApiConfig.DAPENG_FREE_MARKET_CART_LIST;
    }

    /** The shop id sent with the cart list request. */
    protected String shopId() {
        return DapengMarketActivity.shopId;
    }

    /** The order preview screen that checkout opens. */
    protected Class<?> previewScreen() {
        return DaPengFreeCartOrderPreviewAct.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check:         //全选按钮
                // The flag is flipped first, then the icon and adapter follow the new value.
                // Example: going from false to true shows radio_enable and calls setChecked(true)
                // on every row.
                if (isAllCheck) {
                    isAllCheck = false;
                } else {
                    isAllCheck = true;
                }
                if (isAllCheck) {
                    iv_check.setImageResource(R.mipmap.radio_enable);
                } else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // Deleting needs at least one chosen row; otherwise a toast is shown and no dialog
                // opens.
                if (carAdapter.getChoseList().size() == 0) {
                    showToast("请选择要删除的商品");
                    return;
                }
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("删除选中商品？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button deletes. The negative button has no
                                // listener, so the dialog just closes.
                                carAdapter.deleteChose();
                            }
                        }).setNegativeButton("取消", null).show();
                break;

            case R.id.tv_settle_accounts:
                // The list is read at click time and passed into the red-packet request, so the
                // preview receives exactly this selection.
                ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                if (choseList.size() == 0) {
                    showToast("请选择要结算的商品");
                    return;
                }
                getRedPackMoney(choseList);
                break;
        }
    }

    /**
     * 获取用户所有红包金额
     */
    private void getRedPackMoney(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        // Navigation depends on this request succeeding; on a failed post or a "sta" other than "1"
        // the loading dialog closes, a toast shows err_net or the server's err, and the user stays
        // on the cart; on a parse error the user stays on the cart with no message.
        Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY)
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
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // Only the user id is sent; the red-packet total is not scoped to a
                            // shop.
                            map.put("uid", preferenceConfig.getUid());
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // A non-numeric amount throws here and is caught below, so no
                                // preview starts; a valid amount is passed on as a float extra.
                                float redenvelopes = Float.parseFloat(json.getString("redenvelopes"));
                                Intent intent = new Intent(DaPengFreeCartActivity.this, previewScreen());
                                intent.putExtra("redenvelopes", redenvelopes);
                                // The ArrayList goes through the Serializable overload of
                                // putExtra.
                                intent.putExtra("selectitems", choseList);
                                startActivity(intent);
                            } else {
                                showToast(json == null ? getString(R.string.err_net) : json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取自由购市场购物车商品
    public void getFreeCartList() {
        // Public, so it can be called again to reload the cart; each call replaces the adapter's
        // whole list.
        Observable.just(cartListUrl())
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
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            // Unlike the red-packet request, this one is scoped to both the user
                            // and the shop.
                            map.put("shopid", shopId());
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The whole reply is parsed into SchoolCarListVo, and its goods
                                // list becomes the adapter's data.
                                SchoolCarListVo carListVo = new Gson().fromJson(json.toString(), SchoolCarListVo.class);
                                ArrayList<SchoolCarListVo.GoodsBean> goods = carListVo.getGoods();
                                carAdapter.setLists(goods);
                                // Once the new list is set, the header flag and icon are taken
                                // from the adapter, so they match whatever selection the adapter
                                // reports for the loaded goods.
                                if (carAdapter.isAllCheck()) {
                                    isAllCheck = true;
                                    iv_check.setImageResource(R.mipmap.radio_enable);
                                } else {
                                    iv_check.setImageResource(R.mipmap.radio_defaute);
                                    isAllCheck = false;
                                }
                                // An empty cart hides the bottom bar and shows the no-data image;
                                // the total and count labels are still refreshed from the adapter.
                                if (goods.size() == 0) {
                                    rl_bottom.setVisibility(View.GONE);
                                    iv_no_data.setVisibility(View.VISIBLE);
                                    tv_settle_accounts.setText("去结算");
                                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                                    tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
                                } else {
                                    rl_bottom.setVisibility(View.VISIBLE);
                                    iv_no_data.setVisibility(View.GONE);
                                    tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
                                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //选择框被改变时调用
    @Override
    public void onCheckChange(float money) {
        // The adapter supplies the money total; %.2f renders 12.5 as "合计：￥12.50". The item count
        // and the select-all state are read fresh from the adapter on each change.
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        if (carAdapter.isAllCheck()) {
            isAllCheck = true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            isAllCheck = false;
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }
}
