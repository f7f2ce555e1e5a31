/*
 * Drives a shop's home page from MarketBean entries, and each entry's getType picks the row form.
 * Type 0 is a shop header with a banner, logo, name, main business, notice and a phone button.
 * Type 1 is a titled section whose goods fill a nested three-column grid run by
 * SchoolHomeGoodsAdapter. Tapping a good checks connectivity, sends a browsing-history post in the
 * background and at once opens GoodsDetailAct with the item id. The phone button asks for
 * confirmation before it opens the dialer. The Context is used for inflating, dialogs, toasts and
 * starting activities.
 */
package com.evdevan.makerspace.market.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.vo.MarketBean;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.market.vo.SchoolHomeListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.university.universityofmicro.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SchoolHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the constructor's list by reference; changes made to it elsewhere reach the screen
     * only after the adapter is notified.
     */
    private List<MarketBean> lists;
    private LayoutInflater  layoutInflater;
    private Context context;
    /**
     * Supplies the user id sent with each browsing-history post.
     */
    private final PreferenceConfig preferenceConfig;


    public SchoolHomeAdapter(Context context,ArrayList<MarketBean> marketBeans) {
        this.context = context;
        lists  = marketBeans;
        layoutInflater = LayoutInflater.from(context);
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 have holders. The int comes from getItemViewType, which is the bean's
        // own getType.
        if(viewType ==0){
            return new ViewHolder1(layoutInflater.inflate(R.layout.item_list_categoryhome,null,false));
        }else if(viewType ==1){
            return new ViewHolder2(layoutInflater.inflate(R.layout.item_school_home,null,false));
        }else{
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean carries its own row type, so header and section rows can mix in any order in
        // one list.
        return lists.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case 0 : {
                final MarketBean homeBean1 = lists.get(position);
                ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                // The banner's image loader is set once in ViewHolder1, so each bind only supplies
                // the URLs and restarts the banner.
                viewHolder1.banner.setImages(homeBean1.getUrls());
                viewHolder1.banner.start();
                viewHolder1.tv_name.setText(homeBean1.getAbbreviation());
                viewHolder1.rating_bar.setText("主营："+homeBean1.getMainbusiness() );
                Glide.with(App.getAppContext())
                        .load("http://" +homeBean1.getLogo())
                        .dontAnimate()
                        .error(R.drawable.defaut_bg)
                        .placeholder(R.drawable.defaut_bg)
                        .into(viewHolder1.iv_icon);
                // A null or empty notice falls back to a fixed placeholder sentence, so the line
                // is never blank and never keeps text from a recycled row.
                if(!TextUtils.isEmpty(homeBean1.getNotice())){
                    viewHolder1.tv_notice_detail.setText(homeBean1.getNotice());
                }else {
                    viewHolder1.tv_notice_detail.setText("商家很懒，什么也没有写");
                }
                viewHolder1.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps do nothing when the bean has no getTel2 number.
                        if(!TextUtils.isEmpty(homeBean1.getTel2())){
                            alertMoileDialog(homeBean1.getTel2());
                        }
                    }
                });
                break;
            }
            case 1   : {
                ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                // Each type-1 row carries a SchoolHomeListVo: its getDmnr text titles the section
                // and its list feeds the grid.
                SchoolHomeListVo schoolHomeListVo = lists.get(position).getSchoolHomeListVo();
                viewHolder2.tv_typeName_itemSchoolHomea.setText(schoolHomeListVo.getDmnr());
                ArrayList<SchoolHomeItemBean> list = schoolHomeListVo.getList();
                // A new inner adapter is built on every bind, so a recycled section row always
                // shows the goods for its current position.
                SchoolHomeGoodsAdapter goodsAdapter = new SchoolHomeGoodsAdapter(context,list);
                viewHolder2.yrv_itemSchoolHome.setAdapter(goodsAdapter);
                goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object o) {
                        // checkNet already shows net_not_use when offline, so this branch shows
                        // nothing more.
                        if (!checkNet()) {
                        } else {
                            Intent intent = new Intent(context, GoodsDetailAct.class);
                            SchoolHomeItemBean itemBean = (SchoolHomeItemBean) o;
                            // The goods id is sent under the extra key "orderid".
                            intent.putExtra("orderid", itemBean.getId());
                            // The history post runs in the background and nothing waits for it, so
                            // the detail screen opens whether or not the post succeeds.
                            addBrowingHostory(itemBean.getId());
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * An empty number only shows a short toast; the phone click handler already filters empty
     * numbers before calling this.
     */
    private void alertMoileDialog(final String  mobile){
        if(TextUtils.isEmpty(mobile)){
            T.showShort(App.context,"拨打电话为空！");
        }else{
            new AlertDialog.Builder(context)
                    .setTitle("拨打电话")
                    .setMessage("是否拨打商家电话？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + mobile);
                            intent.setData(data);
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and does not throw.
        return lists == null ? 0:lists.size();
    }

    class ViewHolder2 extends RecyclerView.ViewHolder{
        private  TextView  tv_typeName_itemSchoolHomea;
        private YfListRecyclerView yrv_itemSchoolHome;
        public ViewHolder2(View itemView) {
            super(itemView);
            tv_typeName_itemSchoolHomea = (TextView) itemView.findViewById(R.id.tv_typeName_itemSchoolHomea);
            yrv_itemSchoolHome          = (YfListRecyclerView) itemView.findViewById(R.id.yrv_itemSchoolHome);
            // Fixed size and the three-column grid are set once per holder; only the adapter is
            // swapped on each bind.
            yrv_itemSchoolHome.setHasFixedSize(true);
            yrv_itemSchoolHome.setLayoutManager(new GridLayoutManager(App.getAppContext(),3));
        }
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder{

        private final Banner banner;
        private final TextView tv_address;
        private final TextView tv_notice_detail;
        private final ImageView iv_icon;
        private final ImageView iv_phone;
        private final TextView tv_name;
        private final TextView rating_bar;

        public ViewHolder1(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            banner.setImageLoader(new GlideImageLoader());
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_notice_detail = (TextView) itemView.findViewById(R.id.tv_notice_detail);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rating_bar = (TextView) itemView.findViewById(R.id.rating_bar);

        }
    }

    /**
     * Posts uid and retailid to the history endpoint on an IO thread. Any exception in the request
     * is caught and becomes a null result. The subscriber ignores the result, errors and
     * completion alike, so this never reports back to the user.
     */
    private void addBrowingHostory(final String goodId) {
        String url = ApiConfig.ORDER_BROWING_HISTORY;
        Observable.just(url)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        String response = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("retailid", goodId);

                            response = OkHttpClientManager.post(s, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object response) {

                    }
                });
    }

    /**
     * Starts as true, so only a reported disconnection makes the caller skip its work.
     */
    private boolean checkNet() {
        boolean hasNet = true;
        if (!NetworkUtils.isConnected()) {
            hasNet = false;
            T.show(context, context.getString(R.string.net_not_use), 0);
        }
        return hasNet;
    }

}
