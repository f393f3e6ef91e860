// Stand-in for the host's fixed folder node of the repository tree: a system folder that always shows, with its own
// label and icon.
package org.talend.repository.model;

import org.talend.commons.ui.runtime.image.IImage;

public class StableRepositoryNode extends RepositoryNode {

    private final IImage icon;

    public StableRepositoryNode(RepositoryNode parent, String label, IImage icon) {
        super(null, parent, ENodeType.STABLE_SYSTEM_FOLDER);
        this.icon = icon;
        setProperties(EProperties.LABEL, label);
    }

    public IImage getIcon() {
        return icon;
    }
}
