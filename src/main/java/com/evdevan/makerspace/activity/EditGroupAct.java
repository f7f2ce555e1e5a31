/*
 * Edits an existing group-buy listing. The listing passed in the launching Intent pre-fills the
 * form, and each field row opens a fill-in screen, list screen or date picker whose result
 * onActivityResult writes back into that row's label. On submit, setData validates the labels,
 * uploads any newly picked local images on an IO thread, then posts the whole edit and handles the
 * reply on the main thread. imageList is shared by the grid adapter, the image-picking results and
 * the viewer launch; while it holds fewer than three entries it ends with the "addImage"
 * placeholder, which every consumer skips.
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
import com.evdevan.makerspace.vo.GroupDetailVo;
import com.evdevan.makerspace.widget.MyGridView;
import com.evdevan.university.universityofmicro.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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

public class EditGroupAct extends BaseActivity {
    /**
     * Holds existing image paths from the listing, local file paths returned by CropperActivity,
     * and possibly the "addImage" sentinel as the last entry; the placeholder is only appended
     * while the list has fewer than three entries.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Shared picker instance; initView configures it before ImageGridActivity is ever launched
     * from the grid.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();
    private ImageChoseAdapter mAdapter;
    private MyGridView gv_pic_choose;
    private TextView tv_qsjg;
    private RelativeLayout rr_qsjg;
    private EditText et_yhhd;

    private RelativeLayout rr_yf;
    private TextView tv_yf;


    private RelativeLayout rr_tgmc;
    private RelativeLayout rr_xzkc;
    private RelativeLayout rr_tgj;
    private RelativeLayout rr_msj;
    private RelativeLayout rr_kc;
    private RelativeLayout rr_kssj;
    private RelativeLayout rr_jssj;
    private RelativeLayout rr_yj;
    private RelativeLayout rr_tklx;
    private TextView tv_submit_issueGroup;

    private TextView tv_tgmc;
    private TextView tv_tgjg;
    private TextView tv_msj;
    private TextView tv_kc;
    private TextView tv_yj;
    private TextView tv_tklx;
    private TextView tv_kssj;
    private TextView tv_jssj;

    private TextView tv_xzkc;
    private EditText et_tgjs, et_tgxq, et_wxtx;
    /**
     * The listing being edited, read from the "data" extra; its id is sent as buyingid and its
     * fields pre-fill every row in initView.
     */
    private GroupDetailVo.ListBean listBean;
    /**
     * When "1", the yf row is hidden and deliveryfee is sent empty instead of the yf label.
     */
    private String selfsupport;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issuegroup);
    }

    @Override
    protected void initIntent() {
        selfsupport = getIntent().getStringExtra("selfsupport");
        // initView dereferences listBean straight away, so the "data" extra is required and
        // initIntent has to run before initView.
        listBean = (GroupDetailVo.ListBean) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("修改团购");
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        // Single-selection mode means the picker result holds one item, which is why
        // onActivityResult only reads images.get(0).
        imagePicker.setMultiMode(false);
        gv_pic_choose = (MyGridView) findViewById(R.id.gv_pic_choose);
        tv_qsjg = (TextView) findViewById(R.id.tv_qsjg);
        rr_qsjg = (RelativeLayout) findViewById(R.id.rr_qsjg);
        et_yhhd = (EditText) findViewById(R.id.et_yhhd);
        // Existing images arrive as one comma-joined string; for example "a.jpg,b.jpg" becomes two
        // entries, and the placeholder then makes three grid cells.
        String image = listBean.getImage();
        if (!TextUtils.isEmpty(image)) {
            String[] split = image.split(",");
            imageList.addAll(Arrays.asList(split));
        }
        // With three or more stored images no placeholder is added, so the grid offers no add cell
        // until the list shrinks.
        if (imageList.size() < 3) {
            imageList.add("addImage");
        }
        mAdapter = new ImageChoseAdapter(imageList, this);
        gv_pic_choose.setAdapter(mAdapter);


        rr_tgmc = (RelativeLayout) findViewById(R.id.rr_tgmc);
        rr_xzkc = (RelativeLayout) findViewById(R.id.rr_xzkc);
        rr_tgj = (RelativeLayout) findViewById(R.id.rr_tgj);
        rr_msj = (RelativeLayout) findViewById(R.id.rr_msj);
        rr_kc = (RelativeLayout) findViewById(R.id.rr_kc);
        rr_kssj = (RelativeLayout) findViewById(R.id.rr_kssj);
        rr_jssj = (RelativeLayout) findViewById(R.id.rr_jssj);
        rr_yj = (RelativeLayout) findViewById(R.id.rr_yj);
        rr_tklx = (RelativeLayout) findViewById(R.id.rr_tklx);
        et_tgjs = (EditText) findViewById(R.id.et_tgjs);
        et_tgxq = (EditText) findViewById(R.id.et_tgxq);
        et_wxtx = (EditText) findViewById(R.id.et_wxtx);
        tv_tgmc = (TextView) findViewById(R.id.tv_tgmc);
        tv_tgjg = (TextView) findViewById(R.id.tv_tgjg);
        tv_msj = (TextView) findViewById(R.id.tv_msj);
        tv_kc = (TextView) findViewById(R.id.tv_kc);
        tv_yj = (TextView) findViewById(R.id.tv_yj);
        tv_tklx = (TextView) findViewById(R.id.tv_tklx);
        tv_kssj = (TextView) findViewById(R.id.tv_kssj);
        tv_jssj = (TextView) findViewById(R.id.tv_jssj);
        tv_xzkc = (TextView) findViewById(R.id.tv_xzkc);

        tv_yf = (TextView) findViewById(R.id.tv_yf);
        rr_yf = (RelativeLayout) findViewById(R.id.rr_yf);


        tv_submit_issueGroup = (TextView) findViewById(R.id.tv_submit_issueGroup);

        tv_tgmc.setText(listBean.getGroupname());
        tv_tgjg.setText(listBean.getGroupprice());
        tv_msj.setText(listBean.getRetailprice());
        tv_kc.setText(listBean.getStock());
        tv_kssj.setText(listBean.getStarttime());
        tv_jssj.setText(listBean.getEndtime());
        tv_yj.setText(listBean.getDeposit());
        // Refund code "1" and "2" map to the two labels that setData maps back; any other code
        // leaves tv_tklx empty, which setData then rejects until a type is chosen.
        if ("1".equals(listBean.getRefund())) {
            tv_tklx.setText("随时退");
        } else if ("2".equals(listBean.getRefund())) {
            tv_tklx.setText("不支持退款");
        }
        et_tgjs.setText(listBean.getGroupintroduce());
        et_tgxq.setText(listBean.getGroupdetails());
        et_wxtx.setText(listBean.getReminder());
        tv_qsjg.setText(listBean.getStartingprice());
        et_yhhd.setText(listBean.getActivity());
        tv_yf.setText(listBean.getDeliveryfee());

        // Row visibility follows the listing's own type: type "2" shows yj and hides kc and xzkc;
        // any other type shows kc and xzkc, and shows yf unless selfsupport is "1". For type "2"
        // the yf row keeps its layout visibility.
        rr_xzkc.setVisibility(View.VISIBLE);

        if ("2".equals(listBean.getType())) {
            rr_yj.setVisibility(View.VISIBLE);
            rr_xzkc.setVisibility(View.GONE);
            rr_kc.setVisibility(View.GONE);
        } else {
            rr_kc.setVisibility(View.VISIBLE);
            rr_xzkc.setVisibility(View.VISIBLE);
            rr_yj.setVisibility(View.GONE);

            if ("1".equals(selfsupport)) {
                rr_yf.setVisibility(View.GONE);
            } else {
                rr_yf.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // Every row and the submit button route their clicks to onClick, which tells them apart by
        // view id.
        rr_qsjg.setOnClickListener(this);
        rr_tgmc.setOnClickListener(this);
        rr_xzkc.setOnClickListener(this);
        rr_tgj.setOnClickListener(this);
        rr_msj.setOnClickListener(this);
        rr_kc.setOnClickListener(this);
        rr_kssj.setOnClickListener(this);
        rr_jssj.setOnClickListener(this);
        rr_yj.setOnClickListener(this);
        rr_tklx.setOnClickListener(this);
        rr_yf.setOnClickListener(this);
        tv_submit_issueGroup.setOnClickListener(this);

        gv_pic_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sentinel cell starts image picking; its result comes back under request code
                // 1.
                if (imageList.get(position).equals("addImage")) {
                    Intent intent = new Intent(EditGroupAct.this, ImageGridActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    ArrayList<String> urlList = new ArrayList<>();
                    for (String imgUrl : imageList) {
                        if (!TextUtils.equals(imgUrl, "addImage")) {
                            if (imgUrl.contains(CommonString.JYBSOFT)) {
                                urlList.add("http://" + imgUrl);
                            } else {
                                urlList.add(imgUrl);
                            }
                        }
                    }
                    Intent intent = new Intent(EditGroupAct.this, PicViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pic", urlList);
                    intent.putExtra("currentId", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and the first empty or invalid field shows its toast and
     * returns, so nothing is sent until every required label is filled.
     */
    private void setData() {
        if (TextUtils.isEmpty(tv_tgmc.getText().toString())) {
            showToast("团购名称不能为空!");
            return;
        }
        // Names of more than 15 characters are rejected.
        if (tv_tgmc.getText().toString().length() > 15) {
            showToast("团购史称不能超过15个字!");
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
        // These conditional checks key on the group type held in preferenceConfig, not on
        // listBean.getType() used for row visibility in initView; the start price and, unless
        // selfsupport is "1", the freight are required only for type "1".
        if ("1".equals(preferenceConfig.getGroupType())) {
            if (TextUtils.isEmpty(tv_qsjg.getText().toString())) {
                showToast("起送价不能为空!");
                return;
            }
            if (!"1".equals(selfsupport)) {
                if (TextUtils.isEmpty(tv_yf.getText().toString())) {
                    showToast("运费不能为空!");
                    return;
                }
            }
        }
        // Stock is required for every type except "2".
        if(!"2".equals(preferenceConfig.getGroupType())){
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
            showToast("结束不能为空!");
            return;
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
        // Builds the form sent to ApiConfig.URL_EDIT_GROUP; reservation, rule, notice and
        // groupintroduce always go empty and remarks is always "0".
        final Map<String, String> map = new HashMap<>();
        map.put("uid", preferenceConfig.getUid());
        map.put("tok", preferenceConfig.getToken());
        map.put("buyingid", listBean.getId());
        map.put("groupname", tv_tgmc.getText().toString());
        map.put("groupdetails", et_tgxq.getText().toString());
        map.put("groupprice", tv_tgjg.getText().toString());
        map.put("retailprice", tv_msj.getText().toString());
        map.put("starttime", tv_kssj.getText().toString());
        map.put("endtime", tv_jssj.getText().toString());
        map.put("reservation", "");
        map.put("rule", "");
        map.put("notice", "");
        // An empty added-stock field is sent as "0" rather than omitted.
        if (TextUtils.isEmpty(tv_xzkc.getText().toString())) {
            map.put("number", "0");
        } else {
            map.put("number", tv_xzkc.getText().toString());
        }
        map.put("groupintroduce", "");
        map.put("reminder", et_wxtx.getText().toString());
        map.put("remarks", "0");
        map.put("stock", tv_kc.getText().toString());
        map.put("type", preferenceConfig.getGroupType());
        map.put("activity", et_yhhd.getText().toString());
        // Only type "1" sends the start price label and a deliveryfee key; other types send
        // startingprice "0" and no deliveryfee at all.
        if ("1".equals(preferenceConfig.getGroupType())) {
            map.put("startingprice", tv_qsjg.getText().toString());
            if ("1".equals(selfsupport)) {
                map.put("deliveryfee", "");
            } else {
                map.put("deliveryfee", tv_yf.getText().toString());
            }
        } else {
            map.put("startingprice", "0");
        }
        // Maps the refund label back to its code; a label matching neither string leaves refund
        // out of the map.
        if ("随时退".equals(tv_tklx.getText().toString())) {
            map.put("refund", "1");
        } else if ("不支持退款".equals(tv_tklx.getText().toString())) {
            map.put("refund", "2");
        }
        map.put("deposit", tv_yj.getText().toString());
        // The single emitted value is the upload endpoint, handed to map as s. doOnSubscribe shows
        // the loading dialog on the subscribing thread, then observeOn moves the uploads and post
        // onto an IO thread.
        Observable.just("http://upload.example/index.php?g=user&m=public&a=app_upload")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Images are read from the adapter at submit time, so they reflect any changes the
                // adapter made after the grid was built.
                ArrayList<String> images = mAdapter.getImageList();
                StringBuilder image = new StringBuilder();
                JSONObject jsonObject = null;
                // Any exception, from an upload or from the final post, abandons the whole
                // request. It is passed on to onError, which closes the dialog and shows a
                // failure toast.
                try {
                    for (int i = 0; i < images.size(); i++) {
                        // The sentinel is skipped, and entries containing CommonString.JYBSOFT are
                        // already stored remotely and are kept as they are. Every other entry is a
                        // local file, posted as the "file" part, and the first string of the JSON
                        // array reply becomes its stored path. For example, one existing path "x"
                        // plus one new file yields "x,<returned path>,".
                        if (!images.get(i).contains("addImage")) {
                            if (images.get(i).contains(CommonString.JYBSOFT)) {
                                image.append(images.get(i)).append(",");
                            } else {
                                JSONArray jsonArray = new JSONArray(OkHttpClientManager.post(s, "file", new File(images.get(i)), null));
                                image.append(jsonArray.getString(0)).append(",");
                            }
                        }
                    }
                    // Drops the trailing comma, so "x,y," becomes "x,y"; with no images the
                    // builder stays empty and image is sent as an empty string.
                    if (image.toString().endsWith(",")) {
                        image = new StringBuilder(image.substring(0, image.length() - 1));
                    }
                    map.put("image", image.toString());
                    jsonObject = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_EDIT_GROUP, map));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping in a RuntimeException lets RxJava route the failure to onError
                    // instead of passing a null result on.
                    throw new RuntimeException(e);
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The dialog is also closed in onNext and onError.
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast("修改失败!");
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    dismissDialog();
                    // Success is only a "sta" value of "1". On success the detail screen is
                    // refreshed through its static activity reference, if one is set, before this
                    // screen closes; any other reply just closes the dialog and leaves the form
                    // open with no message.
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        showToast("修改成功!");
                        if (GroupDetailActivity.activity != null) {
                            GroupDetailActivity.activity.getGroupDetail();
                        }
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each field row opens a fill-in or list screen seeded with its current label, and the
        // request code chosen here tells onActivityResult which label receives the reply: 111
        // name, 222 group price, 333 retail price, 444 stock, 555 yj, 666 refund, 1000 qsjg, 999
        // xzkc, 1001 yf.
        switch (v.getId()) {
            case R.id.rr_tgmc:
                Intent i_tgmc = new Intent(this, CommonFillActivity.class);
                i_tgmc.putExtra("TITLE", "团购名称");
                i_tgmc.putExtra("hint", "请输入团购名称");
                i_tgmc.putExtra(CommonString.CONTENT, tv_tgmc.getText().toString());
                startActivityForResult(i_tgmc, 111);
                break;
            // The braces give this i_tgj its own scope, since the next case declares a variable
            // with the same name in the same switch.
            case R.id.rr_qsjg: {
                Intent i_tgj = new Intent(this, CommonFillActivity.class);
                i_tgj.putExtra("TITLE", "起送价");
                // Decimal number input; stock and added stock use plain integer input instead.
                i_tgj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                i_tgj.putExtra(CommonString.CONTENT, tv_qsjg.getText().toString());
                i_tgj.putExtra("hint", "请输入起送价");
                startActivityForResult(i_tgj, 1000);
            }
            break;
            case R.id.rr_tgj:
                Intent i_tgj = new Intent(this, CommonFillActivity.class);
                i_tgj.putExtra("TITLE", "团购价");
                i_tgj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                i_tgj.putExtra("hint", "请输入团购价");
                i_tgj.putExtra(CommonString.CONTENT, tv_tgjg.getText().toString());
                startActivityForResult(i_tgj, 222);
                break;
            case R.id.rr_msj:
                Intent i_msj = new Intent(this, CommonFillActivity.class);
                i_msj.putExtra("TITLE", "门市价");
                i_msj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                i_msj.putExtra("hint", "请输入门市价");
                i_msj.putExtra(CommonString.CONTENT, tv_msj.getText().toString());
                startActivityForResult(i_msj, 333);
                break;
            case R.id.rr_kc:
                Intent i_kc = new Intent(this, CommonFillActivity.class);
                i_kc.putExtra("TITLE", "库存");
                i_kc.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
                i_kc.putExtra("hint", "请输入库存量");
                i_kc.putExtra(CommonString.CONTENT, tv_kc.getText().toString());
                startActivityForResult(i_kc, 444);
                break;
            case R.id.rr_yj:
                Intent i_yj = new Intent(this, CommonFillActivity.class);
                i_yj.putExtra("TITLE", "押金");
                i_yj.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                i_yj.putExtra(CommonString.CONTENT, tv_yj.getText().toString());
                i_yj.putExtra("hint", "请输入押金");
                startActivityForResult(i_yj, 555);
                break;
            case R.id.rr_tklx:
                Intent i_tklx = new Intent(this, CommonUrlListAct.class);
                i_tklx.putExtra("TITLE", "退款类型");
                // The refund screen replies through the "data" extra rather than "info", which
                // case 666 reads.
                i_tklx.putExtra("ID", 150);
                startActivityForResult(i_tklx, 666);
                break;
            case R.id.rr_kssj: {
                // dateTimeDialog emits a DatePicker; the listener writes the picked date into the
                // label as "year-month-day", with the picker's strings joined unchanged.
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
            }
            break;
            case R.id.rr_jssj: {
                dateTimeDialog().subscribe(new Action1<DatePicker>() {
                    @Override
                    public void call(DatePicker dateTimePicker) {
                        dateTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                tv_jssj.setText(year + "-" + month + "-" + day);
                            }
                        });
                    }
                });
            }
            break;

            case R.id.rr_yf: {
                Intent i_yf = new Intent(this, CommonFillActivity.class);
                i_yf.putExtra("TITLE", "运费");
                i_yf.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                i_yf.putExtra(CommonString.CONTENT, tv_yf.getText().toString());
                i_yf.putExtra("hint", "请输入运费价");
                startActivityForResult(i_yf, 1001);
            }
            break;
            case R.id.rr_xzkc:
                Intent i_xzkc = new Intent(this, CommonFillActivity.class);
                i_xzkc.putExtra("TITLE", "新增库存");
                i_xzkc.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
                i_xzkc.putExtra(CommonString.CONTENT, tv_xzkc.getText().toString());
                i_xzkc.putExtra("hint", "请输入新增库存量");
                startActivityForResult(i_xzkc, 999);
                break;
            case R.id.tv_submit_issueGroup:
                setData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String info = "";
        String backData = "";
        if(data!=null){
            info = data.getStringExtra("info");
            backData = data.getStringExtra("data");
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The one picked image goes to CropperActivity; its cropped file path
                        // comes back under request code 22.
                        List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        Intent intent = new Intent(EditGroupAct.this, CropperActivity.class);
                        intent.putExtra("filepath", images.get(0).getPath());
                        startActivityForResult(intent, 22);
                    }
                    break;
                case 22:
                    if (data != null) {
                        // The sentinel is removed before the new path is appended so it can be
                        // re-added at the end. For example, ["a","addImage"] becomes
                        // ["a","/p","addImage"], while ["a","b","addImage"] becomes ["a","b","/p"]
                        // and the add cell disappears.
                        if (imageList != null && imageList.size() > 0) {
                            for (int j = 0; j < imageList.size(); j++) {
                                if (imageList.get(j).equals("addImage")) {
                                    imageList.remove(j);
                                    break;
                                }
                            }
                        }
                        String filePath = data.getStringExtra("filepath");
                        imageList.add(filePath);
                        if (imageList.size() < 3) {
                            imageList.add("addImage");
                            mAdapter.setData(imageList);
                        } else if (imageList.size() == 3) {
                            mAdapter.setData(imageList);
                        }
                    } else {
                        imageList.add("addImage");
                        mAdapter.setData(imageList);
                    }
                    break;
                case 111:
                    // The remaining cases copy the returned text straight into the matching label;
                    // setData validates it only at submit time.
                    tv_tgmc.setText(info);
                    break;
                case 222:
                    tv_tgjg.setText(info);
                    break;
                case 333:
                    tv_msj.setText(info);
                    break;
                case 444:
                    tv_kc.setText(info);
                    break;
                case 555:
                    tv_yj.setText(info);
                    break;
                case 666:
                    tv_tklx.setText(backData);
                    break;
                case 1000:
                    tv_qsjg.setText(info);
                    break;
                case 999:
                    tv_xzkc.setText(info);
                    break;
                case 1001:
                    tv_yf.setText(info);
                    break;
                default:
                    break;
            }
        }
    }
}
