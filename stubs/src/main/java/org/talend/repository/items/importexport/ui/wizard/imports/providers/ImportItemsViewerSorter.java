// Stand-in for the host's sorter of the import items tree: by category, then by label.
package org.talend.repository.items.importexport.ui.wizard.imports.providers;

import org.eclipse.jface.viewers.ViewerComparator;

public class ImportItemsViewerSorter extends ViewerComparator {
}
