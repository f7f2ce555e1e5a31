package com.evdevan.makerspace.util;

import android.app.Activity;
import android.content.Intent;

import com.evdevan.makerspace.adapter.ImageChoseAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

/**
 * The picture grid of the demand and quote forms (CommonSubmitAct, BCommonSubmitAct): the
 * "addImage" cell opens the picker for what room is left, and the picked pictures take the
 * cell's place; the cell comes back last while fewer than MAX_IMAGES pictures are in.
 */
public class ImageChoseUtil {

    /**
     * The request code the picker answers to.
     */
    public static final int REQUEST_IMAGES = 1;
    private static final int MAX_IMAGES = 3;

    /**
     * Opens the picker (the "addImage" cell was tapped) for the pictures that still fit.
     */
    public static void pick(Activity activity, ArrayList<String> imageList) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(MAX_IMAGES - (imageList.size() - 1));
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), REQUEST_IMAGES);
    }

    /**
     * Adds the pictures of the picker's answer (result code ImagePicker.RESULT_CODE_ITEMS) to
     * imageList and shows them.
     */
    @SuppressWarnings("unchecked")
    public static void onPicked(Intent data, ArrayList<String> imageList, ImageChoseAdapter adapter) {
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
        imageList.remove("addImage");
        for (ImageItem item : items) {
            if (imageList.size() < MAX_IMAGES) {
                imageList.add(item.getPath());
            }
        }
        if (imageList.size() < MAX_IMAGES) {
            imageList.add("addImage");
        }
        adapter.setData(imageList);
    }
}
