package org.gardavan.sengee.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the platform's graph encryptor; its own encoding is plain Base64.
 */
public abstract class ProcessGraphEncryptor {

    public static String decrypt(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
