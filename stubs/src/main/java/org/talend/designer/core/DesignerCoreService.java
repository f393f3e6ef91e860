// Stand-in for the host's designer service: loads the job of an item into the stand-in designer model; its
// create-job action stores a new empty job at the root of Job Designs (the host asks the name in its wizard: this
// one takes the first free name NewJob, NewJob1, ...).
package org.talend.designer.core;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.ui.editor.process.Process;

public class DesignerCoreService implements IDesignerCoreService {

    @Override
    public IProcess getProcessFromItem(Item item) {
        if (!(item instanceof ProcessItem) && !(item instanceof JobletProcessItem)) {
            return null;
        }
        Process process = new Process(item.getProperty());
        process.loadXmlFile();
        return process;
    }

    @Override
    public INode getRefrenceNode(String componentName, String category) {
        IComponent component = ComponentsFactoryProvider.getInstance().get(componentName, category);
        return component == null ? null : new Node(component, new Process(PropertiesFactory.eINSTANCE.createProperty()));
    }

    /** The stand-in's designer has no repository viewers of its own. */
    @Override
    public void initRepoViewers() {
    }

    /**
     * fromJoblet is ignored in this stub, so the action always makes a standard job, while the
     * interface says the host gives a joblet's process when it is set.
     */
    @Override
    public IAction getCreateProcessAction(boolean fromJoblet) {
        return new CreateProcessAction();
    }

    /** Creates a new job item at the root of Job Designs. */
    static class CreateProcessAction extends AContextualAction {

        CreateProcessAction() {
            setText("Create Standard Job"); //$NON-NLS-1$
        }

        @Override
        public void init(TreeViewer viewer, IStructuredSelection selection) {
            setEnabled(true);
        }

        @Override
        protected void doRun() {
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            try {
                String label = "NewJob"; //$NON-NLS-1$
                for (int i = 1; isUsed(factory, label); i++) {
                    label = "NewJob" + i; //$NON-NLS-1$
                }
                ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
                Property property = PropertiesFactory.eINSTANCE.createProperty();
                property.setId(factory.getNextId());
                property.setLabel(label);
                property.setVersion("0.1"); //$NON-NLS-1$
                item.setProperty(property);
                item.setState(PropertiesFactory.eINSTANCE.createItemState());
                item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
                factory.create(item, Path.EMPTY);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }

        private static boolean isUsed(ProxyRepositoryFactory factory, String label) throws PersistenceException {
            for (IRepositoryViewObject object : factory.getAll(ERepositoryObjectType.PROCESS)) {
                if (label.equalsIgnoreCase(object.getLabel())) {
                    return true;
                }
            }
            return false;
        }
    }
}
