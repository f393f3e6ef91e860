// Stand-in for the host's manager of the import/export item handlers: reads the items of an import source (each
// .properties file with the item files beside it).
package org.talend.repository.items.importexport.handlers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public class ImportExportHandlersManager {

    /** The items of the source, read by the helper as the four-argument form does (the folders are not checked). */
    public List<ImportItem> populateImportingItems(ResourcesManager manager, boolean overwrite, IProgressMonitor monitor,
            boolean enableProductChecking, boolean checkFolder) throws Exception {
        return populateImportingItems(manager, overwrite, monitor, enableProductChecking);
    }

    /** The helper reading each item of the source. */
    protected ImportHandlerHelper createImportHandlerHelper() {
        return new ImportHandlerHelper();
    }

    /** The items the helper reads from the paths of the source. */
    public List<ImportItem> populateImportingItems(ResourcesManager manager, boolean overwrite, IProgressMonitor monitor,
            boolean enableProductChecking) throws Exception {
        ImportHandlerHelper helper = createImportHandlerHelper();
        List<ImportItem> items = new ArrayList<>();
        for (IPath path : manager.getPaths()) {
            ImportItem item = helper.computeImportItem(monitor, manager, path, overwrite);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Imports the selected items into the current project, in the folder each was in (under the destination path
     * when one is given). An item whose id the project already has replaces it (all its versions) when overwriting,
     * and is left out otherwise.
     */
    public void importItemRecords(IProgressMonitor monitor, ResourcesManager manager, List<ImportItem> allItems,
            boolean overwrite, ImportItem[] selectedItems, IPath destinationPath) throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        for (ImportItem importItem : selectedItems) {
            Item item = importItem.getItem();
            if (item == null) {
                continue;
            }
            String id = item.getProperty().getId();
            List<IRepositoryViewObject> existing = factory.getAllVersion(id);
            if (!existing.isEmpty()) {
                if (!overwrite) {
                    continue;
                }
                for (IRepositoryViewObject old : existing) {
                    factory.deleteObjectPhysical(old);
                }
            }
            String folder = item.getState() == null || item.getState().getPath() == null ? "" : item.getState().getPath(); //$NON-NLS-1$
            IPath path = new org.eclipse.core.runtime.Path(folder);
            if (destinationPath != null) {
                path = destinationPath.append(path);
            }
            factory.create(item, path, true);
        }
    }
}
