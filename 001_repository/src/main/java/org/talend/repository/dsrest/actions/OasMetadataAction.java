/*
 * Decides whether the REST API metadata wizard may open on the current selection, then opens it.
 * The wizard mode comes from the registration data given to setInitializationData and is CREATION
 * when none is given. init enables the action only for a single selected node that accepts
 * approves for that mode. doRun then builds the wizard with that node, the mode and the labels of
 * every REST API definition in the project, and shows it in a modal dialog.
 */
package org.talend.repository.dsrest.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.dsrest.catalog.CatalogFolderSupport;
import org.talend.repository.dsrest.node.ActionFilterDelegateDesigner;
import org.talend.repository.dsrest.node.ActionFilterDelegateFile;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.ui.wizards.oas.EWizardMode;
import org.talend.repository.dsrest.ui.wizards.oas.WizardOasSimpleFileAndList;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

/**
 * Opens the REST API metadata wizard on the selected node, in the mode given by the registration
 * ("class:MODE"): CREATION on a folder of REST API definitions outside the Catalog tree, UPDATE_PROPERTIES on a
 * definition, UPDATE_API on a definition that came from a file or from the API Designer.
 */
public class OasMetadataAction extends AContextualAction implements IExecutableExtension {

    /**
     * Kept when the registration passes no data or data that is not a String.
     */
    private EWizardMode mode = EWizardMode.CREATION;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        if (data instanceof String) {
            // valueOf needs the exact constant name: "UPDATE_API" works, "update_api" throws
            // IllegalArgumentException out of this method.
            mode = EWizardMode.valueOf((String) data);
        }
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // With no element or several selected, first stays null, the instanceof test fails and the
        // action is disabled.
        Object first = selection.size() == 1 ? selection.getFirstElement() : null;
        setEnabled(first instanceof RepositoryNode && accepts((RepositoryNode) first));
    }

    private boolean accepts(RepositoryNode node) {
        // Creation needs a system or plain folder of the REST API definition type; an item node is
        // refused.
        if (mode == EWizardMode.CREATION) {
            // the folders of the Catalog tree hold the contracts its import brings
            return (node.getType() == ENodeType.SYSTEM_FOLDER || node.getType() == ENodeType.SIMPLE_FOLDER)
                    && RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.equals(node.getContentType())
                    && !CatalogFolderSupport.isCatalogTreeNode(node);
        }
        // The update modes work only on a repository element of the REST API definition type,
        // never on a folder or another item type.
        if (node.getType() != ENodeType.REPOSITORY_ELEMENT
                || !RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.equals(node.getObjectType())) {
            return false;
        }
        // UPDATE_PROPERTIES takes any such element, and the other modes need the file filter or
        // the designer filter to accept it. Both filters get null as their second argument.
        return mode == EWizardMode.UPDATE_PROPERTIES || new ActionFilterDelegateFile().testAttribute(node, null)
                || new ActionFilterDelegateDesigner().testAttribute(node, null);
    }

    @Override
    protected void doRun() {
        // The cast holds because init enabled the action only when the single selected element is
        // a RepositoryNode.
        RepositoryNode node = (RepositoryNode) getCurrentRepositoryNode();
        // The second argument is true only in CREATION mode, and the same node is given in every
        // mode.
        WizardOasSimpleFileAndList wizard = new WizardOasSimpleFileAndList(null, mode == EWizardMode.CREATION, node,
                getExistingNames(), mode);
        // open blocks until the dialog closes. Display.getCurrent() is non-null only on the UI
        // thread, where the action runs.
        new WizardDialog(Display.getCurrent().getActiveShell(), wizard).open();
    }

    /**
     * The labels of the REST API definitions of the project.
     */
    private static String[] getExistingNames() {
        // Labels are added in the order the factory returns them, and duplicates are kept.
        List<String> names = new ArrayList<>();
        try {
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance()
                    .getAll(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST)) {
                names.add(object.getLabel());
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return names.toArray(new String[0]);
    }
}
