/*
 * Unchecked technical failure with a message and an optional cause; the utilities here wrap
 * library errors in it.
 */
package com.almevel.common.exception;

/**
 * General technical error (unchecked).
 */
public class ServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
