/*
 * Vertical layout that holds one RadioGroup built once from a list of strings, with one entry
 * preselected. Each button's id is its list index, so RadioGroup.check can select by index. A
 * shared listener records the text and index of whichever button becomes checked, and the getters
 * return those values.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicGroupRadio extends LinearLayout {

    private Context context;
    private List<RadioButton> radioButtons;
    private String mSelectedContent;
    /**
     * Stays 0 until setRadioGroupContent runs, while the content starts as an empty string.
     */
    private int mSelectedIndex;

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // RadioGroup also reports the previously checked button becoming unchecked; only the
            // newly checked call updates the selection.
            if (isChecked) {
                mSelectedContent = buttonView.getText().toString();
                // Index among the group's children, which equals the id set in initRadioButton.
                mSelectedIndex = radioGroup.indexOfChild(buttonView);
                IGGLogUtils.printInfo(mSelectedContent + ":" + mSelectedIndex);
            }
        }
    };

    private RadioGroup radioGroup;

    public DynamicGroupRadio(Context context) {
        this(context, null);
    }

    public DynamicGroupRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        radioButtons = new ArrayList<RadioButton>();
        radioGroup = new RadioGroup(context);
        mSelectedContent = "";
    }

    private void initOrientation(int orientation) {
        setOrientation(orientation);
    }

    /**
     * 获取选中的RadioButton
     *
     * @return
     */
    public String getSelectedRadioButtonContent() {
        return mSelectedContent;
    }


    /**
     * 获取选中的RadioButton索引
     *
     * @return –被选中的RadioButton索引
     */
    public int getSelectedRadioButtonIndex() {
        return mSelectedIndex;
    }

    /**
     * 设置RadioButton
     *
     * @param radioGroupContents
     * @param selectedIndex      选中的索引
     */
    public void setRadioGroupContent(List<String> radioGroupContents, int selectedIndex) {

        // Only the first non-null list builds buttons, and later calls are ignored.
        if (null == radioGroupContents || !radioButtons.isEmpty())
            return;

        mSelectedIndex = selectedIndex;
        // selectedIndex must be within the list, or get throws IndexOutOfBoundsException before
        // any button is built.
        mSelectedContent = radioGroupContents.get(selectedIndex);
        int radioButtonCount = radioGroupContents.size();
        initOrientation(LinearLayout.VERTICAL);

        int i = 0;
        for (; i < radioButtonCount; i++) {
            String radioButtonText = radioGroupContents.get(i);
            initRadioButton(radioButtonText, i);
        }

        // Runs after all buttons exist, because check finds the button by id; it also fires the
        // listener, which stores the same text and index again.
        radioGroup.check(mSelectedIndex);
        LayoutParams radioGroupParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        radioGroupParams.gravity = Gravity.CENTER_VERTICAL;
        radioGroupParams.weight = 1;
        // The group is attached after it is filled, as the only child this method adds.
        addView(radioGroup, radioGroupParams);
    }

    /***
     * generate the radio button by text and add it to the group
     *
     * @param radioButtonText
     * @param index
     */
    private void initRadioButton(String radioButtonText, int index) {

        RadioButton radio = new RadioButton(context);
        // Ids run from 0 to n-1, matching the indices passed to radioGroup.check.
        radio.setId(index);
        radio.setText(radioButtonText);
        radio.setTextSize(15);
        radio.setTextColor(Color.parseColor("#88000000"));
        radio.setOnCheckedChangeListener(listener);
        radioButtons.add(radio);
        radioGroup.addView(radio, index);
    }
}
