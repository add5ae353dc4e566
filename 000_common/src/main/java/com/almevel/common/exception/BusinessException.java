package com.almevel.common.exception;

/**
 * User-facing business error (unchecked); its message is shown to the user as it is.
 */
public class BusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
