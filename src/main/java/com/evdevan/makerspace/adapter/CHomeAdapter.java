/*
 * Feeds a RecyclerView home screen with one header built from a HomeHeaderVo, a list of
 * MicroShopBean shop rows, and an empty-state layout for when there is no data. The header binder
 * fills up to six goods slots and six service slots, a vertically scrolling news ticker, and a
 * paged grid of business entries sorted by their numeric code. Most taps start an activity only
 * after checkNet confirms a connection. Shop rows show name, rating and image, and they show the
 * distance to the shop once setLocation has supplied a nonzero position. Business codes 12 and 13
 * start network fetches that run on an IO thread behind the shared loading dialog. One of them
 * opens a market screen and the other a searchable picker whose choices are saved to a history
 * file.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.SpannableStringUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.isoft.view.AutoScrollAdapter;
import com.isoft.view.VerticalAutoScrollView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.evdevan.makerspace.activity.CommonSubmitAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.GroupListAct;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.SearchShopActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.HomeHeaderVo;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Adapter over YfListAdapter, whose mHeaders and mData hold the header and data items. Header
 * entries must be HomeHeaderVo objects because the header binder casts them. The context given to
 * the constructor starts every activity and builds both dialogs, so it should be an Activity
 * context: the intents set no new-task flag, and AlertDialog needs a window to attach to.
 */
public class CHomeAdapter extends YfListAdapter<MicroShopBean> {


    /**
     * Loading dialog created once in the constructor and shared by getShopLists and
     * getDaPengShopLists. Each fetch shows it when its request is subscribed and dismisses it on
     * the main thread when a result, an error or completion arrives.
     */
    private final Dialog dialog;

    /**
     * Read only for the login token in the business grid click. An empty token sends the user to
     * LoginAct instead of opening the business.
     */
    private PreferenceConfig preferenceConfig;


    /**
     * pageSize sets both the number of business pages and the page offset in the grid click. It is
     * also passed to each NewGridViewAdapter, so one value keeps all three in step.
     */
    private int pageSize = 8;// 每一页展示8个


    /**
     * Index of the business page now shown. The grid click uses it to turn a page-relative
     * position into an index in the full sorted list, and the page listener uses it to know which
     * dot to dim.
     */
    private int curIndex;// 当前选中页面


    /**
     * Latitude and longitude hold 0 until setLocation is called. onBindDataViewHolder treats
     * either value being exactly 0 as no known position and hides the distance.
     */
    private double latitude;


    private double longitude;


    /**
     * One Gson instance, reused by both fetches to turn the "list" array into DaPengShopBean
     * objects.
     */
    private Gson gson = new Gson();

    /**
     * The only context the adapter keeps; it is used for every startActivity, every inflater
     * created during binding, and both kinds of dialog.
     */
    private Context context;

