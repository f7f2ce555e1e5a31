/*
 * Shows the signed-in member's profile and lets the user edit and save it. The top-right button's
 * label is the mode flag: "修改" means view mode and "保存" means edit mode, and every row click and
 * the back handler read it. getPersonInfo fills the rows and masks the ID number and phone,
 * keeping the full values in fields. In edit mode, rows open ChangeInfoActivity, the image picker
 * or an address picker, and onActivityResult writes the answers back into the rows. Save posts the
 * row texts, plus a photo URL that uploadPicture set earlier in the session.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.widget.WheelView;

import com.blankj.utilcode.utils.RegexUtils;
import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.net.Param;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.evdevan.university.universityofmicro.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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

import top.zibin.luban.Luban;

public class PersonInfoActivity extends BaseActivity {

    /**
     * Tappable profile rows. onClick tells them apart by view id and acts on them only in edit
     * mode.
     */
    private RelativeLayout rr_parent, rr_nike_name, rr_sex, rr_idcard_num, rr_phone, rr_email, rr_address, rr_icon;
    /**
     * Marker icons beside each editable row. They become visible on entering edit mode and are
     * hidden again on save or back.
     */
    private ImageView iv_icon_head, iv_nike_name, iv_email, iv_sex, iv_idcard_num, iv_address, iv_phone, iv_photo;
    private TextView tv_nike_name, tv_email, tv_sex, tv_idcard_num, tv_address, tv_phone;

    /**
     * Server path of an avatar uploaded in this session, with no scheme. It stays empty until
     * uploadPicture succeeds, and savePersonInfo sends "photo" only when it is non-empty, so a
     * loaded profile photo is never re-sent.
     */
    private String photoUrl = "";
    /**
     * Request code for the image picker, matched by case 0 in onActivityResult.
     */
    private final int IMAGE_PICKER = 0;

    /**
     * Unmasked ID number and phone. The rows show masked copies, so entering edit mode writes
     * these back into the rows, and save then posts the real values rather than the asterisks.
     */
    private String idnumber = "", tel1 = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
    }

    @Override
    protected void initView() {

        rr_parent = (RelativeLayout) findViewById(R.id.rr_parent);
        iv_icon_head = (ImageView) findViewById(R.id.iv_icon_head);
        tv_nike_name = (TextView) findViewById(R.id.tv_nike_name);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_idcard_num = (TextView) findViewById(R.id.tv_idcard_num);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_nike_name = (ImageView) findViewById(R.id.iv_nike_name);
        iv_email = (ImageView) findViewById(R.id.iv_email);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_idcard_num = (ImageView) findViewById(R.id.iv_idcard_num);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);

        rr_nike_name = (RelativeLayout) findViewById(R.id.rr_nike_name);
        rr_email = (RelativeLayout) findViewById(R.id.rr_email);
        rr_sex = (RelativeLayout) findViewById(R.id.rr_sex);
        rr_idcard_num = (RelativeLayout) findViewById(R.id.rr_idcard_num);
        rr_address = (RelativeLayout) findViewById(R.id.rr_address);
        rr_phone = (RelativeLayout) findViewById(R.id.rr_phone);
        rr_icon = (RelativeLayout) findViewById(R.id.rr_icon);

        // Starts in view mode. The "修改" label is what onClick and the right-button handler compare
        // against.
        setMiddleTitle("会员基本信息");
        setRight("修改");

        // Loads the profile as soon as the views are bound, so the rows are empty until the
        // request returns.
        getPersonInfo();

    }

    @Override
    protected void initData() {

        // Configures the shared ImagePicker instance used by ImageGridActivity when the avatar row
        // is tapped.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        // With a limit of one, onActivityResult can take just the first item of the returned list.
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setMultiMode(true);

    }

    @Override
    protected void initLisener() {

        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                // In edit mode the markers are hidden before leaving. Unsaved edits are simply
                // dropped, because nothing is posted here.
                if ("保存".equals(tv_right.getText().toString())) {
                    iv_nike_name.setVisibility(View.INVISIBLE);
                    iv_email.setVisibility(View.INVISIBLE);
                    iv_sex.setVisibility(View.INVISIBLE);
                    iv_idcard_num.setVisibility(View.INVISIBLE);
                    iv_address.setVisibility(View.INVISIBLE);
                    iv_phone.setVisibility(View.INVISIBLE);
                    iv_photo.setVisibility(View.INVISIBLE);
                    finish();
                } else {
                    finish();
                }
            }
        });

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {

                // View to edit. Marker icons appear, the masked rows get their full values back so
                // they can be edited and saved unmasked, and the label flips to "保存".
                if ("修改".equals(tv_right.getText().toString())) {
                    iv_nike_name.setVisibility(View.VISIBLE);
                    iv_email.setVisibility(View.VISIBLE);
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_idcard_num.setVisibility(View.VISIBLE);
                    iv_address.setVisibility(View.VISIBLE);
                    iv_phone.setVisibility(View.VISIBLE);
                    iv_photo.setVisibility(View.VISIBLE);

                    tv_idcard_num.setText(idnumber);
                    tv_phone.setText(tel1);


                    setRight("保存");
                } else {
                    // Save is blocked while the phone row fails the simple mobile pattern. The
                    // screen then stays in edit mode with the full value shown.
                    if(!RegexUtils.isMobileSimple(tv_phone.getText().toString())){
                        showToast("手机号码格式不正确!");
                    }else {
                        iv_nike_name.setVisibility(View.INVISIBLE);
                        iv_email.setVisibility(View.INVISIBLE);
                        iv_sex.setVisibility(View.INVISIBLE);
                        iv_idcard_num.setVisibility(View.INVISIBLE);
                        iv_address.setVisibility(View.INVISIBLE);
                        iv_phone.setVisibility(View.INVISIBLE);
                        iv_photo.setVisibility(View.INVISIBLE);
                        // The label goes back to "修改" before the request is sent, and onNext sets
                        // it to "保存" again if the server rejects the save.
                        setRight("修改");
                        savePersonInfo();
                    }
                }
            }
        });
        // Each row routes to onClick below. rr_parent is registered too but has no case, so its
        // clicks fall to default.
        rr_icon.setOnClickListener(this);

        rr_nike_name.setOnClickListener(this);

        rr_email.setOnClickListener(this);

        rr_sex.setOnClickListener(this);

        rr_idcard_num.setOnClickListener(this);

        rr_phone.setOnClickListener(this);

        rr_address.setOnClickListener(this);
        rr_parent.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.rr_icon:
                // Each case acts only when the label is not "修改", which means only in edit mode.
                if (!"修改".equals(tv_right.getText().toString())) {
                    Intent intent = new Intent(this, ImageGridActivity.class);
                    startActivityForResult(intent, IMAGE_PICKER);
                }
                break;

            case R.id.rr_nike_name:
                if (!"修改".equals(tv_right.getText().toString())) {
                    // ChangeInfoActivity gets a title, a hint and the current text. The request
                    // code (11 to 16) picks which row receives the returned "info" extra in
                    // onActivityResult.
                    Intent intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "昵称");
                    intent.putExtra("data", "请输入昵称");
                    intent.putExtra(CommonString.CONTENT, tv_nike_name.getText().toString());
                    startActivityForResult(intent, 11);
                }
                break;
            case R.id.rr_email:
                if (!"修改".equals(tv_right.getText().toString())) {
                    Intent intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "邮箱");
                    intent.putExtra("data", "请输入邮箱");
                    intent.putExtra(CommonString.CONTENT, tv_email.getText().toString());
                    startActivityForResult(intent, 12);
                }
                break;
            case R.id.rr_idcard_num:
                if (!"修改".equals(tv_right.getText().toString())) {
                    Intent intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "身份证号");
                    intent.putExtra("data", "请输入身份证号");
                    intent.putExtra(CommonString.CONTENT, tv_idcard_num.getText().toString());
                    startActivityForResult(intent, 13);
                }
                break;
            case R.id.rr_phone:
                if (!"修改".equals(tv_right.getText().toString())) {
                    Intent intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "联系方式");
                    intent.putExtra("data", "请输入联系方式");
                    intent.putExtra(CommonString.CONTENT, tv_phone.getText().toString());
                    startActivityForResult(intent, 14);
                }
                break;
            case R.id.rr_sex:
                // Unlike the text rows, sex passes no current value, only a title and a prompt.
                if (!"修改".equals(tv_right.getText().toString())) {
                    Intent intent = new Intent(this, ChangeInfoActivity.class);
                    intent.putExtra("TITLE", "性别");
                    intent.putExtra("data", "请选择性别");
                    startActivityForResult(intent, 16);
                }
                break;
            case R.id.rr_address:
                if (!"修改".equals(tv_right.getText().toString())) {
                    // Waits for cityDialog to emit the province list, then builds the picker
                    // inside the callback.
                    cityDialog().subscribe(new Action1<ArrayList<Province>>() {
                        @Override
                        public void call(ArrayList<Province> provinces) {
                            AddressPicker picker = new AddressPicker(PersonInfoActivity.this, provinces);
                            picker.setColumnWeight(0.8f, 1, 1);//省级比例略大一些
                            picker.setCycleDisable(true);
                            picker.setCanceledOnTouchOutside(false);
                            picker.setSubmitTextColor(0xffa52e28);
                            picker.setCancelTextColor(0xffa52e28);
                            picker.setTopLineColor(0xffa52e28);
                            picker.setTopLineColor(0xffa52e28);
                            picker.setTextColor(0xffa52e28,0xff999999);
                            WheelView.DividerConfig config = new WheelView.DividerConfig();
                            config.setColor(0xffa52e28);
                            picker.setDividerConfig(config);
                            picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                                @Override
                                public void onAddressPicked(Province province, City city, County county) {

                                    // Writes "province-city-county" into the address row, and save
                                    // sends this text as cityID.
                                    tv_address.setText(String.format("%s-%s-%s", province.getAreaName(),
                                            city.getAreaName(), county.getAreaName()));
                                }
                            });
                            picker.show();
                        }
                    });

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data, as after a cancelled pick or edit, leaves every row unchanged. resultCode
        // itself is not checked.
        if (null != data) {
            String info = data.getStringExtra("info");
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        // The picker returns its selection under "extra_result_items". The select
                        // limit of one is why only index 0 is read before the upload.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        String avatarPath = images.get(0).getPath();
                        uploadPicture(avatarPath);
                    }
                    break;
                // Codes 11 to 16 match the ones onClick gives ChangeInfoActivity. Each copies the
                // returned text straight into its row.
                case 11:
                    tv_nike_name.setText(info);
                    break;
                case 12:
                    tv_email.setText(info);
                    break;
                case 13:
                    tv_idcard_num.setText(info);
                    break;
                case 14:
                    tv_phone.setText(info);
                    break;
                case 16:
                    tv_sex.setText(info);
                    break;
                default:
                    break;
            }
        }
    }

    private void savePersonInfo() {
        // The empty-string emission only triggers the chain. The first map runs on the subscribing
        // main thread, which it needs because it reads the TextViews, and the post then runs after
        // the switch to io.
        Observable.just("")
                .compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .map(new Func1<String, Map<String,String>>() {
                    @Override
                    public Map<String,String> call(String s) {
                        // Every value comes from the row text as shown. The ID and phone are
                        // unmasked here only because entering edit mode restored them.
                        Map<String,String> params=new HashMap<String, String>();
                        params.put("tok",preferenceConfig.getToken());
                        params.put("uid",preferenceConfig.getUid());
                        params.put("nickname",tv_nike_name.getText().toString());
                        if(!TextUtils.isEmpty(photoUrl)){
                            params.put("photo",photoUrl);
                        }
                        params.put("cityID",tv_address.getText().toString());
                        params.put("email",tv_email.getText().toString());
                        params.put("sex",tv_sex.getText().toString());
                        params.put("tel1",tv_phone.getText().toString());
                        params.put("IDnumber",tv_idcard_num.getText().toString());
                        params.put("type","1");
                        return params;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Map<String,String>,JSONObject>() {
                    @Override
                    public JSONObject call(Map<String,String> params) {
                        JSONObject jsonObject = null;
                        String json = null;
                        try {
                            // Runs on an io thread. Any network or parse exception is printed and
                            // turns into a null result, which onNext reports as a failure.
                            json = OkHttpClientManager.post("http://api.server.example/index.php?g=user&m=profile&a=app_user_edit",params);
                            jsonObject = new JSONObject(json);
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject s) {
                        dismissDialog();
                        if(s!=null){
                            try {
                                // A "sta" of "1" means success. The rows are then re-masked, and
                                // the full values stored first so the next edit can restore them.
                                if("1".equals(s.getString("sta"))){
                                    showToast("修改用户信息成功！");
                                    setRight("修改");
                                    idnumber = tv_idcard_num.getText().toString();
                                    if(!TextUtils.isEmpty(idnumber)){
                                        // Replaces characters 6 to 13 with eight asterisks, so an
                                        // 18-character ID keeps its first six and last four
                                        // characters. StringBuffer.replace clamps an end past the
                                        // length but throws if the start is past it, and the outer
                                        // catch prints that.
                                        StringBuffer sbcard = new StringBuffer(idnumber).replace(6,14,"********");
                                        tv_idcard_num.setText(sbcard);
                                    }
                                    tel1 = tv_phone.getText().toString();
                                    if(!TextUtils.isEmpty(tel1)){
                                        // Masks characters 3 to 6, so "13812345678" becomes
                                        // "138****5678".
                                        StringBuffer sbphone = new StringBuffer(tel1).replace(3,7,"****");
                                        tv_phone.setText(sbphone.toString());
                                    }
                                }else{
                                    // The server rejected the save, so edit mode is restored and
                                    // the user can retry, with the unmasked values still in the
                                    // rows.
                                    showToast("修改用户信息失败！");
                                    setRight("保存");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            showToast("修改用户信息失败！");
                            setRight("保存");
                        }
                    }
                });
    }

    private void uploadPicture(final String path) {
        // The upload endpoint is the single emitted item. doOnSubscribe fires on the subscribing
        // thread when subscribe is called, while the map below runs on io.
        Observable.just("http://api.server.example/index.php?g=user&m=public&a=app_upload")
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String json = null;
                        try {
                            // Token and uid go along as form parts next to the compressed file,
                            // sent under the "file" field.
                            Param[] params = {new Param("tok", preferenceConfig.getToken()), new Param("uid", preferenceConfig.getUid())};
                            File file = new File(path);
                            // compress before upload
                            file = Luban.get(PersonInfoActivity.this).load(file, 3);
                            json = OkHttpClientManager.post(s, "file",file, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Null when compression or the post fails. onNext then cannot parse it,
                        // ends in the catch and shows the failure toast.
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(String object) {
                        try {
                            dismissDialog();
                            // The reply is expected to be a JSON array whose first element is the
                            // stored image path. An empty array leaves photoUrl and the avatar as
                            // they were.
                            JSONArray jsonArray = new JSONArray(object);
                            if (jsonArray.length() > 0) {
                                // This path is what savePersonInfo later sends as "photo". The
                                // avatar reloads from it at once with the circle transform and
                                // default-head fallback.
                                photoUrl = jsonArray.getString(0);
                                Glide.with(App.getAppContext()).
                                        load("http://" + photoUrl).
                                        transform(new CircleTransform(PersonInfoActivity.this)).
                                        error(R.mipmap.icon_defaute_head).
                                        placeholder(R.mipmap.icon_defaute_head).
                                        into(iv_icon_head);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("上传头像失败！");
                        }
                    }
                });
    }

    private void getPersonInfo() {
        // Same chain shape as uploadPicture. The loading dialog opens at subscription, the post
        // runs on io and the rows are filled on the main thread.
        Observable.just(ApiConfig.USER_GETINFO)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        String json = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            json = OkHttpClientManager.post(s, params);
                            // Any failure, including a reply that is not JSON, leaves jsonObject
                            // null, and onNext then ignores it without any message.
                            jsonObject = new JSONObject(json);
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        dismissDialog();
                        try {
                            if (object != null) {
                                if ("1".equals(object.getString("sta"))) {
                                    JSONObject obj = object.getJSONObject("user");
                                    // The full ID is kept in the field before masking, so
                                    // rightClick can put it back.
                                    idnumber = obj.getString("idnumber");
                                    Glide.with(PersonInfoActivity.this).
                                            load("http://"+obj.getString("photo")).
                                            transform(new CircleTransform(PersonInfoActivity.this)).
                                            error(R.mipmap.icon_defaute_head).
                                            placeholder(R.mipmap.icon_defaute_head).
                                            into(iv_icon_head);
                                    // The ID and phone masks each have their own try, so an index
                                    // error on a short value skips only that masking and the
                                    // remaining fields still load.
                                    try {
                                        if(!TextUtils.isEmpty(idnumber)){
                                            StringBuffer sbcard = new StringBuffer(idnumber).replace(6,14,"********");
                                            tv_idcard_num.setText(sbcard);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The unmasked phone is shown first, so if masking throws
                                        // the row still has the raw number.
                                        tv_phone.setText(obj.getString("tel1"));
                                        tel1 = obj.getString("tel1");
                                        if(!TextUtils.isEmpty(tel1)){
                                            StringBuffer sbphone = new StringBuffer(tel1).replace(3,7,"****");
                                            tv_phone.setText(sbphone.toString());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // These lookups sit outside the inner tries. A missing key
                                    // throws to the outer catch and leaves the later rows unset.
                                    tv_nike_name.setText(obj.getString("nickname"));
                                    tv_email.setText(obj.getString("email"));
                                    tv_sex.setText(obj.getString("sex"));
                                    tv_address.setText(obj.getString("cityid"));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
