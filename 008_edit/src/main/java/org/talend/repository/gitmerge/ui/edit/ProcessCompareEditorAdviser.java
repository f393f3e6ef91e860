/*
 * Turns a process conflict into a compare editor and opens it. getEditorInput loads editor inputs
 * for the self and others version items through the service that handles the item's repository
 * type. It builds a GitCompareConfiguration around a ProcessComparator, with both sides read-only
 * and the local process as the original. createCompareEditorInput then registers both inputs with
 * ids and labels and wraps their loaded processes in a GitCompareEditorInput bound to the
 * conflict. openConflictEditor brings an already open editor for an equal input to the front, or
 * opens a new compare editor and clears its toolbar.
 */
package org.talend.repository.gitmerge.ui.edit;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.IJobletProviderService;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.DesignerCoreService;
import org.talend.designer.core.ICamelDesignerCoreUIService;
import org.talend.designer.core.ICreateMRProcessService;
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.advisers.AbstractCompareEditorAdviser;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.edit.comparator.ProcessComparator;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;

public class ProcessCompareEditorAdviser extends AbstractCompareEditorAdviser {

    @Override
    public ITalendCompareEditorInput getEditorInput(AbstractConflictUIItem conflictUIItem) throws Exception {
        // The self version becomes the left (local) side and the others version the right (remote)
        // side.
        Item localItem = (Item) conflictUIItem.getConflictItem().getSelfVersionItem();
        Item remoteItem = (Item) conflictUIItem.getConflictItem().getOthersVersionItem();

        IEditorInput localInput = null;
        IEditorInput remoteInput = null;
        ERepositoryObjectType itemType = conflictUIItem.getRepObjType();
        // Only PROCESS builds its inputs directly. Every other branch needs its service to be
        // registered, and when it is not, or when the type matches no branch, both inputs stay
        // null.
        if (itemType.equals(ERepositoryObjectType.PROCESS)) {
            localInput = new ProcessEditorInput((ProcessItem) localItem, true, false, true);
            remoteInput = new ProcessEditorInput((ProcessItem) remoteItem, true, false, true);
        } else if (itemType.equals(ERepositoryObjectType.PROCESS_STORM)) {
            boolean isStormProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(
                    ICreateStormProcessService.class);
            if (isStormProcessServiceRegistered) {
                ICreateStormProcessService stromService = (ICreateStormProcessService) GlobalServiceRegister.getDefault()
                        .getService(ICreateStormProcessService.class);
                localInput = stromService.getStromProcessEditorInput((ProcessItem) localItem, true, false, true);
                remoteInput = stromService.getStromProcessEditorInput((ProcessItem) remoteItem, true, false, true);
            }
        } else if (itemType.equals(ERepositoryObjectType.PROCESS_MR)) {
            boolean isMRProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(
                    ICreateMRProcessService.class);
            if (isMRProcessServiceRegistered) {
                ICreateMRProcessService mRService = (ICreateMRProcessService) GlobalServiceRegister.getDefault().getService(
                        ICreateMRProcessService.class);
                localInput = mRService.getMRProcessEditorInput((ProcessItem) localItem, true, false, true);
                remoteInput = mRService.getMRProcessEditorInput((ProcessItem) remoteItem, true, false, true);
            }
        } else if ((itemType.equals(ERepositoryObjectType.JOBLET)) || (itemType.equals(ERepositoryObjectType.SPARK_JOBLET))
                || (itemType.equals(ERepositoryObjectType.SPARK_STREAMING_JOBLET))) {
            boolean jobletRegisted = GlobalServiceRegister.getDefault().isServiceRegistered(IJobletProviderService.class);
            if (jobletRegisted) {
                IJobletProviderService jobletService = (IJobletProviderService) GlobalServiceRegister.getDefault().getService(
                        IJobletProviderService.class);
                // The three joblet types share this branch and require JobletProcessItem items.
                localInput = (JobEditorInput) jobletService.getJobletProcessEditorInput((JobletProcessItem) localItem, true,
                        false, true, null);
                remoteInput = (JobEditorInput) jobletService.getJobletProcessEditorInput((JobletProcessItem) remoteItem, true,
                        false, true, null);
            }
        } else if (itemType.equals(ERepositoryObjectType.TEST_CONTAINER)) {
            ITestContainerProviderService testContainerService = null;
            if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
                testContainerService = (ITestContainerProviderService) GlobalServiceRegister.getDefault().getService(
                        ITestContainerProviderService.class);
                // Each test case input is keyed by the original id the service reports for that
                // item.
                localInput = (JobEditorInput) testContainerService.createTestCaseEditorInput((ProcessItem) localItem, true,
                        testContainerService.getOriginalID(localItem), null, false, true);
                remoteInput = (JobEditorInput) testContainerService.createTestCaseEditorInput((ProcessItem) remoteItem, true,
                        testContainerService.getOriginalID(remoteItem), null, false, true);
            }
        }

