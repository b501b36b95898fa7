package org.gardavan.sengee.util;

import java.util.Date;

import org.gardavan.domain.core.Resource;
import org.gardavan.util.bizo.UUIDUtils;

/**
 * Stand-in for the platform's life filler: id, creator, updater and their times.
 */
public abstract class GeeLifeFiller {

    public static void onCreated(Resource resource, String principal) {
        if (resource.getId() == null) {
            resource.setId(UUIDUtils.compressedUUID());
        }
        resource.setCreator(principal);
        resource.setCreateTime(new Date());
    }

    public static void onUpdated(Resource resource, String principal) {
        resource.setUpdater(principal);
        resource.setUpdateTime(new Date());
    }
}
