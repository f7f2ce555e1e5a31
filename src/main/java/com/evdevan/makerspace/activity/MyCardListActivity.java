/*
 * Lists the user's shopping cards in one of two modes fixed by initIntent. In select mode, taps
 * toggle cards in selectIds, and the sure button returns the chosen ids with their summed balance.
 * In manage mode, the title button binds a new card and the bought-cards row opens the unbound
 * ones. getMyCards replaces cardLists on success and recomputes the shown total. bindCard reloads
 * after a successful bind, and onRestart reloads in manage mode. selectIds outlives reloads, while
 * totals and the result count only ids still present in cardLists.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MyCardBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.Arrays;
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
 * 我的购物卡: the shopping cards bound to this account (GET_ALL_MYCARD_LIST), those of the shop
 * "bussnessuid" and those good in every shop ("" = all cards).
 * <ul>
 * <li>Opened from an order ("from"="from", request 3000) it is a multiple choice: "money" is the
 * goods total, "ids" the cards chosen before. The result "strs" holds {card ids joined by ",",
 * their balance together}; strs[0] is "" when no card is chosen.</li>
 * <li>Otherwise (我的会员卡) it also binds a card by number and password (BIND_SHOP_CARD) and opens
 * the bought cards not bound yet (ShowCardPasswrodActivity).</li>
 * </ul>
 */
