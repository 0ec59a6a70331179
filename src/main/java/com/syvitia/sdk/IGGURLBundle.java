/*
 * Builds web addresses for the forum, live chat, payment live chat and customer service pages. A
 * lazily created singleton picks the base host once, in its constructor, from the SDK's regional
 * center and, for TW, its family, so later region changes do not reach it. Each builder appends
 * the game id and the current session's access key and IGG id, both empty strings when no session
 * exists. The live chat and service pages also add URL-encoded app and device details from
 * buildGameInfo.
 */
package com.syvitia.sdk;

import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IGGURLBundle {
    private static IGGURLBundle ins;

    /**
     * No trailing slash; each builder adds its own "/game/..." segment.
     */
    private String baseUrl;

    private IGGURLBundle() {

        switch (IGGSDK.sharedInstance().getRegionalCenter()) {
            case SND:
                baseUrl = IGGURLHelper.getHttpHead()+"goto.sdkhost.example";
                break;

            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    baseUrl = IGGURLHelper.getHttpHead()+"goto.partnerhost.example";
                }else {
                    baseUrl = IGGURLHelper.getHttpHead()+"goto-tw.sdkhost.example";
                }
                break;

            case SG:
                baseUrl = IGGURLHelper.getHttpHead()+"goto-sg.sdkhost.example";
                break;
            case EU:
                baseUrl = IGGURLHelper.getHttpHead()+"goto-eu.sdkhost.example";
                break;
            // Any other center gets the same host as SND.
            default:
                baseUrl = IGGURLHelper.getHttpHead()+"goto.sdkhost.example";
                break;
        }
    }

    /**
     * The first call creates the instance, and baseUrl stays as chosen then.
     */
    public static IGGURLBundle sharedInstance() {
        if (null == ins) {
            ins = new IGGURLBundle();
        }
        return ins;
    }

    public String forumURL() {
        String url = baseUrl+"/game/forum";
        url += "/" + IGGSDK.sharedInstance().getGameId();

        url += "?signed_key=" + getCurrentAccessKey();
        url += "&uid=" + getCurrentIggId();

        return url;
    }


    public String livechatURL() {
        String url = baseUrl+"/game/livechat";
        url += "/" + IGGSDK.sharedInstance().getGameId();

        url += "?signed_key=" + getCurrentAccessKey();
        url += "&uid=" + getCurrentIggId();
        // username is filled with the same IGG id as uid.
        url += "&username=" + getCurrentIggId();
        url += "&game_info=" + buildGameInfo();

        return url;
    }

    public String paymentLivechatURL() {
        String url = baseUrl+"/game/livechat";
        url += "/" + IGGSDK.sharedInstance().getGameId();
        url += "/payment";

        url += "?signed_key=" + getCurrentAccessKey();
        url += "&uid=" + getCurrentIggId();
        url += "&username=" + getCurrentIggId();
        url += "&game_info=" + buildGameInfo();
        return url;
    }

    public String serviceURL() {
        String url = baseUrl+"/game/service";
        url += "/" + IGGSDK.sharedInstance().getGameId();
        // mobile and login are fixed flags; game_info arrives already encoded from buildGameInfo.
        url += "?mobile=1";
        url += "&login=1";
        url += "&signed_key=" + getCurrentAccessKey();
        url += "&dev_ver=" + android.os.Build.MODEL;
        url += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication());
        url += "&game_info=" + buildGameInfo();
        url += "&l=";
        return url;
    }

    /**
     * Returns "" rather than null when no session exists, so the query keeps "uid=" with an empty
     * value instead of "uid=null".
     */
    private String getCurrentIggId() {
        String iggId = "";

        if (null != IGGAccountSession.currentSession) {
            iggId = IGGAccountSession.currentSession.getIGGId();
        }

        return iggId;
    }

    private String getCurrentAccessKey() {
        String accessKey = "";

        if (null != IGGAccountSession.currentSession) {
            accessKey = IGGAccountSession.currentSession.getAccesskey();
        }

        return accessKey;
    }

    /**
     * Joins sections shaped key:value with ";", for example
     * "version:1.2#12;device:Maker,Model,display;os:android,13;network:state,". It then
     * URL-encodes the whole string, so ':' becomes %3A, ';' %3B, ',' %2C and '#' %23, and the
     * result can sit in a query value.
     */
    private String buildGameInfo() {
        String info = "version:" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication())
                + "#"
                + DeviceUtil.getAppVersionCode(IGGSDK.sharedInstance().getApplication())
                + ";";

        info += "device:" + android.os.Build.MANUFACTURER
        + "," + android.os.Build.MODEL
        + ","+ DeviceUtil.getDeviceDisplay(IGGSDK.sharedInstance().getApplication())
        + ";";

        info += "os:android," + android.os.Build.VERSION.RELEASE + ";";

        info += "network:" + DeviceUtil.getNetworkState(IGGSDK.sharedInstance().getApplication())
        + ",";
        Log.e("getGameInfo","info:"+info);

        String enCodeInfo = "";
        // UTF-8 is a charset every Java runtime must support, so the catch is not expected to run;
        // if it did, game_info would be empty.
        try {
            enCodeInfo = URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println(e);
        }
        return enCodeInfo;
    }
}
