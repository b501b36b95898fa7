package org.gardavan.sengee.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.springframework.stereotype.Component;

/**
 * Plain stand-in for the host's group lookup.
 */
@Component
public class ServiceManagerHelper {
    @PersistenceContext
    protected EntityManager entityManager;

    public GeeGroup getAndCheckGroup(String groupId) {
        GeeGroup geeGroup = groupId == null ? null : entityManager.find(GeeGroup.class, groupId);
        if (geeGroup == null) {
            throw new SengeeRuntimeException(String.format("The group '%s' doesn't exist!", groupId));
        }
        return geeGroup;
    }
}
