// Stand-in for the host's item resource helper: where an item is stored on disk.
package org.talend.core.repository.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.model.properties.Property;

public final class ItemResourceUtil {

    private ItemResourceUtil() {
    }

    /** The absolute path of the file holding the item (its .item file, else its .properties file), or null. */
    public static IPath getItemLocationPath(Property property) {
        Resource resource = property.getItem() != null ? property.getItem().eResource() : null;
        if (resource == null) {
            resource = property.eResource();
        }
        if (resource == null) {
            return null;
        }
        URI uri = resource.getURI();
        return uri.isFile() || uri.isPlatformResource() ? new Path(XmiResourceManager.toFile(uri).getPath()) : null;
    }
}
