package org.gardavan.sengee.util;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GroupResourceCountable;

/**
 * Stand-in for the platform's check that a group to delete is empty.
 */
public abstract class GroupResourceValidator {

    public static void validateEmpty(GroupResourceCountable countable, String groupId) {
        int count = countable.countByGroup(groupId);
        if (count > 0) {
            throw new SengeeRuntimeException(String.format("The group '%s' still holds %d resources!", groupId, count));
        }
    }
}
