/*
 * Turns one FormItem description into a widget view. The item's type string picks the widget
 * class, and the item's id becomes the view id. The title, tips, options and filter strings are
 * then pushed into the widget through IDynamicFormItem. DynamicFormHelper later finds each widget
 * by that same id with findViewById to read its result, so ids must parse as integers and be
 * distinct within the form. An unknown type returns null and no setup happens.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.view.View;

import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.ticket.bean.FormItem;

import java.util.Arrays;

public class DynamicFormFactory {

    private static DynamicFormFactory dynamicFormFactory;

    public static final String FORM_TEXT_TYPE = "text"; // 文本输入类型
    public static final String FORM_TEXTAREA_TYPE = "textarea"; // 文本输入类型
    public static final String FORM_HIDDEN_TYPE = "hidden"; // 隐藏控件
    public static final String FORM_DATETIME_TYPE = "datetime"; // 时间控件
    public static final String FORM_SELECT_TYPE = "select"; // 下拉控件
    public static final String FORM_FILE_TYPE = "file"; // 图片选择控件

    public static final String FORM_FILTER_REQUIRED_TYPE = "required"; // 必填
    public static final String FORM_FILTER_EMAIL_TYPE = "email"; // 邮箱
    public static final String FORM_FILTER_PHONE_TYPE = "phone"; // 电话
    public static final String FORM_FILTER_IMAGE_TYPE = "image"; // 图片

    /**
     * Lazily creates the one shared factory, rechecking inside the class lock so that two threads
     * racing past the first null check build only one instance.
     */
    public static DynamicFormFactory getInstance() {
        if (dynamicFormFactory == null) {
            synchronized (DynamicFormFactory.class) {
                if (dynamicFormFactory == null) {
                    dynamicFormFactory = new DynamicFormFactory();
                }
            }
        }
        return dynamicFormFactory;
    }

    /**
     * The type checks are separate ifs rather than else-ifs, but the constants differ, so at most
     * one branch matches. A hidden item is a single-line text widget set to GONE. It still gets an
     * id and a value, so the helper collects it, but it is never shown.
     */
    public View getFormItemByData(Context context, FormItem formItem) {
        View dynamicFormItemView = null;
        String formType = formItem.getType();
        if (FORM_TEXT_TYPE.equals(formType)) {
            dynamicFormItemView = new DynamicFormText(context, true);
        }
        if (FORM_TEXTAREA_TYPE.equals(formType)) {
            dynamicFormItemView = new DynamicFormText(context, false);
        }
        if (FORM_HIDDEN_TYPE.equals(formType)) {
            dynamicFormItemView = new DynamicFormText(context, true);
            dynamicFormItemView.setVisibility(View.GONE);
        }
        if (FORM_DATETIME_TYPE.equals(formType)) {
            dynamicFormItemView = new DynamicFormDateTimePicker(context);
        }
        if (FORM_SELECT_TYPE.equals(formType)) {
            dynamicFormItemView = new DynamicFormSelectView(context);
        }
        if (FORM_FILE_TYPE.equals(formType)) {
            dynamicFormItemView = new DynamicFormPicturePicker(context);
        }
        if (dynamicFormItemView != null) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id, so a bad id
            // aborts building the view.
            dynamicFormItemView.setId(Integer.parseInt(formItem.getId()));
            initDynamicFormItemView(formType, formItem.getTitle(), formItem.getTips(), formItem.getFilter(), formItem.getOptions(), (IDynamicFormItem) dynamicFormItemView);
        }
        return dynamicFormItemView;
    }

    /**
     * 初始化Item
     */
    private void initDynamicFormItemView(String type, String title, String tips, String[] filter, String[] options, IDynamicFormItem iDynamicFormItem) {
        // Order matters here: the title is set before the filters, because setFilterRequired
        // appends its asterisk to whatever title text is already displayed.
        iDynamicFormItem.setTitle(title);
        iDynamicFormItem.setHintResult(tips);
        // With no options, every widget still receives a one-element list holding an empty string.
        // Of the widgets here, only the select view acts on the list.
        if (options != null && options.length > 0) {
            iDynamicFormItem.setResults(Arrays.asList(options));
        } else {
            iDynamicFormItem.setResults(Arrays.asList(""));
        }

        // For a hidden item, the tips string is also stored as its value, so the value submitted
        // for a hidden field is its tips text.
        if (FORM_HIDDEN_TYPE.equals(type)) {
            iDynamicFormItem.setResult(tips);
        }

        if (filter != null && filter.length > 0) {
            IGGLogUtils.printInfo("filters != null && filters.length > 0 ");
            // Unknown filter names are ignored. A name that appears twice calls its setter twice,
            // which for required adds a second asterisk.
            for (String f : filter) {
                IGGLogUtils.printInfo("filter:" + f);
                if (FORM_FILTER_REQUIRED_TYPE.equals(f)) {
                    iDynamicFormItem.setFilterRequired(true);
                }
                if (FORM_FILTER_EMAIL_TYPE.equals(f)) {
                    iDynamicFormItem.setFilterEmail(true);
                }
                if (FORM_FILTER_PHONE_TYPE.equals(f)) {
                    iDynamicFormItem.setFilterPhone(true);
                }
                if (FORM_FILTER_IMAGE_TYPE.equals(f)) {
                    iDynamicFormItem.setFilterImage(true);
                }
            }
        }
    }

}
