package org.gardavan.dencho.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

public class CallingApiEntryException extends DydkRuntimeException {

    public CallingApiEntryException(String s, Throwable cause) {
        super(s, cause);
    }

    public CallingApiEntryException(String s) {
        super(s);
    }

    public CallingApiEntryException(Throwable cause) {
        super(cause);
    }

    /**
     * These forms pass an exception code and its parameters to the superclass, not a message.
     */
    public CallingApiEntryException(String exceptionCode,
            String[] exceptionParams) {
        super(exceptionCode, exceptionParams);
    }

    /**
     * Same as above, but also keeps the underlying cause.
     */
    public CallingApiEntryException(String exceptionCode,
            String[] exceptionParams, Throwable cause) {
        super(exceptionCode, exceptionParams, cause);
    }
}
