package org.gardavan.base.io;

import org.gardavan.base.exceptions.DydkRuntimeException;

/**
 * Stand-in for the platform exception of a resource that does not exist.
 */
public class ResourceNotFoundException extends DydkRuntimeException {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
