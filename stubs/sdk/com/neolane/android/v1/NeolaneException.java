package com.neolane.android.v1;

/**
 * Stand-in for the Adobe Campaign (Neolane) error (the SDK is not served by any registry).
 */
public class NeolaneException extends Exception {
    private final Integer errorCode;
    private final String errorString;

    public NeolaneException(Integer errorCode, String errorString) {
        super(errorString);
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
