/*
 * Drives a home screen made of mixed rows, where each HomeBean's getType value picks one of eight
 * row layouts and the holder that goes with it. Binding a row fills its banners, headline marquee,
 * paged category grid, horizontal goods or service lists, or a single shop card, and attaches
 * click handlers. Most handlers first check the network and then the stored token, and send users
 * without a token to LoginAct. Two network flows share one pattern: show the loading dialog, post
 * on an IO thread, parse the JSON on the main thread, then open a screen or a shop picker. The
 * fields curIndex, school, latitude and longitude are shared state, set by page swipes, setSchool,
 * setLocation and onActivityResult, and read when rows are bound or clicked.
 */
package com.evdevan.makerspace.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.dreamlive.upmarqueeview.UPMarqueeView;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.evdevan.makerspace.activity.CommonSelectActivity;
import com.evdevan.makerspace.activity.CommonSubmitAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.activity.GroupListSearchActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.SearchShopActivity;
import com.evdevan.makerspace.activity.SpaceListActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.BusinessBean;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.makerspace.vo.DaPengShopBean;
import com.evdevan.makerspace.vo.HomeBean;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.university.universityofmicro.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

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
 * Keeps the caller's list object, so rows added to or removed from it only appear after the caller
 * notifies this adapter.
 */
