/*
 * Builds storage-service URLs for one regional center fixed at construction. getAPIURL picks a
 * host from that center, and for TW it also checks whether the SDK family is FP. It then appends
 * the caller's path unchanged.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.IGGSDKConstant.IGGIDC;

public class IGGStorage {
    private IGGIDC node;
    public IGGStorage(IGGIDC node) {
        this.node = node;
    }

    public IGGIDC getNode() {
        return node;
    }

    /**
     * Every host ends with a slash, so path should have none at its start: "v1/file" gives host
     * plus "/v1/file", while "/v1/file" would give a double slash.
     */
    public String getAPIURL(String path) {
        String url = "";

        switch (node) {

            case SND:
                url = IGGURLHelper.getHttpHead() + "snd-storage.sdkhost.example/";
                break;
            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = IGGURLHelper.getHttpHead() + "tw-storage.partnerhost.example/";
                } else {
                    url = IGGURLHelper.getHttpHead() + "tw-storage.sdkhost.example/";
                }
                break;

            case SG:
                url = IGGURLHelper.getHttpHead() + "sg-storage.sdkhost.example/";
                break;
            case EU:
                url = IGGURLHelper.getHttpHead() + "eu-storage.sdkhost.example/";
                break;
        }
        url += path;

        return url;
    }

}
