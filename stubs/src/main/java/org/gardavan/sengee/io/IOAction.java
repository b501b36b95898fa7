package org.gardavan.sengee.io;

import java.io.Serializable;

/**
 * Stand-in for the platform's record of one IO action of a graph run; a value only.
 */
public class IOAction implements Serializable {
}
