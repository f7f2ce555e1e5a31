/*
 * Lets the user set a nickname and pick one avatar image, then saves both to the server in two
 * chained requests. Picking goes through the ImagePicker grid screen, and the chosen path comes
 * back in onActivityResult, which stores it in avatarPath. Saving first checks that both are set.
 * uploadDatas then posts the compressed image, takes the image URL the server returns, and posts
 * it with the nickname and the stored token, role and uid as a profile edit. If the response's sta
 * is "1" it opens MainActivity and finishes; otherwise it shows the server error or a failure
 * toast.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

public class PrefectUserInfoAct extends BaseActivity {

    private EditText ed_nickName_prefectInfo;
    private ImageView iv_head_prefectInfo;

    //上传图片
    private String avatarPath = "";//头像地址

    /**
     * Request code for the picker screen; onActivityResult only accepts picker results whose
     * request code matches it.
     */
    private final int IMAGE_PICKER = 0;//图片

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefectinfo);
    }

    @Override
    protected void initView() {
        ed_nickName_prefectInfo = (EditText) findViewById(R.id.ed_nickName_prefectInfo);
        iv_head_prefectInfo = (ImageView) findViewById(R.id.iv_head_prefectInfo);

    }

    @Override
    protected void initData() {
        setMiddleTitle(getString(R.string.register_info_title));
        setRight(getString(R.string.save));
        // The select limit of 1 means the result list read in onActivityResult holds the single
        // picked image, so only its first item is used.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());//图片加载
        imagePicker.setSelectLimit(1);//设置图片选择张数
        imagePicker.setShowCamera(true);//开启拍照
        imagePicker.setCrop(false);//是否需要裁剪
        imagePicker.setMultiMode(true);//多图选择
    }

    @Override
    protected void initLisener() {
        iv_head_prefectInfo.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back opens MainActivity and then closes this screen, so leaving without saving still
            // lands on the main screen.
            case com.isoft.library.R.id.tv_left://返回
                Intent i = new Intent(PrefectUserInfoAct.this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.iv_head_prefectInfo://选择图片
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
                break;
            case R.id.tv_right://保存数据
                // Both checks must pass before any network call is made; each failure shows a
                // toast and returns without uploading.
                if (TextUtils.isEmpty(ed_nickName_prefectInfo.getText().toString())) {
                    showToast("请输入昵称！");
                    return;
                }
                if (TextUtils.isEmpty(avatarPath)) {
                    showToast("用户头像不能为空！");
                    return;
                }
                uploadDatas();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the picker's item result code are handled; any other result code,
        // such as a cancelled pick, is ignored without a toast.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The path is stored before the image loads, so the save check sees it. Glide
                // draws it through CircleTransform and uses the default head icon as both
                // placeholder and error image.
                avatarPath = images.get(0).getPath();
                Glide.with(PrefectUserInfoAct.this).load(avatarPath).error(R.mipmap.icon_defaute_head).placeholder(R.mipmap.icon_defaute_head).transform(new CircleTransform(PrefectUserInfoAct.this)).into(iv_head_prefectInfo);
            } else {
                showToast("没有数据");
            }
        }
    }


    //上传数据
    private void uploadDatas() {
        // Nickname, token, role and uid are gathered on the calling thread. The map is final so
        // the worker step can later add the photo URL and the remaining profile fields to it.
        final HashMap<String, String> params = new HashMap<>();
        params.put("nickname", ed_nickName_prefectInfo.getText().toString());
        params.put("tok", preferenceConfig.getToken());
        params.put("rol", preferenceConfig.getClientState());
        params.put("uid", preferenceConfig.getUid());
        // The URL is the only item emitted. The loading dialog shows on subscribe, and the map
        // step runs on an IO thread because it makes two blocking posts.
        Observable.just("http://api.server.example/index.php?g=user&m=public&a=app_upload")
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
                        // First request: the avatar file is passed through Luban and posted under
                        // the field name file, with tok and uid as form data. The response is read
                        // as a JSON array whose first string is the stored image URL. Any failure
                        // here returns null, which onNext reports as a save failure, and the
                        // profile request is never made.
                        String headUrl = "";
                        try {
                            Param[] formdata = {new Param("tok", preferenceConfig.getToken()),
                                    new Param("uid", preferenceConfig.getUid())};
                            String ret = OkHttpClientManager.post(s, "file", Luban.get(PrefectUserInfoAct.this).load(new File(avatarPath), 3), formdata);
                            JSONArray jsonArray = new JSONArray(ret);
                            headUrl = jsonArray.getString(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        JSONObject json = null;
                        try {
                            // Second request: the profile edit sends the new photo URL and
                            // nickname, with the other profile fields blank and type set to 1. If
                            // this request fails, json stays null and is emitted the same way as
                            // an upload failure.
                            params.put("photo", headUrl);
                            params.put("cityID", "");
                            params.put("email", "");
                            params.put("sex", "");
                            params.put("tel1", "");
                            params.put("IDnumber", "");
                            params.put("type", "1");
                            String ret = OkHttpClientManager.post("http://api.server.example/index.php?g=user&m=profile&a=app_user_edit", params);
                            json = new JSONObject(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // The dialog is also closed in onNext and onError, so it is dismissed
                    // whichever callback runs.
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // Success needs a non-null response whose sta field is the string 1;
                            // for example {"sta":"1"} opens MainActivity and finishes. Any other
                            // sta shows the err field. A missing sta or err throws JSONException,
                            // which is only printed.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("保存成功");
                                Intent i = new Intent(PrefectUserInfoAct.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                showToast(jsonObject == null ? "保存失败" : jsonObject.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
