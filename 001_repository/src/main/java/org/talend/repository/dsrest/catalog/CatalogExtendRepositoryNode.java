/*
 * Gives the Catalog tree's repository node the catalog image from EOasImages and a fixed ordinal
 * of 10.
 */
package org.talend.repository.dsrest.catalog;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.repository.model.AbstractExtendRepositoryNode;
import org.talend.repository.dsrest.util.EOasImages;

/**
 * Repository node extension for the Catalog tree.
 */
public final class CatalogExtendRepositoryNode extends AbstractExtendRepositoryNode {

    @Override
    public IImage getNodeImage() {
        return EOasImages.catalog();
    }

    @Override
    public int getOrdinal() {
        return 10;
    }
}
