// Stand-in for the host's repository view: the real common navigator of the workbench (view
// org.talend.repository.cnf.view), its viewer bound in plugin.xml to the host's repository content and action provider
// and to the parts' contents and action providers; the input is the root above the project node. The view's text over
// the tree names the project and branch of the logon. Over the tree of a git project stands the git part's branch bar
// (its navigator service), or in the legacy mode its branch combo (its content service) showing the provider's caption.
package org.talend.repository.navigator;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.ui.views.IRepositoryView;

public class RepoViewCommonNavigator extends CommonNavigator implements IRepositoryView {

    public static final String VIEW_ID = "org.talend.repository.cnf.view"; //$NON-NLS-1$

    private boolean branchCombo;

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
