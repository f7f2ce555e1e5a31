package com.isoft.selecttype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.isoft.library.R;

/**
 * Stand-in for the private UI library: a row of sort titles (综合 type "1", 销量 type "2", 评论
 * type "3"). Tapping a title asks the OnTypeClickCallBack to fill a SelectTypeAdapter for its type
 * and shows that list in a PopupWindow under the row; picking an entry puts its name on the title,
 * closes the popup and reports the entry to the OnTitleItemClickLisener. Every close of the popup
 * is reported to the PopupWindow.OnDismissListener.
 */
public class SelectTypeView {

    private static final String[][] TITLES = {{"综合", "1"}, {"销量", "2"}, {"评论", "3"}};

    public interface OnTypeClickCallBack {
        /**
         * @param selectTypeAdapter the popup list, to be filled for this type
         * @param type              type of the tapped title
         * @param name              text the tapped title shows now
         */
        void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name);
    }

    public interface OnTitleItemClickLisener {
        void onTitleItemClick(SelectTypeBean selectTypeBean);
    }

    private final Context context;
    private final OnTypeClickCallBack typeClickCallBack;
    private PopupWindow popupWindow;

    public SelectTypeView(Context context, OnTypeClickCallBack typeClickCallBack) {
        this.context = context;
        this.typeClickCallBack = typeClickCallBack;
    }

    public View getSelectTypeTitle(final OnTitleItemClickLisener titleItemClickLisener,
                                   final PopupWindow.OnDismissListener dismissListener) {
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.WHITE);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(10);
        for (final String[] title : TITLES) {
            LinearLayout item = new LinearLayout(context);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            final TextView textView = new TextView(context);
            textView.setText(title[0]);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.addView(textView);
            final ImageView arrow = new ImageView(context);
            arrow.setImageResource(R.mipmap.expand_down);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(dp(12), dp(12));
            arrowParams.leftMargin = dp(4);
            item.addView(arrow, arrowParams);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(row, textView, arrow, title[1], titleItemClickLisener, dismissListener);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private void showPopup(View anchor, final TextView titleView, final ImageView arrow, String type,
                           final OnTitleItemClickLisener titleItemClickLisener,
                           final PopupWindow.OnDismissListener dismissListener) {
        final SelectTypeAdapter adapter = new SelectTypeAdapter();
        typeClickCallBack.onTypeClick(adapter, type, titleView.getText().toString());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectTypeBean bean = adapter.getItem(position);
                titleView.setText(bean.getCategoryName());
                popupWindow.dismiss();
                titleItemClickLisener.onTitleItemClick(bean);
            }
        });
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_down));
                dismissListener.onDismiss();
            }
        });
        arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_up));
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Closes the popup list if it is showing.
     */
    public void disDismissPopwindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
