/*
 * Lists the verification scenarios. Each constant carries the string sent as the scenario request
 * parameter, and also used in the code-request signature.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

public enum IGGMobilePhoneNumberVerificationScenario {
    /** 仅针对绑定操作 */
    BIND("bind"),
    /** 针对登录操作 */
    LOGIN("login"),
    /** 针对改绑操作： 第一步，输入已有绑定的手机号 \ 旧的手机号 (change_step_current) */
    CHANGE_STEP_CURRENT("change_step_current"),
    /** 针对改绑操作： 第二步，输入新的手机号(change_step_new) */
    CHANGE_STEP_NEW("change_step_new");

    private String typeName;

    private IGGMobilePhoneNumberVerificationScenario(String t) {
        typeName = t;
    }

    public String getTypeName() {
        return typeName;
    }
}
