// Stand-in for the host's repository model (EMF package "properties"): a jar of routines.
package org.talend.core.model.properties;

public interface RoutinesJarItem extends Item {
}
