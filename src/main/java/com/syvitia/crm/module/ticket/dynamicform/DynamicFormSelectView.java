/*
 * Adapts the select view to the form-item contract. The factory's option list becomes the
 * selectable contents through setResults, the title becomes the tip text, and the result is the
 * view's current content. Only the required flag is stored. The email, phone and image filters and
 * the hint and result setters have no effect.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.SelectView;
import com.syvitia.crm.common.utils.IGGColorSetKeyUtils;

import java.util.List;

public class DynamicFormSelectView extends SelectView implements IDynamicFormItem {

    private boolean isRequired;

	public DynamicFormSelectView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DynamicFormSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicFormSelectView(Context context) {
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
	 * The asterisk is appended to the tip view's existing text, so this must follow setTitle.
	 * Repeated calls with true add one asterisk each.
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
		return false;
	}

	/**
	 * When the item has no options, the factory passes a list holding one empty string, so this
	 * always receives a non-empty list from the factory.
	 */
	@Override
	public void setResults(List<String> results) {
		setContents(results);
	}

}
