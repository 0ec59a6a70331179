// Stand-in for the GeTui push SDK (com.igexin.sdk.message, not the real one): the result of a
// command sent to the push service.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
