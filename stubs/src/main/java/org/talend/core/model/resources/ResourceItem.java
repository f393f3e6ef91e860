// Stand-in for the host's resource item (a file a route or job uses).
package org.talend.core.model.resources;

import org.talend.core.model.properties.Item;

public interface ResourceItem extends Item {
}
