// Stand-in for the host's label provider of the repository tree: a node's label, and the icon of its type.
package org.talend.repository.viewer.label;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public class RepositoryViewLabelProvider extends LabelProvider {

    protected IImage getIcon(ERepositoryObjectType itemType) {
        return ImageProvider.getIcon(itemType);
    }

    @Override
    public String getText(Object element) {
        return element instanceof RepositoryNode ? ((RepositoryNode) element).getLabel() : super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) element;
            IImage icon = getIcon(node.getObjectType() != null ? node.getObjectType() : node.getContentType());
            return icon == null ? null : ImageProvider.getImage(icon);
        }
        return null;
    }
}
