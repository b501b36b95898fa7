package org.gardavan.base.exceptions;

/**
 * Stand-in for the platform's base checked exception.
 */
public class DydkException extends Exception {
}
