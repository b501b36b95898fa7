package org.gardavan.yee.exception;

/**
 * Stand-in for the cluster client's checked exception of that name.
 */
public class CommunicationException extends Exception {

    public CommunicationException(String message) {
        super(message);
    }
}
