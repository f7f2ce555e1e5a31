/*
 * Shows one micro shop's home page as a four-column RecyclerView grid, filled first from a cached
 * JSON file and then from the shop-detail API. Pull-to-refresh requests page 1 and load-more
 * requests the next page; both go through getNewShopDetail, which posts on a background thread and
 * hands the JSON to setThirdData on the main thread. setThirdData rebuilds the shared lists into a
 * header item, an ad item and retail items, and passes them to the adapter. The scroll listener
 * and refresh-header callbacks fade, hide or show the top bar unless the client state is "2".
 */
package com.evdevan.makerspace.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.activity.ThirdMarketSearchActivity;
import com.evdevan.makerspace.adapter.NewShopDetailAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.ScreenUtil;
import com.evdevan.makerspace.util.StatusBarCompat;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewShopDetailBean;
import com.evdevan.makerspace.vo.ShopHeadDetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.widget.TwitterRefreshHeaderView;
import com.evdevan.university.universityofmicro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThirdHomeFragment extends BaseFragment {
  /**
   * Instance shared by getInstance; getInstance1 overwrites it, and onDestroy clears it.
   */
  private static ThirdHomeFragment thirdHomeFragment;
  private SwipeToLoadLayout swipeToLoadLayout;
  private RecyclerView swipe_target;
  private TextView tv_search;
  /**
   * Backing list handed to the adapter in initView; setThirdData clears and refills this same
   * object.
   */
  private ArrayList<NewShopDetailBean> lists = new ArrayList<>();
  private NewShopDetailAdapter newShopDetailAdapter;
  /**
   * Page sent with the next request: reset to 1 on refresh, raised before a load-more and lowered
   * again if that load fails.
   */
  private int currentPage = 1;
  private Gson gson = new Gson();
  private RelativeLayout scanningLayout;
  private View ff_home_layout;
  /**
   * Total vertical scroll in pixels since the last onResume, used to fade the top bar.
   */
  private int distanceY;
  private TwitterRefreshHeaderView swipe_refresh_header;
  /**
   * Creates the instance lazily on first call and then returns the same one.
   */
  public static ThirdHomeFragment getInstance() {
    if (null == thirdHomeFragment) {
      thirdHomeFragment = new ThirdHomeFragment();
    }
    return thirdHomeFragment;
  }
  /**
   * Always builds a new fragment and makes it the shared instance, so later getInstance calls
   * return this one.
   */
  public static ThirdHomeFragment getInstance1() {
    thirdHomeFragment = new ThirdHomeFragment();
    return thirdHomeFragment;
  }
  @Override
  protected View initContentView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.fragment_thirdhome, null);
  }

  private String microshopid;
  private String wstoreinfo;
  private View ll_close;

  @Override
  protected void initIntent() {
    // Both extras come from the host activity's intent: microshopid keys the request and the cache
    // file, and wstoreinfo picks how retail items are laid out.
    microshopid = getActivity().getIntent().getStringExtra("microshopid");
    wstoreinfo = getActivity().getIntent().getStringExtra("wstoreinfo");
  }
  @Override
  public void onResume() {
    super.onResume();
    distanceY = 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the shared reference only if it still points here, so a newer instance created by
    // getInstance1 is kept.
    if (thirdHomeFragment == this) {
      thirdHomeFragment = null;
    }
  }

  @Override
  protected void initView(View view) {
    ll_close=view.findViewById(R.id.ll_close);
    swipeToLoadLayout = (SwipeToLoadLayout) view
      .findViewById(R.id.swipeToLoadLayout);
    swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
    swipe_target.setFocusableInTouchMode(false);
    swipe_target.requestFocus();
    ff_home_layout =view.findViewById(R.id.ff_home_layout);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//透明状态栏
      StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);
    }
    // Top padding equal to Util.getWindowStateHeight keeps the header bar's content below the
    // transparent status bar.
    ff_home_layout.setPadding(0, Util.getWindowStateHeight(getContext()), 0, 0);
    tv_search=(TextView)view.findViewById(R.id.tv_search);
    scanningLayout = (RelativeLayout) view.findViewById(R.id.scanning_layout);
    swipe_refresh_header = (TwitterRefreshHeaderView)view.findViewById(R.id.swipe_refresh_header);
    tv_search.setText("搜索本店商品或服务");
    GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
    swipe_target.setLayoutManager(mLayoutManager);
    // The adapter receives the same lists object, so setThirdData's changes reach it through that
    // reference and setLists.
    newShopDetailAdapter = new NewShopDetailAdapter(getActivity(), lists,wstoreinfo,microshopid);
    // With 4 spans, an item that returns 4 fills a row while items that return 1 sit four to a
    // row.
    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        int spanCount=4;
        switch (newShopDetailAdapter.getItemViewType(position)) {
          case 0:
          case 1:
          case 2:
            // these item types take the full row
            spanCount=4;
            break;
          // Any other view type takes one column.
          default:
            spanCount=1;
        }
        return spanCount;
      }
    });
    swipe_target.setAdapter(newShopDetailAdapter);
    swipeToLoadLayout.setRefreshing(true);
    // Shows the last saved first page before any network call; a missing or unreadable cache is
    // caught and logged, and the list stays empty.
    try {
      JSONObject cacheJson = new JSONObject((String) ReadAndWriteUtil.readFromFile(
        getActivity(), "thirdshop_" + microshopid));
      if (null != cacheJson) {
        setThirdData(cacheJson, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void initLisener() {
    ll_close.setOnClickListener(this);
    tv_search.setOnClickListener(this);
    // Refresh passes 0 (reset to page 1 and rewrite the cache); load-more passes 1 (append the
    // next page).
    swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

      @Override
      public void onRefresh() {
        getNewShopDetail(0);
      }
    });
    swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        getNewShopDetail(1);
      }
    });
    swipeToLoadLayout.setDebug(true);
    tv_search.setOnClickListener(this);
    // 右侧扫描按钮的点击事件
    scanningLayout.setOnClickListener(this);
    swipe_target
      .addOnScrollListener(new RecyclerView.OnScrollListener() {
        @SuppressLint("Range")
        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // With client state "2" the top bar is never faded, hidden or shown here.
          if (!"2".equals(preferenceConfig.getClientState())) {
            if (getActivity() != null) {
              // dy is negative when scrolling up, so the total drops back as the list returns to
              // the top.
              distanceY = distanceY + dy;
              if (distanceY > ScreenUtil.dip2px(getActivity(), 20)) {
                ff_home_layout.setBackgroundColor(getResources()
                  .getColor(com.lzy.imagepicker.R.color.theme_color));
                // Alpha grows with scroll past 20dp: at 50dp scrolled it is 50/100 = 0.5, and it
                // passes 1 beyond 100dp.
                ff_home_layout
                  .setAlpha(distanceY * 1.0f
                    / ScreenUtil.dip2px(getActivity(),
                    100));
              } else {
                ff_home_layout.setBackgroundColor(getResources()
                  .getColor(android.R.color.transparent));
                ff_home_layout.setAlpha(255f);
              }
            }
          }
        }
      });
    // Hides the top bar while the refresh header is pulled and shows it again when the header
    // returns to its default state.
    swipe_refresh_header.addOnPrepareListener(new TwitterRefreshHeaderView.OnPrepareLisener() {
      @Override
      public void onPrepare() {
        if (!"2".equals(preferenceConfig.getClientState())) {
          ff_home_layout.setVisibility(View.GONE);
        }
      }
    });
    swipe_refresh_header.setDefaultStausLisener(new TwitterRefreshHeaderView.OnDefaultStausLisener() {
      @Override
      public void onDefaultStausChange() {
        if (!"2".equals(preferenceConfig.getClientState())) {
          ff_home_layout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * ref 0 reloads page 1 and replaces the data; ref 1 fetches the next page and appends retail
   * items.
   */
  private void getNewShopDetail(final int ref) {
    Observable.just(ApiConfig.GET_NEW_SHOPDETAIL)
      .doOnSubscribe(new Action0() {
        @Override
        public void call() {
          if (ref == 0) {
            currentPage = 1;
          } else if (ref == 1) {
            currentPage++;
          }
        }
      }).observeOn(Schedulers.newThread())
      .map(new Func1<String, JSONObject>() {
        @Override
        public JSONObject call(String url) {
          JSONObject json = null;
          try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("wstore_id", microshopid);
            params.put("page", String.valueOf(currentPage));
            String result = OkHttpClientManager.post(url,
              params);
            json = new JSONObject(result);
          } catch (Exception e) {
            // Network or parse failures are logged, and null is emitted instead of an error.
            e.printStackTrace();
          }
          return json;
        }
      }).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<JSONObject>() {
        @Override
        public void onCompleted() {
          dismissDialog();
        }

        @Override
        public void onError(Throwable throwable) {
          dismissDialog();
        }

        @Override
        public void onNext(JSONObject json) {
          try {
            dismissDialog();
            // Both indicators are stopped on every emitted result, success or not.
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
            // Only a response whose "sta" is "1" is applied; a null result or any other status
            // leaves the current list as it is.
            if (null != json
              && "1".equals(json.getString("sta"))) {
              setThirdData(json, ref);
              if (ref == 0) {
                // Only page-1 responses are cached, so the file always holds a complete first page
                // for the next startup.
                ReadAndWriteUtil.writeToFile(getActivity(), json.toString(), "thirdshop_" + microshopid);
              }

            } else if (ref == 1) {
              // Rolls back the increment made in doOnSubscribe so the next load-more asks for the
              // same page again.
              currentPage--;
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
  }

  public ShopHeadDetailBean shopHeadDetailBean;

  /**
   * Throws JSONException if "wstore", "buying" or "retails" is missing; callers catch it, and the
   * list may then be left partly rebuilt.
   */
  private void setThirdData(JSONObject json, int ref) throws JSONException {
    // Rebuilt from scratch each call, in the order header (type 0), ads (type 1), then retail
    // items (type 2).
    lists.clear();
    // 店铺头公告
    shopHeadDetailBean = gson.fromJson(json.getJSONObject(
      "wstore").toString(), ShopHeadDetailBean.class);
    // "notices" is optional: if absent, the header still shows, without notices.
    try {
      shopHeadDetailBean.setNotices(json.getString("notices"));//公告
    } catch (Exception e) {
      e.printStackTrace();
    }
    NewShopDetailBean newShopDetailBean = new NewShopDetailBean();
    newShopDetailBean.setShopHeadDetailBean(shopHeadDetailBean);
    newShopDetailBean.setType(0);
    //店铺头 结束
    // 学校抢购
    JSONArray jsonArray = json.getJSONArray("buying");
    ArrayList<GroupOrderBean> groupOrderBeans = new ArrayList<>();
    // Each "buying" entry must have all seven string fields, or getString throws and the whole
    // rebuild stops.
    for (int i = 0; i < jsonArray.length(); i++) {
      GroupOrderBean groupOrderBean = new GroupOrderBean();
      groupOrderBean.setId(jsonArray.getJSONObject(i).getString("id"));
      groupOrderBean.setGroupname(jsonArray.getJSONObject(i).getString(
        "groupname"));
      groupOrderBean.setGroupprice(jsonArray.getJSONObject(i).getString(
        "groupprice"));
      groupOrderBean.setImage((jsonArray.getJSONObject(i).getString(
        "image")));
      groupOrderBean.setPersonnum((jsonArray.getJSONObject(i).getString(
        "personnum")));
      groupOrderBean.setRetailprice((jsonArray.getJSONObject(i).getString(
        "retailprice")));
      groupOrderBean.setAssessment((jsonArray.getJSONObject(i).getString(
        "assessment")));
      groupOrderBeans.add(groupOrderBean);
    }
    newShopDetailBean.setTopNewServices(groupOrderBeans);
    lists.add(newShopDetailBean);
    // 学校抢购结束
    // 店铺广告
    ArrayList<UrlVo> urlBeans = AnalLogin.getNewShopAdPics(json.toString());
    newShopDetailBean = new NewShopDetailBean();
    newShopDetailBean.setType(1);
    newShopDetailBean.setNewShopAdPics(urlBeans);
    lists.add(newShopDetailBean);
    // 店铺广告结束
    //分类列表 开始
    Type type = new TypeToken<List<SchoolHomeItemBean>>() {
    }.getType();
    // Retail items for this page only; earlier pages are kept in datalists1 or datalists2.
    ArrayList<SchoolHomeItemBean> datas = gson.fromJson(json.getJSONArray("retails").toString(), type);
    SchoolHomeItemBean schoolHomeItemBean;
    // Mode "1": a single type-2 item holds every retail row loaded so far.
    if ("1".equals(wstoreinfo)) {
      if (ref == 0) {
        datalists1.clear();
      }
      newShopDetailBean = new NewShopDetailBean();
      newShopDetailBean.setType(2);
      // The bean keeps a reference to datalists1, so the addAll on the next line is visible
      // through it, and load-more pages accumulate there.
      newShopDetailBean.setRetails(datalists1);
      datalists1.addAll(datas);
      lists.add(newShopDetailBean);
    } else if ("2".equals(wstoreinfo)) {
      if (ref == 0) {
        datalists2.clear();
      }
      for (Iterator<NewShopDetailBean> ite = lists.iterator(); ite.hasNext(); ) {
        NewShopDetailBean childNewShopDetailBean = ite.next();
        if (childNewShopDetailBean.getType() == 2) {
          ite.remove();
        }
      }
      for (int i = 0; i < datas.size(); i++) {
        schoolHomeItemBean = datas.get(i);
        newShopDetailBean = new NewShopDetailBean();
        newShopDetailBean.setSchoolHomeItemBean(schoolHomeItemBean);
        newShopDetailBean.setType(2);
        datalists2.add(newShopDetailBean);

      }
      for (int i = 0; i < datalists2.size(); i++) {
        lists.add(datalists2.get(i));
      }
    }
    //分类列表 结束
    newShopDetailAdapter.setLists(lists);
  }
  /**
   * Retail rows accumulated across pages; cleared only when ref is 0, including the cached load in
   * initView.
   */
  private ArrayList<SchoolHomeItemBean> datalists1 = new ArrayList<>();
  private ArrayList<NewShopDetailBean> datalists2 = new ArrayList<>();

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        getActivity().finish();
        break;
      case R.id.ll_close:
        getActivity().finish();
        break;
      // Opens the market search screen with an empty "data" extra.
      case R.id.tv_search:
        Intent intentSearch= new Intent(getActivity(), ThirdMarketSearchActivity.class);
        intentSearch.putExtra("data", "");
        getActivity().startActivity(intentSearch);
        break;
      default:
        break;
    }
  }
}
