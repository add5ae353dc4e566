package com.almevel.common.exception;

/**
 * Checked error that must not roll back the running transaction.
 */
public class NoRollbackException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoRollbackException(String message) {
        super(message);
    }

    public NoRollbackException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoRollbackException(Throwable cause) {
        super(cause);
    }
}
