package org.gardavan.base.exceptions;

/**
 * Stand-in for the platform exception of that name.
 */
public class NotAvailableException extends DydkRuntimeException {

    public NotAvailableException(String message) {
        super(message);
    }
}
