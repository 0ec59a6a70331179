// Stand-in for the tab indicator library (com.shizhefei.view.indicator): a row of tabs that
// scrolls sideways when they do not fit. The adapter makes the tab views; a tap selects a tab;
// the scroll bar is drawn under the selected tab and follows the pager while it moves. With
// split-auto the tabs share the whole width when they fit.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends HorizontalScrollView {

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final LinearLayout tabs;
    private IndicatorViewPager.IndicatorAdapter adapter;
    private ColorBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectedListener itemSelectedListener;
    private boolean splitAuto = false;
    private int currentItem = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0f;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        updateTabStates();
    }

    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
        setFillViewport(splitAuto);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    void setAdapter(IndicatorViewPager.IndicatorAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        rebuildTabs();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    int getCurrentItem() {
        return currentItem;
    }

    void setCurrentItem(int item) {
        currentItem = item;
        updateTabStates();
        if (item < tabs.getChildCount()) {
            View tab = tabs.getChildAt(item);
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The pager shows page position moved by offset (0..1) towards the next page. */
    void setScrollPosition(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /** Asks the adapter again for every tab view, reusing the views it made before. */
    void rebuildTabs() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < tabs.getChildCount() ? tabs.getChildAt(i) : null;
            View tab = adapter.getView(i, old, tabs);
            if (tab != old) {
                if (old != null) {
                    tabs.removeViewAt(i);
                }
                tabs.addView(tab, i, tabParams());
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(position);
                    }
                }
            });
        }
        while (tabs.getChildCount() > count) {
            tabs.removeViewAt(count);
        }
        updateTabStates();
        invalidate();
    }

    private LinearLayout.LayoutParams tabParams() {
        return splitAuto
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void updateTabStates() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i == currentItem);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || scrollPosition >= tabs.getChildCount()) {
            return;
        }
        View tab = tabs.getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < tabs.getChildCount()) {
            View next = tabs.getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        scrollBar.draw(canvas, tabs.getLeft() + left, tabs.getLeft() + right, getHeight());
    }
}
