/*
 * Sends CRM API requests through one IGGHttpFlow and hands results back as strings. Each method
 * joins the CRM API base, a version path and the endpoint, merges a fixed version header with
 * caller headers, and starts an asynchronous GET or POST whose byte response is decoded and passed
 * to the IGGHttpCallback. getInstance creates one shared service; setMockInstance replaces it, and
 * cancelAllRequest stops pending requests and clears it so the next getInstance builds a fresh
 * one.
 */
package com.syvitia.crm.model;

import android.text.TextUtils;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.common.net.IGGBaseHttpCallback;
import com.syvitia.crm.common.net.IGGHttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.util.VersionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IGGCRMRequestService {
    /**
     * Headers sent with every request; filled only in the constructor and only read afterwards.
     */
    private Map<String,String> commonHead;
    private IGGHttpFlow httpFlow  = new IGGHttpFlow();
    private static IGGCRMRequestService crmRequestManager;
    private static final String IGGCRM_VERSION_KEY = "X-IGGCRM-VERSION";
    public static final String IGGCRM_SESSION_KEY = "X-IGGCRM-SESSION";
    public static final String IGGCRM_DEVICEID_KEY = "X-IGGCRM-DEVICEID";
    public static final String IGGCRM_GAMEID_KEY="X-IGGCRM-GAMEID";

    private static final String DEFAULT_IGGCRM_VERSION="2.0";

    /**
     * TextUtils.isEmpty treats null and "" alike, so either SDK version result falls back to "2.0"
     * for the version header.
     */
    public IGGCRMRequestService(){
       commonHead =  new HashMap<>();
        String version= VersionUtil.getIGGSDKVersion(IGGCRM.getApplicationContext());
        if(TextUtils.isEmpty(version)){
            version = DEFAULT_IGGCRM_VERSION;
        }
        commonHead.put(IGGCRM_VERSION_KEY,version);
    }


    public static IGGCRMRequestService getInstance(){
        if(crmRequestManager==null){
            synchronized (IGGCRMRequestService.class){
                if(crmRequestManager==null){
                    crmRequestManager = new IGGCRMRequestService();
                }
            }
        }
        return crmRequestManager;
    }

    /**
     * 注入mock对象--测试使用
     * @param mock
     */
    public static void setMockInstance(IGGCRMRequestService mock){
        // Overwrites the shared instance without locking; later getInstance calls return the mock
        // until cancelAllRequest clears it.
        crmRequestManager = mock;
    }




    public void getRequestByURLConnection (String version,String url, Map<String,String> head, Map<String,String> param, final IGGHttpCallback callback) throws IOException {
         // Base, version and url are concatenated with no separator added, so the slashes must
         // come from the arguments, as with "/v1".
         String URL = com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL()+version+url,param);
         IGGLogUtils.printInfo("get request url:"+URL);
        // A new map per call: common headers go in first, then caller headers, so a caller key
        // with the same name overrides the common value; a null or empty head adds nothing.
        Map<String,String> allHead = new HashMap<>();
        allHead.putAll(commonHead);
        if(head!=null&& head.size()>0){
            allHead.putAll(head);
        }
        httpFlow.asyncGetRequestByURLConnection(URL, allHead, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
                // Decodes with the platform default charset before handing the string on.
                String data = new String(response) ;
                IGGLogUtils.printInfo("http get Response:"+data);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(Exception e) {
                 callback.onFailure(e);
            }
        } );
    }
    /**
     * POST with a raw string body; the URL gets no query parameters, and the body is logged in
     * full through printLongInfo.
     */
    public void postRequestByURLConnection (String version,String url, Map<String,String> head, String param, final IGGHttpCallback callback) throws IOException {
        String URL= com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL()+version+url,null);
        IGGLogUtils.printInfo("post request url:"+URL);
        IGGLogUtils.printLongInfo("post param:"+param);
        Map<String,String> allHead = new HashMap<>();
        allHead.putAll(commonHead);
        if(head!=null&& head.size()>0){
            allHead.putAll(head);
        }

        httpFlow.asyncPostRequestByURLConnection(URL, allHead,param, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
                String data = new String(response) ;
                IGGLogUtils.printInfo("http post Response:"+data);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        } );
    }
    /**
     * Same as the string-body POST, but the parameters are passed on as a map; the overload is
     * chosen by the param type.
     */
    public void postRequestByURLConnection (String version,String url, Map<String,String> head, Map<String,String> param, final IGGHttpCallback callback) throws IOException {
        String URL= com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL()+version+url,null);
        IGGLogUtils.printInfo("post request url:"+URL);
        IGGLogUtils.printLongInfo("post param:"+param);
        Map<String,String> allHead = new HashMap<>();
        allHead.putAll(commonHead);
        if(head!=null&& head.size()>0){
            allHead.putAll(head);
        }

        httpFlow.asyncPostRequestByURLConnection(URL, allHead,param, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
                String data = new String(response) ;
                IGGLogUtils.printInfo("http post Response:"+data);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        } );
    }
    /**
     * Passes param, file and len through to IGGHttpFlow unchanged; only this overload takes head
     * as a HashMap, and it does not log the parameters.
     */
    public void postRequestByURLConnection (String version,String url, HashMap<String,String> head, Map<String,String> param, Map<String,String> file , int len, final IGGHttpCallback callback) throws IOException {
        String URL= com.syvitia.crm.common.utils.IGGURLHelper.getUrl(IGGURLHelper.getCRMApiURL()+version+url,null);
        IGGLogUtils.printInfo("post request url:"+URL);
        Map<String,String> allHead = new HashMap<>();
        allHead.putAll(commonHead);
        if(head!=null&& head.size()>0){
            allHead.putAll(head);
        }

        httpFlow.asyncPostRequestByURLConnection(URL, allHead,param,file,len, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
                String data = new String(response) ;
                IGGLogUtils.printInfo("http post Response:"+data);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        } );
    }
    /**
     * Clearing the static reference makes the next getInstance build a new service; a caller still
     * holding this object keeps using the same IGGHttpFlow.
     */
    public void cancelAllRequest(){
        httpFlow.cancelAllRequest();
        crmRequestManager =null;
    }




}
