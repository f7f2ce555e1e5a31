package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * Stand-in for the BGA ZBar scanner view. The ZBar decoder is native (JNI), so this view keeps the
 * scanner API of the served BGA library and decodes with its pure-Java ZXing decoder instead.
 */
public class ZBarView extends ZXingView {

    public ZBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZBarView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
