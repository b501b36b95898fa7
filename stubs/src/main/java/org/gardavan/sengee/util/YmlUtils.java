package org.gardavan.sengee.util;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.DefaultResourceLoader;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the platform's YAML loader: a Spring resource location read into a bean class.
 */
public abstract class YmlUtils {

    public static <T> T loadConfiguration(String location, Class<T> clazz) throws IOException {
        try (InputStream in = new DefaultResourceLoader().getResource(location).getInputStream()) {
            return new Yaml().loadAs(in, clazz);
        }
    }
}
