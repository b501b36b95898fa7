package org.gardavan.sengee.dev;

/**
 * Stand-in for the platform's computing frameworks.
 */
public enum ComputionFramework {
    oyez;
}
