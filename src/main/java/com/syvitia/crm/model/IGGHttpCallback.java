package com.syvitia.crm.model;

public interface IGGHttpCallback {
    /**
     * 响应成功
     * @param response 响应数据
     */
    void onResponse(String response);

    /**
     * 响应失败
     * @param e 异常
     */
    void onFailure(Exception e);
}