public class NewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Rows to show. Each element's getType() must be 0 to 7, because onCreateViewHolder maps
     * exactly those values to layouts.
     */
    private final ArrayList<HomeBean> lists;
    /**
     * One loading dialog reused by getSecondClass, getShopLists and getDaPengShopLists. Each call
     * shows it in doOnSubscribe and dismisses it on the next value, on completion or on error.
     */
    private final Dialog dialog;
    /**
     * Supplies the token that isLogin reads, and stores the school picked in onActivityResult.
     */
    private final PreferenceConfig preferenceConfig;
    /**
     * Shared parser for both shop-list requests. getSecondClass builds its own Gson instead.
     */
    private Gson gson;
    /**
     * Index of the page selected in the category pager. It is one field for the whole adapter, so
     * a bound type-3 row both reads and writes it.
     */
    private int curIndex;
    /**
     * Used as the target of startActivityForResult, so the school picker's result goes to this
     * fragment with request code 1000, not straight to the activity.
     */
    private final NewHomeFragment fragment;
    /**
     * Number of category cells on one pager page. The same value turns a grid's local click
     * position back into a homeTypes index, so the two uses must stay equal.
     */
    private int pageSize = 10;
    /**
     * School name shown in the type-0 row's address label. Null or empty leaves the label's text
     * as it was.
     */
    private String school;

    /**
     * Only stores the value. The type-0 row shows it after the next bind, so the caller must
     * notify the adapter.
     */
    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * Creates the loading dialog and preference helper once, so every request and click reuses the
     * same instances for the adapter's lifetime.
     */
    public NewHomeAdapter(Context context, NewHomeFragment fragment, ArrayList<HomeBean> lists) {
        gson = new Gson();
        this.lists = lists;
        this.fragment = fragment;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        dialog = LoadingDialog.createDialog(context);
        preferenceConfig = new PreferenceConfig(context);
    }

    /**
     * Each layout is inflated with a null parent, so the root's layout_ attributes from XML are
     * not applied as RecyclerView layout params.
     */
    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row types run from 0 to 7, and each maps to its own layout and holder class.
        if (viewType == 0) {  // 首页广告
            return new ViewHolder1(layoutInflater.inflate(R.layout.item_list_category1, null, false));
        } else if (viewType == 1) {
            return new ViewHolder2(layoutInflater.inflate(R.layout.item_list_category2, null, false));
        } else if (viewType == 2) {  //大学生特供
            return new ViewHolder3(layoutInflater.inflate(R.layout.item_list_category3, null, false));
        } else if (viewType == 3) {
            return new ViewHolder4(layoutInflater.inflate(R.layout.item_list_category4, null, false));
        } else if (viewType == 4) { //大学生超市
            return new ViewHolder5(layoutInflater.inflate(R.layout.item_list_category5, null, false));
        } else if (viewType == 5) {  //热卖爆款
            return new ViewHolder6(layoutInflater.inflate(R.layout.item_list_category6, null, false));
        } else if (viewType == 6) {  //服务项目
            return new ViewHolder7(layoutInflater.inflate(R.layout.item_list_category7, null, false));
        }else if(viewType == 7){
            return new ViewHolder8(layoutInflater.inflate(R.layout.item_list_category8, null, false));
        }
        // Any viewType outside 0 to 7 reaches this line and returns null. That is why
        // getItemViewType values must stay in range.
        return null;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every case rebuilds its listeners and child adapters on each bind. Holders are recycled
        // between positions of the same type, so state left by an earlier position has to be
        // overwritten here.
        switch (getItemViewType(position)) {
            case 0:  // 首页广告
                final HomeBean homeBean1 = lists.get(position);
                ArrayList<String> urlsLists = new ArrayList<>();
                final ArrayList<UrlVo> indexAdUrls = homeBean1.getIndexAdUrls();
                for (int i = 0; i < indexAdUrls.size(); i++) {
                    urlsLists.add("http://" + indexAdUrls.get(i).getContent());
                }
                ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                // Images have to be set before start(), which loads them and begins the carousel
                // with this list.
                viewHolder1.banner.setImages(urlsLists);
                viewHolder1.banner.start();
                // The banner position indexes indexAdUrls directly, which works because urlsLists
                // was built in the same order. An ad with an empty link address does nothing when
                // tapped.
                viewHolder1.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        UrlVo urlVo = indexAdUrls.get(position);
                        if (!TextUtils.isEmpty(urlVo.getLinkaddress())) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", urlVo.getLinkaddress());
                            intent.putExtra("title", urlVo.getName());
                            context.startActivity(intent);
                        }
                    }
                });
                // The label is only overwritten when a school is known. Otherwise a recycled
                // holder keeps whatever text it last showed.
                if (!TextUtils.isEmpty(school)) {
                    viewHolder1.tv_address.setText(school);
                }
                // Offline: a toast only. No token: LoginAct. Otherwise the school picker opens
                // through the fragment with request 1000, and the fragment must pass that result
                // to onActivityResult.
                viewHolder1.tv_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkNet shows its own toast when offline, so this handler needs no else
                        // branch.
                        if(checkNet()){
                            if (isLogin()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, CommonSelectActivity.class);
                                intent.putExtra("url", ApiConfig.GET_ALL_SCHOOL);
                                intent.putExtra("title", "选择学校");
                                fragment.startActivityForResult(intent, 1000);
                            }
                        }
                    }
                });
                break;
            // Type-1 rows keep their inflated layout as is. Nothing from the bean is bound to
            // them.
            case 1:
                break;
            case 2:  //大学生特供
                ViewHolder3 viewHolder3 = (ViewHolder3) holder;
                HomeBean homeBean3 = lists.get(position);
                final ArrayList<UrlVo> indexAdUrls2 = homeBean3.getIndexAdUrls2();
                ArrayList<String> urlsLists2 = new ArrayList<>();
                int i;
                // Builds the second banner exactly like the type-0 banner, but from
                // getIndexAdUrls2. The reused loop variable i is reset by each later loop.
                for (i = 0; i < indexAdUrls2.size(); i++) {
                    urlsLists2.add("http://" + indexAdUrls2.get(i).getContent());
                }
                viewHolder3.banner1.setImages(urlsLists2);
                viewHolder3.banner1.start();
                // Tapping an image opens its link, the same way as the type-0 banner. No network
                // check is made before opening.
                viewHolder3.banner1.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        UrlVo urlVo = indexAdUrls2.get(position);
                        if (!TextUtils.isEmpty(urlVo.getLinkaddress())) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", urlVo.getLinkaddress());
                            intent.putExtra("title", urlVo.getName());
                            context.startActivity(intent);
                        }
                    }
                });

                //轮播
                ArrayList<InformationBean> infomations = homeBean3.getInfomation();
                LinearLayout moreView;
                List<View> views = new ArrayList();
                // Each marquee view holds two headlines, so i steps by 2. With 5 items the views
                // cover (0,1), (2,3) and (4), and the last view has its second slot hidden.
                for (i = 0; i < infomations.size(); i = i + 2) {
                    final InformationBean informationBean = infomations.get(i);
                    // Each view is inflated from the marquee library's own item layout and ids,
                    // not from this app's resources.
                    moreView = (LinearLayout) LayoutInflater.from(context).inflate(com.dreamlive.upmarqueeview.R.layout.item_view, null);
                    TextView tv1 = (TextView) moreView.findViewById(com.dreamlive.upmarqueeview.R.id.tv1);
                    TextView tv2 = (TextView) moreView.findViewById(com.dreamlive.upmarqueeview.R.id.tv2);
                    TextView title_tv1 = (TextView) moreView.findViewById(com.dreamlive.upmarqueeview.R.id.title_tv1);
                    TextView title_tv2 = (TextView) moreView.findViewById(com.dreamlive.upmarqueeview.R.id.title_tv2);
                    tv1.setText(informationBean.getTitle());
                    title_tv1.setText(informationBean.getType());
                    // Null when the count is odd and this is the last pair. The tv2 listener
                    // checks for that null before it uses the item.
                    final InformationBean informationBean1 = infomations.size() > i + 1 ? infomations.get(i + 1) : null;
                    if (infomations.size() > i + 1) {
                        tv2.setText(informationBean1.getTitle());
                        title_tv2.setText(informationBean1.getType());
                    } else {
                        // Hides the whole second slot for a lone trailing headline, so no empty
                        // row is shown.
                        moreView.findViewById(com.dreamlive.upmarqueeview.R.id.rl2).setVisibility(View.GONE);
                    }
                    // The first headline opens its content as a web page, titled with the
                    // headline.
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(checkNet()) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", informationBean.getContent());
                                intent.putExtra("type", 0);
                                intent.putExtra("title", 0);
                                intent.putExtra("title", informationBean.getTitle());
                                context.startActivity(intent);
                            }
                        }
                    });
                    // The second headline does nothing when it is absent, even if it were made
                    // clickable, because of the null check.
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(checkNet() && informationBean1 != null) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", informationBean1.getContent());
                                intent.putExtra("type", 0);
                                intent.putExtra("title", informationBean1.getTitle());
                                context.startActivity(intent);
                            }
                        }
                    });
                    views.add(moreView);
                }
                // Hands the built views to the marquee, which cycles through them.
                viewHolder3.upview.setViews(views);
                // This goods adapter gets both the goods and the service groups of the row and
                // scrolls horizontally. The type-5 row uses the goods-only constructor.
                GoodGroupAdapter goodGroupAdapter = new GoodGroupAdapter(context, lists.get(position).getBuyingsGoodsGroup(), lists.get(position).getBuyingsServiceGroup());
                LinearLayoutManager goodGroupManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder3.rv_goodgroup.setLayoutManager(goodGroupManager);
                viewHolder3.rv_goodgroup.setAdapter(goodGroupAdapter);
                // The intent to the group search screen is built before the checks. It is replaced
                // by LoginAct when there is no token, and nothing starts when offline.
                viewHolder3.tv_more_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GroupListSearchActivity.class);
                        if(checkNet()) {
                            if (isLogin()) {
                                intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                break;
            case 3:  //大学生空间
                // Final because the page-change listener below reads this holder's dots.
                final ViewHolder4 viewHolder4 = (ViewHolder4) holder;
                viewHolder4.tv_spaces.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkNet()) {
                            if (isLogin()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, SpaceListActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                // Every grid page shares this full list, and the click handler indexes it with the
                // global position.
                final ArrayList<LoginListVo> homeTypes = lists.get(position).getHomeTypes();
                // The 1.0 factor forces floating division so the last partial page counts. With 23
                // items: 2.3 rounds up to 3 pages, where integer division would give 2 and drop 3
                // items. With 20 items there are 2 pages. With 0 items the pager and dots stay
                // empty.
                int pageCount = (int) Math.ceil((homeTypes.size() * 1.0) / pageSize);
                final ArrayList<View> pageList = new ArrayList<>();
                for (i = 0; i < pageCount; i++) {
                    // Each page gets its own inflated GridView. Its adapter receives the whole
                    // list together with the page index and pageSize.
                    View view = View.inflate(context, R.layout.item_home_business, null);
                    final GridView yrv_itemBusiness = (GridView) view.findViewById(R.id.yrv_itemBusiness);
                    final NewGridViewAdapter gridViewAdapter = new NewGridViewAdapter(context, homeTypes, i, pageSize);
                    yrv_itemBusiness.setAdapter(gridViewAdapter);
                    pageList.add(view);
                    // The position passed to this listener is local to one grid page. The handler
                    // below shifts it by whole pages before it indexes homeTypes.
                    yrv_itemBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(checkNet()) {
                                if (isLogin()) {
                                    Intent intent = new Intent(context, LoginAct.class);
                                    context.startActivity(intent);
                                } else {
                                    // curIndex is the page last selected in the pager, so the
                                    // grid's local position is shifted by whole pages. With
                                    // pageSize 10, item 3 on the second page (curIndex 1) reads
                                    // homeTypes index 13. curIndex is one field for the whole
                                    // adapter, reset to 0 on each bind and changed by onPageSelected.
                                    position = position + (curIndex * pageSize);
                                    final LoginListVo loginListVo = homeTypes.get(position);
                                    // 根据yjfl查询二级分类
                                    if (loginListVo.getState().equals("1")) {//开通
                                        getSecondClass(loginListVo.getDmnr(), loginListVo.getId());
                                    } else {
                                        T.showShort(context, "暂未开通，敬请期待！");
                                    }
                                }
                            }
                        }
                    });
                }
                // A new pager adapter is built on every bind from the freshly inflated pages.
                viewHolder4.viewPager_headerNewHome.setAdapter(new ViewPagerAdapter(pageList));
                // Reset so it matches the first page, which also gets the first dot marked
                // selected below.
                curIndex = 0;
                // Removes listeners left by an earlier bind of this recycled holder, so an older
                // listener cannot move the dots or change curIndex.
                viewHolder4.viewPager_headerNewHome.clearOnPageChangeListeners();
                // Dots are only built when there is more than one page.
                if (pageCount > 1) {
                    //初始化
                    if (viewHolder4.ll_dot.getChildCount() != 0) {
                        // Clears the dots from an earlier bind before one dot is added per page.
                        // Without this, dots would pile up each time the holder is rebound.
                        viewHolder4.ll_dot.removeAllViews();
                    }
                    for (i = 0; i < pageCount; i++) {
                        viewHolder4.ll_dot.addView(View.inflate(context, R.layout.dot, null));
                    }
                    // Marks the first dot, to agree with curIndex 0.
                    viewHolder4.ll_dot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    // Clears the dot at the old curIndex before marking the new one, then stores
                    // the new page. Updating curIndex first would lose the old dot. Going from
                    // page 0 to page 2: dot 0 is cleared, dot 2 is marked, and curIndex becomes 2.
                    viewHolder4.viewPager_headerNewHome.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {

                            // 取消圆点选中
                            viewHolder4.ll_dot.getChildAt(curIndex).findViewById(R.id.v_dot)
                                    .setBackgroundResource(R.drawable.dot_normal);
                            // 圆点选中
                            viewHolder4.ll_dot.getChildAt(position).findViewById(R.id.v_dot)
                                    .setBackgroundResource(R.drawable.dot_selected);

                            // 更新当前页码
                            curIndex = position;
                        }
                    });
                }
                break;
            case 4: //大学生超市
                ViewHolder5 viewHolder5 = (ViewHolder5) holder;
                List<String> urlsLists3 = lists.get(position).getIndexAdUrls3();
                viewHolder5.banner2.setImages(urlsLists3);
                viewHolder5.banner2.start();
                // The supermarket banner opens the market picker (school market or DaPeng market).
                viewHolder5.banner2.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        if (checkNet()) {
                            if (isLogin()) {
                                context.startActivity(new Intent(context, LoginAct.class));
                            } else {
                                getShopLists();
                            }
                        }
                    }
                });
                // Opens the shop search screen, using the same network and token checks as the
                // other links.
                viewHolder5.tv_shop_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkNet()) {
                            if (isLogin()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, SearchShopActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                break;
            case 5:  //热卖爆款
                ViewHolder6 viewHolder6 = (ViewHolder6) holder;
                viewHolder6.tv_more_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes CommonString.TYPE "1" to the group search screen, where the
                        // service row's link passes "2".
                        Intent intent = new Intent(context, GroupListSearchActivity.class);
                        intent.putExtra(CommonString.TYPE, "1");
                        if(checkNet()){
                            if (isLogin()) {
                                intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                // Uses the goods-only constructor, so this row lists goods groups only.
                GoodGroupAdapter goodGroupAdapter6 = new GoodGroupAdapter(context, lists.get(position).getBuyingsGoodsGroup());
                LinearLayoutManager goodGroupManager6 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder6.rv_goodgroup.setLayoutManager(goodGroupManager6);
                viewHolder6.rv_goodgroup.setAdapter(goodGroupAdapter6);
                break;
            case 6:  //服务项目
                final ViewHolder7 viewHolder7 = (ViewHolder7) holder;
                // The service row has its own horizontal list of service groups.
                ServiceGroupAdapter serviceGroupAdapter = new ServiceGroupAdapter(context, lists.get(position).getBuyingsServiceGroup());
                LinearLayoutManager serviceGroupManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder7.rv_servicegroup.setLayoutManager(serviceGroupManager);
                viewHolder7.rv_servicegroup.setAdapter(serviceGroupAdapter);
                viewHolder7.tv_service_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GroupListSearchActivity.class);
                        intent.putExtra(CommonString.TYPE, "2");
                        if(checkNet()){
                            if (isLogin()) {
                                intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                // Same shop search link as the type-4 row, with the same checks.
                viewHolder7.tv_shop_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkNet()) {
                            if (isLogin()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, SearchShopActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                break;
            case 7:  //电商城精选
                ViewHolder8 viewHolder8 = (ViewHolder8) holder;
                // Each type-7 row carries one shop, and the card's views are filled from its
                // fields.
                final MicroShopBean microShopBean = lists.get(position).getMicroShopBean();
                viewHolder8.rr_item_shop.setTag(microShopBean);
                viewHolder8.tv_shop_name.setText(microShopBean.getAbbreviation());
                try {
                    // Distance is shown only when both user coordinates are nonzero and both shop
                    // positions are non-empty. position2 is read as latitude and position1 as
                    // longitude, the order the LatLng constructor takes. getDistance returns
                    // metres, so 2500 becomes "2.50km".
                    if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(microShopBean.getPosition2()) && !TextUtils.isEmpty(microShopBean.getPosition1())) {
                        double diatance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(microShopBean.getPosition2()), Double.parseDouble(microShopBean.getPosition1())), new LatLng(latitude, longitude));
                        viewHolder8.tv_diatance.setVisibility(View.VISIBLE);
                        viewHolder8.tv_diatance.setText(String.format("%skm", String.format("%.2f", diatance / 1000)));
                    } else {
                        viewHolder8.tv_diatance.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    viewHolder8.tv_diatance.setText("");
                    e.printStackTrace();
                }

                try {
                    if (TextUtils.isEmpty(microShopBean.getExpress())) {
                        viewHolder8.tv_express.setVisibility(View.GONE);
                        viewHolder8.tv_express_money.setVisibility(View.GONE);
                    } else {
                        viewHolder8.tv_express.setVisibility(View.VISIBLE);
                        viewHolder8.tv_express_money.setVisibility(View.VISIBLE);
                        // Splits on a literal '|' (the brackets make it a character class rather
                        // than regex alternation). "A|5" shows "A" and "5". Text with no '|'
                        // throws on index 1, and the catch below hides both views.
                        viewHolder8.tv_express.setText(microShopBean.getExpress().split("[|]")[0]);
                        viewHolder8.tv_express_money.setText(microShopBean.getExpress().split("[|]")[1]);
                    }
                } catch (Exception e) {
                    viewHolder8.tv_express.setVisibility(View.GONE);
                    viewHolder8.tv_express_money.setVisibility(View.GONE);
                }
                // Type "2" shows the personal label and type "3" the company label. Any other
                // value hides the label.
                if ("2".equals(microShopBean.getType())) {
                    viewHolder8.tv_company.setText("个人");
                    viewHolder8.tv_company.setVisibility(View.VISIBLE);
                } else if ("3".equals(microShopBean.getType())) {
                    viewHolder8.tv_company.setText("企业");
                    viewHolder8.tv_company.setVisibility(View.VISIBLE);
                } else {
                    viewHolder8.tv_company.setVisibility(View.GONE);
                }

                // Selfsupport "1" shows the badge and "2" hides it. Any other value leaves the
                // badge as the previous bind left it.
                if ("2".equals(microShopBean.getSelfsupport())) {
                    viewHolder8.tv_selfshop.setVisibility(View.GONE);
                } else if ("1".equals(microShopBean.getSelfsupport())) {
                    viewHolder8.tv_selfshop.setVisibility(View.VISIBLE);
                }
                try {
                    // A missing or non-numeric score resets the bar to no stars.
                    viewHolder8.sb_bar.setRating(Float.parseFloat(microShopBean.getScore()));
                } catch (Exception e) {
                    viewHolder8.sb_bar.setRating(0);
                    e.printStackTrace();
                }
                viewHolder8.tv_bussnessrange.setText(String.format("主营:%s", microShopBean.getMainbusiness()));
                Glide.with(App.getAppContext()).load("http://" + microShopBean.getDpsy()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHolder8.iv_shop_icon);

                // Tapping the card opens the shop only when ifopen is "1", passing its id, place,
                // name, info and category as extras. Otherwise a toast says the shop has paused
                // business.
                viewHolder8.rr_shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkNet()) {
                            if (isLogin()) {
                                Intent intent = new Intent(context, LoginAct.class);
                                context.startActivity(intent);
                            } else {
                                if ("1".equals(microShopBean.getIfopen())) {//开通
                                    Intent intent = new Intent(context, ThirdShopMainActivity.class);
                                    intent.putExtra("microshopid", microShopBean.getId());
                                    intent.putExtra("place", microShopBean.getPlace());
                                    intent.putExtra("shopName", microShopBean.getAbbreviation());
                                    intent.putExtra("wstoreinfo", microShopBean.getWstoreinfo());
                                    intent.putExtra("wstorecategory", microShopBean.getWstorecategory());
                                    context.startActivity(intent);
                                } else {
                                    T.show(context, "该店铺已经暂停营业", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Posts yjfl=dmnr and, when sta is "1", reads "result" as BusinessBean items and opens
     * CommonSubmitAct with the business id, title and list. The map step catches every failure and
     * emits null, so a failed post or bad JSON opens nothing, though the dialog is still
     * dismissed.
     */
    private void getSecondClass(final String dmnr, final String bussnessId) {
        // Observable.just emits the endpoint URL. doOnSubscribe runs on the subscribing thread,
        // the click's main thread, so the dialog shows on the UI thread before observeOn moves the
        // post onto the IO scheduler.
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
                        // Stays null if the post or JSON parse throws, and that null is passed
                        // downstream instead of an error.
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("yjfl", dmnr);
                            String result = OkHttpClientManager.post(s, map);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // Dismiss runs in onNext and again here. Calling dismiss on a dialog that is
                    // no longer showing has no effect.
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
                            dialog.dismiss();
                            // The null check covers the swallowed failures from the map step, and
                            // the "sta" check only lets a reply with sta "1" through.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("result");
                                Type type = new TypeToken<List<BusinessBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<BusinessBean> businessBeanLists = gson.fromJson(list.toString(), type);
                                Intent intent = new Intent(context, CommonSubmitAct.class);
                                intent.putExtra("business_id", bussnessId);
                                intent.putExtra("business_title", dmnr);
                                // An ArrayList goes through putExtra(String, Serializable), so
                                // BusinessBean has to stay serializable for this extra to be
                                // written.
                                intent.putExtra("businessBeanLists", businessBeanLists);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Returns 0 rows for a null list.
        return lists != null ? lists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type picks the row layout, so it must be 0 to 7 for onCreateViewHolder to
        // build a holder.
        return lists.get(position).getType();
    }


    /**
     * The image loader is set once, when the holder is created, so each bind only has to supply
     * image addresses.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        private final Banner banner;
        private final TextView tv_address;

        ViewHolder1(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            //设置图片加载器
            banner.setImageLoader(new GlideImageLoader());
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private final YfListRecyclerView rv_newretail;
        private final TextView free_shopping;
        private final TextView noman_shopping;

        ViewHolder2(View itemView) {
            super(itemView);
            rv_newretail = (YfListRecyclerView) itemView.findViewById(R.id.rv_newretail);
            free_shopping = (TextView) itemView.findViewById(R.id.free_shopping);
            noman_shopping = (TextView) itemView.findViewById(R.id.noman_shopping);
        }
    }

    /**
     * Holds the marquee, the second banner, the goods row and its more link. The banner's loader
     * is set here, like ViewHolder1's.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private final UPMarqueeView upview;
        private final Banner banner1;
        private final YfListRecyclerView rv_goodgroup;
        private final TextView tv_more_goods;
        private final YfListRecyclerView rv_servicegroup;

        ViewHolder3(View itemView) {
            super(itemView);
            upview = (UPMarqueeView) itemView.findViewById(R.id.upview);
            banner1 = (Banner) itemView.findViewById(R.id.banner1);
            banner1.setImageLoader(new GlideImageLoader());
            rv_goodgroup = (YfListRecyclerView) itemView.findViewById(R.id.rv_goodgroup);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
            rv_servicegroup = (YfListRecyclerView) itemView.findViewById(R.id.rv_servicegroup);
        }
    }

    /**
     * Holds the category pager, its dot strip and the spaces link that onBindViewHolder uses for
     * type-3 rows.
     */
    public class ViewHolder4 extends RecyclerView.ViewHolder {
        private final ViewPager viewPager_headerNewHome;
        private final LinearLayout ll_dot;
        private final TextView tv_spaces;
        private final YfListRecyclerView rv_newretail;
        private final TextView free_shopping;
        private final TextView noman_shopping;

        ViewHolder4(View itemView) {
            super(itemView);
            viewPager_headerNewHome = (ViewPager) itemView.findViewById(R.id.viewPager_headerNewHome);
            ll_dot = (LinearLayout) itemView.findViewById(R.id.ll_dot);
            tv_spaces = (TextView) itemView.findViewById(R.id.tv_spaces);
            rv_newretail = (YfListRecyclerView) itemView.findViewById(R.id.rv_newretail);
            free_shopping = (TextView) itemView.findViewById(R.id.free_shopping);
            noman_shopping = (TextView) itemView.findViewById(R.id.noman_shopping);
        }
    }


    /**
     * Holds the supermarket banner and its more link. The banner's image loader is set at
     * creation.
     */
    public class ViewHolder5 extends RecyclerView.ViewHolder {
        private final Banner banner2;
        private final TextView tv_shop_more;

        ViewHolder5(View itemView) {
            super(itemView);
            tv_shop_more = (TextView) itemView.findViewById(R.id.tv_shop_more);
            banner2 = (Banner) itemView.findViewById(R.id.banner2);
            banner2.setImageLoader(new GlideImageLoader());
        }
    }

    /**
     * Holds the hot-sale goods list and its more link for type-5 rows.
     */
    public class ViewHolder6 extends RecyclerView.ViewHolder {
        private final YfListRecyclerView rv_goodgroup;
        private final TextView tv_more_goods;

        ViewHolder6(View itemView) {
            super(itemView);
            rv_goodgroup = (YfListRecyclerView) itemView.findViewById(R.id.rv_goodgroup);
            tv_more_goods = (TextView) itemView.findViewById(R.id.tv_more_goods);
        }
    }

    /**
     * Holds the service list and its two links for type-6 rows.
     */
    public class ViewHolder7 extends RecyclerView.ViewHolder {
        private final YfListRecyclerView rv_servicegroup;
        private final TextView tv_service_more;
        private final TextView tv_shop_more;

        ViewHolder7(View itemView) {
            super(itemView);
            rv_servicegroup = (YfListRecyclerView) itemView.findViewById(R.id.rv_servicegroup);
            tv_service_more = (TextView) itemView.findViewById(R.id.tv_service_more);
            tv_shop_more = (TextView) itemView.findViewById(R.id.tv_shop_more);
        }
    }

    /**
     * Holds every view of the single-shop card filled by the type-7 bind.
     */
    public class ViewHolder8 extends RecyclerView.ViewHolder {
        private final ImageView iv_shop_icon;
        private final TextView tv_shop_name;
        private final TextView tv_company;
        private final TextView tv_express;
        private final TextView tv_selfshop;
        private final TextView tv_diatance;
        private final TextView tv_express_money;
        private final TextView tv_bussnessrange;
        private final RatingBar sb_bar;
        private final RelativeLayout rr_shop;
        private final RelativeLayout rr_item_shop;

        ViewHolder8(View itemView) {
            super(itemView);
            tv_express_money = (TextView) itemView.findViewById(R.id.tv_express_money);
            tv_express = (TextView) itemView.findViewById(R.id.tv_express);
            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_selfshop = (TextView) itemView.findViewById(R.id.tv_selfshop);
            sb_bar = (RatingBar) itemView.findViewById(R.id.sb_bar);
            tv_diatance = (TextView) itemView.findViewById(R.id.tv_diatance);
            tv_bussnessrange = (TextView) itemView.findViewById(R.id.tv_bussnessrange);
            iv_shop_icon = (ImageView) itemView.findViewById(R.id.iv_shop_icon);
            rr_item_shop = (RelativeLayout) itemView.findViewById(R.id.rr_item_shop);
            rr_shop = (RelativeLayout) itemView.findViewById(R.id.rr_shop);
        }
    }


    /**
     * Posts with no parameters and, when sta is "1", reads "list" as DaPengShopBean items. Each
     * gets the user's position, and the list is sorted nearest first. It then shows a picker
     * dialog with a history list from "shophistory.db", the sorted shops and a debounced search
     * box. Picking a shop records it in history and opens that shop's market screen.
     */
    private void getShopLists() {
        Observable.just(ApiConfig.GET_ALL_SHOPLISTS)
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
                        // As in getSecondClass, any failure becomes a null value rather than an Rx
                        // error.
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            String result = OkHttpClientManager.post(s, map);
                            json = new JSONObject(result);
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
                            // Only a reply with sta "1" builds the picker. A null or other reply
                            // just closes the loading dialog.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("list");
                                Type type = new TypeToken<List<DaPengShopBean>>() {
                                }.getType();
                                // This local lists hides the adapter's lists field, so inside this
                                // callback lists means the fetched shops, not the home rows.
                                final List<DaPengShopBean> lists = gson.fromJson(list.toString(), type);
                                // The user's coordinates are stamped on each bean before sorting,
                                // and the sort then compares each bean's getDistance(), nearest
                                // first.
                                for (DaPengShopBean daPengShopBean : lists) {
                                    daPengShopBean.setDlatitude(latitude);
                                    daPengShopBean.setDlongitude(longitude);
                                }
                                Collections.sort(lists, new Comparator<DaPengShopBean>() {
                                    @Override
                                    public int compare(DaPengShopBean o1, DaPengShopBean o2) {
                                        return Double.compare(o1.getDistance(), o2.getDistance());
                                    }
                                });
                                // The picker view holds the search box, the history list and the
                                // shop list.
                                View view = View.inflate(context, R.layout.dialog_dapeng, null);
                                final EditText et_search = (EditText) view.findViewById(R.id.et_search);
                                final ListView lv_history = (ListView) view.findViewById(R.id.lv_history);
                                final DaPengShopListHistoryAdapter daPengShopListHistoryAdapter = new DaPengShopListHistoryAdapter(context);
                                // An unchecked cast of whatever the file holds. A null result
                                // leaves the history adapter without a list.
                                Map<String, DaPengShopBean> historysMaps = (Map<String, DaPengShopBean>) ReadAndWriteUtil.readFromFile(context, "shophistory.db");
                                if (historysMaps != null) {
                                    ArrayList<DaPengShopBean> temps = new ArrayList<>();
                                    temps.addAll(historysMaps.values());
                                    daPengShopListHistoryAdapter.setLists(temps);
                                }
                                lv_history.setAdapter(daPengShopListHistoryAdapter);
                                final ListView lv_dapeng = (ListView) view.findViewById(R.id.lv_dapeng);
                                final DaPengShopListAdapter daPengShopListAdapter = new DaPengShopListAdapter(context);
                                // The list starts with every shop in distance order, and searches
                                // later swap in a filtered copy.
                                daPengShopListAdapter.setLists(lists);
                                lv_dapeng.setAdapter(daPengShopListAdapter);
                                // Each text change is debounced by 400 ms, so typing "ab" quickly
                                // gives one search for "ab". debounce emits on a background
                                // scheduler, so observeOn brings the result to the main thread
                                // before the list adapter changes.
                                RxTextView.textChangeEvents(et_search)
                                        .debounce(400, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<TextViewTextChangeEvent>() {
                                            @Override
                                            public void call(TextViewTextChangeEvent textViewTextChangeEvent) {
                                                searchShops(lists, et_search.getText().toString(), daPengShopListAdapter);
                                            }
                                        });
                                // This local dialog is the shop picker and hides the loading
                                // dialog field, so the dismiss in the item handler closes the
                                // picker. The cancel button closes it with no other action.
                                final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null).show();
                                lv_dapeng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // History is re-read at click time, so entries saved by
                                        // earlier picks are kept. An empty LinkedHashMap is used
                                        // when there is no file yet.
                                        LinkedHashMap maps = (LinkedHashMap) ReadAndWriteUtil.readFromFile(context, "shophistory.db");
                                        if (maps == null) {
                                            maps = new LinkedHashMap();
                                        }
                                        // Reads the bean from the adapter that searchShops
                                        // refills, not from the full sorted list.
                                        DaPengShopBean daPengShopBean = (DaPengShopBean) daPengShopListAdapter.getItem(position);
                                        // Keyed by shop id, so picking the same shop again
                                        // replaces its entry instead of adding one. A
                                        // LinkedHashMap keeps the entry's first insertion position
                                        // when a key is put again.
                                        maps.put(daPengShopBean.getShopid(), daPengShopBean);
                                        Intent intent;
                                        // Selfsupport "1" opens SchoolMainActivity. Any other
                                        // value opens DapengMarketActivity with the same extras.
                                        if("1".equals(daPengShopBean.getSelfsupport()))//1.自营
                                            intent = new Intent(context, SchoolMainActivity.class);
                                        else
                                            intent = new Intent(context, DapengMarketActivity.class);
                                        intent.putExtra("shopid", daPengShopBean.getShopid());
                                        intent.putExtra("place", daPengShopBean.getPlace());
                                        // Joins market and shop with full-width parentheses:
                                        // market "M" and shop "S" give "M（S）".
                                        intent.putExtra("shopname", daPengShopBean.getMarket() + "（" + daPengShopBean.getShop() + "）");
                                        intent.putExtra("shoppackmoney", daPengShopBean.getShoppingbag());
                                        context.startActivity(intent);
                                        // History is written after the next screen is started, and
                                        // the picker closes last.
                                        ReadAndWriteUtil.writeToFile(context, maps, "shophistory.db");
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
     * Same flow as getShopLists, but it calls GET_DAPENG_SHOPLISTS and keeps history in
     * "dapenghistory.db", so the two pickers keep separate histories.
     */
    private void getDaPengShopLists() {
        Observable.just(ApiConfig.GET_DAPENG_SHOPLISTS)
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
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            String result = OkHttpClientManager.post(s, map);
                            json = new JSONObject(result);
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
                            // Same reply check as getShopLists: only sta "1" builds the picker.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("list");
                                Type type = new TypeToken<List<DaPengShopBean>>() {
                                }.getType();
                                final List<DaPengShopBean> lists = gson.fromJson(list.toString(), type);
                                for (DaPengShopBean daPengShopBean : lists) {
                                    daPengShopBean.setDlatitude(latitude);
                                    daPengShopBean.setDlongitude(longitude);
                                }
                                Collections.sort(lists, new Comparator<DaPengShopBean>() {
                                    @Override
                                    public int compare(DaPengShopBean o1, DaPengShopBean o2) {
                                        return Double.compare(o1.getDistance(), o2.getDistance());
                                    }
                                });
                                View view = View.inflate(context, R.layout.dialog_dapeng, null);
                                final EditText et_search = (EditText) view.findViewById(R.id.et_search);
                                final ListView lv_history = (ListView) view.findViewById(R.id.lv_history);
                                final DaPengShopListHistoryAdapter daPengShopListHistoryAdapter = new DaPengShopListHistoryAdapter(context);
                                // Reads this picker's own history file, which is separate from
                                // "shophistory.db".
                                Map<String, DaPengShopBean> historysMaps = (Map<String, DaPengShopBean>) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");
                                if (historysMaps != null) {
                                    ArrayList<DaPengShopBean> temps = new ArrayList<>();
                                    temps.addAll(historysMaps.values());
                                    daPengShopListHistoryAdapter.setLists(temps);
                                }
                                lv_history.setAdapter(daPengShopListHistoryAdapter);
                                final ListView lv_dapeng = (ListView) view.findViewById(R.id.lv_dapeng);
                                final DaPengShopListAdapter daPengShopListAdapter = new DaPengShopListAdapter(context);
                                daPengShopListAdapter.setLists(lists);
                                lv_dapeng.setAdapter(daPengShopListAdapter);
                                RxTextView.textChangeEvents(et_search)
                                        .debounce(400, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<TextViewTextChangeEvent>() {
                                            @Override
                                            public void call(TextViewTextChangeEvent textViewTextChangeEvent) {
                                                searchShops(lists, et_search.getText().toString(), daPengShopListAdapter);
                                            }
                                        });
                                final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null).show();
                                lv_dapeng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Re-reads this picker's history at click time, and starts
                                        // a new map when there is no file yet.
                                        LinkedHashMap maps = (LinkedHashMap) ReadAndWriteUtil.readFromFile(context, "dapenghistory.db");
                                        if (maps == null) {
                                            maps = new LinkedHashMap();
                                        }
                                        DaPengShopBean daPengShopBean = (DaPengShopBean) daPengShopListAdapter.getItem(position);
                                        maps.put(daPengShopBean.getShopid(), daPengShopBean);
                                        Intent intent;
                                        if ("1".equals(daPengShopBean.getSelfsupport()))//1.自营
                                            intent = new Intent(context, SchoolMainActivity.class);
                                        else
                                            intent = new Intent(context, DapengMarketActivity.class);
                                        intent.putExtra("shopid", daPengShopBean.getShopid());
                                        intent.putExtra("place", daPengShopBean.getPlace());
                                        intent.putExtra("shopname", daPengShopBean.getMarket() + "（" + daPengShopBean.getShop() + "）");
                                        intent.putExtra("shoppackmoney", daPengShopBean.getShoppingbag());
                                        context.startActivity(intent);
                                        // Saves the updated history to this picker's own file.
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
     * Keeps the shops whose getShop() contains str, case-sensitive, in their existing distance
     * order, and hands the result to the list adapter. An empty str matches every shop, because
     * String.contains("") is true, so clearing the box shows the full list again.
     */
    private void searchShops(List<DaPengShopBean> lists, String str, DaPengShopListAdapter daPengShopListAdapter) {
        List<DaPengShopBean> searchTemps = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            DaPengShopBean schoolBean = lists.get(i);
            // A substring match: "Gate" keeps "North Gate" and "Gate 3".
            if (schoolBean.getShop().contains(str)) {
                searchTemps.add(schoolBean);
            }
        }
        daPengShopListAdapter.setLists(searchTemps);
    }

    /**
     * Takes longitude first and latitude second, the reverse of LatLng's order. The values are
     * read when shop cards bind and when picker lists are sorted, so visible cards only change
     * after the adapter is notified.
     */
    public void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * A value of 0 counts as unknown, and the type-7 card then hides its distance.
     */
    private double latitude;// 纬度
    private double longitude;// 经度

    private boolean checkNet(){
        boolean isNet = true;
        // When offline, shows the net_not_use toast and returns false, so the click handlers that
        // call it just stop.
        if(!NetworkUtils.isConnected()) {
            T.show(context, context.getString(R.string.net_not_use), Toast.LENGTH_SHORT);
            isNet = false;
        }else {
            isNet = true;
        }
        return isNet;
    }

    /**
     * Only request 1000, the school picker, is handled. resultCode is not checked, so any non-null
     * data counts as a pick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
                if (data != null) {
                    // Reads the parcelable "commonSelectBean", keeps its dmnr as the school and
                    // saves it to preferences.
                    school = ((CommonSelectBean) data.getParcelableExtra("commonSelectBean")).getDmnr();
                    preferenceConfig.setSchool(school);
                    // Sets the static fragment's swipe layout to refreshing when that fragment
                    // exists, and leaves reloading to the fragment. This method does not notify
                    // the adapter itself.
                    if (null != NewHomeFragment.fragment) {
                        NewHomeFragment.fragment.swipeToLoadLayout.setRefreshing(true);
                    }
                }
                break;
        }
    }

    /**
     * 判断本地是否有token，没有token时返回true
     */
    public boolean isLogin() {
        // "".equals(token) is false for a null token, so a null counts as logged in here.
        String token = preferenceConfig.getToken();
        if ("".equals(token))
            return true;
        else
            return false;
    }
}
