/*
 * Works as an extensible enum of creation categories. The private constructor adds every new
 * instance to a static list, so the three constants are registered when the class loads.
 * getOrCreateGroup returns an existing instance matched by id, or registers a new one.
 */
package org.talend.repository.ui.creating;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class CreatingItemCategory {

    /**
     * Must stay declared above the constants: static fields initialize in text order, so otherwise
     * this list would still be null when their constructors add to it.
     */
    private static final Collection<CreatingItemCategory> values = new ArrayList<>();

    public static final CreatingItemCategory DATA_INTEGRATION = new CreatingItemCategory("DI", "Data Integration"); //$NON-NLS-1$  //$NON-NLS-2$

    public static final CreatingItemCategory DATA_QUALITY = new CreatingItemCategory("DQ", "Data Quality"); //$NON-NLS-1$  //$NON-NLS-2$

    public static final CreatingItemCategory DATA_MAPPING = new CreatingItemCategory("MAPPING", "Data Mapping"); //$NON-NLS-1$  //$NON-NLS-2$

    private String id;

    private String displayName;

    private CreatingItemCategory(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;

        values.add(this);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Scans the list linearly, and a match ignores the given displayName: getOrCreateGroup("DI",
     * "Other") returns DATA_INTEGRATION, still named "Data Integration". StringUtils.equals
     * matches two nulls, and setId on an existing category changes what later lookups find.
     */
    public static CreatingItemCategory getOrCreateGroup(String id, String displayName) {
        for (CreatingItemCategory group : values) {
            if (StringUtils.equals(group.id, id)) { // reuse the existing one
                return group;
            }
        }

        // not find, create a new one
        return new CreatingItemCategory(id, displayName);
    }

}
