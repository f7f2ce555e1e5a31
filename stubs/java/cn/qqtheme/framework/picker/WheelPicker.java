package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Stand-in base of the AndroidPicker pickers: a bottom dialog with 取消 / 确定 on top and one
 * {@link WheelView} column per value. 确定 closes the dialog and hands the picked values to
 * {@link #onSubmit()}.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    protected int textColorFocus = 0xFF0288CE;
    protected int textColorNormal = 0xFF999999;
    protected int textSize = 16;
    protected boolean useWeight = true;
    protected float[] columnWeights;
    private boolean dividerVisible = true;
    private WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
    private int submitTextColor = 0xFF0288CE;
    private int cancelTextColor = 0xFF0288CE;
    private int topLineColor = 0xFFDDDDDD;
    private int contentLeftRight = 0;
    private int contentTopBottom = 0;
    private boolean canceledOnTouchOutside = true;
    private Dialog dialog;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** The columns are lists, which never wrap around, so there is no cycling to switch off. */
    public void setCycleDisable(boolean cycleDisable) {
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public void setDividerConfig(WheelView.DividerConfig config) {
        dividerConfig = config;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setTextColor(int focusColor, int normalColor) {
        textColorFocus = focusColor;
        textColorNormal = normalColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Padding of the columns area in dp: left and right, top and bottom. */
    public void setContentPadding(int leftRight, int topBottom) {
        contentLeftRight = leftRight;
        contentTopBottom = topBottom;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** Builds the columns, in display order. */
    protected abstract List<WheelView> makeColumns();

    /** Called after 确定 closed the dialog. */
    protected abstract void onSubmit();

    protected WheelView createWheel() {
        WheelView wheel = new WheelView(activity);
        wheel.setTextColor(textColorFocus, textColorNormal);
        wheel.setTextSize(textSize);
        if (dividerVisible) {
            wheel.setDividerConfig(dividerConfig);
        } else {
            WheelView.DividerConfig hidden = new WheelView.DividerConfig();
            hidden.setVisible(false);
            wheel.setDividerConfig(hidden);
        }
        return wheel;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = makeButton("取消", cancelTextColor, density);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submit = makeButton("确定", submitTextColor, density);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density)));
        root.addView(bar);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setPadding((int) (contentLeftRight * density), (int) (contentTopBottom * density),
                (int) (contentLeftRight * density), (int) (contentTopBottom * density));
        List<WheelView> columns = makeColumns();
        for (int i = 0; i < columns.size(); i++) {
            WheelView wheel = columns.get(i);
            int height = wheel.getItemHeight() * WheelView.VISIBLE_ITEMS;
            LinearLayout.LayoutParams lp;
            if (useWeight) {
                float weight = columnWeights != null && i < columnWeights.length ? columnWeights[i] : 1;
                lp = new LinearLayout.LayoutParams(0, height, weight);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            }
            content.addView(wheel, lp);
        }
        root.addView(content);

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView makeButton(String text, int color, float density) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }
}
