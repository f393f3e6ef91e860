/*
 * Connects the tabbed property sheet to the Subversion history view: it creates the
 * ProcessSVNHistoryComposite for a repository object and detects that composite by type so its
 * current selection can be read.
 */
package org.talend.repository.svnprovider;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.core.ui.services.ISVNUiProviderService;
import org.talend.repository.svnprovider.ui.history.ProcessSVNHistoryComposite;

public class SVNUiProviderService implements ISVNUiProviderService {

    public IDynamicProperty createProcessSVNHistoryComposite(Composite parent, TabbedPropertySheetWidgetFactory factory,
            IRepositoryViewObject obj) {
        return new ProcessSVNHistoryComposite(parent, SWT.NONE, factory, obj);
    }

    public boolean isSVNHistoryComposite(IDynamicProperty dp) {
        if (dp != null && dp instanceof ProcessSVNHistoryComposite) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty selection, not null, when the property is not a history composite, so
     * callers can always use the result.
     */
    public ISelection getSVNHistorySelection(IDynamicProperty dp) {
        if (isSVNHistoryComposite(dp)) {
            return ((ProcessSVNHistoryComposite) dp).getSelection();
        }
        return new StructuredSelection();
    }
}
