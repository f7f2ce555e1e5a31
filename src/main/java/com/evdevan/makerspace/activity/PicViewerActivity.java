/*
 * Pages through a list of image paths full-screen. initIntent reads the list and the start index,
 * initView attaches PicAdapter and jumps to the start page, and the page listener keeps the
 * "n/total" label in step. Each page is a zoomable PhotoView created on demand and filled by Glide
 * through picUrl, which turns a path into an http or file URL. On KitKat and later the status bar
 * is tinted black.
 */
package com.evdevan.makerspace.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.university.universityofmicro.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 多图浏览：左右滑动查看 "pic" 中的图片，从第 "currentId" 张开始
 */
public class PicViewerActivity extends BaseActivity {
    private ViewPager vp_pic;
    private TextView tv_pic_index;
    private ArrayList<String> pics;
    private int currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_viewer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(com.isoft.library.R.color.black);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initIntent() {
        // Unchecked cast, so the extra must hold an ArrayList<String>. A missing extra becomes an
        // empty list, so getCount and showIndex never see null.
        pics = (ArrayList<String>) getIntent().getSerializableExtra("pic");
        if (pics == null) {
            pics = new ArrayList<>();
        }
        // Without the extra, viewing starts at the first picture.
        currentId = getIntent().getIntExtra("currentId", 0);
    }

    @Override
    protected void initView() {
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        tv_pic_index = (TextView) findViewById(R.id.tv_pic_index);
        vp_pic.setAdapter(new PicAdapter());
        vp_pic.setCurrentItem(currentId);
        // The index is read back from the pager instead of using currentId, because ViewPager
        // clamps an out-of-range item. For example, currentId 5 with 3 pictures shows the last
        // page, labelled "3/3".
        showIndex(vp_pic.getCurrentItem());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        vp_pic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    private void showIndex(int position) {
        // Position is zero-based, so the second of four pictures reads "2/4". An empty list shows
        // no label.
        tv_pic_index.setText(pics.isEmpty() ? "" : (position + 1) + "/" + pics.size());
    }

    /**
     * 图片地址：带 http 的直接加载；服务器路径（含 CommonString.JYBSOFT）补 "http://"；其他为本地文件
     */
    static String picUrl(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        if (path.contains(CommonString.JYBSOFT)) {
            return "http://" + path;
        }
        return "file://" + path;
    }

    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // With the application context, Glide's request is tied to the app's lifecycle rather
            // than this activity's. The default background shows while loading and on failure.
            Glide.with(App.getAppContext()).load(picUrl(pics.get(position))).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes pages the pager discards, so only the pages near the current one stay in the
            // container.
            container.removeView((View) object);
        }
    }
}
