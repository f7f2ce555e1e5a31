/*
 * Shows the shop's shopping cart from the static ThirdShopMainActivity.lists and handles
 * select-all, delete mode and checkout. ThirdCarAdapter holds the per-item selection and reports
 * changes back through onCheckChange, which keeps the total, the count and the select-all icon in
 * step. A "cartchange" broadcast reloads the list through setCartDatas. Checkout runs four POST
 * requests one after another on an IO thread, collecting their results in a shared list, then
 * opens ThirdOrderPreviewAct on the main thread. One cached instance is kept in a static field by
 * getInstance and getInstance1 and released in onDestroy.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdOrderPreviewAct;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.adapter.ThirdCarAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the adapter's check-change callback so that every selection change in the list
 * refreshes the bottom bar.
 */
public class ThirdCarFragment extends BaseFragment implements ThirdCarAdapter.OnCheckChangeLisener {

    private ListView swipe_target;
    private TextView tv_delete, tv_settle_accounts;
    /**
     * False means checkout mode (right button reads "修改", settle button shown); true means delete
     * mode ("完成", delete button shown).
     */
    private boolean isEdit = false;
    private View rl_bottom;

    private ThirdCarAdapter carAdapter;

    private ImageView iv_check, iv_no_data;
    /**
     * Mirrors the select-all icon. It is flipped locally on an icon tap and re-read from the
     * adapter in setCartDatas and onCheckChange.
     */
    private boolean isAllCheck = false;
    /**
     * One Gson instance, reused to parse both time lists during checkout.
     */
    private Gson gson = new Gson();

