// Stand-in for the host's import handler of a repository type: it reads an item from the import source, accepts
// it when it has its item, creates it in the current project and copies its reference files.
package org.talend.repository.items.importexport.handlers.imports;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.model.URIHelper;

public class ImportRepTypeHandler {

    /** The resource the item files of the import source are read with. */
    protected Resource createItemResource(URI pathUri) {
        return new XMIResourceImpl(pathUri);
    }

    /** The item at the path of the source (its .properties file), or null when it cannot be read. */
    public ImportItem readItem(ResourcesManager manager, IPath path) throws IOException {
        ImportItem importItem = new ImportItem(path);
        Resource resource = createItemResource(URI.createFileURI(new File(manager.getRoot(), path.toString()).getAbsolutePath()));
        try (InputStream in = manager.getStream(path)) {
            resource.load(in, null);
        }
        for (Object content : resource.getContents()) {
            if (content instanceof Property) {
                importItem.setProperty((Property) content);
            }
        }
        return importItem;
    }

    public boolean valid(ImportItem importItem) {
        return importItem.getProperty() != null && importItem.getItem() != null;
    }

    /** Creates the item in the current project, in the folder it had, then copies its reference files. */
    public void importItemRecord(ResourcesManager manager, ImportItem importItem) throws PersistenceException, IOException {
        Item item = importItem.getItem();
        String path = item.getState() == null || item.getState().getPath() == null ? "" : item.getState().getPath(); //$NON-NLS-1$
        ProxyRepositoryFactory.getInstance().create(item, new Path(path), true);
        copyReferenceFiles(manager, importItem);
    }

    /** Copies the reference files (same name, other extension) listed by the item beside its new files. */
    protected boolean copyReferenceFiles(ResourcesManager manager, ImportItem importItem) throws IOException {
        Item item = importItem.getItem();
        if (item.getProperty().eResource() == null) {
            return false;
        }
        for (Object reference : item.getReferenceResources()) {
            String extension = ((ReferenceFileItem) reference).getExtension();
            IPath source = importItem.getPath().removeFileExtension().addFileExtension(extension);
            if (manager.exists(source)) {
                File target = XmiResourceManager.toFile(item.getProperty().eResource().getURI().trimFileExtension()
                        .appendFileExtension(extension));
                try (InputStream in = manager.getStream(source)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                refreshInWorkspace(target);
            }
        }
        return true;
    }

    /** Lets the Eclipse workspace, where one runs, see a file written beside an item. */
    private static void refreshInWorkspace(File file) throws IOException {
        try {
            IFile workspaceFile = URIHelper.getFile(URI.createFileURI(file.getAbsolutePath()));
            if (workspaceFile != null) {
                workspaceFile.refreshLocal(IResource.DEPTH_ZERO, null);
            }
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }
}
