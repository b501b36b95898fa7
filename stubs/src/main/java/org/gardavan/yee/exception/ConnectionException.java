package org.gardavan.yee.exception;

/**
 * Stand-in for the cluster client's checked exception of that name.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
