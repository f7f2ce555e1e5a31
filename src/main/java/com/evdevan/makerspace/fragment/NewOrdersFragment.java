/*
 * Shows the orders screen as one of two tabbed pagers of order-list pages, chosen by the client
 * state stored in preferences: "1" attaches the C set and "2" the B set. Each tab pairs a title
 * with a list page built from a code, matched by list position. On the B set, the page at position
 * 3 gets a filter button and a batch-shipping mode. The filter fetches schools with their
 * buildings and opens a popup whose pick reloads that page. Batch shipping posts the checked
 * orders, then reloads the page and offers to send receipts; every B action targets the page last
 * selected, held in index.
 */
package com.evdevan.makerspace.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ConvertUtils;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.adapter.SelectOrderAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * 新订单
 * Use the {@link NewOrdersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewOrdersFragment extends BaseFragment {


    /**
     * Bottom bar, shown only while batch mode is on and the B page at position 3 is selected.
     */
    private View rr_bottom;
    /**
     * Toggles batch mode. Its text doubles as state: 批量发货 when off, 完成 when on, and onPageSelected
     * reads the text to decide whether to show rr_bottom.
     */
    private TextView tv_allprint;
    private ImageView iv_checkall;
    private View tv_print;
    private ViewPager vp_orderlistsb;
    private TabLayout tl_orderlistsb;
    private TabLayout tl_orderlistsc;
    private ViewPager vp_orderlistsc;
    /**
     * bTitleList and bFragments are parallel: title i labels page i, so both lists must keep the
     * same order and length (seven each).
     */
    private ArrayList<String> bTitleList = new ArrayList<>();
    private ArrayList<Fragment> bFragments = new ArrayList<>();
    private OrderFragmentAdapter bOrderFragmentAdapter;
    /**
     * Same pairing for the C set, which has six pages.
     */
    private ArrayList<String> cTitleList = new ArrayList<>();
    private ArrayList<Fragment> cFragments = new ArrayList<>();
    private OrderFragmentAdapter cOrderFragmentAdapter;
    /**
     * True while batch mode is off; flipped by the tv_allprint click and reset to true by
     * setPrintVisibleGone after a successful shipment.
     */
    private boolean isAllprint = true;
    private View view_bline;
    private View view_cline;

    /**
     * Holds the instance most recently made by newInstance. It is replaced on every call, so it
     * points at the last fragment created, not necessarily the one on screen; that fragment's
     * onDestroy clears it.
     */
    public static NewOrdersFragment fragment;

    /**
     * Creates the fragment, records it in the static field and stores param1 under "agrs1" in its
     * arguments.
     */
    public static NewOrdersFragment newInstance(String param1) {
        fragment = new NewOrdersFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public NewOrdersFragment() {
        // Required empty public constructor

    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_neworders, null);
    }

    @Override
    protected void initView(View view) {
        tv_print = view.findViewById(R.id.tv_print);
        iv_checkall = (ImageView) view.findViewById(R.id.iv_checkall);
        rr_bottom = view.findViewById(R.id.rr_bottom);
        tv_allprint = (TextView) view.findViewById(R.id.tv_allprint);
        view_bline = view.findViewById(R.id.view_bline);
        view_bline = view.findViewById(R.id.view_bline);
        view_cline = view.findViewById(R.id.view_cline);
        view_line = view.findViewById(R.id.view_line);
        // Resizes the top bar to the height Util.getWindowStateHeight returns for this context.
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        // The right button gets the 筛选 label here, but setBHome and setCHome hide it;
        // onPageSelected shows it again only on B position 3.
        setRight("筛选");
        setMiddleTitle("订单");
        tv_allprint.setText("批量发货");

        tl_orderlistsc = (TabLayout) view.findViewById(R.id.tl_orderlistsc);
        vp_orderlistsc = (ViewPager) view.findViewById(R.id.vp_orderlistsc);
        vp_orderlistsb = (ViewPager) view.findViewById(R.id.vp_orderlistsb);
        // With seven B pages, a limit of 6 pages on each side of the selected one keeps all seven
        // created once built, so their views are not torn down while swiping.
        vp_orderlistsb.setOffscreenPageLimit(6);
        tl_orderlistsb = (TabLayout) view.findViewById(R.id.tl_orderlistsb);

        // Title order must match bFragments below; e.g. position 3 is 待发货, whose page is built
        // with "2", and position 3 is the page onPageSelected treats as the shipping tab.
        bTitleList.add("全部");
        bTitleList.add("待付款");
        bTitleList.add("待取货");
        bTitleList.add("待发货");
        bTitleList.add("已发货");
        bTitleList.add("已完成");
        bTitleList.add("已取消");
        bFragments.add(BNewOrdersListFragment.newInstance(""));
        bFragments.add(BNewOrdersListFragment.newInstance("1"));
        bFragments.add(BNewOrdersListFragment.newInstance("3"));
        bFragments.add(BNewOrdersListFragment.newInstance("2"));
        bFragments.add(BNewOrdersListFragment.newInstance("7"));
        bFragments.add(BNewOrdersListFragment.newInstance("6"));
        bFragments.add(BNewOrdersListFragment.newInstance("5"));
        // Both adapters are built up front on the child fragment manager, so the pages belong to
        // this fragment; whichever one setBHome or setCHome attaches is the one shown.
        bOrderFragmentAdapter = new OrderFragmentAdapter(getChildFragmentManager(), bTitleList, bFragments);

        cTitleList.add("全部");
        cTitleList.add("待付款");
        cTitleList.add("待取货");
        cTitleList.add("待收货");
        cTitleList.add("已完成");
        cTitleList.add("已取消");
        cFragments.add(CNewOrdersListFragment.newInstance("1"));
        cFragments.add(CNewOrdersListFragment.newInstance("2"));
        cFragments.add(CNewOrdersListFragment.newInstance("6"));
        cFragments.add(CNewOrdersListFragment.newInstance("7"));
        cFragments.add(CNewOrdersListFragment.newInstance("4"));
        cFragments.add(CNewOrdersListFragment.newInstance("5"));
        cOrderFragmentAdapter = new OrderFragmentAdapter(getChildFragmentManager(), cTitleList, cFragments);

        // Any client state other than "1" or "2" attaches neither adapter, and both pagers keep
        // the visibility the layout gives them.
        if ("1".equals(preferenceConfig.getClientState())) {
            setCHome();
        } else if ("2".equals(preferenceConfig.getClientState())) {
            setBHome();
        }
    }

    /**
     * Fetches every school with its buildings and opens the filter popup with them. The loading
     * dialog appears on subscribe, the post and JSON parse run on an IO thread, and the result is
     * handled on the main thread, where views may be touched.
     */
    private void alertSchool() {
        //获得所有学校及楼栋的名称
        Observable.just(ApiConfig.GET_ALL_SCHOOL_V3)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })

                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // A failed post or unparsable reply is logged and emitted as null. onNext
                        // then shows a toast, and no popup opens.
                        JSONObject object = null;
                        try {
                            // The map stays empty, so the request carries no fields.
                            Map<String, String> map = new HashMap<>();
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return object;
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (json == null) {
                                showToast("获取学校列表失败");
                                return;
                            }
                            // Expected reply: a "result" array of schools, each named in "dmnr"
                            // with a "list" of buildings also named in "dmnr". This builds two
                            // parallel lists, so schools.get(i) owns dormitorys.get(i); e.g.
                            // [{dmnr:A, list:[{dmnr:A1},{dmnr:A2}]}, {dmnr:B, list:[]}] gives [A,
                            // B] and [[A1, A2], []]. A missing key throws, gets logged, and no
                            // popup opens.
                            JSONArray resultSchools = json.getJSONArray("result");
                            ArrayList<String> schools = new ArrayList<>();
                            ArrayList<ArrayList<String>> dormitorys = new ArrayList<ArrayList<String>>();
                            for (int i = 0; i < resultSchools.length(); i++) {
                                String dmnr = resultSchools.getJSONObject(i).getString("dmnr");
                                schools.add(dmnr);
                                ArrayList<String> dormitorysTemp = new ArrayList<>();
                                JSONArray list = resultSchools.getJSONObject(i).getJSONArray("list");
                                for (int j = 0; j < list.length(); j++) {
                                    dormitorysTemp.add(list.getJSONObject(j).getString("dmnr"));
                                }
                                dormitorys.add(dormitorysTemp);
                            }
                            // The popup opens only once the whole array has parsed.
                            alertSelectPop(schools, dormitorys);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Position last reported by onPageSelected on the B pager. It starts at 0, the first page, and
     * every B action uses it to pick its page from bFragments.
     */
    private int index;
    private View tv_ok;
    private View tv_cancle;
    private View popView;
    private ExpandableListView elv_select;
    private SelectOrderAdapter selectOrderAdapter;
    /**
     * Each alertSelectPop call builds a new popup, view and adapter and overwrites these fields.
     */
    private PopupWindow popupWindow;
    /**
     * Anchor view the filter popup drops down from.
     */
    private View view_line;

    /**
     * Builds a full-screen popup that lists schools as groups and their buildings as children,
     * with OK and cancel buttons.
     */
    private void alertSelectPop(ArrayList<String> schools, ArrayList<ArrayList<String>> dormitorys) {
        popView = View.inflate(getActivity(), R.layout.pop_bselect, null);
        elv_select = (ExpandableListView) popView.findViewById(R.id.elv_select);
        tv_ok = popView.findViewById(R.id.tv_ok);
        tv_cancle = popView.findViewById(R.id.tv_cancle);
        selectOrderAdapter = new SelectOrderAdapter(getActivity(), schools, dormitorys);
        elv_select.setAdapter(selectOrderAdapter);
        elv_select.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Tapping the child that is already selected clears the selection to (-1, -1),
                // while tapping any other child selects it. Returning false leaves the list's
                // default click handling in place.
                int[] groupChildPosition = selectOrderAdapter.getGroupChildPosition();
                if (groupChildPosition[0] == groupPosition && groupChildPosition[1] == childPosition) {
                    selectOrderAdapter.setPosition(-1, -1);
                } else {
                    selectOrderAdapter.setPosition(groupPosition, childPosition);
                }
                return false;
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty result is read as the school name at index 0 and the building at
                // index 1, then passed to the current B page's getBOrders as its filter. An empty
                // result just closes the popup.
                ArrayList<String> groupChildName = selectOrderAdapter.getGroupChildName();
                if (groupChildName.size() != 0)

                    ((BNewOrdersListFragment) bFragments.get(index)).getBOrders(groupChildName.get(0), groupChildName.get(1));

                popupWindow.dismiss();
            }
        });
        // The popup fills the screen on a white background. Touches outside close it, and being
        // focusable lets it take key events.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        
        //设置点击popupwindow外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Drops below view_line, shifted left by 85 sp converted to pixels.
        popupWindow.showAsDropDown(view_line, ConvertUtils.sp2px(-85), 0);
        // Cancel closes the popup without reloading or changing the current filter.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Clears the static reference only when it still points here, so destroying an older instance
     * does not wipe the reference to a newer one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) {
            fragment = null;
        }
    }

    /**
     * Wires the batch buttons and check-all to onClick, tracks the selected B page and opens the
     * school filter from the right button.
     */
    @Override
    protected void initLisener() {
        tv_print.setOnClickListener(this);
        tv_allprint.setOnClickListener(this);
        vp_orderlistsb.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index is recorded first so that later clicks and the filter target this page.
                index = position;
                // Only position 3 (待发货) shows the batch button and filter. The bottom bar comes
                // back only if batch mode was left on, which is read from the button text 完成.
                if (position == 3) {
                    tv_allprint.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                    if ("完成".equals(tv_allprint.getText().toString())) {
                        rr_bottom.setVisibility(View.VISIBLE);
                    } else {
                        rr_bottom.setVisibility(View.GONE);
                    }

                    // Users whose identity is 校园经理, 楼长 or 客服 still see the filter, but not the
                    // batch button.
                    if ("校园经理".equals(preferenceConfig.getIdentity()) || "楼长".equals(preferenceConfig.getIdentity()) || "客服".equals(preferenceConfig.getIdentity())) {
                        tv_allprint.setVisibility(View.GONE);
                    }
                } else {
                    // On any other page, the batch controls and filter are hidden; isAllprint and
                    // the page's checkboxes are not changed here.
                    tv_allprint.setVisibility(View.GONE);
                    rr_bottom.setVisibility(View.GONE);
                    tv_right.setVisibility(View.GONE);
                }


            }
        });
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                alertSchool();
            }
        });
        iv_checkall.setOnClickListener(this);
    }

    /**
     * Reloads every page of the active set: C pages through getCOrders, and B pages through
     * getBOrders with both filters empty, which drops any school filter. It is not an override, so
     * it runs only when called.
     */
    public void onRestart() {
        if ("1".equals(preferenceConfig.getClientState())) {
            for (Fragment cFragment : cFragments) {
                CNewOrdersListFragment fragment = (CNewOrdersListFragment) cFragment;
                fragment.getCOrders();
            }
        } else if ("2".equals(preferenceConfig.getClientState())) {
            for (Fragment bFragment : bFragments) {
                ((BNewOrdersListFragment) bFragment).getBOrders("", "");
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_checkall:
                // Check-all flips based on the current page. If all its orders are checked, it
                // unchecks them all and shows radio_defaute; otherwise it checks them all and
                // shows radio_enable.
                boolean allCheck = ((BNewOrdersListFragment) bFragments.get(index)).isAllCheck();
                if (allCheck) {//单选全选
                    ((BNewOrdersListFragment) bFragments.get(index)).notifyDataSetChanged(false);
                    iv_checkall.setImageResource(R.mipmap.radio_defaute);

                } else {
                    ((BNewOrdersListFragment) bFragments.get(index)).notifyDataSetChanged(true);
                    iv_checkall.setImageResource(R.mipmap.radio_enable);

                }
                break;
            case R.id.tv_allprint:
                // An empty page cannot enter or leave batch mode; the toast shows and nothing
                // toggles.
                if (((BNewOrdersListFragment) bFragments.get(index)).getCount() == 0) {
                    showToast("暂时无订单可以打印");
                    return;
                }

                // Entering batch mode shows the bottom bar, relabels the button 完成, shows the
                // page's checkboxes and sets the check-all icon to radio_enable. Leaving reverses
                // each of these steps.
                if (isAllprint) {
                    isAllprint = false;
                    rr_bottom.setVisibility(View.VISIBLE);
                    tv_allprint.setText("完成");
                    ((BNewOrdersListFragment) bFragments.get(index)).setCheckVisibleGone(true);
                    iv_checkall.setImageResource(R.mipmap.radio_enable);
                } else {
                    isAllprint = true;
                    rr_bottom.setVisibility(View.GONE);
                    tv_allprint.setText("批量发货");
                    ((BNewOrdersListFragment) bFragments.get(index)).setCheckVisibleGone(false);
                    iv_checkall.setImageResource(R.mipmap.radio_defaute);
                }

                break;
            case R.id.tv_print:
                // The page's list is passed on as is; printAllOrders itself keeps only entries
                // whose isCheck is true when building the request.
                final ArrayList<HomeOrderInfoBean> checkOrderIds = ((BNewOrdersListFragment) bFragments.get(index)).getPrintOrderIds();
                printAllOrders(checkOrderIds);
                break;
        }
    }

    /**
     * Posts the checked orders for batch shipping. On success it resets batch mode, reloads the
     * current page without filters and offers to send receipts.
     */
    private void printAllOrders(final ArrayList<HomeOrderInfoBean> checkOrderIds) {
        Observable.just(ApiConfig.PRINT_ALL_ORDERS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            // Builds comma-joined "type|orderid" pairs, taking the type from
                            // getThird: 第三方零售 gives 2, 自营零售 gives 1 and 团购 gives 3. Checked orders
                            // with any other value are left out. E.g. checked orders 10
                            // (third-party) and 12 (group) give "2|10,3|12," and the trim makes it
                            // "2|10,3|12". With nothing checked, an empty parameter is still
                            // posted.
                            String temps = "";
                            for (int i = 0; i < checkOrderIds.size(); i++) {
                                HomeOrderInfoBean homeOrderInfoBean = checkOrderIds.get(i);
                                if (homeOrderInfoBean.isCheck()) {
                                    if ("第三方零售".equals(homeOrderInfoBean.getThird())) {
                                        temps = temps + "2|" + homeOrderInfoBean.getOrderid() + ",";
                                    } else if ("自营零售".equals(homeOrderInfoBean.getThird())) {
                                        temps = temps + "1|" + homeOrderInfoBean.getOrderid() + ",";
                                    } else if ("团购".equals(homeOrderInfoBean.getThird())) {
                                        temps = temps + "3|" + homeOrderInfoBean.getOrderid() + ",";
                                    }
                                }
                            }
                            if (temps.endsWith(",")) {
                                temps = temps.substring(0, temps.length() - 1);
                            }
                            Map<String, String> map = new HashMap<>();
                            // The uid comes from the stored preferences.
                            map.put("uid", preferenceConfig.getUid());
                            map.put("parameter", temps);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(final JSONObject json) {
                        try {
                            dismissDialog();
                            // Success is sta "1". Anything else shows the server's err text, or
                            // 批量发货失败 when no reply came.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                setPrintVisibleGone();
                                ((BNewOrdersListFragment) bFragments.get(index)).setCheckVisibleGone(false);
                                showToast("批量发货成功！");
                                ((BNewOrdersListFragment) bFragments.get(index)).getBOrders("", "");
                                // On success, a confirm dialog appears. On 确定, every order in
                                // checkOrderIds gets condition 已发货 set in its JSON and is passed
                                // to sendReceipt. The host activity must be a MainActivity, or the
                                // cast throws.
                                new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("确认打印吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (HomeOrderInfoBean checkOrder : checkOrderIds) {
                                            try {
                                                checkOrder.getJson().put("condition", "已发货");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            sendReceipt((MainActivity) getActivity(), checkOrder.getJson());
                                        }
                                    }
                                }).setNegativeButton("取消", null).show();

                            } else {
                                showToast(json != null ? json.getString("err") : "批量发货失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Leaves batch mode in this fragment's own controls: the flag, the bottom bar and the button
     * label. The page's checkboxes are hidden separately by the caller.
     */
    private void setPrintVisibleGone() {
        isAllprint = true;
        rr_bottom.setVisibility(View.GONE);
        tv_allprint.setText("批量发货");
    }

    /**
     * Sets the check-all icon to match an all-checked flag passed in from outside this class.
     */
    void setCheckAll(boolean isAllCheck) {
        if (isAllCheck)
            iv_checkall.setImageResource(R.mipmap.radio_enable);
        else iv_checkall.setImageResource(R.mipmap.radio_defaute);
    }

    /**
     * Shows the B pager and tabs, hides the C ones, then attaches the B adapter;
     * setupWithViewPager fills the tabs from the adapter's page titles and keeps tab and page
     * selection in step. The filter button is hidden first and returns only through onPageSelected
     * at position 3.
     */
    void setBHome() {
        tv_right.setVisibility(View.GONE);
        if (vp_orderlistsb == null && tl_orderlistsb == null)
            return;
        tl_orderlistsc.setVisibility(View.GONE);
        vp_orderlistsc.setVisibility(View.GONE);
        view_cline.setVisibility(View.GONE);
        tl_orderlistsb.setVisibility(View.VISIBLE);
        vp_orderlistsb.setVisibility(View.VISIBLE);
        view_bline.setVisibility(View.VISIBLE);

        vp_orderlistsb.setAdapter(bOrderFragmentAdapter);
        tl_orderlistsb.setupWithViewPager(vp_orderlistsb);

    }

    /**
     * Mirrors setBHome for the C set. No code on the C side shows the filter button again after it
     * is hidden here.
     */
    void setCHome() {
        tv_right.setVisibility(View.GONE);
        if (vp_orderlistsc == null && tl_orderlistsc == null)
            return;
        tl_orderlistsc.setVisibility(View.VISIBLE);
        vp_orderlistsc.setVisibility(View.VISIBLE);
        view_cline.setVisibility(View.VISIBLE);
        tl_orderlistsb.setVisibility(View.GONE);
        vp_orderlistsb.setVisibility(View.GONE);
        view_bline.setVisibility(View.GONE);

        vp_orderlistsc.setAdapter(cOrderFragmentAdapter);
        tl_orderlistsc.setupWithViewPager(vp_orderlistsc);

    }
}
