/*
 * Shows a web page from the intent's url in a WebView, keeping link navigation inside the view. It
 * sets the title from an explicit title extra, a fixed text chosen by the type extra, or the
 * page's own title, and lets the user share the page through the Umeng share panel. Type 1 hides
 * sharing. Type 0 loads the page with the user's uid appended but shares the address without it.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.util.T;
import com.evdevan.university.universityofmicro.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WebActivity extends BaseActivity {
    private WebView wv_web;
    /**
     * Starts empty and stays so if the intent has no "url" extra.
     */
    private String url = "";
    /**
     * -1 means no type was passed, and none of the type branches below apply.
     */
    private int type = -1;
    private ImageView iv_share;
    private String titleStr;
    private String htmlTitle = "";
    private String shareUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initView() {
        wv_web = (WebView) findViewById(R.id.wv_web);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setImageResource(R.mipmap.icon_share_group);
        iv_share.setVisibility(View.VISIBLE);

        wv_web.getSettings().setDefaultTextEncodingName("UTF-8");
        // 开启JavaScript支持
        wv_web.getSettings().setJavaScriptEnabled(true);
        // 设置支持缩放
        wv_web.getSettings().setSupportZoom(true);
        // 隐藏缩放工具
        wv_web.getSettings().setDisplayZoomControls(false);
        // 设置采用内建缩放模式
        wv_web.getSettings().setBuiltInZoomControls(true);
        // 使用所有屏幕可用空间
        wv_web.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        wv_web.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport with overview mode fits the page to the screen width, and SINGLE_COLUMN
        // reflows text into one column.
        wv_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }
        // Type 1 is the user agreement, so the share button is hidden. Type 5 only sets a title.
        if (type == 1){
            setMiddleTitle("用户协议");
            iv_share.setVisibility(View.GONE);
        }else if (type == 5){
            setMiddleTitle("图文详情");
        }else if (type == 0){
            // The plain address is kept for sharing, and the loaded one gets the uid query, so
            // "page" becomes "page?uid=" plus the stored uid.
            shareUrl = url;
            url = url + "?uid=" +preferenceConfig.getUid();
        }
        titleStr = getIntent().getStringExtra("title");
        // A "title" extra overrides any title set by the type branches above.
        if (titleStr!=null){
            setMiddleTitle(titleStr);
        }
        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An explicit title always wins. Only when none was passed is the page title shown
                // and kept in htmlTitle for sharing.
                if (titleStr!=null){
                    setMiddleTitle(titleStr);
                }else {
                    setMiddleTitle(title);
                    htmlTitle = title;
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        wv_web.setWebChromeClient(wcc);
        WebViewClient wvc = new WebViewClient() {
            //重写url跳转事件才能使跳转的url和本地都显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each clicked link in this same WebView, and returning true stops the
                // system from opening another app.
                wv_web.loadUrl(url);
                return true;
            }
        };
        wv_web.setWebViewClient(wvc);

        wv_web.loadUrl(url);
    }

    @Override
    protected void initLisener() {
        setBackEnable();
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share: //分享
                String tempUrl;
                // type 0 时分享不带uid的原始地址
                if (type == 0){
                    tempUrl = shareUrl;
                }else {
                    tempUrl = url;
                }
                // Falls back to the title extra when the page reported no title, which can still
                // leave it null.
                if (TextUtils.isEmpty(htmlTitle)){
                    htmlTitle = titleStr;
                }
                // The panel offers three targets and uses the app name plus the page title as
                // share text.
                new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .withMedia(shareUrl(tempUrl, getString(R.string.app_name), htmlTitle, ""))
                        .setCallback(umShareListener).open();
                break;
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            T.showShort(WebActivity.this, platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            T.showShort(WebActivity.this, platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            T.showShort(WebActivity.this, platform + " 分享取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from the share apps back to the Umeng SDK so its callbacks above can
        // fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
