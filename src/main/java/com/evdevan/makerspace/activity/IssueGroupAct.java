/*
 * Runs the form for publishing a group-buy listing. Users fill most fields on separate editor
 * screens, a date picker or a list screen, and each result comes back through onActivityResult
 * into a TextView that also holds the value. The picked images sit in imageList, with an
 * "addImage" marker that the grid uses to offer another pick. initView shows or hides rows based
 * on the group type from preferenceConfig and on the selfsupport extra. setData then checks the
 * fields in a fixed order, uploads each image on an IO thread, and posts the form, closing the
 * screen only when the reply's "sta" is "1".
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.evdevan.makerspace.adapter.ImageChoseAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.university.universityofmicro.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 发布团购
 */
public class IssueGroupAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Clickable rows, one per field. Each opens an editor, picker or list in onClick, and some are
     * shown or hidden in initView depending on group type and delivery mode.
     */
    private RelativeLayout rr_tgmc, rr_tgj, rr_msj, rr_kc, rr_kssj, rr_jssj, rr_yj, rr_tklx, rr_qsjg, rr_yf;
    // 添加图片
    private MyGridView gv_pic_choose;
    // 提交
    private TextView tv_submit_issueGroup;
    /**
     * Free-text fields that setData reads directly at submit time. et_tgjs is the only one of the
     * four that setData does not require to be non-empty.
     */
    private EditText et_tgjs, et_tgxq, et_wxtx, et_yhhd;

    //imagePicker
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * A single picker instance shared with ImageGridActivity. The settings applied in initView
     * (camera shown, no crop, single selection) are what that screen uses when onItemClick opens
     * it.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();
    /**
     * Built over imageList. After each crop, onActivityResult hands the list back through setData,
     * and at submit time getImageList supplies the paths to upload.
     */
    private ImageChoseAdapter mAdapter;

    /**
     * Delivery mode from the launching Intent, where "1" means self pickup. Any other value,
     * including null when the extra is missing, is treated as delivery because every check uses
     * "1".equals.
     */
    private String selfsupport;
    /**
     * Display labels that also serve as the data store. Whatever onActivityResult writes here is
     * exactly what setData validates and submits.
     */
    private TextView tv_tgmc, tv_tgjg, tv_msj, tv_kc, tv_yj, tv_tklx, tv_kssj, tv_jssj, tv_qsjg, tv_yf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issuegroup);
    }

    @Override
    protected void initIntent() {
        selfsupport = getIntent().getStringExtra("selfsupport");
    }

    @Override
    protected void initView() {
        setMiddleTitle("发布团购");
        setBackEnable();
        //设置图片加载器
        imagePicker.setImageLoader(new GlideImageLoader());
        //显示拍照按钮
        imagePicker.setShowCamera(true);
        //不裁剪
        imagePicker.setCrop(false);
        //不是多选
        imagePicker.setMultiMode(false);
        rr_tgmc = (RelativeLayout) findViewById(R.id.rr_tgmc);
        rr_tgj = (RelativeLayout) findViewById(R.id.rr_tgj);
        rr_msj = (RelativeLayout) findViewById(R.id.rr_msj);
        rr_kc = (RelativeLayout) findViewById(R.id.rr_kc);
        rr_kssj = (RelativeLayout) findViewById(R.id.rr_kssj);
        rr_jssj = (RelativeLayout) findViewById(R.id.rr_jssj);
        rr_yj = (RelativeLayout) findViewById(R.id.rr_yj);
        rr_tklx = (RelativeLayout) findViewById(R.id.rr_tklx);
        rr_qsjg = (RelativeLayout) findViewById(R.id.rr_qsjg);
        rr_yf = (RelativeLayout) findViewById(R.id.rr_yf);
        et_tgjs = (EditText) findViewById(R.id.et_tgjs);
        et_tgxq = (EditText) findViewById(R.id.et_tgxq);
        et_wxtx = (EditText) findViewById(R.id.et_wxtx);
        et_yhhd = (EditText) findViewById(R.id.et_yhhd);
        tv_tgmc = (TextView) findViewById(R.id.tv_tgmc);
        tv_tgjg = (TextView) findViewById(R.id.tv_tgjg);
        tv_msj = (TextView) findViewById(R.id.tv_msj);
        tv_kc = (TextView) findViewById(R.id.tv_kc);
        tv_yj = (TextView) findViewById(R.id.tv_yj);
        tv_tklx = (TextView) findViewById(R.id.tv_tklx);
        tv_kssj = (TextView) findViewById(R.id.tv_kssj);
        tv_jssj = (TextView) findViewById(R.id.tv_jssj);
        tv_qsjg = (TextView) findViewById(R.id.tv_qsjg);
        tv_yf = (TextView) findViewById(R.id.tv_yf);
        gv_pic_choose = (MyGridView) findViewById(R.id.gv_pic_choose);
        tv_submit_issueGroup = (TextView) findViewById(R.id.tv_submit_issueGroup);
        // "addImage" is a marker entry, not a path. It makes the grid show an add cell, and
        // onItemClick, the upload loop and the crop handler all skip or replace it by comparing
        // against this string.
        imageList.add("addImage");
        mAdapter = new ImageChoseAdapter(imageList, IssueGroupAct.this);
        gv_pic_choose.setAdapter(mAdapter);
        // Group type "1" is the goods type: stock is shown, and self pickup ("1") hides both the
        // delivery fee and starting price rows. Any other type is the people type: the deposit row
        // is shown and the delivery fee row is hidden.
        if ("1".equals(preferenceConfig.getGroupType())) {//商品类
            rr_kc.setVisibility(View.VISIBLE);
            if ("1".equals(selfsupport)) {//发货：1 自取 2 送
                rr_yf.setVisibility(View.GONE);
                rr_qsjg.setVisibility(View.GONE);
            } else {//发货：1 自取 2 送
                rr_yf.setVisibility(View.VISIBLE);
            }
        } else {//人员类
            rr_yj.setVisibility(View.VISIBLE);
            rr_yf.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // Every row and the submit button share the single onClick below, which switches on the
        // view id. The grid uses onItemClick instead.
        tv_submit_issueGroup.setOnClickListener(this);
        rr_tgmc.setOnClickListener(this);
        rr_tgj.setOnClickListener(this);
        rr_msj.setOnClickListener(this);
        rr_kc.setOnClickListener(this);
        rr_kssj.setOnClickListener(this);
        rr_jssj.setOnClickListener(this);
        rr_yj.setOnClickListener(this);
        rr_tklx.setOnClickListener(this);
        rr_qsjg.setOnClickListener(this);
        rr_yf.setOnClickListener(this);
        gv_pic_choose.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each editor is started with its own request code (111 to 1000), and onActivityResult
        // maps that code back to the TextView to fill. A new field needs a matching case in both
        // places.
        switch (v.getId()) {
            case R.id.rr_tgmc://团购名称
                Intent intent_tgmc = new Intent(this, CommonFillActivity.class);
                intent_tgmc.putExtra("TITLE", "团购名称");
                intent_tgmc.putExtra("hint", "请输入团购名称");
                // Passes the current text along as CommonString.CONTENT, so reopening a field
                // shows what was entered before.
                intent_tgmc.putExtra(CommonString.CONTENT, tv_tgmc.getText().toString());
                startActivityForResult(intent_tgmc, 111);
                break;
            case R.id.rr_tgj://团购价
                Intent intent_tgj = new Intent(this, CommonFillActivity.class);
                intent_tgj.putExtra("TITLE", "团购价");
                // Price-like fields ask for number input with the decimal flag, so values such as
                // 19.9 can be entered.
                intent_tgj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                intent_tgj.putExtra(CommonString.CONTENT, tv_tgjg.getText().toString());
                intent_tgj.putExtra("hint", "请输入团购价");
                startActivityForResult(intent_tgj, 222);
                break;
            case R.id.rr_msj://门市价
                Intent intent_msj = new Intent(this, CommonFillActivity.class);
                intent_msj.putExtra("TITLE", "门市价");
                intent_msj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                intent_msj.putExtra("hint", "请输入门市价");
                intent_msj.putExtra(CommonString.CONTENT, tv_msj.getText().toString());
                startActivityForResult(intent_msj, 333);
                break;
            case R.id.rr_kc://库存
                // Stock is the only numeric field that passes the number type without the decimal
                // flag.
                Intent intent_kc = new Intent(this, CommonFillActivity.class);
                intent_kc.putExtra("TITLE", "库存");
                intent_kc.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER
                );
                intent_kc.putExtra("hint", "请输库存量");
                intent_kc.putExtra(CommonString.CONTENT, tv_kc.getText().toString());
                startActivityForResult(intent_kc, 444);
                break;
            case R.id.rr_kssj://开始时间
                // dateTimeDialog emits a DatePicker, and the listener is attached once it arrives.
                // The picked parts are joined as year-month-day, which is the shape setData later
                // parses with "yyyy-MM-dd".
                dateTimeDialog().subscribe(new Action1<DatePicker>() {
                    @Override
                    public void call(DatePicker dateTimePicker) {
                        dateTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                tv_kssj.setText(year + "-" + month + "-" + day);
                            }
                        });
                    }
                });
                break;
            case R.id.rr_jssj://结束时间
                dateTimeDialog().subscribe(new Action1<DatePicker>() {
                    @Override
                    public void call(DatePicker dateTimePicker) {
                        dateTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                // Same format as the start date, so both values can be parsed by
                                // the same pattern.
                                tv_jssj.setText(year + "-" + month + "-" + day);
                            }
                        });
                    }
                });
                break;
            case R.id.rr_yj://定金
                Intent intent_yj = new Intent(this, CommonFillActivity.class);
                intent_yj.putExtra("TITLE", "定金");
                intent_yj.putExtra("hint", "请输入定金");
                intent_yj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                intent_yj.putExtra(CommonString.CONTENT, tv_yj.getText().toString());
                startActivityForResult(intent_yj, 555);
                break;
            case R.id.rr_tklx://退款类型
                // Refund type comes from a list screen rather than a free editor. Its choice
                // returns in the "data" extra, and setData later matches that text against "随时退"
                // or "不支持退款".
                Intent intent_tklx = new Intent(IssueGroupAct.this, CommonUrlListAct.class);
                intent_tklx.putExtra("TITLE", "退款类型");
                intent_tklx.putExtra("ID", 150);
                startActivityForResult(intent_tklx, 666);
                break;
            case R.id.rr_qsjg://起送价
                Intent intent_qsjg = new Intent(this, CommonFillActivity.class);
                intent_qsjg.putExtra("TITLE", "起送价");
                intent_qsjg.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                intent_qsjg.putExtra(CommonString.CONTENT, tv_qsjg.getText().toString());
                intent_qsjg.putExtra("hint", "请输入起送价");
                startActivityForResult(intent_qsjg, 999);
                break;

            case R.id.rr_yf://运费
                Intent intent_yf = new Intent(this, CommonFillActivity.class);
                intent_yf.putExtra("TITLE", "运费");
                intent_yf.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                intent_yf.putExtra(CommonString.CONTENT, tv_yf.getText().toString());
                intent_yf.putExtra("hint", "请输入运费价");
                startActivityForResult(intent_yf, 1000);
                break;
            case R.id.tv_submit_issueGroup://提交
                // All validation and the network call happen in setData; this case only starts it.
                setData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the marker cell opens the image grid with request code 1. Tapping any other cell
        // opens the viewer on the real images.
        if (imageList.get(position).equals("addImage")) {
            //打开选择
            Intent intent1 = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent1, 1);
        } else {
            // Because the marker is always appended last, removing it leaves every real image at
            // its same index. That lets position be passed unchanged as currentId.
            ArrayList<String> urlList = new ArrayList<>();
            for (String url : imageList) {
                if (!TextUtils.equals(url, "addImage")) {
                    urlList.add(url);
                }
            }
            Intent intent = new Intent(this, PicViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pic", urlList);
            intent.putExtra("currentId", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //提交
    private void setData() {
        // Checks run in this order, and the first failing check shows its toast and returns, so
        // only one message appears per tap.
        if (TextUtils.isEmpty(tv_tgmc.getText().toString())) {
            showToast("团购名称不能为空!");
            return;
        }
        // A name of exactly 15 characters passes. Sixteen characters is rejected.
        if (tv_tgmc.getText().toString().length() > 15) { //团购名称不能超过15个字
            showToast("团购名称不能超过15个字!");
            return;
        }
        if (TextUtils.isEmpty(tv_tgjg.getText().toString())) {
            showToast("团购价不能为空!");
            return;
        }
        if (TextUtils.isEmpty(tv_msj.getText().toString())) {
            showToast("门市价不能为空!");
            return;
        }
        // Starting price and delivery fee are required only for goods with delivery, which matches
        // the rows initView leaves visible for that case.
        if ("1".equals(preferenceConfig.getGroupType()) && !"1".equals(selfsupport)) {//如果是发布商品类 而且选择的是不是自取
            if (TextUtils.isEmpty(tv_qsjg.getText().toString())) {
                showToast("起送价不能为空!");
                return;
            }
            if (TextUtils.isEmpty(tv_yf.getText().toString())) {
                showToast("运费不能为空!");
                return;
            }
        }
        // Stock is required for every group type except "2", so a type "1" group must always give
        // it.
        if (!"2".equals(preferenceConfig.getGroupType())) {
            if (TextUtils.isEmpty(tv_kc.getText().toString())) {
                showToast("库存不能为空!");
                return;
            }
        }
        if (TextUtils.isEmpty(tv_kssj.getText().toString())) {
            showToast("开始时间不能为空!");
            return;
        }
        if (TextUtils.isEmpty(tv_jssj.getText().toString())) {
            showToast("结束时间不能为空!");
            return;
        }
        //判断开始时间和结束时间
        try {
            // The strict before() check rejects equal dates. With the day-only pattern, choosing
            // the same start and end day is refused with the end-before-start toast.
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
            Date begin = dfs.parse(tv_kssj.getText().toString());
            Date end = dfs.parse(tv_jssj.getText().toString());
            //开始时间不早于结束时间时不能提交
            if (!begin.before(end)) {
                showToast("结束时间不能在开始时间之前！");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(tv_tklx.getText().toString())) {
            showToast("退款类型不能为空!");
            return;
        }
        if (TextUtils.isEmpty(et_tgxq.getText().toString())) {
            showToast("团购详情不能为空!");
            return;
        }
        if (TextUtils.isEmpty(et_yhhd.getText().toString())) {
            showToast("优惠活动不能为空!");
            return;
        }
        if (TextUtils.isEmpty(et_wxtx.getText().toString())) {
            showToast("温馨提示不能为空!");
            return;
        }
        // Fields the form never collects are still sent as empty strings, so the request always
        // carries these keys.
        final Map<String, String> map = new HashMap<>();
        map.put("reservation", "");
        map.put("rule", "");
        map.put("notice", "");
        map.put("number", "");
        map.put("groupintroduce", "");


        map.put("uid", preferenceConfig.getUid());
        map.put("tok", preferenceConfig.getToken());
        map.put("groupname", tv_tgmc.getText().toString());
        // Replaces the empty groupintroduce entry put above with the optional introduction text,
        // which may itself be empty.
        map.put("groupintroduce", et_tgjs.getText().toString());
        map.put("groupdetails", et_tgxq.getText().toString());
        map.put("groupprice", tv_tgjg.getText().toString());
        map.put("retailprice", tv_msj.getText().toString());
        map.put("starttime", tv_kssj.getText().toString());
        map.put("endtime", tv_jssj.getText().toString());
        map.put("reminder", et_wxtx.getText().toString());
        // remarks is always sent as the fixed "0".
        map.put("remarks", "0");
        // Stock is sent for every group type. When its row is hidden and never filled, the value
        // is the empty label text.
        map.put("stock", tv_kc.getText().toString());
        map.put("type", preferenceConfig.getGroupType());//类型:1 商品 2 人员
        map.put("activity", et_yhhd.getText().toString());//优惠活动
        // Delivery fee and starting price carry real values only for goods with delivery. Every
        // other combination sends both as empty strings, even when the labels hold old text.
        if ("1".equals(preferenceConfig.getGroupType())) {//商品时
            if ("1".equals(selfsupport)) {//发货：1 自取 2 送
                map.put("deliveryfee", "");//运费
                map.put("startingprice", ""); // 起送价
            } else {
                map.put("deliveryfee", tv_yf.getText().toString());//运费
                map.put("startingprice", tv_qsjg.getText().toString()); // 起送价
            }
        } else {
            map.put("startingprice", ""); // 起送价
            map.put("deliveryfee", "");//运费
        }


        // Refund text is mapped to a code: "随时退" becomes "1" and "不支持退款" becomes "2". Any other
        // text leaves the refund key out of the map.
        if ("随时退".equals(tv_tklx.getText().toString())) {
            //退款类型：
            // 1团款随时退
            // 2团款不支持退
            map.put("refund", "1");
        } else if ("不支持退款".equals(tv_tklx.getText().toString())) {
            map.put("refund", "2");
        }
        // Deposit is read from its label whatever the type, so for goods it is normally the empty
        // string.
        map.put("deposit", tv_yj.getText().toString());
        // The just value is the upload endpoint passed into map. doOnSubscribe runs on the
        // subscribing main thread to show the loading dialog before observeOn moves the uploads to
        // the IO scheduler.
        Observable.just("http://api.example/index.php?g=user&m=public&a=app_upload")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        //获取Imagelist
                        ArrayList<String> imageList = mAdapter.getImageList();
                        // Collects the server-side names of the uploaded images as a
                        // comma-separated string.
                        StringBuilder image = new StringBuilder();
                        JSONObject obj = null;
                        try {
                            // Uploads happen one after another in grid order, skipping the marker.
                            // With no real images nothing is posted, and image stays empty.
                            for (int i = 0; i < imageList.size(); i++) {
                                if (!imageList.get(i).contains("addImage")) {
                                    // Each file is sent as the multipart field "file". The reply
                                    // is parsed as a JSON array, and only its first element is
                                    // kept.
                                    JSONArray array = new JSONArray(OkHttpClientManager.post(s, "file", new File(imageList.get(i)), null));
                                    image.append(array.getString(0)).append(",");
                                }
                            }
                            // Drops the trailing separator. For example, uploads returning a and b
                            // build "a,b," and end up as "a,b".
                            if (image.toString().endsWith(",")) {
                                image = new StringBuilder((String) image.subSequence(0, image.length() - 1));
                            }
                            // The image list is added to the map here on the IO thread, after all
                            // uploads, because it only exists once they finish.
                            map.put("image", image.toString());
                            // The form is posted only after every upload has succeeded. Any
                            // exception above skips this line.
                            obj = new JSONObject(OkHttpClientManager.post(ApiConfig.ISSUE_GROUP, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On any exception the catch leaves obj null, so onNext receives null
                        // instead of onError being called.
                        return obj;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both completion and error close the loading dialog, so it is hidden
                        // whatever the outcome.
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
                            if (null != json) {
                                // Only "sta" equal to "1" shows the success toast and finishes.
                                // Any other status, or a null reply, leaves the form open with its
                                // values intact.
                                if ("1".equals((json.getString("sta")))) {
                                    showToast("发布成功!");
                                    finish();
                                }
                            } else {
                                showToast("发布失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A result is used whenever it carries an Intent, and a result
        // without one is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            String info = data.getStringExtra("info");
            String backData = data.getStringExtra("data");
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        //添加图片返回
                        List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        //跳转到剪切
                        Intent i = new Intent(this, CropperActivity.class);
                        // Multi-select is turned off in initView, so only the first selected item
                        // is sent on to cropping.
                        i.putExtra("filepath", images.get(0).getPath());
                        // The crop result returns with request code 22 and holds the cropped file
                        // path in "filepath".
                        startActivityForResult(i, 22);
                    }
                    break;
                //图片裁剪完后
                case 22:
                    if (data != null) {
                        // Removes the marker before adding the new path, so the marker can be put
                        // back at the end.
                        if (imageList != null && imageList.size() > 0) {
                            for (int i = 0; i < imageList.size(); i++) {
                                if (imageList.get(i).equals("addImage")) {
                                    imageList.remove(i);
                                    break;
                                }
                            }
                        }
                        //添加图片返回
                        String filePath = data.getStringExtra("filepath");
                        // 调用裁剪后的返回图
                        imageList.add(filePath);
                        //设置 adapter
                        if (imageList.size() < 3) {
                            // The grid holds at most three images. For example, two paths plus the
                            // marker become two paths after removal, three after the add, and at
                            // size 3 no marker is added back.
                            imageList.add("addImage");
                            mAdapter.setData(imageList);
                        } else if (imageList.size() == 3) {
                            // At exactly three paths the list is shown without a marker, so the
                            // add cell disappears.
                            mAdapter.setData(imageList);
                        }
                    } else {
                        imageList.add("addImage");
                        mAdapter.setData(imageList);
                    }
                    break;
                case 111: //团购名称
                    // Text editor screens return their value in the "info" extra. Each request
                    // code writes it to the matching label.
                    tv_tgmc.setText(info);
                    break;
                case 222: //团购价
                    tv_tgjg.setText(info);
                    break;
                case 333: //门市价
                    tv_msj.setText(info);
                    break;
                case 444: //库存
                    tv_kc.setText(info);
                    break;
                case 555: //定金
                    tv_yj.setText(info);
                    break;
                case 666: //退款类型
                    // The refund list returns its choice in "data" rather than "info".
                    tv_tklx.setText(backData);
                    break;
                case 999: //起送价
                    tv_qsjg.setText(info);
                    break;
                case 1000: //运费
                    tv_yf.setText(info);
                    break;
                default:
                    break;
            }
        }
    }
}
