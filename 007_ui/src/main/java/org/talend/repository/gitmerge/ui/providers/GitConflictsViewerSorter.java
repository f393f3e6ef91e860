/*
 * Sets the order of rows in the conflicts viewer. Conflict UI items supply their own category.
 * Pairs of ConflictTypeNode rows are ordered by the enum position of their repository object type.
 * All other pairs fall back to the import-items sorter.
 */
package org.talend.repository.gitmerge.ui.providers;

import org.eclipse.jface.viewers.Viewer;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictTypeNode;
import org.talend.repository.items.importexport.ui.wizard.imports.providers.ImportItemsViewerSorter;

public class GitConflictsViewerSorter extends ImportItemsViewerSorter {

    @Override
    public int category(Object element) {
        if (element instanceof AbstractConflictUIItem) {
            return ((AbstractConflictUIItem) element).getCategory();
        }
        // Elements that are not conflict UI items all share category 0.
        return 0;
    }

    @Override
    public int compare(Viewer viewer, Object o1, Object o2) {
        if (o1 instanceof ConflictTypeNode && o2 instanceof ConflictTypeNode) {
            ERepositoryObjectType repO1 = ((ConflictTypeNode) o1).getRepObjType();
            ERepositoryObjectType repO2 = ((ConflictTypeNode) o2).getRepObjType();
            if (repO1 != null && repO2 != null) {
                // Enum ordinals are small non-negative numbers, so the subtraction cannot
                // overflow. For example, ordinals 3 and 1 give 2, so the first node sorts after
                // the second.
                return repO1.ordinal() - repO2.ordinal();
            }
            // When either node has no type, the pair counts as equal and keeps its relative place.
            return 0;
        }
        return super.compare(viewer, o1, o2);
    }

}
