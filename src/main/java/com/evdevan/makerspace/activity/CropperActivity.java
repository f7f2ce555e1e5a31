package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: crops the picked picture ("filepath") to a square taken from its centre, shows the
 * result, and on 确定 writes it as a JPEG file in the cache folder and returns that file's path
 * under "filepath". Back returns nothing, so the caller keeps its pictures as they were.
 */
public class CropperActivity extends BaseActivity {
    /**
     * Longest side the picture is decoded at; larger pictures are read subsampled.
     */
    private static final int MAX_SIDE = 1280;

    private ImageView iv_crop;
    private Button bt_confirm;
    private String filepath;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
    }

    @Override
    protected void initIntent() {
        filepath = getIntent().getStringExtra("filepath");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("裁剪图片");
        iv_crop = (ImageView) findViewById(R.id.iv_crop);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    protected void initData() {
        Bitmap source = decode(filepath);
        if (source == null) {
            showToast("图片读取失败");
            finish();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        iv_crop.setImageBitmap(cropped);
    }

    @Override
    protected void initLisener() {
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream stream = new FileOutputStream(out);
                    try {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("图片保存失败");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("filepath", out.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Reads the picture at path, halving its size until its longest side is at most MAX_SIDE;
     * null when the file is no picture.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
