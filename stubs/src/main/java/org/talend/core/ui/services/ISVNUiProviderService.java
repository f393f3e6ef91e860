// Stand-in for the host's svn UI service: the svn history tab of an item in the job settings view. The svn provider
// part implements it.
package org.talend.core.ui.services;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.IService;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;

public interface ISVNUiProviderService extends IService {

    IDynamicProperty createProcessSVNHistoryComposite(Composite parent, TabbedPropertySheetWidgetFactory factory,
            IRepositoryViewObject obj);

    boolean isSVNHistoryComposite(IDynamicProperty dp);

    ISelection getSVNHistorySelection(IDynamicProperty dp);
}
