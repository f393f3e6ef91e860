// Stand-in for the host's import helpers.
package org.talend.repository.items.importexport.handlers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public final class HandlerUtil {

    private HandlerUtil() {
    }

    /** Copies the .screenshot file beside the imported item's .properties file beside the imported item. */
    public static void copyScreenshotFile(ResourcesManager manager, ImportItem importItem) throws IOException {
        IPath screenshot = importItem.getPath().removeFileExtension().addFileExtension(XmiResourceManager.SCREENSHOT_EXTENSION);
        if (!manager.exists(screenshot) || importItem.getProperty() == null || importItem.getProperty().eResource() == null) {
            return;
        }
        URI screenshotUri = importItem.getProperty().eResource().getURI().trimFileExtension()
                .appendFileExtension(XmiResourceManager.SCREENSHOT_EXTENSION);
        File target = XmiResourceManager.toFile(screenshotUri);
        try (InputStream in = manager.getStream(screenshot)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ProxyRepositoryFactory.getInstance().getXmiResourceManager().unloadResource(screenshotUri.toString());
    }

    public static final String PROJECT_FILE_NAME = "talend.project"; //$NON-NLS-1$

    /** The path of the talend.project file of the project folder that holds the path in the source, or null. */
    public static IPath getValidProjectFilePath(ResourcesManager manager, IPath path) {
        IPath folder = path.removeLastSegments(1);
        while (true) {
            IPath projectFile = folder.append(PROJECT_FILE_NAME);
            if (manager.exists(projectFile)) {
                return projectFile;
            }
            if (folder.segmentCount() == 0) {
                return null;
            }
            folder = folder.removeLastSegments(1);
        }
    }
}
