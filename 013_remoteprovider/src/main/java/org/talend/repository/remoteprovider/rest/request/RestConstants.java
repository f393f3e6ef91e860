/*
 * Holds the Studio application type string as a shared constant.
 */
package org.talend.repository.remoteprovider.rest.request;

public class RestConstants {

    public static final String APPLICATION_TYPE_STUDIO = "Studio";
}
