/*
 * Issues GET requests to two fixed hosts, a support base and a pay base, through one IGGHttpFlow,
 * returning the decoded body to an IGGHttpCallback. Unlike IGGCRMRequestService it sends no
 * headers: the head argument of both methods is ignored and null is passed instead. getInstance
 * lazily creates one shared instance and setMockInstance can replace it.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.common.net.IGGBaseHttpCallback;
import com.syvitia.crm.common.net.IGGHttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGURLHelper;

import java.io.IOException;
import java.util.Map;

/**
 *  --提供请求服务
 *  --支付相关
 */

public class IGGPayRequestService  {
    private IGGHttpFlow httpFlow  = new IGGHttpFlow();
    private static IGGPayRequestService crmPayRequestService;
    private static final String SUPPORT_BASE_URL="http://support.example/module/service";
    private static final String PAY_BASE_URL="http://pay.example";

    public static IGGPayRequestService getInstance(){
        if(crmPayRequestService==null){
            synchronized (IGGPayRequestService.class){
                if(crmPayRequestService==null){
                    crmPayRequestService = new IGGPayRequestService();
                }
            }
        }
        return crmPayRequestService;
    }

    /**
     * 注入mock对象--测试使用
     * @param mock
     */
    public static void setMockInstance(IGGPayRequestService mock){
        // Replaces the shared instance without locking; no method here resets it.
        crmPayRequestService = mock;
    }


    public void getRequestByURLConnection (String url, Map<String,String> head, Map<String,String> param, final IGGHttpCallback callback) throws IOException {
        // The url is appended to the fixed base as is, and param becomes the query string via the
        // common URL helper.
        String URL = IGGURLHelper.getUrl(SUPPORT_BASE_URL+url,param);
        IGGLogUtils.printInfo("get request url:"+URL);
        // 特例，不带COMMON HEAD
        httpFlow.asyncGetRequestByURLConnection(URL, null, new IGGBaseHttpCallback() {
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
     * Same as getRequestByURLConnection except that the base is the pay host.
     */
    public void getRequestByURLConnectionForPay (String url, Map<String,String> head, Map<String,String> param, final IGGHttpCallback callback) throws IOException {
        String URL = IGGURLHelper.getUrl(PAY_BASE_URL+url,param);
        IGGLogUtils.printInfo("get request url:"+URL);
        // 特例，不带COMMON HEAD
        httpFlow.asyncGetRequestByURLConnection(URL, null, new IGGBaseHttpCallback() {
            @Override
            public void onResponse(byte[] response) {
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


}
