package org.gardavan.oyez.engine;

import org.gardavan.oyez.op.PythonInteractionContext;

/**
 * Stand-in for the flow engine's Python bridge: it only holds the port.
 */
public class OyezPythonInteractionContext implements PythonInteractionContext {
    protected int port;

    public OyezPythonInteractionContext(int port) {
        this.port = port;
    }
}
