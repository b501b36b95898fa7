package org.gardavan.configx.parameter;

/**
 * Stand-in for the platform's parameter contract.
 */
public interface Parameterization {
    String getName();
}
