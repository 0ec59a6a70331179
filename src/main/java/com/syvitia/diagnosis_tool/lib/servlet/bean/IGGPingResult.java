/*
 * Holds the ping round-trip summary as four strings, kept as text with no number or unit
 * conversion. toString appends them after the base fields.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * Ping检测结果: the round-trip times from the "min/avg/max/mdev" summary.
 */
public class IGGPingResult extends IGGBaseServletResult {
    private String min;
    private String avg;
    private String max;
    private String mdev;

    @Override
    public int getResultType() {
        // 1 is the same value the ping servlet gives from getServletType.
        return 1;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMdev(String mdev) {
        this.mdev = mdev;
    }

    @Override
    public String toString() {
        return super.toString() + ",[PING]min:" + min + ",avg:" + avg + ",max:" + max + ",mdev:" + mdev;
    }
}
