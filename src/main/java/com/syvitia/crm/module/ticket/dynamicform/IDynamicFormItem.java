/*
 * Common contract that DynamicFormFactory and DynamicFormHelper use to configure and read every
 * form widget without knowing its concrete class. The setters take the item's title, hint, value,
 * option list and filter flags. getResult returns the entered value as one string, which the
 * helper checks for blankness when the item is required and splits on commas for file items.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import java.util.List;

public interface IDynamicFormItem {

	public abstract void setTitle(String title);

	public abstract String getResult();

	public abstract void setResult(String result);

	public abstract void setHintResult(String hinetResult);

	/**
	 * 设置过滤器（必填）
	 */
	public abstract void setFilterRequired(boolean isRequired);

	public abstract boolean getFilterRequired();

	/**
	 * 设置过滤器（邮箱）
	 */
	public abstract void setFilterEmail(boolean isEmail);

	public abstract boolean getFilterEmail();

	/**
	 * 设置过滤器（电话）
	 */
	public abstract void setFilterPhone(boolean isPhone);

	public abstract boolean getFilterPhone();

	/**
	 * 设置过滤器（图片）
	 */
	public abstract void setFilterImage(boolean isPicture);

	public abstract boolean getFilterImage();

	/**
	 * 设置Spinner列表
	 */
	public abstract void setResults(List<String> results);
	
}
