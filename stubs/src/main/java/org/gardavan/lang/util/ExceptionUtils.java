package org.gardavan.lang.util;

/**
 * Stand-in for the platform's exception helpers; commons-lang3 does the work.
 */
public abstract class ExceptionUtils {

    public static String stackTrace2String(Throwable t) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(t);
    }
}
