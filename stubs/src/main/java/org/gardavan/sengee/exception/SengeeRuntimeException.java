package org.gardavan.sengee.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

/**
 * Stand-in for the platform server's runtime exception.
 */
public class SengeeRuntimeException extends DydkRuntimeException {

    public SengeeRuntimeException(String message) {
        super(message);
    }

    public SengeeRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
