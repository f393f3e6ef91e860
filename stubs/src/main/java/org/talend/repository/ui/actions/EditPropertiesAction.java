// Stand-in for the host's Edit properties action of the repository view (id org.talend.repository.actions.editproperties):
// on one item it opens the properties wizard that the item's type registers on org.talend.core.repository.properties_wizard
// (wizard: type, the name of a repository type; class, a wizard made with the item's view object, its folder and true for
// its last version), then refreshes the view. Here it shows on the types that register a wizard.
package org.talend.repository.ui.actions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;

public class EditPropertiesAction extends AContextualAction {

    public static final String WIZARD_POINT = "org.talend.core.repository.properties_wizard"; //$NON-NLS-1$

    public EditPropertiesAction() {
        setText("Edit properties"); //$NON-NLS-1$
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        setEnabled(wizardOf(selectedObject(selection)) != null && !ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject());
    }

    private static IRepositoryViewObject selectedObject(ISelection selection) {
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1
                && ((IStructuredSelection) selection).getFirstElement() instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) ((IStructuredSelection) selection).getFirstElement();
            return node.getType() == ENodeType.REPOSITORY_ELEMENT ? node.getObject() : null;
        }
        return null;
    }

    /** The registration of the properties wizard of the object's type, or null. */
    private static IConfigurationElement wizardOf(IRepositoryViewObject object) {
        if (object == null) {
            return null;
        }
        for (IConfigurationElement e : host.Registry.get().getConfigurationElementsFor(WIZARD_POINT)) {
            if (ERepositoryObjectType.valueOf(e.getAttribute("type")).equals(object.getRepositoryObjectType())) { //$NON-NLS-1$
                return e;
            }
        }
        return null;
    }

    @Override
    protected void doRun() {
        IRepositoryViewObject object = selectedObject(getSelection());
        IConfigurationElement element = wizardOf(object);
        if (element == null) {
            return;
        }
        try {
            IWizard wizard = (IWizard) Platform.getBundle(element.getContributor().getName()).loadClass(element.getAttribute("class")) //$NON-NLS-1$
                    .getConstructor(IRepositoryViewObject.class, IPath.class, boolean.class)
                    .newInstance(object, new Path(object.getPath() == null ? "" : object.getPath()), true); //$NON-NLS-1$
            WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
            if (dialog.open() == Window.OK && RepositoryManagerHelper.findRepositoryView() != null) {
                RepositoryManagerHelper.findRepositoryView().refresh();
            }
        } catch (ReflectiveOperationException e) {
            ExceptionHandler.process(e);
        }
    }
}
