package com.syvitia.diagnosis_tool.lib.bean;

import com.syvitia.diagnosis_tool.lib.sence.IGGSence;

/**
 * Asks IGGSenceFactory for a screen: type 1 is the network diagnosis, whose delegate must be an
 * IGGDiagnosisSence.DiagnosisSenceDelegate.
 */
public class IGGSenceBean {

    private int type;
    private IGGSence.IGGSenceDelegate delegate;

    public IGGSenceBean(int type, IGGSence.IGGSenceDelegate delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    public int getType() {
        return type;
    }

    public IGGSence.IGGSenceDelegate getDelegate() {
        return delegate;
    }
}
