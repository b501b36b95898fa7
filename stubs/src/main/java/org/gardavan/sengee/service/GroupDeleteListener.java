package org.gardavan.sengee.service;

/**
 * Stand-in for the platform's contract of a listener to group deletion.
 */
public interface GroupDeleteListener {
    void onGroupDeleted(String principal, String groupId);
}
