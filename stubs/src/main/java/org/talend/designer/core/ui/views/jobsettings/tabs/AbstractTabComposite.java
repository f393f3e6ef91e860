// Stand-in for the host's tab of the job settings view: a composite showing something of one repository item.
package org.talend.designer.core.ui.views.jobsettings.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;

public abstract class AbstractTabComposite extends Composite implements IDynamicProperty {

    protected IRepositoryViewObject repositoryObject;

    protected TabbedPropertySheetWidgetFactory widgetFactory;

    public AbstractTabComposite(Composite parent, int style, TabbedPropertySheetWidgetFactory widgetFactory,
            IRepositoryViewObject repositoryObject) {
        super(parent, style);
        this.widgetFactory = widgetFactory;
        this.repositoryObject = repositoryObject;
    }

    public IRepositoryViewObject getRepositoryObject() {
        return repositoryObject;
    }

    /** Shows the item again. */
    public void refresh() {
        layout(true, true);
    }
}
