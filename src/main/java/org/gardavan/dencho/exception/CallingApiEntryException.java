/*
 * Exception raised when calling an API entry fails. Each constructor passes its arguments
 * unchanged to DydkRuntimeException: a message, a cause, or an exception code with its parameter
 * array, each optionally with a cause.
 */
package org.gardavan.dencho.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

public class CallingApiEntryException extends DydkRuntimeException {

    public CallingApiEntryException(String message, Throwable cause) {
        super(message, cause);
    }

    public CallingApiEntryException(String message) {
        super(message);
    }

    public CallingApiEntryException(Throwable cause) {
        super(cause);
    }

    public CallingApiEntryException(String exceptionCode,
            String[] exceptionParams) {
        super(exceptionCode, exceptionParams);
    }

    public CallingApiEntryException(String exceptionCode,
            String[] exceptionParams, Throwable cause) {
        super(exceptionCode, exceptionParams, cause);
    }
}
