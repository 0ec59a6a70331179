package com.syvitia.sdk.bean;

/**
 * A received push message as the push layer hands it to its listeners: the message id (m_qid),
 * its text (msg), how it is displayed (m_display) and the app state it arrived in (m_state).
 */
public class PushCommonMessageInfo {

    private final String messageId;
    private final String message;
    private final String display;
    private final String state;

    public PushCommonMessageInfo(String messageId, String message, String display, String state) {
        this.messageId = messageId;
        this.message = message;
        this.display = display;
        this.state = state;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getDisplay() {
        return display;
    }

    public String getState() {
        return state;
    }
}
