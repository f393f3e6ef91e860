/*
 * Shows one side, left or right, of a merge comparison as a three-column JFace tree of JobDiff
 * nodes. The three columns are the side's element names, a column of accept buttons held by SWT
 * TreeEditors, and a spacer column. setInput rebuilds the whole view in order: it disposes the old
 * buttons, sets the tree input, sizes the columns, installs one value cell editor with its
 * modifier, and creates buttons for the top-level rows. Some compare types expand automatically,
 * and expanding creates and caches buttons for the child rows. Edits run as GEF commands on the
 * compare configuration's command stack and then notify the root diff. A PaintItem listener draws
 * a horizontal connector line for each diff row toward the centre of the compare view.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.metadata.types.JavaType;
import org.talend.core.model.metadata.types.JavaTypesManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.repository.gitmerge.ui.edit.actions.AcceptAction;
import org.talend.repository.gitmerge.ui.edit.actions.LocalPropertiesAcceptCurrentAction;
import org.talend.repository.gitmerge.ui.edit.actions.PropertiesAction;
import org.talend.repository.gitmerge.ui.edit.actions.RemotePropertiesAcceptCurrentAction;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.MetadataTableUtils;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.IMergeViewer;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.ContextValue;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.ContextValuePropertiesSetupCellEditor;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.PropertiesCellEditorBehavior;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.PropertiesChangeDialog;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.PropertiesSetupCellEditor;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ColumnPropertyDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ColumnPropertyDiffElement.ColumnProperty;
import org.talend.repository.gitmerge.ui.edit.model.element.ContextGroupDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.NodeDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.SchemaDiffElement;
import org.talend.repository.gitmerge.ui.edit.utils.CompareEditorColorUtils;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

/**
 * Wraps a TreeViewer rather than being one. Selection calls are forwarded to the inner viewer,
 * while getControl returns the outer bordered composite.
 */
public class TreeMergeViewer extends ContentViewer implements IMergeViewer {

    /**
     * Extra pixels added to the box width computed by getBounds, beyond the item width plus the
     * image width.
     */
    private static final int DELTA_IMAGE_GAP = 2;

    /**
     * Fixed width of the middle button column. Together with the 30-pixel spacer it is subtracted
     * from the client width to size the text column, so a 400-pixel tree gives a 345-pixel text
     * column.
     */
    private static final int BUTTON_WIDTH = 25;

    /**
     * Assigned only at the end of setInput, after the tree and buttons have been rebuilt, and
     * returned by getInput.
     */
    private Object fInput;

    /**
     * Read at two different times: it is handed to the cell editor when setInput builds it, and it
     * is read again by each accept button when the button is clicked.
     */
    private JobDiff structureSelectedDiff;

    private TreeViewer fTreeViewer;

    private MergeViewerSide side;

    private GitCompareConfiguration compareConfiguration;

    private Control fControl;

    /**
     * Kept in a field so handleDispose can remove the same listener instance it added.
     */
    private Listener fPaintItemListener;

    private TreeColumn textColumn;

    private TreeColumn buttonColumn;

    private TreeColumn gapColumn;

    /**
     * The button column is always index 1; only the text column moves between 0 and 2 depending on
     * the side.
     */
    private int buttonColumnIndex;

    /**
     * Set to 0 on the left side and 2 on the right. It picks the cell editor slot and the only
     * column that gets label text.
     */
    private int textColumnIndex;

    /**
     * Holds every TreeEditor created by initButtonColumn, for both top-level and child rows, so
     * setInput can dispose each button and editor.
     */
    private List<TreeEditor> buttonEditors = new ArrayList<TreeEditor>();

    /**
     * Maps an expanded JobDiff to the editors of its child rows, in child order. Collapsing hides
     * these buttons, and expanding again reuses them. Each entry is also in buttonEditors.
     */
    private Map<Object, List<TreeEditor>> diffAndChildColumnButtons = new HashMap<Object, List<TreeEditor>>();

