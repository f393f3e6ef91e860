// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

public interface BRMSConnectionItem extends ConnectionItem {
}
