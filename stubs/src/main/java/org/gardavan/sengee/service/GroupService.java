package org.gardavan.sengee.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.GeeGroup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Plain stand-in for the host's group service: it stores the two default groups at start and
 * keeps the delete listeners by resource type.
 */
@Service
public class GroupService {
    @PersistenceContext
    protected EntityManager entityManager;
    @Autowired
    protected PlatformTransactionManager transactionManager;

    protected Map<String, List<GroupDeleteListener>> deleteListeners = new ConcurrentHashMap<>();

    @PostConstruct
    public void start() {
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            storeIfAbsent(new GeeGroup(SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID, "/ProcessGrp", "default"));
            storeIfAbsent(new GeeGroup(SengeeResourceConstants.DEF_SPACE_API_GROUP_ID, "/ApiGrp", "default"));
        });
    }

    protected void storeIfAbsent(GeeGroup geeGroup) {
        if (entityManager.find(GeeGroup.class, geeGroup.getId()) == null) {
            entityManager.persist(geeGroup);
        }
    }

    public void addDeleteListener(String resourceType, GroupDeleteListener listener) {
        deleteListeners.computeIfAbsent(resourceType, key -> new ArrayList<>()).add(listener);
    }
}
