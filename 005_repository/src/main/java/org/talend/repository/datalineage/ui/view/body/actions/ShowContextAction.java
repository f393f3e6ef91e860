/*
 * Shows a read-only dialog that sets two contexts side by side. On one side is the context item
 * chosen in the view header; on the other are the contexts of the job that owns the selected
 * lineage element. The action is enabled for context and context parameter elements. For a
 * parameter element, run first trims both context managers down to that one parameter, and to its
 * context group when the parent is a group. The dialog opens only if both managers exist. Its two
 * tab folders stay on the same position when either is clicked.
 */
package org.talend.repository.datalineage.ui.view.body.actions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.context.JobContextManager;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.core.ui.context.ContextComposite;
import org.talend.core.ui.editor.command.ContextRemoveParameterCommand;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.datalineage.ContextDataElement;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.ContextParameterDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;

public class ShowContextAction extends AbstractBodyAction {

    public final static String ID = "org.talend.repository.datalineage.ui.tree.action.ShowContextAction"; //$NON-NLS-1$

    public ShowContextAction(ImpactAnalysisView viewPart) {
        super(viewPart);
        setId(ID);
        setImageDescriptor(CoreImageProvider.getImageDesc(ERepositoryObjectType.CONTEXT));
        setText("Show context details"); //$NON-NLS-1$
    }

    /**
     * Context and parameter elements enable the action; anything else falls back to the base
     * class, which returns false.
     */
    @Override
    public boolean calcEnable() {
        DataElement dataElement = getSelectDataElement();
        if (dataElement instanceof ContextDataElement) {
            return true;
        }
        if (dataElement instanceof ContextParameterDataElement) {
            return true;
        }
        return super.calcEnable();
    }

    @Override
    public void run() {
        // The model was cached by init from the current selection.
        DataElement model = getModel();

        // Both managers are built fresh on every run, so the trimming below never carries over to
        // the next run.
        IContextManager repositoryContextManager = getRepositoryContextManager();

        IContextManager jobContextManager = getJobContextManager();

        // A whole context element is shown untrimmed; only a parameter element narrows both sides
        // to that parameter.
        if (!(model instanceof ContextDataElement)) {
            if (model instanceof ContextParameterDataElement) {
                ContextParameterDataElement contextParameterDataElement = (ContextParameterDataElement) model;
                removeUnusedContext(repositoryContextManager, contextParameterDataElement);
                removeUnusedContext(jobContextManager, contextParameterDataElement);
            }
        }

        // The dialog opens only when both sides have a context manager.
        if (repositoryContextManager == null || jobContextManager == null) {
            return;
        }

        ShowContextDetailsDialog dialog = new ShowContextDetailsDialog(getViewPartShell(), repositoryContextManager,
                jobContextManager);
        dialog.open();
    }

    /**
     * Recursive climb to the nearest JobDataElement, the element itself included; needs a non-null
     * start element.
     */
    private JobDataElement getParentJob(DataElement element) {
        if (element instanceof JobDataElement) {
            return (JobDataElement) element;
        }
        DataElement parent = element.getParent();
        if (parent != null) {
            return getParentJob(parent);
        }
        return null;
    }

    /**
     * Same climb as getParentJob, but for the nearest ContextDataElement; its title heads the
     * repository side of the dialog.
     */
    private ContextDataElement getParentContextDataElement(DataElement element) {
        if (element instanceof ContextDataElement) {
            return (ContextDataElement) element;
        }
        DataElement parent = element.getParent();
        if (parent != null) {
            return getParentContextDataElement(parent);
        }
        return null;
    }

