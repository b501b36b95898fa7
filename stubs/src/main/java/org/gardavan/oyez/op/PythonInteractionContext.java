package org.gardavan.oyez.op;

/**
 * Stand-in for the flow engine's Python bridge contract.
 */
public interface PythonInteractionContext {
}
