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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}
