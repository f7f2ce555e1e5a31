/*
 * Each tap runs openRedPack, which posts the uid and packet id on an IO thread and handles the
 * reply on the main thread, with one loading dialog shown for the call. A successful reply marks
 * the packet opened in place and starts the detail screen with the amount and logo the server
 * returned. A failed reply shows the server's err text, or a network message when there was no
 * usable reply.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.activity.RedPackDetailActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.RedPackbean;
import com.evdevan.makerspace.widget.LoadingDialog;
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
 * 我的红包: one row per red packet (shop logo and name, time, amount, opened or not). A tap opens
 * the packet through GET_REDPACK_DETAIL (an unopened one is opened, its money goes to the
 * red-packet balance) and shows it in RedPackDetailActivity.
 */
public class RedPackAdapter extends YfListAdapter<RedPackbean> {
    private Context context;
    private Dialog dialog;
    private PreferenceConfig preferenceConfig;

    public RedPackAdapter(Context context, ArrayList<RedPackbean> data) {
        super(data);
        this.context = context;
        // One dialog per adapter is reused by every tap, so the adapter needs a context that can
        // show a dialog, such as an Activity.
        dialog = LoadingDialog.createDialog(context);
        // Supplies the uid sent with each open request.
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redpack, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RedPackbean redPackbean = mData.get(position);
        DataViewHolder viewHolder = (DataViewHolder) holder;
        Glide.with(context).load("http://" + redPackbean.getBusinesslogo()).error(R.mipmap.red_pack).placeholder(R.mipmap.red_pack).into(viewHolder.iv_logo);
        viewHolder.tv_name.setText(redPackbean.getAbbreviation());
        viewHolder.tv_time.setText(redPackbean.getTime());
        viewHolder.tv_money.setText(String.format("￥%s", redPackbean.getMoney()));
        /**红包状态 1：未领取 2：已领取*/
        if ("1".equals(redPackbean.getState())) {
            // Any state other than "1" shows as opened, including an empty or unknown one.
            viewHolder.tv_state.setText("未领取");
        } else {
            viewHolder.tv_state.setText("已领取");
        }
        // redPackbean is final, so the listener acts on the packet this row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRedPack(redPackbean);
            }
        });
    }

    /**
     * 打开红包，查看详情
     */
    private void openRedPack(final RedPackbean redPackbean) {
        // The URL is the only item emitted; doOnSubscribe runs on the thread that calls subscribe,
        // here the click's main thread, so the dialog appears before any work starts.
        Observable.just(ApiConfig.GET_REDPACK_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // This runs on an IO thread because the post blocks until the server
                        // answers; any failure (network or bad JSON) is printed and yields null,
                        // which onNext reports as a network error instead of the stream ending
                        // through onError.
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("redbagid", redPackbean.getId());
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
                        // Dismissing in onCompleted and onError as well as onNext closes the
                        // dialog on every path; dismissing a dialog that is already closed does
                        // nothing.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dialog.dismiss();
                            // sta "1" is success; the reply's list object carries the money and
                            // businesslogo shown on the detail screen.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // Setting the local state to 2 and redrawing turns the row to 已领取
                                // without reloading the list.
                                redPackbean.setState("2");
                                notifyDataSetChanged();
                                Intent intent = new Intent(context, RedPackDetailActivity.class);
                                intent.putExtra("money", json.getJSONObject("list").getString("money"));
                                intent.putExtra("imagsurl", json.getJSONObject("list").getString("businesslogo"));
                                context.startActivity(intent);
                            } else if (json != null) {
                                T.showShort(context, json.getString("err"));
                            } else {
                                T.showShort(context, "网络异常，请稍后重试");
                            }
                        } catch (Exception e) {
                            // A reply missing sta, err or the list fields lands here and is only
                            // printed; the dialog is already closed by then.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class DataViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_logo;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_money;
        private TextView tv_state;

        DataViewHolder(View itemView) {
            super(itemView);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
