package org.gardavan.sengee.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

/**
 * Stand-in for the platform server's failed-operation exception.
 */
public class OperationRuntimeException extends DydkRuntimeException {

    public OperationRuntimeException(String message) {
        super(message);
    }

    public OperationRuntimeException(Throwable cause) {
        super(cause);
    }
}
