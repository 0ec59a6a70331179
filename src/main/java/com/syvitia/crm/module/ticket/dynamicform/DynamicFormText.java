/*
 * Adapts the tip edit text to the form-item contract for text, textarea and hidden items. The
 * single-line flag chosen by the factory goes to the parent constructor, and the tips become the
 * hint. setResult writes the content that getResult later reads back. The email and phone filters
 * only change the keyboard input type; the email format itself is checked when DynamicFormHelper
 * collects the form.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.TipEditText;
import com.syvitia.crm.common.utils.IGGColorSetKeyUtils;

import java.util.List;

public class DynamicFormText extends TipEditText implements IDynamicFormItem {

    private boolean isRequired;
	private boolean isEmail;
	private boolean isPhone;

	public DynamicFormText(Context context, AttributeSet attrs, boolean isSingleLine) {
		super(context, attrs, isSingleLine);
	}
	
	public DynamicFormText(Context context, boolean isSingleLine) {
		super(context, isSingleLine);
	}

	@Override
	public String getResult() {
		return getContent();
	}

	@Override
	public void setResult(String result) {
		setContent(result);
	}

	@Override
	public void setTitle(String title) {
        // A null or empty title leaves the existing tip in place instead of clearing it.
        if (!TextUtils.isEmpty(title)) {
            setTip(title);
        }
	}

	@Override
	public void setFilterRequired(boolean isRequired) {
		this.isRequired = isRequired;
        // The asterisk is appended to the title view's current text. Setting true twice adds two
        // asterisks.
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
		this.isEmail = isEmail;
		if (this.isEmail) {
			// Each filter call replaces the input type, so if both email and phone are set, the
			// one applied last decides the keyboard. The factory applies them in the order the
			// filter names appear.
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	@Override
	public boolean getFilterEmail() {
		return isEmail;
	}

	@Override
	public void setFilterPhone(boolean isPhone) {
		this.isPhone = isPhone;
		if (this.isPhone) {
			setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	@Override
	public boolean getFilterPhone() {
		return isPhone;
	}

	@Override
	public void setFilterImage(boolean isPicture) {
		// 无须要实现功能
	}

	@Override
	public boolean getFilterImage() {
		return false;
	}

	@Override
	public void setHintResult(String hintResult) {
        setHintContent(hintResult);
	}

	@Override
	public void setResults(List<String> results) {
	}

}