        else if (itemType.equals(ERepositoryObjectType.PROCESS_ROUTE)
                || itemType.equals(ERepositoryObjectType.PROCESS_ROUTELET)) {
            if (GlobalServiceRegister.getDefault().isServiceRegistered(ICamelDesignerCoreUIService.class)) {
                ICamelDesignerCoreUIService camelDesignerCoreUIService = (ICamelDesignerCoreUIService) GlobalServiceRegister
                        .getDefault().getService(ICamelDesignerCoreUIService.class);
                localInput = (JobEditorInput) camelDesignerCoreUIService.getRouteEditorInput((ProcessItem) localItem, true,
                        false);
                remoteInput = (JobEditorInput) camelDesignerCoreUIService.getRouteEditorInput((ProcessItem) remoteItem,
                        true, false);
            }
        }

        // The comparator is built from the conflict item; the local process is loaded from the
        // local item by the designer core service and stored as the original process.
        ProcessComparator comparator = new ProcessComparator(conflictUIItem);
        DesignerCoreService service = (DesignerCoreService) CorePlugin.getDefault().getDesignerCoreService();
        IProcess localProcess = service.getProcessFromItem(localItem);

        GitCompareConfiguration configuration = new GitCompareConfiguration(comparator);
        configuration.setOriginalProcess((IProcess2) localProcess);
        // Both sides start read-only; GitCompareEditorInput.prepareInput later sets the left side
        // from the conflict item's canEditSelfVersion.
        configuration.setLeftEditable(false);
        configuration.setRightEditable(false);
        // Ids are the side name plus the property id, such as "LEFT" followed by the id. Labels
        // join label and version with an underscore, so label myJob with version 0.1 gives
        // "myJob_0.1" inside the localized message.
        return createCompareEditorInput(conflictUIItem, configuration, MergeViewerSide.LEFT.name()
                + localItem.getProperty().getId(), Messages.getString("ProcessCompareEditorAdviser.local.label", localItem
                .getProperty().getLabel()
                + "_" + localItem.getProperty().getVersion()), localInput, MergeViewerSide.RIGHT.name()
                + remoteItem.getProperty().getId(), Messages.getString("ProcessCompareEditorAdviser.remote.label", remoteItem
                .getProperty().getLabel()
                + "_" + remoteItem.getProperty().getVersion()), remoteInput);
    }

    /**
     * The compare input of two job editor inputs: the left (local) one and the right one, each kept in the configuration
     * under its id and shown under its label. The conflict item may be null (a compare that is no git conflict).
     */
    public GitCompareEditorInput createCompareEditorInput(AbstractConflictUIItem conflictUIItem,
            GitCompareConfiguration configuration, String leftId, String leftLabel, IEditorInput localInput, String rightId,
            String rightLabel, IEditorInput remoteInput) {
        // Each editor input is stored in the configuration under its id; the processes being
        // compared are taken from each input's loaded process.
        configuration.setContentInput(leftId, localInput);
        configuration.setLeftLabel(leftLabel);
        configuration.setContentInput(rightId, remoteInput);
        configuration.setRightLabel(rightLabel);

        GitCompareEditorInput input = new GitCompareEditorInput(configuration, ((JobEditorInput) localInput)
                .getLoadedProcess(), ((JobEditorInput) remoteInput).getLoadedProcess());
        // The item is set right after construction, before the editor runs prepareInput, which
        // reads it.
        input.setConflictUIItem(conflictUIItem);
        return input;
    }

    @Override
    public ITalendCompareEditorInput openConflictEditor(ITalendCompareEditorInput editorInput) throws Exception {
        if (editorInput == null) {
            return null;
        }
        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart editorPart = workbenchPage.findEditor(editorInput);
        if (editorPart != null) {
            editorInput.releaseResources();
            workbenchPage.bringToTop(editorPart);
            return (ITalendCompareEditorInput) editorPart.getEditorInput();
        } else {
            CompareUI.openCompareEditor((CompareEditorInput) editorInput);

            // clear the toolbar contributions of the opened compare editor
            editorPart = workbenchPage.findEditor(editorInput);
            IEditorSite editorSite = editorPart.getEditorSite();
            if (editorSite != null) {
                // Clears the contributor's active editor, removes every toolbar item, and forces a
                // refresh with update(true).
                editorSite.getActionBarContributor().setActiveEditor(null);
                editorSite.getActionBars().getToolBarManager().removeAll();
                editorSite.getActionBars().getToolBarManager().update(true);
            }
            return editorInput;
        }
    }

    @Override
    public ITalendCompareEditorInput openConflictEditor(AbstractConflictUIItem conflictUIItem) throws Exception {
        // A freshly built input is passed on; if an editor for the same conflict is already open,
        // that editor's input is returned instead.
        ITalendCompareEditorInput editorInput = getEditorInput(conflictUIItem);
        return openConflictEditor(editorInput);
    }

    @Override
    public boolean canEdit(AbstractConflictUIItem uiItem) {
        // Every conflict item is reported editable.
        return true;
    }
}
