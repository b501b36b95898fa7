package org.gardavan.oyez.exception;

/**
 * Stand-in for the flow engine's checked exception.
 */
public class OyezException extends Exception {

    public OyezException(String message) {
        super(message);
    }
}
