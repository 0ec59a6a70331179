package com.syvitia.diagnosis_tool.lib.servlet;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;

/**
 * One probe. start() runs it on a worker thread under its own timer; the result reaches the
 * listener given to the servlet once, whether it finished, timed out or was stopped.
 */
public interface IGGIServlet<T> extends Runnable {

    void start();

    void stop();

    void complete();

    void fail();

    void setConfigure(T configure);

    IGGIServletResult getResult();

    void setTimeout(long timeout);

    void setMinTimeout(long minTimeout);

    void setMaxTimeout(long maxTimeout);

    long getTimeout();

    /**
     * 1 ping, 2 nslookup, 3 traceroute, 4 port reachability.
     */
    int getServletType();
}
