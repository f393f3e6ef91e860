// Stand-in for the host's image provider: loads an IImage from its class's resources (one image per key,
// kept), and draws a small grey placeholder for a key whose file is missing.
package org.talend.commons.ui.runtime.image;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.talend.core.model.repository.ERepositoryObjectType;

public final class ImageProvider {

    private static final Map<String, Image> IMAGES = new HashMap<>();

    private ImageProvider() {
    }

    private static String key(IImage image) {
        return image.getLocation().getName() + ":" + image.getPath(); //$NON-NLS-1$
    }

    public static ImageDescriptor getImageDesc(IImage image) {
        if (image == null) {
            return null;
        }
        return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? imageData(image) : null);
    }

    public static ImageDescriptor getImageDesc(String bundleSymbolicName, String path) {
        org.osgi.framework.Bundle bundle = host.Framework.bundle(bundleSymbolicName);
        java.net.URL url = bundle == null ? null : bundle.getEntry(path);
        return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
    }

    public static synchronized Image getImage(IImage image) {
        if (image == null) {
            return null;
        }
        Image img = IMAGES.get(key(image));
        if (img == null || img.isDisposed()) {
            img = getImageDesc(image).createImage();
            IMAGES.put(key(image), img);
        }
        return img;
    }

    public static Image getImage(ImageDescriptor desc) {
        return desc == null ? null : desc.createImage();
    }

    /** The image of a repository type: the folder image for types without their own. */
    public static IImage getIcon(ERepositoryObjectType type) {
        if (type == ERepositoryObjectType.PROCESS) {
            return ECoreImage.PROCESS_ICON;
        }
        if (type == ERepositoryObjectType.CONTEXT) {
            return ECoreImage.CONTEXT_ICON;
        }
        if (type == ERepositoryObjectType.JOBLET) {
            return ECoreImage.JOBLET_ICON;
        }
        if (type == ERepositoryObjectType.METADATA) {
            return ECoreImage.METADATA_ICON;
        }
        for (org.talend.core.model.repository.AbstractRepositoryContentHandler handler : org.talend.core.model.repository.RepositoryContentManager
                .getHandlers()) {
            IImage icon = handler.getIcon(type);
            if (icon != null) {
                return icon;
            }
        }
        return ECoreImage.FOLDER_CLOSE_ICON;
    }

    private static ImageData imageData(IImage image) {
        try (InputStream in = image.getLocation().getResourceAsStream(image.getPath())) {
            if (in != null) {
                return new ImageData(in);
            }
        } catch (Exception e) {
            // drawn below
        }
        ImageData data = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        int grey = data.palette.getPixel(new RGB(160, 160, 160));
        for (int x = 2; x < 14; x++) {
            for (int y = 2; y < 14; y++) {
                data.setPixel(x, y, grey);
            }
        }
        data.transparentPixel = 0;
        return data;
    }
}
