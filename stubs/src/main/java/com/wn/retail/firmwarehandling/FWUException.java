package com.wn.retail.firmwarehandling;

/**
 * Stand-in for the firmware update library's exception (the library drives device hardware and
 * is not available here).
 */
public class FWUException extends Exception {

    private static final long serialVersionUID = 1L;

    /** error code: a firmware file could not be read */
    public static final int FILE_NOT_READABLE = 1;

    private final int errorCode;

    public FWUException(final int errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
