package com.syvitia.sdk.service.request;

import android.content.Context;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * Picks the server for a rule type from the SDK's regional centre and family, and makes URL
 * builders for paths on it.
 */
public class IGGServiceURLBuilderManager {

    private static IGGServiceURLBuilderManager ins;

    public static IGGServiceURLBuilderManager sharedInstance() {
        if (null == ins) {
            ins = new IGGServiceURLBuilderManager();
        }
        return ins;
    }

    /**
     * @param path the path on the server, starting with "/" and possibly carrying a query
     *             (e.g. "/public/igg_login?short_code=1").
     */
    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType ruleType, String path) {
        return new IGGServiceURLBuilder(umsBaseURL(), path);
    }

    /**
     * The scheme follows the SDK's UMS transport security setting; the host follows its regional
     * centre, as the other SDK hosts do.
     */
    private String umsBaseURL() {
        IGGSDK sdk = IGGSDK.sharedInstance();
        String head = sdk.isUMSTransportSecurityEnabled() ? "https://" : "http://";
        switch (sdk.getRegionalCenter()) {
            case TW:
                if (sdk.getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    return head + "ums.partnerhost.example";
                }
                return head + "ums-tw.sdkhost.example";
            case SG:
                return head + "ums-sg.sdkhost.example";
            case EU:
                return head + "ums-eu.sdkhost.example";
            case SND:
            default:
                return head + "ums.sdkhost.example";
        }
    }
}
