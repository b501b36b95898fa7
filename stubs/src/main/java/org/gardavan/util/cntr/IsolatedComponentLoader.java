package org.gardavan.util.cntr;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the platform's isolating class loader: the shared jars, loaded parent first only
 * for names that match a parentFirst prefix and no exclude prefix, and a child loader a component.
 */
public class IsolatedComponentLoader extends URLClassLoader {
    protected String[] parentFirst;
    protected String[] parentFirstExclude;
    protected Map<String, URLClassLoader> components = new HashMap<>();

    public IsolatedComponentLoader(URL[] urls, ClassLoader parent, String[] parentFirst, String[] parentFirstExclude) {
        super(urls, parent);
        this.parentFirst = parentFirst;
        this.parentFirstExclude = parentFirstExclude;
    }

    public void registComponent(String name, URL[] urls) {
        components.put(name, new URLClassLoader(urls, this));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst != null && StringUtils.startsWithAny(name, parentFirst)
                && (parentFirstExclude == null || !StringUtils.startsWithAny(name, parentFirstExclude))) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null) {
                try {
                    clazz = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            return clazz;
        }
    }

    @Override
    public void close() throws IOException {
        for (URLClassLoader component : components.values()) {
            component.close();
        }
        super.close();
    }
}
