/*
 * Lists one type of a shop's free-purchase orders with paging. Pull-to-refresh calls getOrders(0)
 * for page 1, load-more calls getOrders(1) for the next page, and both post uid, shop id, type and
 * page on an I/O thread. The page counter moves before each request and steps back when a
 * load-more reply is not sta "1". The shared orderList is cleared only on refresh, then new orders
 * are appended and handed to the adapter. Both the first load and the reload after a detail
 * returns RESULT_OK come from switching the refresh indicator on. Subclasses can change the list
 * URL, the shop and the detail page.
 */
package com.evdevan.makerspace.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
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
 * 自由购订单的一页（DaPengFreeCartOrdersActivity 的一个标签）：本店的自由购订单，按类型筛选
 * （0 全部、1 待付款、3 待评价、4 已取消），下拉刷新、上拉加载更多，点击打开订单详情。
 * 列表接口、店铺和详情页由 getListUrl / getShopId / getDetailClass 给出，另一家市集的订单页可覆盖它们。
 */
public class DaPengFreeOrderFragment extends BaseFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private FreeOrderAdapter adapter;
    private ArrayList<OrderMarketBean> orderList = new ArrayList<>();
    /**
     * Page last asked for; it starts at 1 and is moved by getOrders before each request.
     */
    private int currentPage = 1;
    /**
     * The list type sent to the server: 0, 1, 3 or 4.
     */
    private int state;

    public static DaPengFreeOrderFragment newInstance(int state) {
        DaPengFreeOrderFragment fragment = new DaPengFreeOrderFragment();
        Bundle args = new Bundle();
        // Stored under "agrs1", the same key initIntent reads back into state.
        args.putInt("agrs1", state);
        fragment.setArguments(args);
        return fragment;
    }

    protected String getListUrl() {
        return ApiConfig.DAPENG_FREE_MARKET_ORDER_LIST;
    }

    protected String getShopId() {
        // By default reads the activity's static shop id when each request is built, on the I/O
        // thread.
        return DapengMarketActivity.shopId;
    }

    protected Class<?> getDetailClass() {
        return DaPengFreeOrderDetailActivity.class;
    }

    @Override
    protected void initIntent() {
        // Reading the argument here requires the fragment to have been made through newInstance.
        state = getArguments().getInt("agrs1");
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_mymarket_order, null);
    }

    @Override
    protected void initView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FreeOrderAdapter(orderList);
        swipe_target.setAdapter(adapter);
        // Switching the indicator on triggers the first getOrders(0) through the refresh listener,
        // which is why initData is empty.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getOrders(1);
            }
        });
        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener<OrderMarketBean>() {
            @Override
            public void onItemClick(View view, OrderMarketBean item) {
                Intent intent = new Intent(getActivity(), getDetailClass());
                // The order is passed whole as "data", so OrderMarketBean has to be Parcelable or
                // Serializable for putExtra to accept it.
                intent.putExtra("data", item);
                // The detail answers RESULT_OK after a cancel; the list is then reloaded.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail started with request code 1 that answers RESULT_OK reloads the list; any
        // other result leaves it as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            swipeToLoadLayout.setRefreshing(true);
        }
    }

    /**
     * ref 0: page 1 replaces the list; ref 1: the next page is appended.
     */
    private void getOrders(final int ref) {
        Observable.just(getListUrl()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // The page moves at subscribe time, before map reads it on the I/O thread. For
                // example, after pages 1 and 2 have loaded, currentPage is 2, and a load-more asks
                // for page 3.
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("shopid", getShopId());
                    map.put("type", String.valueOf(state));
                    map.put("page", String.valueOf(currentPage));
                    // A failed call or an unparseable reply leaves json null here.
                    json = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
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
                    if (json != null && "1".equals(json.getString("sta"))) {
                        ArrayList<OrderMarketBean> list = new Gson().fromJson(json.getJSONArray("list").toString(),
                                new TypeToken<ArrayList<OrderMarketBean>>() {
                                }.getType());
                        // On refresh the list is cleared so page 1 replaces the rows; on load-more
                        // the old rows are kept and the new page is appended.
                        if (ref == 0) {
                            orderList.clear();
                        }
                        orderList.addAll(list);
                        // The adapter gets the same orderList instance each time.
                        adapter.setData(orderList);
                    } else {
                        if (ref == 1) {
                            // Undoes the advance so the next load-more asks for the same page
                            // again: 3 goes back to 2, and the next try asks for 3.
                            currentPage--;
                        }
                        // A null reply gives no toast; only the indicators are cleared.
                        if (json != null) {
                            showToast(json.getString("err"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One order a row: order number, state, the goods bought, time and amount.
     */
    private static class FreeOrderAdapter extends YfListAdapter<OrderMarketBean> {

        FreeOrderAdapter(ArrayList<OrderMarketBean> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
            return new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_order, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
            return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderMarketBean bean = mData.get(position);
            DataViewHolder viewHolder = (DataViewHolder) holder;
            viewHolder.tv_code.setText(String.format("订单号：%s", bean.getSettlementno()));
            viewHolder.tv_state.setText(bean.getCondition());
            StringBuilder names = new StringBuilder();
            // Goods names are joined with "、": details named A and B give "A、B", and an order with
            // no details shows empty text.
            for (OrderMarketBean.OrderMarketDetail detail : bean.getDetail()) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(detail.getSpmc());
            }
            viewHolder.tv_name.setText(names);
            viewHolder.tv_time.setText(bean.getTime());
            // The amount shown is getCoupon with "￥" in front.
            viewHolder.tv_money.setText(String.format("￥%s", bean.getCoupon()));
        }

        private static class DataViewHolder extends RecyclerView.ViewHolder {
            TextView tv_code, tv_state, tv_name, tv_time, tv_money;

            DataViewHolder(View itemView) {
                super(itemView);
                tv_code = (TextView) itemView.findViewById(R.id.tv_code);
                tv_state = (TextView) itemView.findViewById(R.id.tv_state);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            }
        }
    }
}
