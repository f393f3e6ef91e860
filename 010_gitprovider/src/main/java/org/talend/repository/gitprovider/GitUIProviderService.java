/*
 * Exposes the Git history composite to callers that only know the IDynamicProperty and
 * IGitUIProviderService interfaces. One method creates the composite inside a job settings view,
 * one tests whether a property is that composite, and one reads its current selection.
 */
package org.talend.repository.gitprovider;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.designer.core.ui.views.jobsettings.JobSettingsView;
import org.talend.repository.gitprovider.ui.history.ProcessGitHistoryComposite;

public class GitUIProviderService implements IGitUIProviderService {

    @Override
    public boolean isGitHistoryComposite(IDynamicProperty dp) {
        // The instanceof test already yields false for null, so a null property returns false.
        if (dp != null && dp instanceof ProcessGitHistoryComposite) {
            return true;
        }
        return false;
    }

    @Override
    public ISelection getGitHistorySelection(IDynamicProperty dp) {
        if (isGitHistoryComposite(dp)) {
            return ((ProcessGitHistoryComposite) dp).getSelection();
        }
        // Any other property, null included, gets an empty selection rather than null.
        return new StructuredSelection();
    }

    @Override
    public IDynamicProperty createProcessGitHistoryComposite(Composite parent,
            Object view,
            TabbedPropertySheetWidgetFactory factory,
            IRepositoryViewObject obj) {
        // The view argument is cast without a check, so anything other than a JobSettingsView
        // throws ClassCastException.
        return new ProcessGitHistoryComposite(parent, ((JobSettingsView)view).getViewSite(), SWT.NONE, factory, obj);
    }
}
