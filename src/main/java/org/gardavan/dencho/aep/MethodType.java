package org.gardavan.dencho.aep;

/**
 * The HTTP method of a REMOTE entry; INNER entries always use POST.
 */
public enum MethodType {
    GET, POST;

}
