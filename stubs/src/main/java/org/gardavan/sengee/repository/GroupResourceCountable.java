package org.gardavan.sengee.repository;

/**
 * Stand-in for the platform's contract of a repository that counts a group's resources.
 */
public interface GroupResourceCountable {
    int countByGroup(String groupId);
}
