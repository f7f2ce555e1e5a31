/*
 * Shows one group-buy offer and sends the user on to ordering, calling, sharing, reviews or
 * editing. initIntent reads the offer id from the launching intent. initView binds the views and
 * starts getGroupDetail, which posts on an io thread and, back on the main thread, fills listBean
 * and the other String fields from the response. The click handlers read those fields, so most
 * actions do nothing or fall back until a successful response has arrived. The buy button runs
 * toGroupDetail, which gathers order data through chained requests and opens GroupSumitOrderAct.
 * The client state value from preferenceConfig switches the controls: "1" can buy, while "2" gets
 * the "修改" button and no share icon.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.CommonSelectBean;
import com.evdevan.makerspace.vo.GroupDetailVo;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.university.universityofmicro.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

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

public class GroupDetailActivity extends BaseActivity {
    /**
     * 分享文字
     */
    private String shareText = "";

    private TextView tv_deposit;
    private LinearLayout ll_phone;
    private TextView tv_evaluate;
    private Banner ssv_groupDetail;
    private TextView tv_group_title;
    private TextView tv_original_price;
    private TextView tv_buy_groupDetail;
    private TextView tv_name_groupDetail;
    private TextView tv_detail_groupDetail;
    private TextView tv_timeLimit_groupDetail;
    private TextView tv_warm_groupDetail;
    private TextView tv_activity;
    private TextView tv_money;
    /**
     * Review list from the last successful detail response. It is null before then, and the
     * evaluate tap treats null differently from an empty list.
     */
    private ArrayList<GroupDetailVo.ReviewBean> dataList;
    /**
     * Merchant phone number. The phone row opens the dial prompt only when this is non-empty.
     */
    private String tel1;
    /**
     * Merchant id. It is sent to the delivery-time request and passed as "ID" to the order and
     * edit screens.
     */
    private String business_uid;
    /**
     * Offer id taken from the "orderid" extra. It is used as buying_id in the detail request, as
     * buyingid in the address request, and as "orderid" and "ID" extras downstream. It stays null
     * if the extra is missing.
     */
    private String buyingid;
    private String groupName;
    private ImageView iv_share;
    /**
     * Price as a string. The type "2" order path parses it with Float.parseFloat.
     */
    private String groupPrice;
    /**
     * Parsed offer. Sharing, editing and ordering all return early while this is null.
     */
    private GroupDetailVo.ListBean listBean;
    /**
     * Offer type from the response. "1" and "2" pick the two order paths in toGroupDetail and
     * decide whether the deposit line is shown.
     */
    private String typeId;
    /**
     * Shared Gson used to parse the delivery-time arrays in toGroupDetail. getGroupDetail creates
     * its own instance instead.
     */
    private Gson gson = new Gson();
    public static GroupDetailActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exposes the latest created instance through a static field. onDestroy clears it again
        // for this instance.
        activity = this;
        setContentView(R.layout.activity_group_detail);
    }

    @Override
    protected void initIntent() {
        // getGroupDetail sends buyingid as buying_id, so this must run before initView starts that
        // request.
        if (getIntent().hasExtra("orderid")) {
            buyingid = getIntent().getStringExtra("orderid");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner is bound in initView, so initView must have run before onStart. Autoplay is
        // paused in onStop and resumed here on each return to the foreground.
        ssv_groupDetail.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ssv_groupDetail.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setMiddleTitle("团购详情");
        setBackEnable();
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        ssv_groupDetail = (Banner) findViewById(R.id.ssv_groupDetail);
        tv_group_title = (TextView) findViewById(R.id.tv_group_title);
        tv_original_price = (TextView) findViewById(R.id.tv_original_price);
        tv_buy_groupDetail = (TextView) findViewById(R.id.tv_buy_groupDetail);
        tv_name_groupDetail = (TextView) findViewById(R.id.tv_name_groupDetail);
        tv_detail_groupDetail = (TextView) findViewById(R.id.tv_detail_groupDetail);
        tv_timeLimit_groupDetail = (TextView) findViewById(R.id.tv_timeLimit_groupDetail);
        tv_warm_groupDetail = (TextView) findViewById(R.id.tv_warm_groupDetail);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setImageResource(R.mipmap.icon_share_group);
        iv_share.setVisibility(View.VISIBLE);
        // Client state "2" hides the share icon that was just made visible.
        if("2".equals(preferenceConfig.getClientState())){
            iv_share.setVisibility(View.GONE);
        }
        //设置图片加载器
        ssv_groupDetail.setImageLoader(new GlideImageLoader());
        // Only client state "2" gets the right-hand "修改" button, which opens EditGroupAct once
        // listBean is set.
        if("2".equals(preferenceConfig.getClientState())){
            setRight("修改");        }
        // The request is started here, before listeners are attached, but its result is handled
        // asynchronously on the main thread.
        getGroupDetail();
    }

    @Override
    protected void initData() {

    }

    /**
     * Fetches the group detail and fills every view from it. A request, parse or non-"1" sta
     * failure leaves the views as they were and shows a short message.
     */
    public void getGroupDetail() {
        // The loading dialog is shown in doOnSubscribe on the subscribing thread. observeOn(io)
        // moves the POST in map off the main thread, and the second observeOn brings the result
        // back for view updates.
        Observable.just(ApiConfig.GROUP_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Any network or JSON exception is swallowed here and yields null. onNext
                        // then treats null as a failure and shows "加载失败".
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("buying_id", buyingid);
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());

                            object = new JSONObject(OkHttpClientManager.post(s, params));
                        }
                        catch (Exception e) {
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
                            // Dismissing first means the dialog is gone before any toast.
                            // onCompleted dismisses again afterwards.
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                GroupDetailVo groupDetailVo = new Gson().fromJson(json.toString(), GroupDetailVo.class);
                                listBean = groupDetailVo.getList();
                                tel1 = listBean.getTel1();
                                groupName = listBean.getGroupname();
                                business_uid = listBean.getBusiness_uid();
                                // The title set in initView is replaced by the offer's group name.
                                setMiddleTitle(groupName);
                                groupPrice = listBean.getGroupprice();
                                typeId = listBean.getType();
                                // tv_activity is only ever made visible here. An empty activity
                                // text leaves the view in its layout state.
                                if (!TextUtils.isEmpty(listBean.getActivity())) {
                                    tv_activity.setText(listBean.getActivity());
                                    tv_activity.setVisibility(View.VISIBLE);
                                }
                                shareText = listBean.getAbbreviation() + "-" + listBean.getGroupname() + "￥" + listBean.getGroupprice();

                                // Traced cases: with outtime "0", client "1" and stock "5", the
                                // label becomes "立即抢购" and then "立即购买". With client "2" and sfsj
                                // "1" it becomes "下架" and the stock block is skipped. With any
                                // outtime other than "0" it is "已结束", grey and not clickable.
                                String outtime = listBean.getOuttime();
                                //时间是否已结束
                                if ("0".equals(outtime)) {
                                    // getClientState() is dereferenced here without a null check,
                                    // unlike the constant-first equals used elsewhere.
                                    if (preferenceConfig.getClientState().equals("1")) {
                                        tv_buy_groupDetail.setText("立即抢购");
                                        tv_buy_groupDetail.setBackgroundResource(R.drawable.btn_group_orange);
                                        tv_buy_groupDetail.setClickable(true);
                                    } else if (preferenceConfig.getClientState().equals("2")) {
                                        if ("1".equals(listBean.getSfsj())) {
                                            tv_buy_groupDetail.setText("下架");
                                            tv_buy_groupDetail.setBackgroundResource(R.drawable.btn_group_orange);
                                            tv_buy_groupDetail.setClickable(true);
                                        } else if ("2".equals(listBean.getSfsj())) {
                                            tv_buy_groupDetail.setText("上架");
                                            tv_buy_groupDetail.setBackgroundResource(R.drawable.btn_group_orange);
                                            tv_buy_groupDetail.setClickable(true);
                                        }
                                    }
                                    // This runs after the client-state branch, so it can overwrite
                                    // the label set there. Stock "0" shows "预定" only for type
                                    // "1", and any stock other than "0" shows "立即购买"; neither
                                    // for client state "2".
                                    if ("0".equals(listBean.getStock())) {
                                        if ("1".equals(listBean.getType()) && !"2".equals(preferenceConfig.getClientState())) {
                                            tv_buy_groupDetail.setText("预定");
                                        }
                                    } else if (!"2".equals(preferenceConfig.getClientState())) {
                                        tv_buy_groupDetail.setText("立即购买");
                                    }
                                } else {
                                    tv_buy_groupDetail.setText("已结束");
                                    tv_buy_groupDetail.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                    tv_buy_groupDetail.setClickable(false);
                                }

                                tv_group_title.setText(listBean.getGroupname());
                                tv_money.setText("￥" + listBean.getGroupprice());
                                // A deposit is shown only for type "2" with a non-empty deposit
                                // value. Otherwise the view keeps its layout visibility.
                                if ("2".equals(listBean.getType())&&!TextUtils.isEmpty(listBean.getDeposit())) {
                                    tv_deposit.setText("定金￥" + listBean.getDeposit());
                                    tv_deposit.setVisibility(View.VISIBLE);
                                }
                                tv_original_price.setText("￥" + listBean.getRetailprice());
                                // Strike-through is added to the flags the paint already has.
                                tv_original_price.getPaint().setFlags(tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                tv_name_groupDetail.setText(listBean.getAbbreviation());
                                tv_detail_groupDetail.setText(listBean.getGroupdetails());
                                tv_timeLimit_groupDetail.setText(listBean.getStarttime() + "至" + listBean.getEndtime());
                                tv_warm_groupDetail.setText(listBean.getReminder());

                                String image = listBean.getImage();
                                if (!TextUtils.isEmpty(image)) {
                                    String[] split = image.split(",");
                                    ArrayList<UrlVo> urls = new ArrayList<>();
                                    // Each piece is wrapped in a UrlVo with an empty link and then
                                    // unwrapped again in the next loop. Only the content feeds the
                                    // banner.
                                    for (String str : split) {
                                        UrlVo urlVo = new UrlVo();
                                        urlVo.setContent(str);
                                        urlVo.setLinkaddress("");
                                        urls.add(urlVo);
                                    }
                                    List<String> urlsLists = new ArrayList<String>();
                                    for (int i = 0; i < urls.size(); i++) {
                                        String ll = urls.get(i).getContent();
                                        String lls = "http://" + ll;
                                        urlsLists.add(lls);
                                    }
                                    // The same list is read back by getImageUrls in the banner
                                    // click handler.
                                    ssv_groupDetail.setImages(urlsLists);
                                    //banner设置方法全部调用完毕时最后调用
                                    ssv_groupDetail.start();
                                }
                                dataList = groupDetailVo.getReview();
                                // Only a missing or empty review list shows "暂无评价". Any other size
                                // shows "查看全部评论".
                                if(dataList==null||dataList.size()==0){
                                    tv_evaluate.setText("暂无评价");
                                }else{
                                    tv_evaluate.setText("查看全部评论");
                                }
                            } else {
                                showToast("加载失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("加载失败");
                        }
                    }
                });
    }

    @Override
    protected void initLisener() {
        // A single onClick, switching on view id, serves the phone row, share icon, buy button and
        // evaluate text.
        ll_phone.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_buy_groupDetail.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
    // Passes listBean as it is when the button is tapped; until a detail response with sta "1"
    // has set it, the tap does nothing, since EditGroupAct needs it.
    setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                if (listBean == null) {
                    return;
                }
                Intent intent=new Intent(GroupDetailActivity.this,EditGroupAct.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("data",listBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Tapping a banner image opens PicViewerActivity with the whole URL list under "pic" and
        // the tapped index as "currentId".
        ssv_groupDetail.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(GroupDetailActivity.this, PicViewerActivity.class);
                Bundle bundle = new Bundle();
                // The cast assumes the banner returns an ArrayList. putSerializable needs a
                // Serializable list.
                ArrayList<String> imageUrls = (ArrayList<String>) ssv_groupDetail.getImageUrls();
                bundle.putSerializable("pic", imageUrls);
                intent.putExtra("currentId", position);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK is added to the viewer intent before it starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }



    //先设置回调
    private UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMedia) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // getMessage() is called without a null check, so the error is assumed to carry a
            // message.
            if (throwable.getMessage().contains("没有安装应用")) {
                if (SHARE_MEDIA.WEIXIN.equals(share_media)) {
                    showToast("您还未安装微信客户端");
                }
                if (SHARE_MEDIA.QQ.equals(share_media)) {
                    showToast("您还未安装QQ客户端");
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * An empty number only shows a short toast. Otherwise the user must confirm "确定" before
     * anything happens.
     */
    private void alertMoileDialog(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
        } else {
            AlertDialog mobileDialog = new AlertDialog.Builder(GroupDetailActivity.this)
                    .setTitle("拨打电话")
                    .setMessage("是否拨打商家电话？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL with a tel: URI opens the dialer prefilled with the
                            // number and does not place the call. With "123" the URI is "tel:123".
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + mobile);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built up front but only the evaluate case uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_share:
                if (listBean == null) {
                    break;
                }
                new ShareAction(GroupDetailActivity.this)
                        .setCallback(uMShareListener)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .withMedia(shareUrl(listBean.getGraphic(), getString(com.isoft.library.R.string.app_name), shareText, listBean.getImage()))
                        .open();
                break;
            case R.id.ll_phone:
                // alertMoileDialog also checks for emptiness, so an empty number here simply does
                // nothing, with no toast.
                if (!TextUtils.isEmpty(tel1)) {
                    alertMoileDialog(tel1);
                }
                break;
            case R.id.tv_buy_groupDetail:
                // A non-empty token counts as logged in. Only client state "1" goes on to order,
                // and other states ignore the tap silently.
                if (!TextUtils.isEmpty(preferenceConfig.getToken())) {
                    if (preferenceConfig.getClientState().equals("1")) {
                        //立即抢购
                        toGroupDetail();
                    }
                } else {
                    showToast("您还没有登陆！");
                }
                break;
            case R.id.tv_evaluate:
                // A null list, meaning no successful response yet, still opens
                // GroupEvaluateListAct. Only an empty list shows the toast.
                if(dataList!=null&&dataList.size()==0){
                    showToast("暂无评价");
                }else{
                    intent.setClass(this, GroupEvaluateListAct.class);
                    intent.putExtra("ID", buyingid);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 跳转提交订单页面
     *
     */
    private void toGroupDetail() {
        // Types other than "1" and "2" fall through both branches, so the tap has no effect.
        if (listBean == null) {
            return;
        }
        // Collects the three type "1" results in request order. Index 0 holds the pair of
        // delivery-time lists, index 1 the red-packet total, and index 2 the raw address response.
        // A new list is made on every tap, so separate taps never share it.
        ArrayList<Object> results = new ArrayList<>();
        if ("1".equals(listBean.getType())) {
            // The requests run one after another on the io thread. Each flatMap stores the
            // previous result before starting the next POST, so a failure in one step yields null
            // at that index and the chain still continues.
            Observable.just(ApiConfig.GET_DEVERY_GROUP_TIME)
                    .compose(bindToLifecycle())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showLoadDialog();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, ArrayList<ArrayList<CommonSelectBean>>>() {
                        @Override
                        public ArrayList<ArrayList<CommonSelectBean>> call(String s) {
                            try {
                                Map<String, String> map = new HashMap<>();
                                map.put("business_uid", business_uid);
                                JSONObject json = new JSONObject(OkHttpClientManager.post(s, map));
                                // Both "result" and "result2" must be present. A missing array
                                // throws, is caught, and makes this step return null.
                                if (("1").equals(json.getString("sta"))) {
                                    JSONArray result = json.getJSONArray("result");
                                    JSONArray result2 = json.getJSONArray("result2");
                                    Type type = new TypeToken<List<CommonSelectBean>>() {
                                    }.getType();
                                    ArrayList<CommonSelectBean> list = gson.fromJson(result.toString(), type);
                                    ArrayList<CommonSelectBean> list2 = gson.fromJson(result2.toString(), type);
                                    // Outer index 0 is "result" and index 1 is "result2". onNext
                                    // sends them as "timedatas" and "timedatas2".
                                    ArrayList<ArrayList<CommonSelectBean>> list1 = new ArrayList<>();
                                    list1.add(list);
                                    list1.add(list2);
                                    return list1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    })
                    .flatMap(new Func1<ArrayList<ArrayList<CommonSelectBean>>, Observable<Float>>() {
                        @Override
                        public Observable<Float> call(final ArrayList<ArrayList<CommonSelectBean>> commonSelectBeans) {
                            results.add(commonSelectBeans);
                            return Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY)
                                    .map(new Func1<String, Float>() {
                                        @Override
                                        public Float call(String s) {
                                            try {
                                                Map<String, String> map = new HashMap<>();
                                                map.put("uid", preferenceConfig.getUid());
                                                JSONObject json = new JSONObject(OkHttpClientManager.post(s, map));
                                                if ("1".equals(json.getString("sta"))) {
                                                    // The "redenvelopes" string is parsed as a float.
                                                    // For example "12.5" gives 12.5f. A non-"1" sta or a
                                                    // parse error gives null.
                                                    return Float.parseFloat(json.getString("redenvelopes"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }
                                    });
                        }
                    })
                    .flatMap(new Func1<Float, Observable<String>>() {
                        @Override
                        public Observable<String> call(Float aFloat) {
                            results.add(aFloat);
                            return Observable.just(ApiConfig.DEFAULT_ADDRESS_V3)
                                    .map(new Func1<String, String>() {
                                        @Override
                                        public String call(String s) {
                                            String public_;
                                            try {
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("uid", preferenceConfig.getUid());
                                                params.put("buyingid", buyingid);
                                                // The response body is passed on unparsed.
                                                // GroupSumitOrderAct receives it as the
                                                // "addressJson" extra.
                                                public_ = OkHttpClientManager.post(s, params);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return null;
                                            }
                                            return public_;
                                        }
                                    });
                        }
                    })
                    .flatMap(new Func1<String, Observable<ArrayList<Object>>>() {
                        @Override
                        public Observable<ArrayList<Object>> call(String s) {
                            results.add(s);
                            // Emits the same list the earlier steps filled, now with all three
                            // entries.
                            return Observable.just(results);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<Object>>() {
                        @Override
                        public void onCompleted() {
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                        }

                        @Override
                        public void onNext(ArrayList<Object> objects) {
                            dismissDialog();
                            // The time lists and the address must be non-null, but the red-packet
                            // value at index 1 may still be null when passed on.
                            if (objects != null && objects.size() == 3 && (ArrayList<ArrayList<CommonSelectBean>>) objects.get(0) != null && (String) objects.get(2) != null) {
                                Intent intent = new Intent(GroupDetailActivity.this, GroupSumitOrderAct.class);
                                intent.putExtra("orderid", buyingid);
                                intent.putExtra("stock", listBean.getStock());
                                intent.putExtra("type_id", typeId);
                                intent.putExtra("TITLE", groupName);
                                intent.putExtra("data", groupPrice);
                                intent.putExtra("ID", business_uid);
                                intent.putExtra("xg", listBean.getXg());
                                // Two separate extras carry the two inner lists. Both are expected
                                // to be ArrayLists.
                                intent.putExtra("timedatas", (ArrayList<CommonSelectBean>) ((ArrayList<ArrayList<CommonSelectBean>>) objects.get(0)).get(0));
                                intent.putExtra("timedatas2", (ArrayList<CommonSelectBean>) ((ArrayList<ArrayList<CommonSelectBean>>) objects.get(0)).get(1));
                                intent.putExtra("redenvelopes", (Float) objects.get(1));
                                intent.putExtra("addressJson", (String) objects.get(2));
                                startActivity(intent);
                            } else {
                                showToast("获取订单信息失败");
                            }
                        }
                    });
        } else if ("2".equals(listBean.getType())) {
            // Type "2" makes a single red-packet request with no time or address lookups. The
            // empty string only starts the chain.
            Observable.just("")
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showLoadDialog();
                        }
                    })
                    .compose(bindToLifecycle())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<Float>>() {
                        @Override
                        public Observable<Float> call(String s) {
                            return Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY)
                                    .map(new Func1<String, Float>() {
                                        @Override
                                        public Float call(String s) {
                                            try {
                                                Map<String, String> map = new HashMap<>();
                                                map.put("uid", preferenceConfig.getUid());
                                                JSONObject json = new JSONObject(OkHttpClientManager.post(s, map));
                                                if (json != null && "1".equals(json.getString("sta"))) {
                                                    return Float.parseFloat(json.getString("redenvelopes"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }
                                    });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Float>() {
                        @Override
                        public void onCompleted() {
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                        }

                        @Override
                        public void onNext(Float aFloat) {
                            // The intent is built even when aFloat is null, because there is no
                            // success check as in the type "1" path.
                            dismissDialog();
                            Intent intent = new Intent(GroupDetailActivity.this, GroupSumitOrderAct.class);
                            intent.putExtra("orderid", buyingid);
                            intent.putExtra("TITLE", groupName);
                            intent.putExtra("ID", business_uid);
                            intent.putExtra("xg", listBean.getXg());
                            intent.putExtra("redenvelopes", aFloat);
                            // Unlike type "1", the price is sent as a parsed float under
                            // "serviceGroupPrice", and the deposit string, not the price, goes
                            // under "data".
                            intent.putExtra("serviceGroupPrice", Float.parseFloat(groupPrice));
                            intent.putExtra("data", listBean.getDeposit());
                            intent.putExtra("type_id", typeId);
                            startActivity(intent);
                        }
                    });
        }
    }
}
