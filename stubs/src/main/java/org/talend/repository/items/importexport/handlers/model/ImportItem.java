// Stand-in for the host's item to import: the item read from the .properties file at a path of the import source.
package org.talend.repository.items.importexport.handlers.model;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;

public class ImportItem {

    private final IPath path;

    private Property property;

    public ImportItem(IPath path) {
        this.path = path;
    }

    /** The path of the item's .properties file in the import source. */
    public IPath getPath() {
        return path;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public Item getItem() {
        return property == null ? null : property.getItem();
    }
}
