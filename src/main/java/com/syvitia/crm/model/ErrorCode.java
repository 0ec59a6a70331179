package com.syvitia.crm.model;

public interface ErrorCode {
    /**
     * More uncompleted ticket
     */
    int MORE_UNCOMPLETED_TICKET = 5206;

}
