/*
 * Enables itself only when one folder node of the streaming job type is selected, the folder is
 * outside the recycle bin and the user may write to the project. When run, it turns the selection
 * into a folder path relative to the streaming jobs' top folder and hands that path to
 * NewStreamingJobWizard in a dialog. If the dialog ends with OK inside a running workbench, it
 * opens the wizard's process in the streaming editor through IStormProcessService. The enabled
 * state comes from the selection given to init, while getPath reads getSelection() when the action
 * runs.
 */
package org.talend.repository.streaming.actions;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.image.OverlayImageProvider;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IStormProcessService;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.streaming.wizards.NewStreamingJobWizard;

/**
 * Creates a streaming job in the selected folder of the streaming jobs (the top folder when the action runs with
 * the default path): opens NewStreamingJobWizard, then the new job's editor.
 */
public class CreateStreamingJobAction extends org.talend.repository.ui.actions.AContextualAction {

    public CreateStreamingJobAction() {
        super();
        setText(Messages.getString("CreateStreamingJob.action.createBigDataStreamingJob")); //$NON-NLS-1$
        setToolTipText(Messages.getString("CreateStreamingJob.action.createBigDataStreamingJob.tooltips")); //$NON-NLS-1$
        // The generic streaming job icon with the "new" overlay on top of it.
        setImageDescriptor(OverlayImageProvider
                .getImageWithNew(ImageProvider.getImage(EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON)));
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // Read-only users, a null selection, several selected elements or an element that is not a
        // RepositoryNode disable the action here. The short-circuit && keeps the cast below from
        // ever seeing such an element.
        boolean canWork = !ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject() && selection != null
                && selection.size() == 1 && selection.getFirstElement() instanceof RepositoryNode;
        if (canWork) {
            RepositoryNode node = (RepositoryNode) selection.getFirstElement();
            ENodeType type = node.getType();
            // Only system or plain folders qualify, so job elements are excluded, and so are
            // folders in the recycle bin. The content type must be the streaming job type, so
            // folders of other trees, such as standard job designs, leave the action disabled.
            canWork = (type == ENodeType.SYSTEM_FOLDER || type == ENodeType.SIMPLE_FOLDER) && !node.isBin()
                    && StreamingProcessRepositoryObjectType.streamingProcessType
                            .equals(node.getProperties(EProperties.CONTENT_TYPE));
        }
        setEnabled(canWork);
    }

    /** The folder of the new job: the selected folder under the top folder of streaming jobs, or the top folder. */
    protected IPath getPath() {
        // With the default path the job goes into the top folder, whatever is selected.
        if (isUseDefaultPath()) {
            return Path.EMPTY;
        }
        // A selection that is not structured yields null, which fails the instanceof test below
        // and falls through to the empty path.
        Object selected = getSelection() instanceof IStructuredSelection ? ((IStructuredSelection) getSelection()).getFirstElement()
                : null;
        // Only a user folder gives a sub-path. A system folder, or a selection that is not a
        // folder, maps to the empty path, which is the top folder.
        if (selected instanceof RepositoryNode && ((RepositoryNode) selected).getType() == ENodeType.SIMPLE_FOLDER) {
            String folder = ((RepositoryNode) selected).getRepositoryPath();
            String top = ERepositoryObjectType.getFolderName(StreamingProcessRepositoryObjectType.streamingProcessType);
            // The top folder name is cut off the front so the path is relative to the streaming
            // jobs. For example, with a top name of "T" and a repository path of "T/a/b", the
            // result is "/a/b". A path that does not start with the top name is kept whole.
            return new Path(folder.startsWith(top) ? folder.substring(top.length()) : folder);
        }
        return Path.EMPTY;
    }

    @Override
    protected void doRun() {
        NewStreamingJobWizard wizard = new NewStreamingJobWizard(getPath());
        // Display.getCurrent() is null off the UI thread, and the dialog then gets a null parent
        // shell.
        Shell shell = Display.getCurrent() != null ? Display.getCurrent().getActiveShell() : null;
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // On cancel, or when no workbench is running, no editor is opened.
        if (dialog.open() == Window.OK && PlatformUI.isWorkbenchRunning()) {
            // The service is used without a null check, so it must be registered whenever the
            // dialog ends with OK.
            IStormProcessService service = GlobalServiceRegister.getDefault().getService(IStormProcessService.class);
            try {
                service.openStormEditor(wizard.getProcess());
            } catch (PersistenceException | org.eclipse.ui.PartInitException e) {
                // Failures to load the job or to open the editor are reported through the common
                // handler rather than thrown out of the action.
                ExceptionHandler.process(e);
            }
        }
    }
}
