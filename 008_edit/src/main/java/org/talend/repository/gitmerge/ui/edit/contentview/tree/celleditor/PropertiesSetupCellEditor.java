/*
 * A JFace cell editor whose control comes from a CellEditorDialogBehavior: the behavior builds the
 * controls, and this class uses the behavior's text field as the edited value. The owning tree
 * sets the current row and side before the edit, and getDiffElementBySide then gives the change
 * dialog the element to show. The dialog calls applyValue when it is done. In the text field,
 * Enter applies the value and Escape cancels the edit.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.ui.runtime.swt.tableviewer.celleditor.CellEditorDialogBehavior;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;

/**
 * The cell editor of a row of the properties trees: a text with a "..." button that opens the change dialog. The
 * tree tells it the row and the side it edits before it shows.
 */
public class PropertiesSetupCellEditor extends CellEditor {

    /**
     * Builds the controls in createControl, so it must be assigned before create(parent) runs.
     */
    private final CellEditorDialogBehavior cellEditorBehavior;

    private final GitCompareConfiguration compareConfiguration;

    /**
     * The structure node the tree shows; it stays fixed for the life of this editor.
     */
    private final JobDiff structureSelectedDiff;

    /**
     * The content row being edited. It is null until the tree sets it, and while it is null
     * getDiffElementBySide returns null.
     */
    private JobDiff currentDiff;

    /**
     * Defaults to LEFT; the change dialog treats RIGHT as read-only.
     */
    private MergeViewerSide side = MergeViewerSide.LEFT;

    /**
     * Assigned in createControl, so it is null until create has run.
     */
    private Text textControl;

    public PropertiesSetupCellEditor(Composite parent, CellEditorDialogBehavior cellEditorBehavior,
            GitCompareConfiguration compareConfiguration, JobDiff structureSelectedDiff) {
        // The no-argument super constructor builds no control. create(parent) is called only after
        // the fields are set, because createControl needs cellEditorBehavior.
        super();
        this.cellEditorBehavior = cellEditorBehavior;
        this.compareConfiguration = compareConfiguration;
        this.structureSelectedDiff = structureSelectedDiff;
        create(parent);
    }

    @Override
    protected Control createControl(Composite parent) {
        Control control = cellEditorBehavior.createBehaviorControls(parent);
        textControl = cellEditorBehavior.getTextControl();
        textControl.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter takes the typed text in the same way that OK in the dialog does.
                if (e.character == SWT.CR) {
                    applyValue();
                } else if (e.character == SWT.ESC) {
                    fireCancelEditor();
                }
            }
        });
        return control;
    }

    /** Takes the value edited and ends the edit. */
    public void applyValue() {
        // The value is flagged as changed before listeners get the apply event, and deactivate
        // then ends the edit.
        markDirty();
        fireApplyEditorValue();
        deactivate();
    }

    @Override
    protected Object doGetValue() {
        // The value is always the text as typed, as a String, whatever type doSetValue was given.
        return textControl.getText();
    }

    @Override
    protected void doSetFocus() {
        textControl.setFocus();
        textControl.selectAll();
    }

    @Override
    protected void doSetValue(Object value) {
        // Any object shows as its String.valueOf text, and null shows as empty.
        textControl.setText(value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
    }

    public Text getTextControl() {
        return textControl;
    }

    public JobDiff getCurrentDiff() {
        return currentDiff;
    }

    public void setCurrentDiff(JobDiff currentDiff) {
        this.currentDiff = currentDiff;
    }

    public MergeViewerSide getSide() {
        return side;
    }

    public void setSide(MergeViewerSide side) {
        this.side = side;
    }

    /** The element of the edited row on the side edited, or null. */
    public LinkedDiffElement getDiffElementBySide() {
        if (currentDiff == null) {
            return null;
        }
        // LEFT maps to the local element and RIGHT to the remote one; either one may be null, as
        // JobDiff allows.
        return side == MergeViewerSide.LEFT ? currentDiff.getLeft() : currentDiff.getRight();
    }

    public GitCompareConfiguration getCompareConfiguration() {
        return compareConfiguration;
    }

    public JobDiff getStructureSelectedDiff() {
        return structureSelectedDiff;
    }
}
