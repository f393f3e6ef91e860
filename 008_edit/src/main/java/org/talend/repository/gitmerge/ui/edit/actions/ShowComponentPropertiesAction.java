/*
 * Holds the component behind a designer selection and, when run, opens a modal dialog listing that
 * component's element parameters as name and value rows. The constructor decides once, from the
 * selection it is given, whether there is a component; the action's enabled state and run() both
 * depend on that.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;

/**
 * Shows the parameters of the component selected in a designer of the compare editor, read-only.
 */
public class ShowComponentPropertiesAction extends Action {

    /**
     * Null unless the selection was exactly one edit part whose model is a component node.
     */
    private INode node;

    public ShowComponentPropertiesAction(List<?> selectedEditParts) {
        super(Messages.getString("ShowComponentPropertiesAction.text")); //$NON-NLS-1$
        // A selection of zero or several parts, a non-edit-part object, or a model that is not an
        // INode leaves node null.
        if (selectedEditParts != null && selectedEditParts.size() == 1 && selectedEditParts.get(0) instanceof EditPart) {
            Object model = ((EditPart) selectedEditParts.get(0)).getModel();
            if (model instanceof INode) {
                node = (INode) model;
            }
        }
        // Enabled only when a component was found, so the menu greys out for any other selection.
        setEnabled(node != null);
    }

    public INode getNode() {
        return node;
    }

    @Override
    public void run() {
        // Guards direct calls to run() on a disabled action.
        if (node == null) {
            return;
        }
        // Off the UI thread Display.getCurrent() is null, and the dialog then opens with no parent
        // shell.
        Shell shell = Display.getCurrent() == null ? null : Display.getCurrent().getActiveShell();
        new Dialog(shell) {

            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                // The dialog title is the component's unique name.
                newShell.setText(node.getUniqueName());
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite composite = (Composite) super.createDialogArea(parent);
                // Column widths are fixed at 180 and 280 pixels; the first column holds the
                // parameter label and the second its value.
                Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
                table.setHeaderVisible(true);
                table.setLayoutData(new GridData(GridData.FILL_BOTH));
                new TableColumn(table, SWT.LEFT).setWidth(180);
                new TableColumn(table, SWT.LEFT).setWidth(280);
                for (IElementParameter param : node.getElementParameters()) {
                    TableItem item = new TableItem(table, SWT.NONE);
                    // Falls back to the internal parameter name when there is no display name.
                    item.setText(0, param.getDisplayName() != null ? param.getDisplayName() : param.getName());
                    // A null value shows as an empty cell; any other value is shown through
                    // String.valueOf.
                    item.setText(1, param.getValue() == null ? "" : String.valueOf(param.getValue())); //$NON-NLS-1$
                }
                return composite;
            }
        }.open();
    }
}
