/*
 * Marks the TAC client contract, which adds nothing to the common operations.
 */
package org.talend.repository.remoteprovider.rest.request;

public interface ITacRestApi extends ICommonRestApi {

}
