// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

/** A business model item; this model has no business models, so none is ever read. */
public interface BusinessProcessItem extends Item {
}
