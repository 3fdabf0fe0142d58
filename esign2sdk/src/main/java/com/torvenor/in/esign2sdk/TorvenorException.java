/*
 * Checked exception thrown by init and esign. It carries a TorvenorSdkErrorCode and a message that
 * is either the code's default text or the one passed in.
 */
package com.torvenor.in.esign2sdk;

public final class TorvenorException extends Exception {
    /**
     * Both fields mirror the constructor arguments, and message equals this exception's
     * getMessage().
     */
    TorvenorSdkErrorCode errorCode;
    String message;

    public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable throwable) {
        super(errorCode.getMessage(), throwable);
        this.errorCode = errorCode;
        this.message = errorCode.getMessage();
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable throwable, String message) {
        super(message, throwable);
        this.errorCode = errorCode;
        this.message = message;
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
        this.message = errorCode.getMessage();
    }

    /**
     * init uses this form with INVALID_INPUT and its own text in place of the default.
     */
    public TorvenorException(TorvenorSdkErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Each constant pairs a numeric code from 1001 to 1004 with default text; constructors without
     * a message use that text.
     */
    public enum TorvenorSdkErrorCode {
        INVALID_INPUT(1001, "Invalid Input"), INIT_NOT_CALLED(1002, "Init not called yet."), TORVENOR_INTERNAL_ERROR(1003, "Torvenor internal error"), UNAUTHORIZED_ACCESS(1004, "Unauthorized access.");

        private int errorCode;
        private String message;

        TorvenorSdkErrorCode(int errorCode, String message) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public String getMessage() {
            return this.message;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }

}
