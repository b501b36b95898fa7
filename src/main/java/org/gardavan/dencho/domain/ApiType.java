/*
 * Three kinds of API: FLOW, INNER and REMOTE.
 */
package org.gardavan.dencho.domain;

public enum ApiType {

    FLOW, INNER, REMOTE;
}
