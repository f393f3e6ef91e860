// Stand-in for the host's images of repository types: the image the host's image provider keeps for each type.
package org.talend.core.ui.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;

public final class CoreImageProvider {

    private CoreImageProvider() {
    }

    public static Image getImage(ERepositoryObjectType type) {
        return ImageProvider.getImage(ImageProvider.getIcon(type));
    }

    public static ImageDescriptor getImageDesc(ERepositoryObjectType type) {
        return ImageProvider.getImageDesc(ImageProvider.getIcon(type));
    }

    /**
     * The image a component framework contributes for a type of its own; no such framework runs here, so there is
     * none and callers use {@link #getImage(ERepositoryObjectType)}.
     */
    public static Image getImageFromFramework(ERepositoryObjectType type) {
        return null;
    }
}
