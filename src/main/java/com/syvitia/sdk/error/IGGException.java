package com.syvitia.sdk.error;

/**
 * Result of an SDK operation. An empty (or null) code means no error. Otherwise the code names the
 * failure (e.g. "110202"), the category tells its kind ("10" logic, "20" server, "32" network), and
 * an underlying exception may carry the raw code it was mapped from.
 */
public class IGGException {

    private final String code;
    private final String category;
    private IGGException underlyingException;

    private IGGException(String code, String category) {
        this.code = code == null ? "" : code;
        this.category = category == null ? "" : category;
    }

    public static IGGException noneException() {
        return new IGGException("", "");
    }

    public static IGGException exception(String code) {
        return new IGGException(code, "");
    }

    public static IGGException exception(String code, String category) {
        return new IGGException(code, category);
    }

    /**
     * Attaches the exception this one was mapped from and returns this one, so it chains after
     * exception(code, category).
     */
    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * The exception this one was mapped from, or null when none was attached.
     */
    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    public String getCode() {
        return code;
    }

    public boolean isNone() {
        return code.length() == 0;
    }

    public boolean isOccurred() {
        return !isNone();
    }

    /**
     * Readable text of the failure, e.g. "error 110203 (category 20), caused by error 5001";
     * "" for no error.
     */
    public String getMessage() {
        if (isNone()) {
            return "";
        }
        String text = "error " + code;
        if (category.length() > 0) {
            text += " (category " + category + ")";
        }
        if (underlyingException != null && underlyingException.isOccurred()) {
            text += ", caused by " + underlyingException.getMessage();
        }
        return text;
    }

    @Override
    public String toString() {
        return "IGGException{" + (isNone() ? "none" : getMessage()) + "}";
    }
}
