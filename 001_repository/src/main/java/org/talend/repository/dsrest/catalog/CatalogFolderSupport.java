/*
 * Maps between the physical Catalog storage folder and the separate Catalog tree shown to users.
 * The storage folder is a top-level folder named by STORAGE_ROOT_NAME under the REST metadata
 * type. The path helpers decide whether a path lies in storage, and strip or add the storage root
 * segment. The node helpers walk parent links to find whether a node belongs to the Catalog tree.
 * toVisiblePath and getPhysicalDestinationPath convert in opposite directions between storage
 * paths and tree paths.
 */
package org.talend.repository.dsrest.catalog;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;

/**
 * Maps the physical Catalog storage folder to the Catalog repository tree.
 */
public final class CatalogFolderSupport {

    private static final String STORAGE_ROOT_NAME = "__qlik_catalog__";

    private static final IPath STORAGE_ROOT_PATH = new Path(STORAGE_ROOT_NAME);

    private CatalogFolderSupport() {
    }

    public static IPath getStorageRootPath() {
        return STORAGE_ROOT_PATH;
    }

    /**
     * Creates the storage root in the current project only when getStorageRoot finds none, so
     * repeated calls create it once.
     */
    public static void ensureStorageRoot() throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (getStorageRoot(project) == null) {
            factory.createFolder(project, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST,
                    new Path(""), STORAGE_ROOT_NAME, true);
        }
    }

    public static FolderItem getStorageRoot(Project project) throws PersistenceException {
        if (project == null) {
            return null;
        }
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        for (String folder : factory.getFolders(project, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST)) {
            // Backslashes become slashes before comparison, so a folder listed with Windows-style
            // separators still matches.
            IPath folderPath = Path.fromPortableString(folder.replace('\\', '/'));
            if (STORAGE_ROOT_PATH.equals(folderPath)) {
                return factory.getFolderItem(project,
                        RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST, STORAGE_ROOT_PATH);
            }
        }
        return null;
    }

    public static boolean isStoragePath(String path) {
        if (path == null) {
            return false;
        }
        return isStoragePath(Path.fromPortableString(path.replace('\\', '/')));
    }

    /**
     * True when the first segment is the storage root name: __qlik_catalog__/a is a storage path,
     * but a/__qlik_catalog__ is not.
     */
    public static boolean isStoragePath(IPath path) {
        return path != null && path.segmentCount() > 0 && STORAGE_ROOT_NAME.equals(path.segment(0));
    }

    /**
     * Example: __qlik_catalog__/orders/v1 becomes orders/v1. A non-storage path comes back
     * unchanged, and null becomes the empty path.
     */
    public static IPath toVisiblePath(IPath storagePath) {
        if (!isStoragePath(storagePath)) {
            return storagePath == null ? new Path("") : storagePath;
        }
        return storagePath.removeFirstSegments(1);
    }

    public static boolean isCatalogTopNode(RepositoryNode node) {
        return node != null && RESTDsmRepositoryNodeType.getCatalogType() != null
                && RESTDsmRepositoryNodeType.getCatalogType().equals(node.getContentType());
    }

    public static boolean isCatalogTreeNode(RepositoryNode node) {
        for (RepositoryNode current = node; current != null; current = current.getParent()) {
            if (isCatalogTopNode(current)) {
                return true;
            }
        }
        return false;
    }

    /**
     * && binds tighter than ||, so this means the top node itself, or a non-null simple folder
     * somewhere below it.
     */
    public static boolean isCatalogContainer(RepositoryNode node) {
        return isCatalogTopNode(node)
                || node != null && node.getType() == IRepositoryNode.ENodeType.SIMPLE_FOLDER
                && isCatalogTreeNode(node);
    }

    public static RepositoryNode getCatalogTopNode(RepositoryNode node) {
        RepositoryNode current = node;
        while (current != null && !isCatalogTopNode(current)) {
            current = current.getParent();
        }
        return current;
    }

    /**
     * The top node maps to the storage root. A container path orders/v1 becomes
     * __qlik_catalog__/orders/v1, while a path already under storage is kept as it is.
     */
    public static IPath getPhysicalDestinationPath(RepositoryNode catalogContainer) {
        if (isCatalogTopNode(catalogContainer)) {
            return STORAGE_ROOT_PATH;
        }
        IPath path = RepositoryNodeUtilities.getPath(catalogContainer);
        return isStoragePath(path) ? path : STORAGE_ROOT_PATH.append(path);
    }

    /**
     * Matches a node whose path lies in storage but which is not part of the Catalog tree, that
     * is, the storage folder as reached through the ordinary REST tree.
     */
    public static boolean isStorageNode(RepositoryNode node) {
        return node != null && !isCatalogTreeNode(node) && isStoragePath(RepositoryNodeUtilities.getPath(node));
    }
}
