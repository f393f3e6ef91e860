package org.talend.repository.dsrest.util;

import org.talend.commons.ui.runtime.image.IImage;

/**
 * Icons of the REST API metadata.
 */
public enum EOasImages implements IImage {

    CATALOG("/icons/catalog.png"); //$NON-NLS-1$

    private final String path;

    EOasImages(String path) {
        this.path = path;
    }

    /**
     * The icon of the Catalog top node.
     */
    public static IImage catalog() {
        return CATALOG;
    }

    @Override
    public Class getLocation() {
        return EOasImages.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
