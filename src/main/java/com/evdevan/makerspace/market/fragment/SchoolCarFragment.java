/*
 * Shows a shopping cart backed by the shared static list SchoolMainActivity.lists through a
 * SchoolCarAdapter. The header's right button switches between a settle mode and an edit mode that
 * offers deletion. The list is redrawn by setCartDatas only when a "cartchange" broadcast arrives,
 * because initData does nothing. The receiver is registered in initView and unregistered in
 * onDestroy. The adapter calls onCheckChange whenever selections change, which keeps the total,
 * the count and the select-all icon in step. Settling runs four POST requests in sequence on an IO
 * thread, collects their results by position, and then opens the order preview on the main thread.
 */
package com.evdevan.makerspace.market.fragment;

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
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.OrderPreviewAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.adapter.SchoolCarAdapter;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SchoolCarFragment extends BaseFragment implements SchoolCarAdapter.OnCheckChangeLisener {
    /**
     * Holds the single instance handed out by getInstance; being static, it lives as long as the
     * class rather than any one screen.
     */
    private static SchoolCarFragment carFragment;
    private RelativeLayout rl_bottom;
    private ImageView iv_no_data;
    private ImageView iv_check;
    /**
     * false means settle mode, with the settle button visible; true means edit mode, with the
     * delete button visible.
     */
    private boolean isEdit = false;
    private SchoolCarAdapter carAdapter;
    private ListView swipe_target;
    private TextView tv_delete;
    private TextView tv_settle_accounts;
    private TextView tv_total_schoolCar;
    /**
     * Mirrors the select-all icon; setCartDatas and onCheckChange resync it from the adapter after
     * data or selection changes.
     */
    private boolean isAllCheck=false;

    /**
     * Any broadcast with the "cartchange" action reloads the list from SchoolMainActivity.lists.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCartDatas();
        }
    };

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.school_fragment_car, null);
    }

    public static SchoolCarFragment getInstance() {
        // The first call creates the fragment and every later call returns that same object, even
        // after its view has been torn down.
        if (carFragment == null) {
            carFragment = new SchoolCarFragment();
        }
        return carFragment;
    }

    @Override
    protected void initView(View view) {
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) view.findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar= (TextView) view.findViewById(R.id.tv_total_schoolCar);
        iv_check= (ImageView) view.findViewById(R.id.iv_check);

        setRight("修改");
        setMiddleTitle("购物车");
        carAdapter = new SchoolCarAdapter(getActivity());
        // Lets the adapter report selection changes back through onCheckChange.
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);
        IntentFilter intentFilter = new IntentFilter("cartchange");
        // Registered on the host activity and paired with the unregister in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Pushes the shared list into the adapter and redraws the bottom bar. The labels are refreshed
     * in both branches. For example, getSelectMoney() of 12.5 and getGoodNumbers() of 3 give
     * "合计：￥12.50" and "去结算(3)".
     */
    public void setCartDatas(){
        carAdapter.setLists(SchoolMainActivity.lists);
        // An empty cart shows the no-data image and hides the bottom bar, but the labels are still
        // updated so they are current when the bar reappears.
        if (SchoolMainActivity.lists.size() == 0) {
            iv_no_data.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            tv_settle_accounts.setText("去结算");
            tv_total_schoolCar.setText(String.format("合计：￥%.2f",carAdapter.getSelectMoney()));
            tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
            tv_total_schoolCar.setText(String.format("合计：￥%.2f",carAdapter.getSelectMoney()));
        }

        // The select-all icon and flag follow the adapter's own view of whether every item is
        // checked.
        if(carAdapter.isAllCheck()){
            isAllCheck = true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else{
            iv_check.setImageResource(R.mipmap.radio_defaute);
            isAllCheck = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolCarListVo.GoodsBean goodsBean = (SchoolCarListVo.GoodsBean) carAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), GoodsDetailAct.class);
                // Opens the detail screen for the first entry of the tapped group, so each group
                // must hold at least one entry.
                intent.putExtra("orderid", goodsBean.getList().get(0).getId());
                startActivity(intent);
            }
        });
        iv_check.setOnClickListener(this);

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode calls setChangeAll(true) and shows the filled icon. Entering
                // it calls setChangeAll(false) and shows the empty icon. Delete and settle swap
                // visibility so only one is shown at a time.
                if (isEdit) {
                    isEdit = false;
                    setRight("修改");
                    carAdapter.setChangeAll(true);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    tv_delete.setVisibility(View.GONE);
                } else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    carAdapter.setChangeAll(false);
                    isEdit = true;
                    setRight("完成");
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
                // Flips the select-all flag, updates the icon to match, then pushes the new state
                // to every item through the adapter.
                if(isAllCheck){
                    isAllCheck = false;
                }else{
                    isAllCheck = true;
                }
                if(isAllCheck){
                    iv_check.setImageResource(R.mipmap.radio_enable);
                }else{
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // Deletion needs at least one chosen item and a confirmation. The adapter deletes
                // only on the positive button, and the null negative listener just closes the
                // dialog.
                if(carAdapter.getChoseList().size()==0){
                    showToast("请选择要删除的商品");
                }else{
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("删除选中商品？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            carAdapter.deleteChose();
                        }
                    }).setNegativeButton("取消", null).show();
                }
                break;
            case R.id.tv_settle_accounts:
                ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                // Settling also needs at least one chosen item; the chosen list is passed on to
                // the order preview.
                if(choseList.size()==0){
                    showToast("请选择要结算的商品");
                }else{
                    toOrderDetail(choseList);
                }
                break;
        }
    }

    private void toOrderDetail(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        // Filled in order by the chained steps: 0 holds the time options, 1 the red-packet amount,
        // 2 the default-address response and 3 the delivery response. onNext reads them by these
        // indexes, so the step order must not change. A new list is made for each settle tap.
        final ArrayList<Object> results = new ArrayList<>();
        // The loading dialog is shown on subscription. The chain is tied to the fragment
        // lifecycle, and the requests below run on an IO scheduler.
        Observable.just(ApiConfig.SELECT_DATE_TIME).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ArrayList<CommonSelectBean>>>() {
                    @Override
                    public Observable<ArrayList<CommonSelectBean>> call(String url) {
                        try {
                            Gson gson = new Gson();
                            Map<String, String> map = new HashMap<>();
                            // Time options are requested for the shop held in
                            // SchoolMainActivity.shopId.
                            map.put("shopid", SchoolMainActivity.shopId);
                            String result = OkHttpClientManager.post(url, map);
                            // Parses the "result" array into CommonSelectBean objects. Any
                            // exception becomes an error signal, which skips the remaining
                            // requests and reaches onError.
                            JSONArray res = new JSONObject(result).getJSONArray("result");
                            Type type = new TypeToken<ArrayList<CommonSelectBean>>() {
                            }.getType();
                            return Observable.just((ArrayList<CommonSelectBean>) gson.fromJson(res.toString(), type));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Observable.<ArrayList<CommonSelectBean>>error(e);
                        }
                    }
                }).flatMap(new Func1<ArrayList<CommonSelectBean>, Observable<Float>>() {
            @Override
            public Observable<Float> call(ArrayList<CommonSelectBean> commonSelectBeans) {
                results.add(commonSelectBeans);
                return Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY).map(new Func1<String, Float>() {
                    @Override
                    public Float call(String url) {
                        // Yields the red-packet amount only when "sta" is "1". For example,
                        // {"sta":"1","redenvelopes":"5.5"} gives 5.5f. Any other reply or failure
                        // yields null, which still moves on to the next step and reaches the
                        // intent as a null extra.
                        float redPackMoney = 0.0f;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            String result = OkHttpClientManager.post(url, map);
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject != null) {
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    redPackMoney = Float.parseFloat(jsonObject.getString("redenvelopes"));
                                    return redPackMoney;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        }).flatMap(new Func1<Float, Observable<String>>() {
            @Override
            public Observable<String> call(Float aFloat) {
                results.add(aFloat);
                return Observable.just(ApiConfig.DEFAULT_ADDRESS).map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        // Returns the raw default-address response body unparsed, or null if the
                        // request throws; the preview screen receives it as "addressJson".
                        try {
                            String result = null;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            result = OkHttpClientManager.post(url, params);
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                results.add(s);
                return Observable.just(ApiConfig.DELIVERY_MONEY).map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        try {
                            // The delivery request is sent with no parameters, and its raw body,
                            // or null on failure, becomes the "delivery" extra.
                            Map<String, String> map = new HashMap<>();
                            String result = OkHttpClientManager.post(url, map);
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<ArrayList<Object>>>() {
            @Override
            public Observable<ArrayList<Object>> call(String s) {
                // The last step appends the delivery response and emits the same shared list, now
                // holding four entries.
                results.add(s);
                return Observable.just(results);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<Object>>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            // On error the dialog is dismissed and a toast is shown, so the user stays on the
            // cart.
            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast(R.string.err_net);
            }

            @Override
            public void onNext(ArrayList<Object> results) {
                // The dialog is dismissed here as well as in onCompleted, so it closes before the
                // preview opens.
                dismissDialog();
                Intent intent = new Intent(getActivity(), OrderPreviewAct.class);
                intent.putExtra("selectitems", choseList);
                // These casts depend on the index order set by the chain above.
                intent.putExtra("timedatas", (ArrayList<CommonSelectBean>) results.get(0));
                intent.putExtra("redenvelopes", (Float) results.get(1));
                intent.putExtra("addressJson", (String) results.get(2));
                intent.putExtra("delivery", (String) results.get(3));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f",money));
        tv_settle_accounts.setText(String.format("去结算(%d)",carAdapter.getGoodNumbers()));
        isAllCheck = carAdapter.isAllCheck();
        if(isAllCheck){
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else{
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }
}
