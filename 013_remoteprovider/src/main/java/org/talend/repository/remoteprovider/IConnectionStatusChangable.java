/*
 * Contract for taking a repository connection offline and logging on again afterwards; each step
 * returns a boolean and may throw PersistenceException.
 */
package org.talend.repository.remoteprovider;

import org.talend.commons.exception.PersistenceException;

public interface IConnectionStatusChangable {

    public boolean offline() throws PersistenceException;

    public boolean relogonAfterOffline() throws PersistenceException;
}
