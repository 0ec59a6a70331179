package com.syvitia.crm.model.ticket.bean;

/**
 * A message as the chat list shows it: chat type 1 sent, 2 received; status 1 ok, 2 failed, 3
 * sending. Ordered by the message time.
 */
public class LocalChatContent implements Comparable<LocalChatContent> {

    private int chatType;
    private int status;
    private TicketChatContent ticketChatContent;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TicketChatContent getTicketChatContent() {
        return ticketChatContent;
    }

    public void setTicketChatContent(TicketChatContent ticketChatContent) {
        this.ticketChatContent = ticketChatContent;
    }

    @Override
    public int compareTo(LocalChatContent other) {
        return Long.compare(ticketChatContent.getTime(), other.ticketChatContent.getTime());
    }
}
