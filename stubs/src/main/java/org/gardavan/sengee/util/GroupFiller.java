package org.gardavan.sengee.util;

import org.gardavan.domain.core.Resource;
import org.gardavan.sengee.domain.GeeGroup;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Stand-in for the platform's group filler: sets the resource's "group" property.
 */
public abstract class GroupFiller {

    public static void fill(GeeGroup geeGroup, Resource resource) {
        new BeanWrapperImpl(resource).setPropertyValue("group", geeGroup);
    }
}
