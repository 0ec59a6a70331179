package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Details of a support category: the FAQs related to it and the fields of its ticket form.
 */
public class CategoryInfo {

    @SerializedName("faq_ids")
    private int[] faqIds;
    @SerializedName("form_fields")
    private List<FormItem> formFields;

    public int[] getFaqIds() {
        return faqIds;
    }

    public List<FormItem> getFormFields() {
        return formFields;
    }
}
