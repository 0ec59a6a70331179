/*
 * Holds SDK-wide constants: status strings for push-registration results, one comma-separated list
 * of game ids, and enums for regions, login types, payment, app config and device choices. The one
 * method, getInstanceFromTypeName, turns a lowercase account-type string into an IGGLoginType. Its
 * strings match the names carried by ThirdAccountType, so getName() of any ThirdAccountType except
 * ALL_TYPE maps back to the login type of the same name; "all_type" falls through to NONE.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

public class IGGSDKConstant {
    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";
    /**
     * The game ids are kept as one string, so a caller must split on commas to test membership;
     * each entry is ten digits with no spaces.
     */
    public static final String LO_GAME_IDS = "1051029902,1051019902,1051039902,1051049902,1051059902,1051069902,1051079902,1051089902,1051099902,1051109902,1051119902,1051129902,1051139902,1051149902,1051159902,1051169902,1051179902,1051189902,1051199902,1051209902,1051219902,1051019905,1051029905,1051039905,1051049905,1051059905,1051069905,1051079905,1051089905,1051099905,1051109905,1051119905,1051129905,1051139905,1051149905,1051159905,1051169905,1051179905,1051189905,1051089911";

    public enum IGGTranslationType {
        NORMAL,
        NAME
    }

    public enum IGGFamily {
        IGG,
        FP
    }

    public enum PayDNS {
        PAY_SKYUNION,
        PAY_APP_IGG
    }

    public enum PushMessageBusinessType {
        CRM, SDK
    }

    public enum OrderType {
        NORMAL, FRAUD_REPAY
    }

    /**
     * IGGStorage and IGGURLBundle switch on these values to pick a host, and for TW they also
     * check IGGFamily.
     */
    public enum IGGIDC {
        SND,
        TW,
        SG,
        EU
    }

    public enum IGGAppSource {
        REMOTE,
        LOCAL,
        RESCUE
    }

    public enum IGGAppConfigContentFormat {
        DEFAULT,
        JSON,
        XML
    }

    public enum CDNType {
        STATIC_ADDRESS,
        DYNAMIC_ADDRESS
    }

    public enum PaymentType {
        GOOGLE_PLAY,
        BAZAAR
    }

    /**
     * getInstanceFromTypeName returns NONE for any string it does not recognise.
     */
    public enum IGGLoginType {
        NONE,//no login at all
        GUEST,
        GOOGLE_PLAY,
        IGG,
        FACEBOOK,
        PHONE_NO,
        WECHAT,
        AMAZON,
        VK,
        TWITTER,
        LINE,
        INSTAGRAM,
        HUAWEI,
        IGG_PASSPORT
    }

    /**
     * Tests the name against fixed strings in turn with TextUtils.equals, which is exact and
     * case-sensitive and returns false for a null name. So null or "Facebook" both give NONE,
     * while "facebook" gives FACEBOOK. Because two strings lead to IGG, an IGG result cannot tell
     * which string was passed.
     */
    public static final IGGLoginType getInstanceFromTypeName(String name) {
        if (TextUtils.equals("facebook", name)) {
            return IGGLoginType.FACEBOOK;
        }

        if (TextUtils.equals("googleplus", name)) {
            return IGGLoginType.GOOGLE_PLAY;
        }

        if (TextUtils.equals("twitter", name)) {
            return IGGLoginType.TWITTER;
        }

        if (TextUtils.equals("wechat", name)) {
            return IGGLoginType.WECHAT;
        }

        if (TextUtils.equals("vk", name)) {
            return IGGLoginType.VK;
        }

        if (TextUtils.equals("line", name)) {
            return IGGLoginType.LINE;
        }

        if (TextUtils.equals("instagram", name)) {
            return IGGLoginType.INSTAGRAM;
        }

        if (TextUtils.equals("amazon", name)) {
            return IGGLoginType.AMAZON;
        }

        if (TextUtils.equals("phone_no", name)) {
            return IGGLoginType.PHONE_NO;
        }
        if (TextUtils.equals("igg", name)) {
            return IGGLoginType.IGG;
        }
        if (TextUtils.equals("guest", name)) {
            return IGGLoginType.GUEST;
        }
        // "email" maps to IGG, the same result as "igg".
        if (TextUtils.equals("email", name)) {
            return IGGLoginType.IGG;
        }

        if (TextUtils.equals("iggaccount", name)) {
            return IGGLoginType.IGG_PASSPORT;
        }

        if (TextUtils.equals("huawei", name)) {
            return IGGLoginType.HUAWEI;
        }
        return IGGLoginType.NONE;
    }

    /**
     * Each constant carries the lowercase string that getInstanceFromTypeName accepts; ALL_TYPE's
     * "all_type" has no matching login type.
     */
    public enum ThirdAccountType {
        GOOGLE_PLAY("googleplus"),
        FACEBOOK("facebook"),
        WECHAT("wechat"),
        AMAZON("amazon"),
        VK("vk"),
        TWITTER("twitter"),
        LINE("line"),
        INSTAGRAM("instagram"),
        IGG("igg"),
        PHONE_NO("phone_no"),
        HUAWEI("huawei"),
        ALL_TYPE("all_type"),
        IGG_PASSPORT("iggaccount");
        /**
         * Set once by the constructor and read only through getName().
         */
        private String name;

        ThirdAccountType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum DeviceIdStrategy {
        LEGACY, STANDARD
    }

    public enum IGGMobileDeviceMessageState {
        OFFLINE_ARRIVAL, OFFLINE_READ, ONLINE_ARRIVAL
    }
}
