/*
 * Checked exception thrown by init and esign. It pairs a TorvenorSdkErrorCode with a message that
 * is the code's default text unless one is passed in.
 */
package com.torvenor.in.esignsdk;

public final class TorvenorException extends Exception {
	

	public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable cause) {
		super(errorCode.getMessage(), cause);
		this.errorCode = errorCode;
		this.message=errorCode.getMessage();
	}
	public TorvenorException(TorvenorSdkErrorCode errorCode, Throwable cause, String message) {
		super(message, cause);
		this.errorCode = errorCode;
		this.message=message;
	}

	public TorvenorException(TorvenorSdkErrorCode errorCode) {
		super(errorCode.getMessage());
		this.errorCode = errorCode;
		this.message=errorCode.getMessage();
	}
	/**
	 * init uses this form with INVALID_INPUT and its own text.
	 */
	public TorvenorException(TorvenorSdkErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.message=message;
	}

	/**
	 * Set by every constructor; message always equals this exception's getMessage().
	 */
	TorvenorSdkErrorCode errorCode;
	String message;

	/**
	 * Numeric codes run from 1001 to 1004, each with a default message.
	 */
	public static enum TorvenorSdkErrorCode {

		INVALID_INPUT(1001, "Invalid Input"),
		INIT_NOT_CALLED(1002,"Init not called yet."),
		TORVENOR_INTERNAL_ERROR(1003,"Torvenor internal error"),
		UNAUTHORIZED_ACCESS(1004,"Unauthorized access."),
		;
		private String message;
		private int errorCode; 

		private TorvenorSdkErrorCode(int errorCode, String message) {
			this.message = message;
			this.errorCode = errorCode;
		}

		public String getMessage() {
			return message;
		}
		public int getErrorCode() {
			return errorCode;
		}
	
	}

}
