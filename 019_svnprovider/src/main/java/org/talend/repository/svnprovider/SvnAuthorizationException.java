/*
 * Checked persistence exception for a failed Subversion authorization, carrying the underlying
 * cause under a fixed message.
 */
package org.talend.repository.svnprovider;

import org.talend.commons.exception.PersistenceException;

public class SvnAuthorizationException extends PersistenceException{
    private static final long serialVersionUID = 3362077919230433322L;

    public SvnAuthorizationException(Throwable cause) {
        super("Authorization problem", cause);
    }

}
