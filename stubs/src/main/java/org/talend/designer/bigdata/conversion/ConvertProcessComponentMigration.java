// Stand-in for the host's per-component migration run when a job is converted to another framework; the parts
// register their migrations as services of their bundle.
package org.talend.designer.bigdata.conversion;

import org.talend.core.model.properties.Item;

public interface ConvertProcessComponentMigration {

    /** Adapts the components of the converted copy (targetItem) of item from one framework to another. */
    void migrateComponent(String currentFramework, String targetFramework, Item item, Item targetItem);
}
