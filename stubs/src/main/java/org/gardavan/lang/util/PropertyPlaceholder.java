package org.gardavan.lang.util;

import java.util.Map;

import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Stand-in for the platform's placeholder filler: ${name} becomes the value's text; an unknown
 * name stays as written. Spring's PropertyPlaceholderHelper does the work.
 */
public abstract class PropertyPlaceholder {
    protected static final PropertyPlaceholderHelper HELPER = new PropertyPlaceholderHelper("${", "}", null, true);

    public static String resolvePlaceholders(String text, Map<String, ?> values) {
        return HELPER.replacePlaceholders(text, name -> {
            Object value = values == null ? null : values.get(name);
            return value == null ? null : value.toString();
        });
    }
}
