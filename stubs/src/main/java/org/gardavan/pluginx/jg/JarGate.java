package org.gardavan.pluginx.jg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host's jar store: jars are files in the folder of sengee.jars.path.
 */
@Component
public class JarGate {
    @Value("${sengee.jars.path:./jars}")
    protected String jarsPath;

    public URL getJarURL(String jar) throws IOException {
        File file = new File(jarsPath, jar);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.toURI().toURL();
    }
}
