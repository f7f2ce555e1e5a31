/*
 * Builds the seller home as a RecyclerView of at most two fixed rows. The header shows either the
 * approved shop's figures or the review state, and for state "3" only a menu row offers publishing
 * a group buy or listing the seller's own group buys. All content comes from final constructor
 * values, so showing new data takes a new adapter. Publishing first asks the server through
 * getSelfEmp. Submitting merchant data starts a screen through the fragment, which must forward
 * the result to onActivityResult so the seller home is pulled again.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.activity.ChangeBussnessTypeActivity;
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.activity.IssueGroupAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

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
 * 卖家首页。审核通过（state "3"）时显示店铺信息、拼团数、待发货订单数、余额，以及发布拼团和我的拼团；
 * 其他状态只显示审核状态，未提交或未通过时可去提交商家资料，返回后重新拉取卖家首页。
 * json是GET_USER_STATE_INFO的完整返回，只有state "3"时才有。
 */
public class BNewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Request code of the merchant-info screen opened from the review card.
     */
    private static final int REQUEST_BUSSNESS_INFO = 2000;
    private final Context context;
    private final NewHomeFragment fragment;
    /**
     * Merchant review state. "3" means approved, and the value decides both the row count and
     * which half of the header is visible.
     */
    private final String state;
    private final String businesstype;
    /**
     * Read only when state is "3"; other states never touch it, so it may be null for them.
     */
    private final JSONObject json;
    private final PreferenceConfig preferenceConfig;
    /**
     * One loading dialog per adapter, shown around the getSelfEmp request.
     */
    private final Dialog dialog;

    /**
     * Also creates the preference reader and the loading dialog from this context, so the context
     * must be able to show a dialog.
     */
    public BNewHomeAdapter(Context context, NewHomeFragment fragment, String state, String businesstype, JSONObject json) {
        this.context = context;
        this.fragment = fragment;
        this.state = state;
        this.businesstype = businesstype;
        this.json = json;
        preferenceConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // getItemViewType returns the position, so type 0 is the header and type 1 the menu.
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_bhome_header, parent, false));
        }
        return new MenuViewHolder(inflater.inflate(R.layout.item_bhome_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            MenuViewHolder menuHolder = (MenuViewHolder) holder;
            // Listeners are set again on every bind; each one replaces the previous listener on
            // the same view.
            menuHolder.rr_issue_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only merchants with a group type may publish; the server then says whether
                    // the shop delivers (see getSelfEmp).
                    if (TextUtils.isEmpty(preferenceConfig.getGroupType())) {
                        T.showShort(context, "没有发布团购权限");
                    } else {
                        getSelfEmp();
                    }
                }
            });
            menuHolder.rr_my_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupListAct.class);
                    intent.putExtra("client", "B");
                    context.startActivity(intent);
                }
            });
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        if ("3".equals(state)) {
            holder.ll_bhome_info.setVisibility(View.VISIBLE);
            holder.ll_bhome_state.setVisibility(View.GONE);
            try {
                JSONObject user = json.getJSONObject("user");
                // optString gives "" for a missing key, so an absent or empty abbreviation falls
                // back to the nickname: abbreviation "" and nickname "Shop A" show "Shop A".
                String name = user.optString("abbreviation");
                holder.tv_bhome_name.setText(TextUtils.isEmpty(name) ? user.optString("nickname") : name);
                holder.tv_bhome_place.setText(user.optString("place"));
                holder.tv_bhome_type.setText(String.format("经营类型：%s", businesstype));
                Glide.with(App.getAppContext()).load("http://" + user.optString("photo"))
                        .transform(new CircleTransform(context))
                        .error(R.mipmap.icon_defaute_head).placeholder(R.mipmap.icon_defaute_head)
                        .into(holder.iv_bhome_head);
                // getString throws when a count is missing. The catch then leaves this field and
                // the later ones as they were, while the values set above stay.
                holder.tv_group_num.setText(json.getString("groupnum"));
                holder.tv_order_num.setText(json.getString("ordernum"));
                holder.tv_coin.setText(json.getString("coin"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Both halves are toggled in each branch because a recycled holder may be showing
            // either one.
            holder.ll_bhome_info.setVisibility(View.GONE);
            holder.ll_bhome_state.setVisibility(View.VISIBLE);
            // "2" waits for the review, so there is nothing to submit; "4" was refused and may
            // be sent again; anything else ("1", or no merchant data yet) has not been sent.
            if ("2".equals(state)) {
                holder.tv_state_tip.setText("商家资料正在审核中，审核通过后即可开店");
                holder.tv_submit_info.setVisibility(View.GONE);
            } else if ("4".equals(state)) {
                holder.tv_state_tip.setText("商家资料审核未通过，请修改后重新提交");
                holder.tv_submit_info.setText("重新提交");
                holder.tv_submit_info.setVisibility(View.VISIBLE);
            } else {
                holder.tv_state_tip.setText("您还没有提交商家资料，提交并审核通过后即可开店");
                holder.tv_submit_info.setText("提交商家资料");
                holder.tv_submit_info.setVisibility(View.VISIBLE);
            }
            // The listener is set in every non-approved state, but for "2" the button is hidden,
            // so it cannot be tapped.
            holder.tv_submit_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started through the fragment so that its onActivityResult passes the
                    // result on to this adapter.
                    Intent intent = new Intent(context, ChangeBussnessTypeActivity.class);
                    fragment.startActivityForResult(intent, REQUEST_BUSSNESS_INFO);
                }
            });
        }
    }

    /**
     * 判断是否可以发起拼团 (as MineFragment does): sta "1" opens IssueGroupAct with the shop's
     * "selfsupport" ("1" self pickup, otherwise "2").
     */
    private void getSelfEmp() {
        Observable.just(ApiConfig.GET_IS_MARKET)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Shown on the subscribing main thread. The post runs on an IO thread
                        // after observeOn(Schedulers.io()), and the result comes back on the main
                        // thread.
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject result = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // Only uid is sent with this request.
                            map.put("uid", preferenceConfig.getUid());
                            result = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown so a failed post or parse ends in onError with a toast;
                            // onNext therefore never receives null.
                            throw new RuntimeException(e);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        T.showShort(context, "网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onNext(JSONObject result) {
                        try {
                            dialog.dismiss();
                            // Any sta other than "1" shows the server's err text and opens
                            // nothing.
                            if ("1".equals(result.getString("sta"))) {
                                Intent intent = new Intent(context, IssueGroupAct.class);
                                // Only "1" maps to "1"; every other value, such as "0", maps to
                                // "2". A missing selfsupport key throws, and the catch then opens
                                // nothing, with the dialog already dismissed.
                                if ("1".equals(result.getString("selfsupport"))) {
                                    intent.putExtra("selfsupport", "1");
                                } else {
                                    intent.putExtra("selfsupport", "2");
                                }
                                context.startActivity(intent);
                            } else {
                                T.showShort(context, result.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Results of the seller home, forwarded by NewHomeFragment. After the merchant-info screen
     * the seller home is pulled again, so the new review state shows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so even a cancelled merchant-info screen triggers the
        // pull.
        if (requestCode == REQUEST_BUSSNESS_INFO) {
            fragment.pullBData(2, "1");
        }
    }

    @Override
    public int getItemCount() {
        // the menu row exists only for an approved merchant
        return "3".equals(state) ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With at most two rows the position doubles as the view type; a third row would reach
        // onCreateViewHolder with type 2 and get a menu holder.
        return position;
    }

    /**
     * Holds both halves of the header, the approved info block and the review-state block;
     * bindHeader makes exactly one of them visible.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_bhome_info;
        private final ImageView iv_bhome_head;
        private final TextView tv_bhome_name;
        private final TextView tv_bhome_place;
        private final TextView tv_bhome_type;
        private final TextView tv_group_num;
        private final TextView tv_order_num;
        private final TextView tv_coin;
        private final LinearLayout ll_bhome_state;
        private final TextView tv_state_tip;
        private final TextView tv_submit_info;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ll_bhome_info = (LinearLayout) itemView.findViewById(R.id.ll_bhome_info);
            iv_bhome_head = (ImageView) itemView.findViewById(R.id.iv_bhome_head);
            tv_bhome_name = (TextView) itemView.findViewById(R.id.tv_bhome_name);
            tv_bhome_place = (TextView) itemView.findViewById(R.id.tv_bhome_place);
            tv_bhome_type = (TextView) itemView.findViewById(R.id.tv_bhome_type);
            tv_group_num = (TextView) itemView.findViewById(R.id.tv_group_num);
            tv_order_num = (TextView) itemView.findViewById(R.id.tv_order_num);
            tv_coin = (TextView) itemView.findViewById(R.id.tv_coin);
            ll_bhome_state = (LinearLayout) itemView.findViewById(R.id.ll_bhome_state);
            tv_state_tip = (TextView) itemView.findViewById(R.id.tv_state_tip);
            tv_submit_info = (TextView) itemView.findViewById(R.id.tv_submit_info);
        }
    }

    /**
     * Menu row with the publish and my-group entries, created only when state is "3".
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rr_issue_group;
        private final RelativeLayout rr_my_group;

        MenuViewHolder(View itemView) {
            super(itemView);
            rr_issue_group = (RelativeLayout) itemView.findViewById(R.id.rr_issue_group);
            rr_my_group = (RelativeLayout) itemView.findViewById(R.id.rr_my_group);
        }
    }
}
