/*
 * Shows a screen of tappable rows that open other activities, with which rows appear depending on
 * the stored client-state, group-type and market flags. initContentView supplies the layout,
 * initView looks up the rows, initLisener makes this fragment the click listener for each one, and
 * changeClient re-applies visibility when the fragment is shown again. onClick sends users for
 * whom isLogin() is true to LoginAct, then requires checkNet(), then acts on the row id, gating
 * many seller actions through getUserState or checkState. getSelfEmp runs a background POST and
 * opens the group-issue screen from its JSON reply, and getConnectState reads printer status from
 * the host MainActivity.
 */
package com.evdevan.makerspace.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.activity.CardShopOrdersActivity;
import com.evdevan.makerspace.activity.ChangeBussnessTypeActivity;
import com.evdevan.makerspace.activity.CheckGroupCouponAct;
import com.evdevan.makerspace.activity.DaPengMyMarketOrderActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.activity.IssueGroupAct;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.MyMarketOrderActivity;
import com.evdevan.makerspace.activity.MyMoneyActivity;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.activity.PrinterSetActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.activity.RecommendActivity;
import com.evdevan.makerspace.activity.SetActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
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
 * The fragment is its own click listener, since initLisener passes this to setOnClickListener;
 * preferenceConfig, the toast and dialog helpers, isLogin, checkNet, getUserState and
 * setMiddleTitle are all inherited.
 */
public class MineFragment extends BaseFragment {

    /**
     * Every call to newInstance overwrites this static reference, so it points at the most
     * recently created instance; that fragment's onDestroy clears it.
     */
    public static MineFragment fragment;
    private RelativeLayout rr_set, rr_group, rr_card, rr_scan, rr_client, rr_info_set;
    private ImageView iv_client;
    private View rr_tuijian, rr_bussness;
    private View rr_money;
    private RelativeLayout rr_market_orders, rr_retailorders, rr_card_orders;
    /**
     * Its text is the only record of which mode switch is on offer, because onClick reads it back
     * to word the dialog and pick the extra it broadcasts.
     */
    public TextView tv_client;
    private TextView tv_info_set;
    private RelativeLayout rr_print;
    private RelativeLayout rr_check_coupon;
    private RelativeLayout rr_create_group;

    public MineFragment() {

    }

    public static MineFragment newInstance(String param1) {
        fragment = new MineFragment();
        Bundle args = new Bundle();
        // Stores the argument under the key "agrs1".
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflates with no parent, so the layout root's own layout parameters are not resolved
        // against a container here.
        return inflater.inflate(R.layout.mine_fragment, null);
    }

