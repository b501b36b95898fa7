/*
 * Fixed set of six body type constants, with no fields or methods.
 */
package org.gardavan.dencho.aep;

public enum BodyType {
    RAW, BINARY, TEXT, JSON, XML, FORM;

}
