/*
 * A list of single-line text rows in which a tap selects a row: the click listener stores the
 * position, redraws so the adapter paints that row in the focus colour and the others in the
 * normal colour, and then calls the selection listener.
 */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidPicker wheel column: a list of texts in which tapping a row selects it.
 * The selected row is drawn in the focus colour, the others in the normal colour.
 */
public class WheelView extends ListView {

    /** Colour and visibility of the lines between the rows. */
    public static class DividerConfig {
        private int color = 0xFFE0E0E0;
        private boolean visible = true;

        public DividerConfig() {
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    public static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    private int textColorFocus = 0xFF0288CE;
    private int textColorNormal = 0xFF999999;
    private int textSize = 16;
    private final int itemHeight;
    private OnItemSelectListener onItemSelectListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setText(items.get(position));
            tv.setTextColor(position == selectedIndex ? textColorFocus : textColorNormal);
            return tv;
        }
    };

    public WheelView(Context context) {
        super(context);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap changes the selection in this stub, while scrolling leaves
                // selectedIndex as it was.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                if (onItemSelectListener != null) {
                    onItemSelectListener.onSelected(position);
                }
            }
        });
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /** Replaces the rows and selects index (clamped into the list). */
    public void setItems(List<String> list, int index) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        adapter.notifyDataSetChanged();
        // Puts the selected row two rows below the top, so with five visible rows of 40 dp it sits
        // 80 dp down, in the middle slot.
        setSelectionFromTop(selectedIndex, itemHeight * (VISIBLE_ITEMS / 2));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected row's text, or null when the column is empty. */
    public String getSelectedText() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public List<String> getItems() {
        return items;
    }

    public void setTextColor(int focusColor, int normalColor) {
        textColorFocus = focusColor;
        textColorNormal = normalColor;
        adapter.notifyDataSetChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        adapter.notifyDataSetChanged();
    }

    public void setDividerConfig(DividerConfig config) {
        if (config.visible) {
            setDivider(new ColorDrawable(config.color));
            setDividerHeight(1);
        } else {
            setDivider(null);
            setDividerHeight(0);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }
}
