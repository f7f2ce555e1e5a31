/*
 * Shows one image full screen in a zoomable PhotoView, with the path taken from the imagepath
 * extra; on KitKat and later the status bar is tinted black.
 */
package com.evdevan.makerspace.activity;

import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.university.universityofmicro.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import uk.co.senab.photoview.PhotoView;

public class PreviewSinglePictureActivity extends BaseActivity {
    private PhotoView pv_imageview;
    private String imagepath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_picture);
        // Status bar tinting is only enabled from KitKat up; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(com.isoft.library.R.color.black);
        }
    }

    @Override
    protected void initIntent() {
        imagepath = getIntent().getStringExtra("imagepath");
    }

    @Override
    protected void initView() {
        pv_imageview = (PhotoView) findViewById(R.id.pv_imageview);
        if (imagepath.contains(CommonString.JYBSOFT)) {
            Glide.with(App.getAppContext()).load("http://" + imagepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(pv_imageview);
        } else {
            Glide.with(App.getAppContext()).load("file://" + imagepath).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(pv_imageview);
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
