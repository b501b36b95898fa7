package org.gardavan.base.exceptions;

/**
 * Stand-in for the platform's base runtime exception. A code form keeps the code as its message; its params are not kept.
 */
public class DydkRuntimeException extends RuntimeException {
    public DydkRuntimeException(String message) {
        super(message);
    }

    public DydkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DydkRuntimeException(Throwable cause) {
        super(cause);
    }

    public DydkRuntimeException(String exceptionCode, String[] exceptionParams) {
        super(exceptionCode);
    }

    public DydkRuntimeException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(exceptionCode, cause);
    }
}
