package org.talend.repository.datalineage.ui.view.xml;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.wizards.datatransfer.FileSystemExportOperation;

/**
 * File system export operation used to copy the generated XML file to its destination.
 */
public class GenerateXMLOperation extends FileSystemExportOperation {

    /**
     * @param res
     * @param destinationPath
     * @param overwriteImplementor
     */
    public GenerateXMLOperation(IResource res, String destinationPath, IOverwriteQuery overwriteImplementor) {
        // The destination is a directory; the exported file keeps the resource's own name, so the
        // caller must name the resource after the file it wants.
        super(res, destinationPath, overwriteImplementor);
    }

}
