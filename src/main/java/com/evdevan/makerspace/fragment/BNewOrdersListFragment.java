/*
 * Loads one tab of the seller's orders and runs actions on single orders. A load posts the tab
 * type, school and dormitory, then flattens the arrays list0..list6 into HomeOrderInfoBean rows in
 * the shared datas list and sorts them newest first. Batch mode is held in checkVisible and copied
 * onto each row's check mark; each change in checks is reported to the parent NewOrdersFragment's
 * select-all mark. A per-order action runs only after a confirm dialog and, on success, sets the
 * layout refreshing, which reloads the list through the refresh listener.
 */
package com.evdevan.makerspace.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.adapter.BNewOrdersListAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.WrapContentLinearLayoutManager;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Collections;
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
 * One tab of the seller's orders (NewOrdersFragment), the seller twin of CNewOrdersListFragment.
 * The tab's type goes with every list request, with the school and dormitory of the filter popup.
 * In batch mode the rows carry check marks, which the batch shipping and receipt printing read.
 */
public class BNewOrdersListFragment extends BaseFragment implements BNewOrdersListAdapter.OnOrderLisener {

    /**
     * Print kind of the orders of list0..list6 (NewOrdersFragment.printAllOrders turns it into the
     * batch code): third-party retail, own retail (school and DaPeng), group buys. Self-scan
     * orders are never shipped and have none.
     */
    private static final String[] THIRDS = {"第三方零售", "自营零售", "自营零售", null, null, "团购", null};

    private SwipeToLoadLayout swipeToLoadLayout;
    private BNewOrdersListAdapter bNewOrdersListAdapter;
    /**
     * The adapter gets this same list; setBDatas clears and refills it in place rather than
     * replacing it.
     */
    private ArrayList<HomeOrderInfoBean> datas = new ArrayList<>();
    private String type;
    /**
     * The filter in force; a pull to refresh keeps it, getBOrders("", "") drops it.
     */
    private String school = "";
    /**
     * Pairs with school; when both are empty the unfiltered list endpoint is used, but both are
     * still sent as parameters.
     */
    private String dormitory = "";
    /**
     * Batch mode flag; it can be set before the view exists and is applied to the adapter in
     * initView.
     */
    private boolean checkVisible;

    /**
     * param1 is stored under "agrs1" and becomes the type sent with every list request.
     */
    public static BNewOrdersListFragment newInstance(String param1) {
        BNewOrdersListFragment fragment = new BNewOrdersListFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params come from BaseFragment's
        // handling, not from a container.
        return inflater.inflate(R.layout.fragment_neworders_list, null);
    }

    @Override
    protected void initView(View view) {
        // The tab type is read once here and reused by every later load.
        type = getArguments().getString("agrs1");
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView mRecyclerView = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        bNewOrdersListAdapter = new BNewOrdersListAdapter(getActivity(), this, datas);
        // Applies a batch mode chosen through setCheckVisibleGone before the adapter existed.
        bNewOrdersListAdapter.setCheckVisible(checkVisible);
        mRecyclerView.setAdapter(bNewOrdersListAdapter);
        // Starting in the refreshing state is how the first load runs, through the refresh
        // listener set in initLisener.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Both a user pull and each setRefreshing(true) made in code end up in loadOrders.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
    }

    /**
     * Reloads the list for a school and dormitory; ("", "") lists every order of the tab.
     */
    public void getBOrders(String school, String dormitory) {
        // Stored even when the view is not ready, so the first load from initView already uses
        // this filter.
        this.school = school;
        this.dormitory = dormitory;
        // Before the view exists the first load runs from initView.
        if (swipeToLoadLayout != null) {
            loadOrders();
        }
    }

