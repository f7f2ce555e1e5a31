/*
 * Binds a list of order summaries to a RecyclerView, with a placeholder row when the list is
 * empty. Each order row gets its text fields filled and every action button hidden. Only the
 * buttons allowed by the pair of purchase type (getMoldtype) and status text (getCondition) are
 * then shown, and click handlers are attached. The handlers branch on the string order type "0" to
 * "6". They copy row data into an OrderMarketBean and open a detail, evaluation or payment screen,
 * sometimes first writing a shop id into a static field of another activity. Cancel and confirm
 * actions go back to the host fragment through the two nested listener interfaces.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.activity.CGroupDetailActivity;
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.activity.DaPengMarketOrderDetailActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.activity.GroupEvaluateAct;
import com.evdevan.makerspace.activity.ThirdMarketOrderDetailActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.market.fragment.FreeOrderDetailActivity;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

/**
 * Rows come from mData, the list handed to the superclass constructor, read by adapter position.
 * The superclass chooses between the data and empty view holders created below.
 */
public class CNewOrdersListAdapter extends YfListAdapter<HomeOrderInfoBean> {

    /**
     * Used to inflate row layouts, build the coupon-code dialog and start every detail and payment
     * activity.
     */
    private final Context context;

    /**
     * Built from the context in the constructor and read only by isLogin.
     */
    private final PreferenceConfig preferenceConfig;

    /**
     * May be null, in which case the cancel and confirm buttons do nothing when clicked. When
     * non-null it must implement both OnCancleLisener and OnConfirmOrderLisener, since the click
     * handlers cast it to each without checking.
     */
    private final Fragment fragment;

