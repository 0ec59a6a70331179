/*
 * Adapts the picture picker view to the form-item contract. Its result is the picker's content
 * string, which DynamicFormHelper splits on commas into file paths, and the title becomes the
 * picker's tip text. Only the required flag is stored. getFilterImage returns true whatever was
 * set, and the other setters do nothing.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.PicturePickView;
import com.syvitia.crm.common.utils.IGGColorSetKeyUtils;

import java.util.List;

public class DynamicFormPicturePicker extends PicturePickView implements IDynamicFormItem {

    private boolean isRequired;

	public DynamicFormPicturePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DynamicFormPicturePicker(Context context) {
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
		setTip(title);
	}

	@Override
	public void setHintResult(String hintResult) {
	}

	/**
	 * The asterisk is appended to the tip view's current text, so it relies on setTip having run
	 * first. A second call with true appends another asterisk.
	 */
	@Override
	public void setFilterRequired(boolean isRequired) {
		this.isRequired = isRequired;
        if (this.isRequired) {
            StringBuilder builder = new StringBuilder(getTipView().getText().toString());
            builder.append("*");
            getTipView().setText(IGGColorSetKeyUtils.settext("*", builder.toString(), Color.RED));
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
		return true;
	}

	@Override
	public void setResults(List<String> results) {
	}

}
