/*
 * Draws the 26 letters stacked in equal-height rows down the view and maps the y position of a
 * touch to a row index. The field choose links the two halves: onTouchEvent updates it and
 * requests a redraw, and onDraw highlights the row it names. The listener and the overlay are both
 * optional, are checked for null before each use, and may be set in any order after construction.
 */
package com.evdevan.makerspace.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z index bar beside the city list. Touching or dragging over it reports the letter under
 * the finger and shows it in the overlay TextView until the finger lifts.
 */
public class SelectCitySideLetterBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private OnLetterChangedListener onLetterChangedListener;
    private TextView overlay;
    private final Paint paint = new Paint();
    /**
     * Index of the letter under the finger, -1 when the bar is not touched.
     */
    private int choose = -1;

    public SelectCitySideLetterBar(Context context) {
        super(context);
        init();
    }

    public SelectCitySideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectCitySideLetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so the paint is ready before the first draw. The 12sp text size
     * is converted to pixels using the display density.
     */
    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.onLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Row height is a float so the rows fill the whole height with no leftover gap. For
        // example, 520 px gives 20 px per letter.
        float singleHeight = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFFE8540C : Color.DKGRAY);
            // Centers the text vertically in row i. Ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline down from the row middle by half the glyph
            // height.
            float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row. For example, y=105 on a 520 px bar gives 105/520*26 = 5.25, which
        // truncates to index 5, the letter F. A drag above or below the view is clamped to the
        // first or last letter.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Fires the listener and redraws only when the letter changes, so dragging within
                // one row reports that letter once.
                if (index != choose) {
                    choose = index;
                    if (onLetterChangedListener != null) {
                        onLetterChangedListener.onLetterChanged(LETTERS[index]);
                    }
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
            // Lifting or cancelling clears the highlight and hides the overlay. The listener is
            // not told, so it keeps the last reported letter.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                invalidate();
                break;
        }
        // Consumes every event, including the down event, so the view keeps receiving the moves
        // and the up that follow it.
        return true;
    }
}
