/*
 * Shows a shop's "mine" tab: the fixed shop name and place, the favourite and footprint counts,
 * and the first page of browsing history. Taps lead to the favourites page, a goods detail, or a
 * confirmed clear. Every request goes through post, which adds uid, page "1" and the subclass's
 * shop parameters, runs the call on an I/O thread, and hands a reply with sta "1" to a callback on
 * the main thread. getCollectionHistoryNum runs when data is first loaded, whenever the tab is
 * shown again, and after a clear. It fires the counts and history requests independently, so
 * either may arrive first. The history list is owned here and read by both HistoryAdapter and the
 * item click handler.
 */
package com.evdevan.makerspace.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.university.universityofmicro.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 店铺的"我的"标签（校园超市、大鹏、第三方店铺共用）：店铺名和地址，收藏数和足迹数，
 * 我的收藏入口，最近的浏览记录（点开商品详情，可清空）。子类给出接口、店铺参数和要打开的页面。
 */
public abstract class BaseShopMineFragment extends BaseFragment {

    private TextView tv_shop_name, tv_place, tv_collection_num, tv_history_num, tv_clear, tv_no_history;
    private View ll_collection, rr_collection;
    private ListView lv_history;
    /**
     * Filled only by the history callback and replaced whole each time; HistoryAdapter and the
     * click handler both index into it, so their positions stay in step.
     */
    private ArrayList<GoodsBean> histories = new ArrayList<>();
    private HistoryAdapter historyAdapter;

    /**
     * 收藏数和浏览记录数（返回 collectionnum, browsenum）
     */
    protected abstract String getNumUrl();

    /**
     * 浏览记录（返回 list）
     */
    protected abstract String getHistoryUrl();

    /**
     * Posted with the same uid, page and shop parameters as the other requests; only sta "1" in
     * the reply is checked.
     */
    protected abstract String getClearHistoryUrl();

    /**
     * 放入本店的参数（business_uid / shopid）
     */
    protected abstract void putShopParams(Map<String, String> params);

    /**
     * Read once in initView; a different value shows only when the view is built again.
     */
    protected abstract String getShopName();

    protected abstract String getPlace();

    /**
     * 我的收藏页
     */
    protected abstract Class<?> getCollectionClass();

    /**
     * 商品详情页（"orderid" = 商品 id）
     */
    protected abstract Class<?> getGoodsDetailClass();

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_base_shop_mine, null);
    }

    @Override
    protected void initView(View view) {
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        setMiddleTitle("我的");
        tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
        tv_place = (TextView) view.findViewById(R.id.tv_place);
        tv_collection_num = (TextView) view.findViewById(R.id.tv_collection_num);
        tv_history_num = (TextView) view.findViewById(R.id.tv_history_num);
        tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tv_no_history = (TextView) view.findViewById(R.id.tv_no_history);
        ll_collection = view.findViewById(R.id.ll_collection);
        rr_collection = view.findViewById(R.id.rr_collection);
        lv_history = (ListView) view.findViewById(R.id.lv_history);
        // The adapter exists before any request is sent, so the history callback can always notify
        // it.
        historyAdapter = new HistoryAdapter();
        lv_history.setAdapter(historyAdapter);
        tv_shop_name.setText(getShopName());
        tv_place.setText(getPlace());
    }

    @Override
    protected void initData() {
        getCollectionHistoryNum();
    }

    /**
     * 切到本标签时重新取数量和浏览记录（其他标签里浏览过的商品这时才显示）
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to visible reloads; hiding the tab sends no request.
        if (!hidden) {
            getCollectionHistoryNum();
        }
    }

    @Override
    protected void initLisener() {
        ll_collection.setOnClickListener(this);
        rr_collection.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), getGoodsDetailClass());
                // The row position indexes histories directly, which holds because no header views
                // are added to this list.
                intent.putExtra("orderid", histories.get(i).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both collection views open the same page.
            case R.id.ll_collection:
            case R.id.rr_collection:
                startActivity(new Intent(getActivity(), getCollectionClass()));
                break;
            case R.id.tv_clear:
                // With an empty list there is no dialog and no request, only a toast.
                if (histories.size() == 0) {
                    showToast("暂无浏览记录");
                    return;
                }
                // The clear runs only from the positive button; the negative button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(getActivity()).setMessage("清空浏览记录？").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearHistory();
                            }
                        }).show();
                break;
        }
    }

    /**
     * 重新取收藏数、足迹数和浏览记录（收藏页、商品详情在收藏或浏览变化后调用）
     */
    public void getCollectionHistoryNum() {
        // Each count falls back to "0" when its key is missing, and failures here stay silent
        // because showDialog is false.
        post(getNumUrl(), false, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject json) {
                tv_collection_num.setText(json.optString("collectionnum", "0"));
                tv_history_num.setText(json.optString("browsenum", "0"));
            }
        });
        post(getHistoryUrl(), false, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject json) {
                try {
                    // A missing "list" throws and is printed, which leaves the old history on
                    // screen. A present but empty array clears the list and shows tv_no_history.
                    ArrayList<GoodsBean> list = new Gson().fromJson(json.getJSONArray("list").toString(),
                            new TypeToken<ArrayList<GoodsBean>>() {
                            }.getType());
                    histories.clear();
                    histories.addAll(list);
                    historyAdapter.notifyDataSetChanged();
                    tv_no_history.setVisibility(histories.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void clearHistory() {
        // This is the only request that shows the loading dialog, so only its failures raise a
        // toast. On success the counts and list are fetched again from the server rather than
        // emptied locally.
        post(getClearHistoryUrl(), true, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject json) {
                showToast("浏览记录已清空");
                getCollectionHistoryNum();
            }
        });
    }

    /**
     * 带 uid 和店铺参数提交；sta 为 "1" 时交给 onSuccess，否则（显示了加载框时）提示 err
     */
    private void post(String url, final boolean showDialog, final Action1<JSONObject> onSuccess) {
        // doOnSubscribe shows the dialog at subscribe time. dismissDialog is called on every
        // terminal path, including for requests that never showed a dialog.
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (showDialog) {
                    showLoadDialog();
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    // page is fixed at "1", so the history shows only the first page the server
                    // returns.
                    params.put("page", "1");
                    // Shop parameters go in last, so they would replace uid or page if they used
                    // those keys.
                    putShopParams(params);
                    json = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    // Network or parse failures leave json null, and onNext treats null as a
                    // failure.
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
                dismissDialog();
                try {
                    // Without the dialog, a failure is dropped with no notice. With it, a null
                    // json gives err_net and any other reply shows the server's "err" text.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        onSuccess.call(json);
                    } else if (showDialog) {
                        showToast(json == null ? getString(R.string.err_net) : json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 浏览过的商品：图片、名称、分类、价格（收藏列表的同一行样式，不带选择和购物车）
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The checkbox and cart icon are hidden only when a row is first inflated; recycled
            // rows stay hidden because nothing here shows them again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_collection_good, null);
                convertView.findViewById(R.id.cb_good).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_cart).setVisibility(View.GONE);
            }
            GoodsBean goodsBean = histories.get(position);
            Glide.with(App.getAppContext()).load("http://" + goodsBean.getSptp())
                    .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                    .into((ImageView) convertView.findViewById(R.id.iv_icon));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(goodsBean.getSpmc());
            ((TextView) convertView.findViewById(R.id.tv_type)).setText(goodsBean.getYjfl());
            ((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + goodsBean.getPrice());
            return convertView;
        }
    }
}
