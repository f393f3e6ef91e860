/*
 * Labels repository items shown by ItemsContextProvider and builds their tooltips. View objects
 * and repository objects are unwrapped to their item. An item's text is its folder path joined
 * with its label and version, in the operating system's path form. The tooltip adds DataHelper's
 * details and, for an item from a project other than the current one, that project's label.
 */
package org.talend.repository.datalineage.ui.view.provider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.service.ITransformService;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.repository.ProjectManager;

public class ItemsLableProvider extends LabelProvider implements IToolTipTextProvider {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.BaseLabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IRepositoryViewObject) {
            return getText(((IRepositoryViewObject) element).getProperty().getItem());
        } else if (element instanceof IRepositoryObject) {
            return getText(((IRepositoryObject) element).getProperty().getItem());
        } else if (element instanceof Item) {
            Item item = (Item) element;
            StringBuffer text = new StringBuffer();
            IPath tmpPath = new Path(""); //$NON-NLS-1$

            // The state path is appended only when it is non-empty, so an item at the root shows
            // just its label and version.
            String path = item.getState().getPath();
            if (path != null && !"".equals(path)) { //$NON-NLS-1$
                tmpPath = tmpPath.append(path);
            }
            Property property = item.getProperty();
            String version = property.getVersion();
            // Transform items drop the version from their text.
            if (ITransformService.get() != null && ITransformService.get().isTransformItem(item)) {
                version = "";
            }
            // Label and version form the last segment; for example, path "sub/dir", label "job1"
            // and version "0.1" give "sub/dir/job1 0.1", and toOSString below uses backslashes on
            // Windows.
            tmpPath = tmpPath.append(property.getLabel() + " " + version); //$NON-NLS-1$

            text.append(tmpPath.toOSString());
            return text.toString();
        }
        return super.getText(element);
    }

    @Override
    public String getToolTipText(Object element) {
        // Only IRepositoryObject is unwrapped here, unlike getText, so a view object that is not
        // also an IRepositoryObject gets a null tooltip.
        if (element instanceof IRepositoryObject) {
            return getToolTipText(((IRepositoryObject) element).getProperty().getItem());
        } else if (element instanceof Item) {
            StringBuffer text = new StringBuffer();
            // The tooltip starts with the same text as the label, then DataHelper's details on a
            // new line.
            text.append(getText(element));
            text.append("\n");
            text.append(DataHelper.getToolTipText(element));
            ProjectManager instance = ProjectManager.getInstance();
            Project project = instance.getProject(((Item) element));
            org.talend.core.model.general.Project currentProject = instance.getCurrentProject();
            // The reference line is added only when both projects are known and the item's project
            // differs from the current project's EMF project, giving for example "Reference
            // Project: shared".
            if (project != null && currentProject != null && !project.equals(currentProject.getEmfProject())) {
                text.append("\n");
                text.append("Reference Project"); //$NON-NLS-1$
                text.append(":");
                text.append(" ");
                text.append(project.getLabel());
            }
            return text.toString();
        }
        return null;
    }

}
