/*
 * Binds a shop detail screen whose rows come from a list of NewShopDetailBean, and each bean's
 * type picks the row kind. Type 0 is the shop header: picture banner, notice, phone, logo, main
 * business and up to six group-buy entries. Type 1 is an advert banner. Type 2 is a goods row
 * whose layout and binding depend on wstoreinfo. Taps that open other screens mostly check
 * connectivity first through checkNet. The cart button runs addCart, which posts on an IO thread
 * under the shared loading dialog and refreshes the shop activity's cart list when the request
 * succeeds.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewShopDetailBean;
import com.evdevan.makerspace.vo.ShopHeadDetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewShopDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
  private final LayoutInflater layoutInflater;
  /**
   * Each element's getType() drives getItemViewType, so the list order is the on-screen row order;
   * a null list shows zero rows.
   */
  private ArrayList<NewShopDetailBean> lists;
  private final String microshopid;
  /**
   * Shop kind flag: "2" binds type 2 rows as a single goods card, "1" binds them as a nested grid
   * of retail goods.
   */
  private String wstoreinfo;
  private final Context context;
  /**
   * One loading dialog, built once and shown and dismissed by every addCart call.
   */
  private final Dialog dialog;
  private final PreferenceConfig preferenceConfig;

  /**
   * Swaps the backing list reference and redraws every row, because item types and counts may all
   * change.
   */
  public void setLists(ArrayList<NewShopDetailBean> lists) {
    this.lists = lists;
    notifyDataSetChanged();
  }

  public NewShopDetailAdapter(Context context, ArrayList<NewShopDetailBean> lists, String wstoreinfo, String microshopid) {
    this.layoutInflater = LayoutInflater.from(context);
    this.lists = lists;
    this.microshopid = microshopid;
    this.wstoreinfo = wstoreinfo;
    this.context = context;

    dialog = LoadingDialog.createDialog(context);
    preferenceConfig = new PreferenceConfig(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    if (viewType == 0){
      viewHolder = new ViewHolder1(layoutInflater.inflate(R.layout.item_shopdetail_category1, null, false));
    }else if (viewType == 1){
      viewHolder = new ViewHolder2(layoutInflater.inflate(R.layout.item_shopdetail_category2, null, false));
    }else if (viewType == 2){
      // Both type 2 layouts use ViewHolder3, which looks up every view it might need; views
      // missing from the inflated layout come back null, hence its null check on swipe_target.
      if ("2".equals(wstoreinfo)){
        return new ViewHolder3(layoutInflater.inflate(R.layout.item_shopdetail_category4, null, false));
      }else if ("1".equals(wstoreinfo)){
        return new ViewHolder3(layoutInflater.inflate(R.layout.item_shopdetail_category3, null, false));
      }
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)){
      case 0:
        NewShopDetailBean newShopDetailBean = lists.get(position);
        ViewHolder1 viewHolder1 = (ViewHolder1) holder;
        final ShopHeadDetailBean shopHeadDetailBean = newShopDetailBean.getShopHeadDetailBean();

        //判断是否有单店宣传图
        ArrayList<UrlVo> urls = new ArrayList<>();
        // dpxc holds comma-separated picture addresses, e.g. "a.jpg,b.jpg" gives two UrlVo
        // entries, each with an empty link address.
        if (!TextUtils.isEmpty(shopHeadDetailBean.getDpxc())){
          String[] split = shopHeadDetailBean.getDpxc().split(",");
          for (String url : split){
            UrlVo urlVo = new UrlVo();
            urlVo.setContent(url);
            urlVo.setLinkaddress("");
            urls.add(urlVo);
          }
        }

        //  判断是否有公告
        if (!TextUtils.isEmpty(shopHeadDetailBean.getNotices())){
          viewHolder1.tv_notice_detail.setText(shopHeadDetailBean.getNotices());
          viewHolder1.tv_notice_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              new AlertDialog.Builder(context)
                .setTitle("公告")
                .setMessage(shopHeadDetailBean.getNotices())
                .setPositiveButton("确定", null)
                .show();
            }
          });
        }else {
          viewHolder1.tv_notice_detail.setText("商家很懒，什么也没有写");
        }

        //准备轮播图
        List<String> urlsLists = new ArrayList<>();
        for (int i=0; i<urls.size(); i++){
          urlsLists.add("http://"+urls.get(i).getContent());
        }
        viewHolder1.banner.setImages(urlsLists);
        viewHolder1.banner.start();

        //打电话
        viewHolder1.iv_phone.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            //  判断电话是否为空
            if (!TextUtils.isEmpty(shopHeadDetailBean.getTel2())){
              alertMoileDialog(shopHeadDetailBean.getTel2());
            }
          }
        });

        viewHolder1.tv_name.setText(shopHeadDetailBean.getAbbreviation());

        // Loads through the application context; the same default drawable serves as placeholder
        // and error image.
        Glide.with(App.getAppContext())
          .load("http://"+shopHeadDetailBean.getLogo())
          .error(R.drawable.defaut_bg)
          .placeholder(R.drawable.defaut_bg)
          .into(viewHolder1.iv_icon);

        viewHolder1.rating_bar.setText(String.format("主营：%s", shopHeadDetailBean.getMainbusiness()));

        //  得到新的拼团
        final ArrayList<GroupOrderBean> topNewServices = newShopDetailBean.getTopNewServices();
        // Keeps at most the first six group-buy entries, e.g. 10 entries give 6 and 4 give 4; the
        // loop still walks the whole list.
        final ArrayList<GroupOrderBean> temps  = new ArrayList<GroupOrderBean>();
        for (int i=0; i<topNewServices.size(); i++){
          if (i<6){
            temps.add(topNewServices.get(i));
          }
        }
        viewHolder1.tv_group_more.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          // The "more" link opens the full group list filtered by this adapter's microshopid, and
          // only when online.
          if (checkNet()) {
            Intent intent = new Intent(context, GroupListSearchActivity.class);
            intent.putExtra("business_uid", microshopid);
            context.startActivity(intent);
          }
          }
        });

        // A new nested adapter and layout manager are created on every bind of the header row.
        final ThirdGroupAdapter thirdGroupAdapter = new ThirdGroupAdapter(context, temps);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        viewHolder1.rv_newservice.setLayoutManager(linearLayoutManager);
        viewHolder1.rv_newservice.setAdapter(thirdGroupAdapter);

        // The new-service section is hidden when there are no group-buy entries to show.
        if (temps.size() == 0){
          viewHolder1.rr_new_service.setVisibility(View.GONE);
        }else{
          viewHolder1.rr_new_service.setVisibility(View.VISIBLE);
        }
        break;
      case 1:
        ViewHolder2 viewHolder2 = (ViewHolder2) holder;
        NewShopDetailBean newShopDetailBean1 = lists.get(position);
        //  判断是不是有销量
        boolean temp = false;
        // Scans the entire list for any type 2 row; the sales section appears only if at least one
        // goods row exists. This costs one pass over the list per bind.
        for (int i=0; i<lists.size(); i++){
          if (lists.get(i).getType() == 2){
            temp = true;
            break;
          }
        }
        if (temp){
          viewHolder2.rr_sell.setVisibility(View.VISIBLE);
        }else {
          viewHolder2.rr_sell.setVisibility(View.GONE);
        }

        final ArrayList<UrlVo> indexAdUrls = newShopDetailBean1.getNewShopAdPics();
        ArrayList<String> urlsLists1 = new ArrayList<String>();
        for (int i=0; i<indexAdUrls.size(); i++){
          urlsLists1.add("http://"+indexAdUrls.get(i).getContent());
        }
        // With no advert pictures the banner is hidden and no images or click listener are set.
        if (urlsLists1.size() == 0){
          viewHolder2.banner1.setVisibility(View.GONE);
        }else {
          viewHolder2.banner1.setVisibility(View.VISIBLE);
          viewHolder2.banner1.setImages(urlsLists1);
          viewHolder2.banner1.start();
          viewHolder2.banner1.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
              UrlVo urlVo = indexAdUrls.get(position);
              if (!TextUtils.isEmpty(urlVo.getContent())){
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", urlVo.getContent());
                context.startActivity(intent);
              }
            }
          });
        }

        break;
      case 2:
        ViewHolder3 viewHolder3 = (ViewHolder3) holder;

        NewShopDetailBean newShopDetailBean2 = lists.get(position);
        //  按店铺类型区分
        if ("2".equals(wstoreinfo)){
          final SchoolHomeItemBean schoolHomeItemBean = newShopDetailBean2.getSchoolHomeItemBean();
          Glide.with(App.getAppContext())
            .load("http://"+schoolHomeItemBean.getSptp())
            .error(R.drawable.defaut_bg)
            .placeholder(R.drawable.defaut_bg)
            .into(viewHolder3.iv_group_icon);

          viewHolder3.tv_title.setText(schoolHomeItemBean.getSpmc());

          // The cart icon adds one unit of this goods item. Unlike the row taps, it does not call
          // checkNet first.
          viewHolder3.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              addCart(schoolHomeItemBean.getId());
            }
          });

          // Price shown as yuan sign plus raw value, e.g. "12.5" becomes "￥12.5".
          viewHolder3.tv_tuan_price.setText(String.format("￥%s", schoolHomeItemBean.getPrice()));

          viewHolder3.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(context, ThirdGoodsDetailAct.class);
              // The goods id is passed under the "orderid" key, which ThirdGoodsDetailAct reads.
              intent.putExtra("orderid", schoolHomeItemBean.getId());
              context.startActivity(intent);
            }
          });
        }else if ("1".equals(wstoreinfo)) {
          // The nested grid (three columns, set in ViewHolder3) shows the retail goods list, and a
          // new adapter is made on each bind.
          final ThirdHomeGoodsAdapter goodsAdapter = new ThirdHomeGoodsAdapter(context,
            newShopDetailBean2.getRetails());
          viewHolder3.swipe_target.setAdapter(goodsAdapter);
          goodsAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
              // checkNet already shows its own toast when offline, so this branch shows nothing more.
              if (!checkNet()){
              }else {
                // Items in the nested list are SchoolHomeItemBean, so the click object is cast to
                // that type.
                SchoolHomeItemBean itemBean = (SchoolHomeItemBean) obj;
                Intent intent = new Intent(context, ThirdGoodsDetailAct.class);
                intent.putExtra("orderid", itemBean.getId());
                context.startActivity(intent);
              }
            }
          });
        }


        break;
    }
  }

  /**
   * Posts one add-to-cart request for the given goods id. The dialog shows on subscribe, the
   * request runs on an IO thread, and the result is handled back on the main thread.
   */
  private void addCart(final String orderId){
    Observable
      .just(ApiConfig.URL_THIRD_ADDTOCAR)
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
          JSONObject jsonObject = null;
          try {
            //构建参数
            HashMap<String , String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            map.put("num", "1");
            map.put("retailid", orderId);
            // The business id comes from ThirdShopMainActivity's static field, not from this
            // adapter's microshopid.
            map.put("business_uid", ThirdShopMainActivity.businessUid);
            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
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
          // Each terminal callback dismisses the dialog so it does not stay visible after an
          // error.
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
            // Success needs a non-null response with sta equal to "1"; any other outcome shows no
            // message.
            if(json != null){
              String sta = json.getString("sta");
              if("1".equals(sta)){
                // Refreshes the cart through the static activity reference only when it is set.
                if (ThirdShopMainActivity.activity != null) {
                  ThirdShopMainActivity.activity.getCartList();
                }
                T.show(context, "加入购物车成功", 0);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
  }

  /**
   * Returns the current connectivity, and when offline also shows the net_not_use string as a
   * toast.
   */
  private boolean checkNet(){
    boolean isNet;
    if (NetworkUtils.isConnected()) {
      isNet = true;
    }else {
      isNet = false;
      T.show(context, context.getString(R.string.net_not_use), 0);
    }
    return isNet;
  }

  @Override
  public int getItemCount() {
    // Guards against a null list, which setLists or the constructor may supply.
    return lists == null ? 0 :lists.size();
  }

  /**
   * Asks before dialling. ACTION_DIAL opens the dialer with the number filled in, e.g.
   * "tel:12345", and leaves the call to the user.
   */
  private void alertMoileDialog(final String mobile){
    if (TextUtils.isEmpty(mobile)) {
      T.showShort(App.context, "拨打电话为空！");
      return;
    }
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
          Intent intent = new Intent(Intent.ACTION_DIAL);
          Uri data = Uri.parse("tel:" + mobile);
          intent.setData(data);
          context.startActivity(intent);
        }
      })
      .show();

  }

  @Override
  public int getItemViewType(int position) {
    // The bean's type, expected as 0, 1 or 2, is returned unchanged as the view type.
    return lists.get(position).getType();
  }

  /**
   * Caches the header row's views once per inflation so binds avoid repeated lookups.
   */
  private class ViewHolder1 extends RecyclerView.ViewHolder{

    private final YfListRecyclerView rv_newservice;
    private final RelativeLayout rr_notices;
    private final ImageView iv_icon;
    private final TextView tv_group_more;
    private final TextView tv_name;
    private final Banner banner;
    private final TextView tv_notice_detail;
    private final TextView rating_bar;
    private final ImageView iv_phone;
    private final RelativeLayout rr_new_service;

    ViewHolder1(View itemView) {
      super(itemView);

      rv_newservice = (YfListRecyclerView) itemView.findViewById(R.id.rv_newservice);
      rr_notices = (RelativeLayout) itemView.findViewById(R.id.rr_notices);
      iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
      tv_group_more = (TextView) itemView.findViewById(R.id.tv_group_more);
      tv_name = (TextView) itemView.findViewById(R.id.tv_name);
      tv_notice_detail = (TextView) itemView.findViewById(R.id.tv_notice_detail);
      rating_bar = (TextView) itemView.findViewById(R.id.rating_bar);
      iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
      banner = (Banner) itemView.findViewById(R.id.banner);
      // The banner's Glide loader is set once here, so each bind only supplies URLs and restarts
      // it.
      banner.setImageLoader(new GlideImageLoader());
      rr_new_service = (RelativeLayout) itemView.findViewById(R.id.rr_new_service);
    }

  }

  /**
   * Holds the advert banner and the sales section that onBindViewHolder toggles by list content.
   */
  private class ViewHolder2 extends RecyclerView.ViewHolder{

    private final Banner banner1;
    private final RelativeLayout rr_sell;

    ViewHolder2(View itemView) {
      super(itemView);

      banner1 = (Banner) itemView.findViewById(R.id.banner1);
      rr_sell = (RelativeLayout) itemView.findViewById(R.id.rr_sell);
      banner1.setImageLoader(new GlideImageLoader());
    }
  }

  /**
   * Serves both goods layouts, so some of its view fields may be null depending on which layout
   * was inflated.
   */
  private class ViewHolder3 extends RecyclerView.ViewHolder {

    private final ImageView iv_cart;
    private final ImageView iv_group_icon;
    private final RecyclerView swipe_target;
    private final TextView tv_title;
    private final TextView tv_tuan_price;

    ViewHolder3(View itemView) {
      super(itemView);

      swipe_target = (RecyclerView) itemView.findViewById(R.id.swipe_target);
      // swipe_target exists only in the grid layout, so it is set up only when found, as a
      // fixed-size three-column grid.
      if (swipe_target != null) {
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new GridLayoutManager(App.getAppContext(),3));
      }
      iv_cart = (ImageView) itemView.findViewById(R.id.iv_cart);
      iv_group_icon = (ImageView) itemView.findViewById(R.id.iv_group_icon);
      tv_title = (TextView) itemView.findViewById(R.id.tv_title);
      tv_tuan_price = (TextView) itemView.findViewById(R.id.tv_tuan_price);
    }
  }
}
