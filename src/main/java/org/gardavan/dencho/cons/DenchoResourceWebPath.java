/*
 * Holds string constants naming web path segments for API resources.
 */
package org.gardavan.dencho.cons;

public class DenchoResourceWebPath {

    public static final String API = "api";

    public static final String JOB_CALL_API = "jobCallApi";
}
