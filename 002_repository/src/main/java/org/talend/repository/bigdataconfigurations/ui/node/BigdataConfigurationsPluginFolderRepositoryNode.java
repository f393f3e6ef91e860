/*
 * Folder node for the big data configurations part of the repository tree: a stable node with a
 * label under a parent node, shown with a given icon.
 */
package org.talend.repository.bigdataconfigurations.ui.node;

import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.StableRepositoryNode;

public class BigdataConfigurationsPluginFolderRepositoryNode extends StableRepositoryNode {

    public BigdataConfigurationsPluginFolderRepositoryNode(RepositoryNode parent, String label) {
        // The two-argument form delegates to the three-argument constructor with the closed-folder
        // icon as default.
        this(parent, label, ECoreImage.FOLDER_CLOSE_ICON);
    }

    public BigdataConfigurationsPluginFolderRepositoryNode(RepositoryNode parent, String label, IImage repositoryIcon) {
        super(parent, label, repositoryIcon);
    }

}
