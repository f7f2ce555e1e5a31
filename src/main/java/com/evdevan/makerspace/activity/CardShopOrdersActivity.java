/*
 * Lists the signed-in user's shopping-card orders in a pull-to-refresh list and lets an unpaid one
 * be cancelled or sent to the cashier. The only way a load starts is through the refresh layout.
 * initLisener registers getCardOrders as its refresh listener and then sets it refreshing, and
 * onRestart and a successful cancel set it refreshing again. Each request posts the uid and token
 * from preferenceConfig on the io scheduler. The reply is parsed as JSON and handled on the main
 * thread, with the subscription bound to the activity lifecycle. A reply whose "sta" is "1" counts
 * as success; any other reply carries its message in "err".
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.WrapContentLinearLayoutManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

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

/**
 * 购物卡订单: the user's shopping-card orders (GET_CARD_ORDER_LIST). An unpaid order can be
 * cancelled (CANCLE_CARD_ORDER) or paid at the cashier (TYPE "card"); the list reloads on return.
 */
public class CardShopOrdersActivity extends BaseActivity {

    /**
     * getCardOrders is called only from this layout's refresh listener, so setting it refreshing
     * is how every reload here is started.
     */
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Created empty in initView; its rows are replaced wholesale by setData after each successful
     * load.
     */
    private CardOrderAdapter cardOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain swipeToLoadLayout and swipe_target, which initView looks up by
        // id.
        setContentView(R.layout.fragment_neworders_list);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("购物卡订单");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView mRecyclerView = (YfListRecyclerView) findViewById(R.id.swipe_target);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Starts with no rows; data reaches the adapter only through setData in getCardOrders.
        cardOrderAdapter = new CardOrderAdapter(new ArrayList<JSONObject>());
        mRecyclerView.setAdapter(cardOrderAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCardOrders();
            }
        });
        // The listener is registered first so that this initial refresh reaches getCardOrders.
        swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * Back from the cashier the paid order shows its new state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after the activity has been stopped, so returning from the cashier
        // reloads the list, while a dialog shown over this screen does not.
        swipeToLoadLayout.setRefreshing(true);
    }

    private void getCardOrders() {
        // The URL is wrapped in just() so that the post runs inside map on the io scheduler;
        // bindToLifecycle ends the subscription together with this activity.
        Observable.just(ApiConfig.GET_CARD_ORDER_LIST).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("tok", preferenceConfig.getToken());
                    // Any failure, network or parsing, is caught here and becomes a null result,
                    // so onNext receives null and shows the network toast instead of onError
                    // running.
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
                // Only stops the spinner; no message is shown on this path.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    swipeToLoadLayout.setRefreshing(false);
                    // getString throws if "sta" or "err" is absent; the catch below swallows that
                    // after the spinner has already stopped.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        JSONArray list = json.getJSONArray("list");
                        ArrayList<JSONObject> orders = new ArrayList<>();
                        // Newest first.
                        for (int i = list.length() - 1; i >= 0; i--) {
                            // Walks the server's array from the end, so a reply list [a, b, c] is
                            // shown as c, b, a.
                            orders.add(list.getJSONObject(i));
                        }
                        cardOrderAdapter.setData(orders);
                    } else if (json != null) {
                        // A failed reply shows the server's own "err" text.
                        showToast(json.getString("err"));
                    } else {
                        // A null json means the post or its parsing failed inside map.
                        showToast("获取购物卡订单失败，请检查网络");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the confirm button calls cancleOrder; the negative button has a null listener and just
     * closes the dialog.
     */
    private void alertCancleOrderDialog(final String orderid) {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancleOrder(orderid);
                    }
                }).show();
    }

    /**
     * Posts uid, token and the order id, showing the load dialog on subscribe. The dialog is
     * dismissed on completion, error and result, so every path closes it.
     */
    private void cancleOrder(final String orderid) {
        Observable.just(ApiConfig.CANCLE_CARD_ORDER).doOnSubscribe(new Action0() {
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
                    params.put("orderid", orderid);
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
                        showToast("取消订单成功");
                        // A successful cancel reloads through the refresh listener, so the order
                        // comes back as cancelled with its buttons hidden.
                        swipeToLoadLayout.setRefreshing(true);
                    } else if (json != null) {
                        showToast(json.getString("err"));
                    } else {
                        showToast("取消订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The order rows: card value and count, time, total and state ("1" unpaid, "2" paid, "4"
     * cancelled); only an unpaid order has buttons.
     */
    private class CardOrderAdapter extends YfListAdapter<JSONObject> {

        CardOrderAdapter(ArrayList<JSONObject> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
            // Data rows inflate item_card_order; the empty holder below inflates empty_view.
            return new ViewHolder(View.inflate(CardShopOrdersActivity.this, R.layout.item_card_order, null));
        }

        @Override
        public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
            return new YfSimpleViewHolder(View.inflate(CardShopOrdersActivity.this, R.layout.empty_view, null));
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Fields are read with optString, so a missing key shows as an empty string instead of
            // throwing.
            final JSONObject order = mData.get(position);
            final String state = order.optString("state");
            viewHolder.tv_card_name.setText(String.format("电子购物卡 面值%s元", order.optString("denomination")));
            viewHolder.tv_time.setText("下单时间：" + order.optString("time"));
            viewHolder.tv_count.setText(String.format("共%s张", order.optString("number")));
            viewHolder.tv_allprice.setText(String.format("￥%s", order.optString("total")));
            // Any state other than "1" or "4", unknown values included, is shown as paid.
            viewHolder.tv_state.setText("1".equals(state) ? "待付款" : "4".equals(state) ? "已取消" : "已付款");
            // Set on every bind because row views are recycled; otherwise a reused view could keep
            // the previous order's buttons.
            viewHolder.ll_buttons.setVisibility("1".equals(state) ? View.VISIBLE : View.GONE);
            // Listeners are reattached on each bind so they capture this row's order, not the
            // order the view held before.
            viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCancleOrderDialog(order.optString("id"));
                }
            });
            viewHolder.tv_gopay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CardShopOrdersActivity.this, WXPayEntryActivity.class);
                    intent.putExtra(CommonString.TYPE, "card");
                    intent.putExtra("orderid", order.optString("id"));
                    // The amount due is parsed from the "due" string into a float; for example
                    // "25.50" becomes 25.5.
                    intent.putExtra("data", Float.parseFloat(order.optString("due")));
                    startActivity(intent);
                }
            });
        }

        /**
         * Finds the row's views once, when the row is created, so binding does not search the view
         * tree again.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tv_card_name;
            private final TextView tv_state;
            private final TextView tv_time;
            private final TextView tv_count;
            private final TextView tv_allprice;
            private final View ll_buttons;
            private final View tv_cancle;
            private final View tv_gopay;

            ViewHolder(View itemView) {
                super(itemView);
                tv_card_name = (TextView) itemView.findViewById(R.id.tv_card_name);
                tv_state = (TextView) itemView.findViewById(R.id.tv_state);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
                tv_allprice = (TextView) itemView.findViewById(R.id.tv_allprice);
                ll_buttons = itemView.findViewById(R.id.ll_buttons);
                tv_cancle = itemView.findViewById(R.id.tv_cancle);
                tv_gopay = itemView.findViewById(R.id.tv_gopay);
            }
        }
    }
}
