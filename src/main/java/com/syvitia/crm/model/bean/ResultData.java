package com.syvitia.crm.model.bean;

/**
 * Envelope of every CRM reply: {"status":200,"data":...,"error":{"code":0,"message":""}}. data is
 * read only when status is 200, otherwise error tells what went wrong.
 */
public class ResultData<T> {

    private int status;
    private T data;
    private Error error = new Error();

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
