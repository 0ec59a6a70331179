/*
 * An FAQ category filled from JSON by field name; getTextContent hands its name to the shared
 * general list adapter as the row text.
 */
package com.syvitia.crm.model.faq.bean;

import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter;

/**
 * One FAQ category; lists show its name.
 */
public class FAQType extends IGGGeneralAdapter.IGGGeneralAdapterData {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTextContent() {
        return name;
    }
}
