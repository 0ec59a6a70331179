package com.syvitia.crm.model.faq.protocol;

/**
 *
 * 常见问题 评价类型 type 值
 */

public interface FAQEvaluationType {
    /**
     * Values sent as the type form parameter when committing an FAQ evaluation.
     */
    String USEFUL = "useful";
    String USELESS = "useless";
}
