// Stand-in for the host's routine helper, as far as the parts call it.
package org.talend.core.model.routines;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.RoutinesJarItem;

public final class RoutinesUtil {

    private RoutinesUtil() {
    }

    /** True for a routine kept inside a code jar: its item's parent is the jar's item. */
    public static boolean isInnerCodes(Property property) {
        Item item = property == null ? null : property.getItem();
        return item instanceof RoutineItem && item.getParent() instanceof RoutinesJarItem;
    }
}
