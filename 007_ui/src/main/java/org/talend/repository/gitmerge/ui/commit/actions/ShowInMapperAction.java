/*
 * Locates conflict items in the data mapper view. Its initMappingTypes replaces the base mapping
 * entirely, because it does not call the superclass: the listed mapper-related folder types all
 * fall back to the HIERARCHICAL_MAPPER top-level type. Its expandAll opens the chosen top node one
 * level, then each child fully, except STANDARD_REFERENCE nodes. The search that follows is the
 * inherited one.
 */
package org.talend.repository.gitmerge.ui.commit.actions;

import java.util.stream.Stream;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.model.IRepositoryNode;

public class ShowInMapperAction extends ShowInAction {

    public ShowInMapperAction(AbstractConflictItem conflictItem) {
        super(conflictItem);
    }

    @Override
    protected void initMappingTypes() {
        addToMapping(ERepositoryObjectType.valueOf("STRUCTURES"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
        addToMapping(ERepositoryObjectType.valueOf("MAPS"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
        addToMapping(ERepositoryObjectType.valueOf("NAMESPACES"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
        addToMapping(ERepositoryObjectType.valueOf("DATABASES"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
        addToMapping(ERepositoryObjectType.valueOf("SAMPLE_DATA"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
        addToMapping(ERepositoryObjectType.valueOf("REPORTS"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
        // Values that valueOf cannot resolve are dropped by addToMapping, so this map may hold
        // fewer entries than listed.
        addToMapping(ERepositoryObjectType.valueOf("DSQL_MAPS"), ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"));
    }

    @Override
    protected void expandAll(TreeItem topItem, IRepositoryNode topNode) {
        // Expanding one level first creates the child TreeItems that the stream below walks;
        // standard reference subtrees stay closed, so items inside them cannot be found by the
        // search.
        treeViewer.expandToLevel(topNode, 1);

        ERepositoryObjectType mapperReferType = ERepositoryObjectType.valueOf("STANDARD_REFERENCE");
        // expand all children except standard references
        Stream.of(topItem.getItems())
                .filter(item -> IResource.class.isInstance(item.getData()) || (IRepositoryNode.class.isInstance(item.getData())
                        && mapperReferType != IRepositoryNode.class.cast(item.getData()).getContentType()))
                .forEach(item -> treeViewer.expandToLevel(item.getData(), TreeViewer.ALL_LEVELS));
    }
}
