package org.gardavan.sengee.opa;

import java.util.List;

/**
 * Stand-in for the platform's contract of service URLs by target.
 */
public interface PositionService {
    List<String> getServiceUrls(String targetId);
}
