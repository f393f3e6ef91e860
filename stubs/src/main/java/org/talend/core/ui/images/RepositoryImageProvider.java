// Stand-in for the host's repository image provider: the image key of a repository type, as the core image
// provider stand-in gives it.
package org.talend.core.ui.images;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;

public final class RepositoryImageProvider {

    private RepositoryImageProvider() {
    }

    public static IImage getIcon(ERepositoryObjectType type) {
        return ImageProvider.getIcon(type);
    }
}
