package org.talend.repository.remoteprovider.ui.dialog.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;

/**
 * Labels of the items of a project taken out of the repository. An item file gets the icon of its type, read from
 * the .properties file beside it.
 */
public class RepositorySelectionTreeLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
        if (element instanceof File) {
            return getImage(((File) element).getPath());
        }
        return super.getImage(element);
    }

    /**
     * The icon of the type of the item whose file is at path, or null when its properties cannot be read.
     */
    public Image getImage(String path) {
        IPath fullPath = getFullPath(path);
        if (fullPath == null || !fullPath.toFile().isFile()) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(fullPath.toFile())) {
            Resource resource = new XMIResourceImpl(URI.createFileURI(fullPath.toString()));
            resource.load(inputStream, null);
            Property property = (Property) EcoreUtil.getObjectByType(resource.getContents(),
                    PropertiesPackage.eINSTANCE.getProperty());
            if (property == null || property.getItem() == null) {
                return null;
            }
            return CoreImageProvider.getImage(ERepositoryObjectType.getItemType(property.getItem()));
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return null;
        }
    }

    /**
     * The .properties file of the item whose file is at filePath: "process/job_0.1.item" gives
     * "process/job_0.1.properties".
     */
    protected IPath getFullPath(String filePath) {
        return new Path(filePath).removeFileExtension().addFileExtension("properties"); //$NON-NLS-1$
    }
}
