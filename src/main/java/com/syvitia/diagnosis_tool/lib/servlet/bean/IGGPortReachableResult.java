/*
 * Marks a port reachability result with type 4 and appends a [PORT_REACHABLE] tag to the base
 * text.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * 端口可用性检测结果
 *
 */
public class IGGPortReachableResult extends IGGBaseServletResult {
    @Override
    public int getResultType() {
        return 4;
    }

    @Override
    public String toString() {
        return super.toString() + ",[PORT_REACHABLE]";
    }
}
