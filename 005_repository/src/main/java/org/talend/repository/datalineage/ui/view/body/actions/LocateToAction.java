/*
 * Opens, or brings forward, the editor of the job that owns the selected lineage element, and for
 * component nodes selects the matching node there. calcEnable accepts only job or node elements
 * and builds the action label from them. run works from the model cached by init. It looks for an
 * open editor whose process id and version match the job item. If there is none, it asks whether
 * to open one through the job or joblet provider service. It then matches the node by unique name.
 */
package org.talend.repository.datalineage.ui.view.body.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.PluginChecker;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.IJobProviderService;
import org.talend.core.ui.IJobletProviderService;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;

public class LocateToAction extends AbstractBodyAction {

    public final static String ID = "org.talend.repository.datalineage.ui.view.body.actions.LocateToAction"; //$NON-NLS-1$

    public LocateToAction(ImpactAnalysisView viewPart) {
        super(viewPart);
        setId(ID);
        setImageDescriptor(ImageProvider.getImageDesc(EImage.FIND_ICON));
    }

    /**
     * Label is "Open <type> (<title>)" for a job and "Locate to <type> (<uniqueName>)" for a node;
     * e.g. type T and unique name N give "Locate to T (N)".
     */
    @Override
    public boolean calcEnable() {
        DataElement model = getSelectDataElement();
        // Any other element, null included, disables the action and leaves the previous label text
        // untouched.
        if (!(model instanceof JobDataElement) && !(model instanceof NodeDataElement)) {
            return false;
        }
        StringBuffer sb = new StringBuffer();
        NodeDataElement nodeElement = getNodeElement(model);
        String typeString = null;
        String addition = null;
        // The job test comes first; a model that passed the guard and is not a job is a
        // NodeDataElement, so nodeElement is then itself and never null.
        if (model instanceof JobDataElement) {
            sb.append("Open"); //$NON-NLS-1$
            JobDataElement jobElement = (JobDataElement) model;
            typeString = jobElement.getTypeString();
            addition = jobElement.getTitle();
        } else if (nodeElement != null) {
            sb.append("Locate to"); //$NON-NLS-1$
            typeString = nodeElement.getTypeString();
            addition = nodeElement.getUniqueName();
        }
        sb.append(" "); //$NON-NLS-1$
        if (typeString != null) {
            sb.append(typeString);
            sb.append(" "); //$NON-NLS-1$
        }
        if (addition != null) {
            sb.append("("); //$NON-NLS-1$
            sb.append(addition);
            sb.append(")"); //$NON-NLS-1$
        }

        setText(sb.toString());
        return true;
    }

    /**
     * Walks up the parent chain until a NodeDataElement is found; returns null when the root is
     * passed without one, e.g. for a job element with no node above it.
     */
    public NodeDataElement getNodeElement(DataElement model) {
        if (model != null) {
            if (model instanceof NodeDataElement) {
                return (NodeDataElement) model;
            }
            return getNodeElement(model.getParent());
        }
        return null;
    }

    @Override
    public void run() {
        // A null model means init found the action disabled or nothing selected.
        if (getModel() == null) {
            return;
        }
        Item jobItem = (Item) getModel().getJobItem();
        if (jobItem == null) {
            return;
        }

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        IWorkbenchPage activePage = window.getActivePage();
        if (activePage == null) {
            return;
        }

        // Only editors already open for the same id and version are reused; any other editor leads
        // to the prompt below.
        AbstractMultiPageTalendEditor jobEditor = findJobEditor(jobItem);
        if (jobEditor == null) {
            // Declining, or an item type neither branch handles, leaves jobEditor null, so the
            // method stops at the check after this block.
            boolean open = MessageDialog.openQuestion(getViewPart().getViewSite().getShell(), "Open", //$NON-NLS-1$
                    "Do you want to open the job first?"); //$NON-NLS-1$
            if (open) {
                try {
                    if (jobItem instanceof ProcessItem) {
                        IJobProviderService jobService = IJobProviderService.get();
                        if (jobService != null) {
                            // The provider's return value is cast via Object because its declared
                            // type is not the editor class; a result of another type would throw
                            // here and be logged below.
                            jobEditor = (AbstractMultiPageTalendEditor) (Object) jobService
                                    .openJobItem((ProcessItem) jobItem);
                        }
                    } else if (jobItem instanceof JobletProcessItem) {
                        // Joblet items open only when the joblet plugin is loaded; otherwise
                        // nothing opens and run ends quietly.
                        if (PluginChecker.isJobLetPluginLoaded()) {
                            IJobletProviderService service = IJobletProviderService.get();
                            if (service != null) {
                                jobEditor = (AbstractMultiPageTalendEditor) (Object) service
                                        .openJobletItem((JobletProcessItem) jobItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while opening is logged, jobEditor stays null and run returns
                    // without locating a node.
                    ExceptionHandler.process(e);
                }
            }
        } else {
            // An existing editor is only brought to the top; it is not reopened.
            activePage.bringToTop(jobEditor);
        }
        if (jobEditor == null) {
            return;
        }

        // For a job element with no node ancestor the work ends once the editor is open or on top.
        NodeDataElement nodeElement = getNodeElement(getModel());
        if (nodeElement == null) {
            return;
        }
        IProcess process = jobEditor.getProcess();
        if (process == null) {
            return;
        }
        String uniqueName = nodeElement.getUniqueName();
        // The first graphical node whose unique name equals the element's is selected; if none
        // match, nothing is selected.
        for (INode node : process.getGraphicalNodes()) {
            if (node.getUniqueName().equals(uniqueName)) {
                jobEditor.selectNode((Node) node);
                break;
            }
        }
    }

    /**
     * Scans the active page's editor references and returns the first Talend multi-page editor
     * whose process id and version both equal the item property's. This keeps an editor open on
     * another version of the same job from being picked.
     */
    private AbstractMultiPageTalendEditor findJobEditor(Item jobItem) {
        if (jobItem == null) {
            return null;
        }
        // run has already checked that a window and page exist before it calls this.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorReference[] editorParts = page.getEditorReferences();
        for (IEditorReference reference : editorParts) {
            // With false, references to editors not yet restored give null, and those are skipped
            // by the instanceof test.
            IEditorPart editor = reference.getEditor(false);
            if ((Object) editor instanceof AbstractMultiPageTalendEditor) {
                AbstractMultiPageTalendEditor mpte = (AbstractMultiPageTalendEditor) (Object) editor;
                IProcess process = mpte.getProcess();
                Property property = jobItem.getProperty();
                if ((process != null) && (property != null)) {
                    if (process.getId().equals(property.getId()) && process.getVersion().equals(property.getVersion())) {
                        return mpte;
                    }
                }
            }
        }
        return null;
    }

}