    private void loadOrders() {
        // Filtered when either value is non-empty; for example ("A", "") selects
        // B_SELECT_NEWORDERS, while ("", "") selects GET_BNEWORDER_LIST_V3.
        final boolean filtered = !"".equals(school) || !"".equals(dormitory);
        Observable.just(filtered ? ApiConfig.B_SELECT_NEWORDERS : ApiConfig.GET_BNEWORDER_LIST_V3)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // A failed request or an unparsable body leaves json null, so onNext only stops
                // the spinner and shows no toast.
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("tok", preferenceConfig.getToken());
                    params.put("type", type);
                    params.put("school", school);
                    params.put("dormitory", dormitory);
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
                // An error ends the refresh spinner but leaves the current rows as they are.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // Stopped first, so a reply that fails below still does not leave the spinner
                    // running.
                    swipeToLoadLayout.setRefreshing(false);
                    // "sta" is compared as a string, so a numeric 1 in the reply also matches
                    // through getString.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        setBDatas(json);
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the list from list0..list6 (one array per order kind), newest first. In batch mode
     * the new rows come checked, as the select-all mark shows.
     */
    private void setBDatas(JSONObject json) throws JSONException {
        datas.clear();
        // THIRDS has seven entries, so all of list0..list6 must be present; a missing array throws
        // and is caught in onNext.
        for (int list = 0; list < THIRDS.length; list++) {
            JSONArray array = json.getJSONArray("list" + list);
            for (int index = 0; index < array.length(); index++) {
                JSONObject obj = array.getJSONObject(index);
                HomeOrderInfoBean bean = new HomeOrderInfoBean();
                JSONArray detail = obj.optJSONArray("detail");
                StringBuilder images = new StringBuilder();
                if (detail != null && detail.length() > 0) {
                    for (int i = 0; i < detail.length(); i++) {
                        // Pictures are joined with commas; a detail of two lines gives "p1,p2" and
                        // a count of "2".
                        images.append(i == 0 ? "" : ",").append(detail.getJSONObject(i).getString("sptp"));
                    }
                    bean.setCount(String.valueOf(detail.length()));
                } else {
                    // A group buy has no goods lines: its picture and its number of shares.
                    images.append(obj.optString("image").split(",")[0]);
                    bean.setCount(obj.optString("number"));
                }
                bean.setImages(images.toString());
                bean.setShopName(obj.getString("abbreviation"));
                bean.setMoney(obj.getString("total"));
                bean.setTime(obj.getString("time"));
                bean.setState(obj.getString("state"));
                bean.setUsestate(obj.getString("usestate"));
                bean.setPjstate(obj.getString("pjstate"));
                bean.setMoldtype(obj.getString("moldtype"));
                bean.setCondition(obj.optString("condition"));
                bean.setDeliveryfee(obj.optString("deliveryfee"));
                bean.setBusiness_uid(obj.getString("business_uid"));
                bean.setShopid(obj.optString("shopid"));
                bean.setGoodName(obj.optString("groupname"));
                bean.setOrderid(obj.getString("id"));
                // The array index becomes the order kind, for example "5" for orders from list5,
                // the group buys.
                bean.setOrderType(String.valueOf(list));
                bean.setThird(THIRDS[list]);
                // Kinds with no print kind (indexes 3, 4 and 6) are titled 自由购.
                bean.setOrderTitle(THIRDS[list] == null ? "自由购" : THIRDS[list]);
                bean.setJson(obj);
                // In batch mode each new row starts checked; outside it each starts unchecked.
                bean.setCheck(checkVisible);
                datas.add(bean);
            }
        }
        // Newest first, by the buyer list's own comparator.
        Collections.sort(datas, new CNewOrdersListFragment().new DateComparator());
        bNewOrdersListAdapter.setData(datas);
        // Recomputed after each reload, since new rows may change whether every row is checked.
        setParentCheckAll();
    }

    public boolean isAllCheck() {
        // An empty list counts as all checked, since no row is unchecked.
        for (HomeOrderInfoBean bean : datas) {
            if (!bean.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks (true) or unchecks every order.
     */
    public void notifyDataSetChanged(boolean checkAll) {
        // Only the row flags change here; checkVisible and the adapter's visibility stay as they
        // were.
        for (HomeOrderInfoBean bean : datas) {
            bean.setCheck(checkAll);
        }
        bNewOrdersListAdapter.notifyDataSetChanged();
    }

    public int getCount() {
        return datas.size();
    }

    /**
     * Enters (true) or leaves batch mode: the check marks show with every order checked, or
     * hide with none.
     */
    public void setCheckVisibleGone(boolean showCheckboxes) {
        // Remembered so the next setBDatas marks fresh rows the same way.
        checkVisible = showCheckboxes;
        for (HomeOrderInfoBean bean : datas) {
            bean.setCheck(showCheckboxes);
        }
        // Null before initView; in that case initView applies the stored flag.
        if (bNewOrdersListAdapter != null) {
            bNewOrdersListAdapter.setCheckVisible(showCheckboxes);
        }
    }

    /**
     * The checked orders.
     */
    public ArrayList<HomeOrderInfoBean> getPrintOrderIds() {
        // Keeps the list order, so the checked orders come out newest first.
        ArrayList<HomeOrderInfoBean> checked = new ArrayList<>();
        for (HomeOrderInfoBean bean : datas) {
            if (bean.isCheck()) {
                checked.add(bean);
            }
        }
        return checked;
    }

    @Override
    public void onCheckChange() {
        setParentCheckAll();
    }

    /**
     * Keeps the select-all mark of the orders tab in step with the rows.
     */
    private void setParentCheckAll() {
        // Only reported in batch mode and only when nested inside NewOrdersFragment; otherwise
        // nothing is told.
        if (checkVisible && getParentFragment() instanceof NewOrdersFragment) {
            ((NewOrdersFragment) getParentFragment()).setCheckAll(isAllCheck());
        }
    }

    @Override
    public void onOrderAction(final HomeOrderInfoBean homeOrderInfoBean, final String action) {
        // The action text is both the question and the later request choice, for example "是否发货？"
        // for shipping.
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否" + action + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        postAction(homeOrderInfoBean, action);
                    }
                }).show();
    }

    /**
     * Cancels (BTHIRD_CANCLE_ORDERS), ships (BTHIRD_BSEND_GOODS) or confirms the pickup or receipt
     * (B_RECEIVEGOOD) of one order, then reloads the list.
     */
    private void postAction(final HomeOrderInfoBean homeOrderInfoBean, final String action) {
        String url;
        // Any action other than these two, such as a pickup or receipt confirmation, goes to
        // B_RECEIVEGOOD.
        if ("取消订单".equals(action)) {
            url = ApiConfig.BTHIRD_CANCLE_ORDERS;
        } else if ("发货".equals(action)) {
            url = ApiConfig.BTHIRD_BSEND_GOODS;
        } else {
            url = ApiConfig.B_RECEIVEGOOD;
        }
        // The loading dialog shows when the chain is subscribed, before the request runs on the io
        // scheduler.
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("tok", preferenceConfig.getToken());
                    params.put("orderid", homeOrderInfoBean.getOrderid());
                    // The same order id is sent as both orderid and settlementid, so a single
                    // parameter set serves all three endpoints.
                    params.put("settlementid", homeOrderInfoBean.getOrderid());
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
                        showToast(String.format("%s成功！", action));
                        // Reloads the list through the refresh listener so the changed state of
                        // the order shows.
                        swipeToLoadLayout.setRefreshing(true);
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    } else {
                        // A null reply means the request or parsing failed, so a generic failure
                        // toast is shown instead of "err".
                        showToast(String.format("%s失败！", action));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
