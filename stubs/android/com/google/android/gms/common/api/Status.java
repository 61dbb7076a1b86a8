package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status: a status code, with Google's values for the codes it
 * names (0 and below is success, CANCELED is 16).
 */
public final class Status {
    public static final int CANCELED = 16;
    public static final int INTERNAL_ERROR = 8;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public boolean isCanceled() {
        return statusCode == CANCELED;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
