/*
 * Round-trips one REST API definition through the import handler registered on the import_handler
 * extension point. A definition is stored in the project, and the project's REST metadata folder
 * on disk becomes the source of a ResourcesManager. After a second logon, the handler found in the
 * registry reads, validates and imports the item. The test then expects exactly one definition in
 * the repository, and its project file must hold the same bytes as the stored one.
 */
package org.talend.repository.dsrest.importexport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.items.importexport.handlers.imports.ImportRepTypeHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

import host.Registry;

/** REST API definitions brought in by the import-items wizard through the registered handler. */
class DsRestImportHandlerTest {

    @Test
    void anExportedDefinitionIsImportedWithItsDefinitionFile() throws Exception {
        DsRestFixture.logon();
        DsRestFixture.store("pets", DsRestFixture.PETS, ESourceType.LOCAL_FILE, Path.EMPTY); //$NON-NLS-1$
        File source = new File(XmiResourceManager.getProjectFolder(ProjectManager.getInstance().getCurrentProject()),
                RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getFolder());
        // The manager reads the REST definitions folder of the current project, so the item just
        // written by store is the one offered for import.
        ResourcesManager manager = new ResourcesManager(source);

        // Logs on again after the source folder has been captured. The handler and the repository
        // queries below work in the project this logon opens.
        DsRestFixture.logon();
        ImportRepTypeHandler handler = null;
        // Looks the handler up by its class name among the registered extensions and instantiates
        // it. If no registration matches, handler stays null and the readItem call fails.
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.talend.core.repository.import_handler")) { //$NON-NLS-1$
            if (DsRestImportHandler.class.getName().equals(e.getAttribute("class"))) { //$NON-NLS-1$
                handler = (ImportRepTypeHandler) e.createExecutableExtension("class"); //$NON-NLS-1$
            }
        }
        // The item is addressed by its properties file relative to the source folder, named after
        // the item and its version 0.1.
        ImportItem pets = handler.readItem(manager, new Path("pets_0.1.properties")); //$NON-NLS-1$
        assertTrue(handler.valid(pets));
        handler.importItemRecord(manager, pets);

        List<IRepositoryViewObject> imported = ProxyRepositoryFactory.getInstance()
                .getAll(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST);
        assertEquals(1, imported.size());
        DataServiceRESTMetadataFileConnectionItem item = (DataServiceRESTMetadataFileConnectionItem) imported.get(0)
                .getProperty().getItem();
        // Compares the imported item's definition file with the original text, so the import must
        // bring the definition file along with the item record.
        assertArrayEquals(DsRestFixture.PETS.getBytes(StandardCharsets.UTF_8),
                FileUtils.getProjectFile(item).getContents(true).readAllBytes());
    }
}
