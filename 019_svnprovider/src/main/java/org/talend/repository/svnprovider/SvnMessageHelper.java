/*
 * Singleton MessageHelper that yields null for create, create-folder and save messages when
 * SvnAddFilter rejects the item or folder, and otherwise returns the message built by the parent
 * class.
 */
package org.talend.repository.svnprovider;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.remoteprovider.MessageHelper;

public class SvnMessageHelper extends MessageHelper {

    /**
     * The only instance, since the constructor is private.
     */
    public static final SvnMessageHelper INSTANCE = new SvnMessageHelper();

    public static final String SVNLOG_FOLDER = ".svnlog"; //$NON-NLS-1$

    private SvnMessageHelper() {
        super();
    }

    @Override
    public String getCreateMsg(Project project, Item item, IPath path) {
        if (!SvnAddFilter.INSTANCE.accept(item)) {
            return null;
        }
        return super.getCreateMsg(project, item, path);
    }

    @Override
    public String getCreateFolderMsg(Project project, ERepositoryObjectType type, IPath path, String label) {
        // Folders have no Item, so the filter is checked against a project-relative path built
        // from the type, parent path and label.
        if (!SvnAddFilter.INSTANCE.accept(getProjectRelativePath(type, path, label))) {
            return null;
        }
        return super.getCreateFolderMsg(project, type, path, label);
    }

    @Override
    public String getSaveMsg(Project project, Item item) {
        if (!SvnAddFilter.INSTANCE.accept(item)) {
            return null;
        }
        return super.getSaveMsg(project, item);
    }

}