    /**
     * 判断是否为卖家状态，显示卖家模式相应UI
     */
    public void changeClient() {
        // Any client state other than "1", including null, takes the seller branch, and the title
        // set here replaces the one set in initView.
        String clientState = preferenceConfig.getClientState();
        // These two rows get the same visibility in both branches.
        rr_group.setVisibility(View.GONE);//拼团
        rr_tuijian.setVisibility(View.VISIBLE);//推荐有礼
        if ("1".equals(clientState)) {
            setMiddleTitle("我的客户版");
            tv_info_set.setText("会员基本信息");
            rr_bussness.setVisibility(View.GONE);//商家中心
            rr_card.setVisibility(View.VISIBLE);//我的会员卡
            rr_info_set.setVisibility(View.VISIBLE);//我的基本信息设置
            rr_check_coupon.setVisibility(View.GONE);//核销券码
            rr_print.setVisibility(View.GONE);
            rr_create_group.setVisibility(View.GONE);
            rr_money.setVisibility(View.VISIBLE);//我的余额账户
            rr_scan.setVisibility(View.GONE);
            rr_market_orders.setVisibility(View.GONE);
            rr_retailorders.setVisibility(View.GONE);
            rr_card_orders.setVisibility(View.GONE);
        } else {
            setMiddleTitle("我的商家版");
            tv_info_set.setText("商家基本信息");
            rr_money.setVisibility(View.GONE);//我的余额账户
            rr_info_set.setVisibility(View.GONE);//我的基本信息设置
            rr_card.setVisibility(View.GONE);//我的会员卡
            rr_print.setVisibility(View.VISIBLE);
            // The coupon row is settled in stages and later tests override this one: group type
            // "2" with market "1" ends GONE, group type "1" with market "0" ends GONE, and an
            // empty group type with market "0" ends VISIBLE through the check further down.
            if("2".equals(preferenceConfig.getGroupType())){//拼团员工
                rr_check_coupon.setVisibility(View.VISIBLE);//核销券码
            }else {
                rr_check_coupon.setVisibility(View.GONE);//核销券码
            }
            // Market "1" shows the scan row and hides coupon and create-group rows regardless of
            // group type.
            if ("1".equals(preferenceConfig.getMarket())) {//集市
                rr_scan.setVisibility(View.VISIBLE);
                rr_market_orders.setVisibility(View.GONE);
                rr_create_group.setVisibility(View.GONE);//开通拼团
                rr_check_coupon.setVisibility(View.GONE);
            } else {
                // Both branches hide the create-group row, so in every path through changeClient
                // it stays GONE; the group type here only decides the coupon row.
                if ("1".equals(preferenceConfig.getGroupType()))//1管理员，2员工
                    rr_create_group.setVisibility(View.GONE);//开通拼团
                else {
                    rr_create_group.setVisibility(View.GONE);//开通拼团
                    if (!"1".equals(preferenceConfig.getGroupType())) {
                        rr_check_coupon.setVisibility(View.VISIBLE);
                    }

                }
            }

            rr_bussness.setVisibility(View.VISIBLE);//商家中心
            rr_retailorders.setVisibility(View.GONE);//零售订单
            rr_card_orders.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View view) {

        //top
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // The top bar's height is replaced with the value Util.getWindowStateHeight returns for
        // this context.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);

        setMiddleTitle("我的");
        iv_client = (ImageView) view.findViewById(R.id.iv_client);
        tv_client = (TextView) view.findViewById(R.id.tv_client);
        // Only "1" and "2" set a label; with any other value tv_client keeps the layout's text,
        // and onClick's dialog then offers a switch to buyer mode because that text differs from
        // the seller-mode label.
        if ("1".equals(preferenceConfig.getClientState())) {
            tv_client.setText("切换到卖家模式");
        } else if ("2".equals(preferenceConfig.getClientState())) {
            tv_client.setText("切换到买家模式");
        }
        rr_client = (RelativeLayout) view.findViewById(R.id.rr_client);
        rr_card = (RelativeLayout) view.findViewById(R.id.rr_card);
        rr_print = (RelativeLayout) view.findViewById(R.id.rr_print);
        rr_card_orders = (RelativeLayout) view.findViewById(R.id.rr_card_orders);
        rr_retailorders = (RelativeLayout) view.findViewById(R.id.rr_retailorders);
        rr_market_orders = (RelativeLayout) view.findViewById(R.id.rr_market_orders);
        rr_scan = (RelativeLayout) view.findViewById(R.id.rr_scan);
        rr_bussness = view.findViewById(R.id.rr_bussness);
        rr_bussness = view.findViewById(R.id.rr_bussness);
        rr_tuijian = view.findViewById(R.id.rr_tuijian);
        rr_set = (RelativeLayout) view.findViewById(R.id.rr_set);
        rr_group = (RelativeLayout) view.findViewById(R.id.rr_group);

        rr_money = (View) view.findViewById(R.id.rr_money);
        rr_info_set = (RelativeLayout) view.findViewById(R.id.rr_info_set);
        tv_info_set = (TextView) view.findViewById(R.id.tv_info_set);

        rr_check_coupon = (RelativeLayout) view.findViewById(R.id.rr_check_coupon);
        rr_create_group = (RelativeLayout) view.findViewById(R.id.rr_create_group);
        // This class calls changeClient only from onHiddenChanged, which does not run during
        // initView, so the label is set here for the first display.
        if (preferenceConfig.getClientState().equals("1")) {
            tv_info_set.setText("会员基本信息");
        } else if (preferenceConfig.getClientState().equals("2")) {
            tv_info_set.setText("商家基本信息");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the mode layout each time the fragment becomes visible again, so flag changes
        // made while it was hidden take effect.
        if (!hidden)
            changeClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points here, so destroying an older
        // instance does not drop a newer one made by newInstance.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Every field used here is assigned in initView, so this must run after it; rows hidden by
        // changeClient keep their listeners but cannot be tapped while GONE.
        rr_card.setOnClickListener(this);
        rr_set.setOnClickListener(this);
        rr_group.setOnClickListener(this);
        rr_money.setOnClickListener(this);
        rr_tuijian.setOnClickListener(this);
        rr_info_set.setOnClickListener(this);
        rr_check_coupon.setOnClickListener(this);
        rr_create_group.setOnClickListener(this);
        rr_bussness.setOnClickListener(this);
        rr_print.setOnClickListener(this);

        rr_scan.setOnClickListener(this);
        rr_market_orders.setOnClickListener(this);
        rr_retailorders.setOnClickListener(this);
        rr_card_orders.setOnClickListener(this);

        rr_client.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A true isLogin() result opens LoginAct and no row action runs; otherwise checkNet() must
        // pass before any row is handled.
        if (isLogin()) {
            Intent intent = new Intent(getActivity(), LoginAct.class);
            startActivity(intent);
        } else {
            if (!checkNet())
                return;
            // Read once per click for the checkState calls; many cases re-read the preferences
            // directly instead.
            String state = preferenceConfig.getState();
            String clientState = preferenceConfig.getClientState();
            switch (v.getId()) {
                case R.id.rr_client://切换买卖家模式
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("温馨提示");
                    // The dialog wording and the broadcast extra both come from tv_client's text:
                    // the seller-mode label sends client "2", any other text sends "1".
                    if ("切换到卖家模式".equals(tv_client.getText().toString()))
                        builder.setMessage("切换到卖家模式？");
                    else
                        builder.setMessage("切换到买家模式？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("change_client");
                            if ("切换到卖家模式".equals(tv_client.getText().toString())) {
                                intent.putExtra("client", "2");
                            } else {
                                intent.putExtra("client", "1");
                            }
                            // Only a broadcast with action "change_client" is sent; this fragment
                            // changes neither the stored state nor its labels here.
                            getActivity().sendBroadcast(intent);
                        }
                    }).setNegativeButton("取消", null);
                    builder.show();
                    break;
                case R.id.rr_money://我的余额账户
                    Intent intent = new Intent(getActivity(), MyMoneyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rr_create_group://开通拼团
                    // checkState shows a toast and returns true for state "1", "2" or "4", leaving
                    // nothing to do; any other state goes on.
                    if (checkState(state)) {

                    } else {
                        // An empty or null group type stops with a toast; any non-empty value goes
                        // to the server check in getSelfEmp.
                        if (TextUtils.isEmpty(preferenceConfig.getGroupType())) {//非拼团员工
                            showToast("没有发布团购权限");
                        } else {
                            getSelfEmp();
                        }
                    }
                    break;
                case R.id.rr_check_coupon://卡券核销
                    // The two-argument form gates only when clientState is "2", so a user in any
                    // other client state always reaches the coupon screen.
                    if (checkState(state, clientState)) {

                    } else {
                        Intent it = new Intent(getActivity(), CheckGroupCouponAct.class);
                        startActivity(it);
                    }
                    break;
                case R.id.rr_group://我的拼团
                    // In this case and several below, a seller (clientState "2") whose state is
                    // anything but "3" is sent to getUserState instead of the row's screen;
                    // rr_group has no other branch, so any other user gets no action.
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    }
                    break;
                case R.id.rr_info_set://基本信息设置
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        Intent intent1 = new Intent();
                        // Only client states "1" and "2" open a screen; any other value does
                        // nothing.
                        if (preferenceConfig.getClientState().equals("1")) {
                            intent1.setClass(getActivity(), PersonInfoActivity.class);
                            startActivity(intent1);
                        } else if (preferenceConfig.getClientState().equals("2")) {//商家
                            Intent ittt = new Intent(getActivity(), ChangeBussnessTypeActivity.class);
                            startActivity(ittt);
                        }
                    }
                    break;
                case R.id.rr_card://我的会员卡
                    Intent card = new Intent(getActivity(), MyCardListActivity.class);
                    card.putExtra("bussnessuid", "");
                    startActivity(card);
                    break;
                case R.id.rr_set://设置
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        Intent intent2 = new Intent(getActivity(), SetActivity.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.rr_bussness://商家中心
                    // Gates on state whatever the client state, unlike the coupon row's
                    // two-argument check.
                    if (checkState(state)) {
                    } else {
                        Intent intent3 = new Intent(getActivity(), ChangeBussnessTypeActivity.class);
                        startActivity(intent3);
                    }
                    break;
                case R.id.rr_print://打印设置
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        Intent intent4 = new Intent(getActivity(), PrinterSetActivity.class);
                        // getConnectState casts the host activity to MainActivity, so this row
                        // works only while the fragment sits in that activity.
                        intent4.putExtra("connect_status", getConnectState());
                        startActivity(intent4);
                    }
                    break;
                case R.id.rr_market_orders://我的集市订单
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        String shopId = preferenceConfig.getShopId();
                        // A shop id of exactly "0" opens MyMarketOrderActivity; any other value,
                        // null included, opens the DaPeng variant.
                        if ("0".equals(shopId)) {
                            Intent it = new Intent(getActivity(), MyMarketOrderActivity.class);
                            startActivity(it);
                        } else {
                            Intent it = new Intent(getActivity(), DaPengMyMarketOrderActivity.class);
                            startActivity(it);
                        }
                    }
                    break;
                case R.id.rr_scan://扫二维码
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        String[] perss = {Manifest.permission.CAMERA};
                        //判断是否有该权限,有继续执行
                        if (PermissionsUtil.hasPermission(getActivity(), perss)) {
                            if ("0".equals(preferenceConfig.getShopId())) {
                                Intent it = new Intent(getActivity(), QrCodeActivity.class);
                                it.putExtra("code", "qrcode");
                                startActivity(it);
                            } else {
                                Intent it = new Intent(getActivity(), DaPengQrCodeActivity.class);
                                it.putExtra("code", "qrcode");
                                startActivity(it);
                            }
                        } else {
                            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                                @Override
                                public void permissionGranted(@NonNull String[] permissions) {//同意授权
                                    if ("0".equals(preferenceConfig.getShopId())) {
                                        Intent it = new Intent(getActivity(), QrCodeActivity.class);
                                        it.putExtra("code", "qrcode");
                                        startActivity(it);
                                    } else {
                                        Intent it = new Intent(getActivity(), DaPengQrCodeActivity.class);
                                        it.putExtra("code", "qrcode");
                                        startActivity(it);
                                    }
                                }

                                @Override
                                public void permissionDenied(@NonNull String[] permissions) {//拒绝授权

                                }
                            }, perss, false, null);
                        }
                    }
                    break;
                case R.id.rr_card_orders://我的店铺订单
                    // Only the login and network checks at the top of onClick apply here.
                    Intent it = new Intent(getActivity(), CardShopOrdersActivity.class);
                    startActivity(it);
                    break;
                case R.id.rr_tuijian://推荐有礼
                    if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        Intent intt = new Intent(getActivity(), RecommendActivity.class);
                        startActivity(intt);
                    }
                    break;
            }
        }
    }

    /**
     * Returns a one-element array whose entry 0 is true only when the host's gpService reports
     * status 3 for printer index 0; a RemoteException is printed and leaves it false.
     */
    public boolean[] getConnectState() {
        boolean[] state = new boolean[1];
        // Java already fills a new boolean array with false, so this loop only states that
        // default.
        for (int i = 0; i < 1; i++) {
            state[i] = false;
        }
        for (int i = 0; i < 1; i++) {
            try {
                // 3: printer connected
                if (((MainActivity) getActivity()).gpService.getPrinterConnectStatus(i) == 3) {
                    state[i] = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * 判断是否可以发起拼团
     */
    private void getSelfEmp() {
        // The request URL is the stream's single item: doOnSubscribe shows the load dialog on the
        // subscribing thread, the click's main thread, bindToLifecycle ties the stream to the
        // fragment's lifecycle, the map runs the blocking POST on the io scheduler, and results
        // return to the main thread.
        Observable.just(ApiConfig.GET_IS_MARKET)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Any failure, in the POST or the JSON parsing, is caught and yields null,
                        // so the stream emits null instead of reaching onError.
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // The stored uid is the only form field sent.
                            map.put("uid", preferenceConfig.getUid());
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // Dismissing here and again in onCompleted or onError covers every
                            // path. A null result closes the dialog and shows a toast.
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            // Only sta "1" opens IssueGroupAct; any other sta just closes the
                            // dialog. selfsupport "1" passes on as "1" and every other value, such
                            // as "0", becomes "2"; a missing key throws JSONException, caught
                            // below.
                            if ("1".equals(json.getString("sta"))) {
                                Intent intent = new Intent(getActivity(), IssueGroupAct.class);
                                if ("1".equals(json.getString("selfsupport"))) {
                                    intent.putExtra("selfsupport", "1");
                                } else {
                                    intent.putExtra("selfsupport", "2");
                                }
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns true, meaning blocked, only for clientState "2" with state "1", "2" or "4"; every
     * other combination returns false without a toast.
     */
    private boolean checkState(String state, String clientState) {
        if ("2".equals(clientState))
            return checkState(state);
        return false;
    }

    /**
     * State "1", "2" and "4" each show their own toast and return true; "3", null or any other
     * value return false silently.
     */
    private boolean checkState(String state) {
        if ("1".equals(state)) {
            showToast("未提交审核");
            return true;
        } else if ("2".equals(state)) {
            showToast("正在审核中");
            return true;
        } else if ("4".equals(state)) {
            showToast("审核未通过");
            return true;
        }
        return false;
    }
}
