// The host's content of the repository view (navigator content host.repositoryContent): under the root, the top
// nodes of the current project, which it builds on first use, but Referenced projects (the remote view's content
// shows it); under a node, its children. Its labels are a node's label (with the item's version) and the image of its
// type.
package host;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.navigator.TalendRepositoryRoot;

public class RepositoryContent implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        IRepositoryNode node = parent instanceof TalendRepositoryRoot ? ((TalendRepositoryRoot) parent).getProjectRepositoryNode()
                : (IRepositoryNode) parent;
        if (node instanceof ProjectRepositoryNode) {
            ((ProjectRepositoryNode) node).initialize();
            return node.getChildren().stream().filter(c -> c.getContentType() != ERepositoryObjectType.REFERENCED_PROJECTS)
                    .toArray();
        }
        return node.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof IRepositoryNode ? ((IRepositoryNode) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof TalendRepositoryRoot || !((IRepositoryNode) element).getChildren().isEmpty();
    }

    /** A node's label (with the item's version) and image. */
    public static class Labels extends LabelProvider {

        @Override
        public String getText(Object element) {
            if (!(element instanceof IRepositoryNode)) {
                return null;
            }
            IRepositoryNode node = (IRepositoryNode) element;
            if (node.getType() == ENodeType.REPOSITORY_ELEMENT && node.getObject() != null) {
                return node.getLabel() + " " + node.getObject().getVersion(); //$NON-NLS-1$
            }
            return node.getLabel();
        }

        @Override
        public Image getImage(Object element) {
            if (!(element instanceof IRepositoryNode)) {
                return null;
            }
            IRepositoryNode node = (IRepositoryNode) element;
            if (node.getType() == ENodeType.REPOSITORY_ELEMENT) {
                return ImageProvider.getImage(ImageProvider.getIcon(node.getObjectType()));
            }
            return ImageProvider.getImage(ECoreImage.FOLDER_CLOSE_ICON);
        }
    }
}
