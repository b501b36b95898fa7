package org.gardavan.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the platform's stream reader: up to max bytes, or all of them for -1.
 */
public abstract class InputStreamUtils {

    public static byte[] readInputStream(InputStream in, int max) throws IOException {
        return max < 0 ? in.readAllBytes() : in.readNBytes(max);
    }
}
