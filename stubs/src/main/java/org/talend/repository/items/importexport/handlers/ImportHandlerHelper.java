// Stand-in for the host's import helper: reads one item of an import source, from its .properties file (with the
// files it references), into an item to import; anything else of the source gives none.
package org.talend.repository.items.importexport.handlers;

import java.io.File;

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

public class ImportHandlerHelper {

    /** The item of the .properties file at that path of the source, or null. */
    public ImportItem computeImportItem(IProgressMonitor monitor, ResourcesManager resManager, IPath resourcePath,
            boolean overwrite) throws Exception {
        if (!XmiResourceManager.PROPERTIES_EXTENSION.equals(resourcePath.getFileExtension())) {
            return null;
        }
        File file = resManager.getFile(resourcePath);
        ResourceSet resourceSet = XmiResourceManager.newResourceSet();
        try {
            Resource resource = resourceSet.getResource(URI.createFileURI(file.getAbsolutePath()), true);
            EcoreUtil.resolveAll(resourceSet);
            for (EObject content : resource.getContents()) {
                if (content instanceof Property && ((Property) content).getItem() != null
                        && !((Property) content).getItem().eIsProxy()) {
                    ImportItem item = new ImportItem(resourcePath);
                    item.setProperty((Property) content);
                    return item;
                }
            }
        } catch (RuntimeException e) {
            // not an item
        }
        return null;
    }
}
