package org.gardavan.lang.util;

import org.springframework.util.ClassUtils;

/**
 * Stand-in for the platform's class loader lookup; Spring's ClassUtils does the work.
 */
public abstract class ClassLoaderUtils {

    public static ClassLoader getDefaultClassLoader() {
        return ClassUtils.getDefaultClassLoader();
    }
}
