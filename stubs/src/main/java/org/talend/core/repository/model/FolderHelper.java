// Stand-in for the host's folder helper: the folder tree of a project, kept as FolderItems in its EMF model.
package org.talend.core.repository.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.FolderType;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;

/**
 * Keeps a project's folder tree as nested FolderItems in its EMF model. getFolder walks the path
 * one segment at a time, matching each segment against the labels of the folders at the current
 * level, and the other methods build on that walk. createFolder makes each missing folder with a
 * new property and state, adds both to the project's resource when the project has one, and links
 * the folder under the folder of the previous segment. deleteFolder unlinks a folder, and
 * getFullFolderPath joins the labels from a folder up to the root.
 */
public abstract class FolderHelper {

    private final Project project;

    private final User connectedUser;

    protected FolderHelper(Project project, User connectedUser) {
        this.project = project;
        this.connectedUser = connectedUser;
    }

    public Project getProject() {
        return project;
    }

    /** The folder at that path (segments are folder labels from the project root), or null. */
    public FolderItem getFolder(IPath path) {
        EList<?> level = project.getFolders();
        FolderItem found = null;
        for (String segment : path.segments()) {
            found = null;
            for (Object o : level) {
                FolderItem f = (FolderItem) o;
                if (f.getProperty() != null && segment.equals(f.getProperty().getLabel())) {
                    found = f;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            level = found.getChildren();
        }
        return found;
    }

    public boolean pathExists(IPath path) {
        return getFolder(path) != null;
    }

    /** Creates the folders of the path that do not exist yet. */
    public void createFolder(IPath path) {
        FolderItem parent = null;
        for (int i = 0; i < path.segmentCount(); i++) {
            IPath current = path.uptoSegment(i + 1);
            FolderItem folder = getFolder(current);
            if (folder == null) {
                folder = PropertiesFactory.eINSTANCE.createFolderItem();
                folder.setType(FolderType.FOLDER);
                Property property = PropertiesFactory.eINSTANCE.createProperty();
                property.setId(org.eclipse.emf.ecore.util.EcoreUtil.generateUUID());
                property.setLabel(path.segment(i));
                property.setAuthor(connectedUser);
                folder.setProperty(property);
                ItemState state = PropertiesFactory.eINSTANCE.createItemState();
                state.setPath(current.removeLastSegments(1).toString());
                folder.setState(state);
                if (project.eResource() != null) {
                    // the folder's property and state are roots of the project resource
                    project.eResource().getContents().add(property);
                    project.eResource().getContents().add(state);
                }
                if (parent == null) {
                    project.getFolders().add(folder);
                } else {
                    parent.getChildren().add(folder);
                    folder.setParent(parent);
                }
            }
            parent = folder;
        }
    }

    public void deleteFolder(IPath path) {
        FolderItem folder = getFolder(path);
        if (folder == null) {
            return;
        }
        if (project.eResource() != null) {
            project.eResource().getContents().remove(folder.getProperty());
            project.eResource().getContents().remove(folder.getState());
        }
        if (folder.getParent() instanceof FolderItem) {
            ((FolderItem) folder.getParent()).getChildren().remove(folder);
        } else {
            project.getFolders().remove(folder);
        }
    }

    /** The path of a folder from the project root, its labels joined by '/'. */
    public String getFullFolderPath(FolderItem folderItem) {
        IPath path = new Path(folderItem.getProperty().getLabel());
        Object parent = folderItem.getParent();
        while (parent instanceof FolderItem) {
            Item p = (Item) parent;
            path = new Path(p.getProperty().getLabel()).append(path);
            parent = p.getParent();
        }
        return path.toString();
    }
}