    /**
     * side must be stored before createControl runs, because createControl reads getSide() to
     * decide the column order.
     */
    public TreeMergeViewer(Composite parent, MergeViewerSide side, GitCompareConfiguration compareConfiguration) {
        this.side = side;
        this.compareConfiguration = compareConfiguration;
        this.fControl = createControl(parent);

    }

    /**
     * Builds a bordered composite whose one-column grid layout has zero spacing and margins,
     * letting the tree fill it completely.
     */
    protected Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = -1;
        layout.marginRight = -1;
        layout.marginTop = -1;
        layout.marginBottom = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        fTreeViewer = new TreeViewer(composite, SWT.FULL_SELECTION);
        fTreeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        // The three columns are always created in the same order. Only their roles change with the
        // side, so the button column always stays in the middle.
        TreeColumn firstColumn = new TreeColumn(fTreeViewer.getTree(), SWT.LEFT);
        firstColumn.setText("firstColumn"); //$NON-NLS-1$
        TreeColumn secondColumn = new TreeColumn(fTreeViewer.getTree(), SWT.LEFT);
        secondColumn.setText("secondColumn"); //$NON-NLS-1$
        TreeColumn thirdColumn = new TreeColumn(fTreeViewer.getTree(), SWT.LEFT);
        thirdColumn.setText("thirdColumn"); //$NON-NLS-1$

