/*
 * Shows the app's name and installed version, then offers three actions: download a newer version,
 * share the app, and copy an invite text. A server version check runs five seconds after the
 * screen opens, and a request for the user's mobile runs at once. Both post uid and tok from
 * preferenceConfig on an io thread and handle the reply on the main thread. Their results reach
 * onClick only through view tags: a click on tv_version or tv_code does nothing until its request
 * has succeeded and set a tag. initLisener uses fields that initView assigns.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.AppUtils;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.university.universityofmicro.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import versionchecklib.v2.AllenVersionChecker;
import versionchecklib.v2.builder.DownloadBuilder;
import versionchecklib.v2.builder.UIData;

public class RecommendActivity extends BaseActivity
{
    /**
     * Its tag holds the server's "result" JSON, but only when the server's version differs from
     * the installed one; a null tag means no download is offered.
     */
    private TextView tv_version;
    /**
     * Its tag holds the mobile string from the server, which the copy action appends to the invite
     * text.
     */
    private TextView tv_code;
    private ImageView iv_share;
    /**
     * Uses the older android.text ClipboardManager, so only plain text is set.
     */
    private ClipboardManager cm;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Looked up before the layout is set, and used only by the tv_code click.
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initView()
    {
        setBackEnable();
        setMiddleTitle("推荐APP");
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_code = (TextView) findViewById(R.id.tv_code);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setImageResource(R.mipmap.icon_share_group);
        iv_share.setVisibility(View.VISIBLE);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        // Joins the app name and installed version name, e.g. app name plus " V" plus "1.2.0".
        tv_name.setText(getString(com.isoft.library.R.string.app_name)+" V"+ AppUtils.getAppVersionName(this));
        // Both requests start after the views are found, because their callbacks write to
        // tv_version and tv_code.
        getAppVersion();
        getMobile();
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initLisener()
    {
        // All three views share this activity's onClick, which dispatches by view id.
        tv_version.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_version:
                // The tag stays null if the versions match or the request failed, so the click is
                // ignored.
                if(tv_version.getTag()!=null)
                {
                   JSONObject json = (JSONObject) tv_version.getTag();
                    try
                    {
                        String content = json.getString("content");
                        String url = json.getString("url");
                        // Builds a download-only mission from the stored JSON's "url" and
                        // "content". A missing key throws JSONException, which is only logged, so
                        // nothing is downloaded.
                        DownloadBuilder builder = AllenVersionChecker
                                .getInstance()
                                .downloadOnly(crateUIData(url,content));
                        builder.setShowDownloadingDialog(true);
                        builder.setForceRedownload(true);
                        builder.excuteMission(this);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_share:
                // Opens a share panel limited to three platforms; failures come back through
                // uMShareListener.
                new ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .setCallback(uMShareListener)
                        .withMedia(shareUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.evdevan.university.universityofmicro",
                                getString(com.isoft.library.R.string.app_name),
                                "喂!大学，让大学生活触手可及！",""))
                        .open();
                break;
            case R.id.tv_code:
                // The tag is set only after getMobile succeeds; until then, tapping copies nothing
                // and shows no toast.
                if(tv_code.getTag()!=null)
                {
                    cm.setText("劝宝APP邀请您来注册了！输入我的邀请码有惊喜的哟！！" +tv_code.getTag().toString());
                    showToast("复制成功，赶快发给你的好朋友吧!");
                }
                break;
        }
    }

    /**
     * The dialog title is fixed; the download url and description text come from the server JSON.
     */
    private UIData crateUIData(String url,String content)
    {
        UIData uiData = UIData.create();
        uiData.setTitle("有新版本更新！");
        uiData.setDownloadUrl(url);
        uiData.setContent(content);
        return uiData;
    }

    /**
     * Posts uid and tok to GET_USER_MOBILE. Any exception in the request or the parsing is logged
     * and yields null, which onNext ignores, so onError is not reached on that path.
     */
    private void getMobile()
    {
        // bindToLifecycle ends the chain at the matching activity lifecycle event, so callbacks
        // stop touching views after the screen goes away.
        Observable.just(ApiConfig.GET_USER_MOBILE)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try
                        {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            json = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try
                        {
                            // A reply that is null, has a status other than "1", or has no
                            // "mobile" key leaves tv_code untagged, so copying stays disabled.
                            if(json!=null&&"1".equals(json.getString("sta")))
                            {
                               String mobile =  json.getString("mobile");
                                tv_code.setTag(mobile);
                                tv_code.setText(mobile+"（点击复制）");
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Waits five seconds, then posts tok and uid to APP_UPDATE_VERSION. Errors are handled as in
     * getMobile: logged, with null passed on and ignored.
     */
    private void getAppVersion() {
        Observable.timer(5L, TimeUnit.SECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, JSONObject>() {
                    @Override
                    public JSONObject call(Long aLong) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());

                            jsonObject = new JSONObject(OkHttpClientManager.post(ApiConfig.APP_UPDATE_VERSION, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        if (null != json) {
                            try {
                                JSONObject jsonObject = json.getJSONObject("result");
                                String version = jsonObject.getString("version");
                                // Compares the strings for exact equality. With "1.2.0" installed,
                                // a reply of "1.2.0" shows the up-to-date text, while "1.3.0"
                                // stores the JSON as the tag, highlights the view and shows
                                // "V1.3.0" with a download prompt.
                                if(AppUtils.getAppVersionName(RecommendActivity.this).equals(version))
                                {
                                    tv_version.setText("已是最新版本");
                                }else {
                                    tv_version.setTag(jsonObject);
                                    tv_version.setTextColor(getResources().getColor(com.lzy.imagepicker.R.color.theme_color));
                                    tv_version.setText("V" + version + " 点击下载");
                                }
                                } catch(Exception e){
                                e.printStackTrace();
                                }
                            }
                        }
                });
            }
    /**
     * Reacts only to errors; start, result and cancel do nothing.
     */
    UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            String message = throwable.getMessage();
            // Matches a fixed substring in the error message. Only WEIXIN and QQ get a toast, so a
            // WEIXIN_CIRCLE failure shows nothing.
            if(message.contains("没有安装应用")){
                if(SHARE_MEDIA.WEIXIN.equals(share_media)){
                    showToast("您还未安装微信客户端");
                }
                if(SHARE_MEDIA.QQ.equals(share_media)){
                    showToast("您还未安装QQ客户端");
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