    /**
     * Reads the first element of the header item viewer's selection. It accepts an
     * IRepositoryObject, via its property's item, or a bare Item. Only a ContextItem yields a
     * manager; every other case returns null, so run then opens no dialog.
     */
    private IContextManager getRepositoryContextManager() {
        JobContextManager manager = null;
        ISelection selection = getViewPart().getHeader().getItemViewer().getSelection();
        if (selection instanceof IStructuredSelection) {
            Item item = null;
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IRepositoryObject) {
                item = ((IRepositoryObject) element).getProperty().getItem();
            } else if (element instanceof Item) {
                item = (Item) element;
            }
            if (item instanceof ContextItem) {
                ContextItem contextItem = (ContextItem) item;
                manager = new JobContextManager(contextItem.getContext(), contextItem.getDefaultContext());
            }
        }
        return manager;
    }

    /**
     * An IProcess's context groups are copied into a new JobContextManager, so that trimming them
     * leaves the open job whole. A ProcessType, ProcessItem or JobletProcessItem gets a new
     * JobContextManager built from its stored contexts. Any other
     * process value, or no job ancestor, gives null.
     */
    private IContextManager getJobContextManager() {
        IContextManager result = null;

        JobDataElement jobElement = getParentJob(getModel());
        if (jobElement != null) {
            Object process = jobElement.getProcess();
            if (process instanceof IProcess) {
                IContextManager liveManager = ((IProcess) process).getContextManager();
                if (liveManager != null) {
                    result = new JobContextManager();
                    for (IContext context : liveManager.getListContext()) {
                        IContext copy = context.clone();
                        result.getListContext().add(copy);
                        // Comparing by identity picks the clone of the live default, so the copy's
                        // default is one of its own list entries rather than the open job's
                        // object.
                        if (context == liveManager.getDefaultContext()) {
                            result.setDefaultContext(copy);
                        }
                    }
                }
            } else {
                ProcessType processType = null;
                if (process instanceof ProcessType) {
                    processType = (ProcessType) process;
                } else if (process instanceof ProcessItem) {
                    processType = ((ProcessItem) process).getProcess();
                } else if (process instanceof JobletProcessItem) {
                    processType = ((JobletProcessItem) process).getJobletProcess();
                }
                if (processType != null) {
                    result = new JobContextManager(processType.getContext(), processType.getDefaultContext());
                }
            }
        }
        return result;
    }

    /**
     * Narrows a manager to the selected parameter. Each parameter name in the default context
     * except the selected one is gathered and removed by a ContextRemoveParameterCommand. The
     * command is executed directly rather than through a command stack. E.g. default parameters a,
     * b and c with b selected give the removal set {a, c}. A null manager, a manager without a
     * default context or a null element leaves the manager untouched.
     */
    private void removeUnusedContext(IContextManager manager, ContextParameterDataElement contextParameterDataElement) {
        if (manager == null) {
            return;
        }
        if (manager.getDefaultContext() == null) {
            return;
        }
        if (contextParameterDataElement == null) {
            return;
        }

        DataElement parent = contextParameterDataElement.getParent();
        // Under a context group, the context list is reduced to the single context named after
        // that group before parameters are removed.
        if (parent instanceof ContextGroupDataElement) {
            IContext context = manager.getContext(((ContextGroupDataElement) parent).getName());
            manager.getListContext().clear();
            manager.getListContext().add(context);
        }

        Set<String> removedSet = new HashSet<String>();
        // Names are taken from the default context, which is read after the list was replaced.
        for (IContextParameter param : manager.getDefaultContext().getContextParameterList()) {
            if (!param.getName().equals(contextParameterDataElement.getName())) {
                removedSet.add(param.getName());
            }
        }
        Command cmd = new ContextRemoveParameterCommand(manager, removedSet);
        cmd.execute();
    }

    /**
     * ContextComposite whose change callbacks all have empty bodies; the dialog also sets it
     * read-only, so it only displays the managers it is given.
     */
    class ShowContextComposite extends ContextComposite {

        public ShowContextComposite(Composite parent, IContextManager contextManager, boolean isRepositoryContext) {
            super(parent, contextManager, isRepositoryContext);
        }

        @Override
        public void onContextAddParameter(IContextManager contextManager, IContextParameter param) {
            // nothing to do
        }

        @Override
        public void onContextChangeDefault(IContextManager contextManager, IContext newDefault) {
            // nothing to do

        }

        @Override
        public void onContextModify(IContextManager contextManager, IContextParameter param) {
            // nothing to do

        }

        @Override
        public void onContextRemoveParameter(IContextManager contextManager, String paramName) {
            // nothing to do
        }

        @Override
        public void onContextRemoveParameter(IContextManager contextManager, Set<String> paramName, String sourceId) {
            // nothing to do
        }

        @Override
        public void onContextRenameParameter(IContextManager contextManager, String sourceId, String oldName, String newName) {
            // nothing to do
        }

        @Override
        public void onContextRemoveParameter(IContextManager contextManager, String paramName, String sourceId) {
            // nothing to do
        }

        @Override
        public void onContextRemoveParameter(IContextManager contextManager, Set<String> paramName) {
            // nothing to do
        }

        @Override
        public void onContextRenameParameter(IContextManager contextManager, String oldName, String newName) {
            // nothing to do
        }

    }

    /**
     * Modal, resizable and maximisable dialog with a single OK button. A sash holds the repository
     * contexts on the left and the job contexts on the right.
     */
    class ShowContextDetailsDialog extends Dialog {

        private final IContextManager repositoryContextManager;

        private final IContextManager jobContextManager;

        public ShowContextDetailsDialog(Shell parentShell, IContextManager repositoryContextManager,
                IContextManager jobContextManager) {
            super(parentShell);
            this.repositoryContextManager = repositoryContextManager;
            this.jobContextManager = jobContextManager;

            setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setImage(ImageProvider.getImage(ECoreImage.CONTEXT_ICON));
            newShell.setText("Show context details"); //$NON-NLS-1$
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);

            SashForm sachForm = new SashForm(composite, SWT.NONE);
            sachForm.setSashWidth(2);

            // The hints give the sash an initial size of 800 by 250 pixels, which grows with the
            // dialog.
            GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
            layoutData.widthHint = 800;
            layoutData.heightHint = 250;
            sachForm.setLayoutData(layoutData);

            // Creation order fixes the sash layout: the repository side is added first, so it sits
            // on the left.
            ContextComposite repositoryContextComposite = createContextComposite(sachForm, repositoryContextManager,
                    getRepositoryItemInfor());
            ContextComposite jobContextComposite = createContextComposite(sachForm, jobContextManager, getJobInfor());

            final CTabFolder repTableFolder = repositoryContextComposite.getTableFolder();
            final CTabFolder jobTableFolder = jobContextComposite.getTableFolder();

            final ContextComposite refRepositoryComposite = repositoryContextComposite;
            final ContextComposite refJobContextComposite = jobContextComposite;

            // keep the selected context tab of both sides in sync
            repTableFolder.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Tabs are paired by position, not by context name; the other composite is
                    // refreshed so its table shows the newly selected context.
                    int selectionIndex = repTableFolder.getSelectionIndex();
                    jobTableFolder.setSelection(selectionIndex);
                    refJobContextComposite.refresh();
                }
            });
            jobTableFolder.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    int selectionIndex = jobTableFolder.getSelectionIndex();
                    repTableFolder.setSelection(selectionIndex);
                    refRepositoryComposite.refresh();
                }

            });

            return composite;
        }

        /**
         * Builds the repository group title from the context ancestor's title. When an analysis
         * item exists, it appends the item's label and "v" plus its version; e.g. title T, label
         * L, version 1.0 give "T L v1.0".
         */
        private String getRepositoryItemInfor() {
            String repString = getParentContextDataElement(getModel()).getTitle();

            Item analysisItem = (Item) getModel().getAnalysisItem();
            if (analysisItem != null) {
                repString += " "; //$NON-NLS-1$
                String label = analysisItem.getProperty().getLabel();
                repString += label + " v" + analysisItem.getProperty().getVersion(); //$NON-NLS-1$
            }

            return repString;
        }

        /**
         * Builds "<type> <title> <version>" from the job ancestor, with the version string
         * produced without its optional extra part (false flag).
         */
        private String getJobInfor() {
            String jobString = null;

            JobDataElement jobElement = getParentJob(getModel());
            jobString = jobElement.getTypeString();
            jobString += " "; //$NON-NLS-1$

            jobString += jobElement.getTitle();
            jobString += " "; //$NON-NLS-1$
            jobString += jobElement.createVersionString(false);
            return jobString;
        }

        /**
         * Wraps a ContextComposite in a titled group that fills its cell. Whether the model is a
         * parameter element is passed as the composite's third constructor flag on both sides.
         */
        private ContextComposite createContextComposite(Composite parent, IContextManager contextManager, String title) {
            Group group = new Group(parent, SWT.NONE);
            group.setLayout(new GridLayout());
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            group.setLayoutData(gridData);
            group.setText(title);

            ContextComposite contextComposite = new ShowContextComposite(group, contextManager,
                    getModel() instanceof ContextParameterDataElement);
            contextComposite.setLayout(new GridLayout());

            gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.verticalAlignment = GridData.FILL;
            gridData.horizontalAlignment = GridData.FILL;
            contextComposite.setLayoutData(gridData);
            // Read-only is set before the first refresh, so the tables are filled already in that
            // state.
            contextComposite.setReadOnly(true);

            contextComposite.refresh();
            return contextComposite;
        }
    }
}
