package org.gardavan.base.exceptions;

/**
 * Stand-in for the platform exception of that name.
 */
public class QuotaExceededException extends DydkRuntimeException {

    public QuotaExceededException(String message) {
        super(message);
    }
}
