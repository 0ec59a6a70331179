package com.syvitia.sdk.error;

/**
 * Older error type of the payment layer: either no error, or a business error wrapping the
 * exception that broke the operation.
 */
public class IGGError {

    private final boolean occurred;
    private final Exception exception;

    private IGGError(boolean occurred, Exception exception) {
        this.occurred = occurred;
        this.exception = exception;
    }

    public static IGGError noneError() {
        return new IGGError(false, null);
    }

    public static IGGError businessError(Exception exception) {
        return new IGGError(true, exception);
    }

    public boolean isOccurred() {
        return occurred;
    }

    @Override
    public String toString() {
        return occurred ? "IGGError{" + exception + "}" : "IGGError{none}";
    }
}
