// Stand-in for the host's extra top node of the repository tree contributed by a part: its icon and its place
// among the top nodes.
package org.talend.core.repository.model;

import org.talend.commons.ui.runtime.image.IImage;

public abstract class AbstractExtendRepositoryNode {

    public abstract IImage getNodeImage();

    /** The place among the top nodes, smaller first. */
    public int getOrdinal() {
        return Integer.MAX_VALUE;
    }
}