public class MyCardListActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private RelativeLayout rr_bought;
    private LinearLayout ll_select;
    private TextView tv_card_money, tv_sure;
    private CardAdapter cardAdapter;
    private ArrayList<MyCardBean.ListBean> cardLists = new ArrayList<>();
    /**
     * 已选择的购物卡id
     */
    private ArrayList<String> selectIds = new ArrayList<>();
    /**
     * Shop filter sent with every list request; set to "" when the caller passes none, so the key
     * is always present.
     */
    private String bussnessuid;
    /**
     * True only when "from" is exactly "from"; it decides the title, the visible footer, tap
     * handling and the check marks.
     */
    private boolean isSelect;
    /**
     * Goods total from the order; 0 when absent, which turns off the enough-balance limit in the
     * tap handler.
     */
    private float money;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_list);
    }

    @Override
    protected void initIntent() {
        bussnessuid = getIntent().getStringExtra("bussnessuid");
        if (bussnessuid == null) {
            bussnessuid = "";
        }
        isSelect = "from".equals(getIntent().getStringExtra("from"));
        money = getIntent().getFloatExtra("money", 0f);
        String ids = getIntent().getStringExtra("ids");
        // Preselected ids arrive comma-joined, e.g. "12,15" gives two entries; an empty or missing
        // string preselects none.
        if (!TextUtils.isEmpty(ids)) {
            selectIds.addAll(Arrays.asList(ids.split(",")));
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        rr_bought = (RelativeLayout) findViewById(R.id.rr_bought);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        tv_card_money = (TextView) findViewById(R.id.tv_card_money);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        // Select mode hides the bought-cards row and shows the total and confirm bar; manage mode
        // does the opposite and adds the 绑定 title button.
        if (isSelect) {
            setMiddleTitle("选择购物卡");
            rr_bought.setVisibility(View.GONE);
            ll_select.setVisibility(View.VISIBLE);
        } else {
            setMiddleTitle("我的购物卡");
            setRight("绑定");
            rr_bought.setVisibility(View.VISIBLE);
            ll_select.setVisibility(View.GONE);
        }
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        cardAdapter = new CardAdapter(cardLists);
        swipe_target.setAdapter(cardAdapter);
        // The card list has no paging, so only pull-to-refresh is enabled.
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        // The first load uses ref 0 so the loading dialog shows; pull refreshes rely on the
        // layout's indicator instead.
        getMyCards(0);
    }

    @Override
    protected void initLisener() {
        rr_bought.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        // Pull-down reloads without the dialog (ref 1).
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCards(1);
            }
        });
        cardAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener<MyCardBean.ListBean>() {
            @Override
            public void onItemClick(View view, MyCardBean.ListBean listBean) {
                if (!isSelect) {
                    return;
                }
                // A chosen card can always be removed; a new one is added only while the chosen
                // balance is below the total. E.g. with a total of 50 and cards of 30 each, the
                // first is added (0 < 50), the second too (30 < 50), and a third is refused (60 >=
                // 50).
                if (selectIds.contains(listBean.getId())) {
                    selectIds.remove(listBean.getId());
                } else if (money > 0 && getSelectMoney() >= money) {
                    showToast("已选购物卡余额足够支付，无需再选");
                    return;
                } else {
                    selectIds.add(listBean.getId());
                }
                // The whole list is redrawn so each row's check mark follows selectIds.
                cardAdapter.notifyDataSetChanged();
                setSelectMoney();
            }
        });
        // The bind button exists only in manage mode, so its handler is set only then.
        if (!isSelect) {
            setRightClick(new OnRightClickLisener() {
                @Override
                public void rightClick() {
                    bindDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rr_bought:
                // Opens the bought-cards screen; coming back triggers onRestart, which reloads the
                // list.
                startActivity(new Intent(this, ShowCardPasswrodActivity.class));
                break;
            case R.id.tv_sure:
                // Ids are joined in list order and only for cards present in cardLists, so
                // preselected ids missing from the reloaded list drop out; with none chosen the
                // result is "".
                StringBuilder ids = new StringBuilder();
                for (MyCardBean.ListBean listBean : cardLists) {
                    if (selectIds.contains(listBean.getId())) {
                        if (ids.length() > 0) {
                            ids.append(",");
                        }
                        ids.append(listBean.getId());
                    }
                }
                // The balance is formatted with two decimals in the default locale, e.g. cards of
                // 30.5 and 20 give "50.50".
                String[] strs = new String[]{ids.toString(), String.format("%.2f", getSelectMoney())};
                Intent data = new Intent();
                data.putExtra("strs", strs);
                // A result is set only here; leaving by back sets none.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 绑定了已购买的卡后返回，刷新列表
        if (!isSelect) {
            getMyCards(1);
        }
    }

    /**
     * 已选购物卡的余额合计
     */
    private float getSelectMoney() {
        // Balances are parsed from strings, e.g. "30.00" and "12.5" sum to 42.5; selected ids no
        // longer listed add nothing.
        float sum = 0;
        for (MyCardBean.ListBean listBean : cardLists) {
            if (selectIds.contains(listBean.getId())) {
                sum += Float.parseFloat(listBean.getMoney());
            }
        }
        return sum;
    }

    private void setSelectMoney() {
        // Called after each load and each toggle, so the footer total tracks selectIds; in manage
        // mode it is updated too, though hidden.
        tv_card_money.setText(String.format("已选购物卡余额：￥%.2f", getSelectMoney()));
    }

    /**
     * 获取我的购物卡
     *
     * @param ref 0：加载（显示加载框），1：刷新
     */
    private void getMyCards(final int ref) {
        Observable.just(ApiConfig.GET_ALL_MYCARD_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Only the first load and the reload after a bind (both ref 0) show the
                        // dialog; pull refreshes use the layout's own indicator.
                        if (ref == 0) {
                            showLoadDialog();
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("bussnessuid", bussnessuid);
                            json = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both the dialog and the pull indicator are cleared on every outcome,
                        // whichever one was started.
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            swipeToLoadLayout.setRefreshing(false);
                            if (json != null && "1".equals(json.getString("sta"))) {
                                ArrayList<MyCardBean.ListBean> list = gson.fromJson(json.getJSONArray("list").toString(),
                                        new TypeToken<ArrayList<MyCardBean.ListBean>>() {
                                        }.getType());
                                // The list is replaced, not merged, and setData is passed the same
                                // cardLists object the adapter was built with.
                                cardLists.clear();
                                cardLists.addAll(list);
                                cardAdapter.setData(cardLists);
                                // Recomputed because balances may have changed or selected cards
                                // may have gone.
                                setSelectMoney();
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                showToast("获取购物卡失败，请检查网络");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void bindDialog() {
        // The dialog's fields are final locals, so the positive button reads their text when it is
        // pressed.
        View dialogview = View.inflate(this, R.layout.dialog_bind_card, null);
        final EditText et_cardnum = (EditText) dialogview.findViewById(R.id.et_cardnum);
        final EditText et_cardpwd = (EditText) dialogview.findViewById(R.id.et_cardpwd);
        new AlertDialog.Builder(this).setTitle("绑定购物卡").setView(dialogview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty fields only show a toast; the dialog still closes, since AlertDialog
                // dismisses on any button press.
                if (TextUtils.isEmpty(et_cardnum.getText().toString()) || TextUtils.isEmpty(et_cardpwd.getText().toString())) {
                    showToast("卡号和密码不能为空！");
                } else {
                    bindCard(et_cardnum.getText().toString(), et_cardpwd.getText().toString());
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 用卡号和密码绑定购物卡
     */
    private void bindCard(final String cardnum, final String cardpwd) {
        Observable.just(ApiConfig.BIND_SHOP_CARD)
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
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("cardnum", cardnum);
                            map.put("cardpwd", cardpwd);
                            json = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                                showToast("绑定成功！");
                                // After a bind the list is reloaded with the dialog (ref 0), so
                                // the new card appears.
                                getMyCards(0);
                            } else if (json != null) {
                                showToast(json.getString("err"));
                            } else {
                                showToast("绑定失败，请检查网络后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads isSelect and selectIds from the activity while binding, so notifyDataSetChanged after
     * a toggle refreshes the marks.
     */
    private class CardAdapter extends YfListAdapter<MyCardBean.ListBean> {

        CardAdapter(ArrayList<MyCardBean.ListBean> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_card, parent, false);
            return new DataViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
            return new YfSimpleViewHolder(view);
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyCardBean.ListBean listBean = mData.get(position);
            DataViewHolder viewHolder = (DataViewHolder) holder;
            // Face value and balance are shown as sent, e.g. "100" and "35.50" give "面值：100元" and
            // "余额：￥35.50".
            viewHolder.tv_face_value.setText("面值：" + listBean.getDenomination() + "元");
            viewHolder.tv_cardnum.setText("卡号：" + listBean.getCardnum());
            viewHolder.tv_money.setText("余额：￥" + listBean.getMoney());
            if (isSelect) {
                viewHolder.iv_check.setVisibility(View.VISIBLE);
                // The check icon follows selectIds, so ids passed in as preselected show as
                // checked once their cards load.
                viewHolder.iv_check.setImageResource(selectIds.contains(listBean.getId()) ? R.mipmap.radio_enable : R.mipmap.radio_defaute);
            } else {
                viewHolder.iv_check.setVisibility(View.GONE);
            }
        }

        private class DataViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_check;
            private TextView tv_face_value;
            private TextView tv_cardnum;
            private TextView tv_money;

            DataViewHolder(View itemView) {
                super(itemView);
                iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
                tv_face_value = (TextView) itemView.findViewById(R.id.tv_face_value);
                tv_cardnum = (TextView) itemView.findViewById(R.id.tv_cardnum);
                tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            }
        }
    }
}
