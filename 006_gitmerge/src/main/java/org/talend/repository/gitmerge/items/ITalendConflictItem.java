/*
 * Declares one accessor, getSelfVersionItemFromImport, returning a repository Item.
 */
package org.talend.repository.gitmerge.items;

import org.talend.core.model.properties.Item;

public interface ITalendConflictItem {

    public Item getSelfVersionItemFromImport();

}
