// Stand-in for EGit's UI helpers: the key stroke that submits a commit message.
package org.eclipse.egit.ui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class UIUtils {

    public static final KeyStroke SUBMIT_KEY_STROKE = KeyStroke.getInstance(SWT.MOD1, SWT.CR);

    private UIUtils() {
    }

    /** Adds "Expand All" and "Collapse All" items for the viewer to the tool bar. */
    public static void addExpansionItems(ToolBar toolBar, final AbstractTreeViewer viewer) {
        ToolItem expand = new ToolItem(toolBar, SWT.PUSH);
        expand.setText("+"); //$NON-NLS-1$
        expand.setToolTipText("Expand All"); //$NON-NLS-1$
        expand.addListener(SWT.Selection, e -> viewer.expandAll());
        ToolItem collapse = new ToolItem(toolBar, SWT.PUSH);
        collapse.setText("-"); //$NON-NLS-1$
        collapse.setToolTipText("Collapse All"); //$NON-NLS-1$
        collapse.addListener(SWT.Selection, e -> viewer.collapseAll());
    }
}
