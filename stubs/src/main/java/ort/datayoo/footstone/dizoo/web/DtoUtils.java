package ort.datayoo.footstone.dizoo.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import org.springframework.beans.BeanUtils;

/**
 * Stand-in for the platform's DTO copier: same-named properties, copied by Spring's BeanUtils.
 */
public abstract class DtoUtils {

    public static <T> T copyObject(Class<T> clazz, Object source) {
        return copyObject(clazz, source, null);
    }

    /**
     * The callback gets the source and the copy, after the properties are copied.
     */
    public static <T> T copyObject(Class<T> clazz, Object source, BiConsumer<Object, Object> callback) {
        if (source == null) {
            return null;
        }
        T copy = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(source, copy);
        if (callback != null) {
            callback.accept(source, copy);
        }
        return copy;
    }

    public static <T> List<T> copyArray(Class<T> clazz, Collection<?> sources) {
        List<T> list = new ArrayList<>();
        for (Object source : sources) {
            list.add(copyObject(clazz, source));
        }
        return list;
    }
}
