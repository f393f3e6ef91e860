/*
 * Decides which selected repository tree nodes a remote action may act on, and runs the action
 * over them. init stores the selection and enables the action only when getPossiblesNodes finds at
 * least one node and the project is in Git normal mode. getPossiblesNodes filters the selection
 * through type, project, CDC, deletion and the subclass's isPossible checks. doRun sets the shared
 * hook, calls the subclass run for each filtered node, then clears the hook. The selection must be
 * set by init before getPossiblesNodes or doRun is called.
 */
package org.talend.repository.remoteprovider.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.metadata.builder.connection.CDCConnection;
import org.talend.core.model.metadata.builder.connection.DatabaseConnection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.model.repositoryObject.MetadataTableRepositoryObject;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.RemoteHandler;

public abstract class AbstractRemoteRepositoryAction extends AbstractRemoteAction {

    protected IStructuredSelection selection;
    
    @Override
    public void init(final TreeViewer viewer, final IStructuredSelection selection) {
        this.selection = selection;
        this.setEnabled((this.getPossiblesNodes().size() > 0) && isRemoteGitMode());
    }
    
    /**
     * True only when a Git provider service exists, the project is in Git mode and the current
     * project's mode equals RemoteHandler.NORMAL_MODE; a missing service gives false.
     */
    private boolean isRemoteGitMode() {
        IGITProviderService igitProviderService = IGITProviderService.get();
        if (igitProviderService != null && igitProviderService.isProjectInGitMode() && (igitProviderService.getMode(ProjectManager.getInstance().getCurrentProject()) == RemoteHandler.NORMAL_MODE)) {
            return true;
        }
        return false;
    }
    
    public List<RepositoryNode> getPossiblesNodes() {
        List<RepositoryNode> nodes = new ArrayList<RepositoryNode>();
        // An empty selection or a read-only user yields an empty list, which disables the action
        // in init.
        if(this.selection.isEmpty()){
            return nodes;
        }

        if(ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject()){
            return nodes;
        }
        // The selection must be a StructuredSelection for this cast; entries that are not
        // RepositoryNode are ignored.
        for(Object obj : ((StructuredSelection) this.selection).toArray()){
            if(obj instanceof RepositoryNode){
                RepositoryNode node = (RepositoryNode)obj;
                ERepositoryObjectType nodeType = (ERepositoryObjectType)node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
                // Each node needs a parent, whose content type is read here.
                ERepositoryObjectType parentNodeType = (ERepositoryObjectType)node.getParent().getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
                // Validation rule nodes pass only when their parent is also of validation rule
                // type; job and joblet documentation nodes never pass.
                if((nodeType != ERepositoryObjectType.METADATA_VALIDATION_RULES ||
                        parentNodeType == ERepositoryObjectType.METADATA_VALIDATION_RULES)
                        && (nodeType != ERepositoryObjectType.JOB_DOC) && (nodeType!= ERepositoryObjectType.JOBLET_DOC)){
                    // Nodes from referenced projects are excluded; only the current main project's
                    // nodes are kept.
                    if(ProjectManager.getInstance().isInCurrentMainProject(node)){
                        // Skip CDC nodes and tables.
                        if (!isCDCTable(node)) {
                            // Any exception from isPossible or the object lookup drops just that
                            // node, so one bad node does not stop the scan.
                            try {
                                if (isPossible(node) && !node.getObject().isDeleted()) {
                                    nodes.add(node);
                                }
                            } catch (Exception e) { // nodes that cannot be checked are skipped
                            }
                        }
                    }
                }
            }
        }
        return nodes;
    }
    
    /**
     * True for a CDC connection node, or for a table node whose database connection has CDC
     * settings and whose table type is anything but "TABLE", including a null type. A table node
     * with type "TABLE", or one without CDC settings, gives false.
     */
    private boolean isCDCTable(RepositoryNode node) {
        ERepositoryObjectType nodeType = (ERepositoryObjectType) node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
        if (ERepositoryObjectType.METADATA_CON_CDC.equals(nodeType)) {
            return true;
        }

        // check if in CDC Node's children.
        if (ERepositoryObjectType.METADATA_CON_TABLE.equals(nodeType)) {
            IRepositoryViewObject repositoryObject = node.getObject();
            if (repositoryObject != null) {
                Item item = repositoryObject.getProperty().getItem();
                if (item instanceof DatabaseConnectionItem) {
                    final DatabaseConnectionItem databaseItem = (DatabaseConnectionItem) item;
                    DatabaseConnection connection = (DatabaseConnection) databaseItem.getConnection();
                    CDCConnection cdcConns = connection.getCdcConns();
                    if (cdcConns != null) {
                        if (repositoryObject instanceof MetadataTableRepositoryObject) {
                            MetadataTable table = ((MetadataTableRepositoryObject) repositoryObject).getTable();
                            String tableType = table.getTableType();
                            return !"TABLE".equals(tableType);
                        }
                    }
                }
            }
        }
        return false;
    }

    protected void doRun() {
        // The hook is set before the loop and cleared after it, so isHookActivated reports this
        // class while each node is processed; a failure on one node is logged and the loop moves
        // on.
        activateHook();
        List<RepositoryNode> nodes = this.getPossiblesNodes();
        Iterator<RepositoryNode> iterator = nodes.iterator();
        while(iterator.hasNext()){
            RepositoryNode node = iterator.next();
            try{
                this.run(node);
            }catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        desactivateHook();
    }
    
    /**
     * Performs the action on one node already accepted by isPossible.
     */
    protected abstract void run(RepositoryNode node) throws PersistenceException, LoginException;
    
    protected abstract boolean isPossible(RepositoryNode node);
}