        // The left side puts text first and the spacer next to the centre; the right side mirrors
        // this. The column property names follow the same order, so each property name matches its
        // column.
        if (getSide() == MergeViewerSide.LEFT) {
            textColumn = firstColumn;
            textColumnIndex = 0;
            buttonColumn = secondColumn;
            buttonColumnIndex = 1;
            gapColumn = thirdColumn;
            fTreeViewer.setColumnProperties(new String[] { "text", "button", "gap" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            gapColumn = firstColumn;
            buttonColumn = secondColumn;
            buttonColumnIndex = 1;
            textColumn = thirdColumn;
            textColumnIndex = 2;
            fTreeViewer.setColumnProperties(new String[] { "gap", "button", "text" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        fTreeViewer.getTree().setLinesVisible(true);

        // Both providers are inner classes that read this viewer's side and textColumnIndex.
        fTreeViewer.setContentProvider(new MergViewerContentProvider());
        fTreeViewer.setLabelProvider(new MergViewerLabelProvider());
        fPaintItemListener = new Listener() {

            public void handleEvent(Event event) {
                handlePaintItemEvent(event);
            }
        };
        // PaintItem is raised for each cell the tree paints, which lets the connector lines be
        // drawn over the rows.
        fTreeViewer.getControl().addListener(SWT.PaintItem, fPaintItemListener);
        return composite;
    }

    public TreeViewer getTreeViewer() {
        return fTreeViewer;
    }

    /**
     * Expands or collapses one diff and shows or hides the buttons of its child rows. The first
     * expansion of a diff that has child items creates their buttons and caches them under that
     * diff. After that, each cached editor is bound to the current child item at the same index
     * and its visibility follows the expanded flag. The loop relies on there being at least as
     * many child items as cached editors.
     */
    public void setExpandedState(TreeItem treeItem, JobDiff element, boolean expanded) {
        // Expanding through the viewer first lets it create the child TreeItems that getItems
        // reads on the next lines.
        getTreeViewer().setExpandedState(element, expanded);
        List<TreeEditor> buttons = diffAndChildColumnButtons.get(element);
        TreeItem[] updatedItems = treeItem.getItems();
        if (expanded && buttons == null && treeItem.getItemCount() > 0) {
            buttons = new ArrayList<TreeEditor>();
            initButtonColumn(treeItem.getParent(), updatedItems, buttons);
            diffAndChildColumnButtons.put(element, buttons);
        }
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                TreeEditor editor = buttons.get(i);
                editor.setItem(updatedItems[i]);
                editor.getEditor().setVisible(expanded);
                editor.layout();
            }
            return;
        }
    }

    @Override
    public void setInput(Object input) {
        // clear old button editors
        for (TreeEditor oldEditor : buttonEditors) {
            oldEditor.getEditor().dispose();
            oldEditor.dispose();
        }
        buttonEditors.clear();
        diffAndChildColumnButtons.clear();
        // Removes the old rows before the new input is set, so no stale item keeps a button bound
        // to it.
        getTreeViewer().getTree().removeAll();

        getTreeViewer().setInput(input);
        getTreeViewer().getTree().getItems();

        // Uses the client width at this moment; updateColumnSize repeats the same calculation when
        // the tree is resized.
        Tree tree = getTreeViewer().getTree();
        Rectangle clientArea = tree.getClientArea();
        buttonColumn.setWidth(BUTTON_WIDTH);
        gapColumn.setWidth(30);
        textColumn.setWidth(clientArea.width - BUTTON_WIDTH - 30);

        // The input must be a non-null JobDiff, since both the cast and getCompareType in
        // initCellEditor depend on it.
        JobDiff diff = (JobDiff) input;
        // A fresh cell editor is built for each input because the kind of editor depends on the
        // input's compare type.
        initCellEditor(diff);
        TreeItem[] items1 = tree.getItems();
        // Passing null as the list means top-level editors go only into buttonEditors, not into
        // the per-diff cache.
        initButtonColumn(tree, items1, null);

        fInput = input;
    }

    /**
     * Builds one value editor: the context variant when the input compares CONTEXTS, otherwise the
     * plain properties editor. Its behavior object is given a change dialog built around the same
     * editor. The method then wires a cell modifier, which checks, reads and writes values, and an
     * apply listener that validates column label edits.
     */
    private void initCellEditor(JobDiff input) {
        Tree tree = getTreeViewer().getTree();
        CompareType compareType = input.getCompareType();
        PropertiesCellEditorBehavior behavior = new PropertiesCellEditorBehavior();
        PropertiesSetupCellEditor cellEditor = null;
        if (compareType == CompareType.CONTEXTS) {
            cellEditor = new ContextValuePropertiesSetupCellEditor(tree, behavior, compareConfiguration, structureSelectedDiff);
        } else {
            cellEditor = new PropertiesSetupCellEditor(tree, behavior, compareConfiguration, structureSelectedDiff);
        }
        final PropertiesSetupCellEditor valueCellEditor = cellEditor;
        PropertiesChangeDialog cellEditorDialog = new PropertiesChangeDialog(tree.getShell(), valueCellEditor, compareConfiguration);
        behavior.setCellEditorDialog(cellEditorDialog);
        // Only the text column gets an editor. For example, on the right side textColumnIndex is
        // 2, so the array is {null, null, editor}.
        getTreeViewer().setCellEditors(
                new CellEditor[] { 
                        textColumnIndex == 0 ? valueCellEditor : null, 
                        textColumnIndex == 1 ? valueCellEditor : null,
                        textColumnIndex == 2 ? valueCellEditor : null });

        getTreeViewer().setCellModifier(new ICellModifier() {

            // JFace may pass the widget item here instead of the model element, so the JobDiff is
            // read from the TreeItem's data.
            @Override
            public void modify(Object element, final String property, final Object value) {
                if (element instanceof TreeItem) {
                    TreeItem treeItem = ((TreeItem) element);
                    final JobDiff diff = (JobDiff) treeItem.getData();
                    LinkedDiffElement diffElement = null;
                    // Each viewer edits only its own side's element, left or right.
                    if (MergeViewerSide.LEFT == getSide()) {
                        diffElement = diff.getLeft();
                    } else {
                        diffElement = diff.getRight();
                    }
                    if (diffElement != null) {
                        diffElement.getElementOwner();
                        CompareType compareType = diff.getCompareType();
                        if (compareType == CompareType.COLUMN_PREOPERTY) {
                            ColumnPropertyDiffElement columnDiff = (ColumnPropertyDiffElement) diffElement;
                            final ColumnPropertyDiffElement columnDiff2 = columnDiff;
                            Object orignalValue = columnDiff.getElementValue();
                            // Compares string forms, so an Integer 10 and the text "10" count as
                            // unchanged and no command is run.
                            boolean valueChanged = !String.valueOf(orignalValue).equals(String.valueOf(value));
                            if (valueChanged) {
                                // modify the value
                                compareConfiguration.getEditorDomain().getCommandStack().execute(new Command() {

                                    @Override
                                    public void execute() {
                                        // For TALEND_TYPE the edited text is a type name, so it is
                                        // converted back to a type id before storing; getValue
                                        // does the reverse.
                                        if (columnDiff2.getProperty() == ColumnProperty.TALEND_TYPE) {
                                            JavaType javaTypeFromLabel = JavaTypesManager.getJavaTypeFromName((String) value);
                                            columnDiff2.setElementValue(javaTypeFromLabel.getId());
                                        } else {
                                            columnDiff2.setElementValue(value);
                                        }
                                        // Renaming a column's LABEL also updates the unique name
                                        // on the parent column diff.
                                        if (columnDiff2.getProperty() == ColumnProperty.LABEL) {
                                            columnDiff2.getParent().setUniqueName((String) value);
                                        }
                                        // Walks from the column property up through its column and
                                        // schema diffs to the node diff, then updates the schema
                                        // linked to that node, schema and connector.
                                        SchemaDiffElement schemaDiff = columnDiff2.getParent().getParent();
                                        NodeDiffElement nodeDiff = schemaDiff.getParent();
                                        MetadataTableUtils.updateRelatedSchema(nodeDiff.getElement(),
                                                schemaDiff.getElement(), schemaDiff.getElement().getAttachedConnector());
                                    }
                                });
                            }
                        } else if (compareType == CompareType.CONTEXT_GROUP && value instanceof ContextValue) {
                            ContextGroupDiffElement contextDiff = (ContextGroupDiffElement) diffElement;
                            final ContextValue cValue = (ContextValue) value;
                            final IContextParameter param = contextDiff.getElement();
                            if (param != null) {
                                // Comparisons that allow null: a stored null and a new "x" count
                                // as a change, while two nulls do not. The prompt check also
                                // counts a change in the prompt-needed flag.
                                boolean valueChanged = (param.getValue() == null && cValue.getValue() != null)
                                        || (param.getValue() != null && !param.getValue().equals(cValue.getValue()));
                                boolean promptChanged = (param.getPrompt() == null && cValue.getPrompt() != null)
                                        || (param.getPrompt() != null && !param.getPrompt().equals(cValue.getPrompt()))
                                        || param.isPromptNeeded() != cValue.isNeedPrompt();
                                if (valueChanged || promptChanged) {
                                    compareConfiguration.getEditorDomain().getCommandStack().execute(new Command() {

                                        @Override
                                        public void execute() {
                                            param.setValue(cValue.getValue());
                                            param.setPromptNeeded(cValue.isNeedPrompt());
                                            // Prompt text is stored only when a prompt is needed;
                                            // otherwise the old prompt text stays on the
                                            // parameter.
                                            if (cValue.isNeedPrompt()) {
                                                param.setPrompt(cValue.getPrompt());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        // The root diff is notified for any row whose side element exists, even
                        // when no command ran.
                        diff.getRootDiff().fireChange();
                    }
                }
            }

            // Supplies the editor's starting text from this side's element value, or "" when the
            // row is not a JobDiff or this side has no element.
            @Override
            public Object getValue(Object element, String property) {
                if (element instanceof JobDiff) {
                    JobDiff diff = (JobDiff) element;
                    LinkedDiffElement diffElement = null;
                    if (MergeViewerSide.LEFT == getSide()) {
                        diffElement = diff.getLeft();
                    } else {
                        diffElement = diff.getRight();
                    }
                    if (diffElement != null) {
                        String value = String.valueOf(diffElement.getElementValue());
                        if (diffElement.getCompareType() == CompareType.COLUMN_PREOPERTY
                                && ((ColumnPropertyDiffElement) diffElement).getProperty() == ColumnProperty.TALEND_TYPE) {
                            // Maps a stored type id to the simple name of its nullable Java class,
                            // which is the form that modify converts back.
                            value = JavaTypesManager.getJavaTypeFromId(value).getNullableClass().getSimpleName();
                        }
                        return value;
                    }
                }
                return ""; //$NON-NLS-1$
            }

            // Besides deciding editability, this binds the shared editor to this side and to the
            // row's diff before editing starts. Only PARAMETERS, COLUMN_PREOPERTY and
            // CONTEXT_GROUP rows can be edited, and only when this side has an element.
            @Override
            public boolean canModify(Object object, String property) {
                if (object instanceof JobDiff) {
                    JobDiff diff = (JobDiff) object;
                    valueCellEditor.setSide(getSide());
                    valueCellEditor.setCurrentDiff(diff);
                    CompareType compareType = diff.getCompareType();
                    if (compareType == CompareType.PARAMETERS || compareType == CompareType.COLUMN_PREOPERTY
                            || compareType == CompareType.CONTEXT_GROUP) {
                        Object element = null;
                        if (MergeViewerSide.LEFT == getSide()) {
                            element = diff.getLeft() == null ? null : diff.getLeft().getElement();
                        } else {
                            element = diff.getRight() == null ? null : diff.getRight().getElement();
                        }
                        if (element != null) {
                            return true;
                        }
                    }
                }
                return false;
            }

        });

        valueCellEditor.addListener(new ICellEditorListener() {

            @Override
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
            }

            @Override
            public void cancelEditor() {
            }

            // Validates only edits to a column's LABEL property. A failing name shows an error
            // dialog and restores the text control to the column's current label.
            @Override
            public void applyEditorValue() {
                LinkedDiffElement diffElementBySide = valueCellEditor.getDiffElementBySide();
                if (diffElementBySide != null) {
                    CompareType compareType = diffElementBySide.getCompareType();
                    if (CompareType.COLUMN_PREOPERTY == compareType) {
                        ColumnPropertyDiffElement columnPropertyDiff = (ColumnPropertyDiffElement) diffElementBySide;
                        if (columnPropertyDiff.getProperty() == ColumnProperty.LABEL) {
                            String columnName = valueCellEditor.getTextControl().getText();
                            ColumnPropertyDiffElement columnDiff = (ColumnPropertyDiffElement) diffElementBySide;
                            String errorMessage = null;
                            if (!MetadataToolHelper.isValidColumnName(columnName)) {
                                errorMessage = Messages.getString("TreeMergeViewer.valueCellEditor.invalid", columnName); //$NON-NLS-1$
                            }
                            IMetadataTable table = columnDiff.getElementOwner();
                            IMetadataColumn column = columnDiff.getElement();
                            // Each other column in the table is checked, skipping the edited
                            // column by identity. For example, renaming to "Name" when another
                            // column is "name" gives the ignore-case message. When several columns
                            // match, the last one checked sets the message.
                            for (IMetadataColumn cl : table.getListColumns(true)) {
                                if (column == cl) {
                                    continue;
                                }
                                if (columnName.equals(cl.getLabel())) {
                                    errorMessage = Messages.getString("TreeMergeViewer.valueCellEditor.exsit", columnName); //$NON-NLS-1$
                                } else if (columnName.equalsIgnoreCase(cl.getLabel())) {
                                    errorMessage = Messages.getString("TreeMergeViewer.valueCellEditor.exist.ignorcase", columnName); //$NON-NLS-1$
                                }
                            }
                            if (errorMessage != null) {
                                MessageDialog.openError(getControl().getShell(),
                                        Messages.getString("TreeMergeViewer.valueCellEditor.dialog.error"), errorMessage); //$NON-NLS-1$
                                valueCellEditor.getTextControl().setText(column.getLabel());
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a flat accept button in the middle column for each row whose data is a JobDiff. The
     * arrow image depends on the side, and the button keeps the diff as its data. Editors are
     * always added to buttonEditors, and also to childColumnEditors when a list is given. Rows of
     * certain compare types are expanded at once, which builds their child buttons through
     * setExpandedState.
     */
    private void initButtonColumn(Tree tree, TreeItem[] items, List<TreeEditor> childColumnEditors) {
        for (TreeItem treeItem : items) {
            if (!(treeItem.getData() instanceof JobDiff)) {
                continue;
            }
            final JobDiff diff = (JobDiff) treeItem.getData();
            TreeEditor editor = new TreeEditor(tree);
            buttonEditors.add(editor);
            final Button button = new Button(tree, SWT.FLAT);
            button.setImage(side == MergeViewerSide.LEFT ? ImageProvider.getImage(EGitMergeImage.ACCEPT_LEFT) : ImageProvider
                    .getImage(EGitMergeImage.ACCEPT_RIGHT));
            button.setData(diff);
            // Makes each button fill the full width of the button column.
            editor.grabHorizontal = true;
            editor.setEditor(button, treeItem, buttonColumnIndex);
            editor.layout();
            button.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    Button source = (Button) e.getSource();
                    if (source.getData() instanceof JobDiff) {
                        JobDiff diff = (JobDiff) source.getData();
                        PropertiesAction action = null;
                        if (side == MergeViewerSide.LEFT) {
                            action = new LocalPropertiesAcceptCurrentAction(compareConfiguration);
                        } else {
                            action = new RemotePropertiesAcceptCurrentAction(compareConfiguration);
                        }
                        action.initAction(structureSelectedDiff, diff);
                        if (action.isEnabled()) {
                            action.run();
                        }
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

            });
            // The button is greyed out when AcceptAction says this diff is not supported for
            // external data nodes.
            button.setEnabled(AcceptAction.isSupportForExternalDataNode(diff));
            if (childColumnEditors != null) {
                childColumnEditors.add(editor);
            }
            // expand items
            if (diff.getCompareType() == CompareType.CONTEXT_PARAM
                    || diff.getCompareType() == CompareType.JOB_SETTINGS_STATS_LOGS
                    || diff.getCompareType() == CompareType.JOB_SETTINGS_EXTRA
                    || diff.getCompareType() == CompareType.JOB_SETTINGS_DEPLOYMENT
                    || diff.getCompareType() == CompareType.JOB_SETTINGS_OTHERS) {
                setExpandedState(treeItem, diff, true);
            }
        }
    }

    /**
     * Repeats the width split from setInput for the current client area: 30 pixels for the spacer,
     * BUTTON_WIDTH for the buttons, and the rest for the text column.
     */
    public void updateColumnSize() {
        Rectangle clientArea = getTreeViewer().getTree().getClientArea();
        buttonColumn.setWidth(BUTTON_WIDTH);
        gapColumn.setWidth(30);
        textColumn.setWidth(clientArea.width - BUTTON_WIDTH - 30);
    }

    @Override
    public Object getInput() {
        return fInput;
    }

    @Override
    public void setStructureSelectedDiff(JobDiff structureSelectedDiff) {
        this.structureSelectedDiff = structureSelectedDiff;
    }

    @Override
    public void refresh() {
        fTreeViewer.refresh();
    }

    @Override
    public Control getControl() {
        return fControl;
    }

    public MergeViewerSide getSide() {
        return side;
    }

    @Override
    public ISelection getSelection() {
        return getTreeViewer().getSelection();
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        getTreeViewer().setSelection(selection);
    }

    @Override
    protected void handleDispose(DisposeEvent event) {
        fTreeViewer.getControl().removeListener(SWT.PaintItem, fPaintItemListener);
        super.handleDispose(event);
    }

    /**
     * Only rows whose data is a JobDiff get a box and a connector line; any other item is left as
     * the tree painted it.
     */
    protected void handlePaintItemEvent(Event event) {
        Item item = (Item) event.item;
        TreeItemWrapper itemWrapper = TreeItemWrapper.create(item);
        Object data = itemWrapper.getData();
        if (data instanceof JobDiff) {
            paintItemDiffBox(event, itemWrapper, getBounds(event, itemWrapper));
        }
    }

    /**
     * Chooses the line colour from the selection state. A selected row is drawn in the selected
     * colour on the plain list background, with SELECTED cleared from the event detail. The side
     * then decides which way the connector runs.
     */
    private void paintItemDiffBox(Event event, TreeItemWrapper itemWrapper, Rectangle bounds) {
        event.detail &= ~SWT.FOREGROUND;
        GC g = event.gc;
        Color oldBackground = g.getBackground();
        if (isSelected(event)) {
            g.setForeground(CompareEditorColorUtils.selectedColor);
            g.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            event.detail &= ~SWT.SELECTED;
        } else {
            g.setBackground(oldBackground);
            g.setForeground(CompareEditorColorUtils.deselectedColor);
        }

        switch (getSide()) {
        case LEFT:
            drawLineFromBoxToCenter(itemWrapper, bounds, g);
            break;
        case RIGHT:
            drawLineFromCenterToBox(itemWrapper, bounds, g);
            break;
        default:
            break;
        }
    }

    /**
     * Used on the right side, where the centre of the view is at x = 0. The line runs at the row's
     * vertical middle, for example y = 50 for a row at y = 40 with height 20. A row with children
     * stops at its parent's image x, and a top-level row with children gives a zero-length line.
     * Leaf rows, or any row when there is no tree content provider, stop at the box's x.
     */
    private void drawLineFromCenterToBox(TreeItemWrapper itemWrapper, Rectangle boxBounds, GC g) {

        TreeItemWrapper parent = itemWrapper.getParentItem();
        int xOffset = 0;
        if (getContentProvider() instanceof ITreeContentProvider) {
            boolean hasChildren = ((ITreeContentProvider) getContentProvider()).hasChildren(itemWrapper.getData());
            if (hasChildren) {
                if (parent != null) {
                    xOffset = parent.getImageBounds(0).x;
                } else {
                    xOffset = 0;
                }
            } else {
                xOffset = boxBounds.x;
            }
        } else {
            xOffset = boxBounds.x;
        }

        Rectangle itemBounds = itemWrapper.getBounds();

        Point from = new Point(0, 0);
        from.y = itemBounds.y + (itemBounds.height / 2);
        Point to = new Point(xOffset, from.y);
        g.drawLine(from.x, from.y, to.x, to.y);

    }

    /**
     * Draws a horizontal line from the second column of the item to the right edge of the tree.
     */
    private void drawLineFromBoxToCenter(TreeItemWrapper itemWrapper, Rectangle boxBounds, GC g) {

        // Starts at column 1, the button column, and ends at the client area's right edge. For
        // example, with x = 0 and width 400 the line ends at 400.
        Rectangle itemBounds = itemWrapper.getBounds(1);
        Rectangle clientArea = itemWrapper.getParent().getClientArea();

        Point from = new Point(0, 0);

        from.x = itemBounds.x;
        from.y = itemBounds.y + (itemBounds.height / 2);
        Point to = new Point(0, from.y);
        to.x = clientArea.x + clientArea.width;
        g.drawLine(from.x, from.y, to.x, to.y);
    }

    private static boolean isSelected(Event event) {
        if ((event.detail & SWT.SELECTED) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Extends the item box left by the width of its first image and one pixel shorter than the
     * row. For example, item x = 50, width 100 and image width 16 give x = 34 and width 118.
     */
    private static Rectangle getBounds(Event event, TreeItemWrapper itemWrapper) {
        Rectangle itemBounds = itemWrapper.getBounds();
        Rectangle imageBounds = itemWrapper.getImageBounds(0);
        Rectangle fill = new Rectangle(0, 0, 0, 0);
        fill.x = itemBounds.x - imageBounds.width;
        fill.y = itemBounds.y;
        fill.width = itemBounds.width + imageBounds.width + DELTA_IMAGE_GAP;
        fill.height = itemBounds.height - 1;
        return fill;
    }

    /**
     * Roots are the children of the input diff, not the input itself. hasChildren is false when a
     * diff's children are null or empty.
     */
    class MergViewerContentProvider implements ITreeContentProvider {

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof JobDiff) {
                return ((JobDiff) element).getParent();
            }
            return null;
        }

        @Override
        public final boolean hasChildren(Object element) {
            if (element instanceof JobDiff) {
                if (((JobDiff) element).getChildren() != null && ((JobDiff) element).getChildren().length > 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final Object[] getChildren(Object element) {
            if (element instanceof JobDiff) {
                return ((JobDiff) element).getChildren();
            }
            return new Object[0];
        }

        @Override
        public Object[] getElements(Object element) {
            return getChildren(element);
        }
    }

    /**
     * Labels appear only in the text column; all other columns and all images return null.
     */
    class MergViewerLabelProvider implements ITableLabelProvider, IColorProvider {

        @Override
        public void addListener(ILabelProviderListener listener) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (textColumnIndex == columnIndex && (element instanceof JobDiff)) {
                JobDiff jobDiff = (JobDiff) element;

                return getDisplayText(jobDiff);
            }

            return null;
        }

        @Override
        public Color getForeground(Object element) {
            return null;
        }

        @Override
        public Color getBackground(Object element) {
            return getMetadataColumnBgColor(element);
        }

    }

    /**
     * Only on the left side, rows of type METADATA_COLUMN are checked against their table with
     * MetadataTableUtils.validateNewColumnLabel. All other rows use the default background.
     */
    private Color getMetadataColumnBgColor(Object element) {
        if (element instanceof JobDiff) {
            if (getSide() == MergeViewerSide.LEFT) {
                JobDiff jobDiff = (JobDiff) element;
                CompareType compareType = jobDiff.getCompareType();
                if (compareType == CompareType.METADATA_COLUMN) {
                    IMetadataColumn column = (IMetadataColumn) jobDiff.getLeft().getElement();
                    if (column != null) {
                        IMetadataTable table = (IMetadataTable) jobDiff.getLeft().getElementOwner();
                        String errorMessage = MetadataTableUtils.validateNewColumnLabel(table, column, column.getLabel());
                        // highlight columns whose label is not valid in their table
                        if (errorMessage != null) {
                            return getControl().getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The right side indents rows below the first level with eight spaces. Every whitespace
     * character is then turned into a plain space, so a name containing a tab or a newline still
     * shows on one row.
     */
    private String getDisplayText(JobDiff jobDiff) {
        String text = null;
        if (getSide() == MergeViewerSide.LEFT) {
            text = jobDiff.getLeft().getName();
        } else {
            text = jobDiff.getRight().getName();

            if (jobDiff.getParent() != null && jobDiff.getParent() != jobDiff.getRootDiff()) {
                text = "        " + text; //$NON-NLS-1$
            }
        }
        if (text != null) {
            text = text.replaceAll("\\s", " "); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return text;
    }
}