    private TextView tv_total_schoolCar;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_thirdcart, null);
    }

    /**
     * Cached instance shared by getInstance and getInstance1 and cleared in onDestroy.
     */
    private static ThirdCarFragment carFragment;

    /**
     * Creates the fragment lazily and returns the same object until onDestroy clears it or
     * getInstance1 replaces it.
     */
    public static ThirdCarFragment getInstance() {
        if (carFragment == null) {
            carFragment = new ThirdCarFragment();
        }
        return carFragment;
    }

    @Override
    protected void initView(View view) {

        rl_bottom = view.findViewById(R.id.rl_bottom);
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // Sets the top view's height to the value Util.getWindowStateHeight returns for this
        // context.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);

        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);

        tv_settle_accounts = (TextView) view.findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) view.findViewById(R.id.tv_total_schoolCar);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);

        setRight("修改");
        setMiddleTitle("购物车");

        carAdapter = new ThirdCarAdapter(getActivity());
        // The listener is attached before the adapter is set, so callbacks from the adapter reach
        // this fragment from the start.
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);

        // Registered on the host activity, so onDestroy must unregister it from the same activity.
        // Each "cartchange" broadcast calls setCartDatas.
        IntentFilter intentFilter = new IntentFilter("cartchange");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Pushes the static cart list into the adapter and switches between the empty image and the
     * bottom bar. It then redraws the total and count and re-syncs select-all from the adapter. It
     * needs initView to have run first, since it uses carAdapter and the views.
     */
    public void setCartDatas() {
        carAdapter.setLists(ThirdShopMainActivity.lists);
        if (ThirdShopMainActivity.lists.size() == 0) {
            iv_no_data.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            tv_settle_accounts.setText("去结算");
            // The total is formatted to two decimals, for example 12.5 becomes "合计：￥12.50".
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
        }
        // Select-all state comes from the adapter here, not from the local flag, so it stays
        // correct after the list is replaced.
        if (carAdapter.isAllCheck()) {
            isAllCheck = true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
            isAllCheck = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        // The static field is cleared only if it still points at this fragment, so a newer
        // instance made by getInstance1 is not dropped.
        if (carFragment == this) {
            carFragment = null;
        }
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initLisener() {
        // The settle, delete and select-all clicks all go to onClick below, which branches on the
        // view id.
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SchoolCarListVo.GoodsBean goodsBean = (SchoolCarListVo.GoodsBean) carAdapter.getItem(i);
                Intent intent = new Intent(getActivity(), ThirdGoodsDetailAct.class);
                // Opens the detail screen with the id of the first entry in the item's inner list,
                // so each cart item is expected to have at least one entry.
                intent.putExtra("orderid", goodsBean.getList().get(0).getId());
                startActivity(intent);
            }
        });
        iv_check.setOnClickListener(this);


        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode calls setChangeAll(true) and restores the settle button;
                // entering it calls setChangeAll(false) and shows delete instead.
                if (isEdit) {
                    isEdit = false;
                    setRight("修改");
                    carAdapter.setChangeAll(true);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                } else {
                    isEdit = true;
                    setRight("完成");
                    carAdapter.setChangeAll(false);
                    tv_delete.setVisibility(View.VISIBLE);
                    tv_settle_accounts.setVisibility(View.GONE);

                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check:
                // Flips the flag and updates the icon, then pushes the new state to every item
                // through setChecked.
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
                // An empty selection only shows a toast. Otherwise deletion waits for the dialog's
                // confirm button, and the cancel button just closes the dialog.
                if (carAdapter.getChoseList().size() == 0) {
                    showToast("请选择要删除的商品");
                    return;
                }
                new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("删除选中商品？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        carAdapter.deleteChose();
                    }
                }).setNegativeButton("取消", null).show();
                break;

            case R.id.tv_settle_accounts://去结算
                final ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                // Checkout needs at least one selected item.
                if (choseList.size() == 0) {
                    showToast("请选择要结算的商品");
                    return;
                }
                // Checkout only goes ahead when ThirdHomeFragment's shopHeadDetailBean is set;
                // otherwise the tap does nothing further.
                if ((ThirdHomeFragment.getInstance().shopHeadDetailBean) != null) {
                    toOrderDetail(choseList);
                }
                break;

        }
    }

    private void toOrderDetail(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        // Filled in order: delivery times, red packet money, default address, express data
        final ArrayList<Object> results = new ArrayList<>();
        // The chain starts from the first URL. doOnSubscribe shows the loading dialog,
        // bindToLifecycle ties the subscription to the fragment's lifecycle, and
        // observeOn(Schedulers.io()) moves the network calls off the main thread.
        Observable.just(ApiConfig.GET_DEVERY_GROUP_TIME).doOnSubscribe(new
                Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).compose(bindToLifecycle()).observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ArrayList<ArrayList<CommonSelectBean>>>>() {
                    @Override
                    public Observable<ArrayList<ArrayList<CommonSelectBean>>> call(String s) {
                        // Posts business_uid. When "sta" is "1" it parses "result" and "result2"
                        // into a two-element list: index 0 from result and index 1 from result2.
                        // Any other sta, or an exception, returns null instead of an Observable.
                        try {
                            Map<String, String> infos = new HashMap<>();
                            infos.put("business_uid", ThirdShopMainActivity.businessUid);
                            String content = OkHttpClientManager.post(s, infos);
                            final JSONObject object = new JSONObject(content);
                            if ("1".equals(object.getString("sta"))) {
                                JSONArray result = object.getJSONArray("result");
                                JSONArray result2 = object.getJSONArray("result2");
                                // A TypeToken is needed so Gson keeps the generic element type;
                                // Gson builds an ArrayList for a List type, which the assignments
                                // below rely on.
                                Type type = new TypeToken<List<CommonSelectBean>>() {
                                }.getType();
                                ArrayList<CommonSelectBean> list = gson.fromJson(result.toString(), type);
                                ArrayList<CommonSelectBean> list2 = gson.fromJson(result2.toString(), type);

                                ArrayList<ArrayList<CommonSelectBean>> temps = new ArrayList<ArrayList<CommonSelectBean>>();
                                temps.add(list);
                                temps.add(list2);

                                return Observable.just(temps);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).flatMap(new Func1<ArrayList<ArrayList<CommonSelectBean>>, Observable<Float>>() {
            @Override
            public Observable<Float> call(ArrayList<ArrayList<CommonSelectBean>> commonSelectBeans) {
                // Index 0 of results: the pair of time lists.
                results.add(commonSelectBeans);
                return Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY).map(new Func1<String, Float>() {
                    @Override
                    public Float call(String s) {
                        // Parses "redenvelopes" as a float. A non-"1" sta or any failure returns
                        // null, and that null still flows on to the next step.
                        try {
                            Map<String, String> infos = new HashMap<>();
                            infos.put("uid", preferenceConfig.getUid());
                            final JSONObject object = new JSONObject(OkHttpClientManager.post(s, infos));
                            if (object != null && "1".equals(object.getString("sta"))) {
                                return Float.parseFloat(object.getString("redenvelopes"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }


        })
                .flatMap(new Func1<Float, Observable<String>>() {
                    @Override
                    public Observable<String> call(Float money) {
                        // Index 1 of results: the red-packet amount, which may be null.
                        results.add(money);
                        return Observable.just(ApiConfig.DEFAULT_ADDRESS).map(new Func1<String, String>() {
                            @Override
                            public String call(String s) {
                                // Keeps the raw response text of the default-address request, or
                                // null if the post throws.
                                String address = null;
                                try {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("uid", preferenceConfig.getUid());
                                    address = OkHttpClientManager.post(s, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return address;
                            }
                        });
                    }
                }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String address) {
                // Index 2 of results: the raw address JSON.
                results.add(address);
                return Observable.just(ApiConfig.GET_THIRD_EXPRESS_DATA).map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String thirdExpress = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            // The express request sends the same businessUid, but under the key
                            // "wstoreid".
                            params.put("wstoreid", ThirdShopMainActivity.businessUid);
                            thirdExpress = OkHttpClientManager.post(s, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return thirdExpress;
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<ArrayList<Object>>>() {
            @Override
            public Observable<ArrayList<Object>> call(String express) {
                // Index 3 of results: the raw express data. The steps run one after another, so
                // the order of adds matches the indices read in onNext.
                results.add(express);
                return Observable.just(results);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Object>>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading dialog is closed and nothing else is shown.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ArrayList<Object> results) {
                        dismissDialog();
                        Intent intent = new Intent(getActivity(), ThirdOrderPreviewAct.class);
                        ArrayList<CommonSelectBean> commonSelectBeans = (ArrayList<CommonSelectBean>) ((ArrayList<ArrayList<CommonSelectBean>>) results.get(0)).get(0);
                        ArrayList<CommonSelectBean> commonSelectBeans2 = (ArrayList<CommonSelectBean>) ((ArrayList<ArrayList<CommonSelectBean>>) results.get(0)).get(1);
                        // If either time list is empty, a network-error toast is shown and the
                        // preview is not opened.
                        if (commonSelectBeans.size() == 0 || commonSelectBeans2.size() == 0) {
                            showToast(getString(R.string.err_net));
                            return;
                        }
                        // The preview receives both time lists, the red-packet amount, the address
                        // and express JSON strings, and the selected goods.
                        intent.putExtra("timedatas", commonSelectBeans);
                        intent.putExtra("timedatas2", commonSelectBeans2);
                        intent.putExtra("redenvelopes", (Float) results.get(1));
                        intent.putExtra("addressJson", (String) results.get(2));
                        intent.putExtra("thirdExpress", (String) results.get(3));
                        intent.putExtra("selectitems", choseList);
                        startActivity(intent);

                    }
                });

    }

    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        isAllCheck = carAdapter.isAllCheck();
        if (isAllCheck) {
            iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }

    }

    /**
     * Set up when the fragment is constructed, so it already exists when initView registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCartDatas();
        }
    };


    /**
     * Unlike getInstance, this always builds a new fragment and replaces the cached one.
     */
    public static ThirdCarFragment getInstance1() {
        carFragment = new ThirdCarFragment();
        return carFragment;
    }
}
