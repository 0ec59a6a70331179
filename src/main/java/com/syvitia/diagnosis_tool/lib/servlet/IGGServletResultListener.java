/*
 * Receives a finished probe result; its getResultType tells which probe produced it.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;

public interface IGGServletResultListener {

    void onServletResult(IGGIServletResult servletResult);
}
