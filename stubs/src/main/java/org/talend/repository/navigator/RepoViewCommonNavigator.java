// Stand-in for the host's repository view: the real common navigator of the workbench (view
// org.talend.repository.cnf.view), its viewer bound in plugin.xml to the host's repository content and action provider
// and to the parts' contents and action providers; the input is the root above the project node. The view's text over
// the tree names the project and branch of the logon. Over the tree of a git project stands the git part's branch bar
// (its navigator service), or in the legacy mode its branch combo (its content service) showing the provider's caption.
// The view follows the repository factory: once an item is created, saved, renamed, moved or deleted, the tree is read
// again on the UI thread. A double click on an item opens it: with the registered
// action whose item class for a double click is the item's, a job in the job editor.
package org.talend.repository.navigator;

import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.repository.ui.actions.metadata.AbstractCreateAction;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.IJobProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.repository.viewer.action.RepoNodeActionProvider;

public class RepoViewCommonNavigator extends CommonNavigator implements IRepositoryView {

    public static final String VIEW_ID = "org.talend.repository.cnf.view"; //$NON-NLS-1$

    private boolean branchCombo;

    private final AtomicBoolean reloadPending = new AtomicBoolean();

    /**
     * Any change of the repository but a lock's reads the tree again: after the UI's step that made it; before a thread
     * that made it outside a work unit goes on (it would read the repository at the same time); else once the factory's
     * work is done.
     */
    private final PropertyChangeListener repositoryListener = event -> {
        if ("lock".equals(event.getPropertyName()) || "unlock".equals(event.getPropertyName())) { //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (Display.getCurrent() == null && !ProxyRepositoryFactory.getInstance().isRepositoryBusy()) {
            display.syncExec(this::reload);
        } else if (reloadPending.compareAndSet(false, true)) {
            display.asyncExec(this::reload);
        }
    };

    @Override
    public void createPartControl(Composite parent) {
        IGITProviderService git = IGITProviderService.get();
        IGITNavigatorService navigator = IGITNavigatorService.get();
        boolean gitBar = ProjectManager.getInstance().getCurrentProject() != null && git != null && navigator != null
                && git.isProjectInGitMode();
        if (gitBar) {
            GridLayoutFactory.fillDefaults().spacing(0, 2).applyTo(parent);
            Composite bar = new Composite(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(bar);
            bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            branchCombo = navigator.isLegacyMode();
            if (branchCombo) {
                GlobalServiceRegister.getDefault().getService(IGitContentService.class).createDropdownCombo(bar);
            } else {
                navigator.createGitNavigator(bar, getViewSite().getId());
            }
        }
        super.createPartControl(parent);
        if (gitBar) {
            getCommonViewer().getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        getCommonViewer().expandToLevel(2);
        RepositoryManagerHelper.setRepositoryView(this);
        refreshContentDescription();
        ProxyRepositoryFactory.getInstance().addPropertyChangeListener(repositoryListener);
    }

    /** Reads the tree again once the repository factory is not busy, the nodes shown kept as they are (open, selected). */
    private void reload() {
        if (getCommonViewer() == null || getCommonViewer().getControl().isDisposed()) {
            return;
        }
        if (ProxyRepositoryFactory.getInstance().isRepositoryBusy()) {
            Display.getCurrent().timerExec(200, this::reload);
            return;
        }
        reloadPending.set(false);
        ProjectRepositoryNode.getInstance().reload();
        getCommonViewer().refresh();
    }

    /**
     * A double click on an item runs the first registered action enabled on it whose item class for a double click is
     * the item's; on a job it opens the job in the job editor; elsewhere it does what the navigator does.
     */
    @Override
    protected void handleDoubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        Object first = selection.getFirstElement();
        IRepositoryViewObject object = first instanceof RepositoryNode && ((RepositoryNode) first).getType() == ENodeType.REPOSITORY_ELEMENT
                ? ((RepositoryNode) first).getObject()
                : null;
        Item item = object == null || object.getProperty() == null ? null : object.getProperty().getItem();
        if (item == null) {
            super.handleDoubleClick(event);
            return;
        }
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(RepoNodeActionProvider.ACTION_POINT)) {
            Action action = "Action".equals(element.getName()) //$NON-NLS-1$
                    ? RepoNodeActionProvider.createAction(element, getCommonViewer(), selection)
                    : null;
            if (action instanceof AbstractCreateAction && action.isEnabled()) {
                Class<?> itemClass = ((AbstractCreateAction) action).getClassForDoubleClick();
                if (itemClass != null && itemClass.isInstance(item)) {
                    action.run();
                    return;
                }
            }
        }
        if (item instanceof ProcessItem && object.getRepositoryObjectType() == ERepositoryObjectType.PROCESS
                && IJobProviderService.get() != null) {
            IJobProviderService.get().openJobItem((ProcessItem) item);
        }
    }

    @Override
    protected Object getInitialInput() {
        return new TalendRepositoryRoot();
    }

    @Override
    public StructuredViewer getViewer() {
        return getCommonViewer();
    }

    /** Reads the repository again and shows it. */
    @Override
    public void refresh() {
        ProjectRepositoryNode.getInstance().cleanup();
        getCommonViewer().setInput(getInitialInput());
        getCommonViewer().expandToLevel(2);
        refreshContentDescription();
    }

    @Override
    public void refreshView() {
        getCommonViewer().refresh();
    }

    @Override
    public void dispose() {
        ProxyRepositoryFactory.getInstance().removePropertyChangeListener(repositoryListener);
        if (RepositoryManagerHelper.findRepositoryView() == this) {
            RepositoryManagerHelper.setRepositoryView(null);
        }
        super.dispose();
    }

    /** "Project (branch)" of the current project. */
    public void refreshContentDescription() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            setContentDescription(""); //$NON-NLS-1$
            return;
        }
        String branch = ProjectManager.getInstance().getMainProjectBranch(project);
        setContentDescription(project.getLabel() + (branch == null ? "" : " (" + branch + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (branchCombo) {
            GlobalServiceRegister.getDefault().getService(IGitContentService.class).configureCombo(
                    ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider().getNavigatorViewDescription());
        }
    }
}
