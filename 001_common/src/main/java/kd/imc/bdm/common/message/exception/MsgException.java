/*
 * Unchecked exception that carries an error code beside its message. The one-argument constructor
 * sets the code to ErrorType.FAIL's "9999", and getErrorMsg returns the same text as getMessage.
 */
package kd.imc.bdm.common.message.exception;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 带错误码的业务异常
 */
public class MsgException extends RuntimeException {

    private final String errorCode;

    public MsgException(String errorMsg) {
        this(ErrorType.FAIL.getCode(), errorMsg);
    }

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return getMessage();
    }
}
