/*
 * Supplies the repository view content for streaming jobs beneath the job designs node. A node
 * counts as the root when the job top-node tester recognises it as the job designs node. The
 * top-level node is the project's root for the streaming process type. Refreshing that node also
 * refreshes the project's standard process root. getChildren drops structured stream jobs when
 * that feature is disabled, using isStructuredStream to sort each child.
 */
package org.talend.repository.streaming.ui.viewer.content;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.model.utils.TalendPropertiesUtil;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.model.StreamingJobFramework;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.view.di.viewer.tester.JobTopNodesPropertyTester;
import org.talend.repository.viewer.content.SubEmptyTopNodeContentProvider;

public class StreamingContentProvider extends SubEmptyTopNodeContentProvider {

    /**
     * Each provider instance holds its own tester, used only by isRootNodeType.
     */
    private JobTopNodesPropertyTester jobTopTester = new JobTopNodesPropertyTester();
    
    @Override
    protected boolean isRootNodeType(Object element) {
        if (element instanceof RepositoryNode) {
            // Only a RepositoryNode can be a root. Any other element, including null, yields
            // false.
            return this.jobTopTester.isJobDesignsNode((RepositoryNode) element);
        }
        return false;
    }

    @Override
    protected ProjectRepositoryNode getProjectRepositoryNode(RepositoryNode element) {
        // Requires the node's root to be a ProjectRepositoryNode; any other root type makes the
        // cast throw ClassCastException.
        return (ProjectRepositoryNode) element.getRoot();
    }

    @Override
    protected RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode projectNode) {
        return projectNode.getRootRepositoryNode(StreamingProcessRepositoryObjectType.streamingProcessType);
    }

    @Override
    protected RepositoryNode getAndStoreTopLevelNode(RepositoryNode repositoryNode) {
        // Delegates unchanged to the parent behaviour.
        return super.getAndStoreTopLevelNode(repositoryNode);
    }

    @Override
    protected void refreshTopLevelNode(RepositoryNode repoNode) {
        // Refreshes the given node first, then the project's PROCESS root, so the streaming and
        // standard job trees are both updated. The second refresh is skipped when the project has
        // no PROCESS root.
        super.refreshTopLevelNode(repoNode);

        final ProjectRepositoryNode systemNode = (ProjectRepositoryNode) repoNode.getRoot();
        RepositoryNode processNode = systemNode.getRootRepositoryNode(ERepositoryObjectType.PROCESS);
        if (processNode != null) {
            super.refreshTopLevelNode(processNode);
        }

    }

    @Override
    public Object[] getChildren(Object element) {
        // The element must be a RepositoryNode. Its raw children are split into structured stream
        // jobs and all other nodes.
        List<IRepositoryNode> children = ((RepositoryNode) element).getChildren();
        List<IRepositoryNode> toReturnSparkStream = new ArrayList<IRepositoryNode>();
        List<IRepositoryNode> toReturnStructuredStream = new ArrayList<IRepositoryNode>();
        for(IRepositoryNode repositoryNode : children){
            if(isStructuredStream(repositoryNode)) {
                toReturnStructuredStream.add(repositoryNode);
            } else {
                toReturnSparkStream.add(repositoryNode);
            }
        }
        // hide structured stream jobs while that feature is disabled
        if(toReturnStructuredStream.size() > 0 
                && !TalendPropertiesUtil.isEnabledStructuredStream()){
            // Returns the raw non-structured children and bypasses super.getChildren. For example,
            // three children with one structured stream job give two.
            return toReturnSparkStream.toArray();
        } else {
            // Used whenever no child is a structured stream job or the feature is enabled, so the
            // split lists are then discarded.
            return super.getChildren(element);
        }
    }
    
    /**
     * Returns true only when the node and its object are non-null, the object is a
     * RepositoryViewObject, and its framework equals the structured stream display name, ignoring
     * case. A null framework gives false.
     */
    public boolean isStructuredStream(IRepositoryNode repositoryNode ){
        if(repositoryNode != null) {
            IRepositoryViewObject repoObject = repositoryNode.getObject();
            if(repoObject != null && repoObject instanceof RepositoryViewObject) {
                return StreamingJobFramework.STRUCTUREDSTREAMFRAMEWORK.getDisplayName().equalsIgnoreCase(((RepositoryViewObject) repoObject).getFramework());
            }
        }
        return false;
    }
}
