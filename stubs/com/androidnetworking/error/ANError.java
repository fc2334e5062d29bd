// Stand-in for Fast Android Networking's error (not served here).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(String errorDetail, int errorCode) {
        super(errorDetail);
        this.errorCode = errorCode;
    }

    /** What went wrong. */
    public String getErrorDetail() {
        return getMessage();
    }

    /** The HTTP status, or 0 when no answer came. */
    public int getErrorCode() {
        return errorCode;
    }
}
