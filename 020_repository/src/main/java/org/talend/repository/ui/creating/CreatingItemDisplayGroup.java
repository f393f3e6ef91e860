/*
 * Keeps a registry of display groups, each with a name, a localized display name and an order
 * weight. Every instance the private constructor creates is added to a static list, so the five
 * built-in groups are registered when the class loads. getOrCreateGroup reuses a group with the
 * same name, or creates and registers a new one. A group's fields cannot change after creation.
 */
package org.talend.repository.ui.creating;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.talend.repository.i18n.Messages;

public class CreatingItemDisplayGroup {

    /**
     * Declared before the constants for the same reason as in CreatingItemCategory: otherwise it
     * would be null when their constructors run.
     */
    private static final Collection<CreatingItemDisplayGroup> values = new ArrayList<>();

    /**
     * The built-in weights climb from 1 for Job to 4000 for Metadata with wide gaps, so a new
     * group with weight 1500, for example, falls numerically between Route and Service.
     */
    public static final CreatingItemDisplayGroup Job = new CreatingItemDisplayGroup("JOB", //$NON-NLS-1$
            Messages.getString("CreatingItemDisplayGroup.labelJob"), 1); //$NON-NLS-1$

    public static final CreatingItemDisplayGroup Route = new CreatingItemDisplayGroup("ROUTE", //$NON-NLS-1$
            Messages.getString("CreatingItemDisplayGroup.labelRoute"), 1000); //$NON-NLS-1$

    public static final CreatingItemDisplayGroup Service = new CreatingItemDisplayGroup("SERVICE", //$NON-NLS-1$
            Messages.getString("CreatingItemDisplayGroup.labelService"), 2000); //$NON-NLS-1$

    public static final CreatingItemDisplayGroup BigData = new CreatingItemDisplayGroup("BIGDATA", //$NON-NLS-1$
            Messages.getString("CreatingItemDisplayGroup.labelBigData"), 3000); //$NON-NLS-1$

    public static final CreatingItemDisplayGroup Metadata = new CreatingItemDisplayGroup("METADATA", //$NON-NLS-1$
            Messages.getString("CreatingItemDisplayGroup.labelMetadata"), 4000); //$NON-NLS-1$

    private String name;

    private String displayName;

    /**
     * Only stored and returned here; the built-in values are 1, 1000, 2000, 3000 and 4000.
     */
    private double orderWeight;

    private CreatingItemDisplayGroup(String name, String displayName, double orderWeight) {
        this.name = name;
        this.displayName = displayName;
        this.orderWeight = orderWeight;

        values.add(this);
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public double getOrderWeight() {
        return orderWeight;
    }

    /**
     * Matches on name only, so the caller's displayName and orderWeight are ignored for a known
     * name: getOrCreateGroup("JOB", "x", 5000) returns Job with weight 1.
     */
    public static CreatingItemDisplayGroup getOrCreateGroup(String name, String displayName, double orderWeight) {
        for (CreatingItemDisplayGroup group : values) {
            if (StringUtils.equals(group.name, name)) { // reuse the existing one
                return group;
            }
        }

        // not find, create a new one
        return new CreatingItemDisplayGroup(name, displayName, orderWeight);
    }
}
