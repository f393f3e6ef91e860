// Stand-in for the host's filtered tree with check boxes: a filter text over a check-box tree (the subclass makes
// the viewer); typing keeps the elements whose label contains the text (and their parents), and the checks made
// stay across filtering.
package org.talend.core.ui.advanced.composite;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class FilteredCheckboxTree extends Composite {

    private final Text filterText;

    private final CheckboxTreeViewer viewer;

    private final Set<Object> checked = new LinkedHashSet<>();

    private String filter = ""; //$NON-NLS-1$

    public FilteredCheckboxTree(Composite parent, int treeStyle) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        setLayoutData(new GridData(GridData.FILL_BOTH));
        filterText = new Text(this, SWT.SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
        filterText.setMessage("type filter text"); //$NON-NLS-1$
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewer = doCreateTreeViewer(this, SWT.CHECK | treeStyle);
        viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.addCheckStateListener(event -> {
            if (event.getChecked()) {
                checked.add(event.getElement());
            } else {
                checked.remove(event.getElement());
            }
        });
        viewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                return filter.isEmpty() || matches(element);
            }
        });
        filterText.addModifyListener(e -> setFilterText(filterText.getText()));
    }

    protected CheckboxTreeViewer doCreateTreeViewer(Composite parent, int style) {
        return new CheckboxTreeViewer(parent, style);
    }

    /** Called once the tree shows the elements of a new filter. */
    protected void refreshCompleted() {
    }

    /** Whether a checked node that has children still counts as a node of its own (as a leaf). */
    protected boolean isNodeCollectable(TreeItem item) {
        return false;
    }

    public CheckboxTreeViewer getViewer() {
        return viewer;
    }

    public Text getFilterControl() {
        return filterText;
    }

    /** Filters the tree on the text, then calls refreshCompleted. */
    public void setFilterText(String text) {
        filter = text == null ? "" : text.trim().toLowerCase(Locale.ROOT); //$NON-NLS-1$
        viewer.refresh();
        viewer.setCheckedElements(checked.toArray());
        refreshCompleted();
    }

    /** Checks the elements again, as they were before the tree was filtered. */
    public void restoreCheckedElements() {
        viewer.setCheckedElements(checked.toArray());
    }

    private boolean matches(Object element) {
        ILabelProvider labels = (ILabelProvider) viewer.getLabelProvider();
        String label = labels.getText(element);
        if (label != null && label.toLowerCase(Locale.ROOT).contains(filter)) {
            return true;
        }
        ITreeContentProvider content = (ITreeContentProvider) viewer.getContentProvider();
        for (Object child : content.getChildren(element)) {
            if (matches(child)) {
                return true;
            }
        }
        return false;
    }

    /** The checked elements shown that have no children (or count as nodes of their own). */
    public List<Object> getCheckedLeafNodes() {
        List<Object> leaves = new ArrayList<>();
        collect(viewer.getTree().getItems(), leaves);
        return leaves;
    }

    private void collect(TreeItem[] items, List<Object> leaves) {
        for (TreeItem item : items) {
            if (item.getData() == null) {
                continue;
            }
            boolean hasChildren = ((ITreeContentProvider) viewer.getContentProvider()).hasChildren(item.getData());
            if (item.getChecked() && (!hasChildren || isNodeCollectable(item))) {
                leaves.add(item.getData());
            }
            collect(item.getItems(), leaves);
        }
    }
}
