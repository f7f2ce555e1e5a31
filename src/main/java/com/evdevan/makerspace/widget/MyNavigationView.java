/*
 * Builds a bottom navigation bar as a vertical LinearLayout that holds a divider line above a
 * horizontal row of items. setLists inflates one equal-width item per HomeNavigationBean and
 * highlights the first. A click asks the registered listener, and only a true answer moves the
 * highlight to that item. Index-based methods reach items through the inner row, so indexes follow
 * the order of the list passed to setLists.
 */
package com.evdevan.makerspace.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;

public class MyNavigationView extends LinearLayout {

    private LinearLayout linearLayout;
    private OnNavigationItemSelectedListener onNavigationItemSelectedListener;

    public MyNavigationView(Context context) {
        super(context);
        init();
    }

    public MyNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the divider is child 0 of this view and the item row is
     * child 1; items are added to the row, never to this view directly.
     */
    private void init() {
        View line = View.inflate(getContext(), R.layout.line, null);
        setOrientation(VERTICAL);
        addView(line);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);

    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener onNavigationItemSelectedListener) {
        this.onNavigationItemSelectedListener = onNavigationItemSelectedListener;
    }

    /**
     * index must lie between 0 and the item count minus one. Outside that range getChildAt returns
     * null and the call fails; the same holds for setItemText and setSelectedItem.
     */
    public void setItemVisibility(int index, int visibility) {
        View childAt = linearLayout.getChildAt(index);
        childAt.setVisibility(visibility);
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(HomeNavigationBean append, int i);
    }

    /**
     * Items are appended without removing earlier ones, so a second call adds a second set after
     * the first. Each item gets weight 1, so a row of four items splits the width into quarters.
     */
    public void setLists(ArrayList<HomeNavigationBean> lists) {
        for (int i = 0; i < lists.size(); i++) {
            HomeNavigationBean homeNavigationBean = lists.get(i);
            View itemView = View.inflate(getContext(), R.layout.item_navigation, null);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            itemView.setLayoutParams(layoutParams);
            ImageView iv_icon = itemView.findViewById(R.id.iv_icon);
            TextView tv_name = itemView.findViewById(R.id.tv_name);
            iv_icon.setImageResource(homeNavigationBean.getIconId());
            tv_name.setText(homeNavigationBean.getItemName());
            linearLayout.addView(itemView);

            // Only the first item is highlighted at the start. The other items keep the colors
            // from item_navigation until toDefault gives them tab_nav.
            if (i == 0) {
                tv_name.setTextColor(getResources().getColor(com.lzy.imagepicker.R.color.theme_color));
                iv_icon.setSelected(true);
            }

            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, clicks change nothing. A true return clears every item
                    // and then highlights this one; false leaves the current highlight as it is.
                    if (onNavigationItemSelectedListener != null) {
                        boolean select = onNavigationItemSelectedListener.onNavigationItemSelected(homeNavigationBean, index);
                        if (select) {
                            toDefault();
                            tv_name.setTextColor(getResources().getColor(com.lzy.imagepicker.R.color.theme_color));
                            iv_icon.setSelected(select);
                        }
                    }
                }
            });
        }
    }

    public void setItemText(int index, String name) {
        View childAt = linearLayout.getChildAt(index);
        TextView tv_name = childAt.findViewById(R.id.tv_name);
        tv_name.setText(name);
    }

    /**
     * Resets every item in the row to the unselected icon state and the tab_nav text color.
     */
    private void toDefault() {
        //恢复默认
        for (int j = 0; j < linearLayout.getChildCount(); j++) {
            View childAt = linearLayout.getChildAt(j);
            ImageView iv_icon = childAt.findViewById(R.id.iv_icon);
            TextView tv_name = childAt.findViewById(R.id.tv_name);
            iv_icon.setSelected(false);
            tv_name.setTextColor(getResources().getColor(R.color.tab_nav));
        }
    }

    /**
     * Moves the highlight from code without calling the listener.
     */
    public void setSelectedItem(int index) {
        toDefault();
        TextView tv_name = linearLayout.getChildAt(index).findViewById(R.id.tv_name);
        ImageView iv_icon = linearLayout.getChildAt(index).findViewById(R.id.iv_icon);
        tv_name.setTextColor(getResources().getColor(com.lzy.imagepicker.R.color.theme_color));
        iv_icon.setSelected(true);
    }

    /**
     * Returns the whole inflated item view, or null for an index outside the row.
     */
    public View getBottomNavigationItemView(int index) {
        return linearLayout.getChildAt(index);
    }
}
