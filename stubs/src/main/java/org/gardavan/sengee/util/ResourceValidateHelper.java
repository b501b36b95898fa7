package org.gardavan.sengee.util;

import org.gardavan.domain.core.Resource;
import org.gardavan.sengee.exception.SengeeRuntimeException;

/**
 * Stand-in for the platform's uniqueness check: refuses a found resource other than id.
 */
public abstract class ResourceValidateHelper {

    public static void validateUnique(String id, Resource found, String msgCode, String[] params) {
        if (found != null && !found.getId().equals(id)) {
            throw new SengeeRuntimeException(msgCode + " " + String.join(",", params));
        }
    }
}
