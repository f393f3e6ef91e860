// Stand-in for the host's item to import: the item read from the .properties file at a path of the import source.
package org.talend.repository.items.importexport.handlers.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;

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

    /** A built-in item of the host (system routine, system SQL template). */
    public boolean isSystemItem() {
        Item item = getItem();
        return item instanceof RoutineItem && ((RoutineItem) item).isBuiltIn()
                || item instanceof SQLPatternItem && ((SQLPatternItem) item).isSystem();
    }

    /** Unloads the resources the item was read from. */
    public void clear() {
        if (property != null && property.eResource() != null && property.eResource().getResourceSet() != null) {
            for (Resource resource : property.eResource().getResourceSet().getResources()) {
                resource.unload();
            }
        }
    }
}
