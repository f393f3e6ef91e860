// Stand-in for the host's create actions of routes, routelets and joblets (ids org.talend.camel.designer.ui.CreateCamelProcess,
// org.talend.repository.routelets.view.actions.CreateRouteletProcess and org.talend.designer.joblet.createJoblet; the
// type is the registration's data, e.g. class="...CreateProcessItemAction:PROCESS_ROUTE"). The host asks the name in
// its wizard and opens the editor: this one stores a new empty item at the root of the type's folder, under the first
// free name NewRoute, NewRoute1, ...
package org.talend.core.repository.ui.actions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.camel.core.model.camelProperties.CamelPropertiesFactory;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.joblet.model.JobletFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public class CreateProcessItemAction extends AContextualAction implements IExecutableExtension {

    private ERepositoryObjectType type;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        type = ERepositoryObjectType.valueOf((String) data);
        setText(config.getAttribute("name")); //$NON-NLS-1$
    }

    /** Enabled on the type's folder. */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        Object node = selection == null ? null : selection.getFirstElement();
        setEnabled(node instanceof RepositoryNode && ((RepositoryNode) node).getType() == RepositoryNode.ENodeType.SYSTEM_FOLDER
                && ((RepositoryNode) node).getContentType() == type);
    }

    @Override
    protected void doRun() {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        try {
            Item item;
            String name;
            if (type == ERepositoryObjectType.JOBLET) {
                item = PropertiesFactory.eINSTANCE.createJobletProcessItem();
                ((JobletProcessItem) item).setJobletProcess(JobletFactory.eINSTANCE.createJobletProcess());
                name = "NewJoblet"; //$NON-NLS-1$
            } else {
                boolean route = type == ERepositoryObjectType.PROCESS_ROUTE;
                item = route ? CamelPropertiesFactory.eINSTANCE.createCamelProcessItem()
                        : CamelPropertiesFactory.eINSTANCE.createRouteletProcessItem();
                ((ProcessItem) item).setProcess(TalendFileFactory.eINSTANCE.createProcessType());
                name = route ? "NewRoute" : "NewRoutelet"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            String label = name;
            for (int i = 1; isUsed(factory, label); i++) {
                label = name + i;
            }
            Property property = PropertiesFactory.eINSTANCE.createProperty();
            property.setId(factory.getNextId());
            property.setLabel(label);
            property.setVersion("0.1"); //$NON-NLS-1$
            item.setProperty(property);
            item.setState(PropertiesFactory.eINSTANCE.createItemState());
            factory.create(item, Path.EMPTY);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    private boolean isUsed(ProxyRepositoryFactory factory, String label) throws PersistenceException {
        for (IRepositoryViewObject object : factory.getAll(type)) {
            if (label.equalsIgnoreCase(object.getLabel())) {
                return true;
            }
        }
        return false;
    }
}
