package com.syvitia.crm.model.faq.bean;

import java.util.List;

/**
 * Reply of a keyword search: the questions found.
 */
public class FAQKeywordSearchResult {

    private List<FAQInfo> list;

    public List<FAQInfo> getList() {
        return list;
    }
}
