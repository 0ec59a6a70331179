package com.syvitia.diagnosis_tool.lib.bean;

/**
 * One entry of the uploaded "reports" JSON array. Gson writes the fields under these names, and
 * result keeps its runtime type (for example {"records":...} or {"seconds_elapsed":{...}}).
 */
public class IGGReportItem {

    private boolean success;
    private String subject;
    private Object result;
    private String output;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}
