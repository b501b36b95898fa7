package org.gardavan.base.exceptions;

/**
 * Stand-in for the platform's base runtime exception. A code form keeps the code as its message.
 */
public class DydkRuntimeException extends RuntimeException {
    protected String[] exceptionParams;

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
        this.exceptionParams = exceptionParams;
    }

    public DydkRuntimeException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(exceptionCode, cause);
        this.exceptionParams = exceptionParams;
    }
}
