package com.syvitia.crm.model.faq.bean;

import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter;

import java.io.Serializable;

/**
 * One FAQ question: its id, title and HTML content (absent in list replies). Lists show the title.
 */
public class FAQInfo extends IGGGeneralAdapter.IGGGeneralAdapterData implements Serializable {

    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getTextContent() {
        return title;
    }
}
