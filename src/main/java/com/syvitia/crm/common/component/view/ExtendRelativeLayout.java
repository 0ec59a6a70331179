/*
 * RelativeLayout that adds a custom long-press drawable state, so state-list backgrounds can show
 * a distinct look while the flag is on.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syvitia.crm.R;

public class ExtendRelativeLayout extends RelativeLayout {

    /**
     * Extra state merged in while the flag is on.
     */
    private static final int[] STATE_LONG_PRESS = {R.attr.state_long_press};

    private boolean longPressState;

    public ExtendRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ExtendRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendRelativeLayout(Context context) {
        super(context);
        init();
    }

    public void setLongPressState(boolean longPressState) {
        // The drawable state is rebuilt only when the flag actually changes.
        if (this.longPressState != longPressState) {
            this.longPressState = longPressState;
            refreshDrawableState();
        }
    }

    private void init() {
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (longPressState) {
            // One extra slot is reserved so mergeDrawableStates has room to append the long-press
            // state.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_LONG_PRESS);
        } else
            drawableState = super.onCreateDrawableState(extraSpace);

        return drawableState;
    }
}
