package org.gardavan.sengee;

/**
 * Stand-in for the platform's default resource ids.
 */
public abstract class SengeeResourceConstants {
    public static final String DEF_SPACE_PROCESS_GROUP_ID = "defProcessGroup";
    public static final String DEF_SPACE_API_GROUP_ID = "defApiGroup";
}
