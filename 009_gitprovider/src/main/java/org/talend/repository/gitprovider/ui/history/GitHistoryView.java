/*
 * Hosts the Git history display, but only when the project is in Git mode; otherwise no composite
 * is built and the view stays empty. It picks one of two history composites from the navigator
 * service's legacy flag and fills the parent horizontally with it. Selection changes reach only
 * the newer composite, while refresh forwards to whichever composite exists.
 */
package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.internal.ui.history.GenericHistoryView;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.services.IGITProviderService;

public class GitHistoryView extends GenericHistoryView {

    public static final String ID = "org.talend.repository.gitprovider.ui.history.gitHistoryView"; //$NON-NLS-1$

    /**
     * Set only in legacy mode; after createPartControl at most one of old and composite is
     * non-null.
     */
    public ProcessGitHistoryCompositeForProject old;

    public GitHistoryComposite composite;

    @Override
    public void createPartControl(Composite parent) {
        IGITProviderService service = IGITProviderService.get();
        if (service.isProjectInGitMode()) {
            parent.setLayout(new FillLayout(SWT.HORIZONTAL));
            if(IGITNavigatorService.get().isLegacyMode()){
            old = new ProcessGitHistoryCompositeForProject(parent, this.getViewSite(), 0);
            }else{
                composite = new GitHistoryComposite(parent, this.getViewSite());
            }
        }
    }

    /**
     * Outside Git mode, or in legacy mode, composite is null and the selection is ignored.
     */
    public void inputChange(final ISelection selection) {
        if (composite != null) {
            composite.inputChange(selection);
        }
    }

    @Override
    public void setFocus() {
        if (this.getCurrentPage() != null) {
            this.getCurrentPage().setFocus();
        }
    }

    /**
     * Refreshes without a reset.
     */
    public void refresh() {
        this.refresh(false);
    }

    /**
     * Each check guards a composite that may never have been created, so calling this before
     * createPartControl or outside Git mode does nothing.
     */
    public void refresh(boolean reset) {
        if (this.composite != null) {
            this.composite.refresh(reset);
        }
        if (this.old != null) {
            this.old.refresh();
        }
    }

    @Override
    public void dispose() {
    }
}
