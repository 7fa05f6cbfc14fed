package com.lormerex.tbeh.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A row of tabs, one TextView per title. Tapping a tab or calling setTabIndex selects it (marked
 * as selected, in the accent colour, with a bar under it) and tells the listener.
 */
public class NavigationTabStrip extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF3F51B5;
    private static final int NORMAL_COLOR = Color.GRAY;

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final Paint indicatorPaint = new Paint();
    private String[] titles = new String[0];
    private int tabIndex = -1;
    private OnTabStripSelectedIndexListener listener;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabStrip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** Replaces the tabs; the first one is selected, without telling the listener. */
    public void setTitles(String[] titles) {
        this.titles = titles.clone();
        removeAllViews();
        int padding = dp(12);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> setTabIndex(index, false));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        tabIndex = -1;
        if (titles.length > 0) select(0);
    }

    /**
     * Selects the tab at index (past the end: the last tab) and calls the listener's start and
     * end callbacks. The tab already selected is selected again only when force is true.
     */
    public void setTabIndex(int index, boolean force) {
        if (titles.length == 0) return;
        index = Math.max(0, Math.min(index, titles.length - 1));
        if (index == tabIndex && !force) return;
        select(index);
        if (listener != null) {
            listener.onStartTabSelected(titles[index], index);
            listener.onEndTabSelected(titles[index], index);
        }
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        tabIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabIndex >= 0 && tabIndex < getChildCount()) {
            TextView tab = (TextView) getChildAt(tabIndex);
            canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
