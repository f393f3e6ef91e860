// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties;

import org.talend.core.model.properties.ProcessItem;

public interface RouteletProcessItem extends ProcessItem {
}
