package com.syvitia.diagnosis_tool.lib.servlet.bean;

import com.syvitia.diagnosis_tool.lib.bean.IGGReportItem;

/**
 * The fields every check reports: those of its report item, and the host it checked.
 * finishReason: 1 done, 2 its own timer fired, 3 stopped, 4 exception. result is what the report
 * carries as "result"; output is the raw text.
 */
public abstract class IGGBaseServletResult extends IGGReportItem implements IGGIServletResult {

    private String domain;
    private int port;
    private int finishReason;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setFinishReason(int finishReason) {
        this.finishReason = finishReason;
    }

    @Override
    public String toString() {
        return "type:" + getResultType() + ",domain:" + domain + ",port:" + port + ",subject:" + getSubject()
                + ",finishReason:" + finishReason + ",success:" + isSuccess() + ",result:" + getResult()
                + ",output:" + getOutput();
    }
}
