// Stand-in for the host's manager of the import/export item handlers: reads the items of an import source (each
// .properties file with the item files beside it).
package org.talend.repository.items.importexport.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public class ImportExportHandlersManager {

    /**
     * The items of the source, each read in a resource set of its own with what it references; files that can't be
     * read as an item are left out.
     */
    public List<ImportItem> populateImportingItems(ResourcesManager manager, boolean overwrite, IProgressMonitor monitor,
            boolean enableProductChecking, boolean checkFolder) throws Exception {
        List<ImportItem> items = new ArrayList<>();
        for (IPath path : manager.getPaths()) {
            if (!XmiResourceManager.PROPERTIES_EXTENSION.equals(path.getFileExtension())) {
                continue;
            }
            File file = manager.getFile(path);
            ResourceSet resourceSet = XmiResourceManager.newResourceSet();
            try {
                Resource resource = resourceSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
                EcoreUtil.resolveAll(resourceSet);
                for (EObject content : resource.getContents()) {
                    if (content instanceof Property && ((Property) content).getItem() != null
                            && !((Property) content).getItem().eIsProxy()) {
                        ImportItem item = new ImportItem(path);
                        item.setProperty((Property) content);
                        items.add(item);
                    }
                }
            } catch (RuntimeException e) {
                // not an item
            }
        }
        return items;
    }
}
