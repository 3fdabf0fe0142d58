package com.torvenor.in.esign2sdk;

public final class TorvenorException extends Exception {
    TorvenorSdkErrorCode errorCode;
    String message;

    public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
        this.message = errorCode.getMessage();
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable throwable, String message) {
        super(throwable);
        this.errorCode = errorCode;
        this.message = message;
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode) {
        this.errorCode = errorCode;
        this.message = errorCode.getMessage();
    }

    public TorvenorException(TorvenorSdkErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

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
