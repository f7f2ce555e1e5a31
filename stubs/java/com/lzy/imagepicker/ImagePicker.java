package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Stand-in for the lzy ImagePicker settings singleton. {@link com.lzy.imagepicker.ui.ImageGridActivity}
 * reads these settings and answers with {@link #RESULT_CODE_ITEMS} and an
 * {@code ArrayList<ImageItem>} under {@link #EXTRA_RESULT_ITEMS}.
 */
public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private int selectLimit = 9;
    private boolean showCamera = true;
    private boolean crop = false;
    private boolean multiMode = true;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Every caller turns cropping off (the app crops in its own screen), so the grid never crops. */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }
}
