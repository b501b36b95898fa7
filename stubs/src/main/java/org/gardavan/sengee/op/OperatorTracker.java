package org.gardavan.sengee.op;

import java.io.Serializable;

/**
 * Stand-in for the platform's tracker of one operator of a graph run; a value only.
 */
public class OperatorTracker implements Serializable {
}
