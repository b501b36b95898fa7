package org.gardavan.util.bizo;

import java.util.UUID;

/**
 * Stand-in for the platform's id maker: a random UUID in 22 URL-safe Base64 characters.
 */
public abstract class UUIDUtils {

    public static String compressedUUID() {
        UUID uuid = UUID.randomUUID();
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(buffer.array());
    }
}
