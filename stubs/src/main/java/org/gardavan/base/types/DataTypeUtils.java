package org.gardavan.base.types;

/**
 * Stand-in for the platform's data type names.
 */
public abstract class DataTypeUtils {
    public static final String STRING_TYPE = "string";
}
