/*
 * Shows a user's prepaid cards in a RecyclerView with a header, one row per card and an empty
 * view, and lets the user bind cards to the logged-in account. A row's bind label or the header's
 * button opens a confirmation dialog. Confirming calls bindMyCard with one card id, or with the
 * comma-joined ids from getCardIds. bindMyCard posts the uid and ids on an IO thread while the
 * shared loading dialog is shown, then returns to the main thread to report the result to the
 * hosting ShowCardPasswrodActivity. Long-pressing a card number copies that card's id and password
 * to the clipboard.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.activity.ShowCardPasswrodActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.MyCardBean;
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

public class BindMyCardAdapter extends YfListAdapter<MyCardBean.ListBean> {
    /**
     * Loading dialog created once in the constructor and reused by every bindMyCard call; it is
     * shown on subscribe and dismissed on completion, on error or when the result arrives.
     */
    private Dialog dialog;
    private PreferenceConfig preferenceConfig;
    private Context context;
    /**
     * The older text-only android.text clipboard, written by the long-click handler through
     * setText.
     */
    private ClipboardManager cm;

    public BindMyCardAdapter(Context context, ArrayList<MyCardBean.ListBean> data) {
        super(data);
        dialog                  = LoadingDialog.createDialog(context);
        preferenceConfig        = new PreferenceConfig(context);
        this.context            = context;
        cm                      = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_bindmycard, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bindmycard, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The listeners below capture this row's card at bind time; when a recycled row is bound
        // again, its listeners are replaced with ones for the new card.
        final MyCardBean.ListBean listBean = mData.get(position);
        ((DataViewHolder)holder).tv_cardid.setText("卡号："+listBean.getCardnum()+"（长按复制卡号和密码）");
        ((DataViewHolder)holder).tv_cardpass.setText("密码："+listBean.getCardpwd());
        ((DataViewHolder)holder).tv_money.setText("￥"+listBean.getDenomination());
        // State "1" offers binding and "2" marks the card as bound; any other value leaves the
        // label as the row last showed it, because a recycled row keeps its old text.
        String usestate= listBean.getUsestate();
        /**卡状态 1：未绑定 2：已绑定*/
        if("1".equals(usestate)){
           ((DataViewHolder)holder).tv_bind.setText("绑定到当前的账号");
        }else if("2".equals(usestate)){
            ((DataViewHolder)holder).tv_bind.setText("已绑定");
        }
        ((DataViewHolder)holder).tv_cardid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The clipboard gets one string: the card's id, then a fixed separator, then the
                // password.
                cm.setText(listBean.getId()+"fyzc"+listBean.getCardpwd());
                T.show(context, "复制卡号和密码成功！",Toast.LENGTH_SHORT);
                // Returning false leaves the long press unconsumed, so the view's default
                // long-click handling may still run.
                return false;
            }
        });
        ((DataViewHolder)holder).tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the label differs from the text set for state "2", so
                // rows already shown as bound ignore clicks.
                if(!"已绑定".equals(((DataViewHolder)holder).tv_bind.getText().toString())){
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定当前卡绑定到当前账号，绑定后该卡将不能用于其它账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bindMyCard(listBean.getId());
                        }
                    }).setNegativeButton("取消",null).show();
                }
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
        ((HeaderViewHolder)holder).tv_bind_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定当前卡绑定到当前账号，绑定后该卡将不能用于其它账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Binds every card whose state is "1" in one request; if none qualify,
                        // getCardIds returns an empty string and that is still posted.
                        bindMyCard(getCardIds());
                    }
                }).setNegativeButton("取消",null).show();
            }
        });
    }

    private class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_cardid;
        private TextView tv_cardpass;
        private TextView tv_money;
        private TextView tv_bind;
        DataViewHolder(View itemView) {
            super(itemView);
            tv_cardid        = (TextView) itemView.findViewById(R.id.tv_cardid);
            tv_cardpass      = (TextView) itemView.findViewById(R.id.tv_cardpass);
            tv_money         = (TextView) itemView.findViewById(R.id.tv_money);
            tv_bind          = (TextView) itemView.findViewById(R.id.tv_bind);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bind_card;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_bind_card     = (TextView) itemView.findViewById(R.id.tv_bind_card);
        }
    }
    /**绑定卡到当前账号*/
    private void bindMyCard(String ids){
        final String vcardid = ids;
        // just emits the endpoint URL once. doOnSubscribe shows the dialog on the subscribing
        // thread, which is the main thread since calls come from click handlers.
        // observeOn(Schedulers.io()) then moves the post off the main thread before map runs.
        Observable.just(ApiConfig.BIND_MYCARD)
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
                        // Any failure in the post or in JSON parsing is printed and yields null,
                        // so network errors reach onNext as null rather than onError.
                        JSONObject object=null;
                        try{
                            Map<String, String> map  = new HashMap<>();
                            map.put("uid"          , preferenceConfig.getUid());
                            map.put("vcardid"      , vcardid);
                            String string          = OkHttpClientManager.post(s, map);
                            object                 = new JSONObject(string);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return object;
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
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // A null result shows the network-failure toast and sta "1" counts as
                            // success; any other sta ends without a message, and a missing sta key
                            // throws JSONException, which is caught below.
                            dialog.dismiss();
                            if (json != null) {
                                // The cast needs the adapter's context to be a
                                // ShowCardPasswrodActivity; otherwise the ClassCastException is
                                // caught and printed.
                                if("1".equals(json.getString("sta"))){
                                    //绑定成功
                                    ((ShowCardPasswrodActivity)context).getPayNoBind(0);
                                }
                            } else {
                                T.show(context, "绑定失败，请检查网络后重试", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Joins the ids of cards in state "1" with commas. For example, states "1", "2", "1" with ids
     * 7, 8, 9 give "7,9". An empty or fully bound list gives "".
     */
    public String getCardIds(){
        StringBuilder cardIds=new StringBuilder();
        for (int i = 0; i <mData.size() ; i++) {
            MyCardBean.ListBean listBean = mData.get(i);
            /**卡状态 1：未绑定 2：已绑定*/
            if("1".equals(listBean.getUsestate())){
                cardIds.append(listBean.getId()+",");
            }
        }
        // Drops the trailing comma the loop leaves, so "7,9," becomes "7,9".
        if(cardIds.toString().endsWith(",")){
            cardIds = new StringBuilder(cardIds.substring(0, cardIds.length() - 1));
        }
        return cardIds.toString();
    }

}
