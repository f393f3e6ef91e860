// Stand-in for the host's factory of import sources.
package org.talend.repository.items.importexport.ui.managers;

import java.io.File;

public final class ResourcesManagerFactory {

    private static final ResourcesManagerFactory INSTANCE = new ResourcesManagerFactory();

    private ResourcesManagerFactory() {
    }

    public static ResourcesManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the host's, the manager this returns reads folders only and never unpacks an archive.
     */
    public FileResourcesUnityManager createFileUnityManager(File source) {
        return new FileResourcesUnityManager(source);
    }
}
