/*
 * Keeps the hops in the order addRoute is called.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Traceroute检测结果: one route per hop line of the output.
 */
public class IGGTracerouteResult extends IGGBaseServletResult {
    /**
     * Starts empty, so toString prints [] when no route was added.
     */
    private List<String> routes = new ArrayList<String>();

    @Override
    public int getResultType() {
        return 3;
    }

    public void addRoute(String route) {
        routes.add(route);
    }

    @Override
    public String toString() {
        return super.toString() + ",[TRACEROUTE]routes:" + routes;
    }
}
