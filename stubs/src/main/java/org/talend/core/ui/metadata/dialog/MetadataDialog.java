// Stand-in for the host's schema dialog of a node: shows the schema (its columns) of the node's table in the
// schema editor view; read-only here (the stand-in edits no node schema through it).
package org.talend.core.ui.metadata.dialog;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.INode;
import org.talend.core.ui.metadata.editor.MetadataTableEditor;
import org.talend.core.ui.metadata.editor.MetadataTableEditorView;

public class MetadataDialog extends Dialog {

    private final IMetadataTable metadataTable;

    private final INode node;

    private String text = ""; //$NON-NLS-1$

    private boolean inputReadOnly;

    private boolean outputReadOnly;

    /**
     * This stub does not keep the command stack argument. The host dialog runs its schema changes
     * as commands on that stack.
     */
    public MetadataDialog(Shell parent, IMetadataTable metadataTable, INode node, CommandStack commandStack) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.metadataTable = metadataTable;
        this.node = node;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setInputReadOnly(boolean inputReadOnly) {
        this.inputReadOnly = inputReadOnly;
    }

    public void setOutputReadOnly(boolean outputReadOnly) {
        this.outputReadOnly = outputReadOnly;
    }

    public boolean isInputReadOnly() {
        return inputReadOnly;
    }

    public boolean isOutputReadOnly() {
        return outputReadOnly;
    }

    public INode getNode() {
        return node;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(text);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The view is always made read-only, so setInputReadOnly and setOutputReadOnly change
        // nothing here. The host dialog's schema editors follow those flags.
        MetadataTableEditorView view = new MetadataTableEditorView(area, SWT.NONE,
                new MetadataTableEditor(metadataTable, metadataTable.getLabel()), true, false, true, true);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 600;
        data.heightHint = 300;
        view.getMainComposite().setLayoutData(data);
        return area;
    }
}
