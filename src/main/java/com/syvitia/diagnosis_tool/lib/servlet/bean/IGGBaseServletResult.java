package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * The fields every check reports. finishReason: 1 done, 2 its own timer fired, 3 stopped, 4
 * exception. result is what the report carries as "result"; output is the raw text.
 */
public abstract class IGGBaseServletResult implements IGGIServletResult {

    private String domain;
    private int port;
    private String subject;
    private int finishReason;
    private boolean success;
    private Object result;
    private String output;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFinishReason(int finishReason) {
        this.finishReason = finishReason;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

    @Override
    public String toString() {
        return "type:" + getResultType() + ",domain:" + domain + ",port:" + port + ",subject:" + subject
                + ",finishReason:" + finishReason + ",success:" + success + ",result:" + result
                + ",output:" + output;
    }
}
