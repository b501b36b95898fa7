package org.gardavan.util.xml;

/**
 * Stand-in for the platform's checked XML read and write failure.
 */
public class XmlAccessException extends Exception {

    public XmlAccessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
