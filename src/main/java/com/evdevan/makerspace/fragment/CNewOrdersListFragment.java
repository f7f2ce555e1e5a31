/*
 * Shows the stored user's orders in a pull-to-refresh list and lets the user cancel or confirm
 * them. A refresh posts the user id and the type argument on an IO thread. Back on the main
 * thread, setCDatas turns seven server arrays, list0 to list6, into HomeOrderInfoBean rows tagged
 * with order types "0" to "6", sorts them newest first and hands them to the adapter. The adapter
 * calls back through onCancleClick and onConfirmOrder. Each opens a dialog whose positive button
 * posts a request, and a successful reply turns refreshing back on so the list is fetched again.
 * selectDatas reloads the same list from a filter request instead.
 */
package com.evdevan.makerspace.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.adapter.CNewOrdersListAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.WrapContentLinearLayoutManager;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.evdevan.university.universityofmicro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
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
 * Acts as both the cancel listener and the confirm listener for its adapter. The adapter receives
 * this instance as the listener in initView, so every row button ends up in one of the dialog
 * methods below.
 */
public class CNewOrdersListFragment extends BaseFragment implements CNewOrdersListAdapter.OnCancleLisener, CNewOrdersListAdapter.OnConfirmOrderLisener {

    /**
     * Static handle that other classes can use to reach the live fragment. initView sets it and
     * onDestroy clears it.
     */
    public static CNewOrdersListFragment fragment;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CNewOrdersListAdapter cNewOrdersListAdapter;
    /**
     * The same list object is handed to the adapter's constructor and is then cleared and refilled
     * in place by setCDatas. Replace its contents rather than reassigning the field.
     */
    private ArrayList<HomeOrderInfoBean> datas = new ArrayList<>();
    /**
     * Holds the newInstance argument. getCOrders sends it as the "type" request parameter, so each
     * instance of this fragment lists a different set of orders.
     */
    private String type;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflates with a null parent, so the root view gets default layout params until the
        // fragment machinery attaches it.
        return inflater.inflate(R.layout.fragment_neworders_list, null);
    }

    @Override
    protected void initView(View view) {
        // The static field points at the most recently built view of this fragment until that
        // instance is destroyed, so other classes can reach the live instance.
        fragment = this;
        // Reads the key written by newInstance. Creating the fragment any other way leaves
        // getArguments() null, and this line then throws.
        type = getArguments().getString("agrs1");
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView mRecyclerView = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cNewOrdersListAdapter = new CNewOrdersListAdapter(getActivity(), this, datas);
        mRecyclerView.setAdapter(cNewOrdersListAdapter);
        // This starts the first load. Loading is driven by the refreshing state: once the layout
        // is refreshing, the listener from initLisener calls getCOrders. The action callbacks
        // below reuse this same call to reload after a change.
        swipeToLoadLayout.setRefreshing(true);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handle only when it still points at this instance. An older instance
        // being destroyed after a newer one was built therefore does not wipe the newer reference.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    protected void initLisener() {
        // The only place getCOrders is wired to the user's pull gesture. Every later
        // setRefreshing(true) in this class also ends up here.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
                                                   @Override
                                                   public void onRefresh() {
                                                       getCOrders();
                                                   }
                                               }
        );
    }

    /**
     * Factory that stores the order-list type under the same "agrs1" key initView reads back.
     */
    public static CNewOrdersListFragment newInstance(String param1) {
        CNewOrdersListFragment fragment = new CNewOrdersListFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the list for the stored user id and type. Both the pull gesture and
     * setRefreshing(true) lead here.
     */
    public void getCOrders() {
        // observeOn(Schedulers.io()) sits before map, so the blocking post and the JSON parsing
        // run off the main thread. The second observeOn moves delivery back to the main thread for
        // the UI work.
        Observable.just(ApiConfig.GTE_CORDERS_LIST).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("type", type);
                    // Any network or parse failure is caught, and null flows downstream instead of
                    // an error, so onError is not reached for these cases.
                    json = new JSONObject(OkHttpClientManager.post(s, params));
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
                    // Refreshing is switched off before the status check, so the spinner stops
                    // whether the reply is good, null or rejected.
                    swipeToLoadLayout.setRefreshing(false);
                    // Only a reply whose "sta" is the string "1" rebuilds the list; otherwise the
                    // old rows stay. A missing "sta" key throws JSONException, which the catch
                    // below absorbs.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        setCDatas(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the whole list from one reply. It clears the rows, appends each of list0 to list6
     * in that order and tags every row with an order type ("0" to "6"). It then sorts by time and
     * passes the list to the adapter. cancleOrder later picks its endpoint from that order type. A
     * missing listN array or a missing required key throws out of this method, so sorting and
     * setData are skipped for that reply.
     */
    private void setCDatas(JSONObject json) throws JSONException {
        // The adapter is told at once that the rows are gone. The list is therefore empty on
        // screen while the new rows are built, and stays empty if parsing fails.
        datas.clear();
        cNewOrdersListAdapter.notifyDataSetChanged();
        JSONArray list0 = json.getJSONArray("list0");
        for (int index = 0; index < list0.length(); index++) {
            JSONObject obj = list0.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            // Images becomes the comma-joined "sptp" values of the goods lines. For example, two
            // lines with pictures p1 and p2 give "p1,p2".
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            // The count shown is the number of goods lines, not a quantity field. Three entries in
            // "detail" give "3".
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("0");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            // "deliveryfee" and "condition" are optional. Each sits in its own try, so a missing
            // key leaves only that field unset and the row is still added.
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            // The goods lines built by orderDetail travel with the row to the order detail screen.
            homeOrderInfoBean.setDetail(orderDetail(obj));
            datas.add(homeOrderInfoBean);
        }
        // list1 rows have the same shape as list0 rows and differ only in order type "1". That
        // type routes a cancel to CANCLE_ORDERS instead of THIRD_CANCLE_ORDERS.
        JSONArray list1 = json.getJSONArray("list1");
        for (int index = 0; index < list1.length(); index++) {
            JSONObject obj = list1.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("1");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            homeOrderInfoBean.setDetail(orderDetail(obj));
            datas.add(homeOrderInfoBean);
        }

        // list2 rows also carry "shopid". cancleOrder sends it for type "2", so it is read here as
        // a required key.
        JSONArray list2 = json.getJSONArray("list2");
        for (int index = 0; index < list2.length(); index++) {
            JSONObject obj = list2.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShopid(obj.getString("shopid"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setOrderType("2");
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            homeOrderInfoBean.setDetail(orderDetail(obj));
            datas.add(homeOrderInfoBean);

        }
        // list3 rows add a required "coupon". The type "3" cancel posts "checkoutid" rather than
        // "settlementid".
        JSONArray list3 = json.getJSONArray("list3");
        for (int index = 0; index < list3.length(); index++) {
            JSONObject obj = list3.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("3");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));

            // Builds the same retailid, spmc and sptp goods lines that orderDetail returns, from
            // the same "detail" array.
            ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
            JSONArray detailArray = obj.getJSONArray("detail");
            for (int i = 0; i < detailArray.length(); i++) {
                OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
                orderMarketDetail.setRetailid(detailArray.getJSONObject(i).getString("retailid"));
                orderMarketDetail.setSpmc(detailArray.getJSONObject(i).getString("spmc"));
                orderMarketDetail.setSptp(detailArray.getJSONObject(i).getString("sptp"));
                detail.add(orderMarketDetail);
            }
            homeOrderInfoBean.setDetail(detail);

            datas.add(homeOrderInfoBean);
        }
        // list4 rows need both "coupon" and "shopid". Type "4" shares its cancel endpoint and
        // parameters with type "6".
        JSONArray list4 = json.getJSONArray("list4");
        for (int index = 0; index < list4.length(); index++) {
            JSONObject obj = list4.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("4");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShopid(obj.getString("shopid"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));

            ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
            JSONArray detailArray = obj.getJSONArray("detail");
            for (int i = 0; i < detailArray.length(); i++) {
                OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
                orderMarketDetail.setRetailid(detailArray.getJSONObject(i).getString("retailid"));
                orderMarketDetail.setSpmc(detailArray.getJSONObject(i).getString("spmc"));
                orderMarketDetail.setSptp(detailArray.getJSONObject(i).getString("sptp"));
                detail.add(orderMarketDetail);
            }
            homeOrderInfoBean.setDetail(detail);

            datas.add(homeOrderInfoBean);
        }
        // list5 rows are group orders with a different shape. They have one "image" string instead
        // of a detail array, an explicit "number" for the count, and group fields such as
        // groupname, buying_id, user_id and code. They have no goods lines.
        JSONArray list5 = json.getJSONArray("list5");
        for (int index = 0; index < list5.length(); index++) {
            JSONObject obj = list5.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            try {
                // Keeps only the first comma-separated entry, so "a,b,c" yields "a". A missing
                // "image" key is caught and leaves images unset.
                homeOrderInfoBean.setImages(obj.getString("image").split(",")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(obj.getString("number"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setGoodName(obj.getString("groupname"));
            homeOrderInfoBean.setBuying_id(obj.getString("buying_id"));
            homeOrderInfoBean.setUser_id(obj.getString("user_id"));

            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));

            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "distributiontype" and "condition" share one try. If "distributiontype" is missing,
            // "condition" is never read either.
            try {
                homeOrderInfoBean.setDistributiontype(obj.getString("distributiontype"));
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            homeOrderInfoBean.setOrderType("5");
            // The title depends on moldtype: one label gives the service title and the other the
            // retail title. Any other moldtype leaves the title unset. A missing "code" is caught
            // here after the title is already chosen.
            try {
                if ("新服务团购".equals(obj.getString("moldtype"))) {
                    homeOrderInfoBean.setOrderTitle("新服务");
                } else if ("新零售团购".equals(obj.getString("moldtype"))) {
                    homeOrderInfoBean.setOrderTitle("新零售");
                }
                homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
                homeOrderInfoBean.setCode(obj.getString("code"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            datas.add(homeOrderInfoBean);
        }

        // list6 rows match list4 in shape ("coupon" and "shopid" required) and are tagged "6".
        // cancleOrder treats type "6" like type "4".
        JSONArray list6 = json.getJSONArray("list6");
        for (int index = 0; index < list6.length(); index++) {
            JSONObject obj = list6.getJSONObject(index);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("6");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            homeOrderInfoBean.setShopid(obj.getString("shopid"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));

            ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
            JSONArray detailArray = obj.getJSONArray("detail");
            for (int i = 0; i < detailArray.length(); i++) {
                OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
                orderMarketDetail.setRetailid(detailArray.getJSONObject(i).getString("retailid"));
                orderMarketDetail.setSpmc(detailArray.getJSONObject(i).getString("spmc"));
                orderMarketDetail.setSptp(detailArray.getJSONObject(i).getString("sptp"));
                detail.add(orderMarketDetail);
            }
            homeOrderInfoBean.setDetail(detail);
            datas.add(homeOrderInfoBean);

        }
        // Orders every row newest first across all seven lists. Collections.sort is stable, so
        // rows that compare equal keep their listN order.
        Collections.sort(datas, new DateComparator());
        // The adapter gets the very list it was built with, now sorted, so it is notified of the
        // new contents.
        cNewOrdersListAdapter.setData(datas);
    }

    @Override
    public void onCancleClick(final HomeOrderInfoBean homeOrderInfoBean) {
        // Wired to the adapter's cancel button; it only asks for confirmation before cancleOrder
        // runs.
        alertCancleOrderDialog(homeOrderInfoBean);
    }

    @Override
    public void onConfirmOrder(HomeOrderInfoBean homeOrderInfoBean, String type) {
        // type is the action label chosen by the adapter. It is used in the dialog text and in the
        // success and failure toasts.
        alertConfirmOrderDialog(homeOrderInfoBean, type);
    }

    /**
     * Asks the user to confirm the action. A null negative listener just dismisses the dialog. The
     * positive button picks the endpoint: rows whose moldtype equals the group-retail label go to
     * takeGoods, and all others go to confirmOrder.
     */
    private void alertConfirmOrderDialog(final HomeOrderInfoBean homeOrderInfoBean, final String type) {
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否" + type + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if ("新零售团购".equals(homeOrderInfoBean.getMoldtype())) {
                            takeGoods(homeOrderInfoBean, type);
                        } else {
                            confirmOrder(homeOrderInfoBean, type);
                        }
                    }
                }).show();
    }

    /**
     * Posts the pickup for a group-retail order, sending the token, the user id and the row's
     * orderid as "purchase_id".
     */
    private void takeGoods(final HomeOrderInfoBean homeOrderInfoBean, final String type) {
        // doOnSubscribe runs on the subscribing thread, which is the dialog click on the main
        // thread, so the loading dialog shows before the IO work starts.
        Observable.just(ApiConfig.TAKE_GOODS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    params.put("purchase_id", homeOrderInfoBean.getOrderid());
                    json = new JSONObject(OkHttpClientManager.post(s, params));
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
                try {
                    dismissDialog();
                    // On success, a toast is built from the label (for example "<type>" followed
                    // by a success suffix), and refreshing is switched on to reload the list.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast(String.format("%s成功！", type));
                        swipeToLoadLayout.setRefreshing(true);
                    } else {
                        // A non-null reply shows the server's "err" text. If that key is missing,
                        // getString throws and the catch leaves no toast at all. A null reply
                        // shows the local failure text instead.
                        showToast(json != null ? json.getString("err") : String.format("%s失败！", type));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirms a non-group order. Unlike takeGoods it sends no token but adds the shop's
     * "business_uid" and sends the id as "orderid". It returns the same kind of reply, handled the
     * same way.
     */
    private void confirmOrder(final HomeOrderInfoBean homeOrderInfoBean, final String type) {
        Observable.just(ApiConfig.C_CONFIRM_ORDER).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("business_uid", homeOrderInfoBean.getBusiness_uid());
                    params.put("uid", preferenceConfig.getUid());
                    params.put("orderid", homeOrderInfoBean.getOrderid());

                    json = new JSONObject(OkHttpClientManager.post(s, params));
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
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast(String.format("%s成功！", type));
                        swipeToLoadLayout.setRefreshing(true);
                    } else {
                        showToast(json != null ? json.getString("err") : String.format("%s失败！", type));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirmation step for cancelling; only the positive button reaches cancleOrder.
     */
    private void alertCancleOrderDialog(final HomeOrderInfoBean homeOrderInfoBean) {
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancleOrder(homeOrderInfoBean);
                    }
                }).show();
    }

    /**
     * The goods lines of a retail order; they go along to the order detail, whose evaluate screen
     * reads the retailid of the chosen line.
     */
    private static ArrayList<OrderMarketBean.OrderMarketDetail> orderDetail(JSONObject obj) throws JSONException {
        ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
        JSONArray detailArray = obj.getJSONArray("detail");
        for (int i = 0; i < detailArray.length(); i++) {
            OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
            orderMarketDetail.setRetailid(detailArray.getJSONObject(i).getString("retailid"));
            orderMarketDetail.setSpmc(detailArray.getJSONObject(i).getString("spmc"));
            orderMarketDetail.setSptp(detailArray.getJSONObject(i).getString("sptp"));
            detail.add(orderMarketDetail);
        }
        return detail;
    }

    /**
     * Sends the cancel to one of six endpoints chosen by the row's order type, as set in
     * setCDatas.
     */
    private void cancleOrder(final HomeOrderInfoBean homeOrderInfoBean) {
        // The empty string is only a trigger for the chain. The URL is chosen inside map from the
        // order type.
        Observable.just("").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Type routing: "0" goes to THIRD_CANCLE_ORDERS and "1" to CANCLE_ORDERS, both
                    // with settlementid. "2" goes to DAPENG_CANCLE_ORDERS with shopid and
                    // settlementid. "3" goes to FREE_CANCLE_ORDERS with checkoutid. "4" and "6" go
                    // to DAPENG_FREE_CANCLE_ORDERS with shopid and checkoutid. "5" goes to
                    // GROUP_CANCLE_ORDER with orderid.
                    if ("0".equals(homeOrderInfoBean.getOrderType())) {
                        params.put("uid", preferenceConfig.getUid());
                        params.put("settlementid", homeOrderInfoBean.getOrderid());
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.THIRD_CANCLE_ORDERS, params));
                    } else if ("1".equals(homeOrderInfoBean.getOrderType())) {
                        params.put("uid", preferenceConfig.getUid());
                        params.put("settlementid", homeOrderInfoBean.getOrderid());
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.CANCLE_ORDERS, params));

                    } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
                        params.put("uid", preferenceConfig.getUid());
                        params.put("shopid", homeOrderInfoBean.getShopid());
                        params.put("settlementid", homeOrderInfoBean.getOrderid());
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_CANCLE_ORDERS, params));
                    } else if ("3".equals(homeOrderInfoBean.getOrderType())) {
                        params.put("uid", preferenceConfig.getUid());
                        params.put("checkoutid", homeOrderInfoBean.getOrderid());
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.FREE_CANCLE_ORDERS, params));
                    } else if ("4".equals(homeOrderInfoBean.getOrderType())||"6".equals(homeOrderInfoBean.getOrderType())) {
                        params.put("uid", preferenceConfig.getUid());
                        params.put("shopid", homeOrderInfoBean.getShopid());
                        params.put("checkoutid", homeOrderInfoBean.getOrderid());
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_FREE_CANCLE_ORDERS, params));
                    } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
                        params.put("uid", preferenceConfig.getUid());
                        params.put("orderid", homeOrderInfoBean.getOrderid());
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.GROUP_CANCLE_ORDER, params));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for an unknown order type or any caught failure. The null reply makes
                // onNext show the generic cancel-failed toast.
                return null;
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
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast("取消订单成功");
                        swipeToLoadLayout.setRefreshing(true);
                    } else {
                        // A null reply shows the local failure text. A reply with status other
                        // than "1" shows the server's "err", and if "err" is missing the catch
                        // suppresses the toast.
                        showToast(json != null ? json.getString("err") : "取消订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Joins the "sptp" of every detail entry with commas and drops the trailing comma. For
     * example, "p1," plus "p2," becomes "p1,p2", and an empty array gives "".
     */
    private String getImages(JSONArray detail) {
        StringBuilder imags = new StringBuilder();
        try {
            for (int index = 0; index < detail.length(); index++) {
                imags.append(detail.getJSONObject(index).getString("sptp")).append(",");
            }
            // The trim sits inside the try after the loop. If an entry lacks "sptp", the loop
            // stops and the partial result keeps its trailing comma; for example, the first entry
            // alone gives "p1,".
            if (imags.toString().endsWith(",")) {
                imags = new StringBuilder(imags.substring(0, imags.length() - 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imags.toString();
    }

    /**
     * Reloads the list from a filter request, sending the chosen bean's getDm() value as "screen".
     * The reply goes through setCDatas exactly like a normal refresh. The refresh spinner is not
     * touched; the loading dialog is used instead.
     */
    public void selectDatas(final CommonSelectBean commonSelectBean) {
        Observable.just(ApiConfig.NEW_ORDERS_SELECT).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("tok", preferenceConfig.getToken());
                    params.put("screen", commonSelectBean.getDm());
                    // The request type is the fixed "1" here, not the fragment's own type argument
                    // used by getCOrders.
                    params.put("type", "1");
                    json = new JSONObject(OkHttpClientManager.post(s, params));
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
                try {
                    dismissDialog();
                    // As in getCOrders, a rejected or null reply leaves the current rows
                    // unchanged.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        setCDatas(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Sorts orders newest first; unparsable times compare as equal
    public class DateComparator implements Comparator {
        /**
         * A new comparator, and so a new formatter, is created for each sort. SimpleDateFormat
         * keeps parse state, so sharing one instance across threads would not be safe. The pattern
         * takes one- or two-digit month, day and hour fields when parsing.
         */
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss");

        @Override
        public int compare(Object a, Object b) {

            // Starts at 0, which is returned when both times are equal or either one fails to
            // parse.
            int ret = 0;
            try {
                Date date1 = format.parse(((HomeOrderInfoBean) a).getTime());
                Date date2 = format.parse(((HomeOrderInfoBean) b).getTime());
                // Returns 1 when a is earlier, which puts the earlier order after the later one
                // and so sorts newest first. For example, an order at 09:00 compared with one at
                // 10:00 the same day gives 1.
                if (date1.before(date2)) {
                    ret = 1;
                } else if (date1.after(date2)) {
                    ret = -1;
                }
            } catch (ParseException e) {
                return ret;
            }
            return ret;
        }
    }
}