    /**
     * The preference reader and the loading dialog are built here, so the fetches can show the
     * dialog without creating one on each tap.
     */
    public CHomeAdapter(Context context, ArrayList<MicroShopBean> data) {

        super(data);
        this.context = context;
        preferenceConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(this.context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        // Inflating against the parent with attachToRoot false gives the view the RecyclerView's
        // layout params without adding it to the parent, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_home, parent, false);

        // HeaderViewHolder looks up every header child once here, so each bind reuses the
        // references instead of searching the tree again.
        return new HeaderViewHolder(view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {

        // One shop row per data item; DataViewHoler keeps its child views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_shop, parent, false);

        return new DataViewHoler(view);
    }


    /**
     * 空数据布局
     */
    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {

        // The empty layout binds no data, so the base class's plain YfSimpleViewHolder is enough.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void setData(ArrayList<MicroShopBean> data) {

        // Delegates to the base class unchanged, so replacing the data behaves exactly as it does
        // in YfListAdapter.
        super.setData(data);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        super.onBindHeaderViewHolder(holder, position);

        HeaderViewHolder viewHolder = ((HeaderViewHolder) holder);

        // Every click listener below captures this final reference and reads the lists only at tap
        // time, so each listener sees the lists of the header it was bound with.
        final HomeHeaderVo headerVo = (HomeHeaderVo) mHeaders.get(position);

        // tv_shop_more shares the single shopMoreOnClickLisener instance instead of getting a new
        // listener on each bind.
        viewHolder.tv_shop_more.setOnClickListener(shopMoreOnClickLisener);


        // Every slot's price text is built the same way: the group price, a space, then the retail
        // price struck through and recoloured. An exception such as a null price or list is caught
        // here and ends the text binding for all remaining slots in both lists. The image binding
        // below runs in its own try.
        try {
            // These two span objects are created once per bind and attached to each slot's own
            // builder.
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));

            // Goods items fill slots 1 to 4 and then slots 9 and 10. No branch matches an index
            // above 5, so at most six goods are shown.
            for (int i = 0; i < headerVo.getGoodsList().size(); i++) {// 在售商品
                GroupOrderBean groupOrderBean = headerVo.getGoodsList().get(i);
                String retailprice = groupOrderBean.getRetailprice();
                String abbreviation = groupOrderBean.getAbbreviation();

                String groupname = groupOrderBean.getGroupname();
                String groupprice = groupOrderBean.getGroupprice();

                // The struck range starts at groupprice.length() + 2, which is the second currency
                // sign: one character for the first sign and one for the space. For groupprice
                // "9.9" and retailprice "12", the text is "￥9.9 ￥12". The span starts at 5 and
                // runs to the end, so only "￥12" is struck and recoloured.
                SpannableStringBuilder stringBuilder = SpannableStringUtils.getBuilder("￥" + groupprice + " ￥" + retailprice).create();
                // A null groupprice still concatenates into the text, but the call to length()
                // here throws, and the catch below then skips every later slot.
                stringBuilder.setSpan(strikethroughSpan, (groupprice.length() + 2), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(colorSpan, (groupprice.length() + 2), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Each index maps to a fixed slot's price, title and description views, the same
                // mapping the image loop and the rr click handlers use.
                if (i == 0) {
                    viewHolder.tv_group_price1.setText(stringBuilder);
                    viewHolder.title1.setText(groupname);
                    viewHolder.desc1.setText(abbreviation);
                } else if (i == 1) {
                    viewHolder.tv_group_price2.setText(stringBuilder);
                    viewHolder.title2.setText(groupname);
                    viewHolder.desc2.setText(abbreviation);
                } else if (i == 2) {
                    viewHolder.tv_group_price3.setText(stringBuilder);
                    viewHolder.title3.setText(groupname);
                    viewHolder.desc3.setText(abbreviation);
                } else if (i == 3) {
                    viewHolder.tv_group_price4.setText(stringBuilder);
                    viewHolder.title4.setText(groupname);
                    viewHolder.desc4.setText(abbreviation);
                } else if (i == 4) {
                    viewHolder.tv_group_price9.setText(stringBuilder);
                    viewHolder.title9.setText(groupname);
                    viewHolder.desc9.setText(abbreviation);
                } else if (i == 5) {
                    viewHolder.tv_group_price10.setText(stringBuilder);
                    viewHolder.title10.setText(groupname);
                    viewHolder.desc10.setText(abbreviation);
                }

            }

            // Service items follow the same price rule but fill slots 5 to 8 and then 11 and 12,
            // so the slot numbers alternate between the two lists in blocks of four and two.
            for (int i = 0; i < headerVo.getServiceList().size(); i++) {// 服务
                GroupOrderBean groupOrderBean = headerVo.getServiceList().get(i);
                String retailprice = groupOrderBean.getRetailprice();
                String abbreviation = groupOrderBean.getAbbreviation();
                String groupname = groupOrderBean.getGroupname();
                String groupprice = groupOrderBean.getGroupprice();

                SpannableStringBuilder stringBuilder = SpannableStringUtils.getBuilder("￥" + groupprice + " ￥" + retailprice).create();
                stringBuilder.setSpan(strikethroughSpan, (groupprice.length() + 2), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(colorSpan, (groupprice.length() + 2), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                if (i == 0) {
                    viewHolder.tv_group_price5.setText(stringBuilder);
                    viewHolder.title5.setText(groupname);
                    viewHolder.desc5.setText(abbreviation);
                } else if (i == 1) {
                    viewHolder.tv_group_price6.setText(stringBuilder);
                    viewHolder.title6.setText(groupname);
                    viewHolder.desc6.setText(abbreviation);
                } else if (i == 2) {
                    viewHolder.tv_group_price7.setText(stringBuilder);
                    viewHolder.title7.setText(groupname);
                    viewHolder.desc7.setText(abbreviation);
                } else if (i == 3) {
                    viewHolder.tv_group_price8.setText(stringBuilder);
                    viewHolder.title8.setText(groupname);
                    viewHolder.desc8.setText(abbreviation);
                } else if (i == 4) {
                    viewHolder.tv_group_price11.setText(stringBuilder);
                    viewHolder.title11.setText(groupname);
                    viewHolder.desc11.setText(abbreviation);
                } else if (i == 5) {
                    viewHolder.tv_group_price12.setText(stringBuilder);
                    viewHolder.title12.setText(groupname);
                    viewHolder.desc12.setText(abbreviation);
                }

            }

        } catch (Exception e) {
            // Only printed; binding continues with the images and the rest of the header.
            e.printStackTrace();
        }


        // Images load in their own try, so a failure in the text binding above does not stop the
        // pictures. A failure here, such as a null image string, stops every later image in both
        // lists.
        try {

            for (int i = 0; i < headerVo.getGoodsList().size(); i++) {

                GroupOrderBean groupOrderBean = headerVo.getGoodsList().get(i);
                String img = groupOrderBean.getImage();
                // The image field can hold several comma-separated addresses, and only the first
                // is shown. A string with no comma still gives a one-element array, so imags[0] is
                // always present.
                String[] imags = img.split(",");
                if (i == 0) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView1);
                } else if (i == 1) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView2);
                } else if (i == 2) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView3);
                } else if (i == 3) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView4);
                } else if (i == 4) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView9);
                } else if (i == 5) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView10);
                }
            }


            // Service images go to imageView5 to 8 and then 11 and 12, matching the slots the
            // service text loop used for the same index.
            for (int i = 0; i < headerVo.getServiceList().size(); i++) {

                GroupOrderBean groupOrderBean = headerVo.getServiceList().get(i);
                String img = groupOrderBean.getImage();
                String[] imags = img.split(",");
                if (i == 0) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView5);
                } else if (i == 1) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView6);
                } else if (i == 2) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView7);
                } else if (i == 3) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView8);
                } else if (i == 4) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView11);
                } else if (i == 5) {
                    Glide.with(App.getAppContext()).load("http://" + imags[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((HeaderViewHolder) holder).imageView12);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ((HeaderViewHolder) holder).iv_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens GroupListAct with TYPE "1" and a fixed value. Unlike the other header
                // links, it has no checkNet guard.
                Intent intent = new Intent();
                intent.putExtra(CommonString.TYPE, "1");
                intent.putExtra("value", "新生");
                intent.setClass(context, GroupListAct.class);
                context.startActivity(intent);

            }
        });


        // The rr click handlers read headerVo when clicked, using the same fixed indices as the
        // binding loops. rr9 and rr10 open goods items 4 and 5, and rr11 and rr12 open service
        // items 4 and 5. A tap on a slot the list does not reach does nothing.
        viewHolder.rr9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The size check comes first, so a short goods list never reaches get(4). Because
                // of the short-circuit, the offline message appears only when the slot actually
                // holds an item.
                if (headerVo.getGoodsList().size() > 4 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    // The item's id goes to GroupDetailActivity as orderid, the same extra that
                    // every rr slot uses.
                    intent.putExtra("orderid", headerVo.getGoodsList().get(4).getId());
                    context.startActivity(intent);
                }

            }
        });

        viewHolder.rr10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (headerVo.getGoodsList().size() > 5 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getGoodsList().get(5).getId());
                    context.startActivity(intent);
                }

            }
        });


        viewHolder.rr11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as rr9 and rr10, but it reads the service list.
                if (headerVo.getServiceList().size() > 4 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getServiceList().get(4).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getServiceList().size() > 5 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getServiceList().get(5).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // rr1 to rr4 cover goods indices 0 to 3. Their size checks run from greater than 0
                // up to greater than 3, so an empty goods list makes all four do nothing.
                if (headerVo.getGoodsList().size() > 0 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getGoodsList().get(0).getId());
                    context.startActivity(intent);
                }

            }
        });

        viewHolder.rr2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getGoodsList().size() > 1 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getGoodsList().get(1).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getGoodsList().size() > 2 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getGoodsList().get(2).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getGoodsList().size() > 3 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getGoodsList().get(3).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rr5 to rr8 cover service indices 0 to 3 with the same size-then-network order.
                if (headerVo.getServiceList().size() > 0 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getServiceList().get(0).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getServiceList().size() > 1 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getServiceList().get(1).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getServiceList().size() > 2 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getServiceList().get(2).getId());
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.rr8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVo.getServiceList().size() > 3 && checkNet()) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("orderid", headerVo.getServiceList().get(3).getId());
                    context.startActivity(intent);
                }
            }
        });

        // Each news entry is flattened into one string, because AutoScrollAdapter takes a String
        // array. The title, type and content are joined by "&-&", and getView splits them apart
        // again. The title and type must not contain the separator, or split[2] is no longer the
        // content.
        ArrayList<InformationBean> infomationList = headerVo.getInfomationList();
        ArrayList<Object> temps = new ArrayList<>();
        for (int i = 0; i < infomationList.size(); i++) {
            temps.add(infomationList.get(i).getTitle() + "&-&" + infomationList.get(i).getType() + "&-&" + infomationList.get(i).getContent());
        }

        // The array is sized exactly to temps. An empty news list gives an empty array.
        viewHolder.vasv_infomation.setAdapter(new AutoScrollAdapter(R.layout.item_vertical_scrollview, temps.toArray(new String[temps.size()])) {
            @Override
            public void getView(View v, final String text, String icon, int index) {
                // split is final because the click listener below reads split[2] after getView
                // returns. The negative limit keeps trailing empty strings, so an empty content
                // still gives three parts.
                final String[] split = text.split("&-&", -1);
                ((TextView) v.findViewById(R.id.item_text)).setText(split[0]);
                ((TextView) v.findViewById(R.id.tv_index)).setText(split[1]);

                // Only the title text is clickable. It opens the third part, the content, in
                // WebActivity as the url extra, with type 0.
                v.findViewById(R.id.item_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNet()) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", split[2]);
                            intent.putExtra("type", 0);
                            context.startActivity(intent);
                        }
                    }
                });

            }
        });
        // Each bind sets a new adapter and calls this again, so the ticker restarts with the
        // current list.
        viewHolder.vasv_infomation.startAutoScroll();


        final ArrayList<LoginListVo> loginListVos = headerVo.getLoginListVos();

        // Sorts the header's own list in place, so the pages built below and the index arithmetic
        // in the grid click both see the same sorted order.
        listSort(loginListVos);

        LayoutInflater inflater = LayoutInflater.from(context);


        // This is the ceiling of size over pageSize. With 17 entries, 17 / 8 = 2.125 rounds up to
        // 3 pages, and the last page holds one entry. Exactly 16 entries give 2 pages. An empty
        // list gives 0 pages, so the pager gets no views.
        int pageCount = (int) Math.ceil(loginListVos.size() * 1.0 / pageSize);

        ArrayList<View> pageList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            // Inflating with a null parent drops any layout params from the layout's root, so each
            // page takes whatever size the pager gives it.
            View view = inflater.inflate(R.layout.item_home_business, null);
            GridView yrv_itemBusiness = (GridView) view.findViewById(R.id.yrv_itemBusiness);

            // Every page's adapter gets the whole sorted list together with its page index and
            // pageSize, not a sub-list.
            NewGridViewAdapter gridViewAdapter = new NewGridViewAdapter(context, loginListVos, i, pageSize);

            yrv_itemBusiness.setAdapter(gridViewAdapter);

            // Pages are added in index order, so pager position i shows page i.
            pageList.add(view);


            // Each page grid gets its own listener. All of them read the shared curIndex, not the
            // loop variable i, to work out which page was tapped.
            yrv_itemBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // An offline tap stops here with the message. An online tap without a token
                    // opens LoginAct and returns before any entry is read.
                    if (checkNet()) {

                        if (TextUtils.isEmpty(preferenceConfig.getToken())) {
                            if (checkNet()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            }
                            return;
                        }
                        // The grid position is relative to its page, so the page offset is added
                        // to reach the whole sorted list. On the second page (curIndex 1) with
                        // pageSize 8, position 3 gives index 11. curIndex is reset to 0 on each
                        // bind and otherwise changes only in onPageSelected, and that listener is
                        // registered only when there is more than one page.
                        int pos = position + (curIndex * pageSize);
                        LoginListVo loginListVo = loginListVos.get(pos);
                        // Only entries whose state is "1" can be opened. Any other state shows the
                        // not-yet-open message.
                        if (loginListVo.getState().equals("1")) {// 开通状态才能进去

                            // 进入超市
                            if (12 == Integer.parseInt(loginListVo.getDm())) {
                                getShopLists();
                            } else if (87 == Integer.parseInt(loginListVo.getDm())) {

                                Intent intent = new Intent(context, CommonSubmitAct.class);
                                // The entry id is sent as an int, so it must be numeric. A
                                // non-numeric id throws NumberFormatException out of the click.
                                intent.putExtra("business_id", Integer.parseInt(loginListVo.getId()));
                                intent.putExtra("business_title", loginListVo.getDmnr());
                                context.startActivity(intent);

                            } else if (13 == Integer.parseInt(loginListVo.getDm())) {
                                getDaPengShopLists();
                            } else {
                                Intent intent = new Intent(context, GroupListAct.class);
                                intent.putExtra("data", loginListVo.getDmnr());
                                context.startActivity(intent);
                            }

                        } else {
                            T.showShort(context, "暂未开通，敬请期待！");
                        }

                    }

                }
            });
        }


        ((HeaderViewHolder) holder).viewPager_headerNewHome.setAdapter(new ViewPagerAdapter(pageList));
        // The new adapter opens on the first page, so curIndex goes back to 0. This keeps the grid
        // click offset and the dot dimming in step with it.
        curIndex = 0;


        // Dots and the page listener are set up only when there is more than one page. With a
        // single page, curIndex stays at the 0 set above.
        if (pageCount > 1) {
            // Dots from an earlier bind are removed first, so the row ends up with exactly
            // pageCount dots.
            if (viewHolder.ll_dot.getChildCount() != 0) {
                viewHolder.ll_dot.removeAllViews();
            }
            for (int i = 0; i < pageCount; i++) {
                ((HeaderViewHolder) holder).ll_dot.addView(inflater.inflate(R.layout.dot, null));
            }

            ((HeaderViewHolder) holder).ll_dot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

            ((HeaderViewHolder) holder).viewPager_headerNewHome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Scroll progress and scroll state are not needed; only the selected page is
                // tracked.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }


                // The dot at curIndex is dimmed before curIndex is updated, so curIndex must still
                // name the previous page when this runs. With 3 pages, moving from page 0 to page
                // 2 dims dot 0, highlights dot 2 and stores 2.
                @Override
                public void onPageSelected(int position) {

                    ((HeaderViewHolder) holder).ll_dot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                    ((HeaderViewHolder) holder).ll_dot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    curIndex = position;
                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

        viewHolder.tv_more_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The intent is built first but started only if checkNet passes. TYPE is "1" on
                // this goods link and "2" on the service link below.
                Intent intent = new Intent(context, GroupListSearchActivity.class);
                intent.putExtra(CommonString.TYPE, "1");

                if (checkNet()) {
                    context.startActivity(intent);
                }
            }
        });


        viewHolder.tv_service_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupListSearchActivity.class);
                // Same search activity as tv_more_goods, with TYPE "2".
                intent.putExtra(CommonString.TYPE, "2");

                if (checkNet()) {
                    context.startActivity(intent);
                }

            }
        });


    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The bean is stored as the row's tag, so the single shared dataClickLisener can tell
        // which shop was tapped.
        MicroShopBean microShopBean = mData.get(position);

        ((DataViewHoler) holder).rr_item_shop.setTag(microShopBean);

        ((DataViewHoler) holder).tv_shop_name.setText(microShopBean.getAbbreviation());
        ((DataViewHoler) holder).rr_item_shop.setOnClickListener(dataClickLisener);

        try {
            // Both stored coordinates must be nonzero and both shop fields non-empty. position2 is
            // read as the shop's latitude and position1 as its longitude, matching LatLng's
            // latitude-then-longitude order.
            if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(microShopBean.getPosition2())&&!TextUtils.isEmpty(microShopBean.getPosition1())) {
                LatLng latLng1 = new LatLng(Double.parseDouble(microShopBean.getPosition2()), Double.parseDouble(microShopBean.getPosition1()));
                LatLng latLng2 = new LatLng(latitude, longitude);
                // getDistance returns metres, which are divided by 1000 and shown to two decimals,
                // so 2500 m shows "2.50km". A shop coordinate that does not parse goes to the
                // catch, which blanks the text but leaves its visibility as it was.
                double distance = DistanceUtil.getDistance(latLng1, latLng2);
                ((DataViewHoler) holder).tv_diatance.setVisibility(View.VISIBLE);
                ((DataViewHoler) holder).tv_diatance.setText(String.format("%.2f", distance / 1000) + "km");
            } else {
                ((DataViewHoler) holder).tv_diatance.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            ((DataViewHoler) holder).tv_diatance.setText("");
            e.printStackTrace();
        }

        // "2" hides the iv_selfshop image and "1" shows it. Any other value leaves whatever
        // visibility the recycled row already had.
        if ("2".equals(microShopBean.getSelfsupport())) {
            ((DataViewHoler) holder).iv_selfshop.setVisibility(View.GONE);
        } else if ("1".equals(microShopBean.getSelfsupport())) {
            ((DataViewHoler) holder).iv_selfshop.setVisibility(View.VISIBLE);
        }

        // An unparseable or null score resets the rating bar to no stars instead of failing the
        // bind.
        try {
            ((DataViewHoler) holder).sb_bar.setRating(Float.parseFloat(microShopBean.getScore()));
        } catch (Exception e) {
            ((DataViewHoler) holder).sb_bar.setRating(0);
            // Only printed; the row still gets its business text and image.
            e.printStackTrace();
        }

        ((DataViewHoler) holder).tv_bussnessrange.setText("主营业务:" + microShopBean.getMainbusiness());


        Glide.with(App.getAppContext()).load("http://" + microShopBean.getDpsy()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(((DataViewHoler) holder).iv_shop_icon);


    }

    /**
     * Holds the views of one shop row, looked up once when the row is created and reused on every
     * bind.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {

        RelativeLayout rr_item_shop;
        TextView tv_shop_name;
        ImageView iv_selfshop;//自营
        ImageView iv_shop_icon;
        RatingBar sb_bar;
        TextView tv_diatance;
        TextView tv_bussnessrange;
        TextView tv_introduse;


        DataViewHoler(View itemView) {
            super(itemView);

            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            iv_selfshop = (ImageView) itemView.findViewById(R.id.tv_selfshop);
            sb_bar = (RatingBar) itemView.findViewById(R.id.sb_bar);
            tv_diatance = (TextView) itemView.findViewById(R.id.tv_diatance);
            tv_bussnessrange = (TextView) itemView.findViewById(R.id.tv_bussnessrange);
            tv_introduse = (TextView) itemView.findViewById(R.id.tv_introduse);
            iv_shop_icon = (ImageView) itemView.findViewById(R.id.iv_shop_icon);
            rr_item_shop = (RelativeLayout) itemView.findViewById(R.id.rr_item_shop);


        }
    }

    /**
     * Holds every header view. Each of the twelve slots has an image, a title, a price, a
     * description and a clickable container with the same number. Slots 1 to 4, 9 and 10 take
     * goods items; slots 5 to 8, 11 and 12 take service items.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager_headerNewHome;

        LinearLayout ll_dot;

        VerticalAutoScrollView vasv_infomation;

        TextView tv_more_goods;

        private final ImageView imageView1;
        private final ImageView imageView2;
        private final ImageView imageView3;
        private final ImageView imageView4;


        private final ImageView imageView5;
        private final ImageView imageView6;
        private final ImageView imageView7;
        private final ImageView imageView8;

        private final ImageView imageView9;
        private final ImageView imageView10;
        private final ImageView imageView11;
        private final ImageView imageView12;

        /**
         * A standalone image, outside the numbered slots, whose click opens GroupListAct directly.
         */
        private final ImageView iv_goods;

        private final TextView title1;
        private final TextView title2;
        private final TextView title3;
        private final TextView title4;
        private final TextView title5;
        private final TextView title6;
        private final TextView title7;
        private final TextView title8;

        private final TextView title9;
        private final TextView title10;
        private final TextView title11;
        private final TextView title12;


        private final TextView tv_group_price1;
        private final TextView tv_group_price2;
        private final TextView tv_group_price3;
        private final TextView tv_group_price4;
        private final TextView tv_group_price5;
        private final TextView tv_group_price6;
        private final TextView tv_group_price7;
        private final TextView tv_group_price8;

        private final TextView tv_group_price9;
        private final TextView tv_group_price10;
        private final TextView tv_group_price11;
        private final TextView tv_group_price12;


        private final TextView desc1;
        private final TextView desc2;
        private final TextView desc3;
        private final TextView desc4;
        private final TextView desc5;
        private final TextView desc6;
        private final TextView desc7;
        private final TextView desc8;


        private final TextView desc9;
        private final TextView desc10;
        private final TextView desc11;
        private final TextView desc12;


        private final RelativeLayout rr1;
        private final RelativeLayout rr2;
        private final RelativeLayout rr3;
        private final RelativeLayout rr4;

        private final RelativeLayout rr5;
        private final RelativeLayout rr6;
        private final RelativeLayout rr7;
        private final RelativeLayout rr8;

        private final RelativeLayout rr9;
        private final RelativeLayout rr10;
        private final RelativeLayout rr11;
        private final RelativeLayout rr12;


        TextView tv_shop_more;


        private final TextView tv_service_more;


        HeaderViewHolder(View itemView) {
            super(itemView);
            viewPager_headerNewHome = (ViewPager) itemView.findViewById(R.id.viewPager_headerNewHome);
            ll_dot = (LinearLayout) itemView.findViewById(R.id.ll_dot);
            vasv_infomation = (VerticalAutoScrollView) itemView.findViewById(R.id.vasv_infomation);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            imageView3 = (ImageView) itemView.findViewById(R.id.imageView3);
            imageView4 = (ImageView) itemView.findViewById(R.id.imageView4);
            imageView5 = (ImageView) itemView.findViewById(R.id.imageView5);
            imageView6 = (ImageView) itemView.findViewById(R.id.imageView6);
            imageView7 = (ImageView) itemView.findViewById(R.id.imageView7);
            imageView8 = (ImageView) itemView.findViewById(R.id.imageView8);
            imageView9 = (ImageView) itemView.findViewById(R.id.imageView9);
            imageView10 = (ImageView) itemView.findViewById(R.id.imageView10);
            imageView11 = (ImageView) itemView.findViewById(R.id.imageView11);
            imageView12 = (ImageView) itemView.findViewById(R.id.imageView12);
            iv_goods = (ImageView) itemView.findViewById(R.id.iv_goods);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            title4 = (TextView) itemView.findViewById(R.id.title4);
            title5 = (TextView) itemView.findViewById(R.id.title5);
            title6 = (TextView) itemView.findViewById(R.id.title6);
            title7 = (TextView) itemView.findViewById(R.id.title7);
            title8 = (TextView) itemView.findViewById(R.id.title8);
            title9 = (TextView) itemView.findViewById(R.id.title9);
            title10 = (TextView) itemView.findViewById(R.id.title10);
            title11 = (TextView) itemView.findViewById(R.id.title11);
            title12 = (TextView) itemView.findViewById(R.id.title12);
            tv_group_price1 = (TextView) itemView.findViewById(R.id.tv_group_price1);
            tv_group_price2 = (TextView) itemView.findViewById(R.id.tv_group_price2);
            tv_group_price3 = (TextView) itemView.findViewById(R.id.tv_group_price3);
            tv_group_price4 = (TextView) itemView.findViewById(R.id.tv_group_price4);
            tv_group_price5 = (TextView) itemView.findViewById(R.id.tv_group_price5);
            tv_group_price6 = (TextView) itemView.findViewById(R.id.tv_group_price6);
            tv_group_price7 = (TextView) itemView.findViewById(R.id.tv_group_price7);
            tv_group_price8 = (TextView) itemView.findViewById(R.id.tv_group_price8);
            tv_group_price9 = (TextView) itemView.findViewById(R.id.tv_group_price9);
            tv_group_price10 = (TextView) itemView.findViewById(R.id.tv_group_price10);
            tv_group_price11 = (TextView) itemView.findViewById(R.id.tv_group_price11);
            tv_group_price12 = (TextView) itemView.findViewById(R.id.tv_group_price12);
            desc1 = (TextView) itemView.findViewById(R.id.desc1);
            desc2 = (TextView) itemView.findViewById(R.id.desc2);
            desc3 = (TextView) itemView.findViewById(R.id.desc3);
            desc4 = (TextView) itemView.findViewById(R.id.desc4);
            desc5 = (TextView) itemView.findViewById(R.id.desc5);
            desc6 = (TextView) itemView.findViewById(R.id.desc6);
            desc7 = (TextView) itemView.findViewById(R.id.desc7);
            desc8 = (TextView) itemView.findViewById(R.id.desc8);
            desc9 = (TextView) itemView.findViewById(R.id.desc9);
            desc10 = (TextView) itemView.findViewById(R.id.desc10);
            desc11 = (TextView) itemView.findViewById(R.id.desc11);
            desc12 = (TextView) itemView.findViewById(R.id.desc12);
            rr1 = (RelativeLayout) itemView.findViewById(R.id.rr1);
            rr2 = (RelativeLayout) itemView.findViewById(R.id.rr2);
            rr3 = (RelativeLayout) itemView.findViewById(R.id.rr3);
            rr4 = (RelativeLayout) itemView.findViewById(R.id.rr4);
            rr5 = (RelativeLayout) itemView.findViewById(R.id.rr5);
            rr6 = (RelativeLayout) itemView.findViewById(R.id.rr6);
            rr7 = (RelativeLayout) itemView.findViewById(R.id.rr7);
            rr8 = (RelativeLayout) itemView.findViewById(R.id.rr8);
            rr9 = (RelativeLayout) itemView.findViewById(R.id.rr9);
            rr10 = (RelativeLayout) itemView.findViewById(R.id.rr10);
            rr11 = (RelativeLayout) itemView.findViewById(R.id.rr11);
            rr12 = (RelativeLayout) itemView.findViewById(R.id.rr12);
            tv_shop_more = (TextView) itemView.findViewById(R.id.tv_shop_more);
            tv_service_more = (TextView) itemView.findViewById(R.id.tv_service_more);


        }
    }

    /**
     * One listener instance for tv_shop_more. It opens SearchShopActivity only when checkNet
     * passes.
     */
    private View.OnClickListener shopMoreOnClickLisener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            if (checkNet()) {
                Intent intent = new Intent(context, SearchShopActivity.class);
                context.startActivity(intent);
            }
        }
    };


    /**
     * Shared by every shop row. It reads the MicroShopBean tag set in onBindDataViewHolder, so a
     * view without that tag would fail the cast. It passes the bean's id and abbreviation to
     * ThirdShopMainActivity.
     */
    View.OnClickListener dataClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (checkNet()) {

                Intent intent = new Intent(context, ThirdShopMainActivity.class);
                MicroShopBean microShopBean = (MicroShopBean) v.getTag();
                intent.putExtra("microshopid", microShopBean.getId());
                intent.putExtra("shopName",microShopBean.getAbbreviation());//缩写
                context.startActivity(intent);

            }

        }
    };

    /**
     * Takes longitude first and latitude second, the reverse of LatLng's order. The adapter is not
     * notified here, so rows already on screen keep their old distance until they are bound again.
     */
    public void setLocation(double longitude, double latitude) {

        this.longitude = longitude;
        this.latitude = latitude;

    }


    /**
     * Fetches the store list for business code 13 and shows it in a searchable picker dialog.
     * doOnSubscribe runs on the thread that subscribes, here the click's main thread, so the
     * loading dialog can be shown there. observeOn(io) moves the POST and the parsing off that
     * thread, and observeOn(mainThread) brings the result back for the UI.
     */
    private void getDaPengShopLists() {
        final String url = ApiConfig.GET_DAPENG_SHOPLISTS;
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // A failed request, or a body that is not JSON, is caught here and yields null, so
                // the stream does not error. onNext then receives null and only dismisses the
                // dialog.
                JSONObject jsonObject = null;
                try {

                    Map<String, String> params = new HashMap<>();
                    // The POST goes out with an empty parameter map.
                    String body = OkHttpClientManager.post(url, params);
                    jsonObject = new JSONObject(body);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed in onNext, onCompleted and onError, so it closes
                // whichever way the stream ends.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {

                    dialog.dismiss();

                    // Only a response whose sta is "1" is used. Its list must be a JSON array of
                    // objects that match DaPengShopBean.
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        final JSONArray list = jsonObject.getJSONArray("list");
                        // The anonymous TypeToken subclass keeps the generic List<DaPengShopBean>
                        // type, which Gson needs in order to build beans rather than maps.
                        Type type = new TypeToken<List<DaPengShopBean>>() {
                        }.getType();
                        final List<DaPengShopBean> lists = gson.fromJson(list.toString(), type);


                        View view = View.inflate(context, R.layout.dialog_dapeng, null);
                        final EditText et_search = (EditText) view.findViewById(R.id.et_search);
                        ListView lv_history = (ListView) view.findViewById(R.id.lv_history);
                        final DaPengShopListHistoryAdapter daPengShopListHistoryAdapter = new DaPengShopListHistoryAdapter(context);
                        // History is kept as a map from shop id to bean in dapenghistory.db. If
                        // the read gives null, the history list stays empty; otherwise its values
                        // are listed in the map's own iteration order.
                        Map<String, DaPengShopBean> historysMaps = (Map<String, DaPengShopBean>) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");

                        if (historysMaps != null) {
                            ArrayList<DaPengShopBean> temps = new ArrayList<DaPengShopBean>();
                            for (DaPengShopBean daPengShopBean : historysMaps.values()) {
                                temps.add(daPengShopBean);
                            }
                            daPengShopListHistoryAdapter.setLists(temps);
                        }
                        lv_history.setAdapter(daPengShopListHistoryAdapter);


                        final ListView lv_dapeng = (ListView) view.findViewById(R.id.lv_dapeng);
                        final DaPengShopListAdapter daPengShopListAdapter = new DaPengShopListAdapter(context);
                        // The picker starts with the full fetched list before anything is typed.
                        daPengShopListAdapter.setLists(lists);
                        lv_dapeng.setAdapter(daPengShopListAdapter);
                        // A text change must be followed by 400 ms of quiet before filtering runs,
                        // so fast typing triggers one search. debounce emits on a background
                        // scheduler, so observeOn(mainThread) is needed before the adapter
                        // changes. Each search filters the full fetched list, not the previous
                        // result.
                        RxTextView.textChangeEvents(et_search).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TextViewTextChangeEvent>() {
                            @Override
                            public void call(TextViewTextChangeEvent textViewTextChangeEvent) {
                                searchShops(lists, et_search.getText().toString(), daPengShopListAdapter);
                            }
                        });

                        // This local AlertDialog shadows the loading dialog field inside the item
                        // listener, so the dismiss call below closes the picker, not the loading
                        // dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null).show();
                        lv_dapeng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The history file is read again at click time rather than reusing
                                // historysMaps. If nothing is stored, a LinkedHashMap is used: a
                                // new shop id goes to the end, and picking a shop already present
                                // replaces its value without moving it.
                                Map<String, DaPengShopBean> maps = (Map<String, DaPengShopBean>) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");
                                if (maps == null) {
                                    maps = new LinkedHashMap<>();
                                }
                                // The bean comes from the picker's adapter rather than the full
                                // fetched list, so the tapped position is resolved against the
                                // list the dialog is showing.
                                DaPengShopBean daPengShopBean = (DaPengShopBean) daPengShopListAdapter.getItem(position);
                                maps.put(daPengShopBean.getShopid(), daPengShopBean);
                                Intent intent = new Intent(context, DapengMarketActivity.class);
                                intent.putExtra("shopid", daPengShopBean.getShopid());
                                intent.putExtra("place", daPengShopBean.getPlace());//地点
                                intent.putExtra("shopname", daPengShopBean.getMarket());//大市名称
                                intent.putExtra("shoppackmoney", daPengShopBean.getShoppingbag());//购物袋费用

                                context.startActivity(intent);


                                // The history is written after the market activity is started, and
                                // it includes the shop just picked.
                                ReadAndWriteUtil.writeToFile(context, maps, "dapenghistory.db");

                                dialog.dismiss();
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the store list for business code 12 and opens SchoolMainActivity for the first store
     * only. It uses the same threading, dialog handling and sta check as getDaPengShopLists.
     */
    private void getShopLists() {
        final String url = ApiConfig.GET_SHOPLISTS;
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {

                    Map<String, String> params = new HashMap<>();
                    String body = OkHttpClientManager.post(url, params);
                    jsonObject = new JSONObject(body);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {

                    dialog.dismiss();

                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        JSONArray list = jsonObject.getJSONArray("list");
                        Type type = new TypeToken<List<DaPengShopBean>>() {
                        }.getType();
                        List<DaPengShopBean> lists = gson.fromJson(list.toString(), type);

                        // An empty list makes get(0) throw. The catch below prints the exception,
                        // and no screen opens.
                        DaPengShopBean daPengShopBean = lists.get(0);

                        Intent intent = new Intent(context, SchoolMainActivity.class);
                        intent.putExtra("shopid", daPengShopBean.getShopid());
                        intent.putExtra("place", daPengShopBean.getPlace());//地点
                        intent.putExtra("shopname", daPengShopBean.getMarket());//大市名称

                        // Passes the first store's id, place and market name; unlike the picker
                        // flow, no shopping-bag fee and no history entry.
                        context.startActivity(intent);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Keeps the stores whose shop name contains the typed text, matching case exactly. An empty
     * query keeps every store, so clearing the box restores the full list.
     */
    private void searchShops(List<DaPengShopBean> lists, String charSequence, DaPengShopListAdapter daPengShopListAdapter) {
        List<DaPengShopBean> searchTemps = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {//遍历
            DaPengShopBean schoolBean = lists.get(i);
            if (schoolBean.getShop().contains(charSequence)) {
                searchTemps.add(schoolBean);
            }

        }

        // Replaces the adapter's list with the matches; no match gives an empty list.
        daPengShopListAdapter.setLists(searchTemps);
    }

    /**
     * Sorts by dm parsed as an integer, so codes order numerically: "2", "13", "87" rather than
     * the string order "13", "2", "87". A dm that is not a number throws NumberFormatException out
     * of the sort and out of the header bind, because the call is not inside a try.
     */
    private void listSort(ArrayList<LoginListVo> loginListVos) {


        Collections.sort(loginListVos, new Comparator<LoginListVo>() {
            @Override
            public int compare(LoginListVo lhs, LoginListVo rhs) {
                Integer idl = Integer.parseInt(lhs.getDm());
                Integer idr = Integer.parseInt(rhs.getDm());
                return idl.compareTo(idr);
            }
        });

    }

    /**
     * Returns true only when NetworkUtils reports a connection. Otherwise it passes the
     * net_not_use string to T.showShort and returns false, and every guarded action is then
     * skipped.
     */
    private boolean checkNet() {
        boolean netCheck = false;
        if (NetworkUtils.isConnected()) {
            netCheck = true;
        } else {
            T.showShort(context, context.getString(R.string.net_not_use));
        }
        return netCheck;
    }
}
