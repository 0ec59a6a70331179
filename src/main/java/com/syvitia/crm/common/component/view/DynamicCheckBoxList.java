/*
 * Vertical list of check boxes built once from a list of strings, which records both the text and
 * the layout index of each box the user checks. A shared change listener keeps two parallel lists
 * up to date, in the order the boxes were checked rather than in layout order. The getters return
 * those live lists themselves.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicCheckBoxList extends LinearLayout {

    private Context context;
    private List<CheckBox> checkBoxes;
    private List<String> selectedBoxContents;
    private List<Integer> mSelectedBoxIndexs;

    /**
     * Shared by every box; each check appends the box's text and index, and each uncheck removes
     * one matching entry from each list.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            String content = buttonView.getText().toString();
            // Equals the box's position in the source list, because each box is inserted at its
            // own index.
            int index = indexOfChild(buttonView);

            IGGLogUtils.printInfo(content + ":" + index);
            if (isChecked) {
                selectedBoxContents.add(content);
                mSelectedBoxIndexs.add(index);
            } else {
                // Removes the first equal string, so with duplicate texts the count of each text
                // stays right even if a different box's entry goes.
                selectedBoxContents.remove(content);
                // Integer.valueOf forces List.remove(Object), which removes the value; a plain int
                // would remove by position instead.
                mSelectedBoxIndexs.remove(Integer.valueOf(index));
            }
        }
    };

    public DynamicCheckBoxList(Context context) {
        this(context, null);
    }

    public DynamicCheckBoxList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        checkBoxes = new ArrayList<CheckBox>();
        selectedBoxContents = new ArrayList<String>();
        mSelectedBoxIndexs = new ArrayList<Integer>();
    }

    private void initOrientation(int orientation) {
        setOrientation(orientation);
    }

    /**
     * 获取选中的内容
     *
     * @return
     */
    public List<String> getSelectedBoxContents() {
        // Returns the live list, so later checks show up in it, and changes the caller makes alter
        // the state the listener keeps.
        return selectedBoxContents;
    }

    /**
     * 获取选中的项的索引
     *
     * @return
     */
    public List<Integer> getSelectedBoxIndexs() {
        return mSelectedBoxIndexs;
    }

    /**
     * set the checkboxes
     *
     * @param checkBoxContents
     */
    public void setCheckBoxs(List<String> checkBoxContents) {

        // Only the first non-null list builds boxes; later calls are ignored, and an empty list
        // adds none while still counting as that first call.
        if (null == checkBoxContents || !checkBoxes.isEmpty())
            return;
        int checkBoxCount = checkBoxContents.size();

        initOrientation(LinearLayout.VERTICAL);

        int i = 0;
        for (; i < checkBoxCount; i++) {

            String checkBoxText = checkBoxContents.get(i);
            generateAndAddCheckBox(checkBoxText, i);
        }

    }

    /***
     * generate the checkbox by text and add it to layout
     *
     * @param checkBoxText
     * @param index
     */
    private void generateAndAddCheckBox(String checkBoxText, int index) {

        CheckBox checkBox = new CheckBox(context);

        checkBox.setText(checkBoxText);
        checkBox.setTextSize(15);
        checkBox.setTextColor(Color.parseColor("#88000000"));
        checkBox.setOnCheckedChangeListener(listener);
        checkBoxes.add(checkBox);

        LinearLayout.LayoutParams checkBoxParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
        // With wrap-content heights in a vertical layout, weight 1 shares any extra height equally
        // among the boxes.
        checkBoxParams.weight = 1;
        // Inserting at index keeps child order equal to list order, which the listener's
        // indexOfChild relies on.
        addView(checkBox, index, checkBoxParams);

    }
}