    /**
     * The data list is passed straight to the superclass, so later changes to that list show up on
     * the next bind.
     */
    public CNewOrdersListAdapter(Context context, Fragment fragment, ArrayList<HomeOrderInfoBean> data) {
        super(data);
        this.context = context;
        this.fragment = fragment;
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Each data row inflates item_neworders_list, and DataViewHoler looks up all its views
        // once here so bind does no lookups.
        return new DataViewHoler(View.inflate(context, R.layout.item_neworders_list, null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new EmptyViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        // The no-data image is made visible again on every bind of the empty row.
        emptyViewHolder.iv_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHoler viewHolder = (DataViewHoler) holder;

        // Declared final so the anonymous click listeners below can capture this row's order. Each
        // listener therefore acts on the order bound at the time it was set.
        final HomeOrderInfoBean homeOrderInfoBean = mData.get(position);
        viewHolder.tv_companyname.setText(homeOrderInfoBean.getShopName());
        // Fills the plain text fields. For example, money "12.50" and count "3" show as "￥12.50"
        // and "共3件", and the type line reads title followed by the mold type in brackets.
        viewHolder.tv_time.setText("下单时间：" + homeOrderInfoBean.getTime());
        viewHolder.tv_allprice.setText(String.format("￥%s", homeOrderInfoBean.getMoney()));
        viewHolder.tv_count.setText(String.format("共%s件", homeOrderInfoBean.getCount()));
        viewHolder.tv_ordertype.setText(String.format("%s[%s]", homeOrderInfoBean.getOrderTitle(), homeOrderInfoBean.getMoldtype()));
        viewHolder.tv_state.setText(homeOrderInfoBean.getCondition());
        // RecyclerView reuses holders, so buttons shown for an earlier order would otherwise stay
        // visible. Hiding all seven first means a mold type that matches none of the six checks
        // below ends with no action buttons. The six checks test distinct strings, so at most one
        // of them runs.
        toDefaultGone(viewHolder);

        //自由购
        if("自由购".equals(homeOrderInfoBean.getMoldtype())) {
            // For "自由购", "待付款" shows pay and cancel, while "待评价" and "已完成" show only the QR
            // button. Any other status leaves everything hidden.
            if("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("待评价".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.VISIBLE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else{
                toDefaultGone(viewHolder);
            }
        }
        //自助结算
        if("自助结算".equals(homeOrderInfoBean.getMoldtype())) {
            // For "自助结算", only "待付款" shows anything: pay and cancel. The "待评价" and "已完成" branches
            // hide every button, the same result as the reset above.
            if("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("待评价".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else{
                toDefaultGone(viewHolder);
            }
        }
        //自由取
        if("自由取".equals(homeOrderInfoBean.getMoldtype())) {
            // For "自由取", "待付款" shows pay and cancel and "待取货" shows the take-goods button. Its
            // click reports "确认取货" to the fragment.
            if("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("待取货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else{
                toDefaultGone(viewHolder);
            }
        }
        //自由送
        if("自由送".equals(homeOrderInfoBean.getMoldtype())) {
            // For "自由送", "待付款" shows cancel and pay. The "待收货" branch hides every button, so this
            // mold type never shows the receive button.
            if("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("待收货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else{
                toDefaultGone(viewHolder);
            }
        }
        //新零售拼团
        if("新零售团购".equals(homeOrderInfoBean.getMoldtype())) {
            // For "新零售团购", "待收货" shows the receive button, which reports "确认收货". "已完成" hides all,
            // and "待付款" shows cancel and pay.
            if("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("待收货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_receivegood.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else{
                toDefaultGone(viewHolder);
            }
            // Overwrites the type line set earlier. For example, title "Milk" with mold type
            // "新零售团购" first shows "Milk[新零售团购]" and ends as "Milk[团购]".
            viewHolder.tv_ordertype.setText(String.format("%s[%s]", homeOrderInfoBean.getOrderTitle(), "团购"));
        }
        //新服务拼团
        if("新服务团购".equals(homeOrderInfoBean.getMoldtype())) {
            // For "新服务团购", "待使用" shows only the coupon-code button. "待评价" hides all, "待付款" shows
            // cancel and pay, and the type label is replaced with "团购" as for the retail group
            // type.
            if("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else if("待使用".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_group_code.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
            }else if("待评价".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_evaluate.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_receivegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
            }else{
                toDefaultGone(viewHolder);
            }
            viewHolder.tv_ordertype.setText(String.format("%s[%s]", homeOrderInfoBean.getOrderTitle(), "团购"));
        }

        // Listeners are set again on every bind, replacing those from the holder's previous order,
        // so each button always acts on the order currently shown.
        viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the adapter be used without a host fragment. A non-null
                // fragment that does not implement OnCancleLisener throws ClassCastException on
                // click.
                if (fragment != null) {
                    ((OnCancleLisener) fragment).onCancleClick(homeOrderInfoBean);
                }
            }
        });

        // Receive and take-goods share one callback and differ only in the operation string,
        // "确认收货" or "确认取货", which is how the fragment tells them apart.
        viewHolder.tv_receivegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    ((OnConfirmOrderLisener) fragment).onConfirmOrder(homeOrderInfoBean, "确认收货");
                }
            }
        });

        viewHolder.tv_takegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    ((OnConfirmOrderLisener) fragment).onConfirmOrder(homeOrderInfoBean, "确认取货");
                }
            }
        });

        viewHolder.tv_group_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the order's coupon code in a dialog. The positive button has a null
                // listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("券码：" + homeOrderInfoBean.getCode()).setPositiveButton("确定", null).show();
            }
        });

        viewHolder.tv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the order's id, state, review state, amounts and shopping-bag fields into
                // the bean passed as the "data" extra. The detail text and condition are not
                // copied here, unlike in the row click handler.
                OrderMarketBean orderMarketBean = new OrderMarketBean();
                orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                orderMarketBean.setState(homeOrderInfoBean.getState());
                orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                orderMarketBean.setShoppingbag(homeOrderInfoBean.getShoppingbag());
                orderMarketBean.setShoppingbagnum(homeOrderInfoBean.getShoppingbagnum());
                orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                Intent intent = null;
                // Order type 3 opens the own-market free order detail. Types 4 and 6 open the DaPeng
                // one and first store the shop id in the static DapengMarketActivity.shopId, which
                // keeps the id of the last order opened this way. Other types do nothing.
                if ("3".equals(homeOrderInfoBean.getOrderType())) {
                    intent = new Intent(context, FreeOrderDetailActivity.class);
                } else if ("4".equals(homeOrderInfoBean.getOrderType()) || "6".equals(homeOrderInfoBean.getOrderType())) {
                    intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                    DapengMarketActivity.shopId = homeOrderInfoBean.getShopid();
                }
                if (intent != null) {
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a per-type detail or evaluation screen. Types 1, 2 and 0 pass an
                // OrderMarketBean, and before starting they write the shop id, or for type 0 the
                // business uid, into a static field of a different activity. Types 3, 4, 6 and any
                // other value do nothing.
                if ("1".equals(homeOrderInfoBean.getOrderType())) {
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    // The static shop id is assigned before startActivity, so it holds this
                    // order's value when the detail screen is launched. It keeps that value after
                    // the screen closes.
                    SchoolMainActivity.shopId = homeOrderInfoBean.getShopid();
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    Intent intent = new Intent(context, MarketOrderDetailActivity.class);
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    DapengMarketActivity.shopId = homeOrderInfoBean.getShopid();
                    Intent intent = new Intent(context, DaPengMarketOrderDetailActivity.class);
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
                    // Group orders pass the raw order, buying and user ids as separate extras
                    // instead of a bean.
                    Intent intent = new Intent(context, GroupEvaluateAct.class);
                    intent.putExtra("orderid", homeOrderInfoBean.getOrderid());
                    intent.putExtra("buying_id", homeOrderInfoBean.getBuying_id());
                    intent.putExtra("user_id", homeOrderInfoBean.getUser_id());
                    context.startActivity(intent);
                } else if ("0".equals(homeOrderInfoBean.getOrderType())) {
                    Intent intent = new Intent(context, ThirdMarketOrderDetailActivity.class);
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    intent.putExtra("data", orderMarketBean);
                    // Assigned after the extra is added but before startActivity, so it is set by
                    // the time the activity is launched.
                    ThirdShopMainActivity.businessUid = homeOrderInfoBean.getBusiness_uid();
                    context.startActivity(intent);
                }

            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens the detail screen matching the order type. Types 3 and 4
                // use the free-order details, 1 and 2 the market details, 5 the group detail with
                // condition and distribution type, 0 the third-party details, and 6 the DaPeng
                // free-order details. Any other type does nothing.
                if ("3".equals(homeOrderInfoBean.getOrderType()) || "4".equals(homeOrderInfoBean.getOrderType())) {
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());
                    orderMarketBean.setShoppingbag(homeOrderInfoBean.getShoppingbag());
                    orderMarketBean.setShoppingbagnum(homeOrderInfoBean.getShoppingbagnum());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    Intent intent = null;
                    // The outer test already limits the type to "3" or "4", so one of these
                    // branches always assigns the intent before putExtra.
                    if ("3".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, FreeOrderDetailActivity.class);
                    } else if ("4".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                        DapengMarketActivity.shopId = homeOrderInfoBean.getShopid();
                    }
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                } else if ("1".equals(homeOrderInfoBean.getOrderType()) || "2".equals(homeOrderInfoBean.getOrderType())) {
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());
                    Intent intent = null;
                    // As with types 3 and 4, the outer test guarantees one branch assigns the
                    // intent. Type 2 also writes the DaPeng static shop id.
                    if ("1".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, MarketOrderDetailActivity.class);
                    } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, DaPengMarketOrderDetailActivity.class);
                        DapengMarketActivity.shopId = homeOrderInfoBean.getShopid();
                    }
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
                    Intent intent = new Intent(context, CGroupDetailActivity.class);
                    intent.putExtra("orderid", homeOrderInfoBean.getOrderid());
                    intent.putExtra("condition", homeOrderInfoBean.getCondition());
                    intent.putExtra("distributiontype", homeOrderInfoBean.getDistributiontype());
                    context.startActivity(intent);
                } else if ("0".equals(homeOrderInfoBean.getOrderType())) {
                    Intent intent = new Intent(context, ThirdMarketOrderDetailActivity.class);
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());
                    intent.putExtra("data", orderMarketBean);
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    context.startActivity(intent);
                } else if ("6".equals(homeOrderInfoBean.getOrderType())) {
                    // Type 6 opens the same screen as type 4 but also carries the mold type in the
                    // bean. It sets the static shop id the same way.
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());
                    orderMarketBean.setShoppingbag(homeOrderInfoBean.getShoppingbag());
                    orderMarketBean.setShoppingbagnum(homeOrderInfoBean.getShoppingbagnum());
                    orderMarketBean.setMoldtype(homeOrderInfoBean.getMoldtype());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    Intent intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                    DapengMarketActivity.shopId = homeOrderInfoBean.getShopid();
                    intent.putExtra("data", orderMarketBean);
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    context.startActivity(intent);
                }
            }
        });


        viewHolder.tv_gopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is routed by order type in getPay. A type outside "0" to "6" starts
                // nothing.
                getPay(homeOrderInfoBean);
            }
        });

        // Clears thumbnails left in a reused holder from an earlier order before adding this
        // order's images.
        viewHolder.ll_order_images.removeAllViews();

        // The limit -1 keeps trailing empty entries, which the loop then skips. For example,
        // "a.jpg,,b.jpg," splits into four entries and yields two thumbnails, and "" yields none.
        // getImages() must not be null, because split is called on it directly.
        final String[] images = homeOrderInfoBean.getImages().split(",", -1);

        for (int i = 0; i < images.length; i++) {
            if (images[i].isEmpty()) {
                continue;
            }
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext()).load("http://" + images[i]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
            viewHolder.ll_order_images.addView(view);
        }

    }

    /**
     * Hides all seven action buttons but leaves the text fields and thumbnails alone. Bind calls
     * it first and again in each fallback branch.
     */
    private void toDefaultGone(DataViewHoler viewHolder) {
        viewHolder.tv_gopay.setVisibility(View.GONE);
        viewHolder.tv_cancle.setVisibility(View.GONE);
        viewHolder.tv_takegood.setVisibility(View.GONE);
        viewHolder.tv_receivegood.setVisibility(View.GONE);
        viewHolder.tv_evaluate.setVisibility(View.GONE);
        viewHolder.tv_qrcode.setVisibility(View.GONE);
        viewHolder.tv_group_code.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the stored token equals the empty string. A null token gives false,
     * because equals is called on the literal.
     */
    public boolean isLogin() {
        String token = preferenceConfig.getToken();
        return "".equals(token);
    }

    /**
     * Starts the payment activity with three extras: an order id made of a per-type prefix from
     * CommonString plus the order id, a TYPE label, and the amount as a float in "data". Types 1,
     * 5 and 0 add the delivery fee to the money, while 2, 3, 4 and 6 send the money alone.
     */
    private void getPay(HomeOrderInfoBean homeOrderInfoBean) {
        if ("1".equals(homeOrderInfoBean.getOrderType())) {
            float deliveryfee = 0;
            try {
                // A missing or non-numeric delivery fee is logged and leaves the fee at 0 rather
                // than blocking payment. The money value has no such guard, so a non-numeric money
                // throws NumberFormatException.
                deliveryfee = Float.parseFloat(homeOrderInfoBean.getDeliveryfee());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("orderid", CommonString.LS() + homeOrderInfoBean.getOrderid());
            intent.putExtra(CommonString.TYPE, "goods");
            // For example, money "20" with delivery fee "3.5" sends 23.5. With delivery fee "" the
            // parse fails and 20.0 is sent.
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()) + deliveryfee);
            context.startActivity(intent);
        } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("orderid", CommonString.DPLS() + homeOrderInfoBean.getOrderid());
            intent.putExtra(CommonString.TYPE, "dpgoods");
            // No delivery fee is added for type 2, so the amount is the parsed money alone.
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()));
            context.startActivity(intent);
        } else if ("3".equals(homeOrderInfoBean.getOrderType())) {
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra(CommonString.TYPE, "market");
            intent.putExtra("orderid", CommonString.WRCSJS() + homeOrderInfoBean.getOrderid());
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()));
            context.startActivity(intent);
        } else if ("4".equals(homeOrderInfoBean.getOrderType()) || "6".equals(homeOrderInfoBean.getOrderType())) {
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("orderid", CommonString.DPWRCSJS() + homeOrderInfoBean.getOrderid());
            intent.putExtra(CommonString.TYPE, "dpmarket");
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()));
            context.startActivity(intent);
        } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
            float deliveryfee = 0;
            try {
                deliveryfee = Float.parseFloat(homeOrderInfoBean.getDeliveryfee());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            // Group orders, type 5, use the TG prefix and include the delivery fee, falling back
            // to 0 as above.
            intent.putExtra("orderid", CommonString.TG() + homeOrderInfoBean.getOrderid());
            intent.putExtra(CommonString.TYPE, "group");
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()) + deliveryfee);
            context.startActivity(intent);
        } else if ("0".equals(homeOrderInfoBean.getOrderType())) {
            float deliveryfee = 0;
            try {
                deliveryfee = Float.parseFloat(homeOrderInfoBean.getDeliveryfee());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            // Type 0 uses the OLS prefix and the "thirdgoods" label, and adds the delivery fee.
            intent.putExtra("orderid", CommonString.OLS() + homeOrderInfoBean.getOrderid());
            intent.putExtra(CommonString.TYPE, "thirdgoods");
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()) + deliveryfee);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the row's text fields, the seven action buttons and the thumbnail container. All are
     * looked up once in the constructor so binding reuses them.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        private final TextView tv_group_code;
        private final TextView tv_takegood;
        private final TextView tv_cancle;
        private final TextView tv_receivegood;
        private final TextView tv_state;
        private final TextView tv_gopay;
        private final TextView tv_evaluate;
        private final TextView tv_qrcode;
        private final TextView tv_ordertype;
        private final TextView tv_allprice;
        private final TextView tv_count;
        private final TextView tv_companyname;
        private final TextView tv_time;
        private final LinearLayout ll_order_images;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_group_code = (TextView) itemView.findViewById(R.id.tv_group_code);
            tv_takegood = (TextView) itemView.findViewById(R.id.tv_takegood);
            tv_cancle = (TextView) itemView.findViewById(R.id.tv_cancle);
            tv_receivegood = (TextView) itemView.findViewById(R.id.tv_receivegood);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_gopay = (TextView) itemView.findViewById(R.id.tv_gopay);
            tv_evaluate = (TextView) itemView.findViewById(R.id.tv_evaluate);
            tv_qrcode = (TextView) itemView.findViewById(R.id.tv_qrcode);
            tv_ordertype = (TextView) itemView.findViewById(R.id.tv_ordertype);
            tv_allprice = (TextView) itemView.findViewById(R.id.tv_allprice);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_companyname = (TextView) itemView.findViewById(R.id.tv_companyname);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll_order_images = (LinearLayout) itemView.findViewById(R.id.ll_order_images);
        }
    }

    /**
     * Wraps the empty_view layout. Only its no-data view is kept, for bind to make visible.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private final View iv_nodata;

        EmptyViewHolder(View itemView) {
            super(itemView);
            iv_nodata = itemView.findViewById(R.id.iv_nodata);
        }
    }

    /**
     * Implemented by the host fragment to handle a row's cancel button. It receives the whole
     * order.
     */
    public interface OnCancleLisener {
        void onCancleClick(HomeOrderInfoBean homeOrderInfoBean);
    }

    /**
     * Implemented by the host fragment for both receive and take-goods clicks. The operation
     * argument is "确认收货" or "确认取货" depending on the button.
     */
    public interface OnConfirmOrderLisener {
        void onConfirmOrder(HomeOrderInfoBean homeOrderInfoBean, String operation);
    }
}
