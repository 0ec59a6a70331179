/*
 * Collects the filled-in values of a dynamic form into a request body. For each FormItem it finds
 * the widget by the item's numeric id and checks the required and email rules. It then writes the
 * widget's result into the item's value and serialises the item with Gson into a JSON array. File
 * items instead register each picked path under a generated name and use those names as the value.
 * The result is a pair: false with a message on the first failed check, or true with a map holding
 * three sub-maps keyed extra_parmas, files and maxsize.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGStringUtils;
import com.syvitia.crm.model.ticket.bean.FormItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFormHelper {

    /* 动态表单外部参数 */
    public static final String FILES_MAX_SIZE_KEY = "maxsize"; // 大小
    public static final String FILES_KEY = "files"; // 文件
    public static final String EXTRA_EMAIL_KEY = "email"; // 用户邮箱
    public static final String EXTRA_PARAMS_KEY = "extra_parmas";

    public static final String BOUNDARY = "-----igg---crm"; // 边界标识
    public static final String PREFIX_DYNAMIC_FORM_PIC_ITEM_NAME = "image";

    /**
     * The type of the pair's second element follows the flag. It is a String message when false
     * and the nested Map body when true, so callers must test the first element before casting the
     * second.
     */
    public static Pair<Boolean, ?> formatDynamicFormDataToCustomBody(View view,
                                                                     List<FormItem> formItems) {
        IDynamicFormItem iDynamicFormItem;
        Map<String, Map<String, String>> formDataBody = new HashMap<>();
        // A null view or a null item list fails before anything is built.
        if (view == null || formItems == null) {
            return new Pair<>(false, "formItems is null");
        }
        // 额外参数
        Map<String, String> extraParamsMap = new HashMap<>();
        // The email entry starts empty and is replaced by each valid email-filtered value, the
        // last one winning. It is therefore present even when no item has an email filter.
        extraParamsMap.put(EXTRA_EMAIL_KEY, "");

        // 文件
        Map<String, String> fileMap = new HashMap<>();
        // 文件最大值
        Map<String, String> maxSizeMap = new HashMap<>();

        // The sub-maps go into the body while still empty. They are filled later through these
        // local references, and the body sees those additions because it holds the same map
        // objects.
        formDataBody.put(EXTRA_PARAMS_KEY, extraParamsMap);
        formDataBody.put(FILES_KEY, fileMap);
        formDataBody.put(FILES_MAX_SIZE_KEY, maxSizeMap);

        Gson gson = new Gson();
        JsonArray formTextData = new JsonArray(); // 各控件的表单数据
        for (FormItem formItem : formItems) {

            // An item whose id matches no view is skipped silently and sends nothing. The cast
            // assumes any view found under that id implements IDynamicFormItem.
            iDynamicFormItem = (IDynamicFormItem) view.findViewById(Integer.parseInt(formItem.getId()));
            if (iDynamicFormItem != null) {
                boolean isRequired = false;
                String[] filters = formItem.getFilter();
                if (filters != null && filters.length > 0) {
                    for (String filter : filters) {
                        if (DynamicFormFactory.FORM_FILTER_REQUIRED_TYPE.equals(filter)) {
                            isRequired = true;
                        }
                    }
                }
                // Items are checked in list order and the method returns at the first failure. The
                // message therefore names only that item, yet items processed before it already
                // have their values overwritten.
                String result = iDynamicFormItem.getResult();
                if (isRequired && IGGStringUtils.isBlankString(result)) {
                    return new Pair<>(false, String.format(view.getContext().getString(R.string.form_uncomplete_tip), formItem.getTitle()));
                }

                String type = formItem.getType();
                // Only these four text-like types get the email check, so a select or file item
                // carrying an email filter is not validated. Items of any type not listed in these
                // branches pass the required check but are left out of form_data.
                if (DynamicFormFactory.FORM_TEXT_TYPE.equals(type)
                        || DynamicFormFactory.FORM_TEXTAREA_TYPE.equals(type)
                        || DynamicFormFactory.FORM_HIDDEN_TYPE.equals(type)
                        || DynamicFormFactory.FORM_DATETIME_TYPE.equals(type)
                        ) {

                    if (filters != null && filters.length > 0) {
                        for (String filter : filters) {
                            // A blank value passes: only a required item must be filled in.
                            if (DynamicFormFactory.FORM_FILTER_EMAIL_TYPE.equals(filter) && !IGGStringUtils.isBlankString(result)) {
                                if (!IGGStringUtils.checkEmail(result)) {
                                    return new Pair<>(false, String.format(view.getContext().getString(R.string.email_format_error), formItem.getTitle()));
                                }
                                // 用户邮箱
                                extraParamsMap.put(EXTRA_EMAIL_KEY, result);
                            }
                        }
                    }
                    // 添加text类型数据
                    formItem.setValue(result);
                    formTextData.add(gson.toJsonTree(formItem));
                }
                if (DynamicFormFactory.FORM_SELECT_TYPE.equals(type)) {
                    formItem.setValue(result);
                    formTextData.add(gson.toJsonTree(formItem)); // 添加select类型数据
                }
                // The maxsize map holds a single key, so with several file items the last item's
                // limit is the one sent.
                if (DynamicFormFactory.FORM_FILE_TYPE.equals(type)) {
                    // 文件大小
                    maxSizeMap.put(FILES_MAX_SIZE_KEY, "" + formItem.getMaxsize());
                    // 添加名称到formItem
                    String[] paths = result.split(",");
                    StringBuilder names = new StringBuilder("");
                    // 文件
                    if (paths != null && paths.length > 0) {
                        for (int i = 0; i < paths.length; i++) {
                            if (!TextUtils.isEmpty(paths[i])) {
                                // Numbered across all file items, so no item's files replace another's.
                                String name = PREFIX_DYNAMIC_FORM_PIC_ITEM_NAME + fileMap.size();
                                fileMap.put(name, paths[i]);
                                names.append(name + ","); // 文件名称用map的key=图片名来表示，以逗号分隔
                            }
                        }
                    }
                    // This drops the trailing comma. Any non-empty name list such as "image0," is
                    // longer than one character, so it is always trimmed, while an empty list
                    // stays "".
                    if (names.length() > 1) {
                        names.deleteCharAt(names.length() - 1);
                    }
                    formItem.setValue(names.toString());
                    formTextData.add(gson.toJsonTree(formItem)); // 添加文件类型数据
                }
            }
        }
        // The whole item array goes in as one JSON string under form_data, inside the extra
        // parameters map next to the email.
        extraParamsMap.put("form_data", formTextData.toString());
        return new Pair<>(true, formDataBody);
    }
}
