/*
 * Adapts the date-time picker view to the form-item contract. Its result is whatever the picker's
 * content holds, and its title becomes the picker's time label. Only the required flag is kept.
 * The hint, result, option and other filter setters do nothing, and their getters return false.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.DateTimePickerView;
import com.syvitia.crm.common.utils.IGGColorSetKeyUtils;

import java.util.List;

public class DynamicFormDateTimePicker extends DateTimePickerView implements IDynamicFormItem {

    private boolean isRequired;

    public DynamicFormDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicFormDateTimePicker(Context context) {
        super(context);
    }

    @Override
    public String getResult() {
        return getContent();
    }

    @Override
    public void setResult(String result) {
    }

    @Override
    public void setTitle(String title) {
        setTimeItem(title);
    }

    @Override
    public void setFilterRequired(boolean isRequired) {
        this.isRequired = isRequired;
        // Marking the item required appends an asterisk to the title view's current text. It hands
        // the asterisk and Color.RED to IGGColorSetKeyUtils.settext. The factory calls setTitle
        // before any filter, so the title is already shown when this runs. Calling with true a
        // second time appends a second asterisk.
        if (this.isRequired) {
            StringBuilder builder = new StringBuilder(getTitleView().getText().toString());
            builder.append("*");
            getTitleView().setText(IGGColorSetKeyUtils.settext("*", builder.toString(), Color.RED));
        }
    }

    @Override
    public boolean getFilterRequired() {
        return isRequired;
    }

    @Override
    public void setFilterEmail(boolean isEmail) {
    }

    @Override
    public boolean getFilterEmail() {
        return false;
    }

    @Override
    public void setFilterPhone(boolean isPhone) {
    }

    @Override
    public boolean getFilterPhone() {
        return false;
    }

    @Override
    public void setFilterImage(boolean isPicture) {
    }

    @Override
    public boolean getFilterImage() {
        return false;
    }

    @Override
    public void setHintResult(String hintResult) {
    }

    @Override
    public void setResults(List<String> results) {
    }
}
