/*
 * Shows a RecyclerView list of BusinessBean types, each with its name and logo. Tapping one posts
 * its name to the server to fetch that type's sub-types, then opens CommonSubmitAct with the
 * tapped type's id, its name and the fetched list. Binding attaches a click listener to each row,
 * and the listener calls getSecondClass. getSecondClass shows the shared loading dialog, runs the
 * post on an IO thread and handles the reply on the main thread. The one LoadingDialog built in
 * the constructor is shown and dismissed by every request from this adapter, so overlapping taps
 * share it.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.activity.CommonSubmitAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectDemandTypeAdapter extends RecyclerView.Adapter {


    /**
     * Used both to inflate item views and to start CommonSubmitAct.
     */
    private final Context context;
    private List<BusinessBean> lists;
    /**
     * Built once from the constructor's context and reused by every request from this adapter.
     */
    private final Dialog dialog;



    public SelectDemandTypeAdapter(Context context, List<BusinessBean> lists) {
        this.context = context;
        this.lists = lists;

        this.dialog = LoadingDialog.createDialog(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout parameters declared on the item layout's
        // root, so the layout manager's default ones apply instead.
        View view=View.inflate(context,R.layout.item_demand_type,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder  viewHolder= (ViewHolder) holder;
        // The listener below captures this bean rather than the position, so a tap acts on the
        // item as it was at bind time.
        final BusinessBean businessBean = lists.get(position);

        viewHolder.tv_typename.setText(businessBean.getDmnr());

        // Loaded with the application context, so the request is not tied to the lifecycle of the
        // adapter's context. The logo path is appended to a fixed host prefix, and String.concat
        // throws NullPointerException if getLogo returns null.
        Glide.with(App.getAppContext()).load("http://jk.example/".concat(businessBean.getLogo())).into(viewHolder.iv_icon);

        viewHolder.rr_item_demand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSecondClass(businessBean);

            }
        });

    }

    /**
     * Posts the tapped type to GET_SECOND_CLASS. CommonSubmitAct opens only when the reply's "sta"
     * is "1", and it gets the parsed "result" array. A network or parse failure of the post closes
     * the dialog and shows a toast; any other reply or a later parse failure just closes it.
     */
    private void  getSecondClass(final BusinessBean businessBean) {
             // The emitted value is the endpoint URL itself. doOnSubscribe shows the dialog on the
             // subscribing thread, which is the main thread when the call comes from a click.
             Observable.just(ApiConfig.GET_SECOND_CLASS)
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
                        // Stays null when the post or the JSON parsing throws. onNext reports null
                        // as a failure.
                        JSONObject jsonObject=null;
                        try {
                            Map<String,String> map=new HashMap<String,String>();
                            // The tapped type's display name is sent as the yjfl parameter.
                            map.put("yjfl",businessBean.getDmnr());
                            jsonObject=new JSONObject(OkHttpClientManager.post(s,map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Closes the dialog when the stream ends, after onNext has run.
                        dialog.dismiss();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes the dialog if the stream fails. map and onNext catch their own
                        // exceptions, so their failures never arrive here.
                        dialog.dismiss();

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dialog.dismiss();
                            if (jsonObject!=null){
                                if ("1".equals(jsonObject.getString("sta"))){
                                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                                    // TypeToken keeps the generic element type, so Gson builds
                                    // BusinessBean objects rather than maps. Gson's default List
                                    // implementation is ArrayList, which matches the declared
                                    // variable.
                                    Type type = new TypeToken<List<BusinessBean>>() {}.getType();
                                    Gson gson=new Gson();
                                    ArrayList<BusinessBean> businessBeanLists= gson.fromJson(jsonArray.toString(),type);
                                    Intent intent=new Intent(context, CommonSubmitAct.class);
                                    intent.putExtra("business_id",businessBean.getId());
                                    intent.putExtra("business_title",businessBean.getDmnr());
                                    // An ArrayList resolves to the Serializable overload of
                                    // putExtra, so the beans inside are serialized along with the
                                    // intent.
                                    intent.putExtra("businessBeanLists",businessBeanLists);
                                    context.startActivity(intent);
                                }
                            } else {
                                T.showShort(context, "获取需求类型失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return  lists == null ? 0 : lists.size();
    }

     /**
      * Looks up the three views once per holder, so binding only sets their values.
      */
     private class ViewHolder extends RecyclerView.ViewHolder {
         private final View rr_item_demand;
         private final TextView  tv_typename;
         private final ImageView iv_icon;
         public ViewHolder(View itemView) {
            super(itemView);
            rr_item_demand=itemView.findViewById(R.id.rr_item_demand);
            tv_typename= (TextView) itemView.findViewById(R.id.tv_typename);
            iv_icon= (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
