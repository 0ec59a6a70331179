// Stand-in for the tab indicator library (com.shizhefei.view.indicator): gives the text of the
// selected tab one colour and the text of the other tabs another.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OnTransitionTextListener {
    private boolean colorsSet = false;
    private int selectColor;
    private int unSelectColor;

    public OnTransitionTextListener() {
    }

    /** Takes both colours from colour resources. */
    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = context.getResources().getColor(selectColorId);
        unSelectColor = context.getResources().getColor(unSelectColorId);
        colorsSet = true;
        return this;
    }

    /** Colours the first text found in the tab view. */
    public void onTransition(View tab, boolean selected) {
        TextView text = findText(tab);
        if (colorsSet && text != null) {
            text.setTextColor(selected ? selectColor : unSelectColor);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
