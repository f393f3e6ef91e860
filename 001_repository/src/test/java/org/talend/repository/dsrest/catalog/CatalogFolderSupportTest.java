/*
 * Exercises CatalogFolderSupport, which relates the Catalog tree shown to the user to the storage
 * folder where its contracts are kept among the REST API definitions. One test covers the pure
 * mapping between storage paths and visible paths. The other builds a small node tree by hand: a
 * top node with the Catalog content type, a folder under it and an element. It checks which nodes
 * count as Catalog containers, which top node each resolves to and which physical path each maps
 * to. A storage folder hung directly under the REST root is checked to be storage yet outside the
 * Catalog tree.
 */
package org.talend.repository.dsrest.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;

/** How the Catalog tree maps to the folder its contracts are stored in. */
class CatalogFolderSupportTest {

    /**
     * Makes a folder node with no backing object, so only its label, parent and content type carry
     * information for the code under test.
     */
    private static RepositoryNode folder(RepositoryNode parent, String label) {
        RepositoryNode folder = new RepositoryNode(null, parent, ENodeType.SIMPLE_FOLDER);
        folder.setProperties(EProperties.LABEL, label);
        // folders of both trees hold REST API definitions
        folder.setProperties(EProperties.CONTENT_TYPE, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST);
        return folder;
    }

    @Test
    void storagePathsLoseTheirFirstSegmentInTheCatalogTree() {
        // A path counts as a storage path when its first segment is the storage folder name. A
        // backslash separator is accepted, the name as a later segment is not, and the empty
        // string is rejected.
        assertTrue(CatalogFolderSupport.isStoragePath("__qlik_catalog__\\team")); //$NON-NLS-1$
        assertFalse(CatalogFolderSupport.isStoragePath("team/__qlik_catalog__")); //$NON-NLS-1$
        assertFalse(CatalogFolderSupport.isStoragePath("")); //$NON-NLS-1$
        // Mapping to the visible path drops the leading storage segment, leaves other paths
        // unchanged and turns null into the empty path.
        assertEquals(new Path("team/v1"), CatalogFolderSupport.toVisiblePath(new Path("__qlik_catalog__/team/v1"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(new Path("team"), CatalogFolderSupport.toVisiblePath(new Path("team"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Path.EMPTY, CatalogFolderSupport.toVisiblePath(null));
    }

    @Test
    void nodesOfTheCatalogTreeAreContainersAndMapToTheStorageFolder() {
        // The top node takes the Catalog content type from getCatalogType, while the folders below
        // it use the ordinary REST type set in folder.
        RepositoryNode top = new RepositoryNode(null, DsRestFixture.rootNode(), ENodeType.STABLE_SYSTEM_FOLDER);
        top.setProperties(EProperties.CONTENT_TYPE, RESTDsmRepositoryNodeType.getCatalogType());
        RepositoryNode team = folder(top, "team"); //$NON-NLS-1$
        RepositoryNode element = new RepositoryNode(null, team, ENodeType.REPOSITORY_ELEMENT);

        assertTrue(CatalogFolderSupport.isCatalogContainer(top));
        assertTrue(CatalogFolderSupport.isCatalogContainer(team));
        assertFalse(CatalogFolderSupport.isCatalogContainer(element));
        // getCatalogTopNode walks up from the element through team to the top node; assertSame
        // checks it returns that very instance.
        assertSame(top, CatalogFolderSupport.getCatalogTopNode(element));
        // The top node maps to the storage root itself, and each folder below adds its label, so
        // team becomes the storage root plus /team.
        assertEquals(new Path("__qlik_catalog__"), CatalogFolderSupport.getPhysicalDestinationPath(top)); //$NON-NLS-1$
        assertEquals(new Path("__qlik_catalog__/team"), CatalogFolderSupport.getPhysicalDestinationPath(team)); //$NON-NLS-1$

        // This folder has the storage name but sits directly under the REST root, not under a
        // Catalog top node. It is therefore recognised as storage yet not as part of the Catalog
        // tree, and it has no top node.
        RepositoryNode storage = folder(DsRestFixture.rootNode(), "__qlik_catalog__"); //$NON-NLS-1$
        assertTrue(CatalogFolderSupport.isStorageNode(storage));
        assertFalse(CatalogFolderSupport.isCatalogTreeNode(storage));
        assertNull(CatalogFolderSupport.getCatalogTopNode(storage));
        assertFalse(CatalogFolderSupport.isStorageNode(team));
    }
}
