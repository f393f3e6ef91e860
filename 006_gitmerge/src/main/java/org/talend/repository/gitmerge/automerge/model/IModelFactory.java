/*
 * Contract for a cache of models per conflict item: look one up, register one, remove one entry,
 * drop the EMF models, or clear everything.
 */
package org.talend.repository.gitmerge.automerge.model;

import org.talend.repository.gitmerge.items.AbstractConflictItem;

public interface IModelFactory {

    public Object getModel(AbstractConflictItem key);

    public Object registModel(AbstractConflictItem key, Object model);

    public Object removeModel(AbstractConflictItem key);

    public void removeAllEmfResource();

    public void clear();

}
