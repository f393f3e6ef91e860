/*
 * Builds the wizard page where the user writes the commit log and reviews what will be committed:
 * a free-text log on top, and below it tabs for a read-only generated log, an editable table of
 * SVN revision properties, and a read-only list of SVN statuses sorted by status code.
 * createControl reads the wizard's fileGroupCommitHolder for the initial revision properties and
 * the statuses. computeAutomaticLogText later fills the generated log, using the groups picked on
 * SvnCommitWizardSelectionPage when that is the previous page. getLog and getRevsProps read the
 * results back, so they need createControl to have run first.
 */
package org.talend.repository.svnprovider.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreatorColumn;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.talend.repository.svnprovider.commits.SvnCommitStatus;
import org.tigris.subversion.javahl.Status;

public class SvnCommitWizardLogPage extends WizardPage {

    /**
     * Read-only text that computeAutomaticLogText fills and getLog appends after the user's own
     * text.
     */
    private Text automaticLogText;

    private Text userLogText;

    /**
     * Holds the revision-property table until createControl reassigns it to the change-list table.
     */
    private Table revsPropsTable;

    private SvnCommitWizard wizard;

    /**
     * Built from the wizard's revProps map in createControl and given to the table as its input;
     * getRevsProps converts it back to a map.
     */
    private List<RevProp> revsPropsList;

    /**
     * Mutable key/value row for the revision-property table; the column accessors write edits
     * straight into its fields. equals is not overridden, so list removal matches by identity.
     */
    private static class RevProp {

        String key;

        String value;

        public RevProp(final String key, final String value) {
            this.key = key;
            this.value = value;
        }
    }

    public SvnCommitWizardLogPage() {
        super("Log"); //$NON-NLS-1$
        setTitle("User changelog");
    }

    public void createControl(final Composite parent) {
        // The cast assumes the page belongs to an SvnCommitWizard, whose fileGroupCommitHolder
        // feeds both tables below.
        this.wizard = (SvnCommitWizard) getWizard();
        final SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        setControl(sashForm);
        // First child of the sash, so the user's log sits above the tab folder.
        this.userLogText = new Text(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        this.userLogText.setLayoutData(new GridData(GridData.FILL_BOTH));
        final CTabFolder tabFolder = new CTabFolder(sashForm, SWT.NONE);

        // Revision properties
        final Composite revsPropsComposite = new Composite(tabFolder, SWT.NONE);
        revsPropsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns: the table goes in the first, and the add and delete buttons stack in the
        // second.
        revsPropsComposite.setLayout(new GridLayout(2, false));

        final TableViewerCreator<RevProp> tableViewerCreator = new TableViewerCreator<RevProp>(revsPropsComposite);
        tableViewerCreator.setCheckboxInFirstColumn(false);
        tableViewerCreator.setBorderVisible(true);
        tableViewerCreator.setColumnsResizableByDefault(true);
        tableViewerCreator.setLayoutMode(TableViewerCreatorNotModifiable.LAYOUT_MODE.FILL_HORIZONTAL);
        SvnCommitWizardLogPage.this.revsPropsTable = tableViewerCreator.createTable();

        TableViewerCreatorColumn<RevProp, String> column = new TableViewerCreatorColumn<RevProp, String>(tableViewerCreator);
        column.setTitle("Revision property"); //$NON-NLS-1$
        column.setId("Revision property");
        column.setWeight(30);
        column.setMinimumWidth(80);
        // Edits go through the text cell editor to the accessor's setter, which changes the
        // RevProp row in place.
        column.setCellEditor(new TextCellEditor(SvnCommitWizardLogPage.this.revsPropsTable));
        column.setModifiable(true);
        column.setBeanPropertyAccessors(new IBeanPropertyAccessors<RevProp, String>() {

            @Override
            public String get(final RevProp bean) {
                return bean.key;
            }

            @Override
            public void set(final RevProp bean, final String key) {
                bean.key = key;
            }
        });

        column = new TableViewerCreatorColumn<RevProp, String>(tableViewerCreator);
        column.setTitle("Revision property value"); //$NON-NLS-1$
        column.setId("Revision property value");
        column.setWeight(70);
        column.setCellEditor(new TextCellEditor(SvnCommitWizardLogPage.this.revsPropsTable));
        column.setModifiable(true);
        column.setBeanPropertyAccessors(new IBeanPropertyAccessors<RevProp, String>() {

            @Override
            public String get(final RevProp bean) {
                return bean.value;
            }

            @Override
            public void set(final RevProp bean, final String value) {
                bean.value = value;
            }
        });

        // The columns are defined before init and the input is set after it, the same order the
        // change-list table uses.
        tableViewerCreator.init();

        // Row order follows the key iteration order of the wizard's map.
        this.revsPropsList = fromMap(this.wizard.fileGroupCommitHolder.revProps);
        tableViewerCreator.setInputList(this.revsPropsList);

        final Button addButton = new Button(revsPropsComposite, SWT.PUSH);
        addButton.setImage(ImageProvider.getImage(EImage.ADD_ICON));
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Adds a placeholder row on each click; repeated keys are allowed here, and toMap
                // keeps only the last of them.
                tableViewerCreator.getInputList().add(new RevProp("key", "value"));
                tableViewerCreator.refresh();
            }
        });

        final Button delButton = new Button(revsPropsComposite, SWT.PUSH);
        delButton.setImage(ImageProvider.getImage(EImage.DELETE_ICON));
        delButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Removes every selected RevProp; with identity equality, remove takes out exactly
                // that row.
                final ISelection selection = tableViewerCreator.getTableViewer().getSelection();
                if (selection instanceof StructuredSelection) {
                    final StructuredSelection structuredSelection = (StructuredSelection) selection;
                    final Iterator iterator = structuredSelection.toList().iterator();
                    while (iterator.hasNext()) {
                        final Object element = iterator.next();
                        if (element instanceof RevProp) {
                            final RevProp revProp = (RevProp) element;
                            tableViewerCreator.getInputList().remove(revProp);
                        }
                    }
                }
                // Refreshes even when nothing was selected, which just redraws the same rows.
                tableViewerCreator.refresh();
            }
        });

        final GridData revsPropsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spanning two rows lets the two buttons, one row each, stack beside the table.
        revsPropsGridData.verticalSpan = 2;
        this.revsPropsTable.setLayoutData(revsPropsGridData);

        // A single GridData is shared by both buttons, so both get top alignment.
        final GridData revsPropsButtonsGridData = new GridData();
        revsPropsButtonsGridData.verticalAlignment = SWT.TOP;
        addButton.setLayoutData(revsPropsButtonsGridData);
        delButton.setLayoutData(revsPropsButtonsGridData);

        this.automaticLogText = new Text(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        this.automaticLogText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.automaticLogText.setForeground(ColorConstants.gray);

        // Read-only because computeAutomaticLogText replaces its whole text, which would discard
        // any edits.
        this.automaticLogText.setEditable(false);
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Additional logs"); //$NON-NLS-1$
        item.setControl(this.automaticLogText);
        // Called while only the first tab exists, so "Additional logs" is the tab shown initially.
        tabFolder.setSelection(0);

        item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Revision properties"); //$NON-NLS-1$
        item.setControl(revsPropsComposite);

        // svn status change list
        final TableViewerCreator<Status> changeListTable = new TableViewerCreator<Status>(tabFolder);
        changeListTable.setCheckboxInFirstColumn(false);
        changeListTable.setBorderVisible(true);
        changeListTable.setColumnsResizableByDefault(true);
        changeListTable.setLayoutMode(TableViewerCreatorNotModifiable.LAYOUT_MODE.FILL_HORIZONTAL);
        // From here on the field refers to the change-list table, so the cell editors below are
        // created on it.
        SvnCommitWizardLogPage.this.revsPropsTable = changeListTable.createTable();

        TableViewerCreatorColumn<Status, String> columnChangeList = new TableViewerCreatorColumn<Status, String>(changeListTable);
        columnChangeList.setTitle("Description"); //$NON-NLS-1$
        columnChangeList.setId("Description");
        columnChangeList.setWeight(15);
        columnChangeList.setMinimumWidth(20);
        columnChangeList.setCellEditor(new TextCellEditor(SvnCommitWizardLogPage.this.revsPropsTable));
        // Statuses are only displayed, so the column is not modifiable and its setter does
        // nothing.
        columnChangeList.setModifiable(false);
        columnChangeList.setBeanPropertyAccessors(new IBeanPropertyAccessors<Status, String>() {

            @Override
            public String get(final Status bean) {
                return bean.getTextStatusDescription();
            }

            @Override
            public void set(final Status bean, final String key) {
                // nothing
            }
        });

        columnChangeList = new TableViewerCreatorColumn<Status, String>(changeListTable);
        columnChangeList.setTitle("Path"); //$NON-NLS-1$
        columnChangeList.setId("Path");
        columnChangeList.setWeight(85);
        columnChangeList.setCellEditor(new TextCellEditor(SvnCommitWizardLogPage.this.revsPropsTable));
        columnChangeList.setModifiable(false);
        columnChangeList.setBeanPropertyAccessors(new IBeanPropertyAccessors<Status, String>() {

            @Override
            public String get(final Status bean) {
                return bean.getPath();
            }

            @Override
            public void set(final Status bean, final String value) {
                // nothing
            }
        });

        // Collects the main status and each associated status of every group; a status that is not
        // an SvnCommitStatus has no SVN Status and is skipped.
        final List<Status> allStatus = new ArrayList<Status>();
        for (final CommitFileGroup group : this.wizard.fileGroupCommitHolder.groups) {
            final CommitStatus status = group.mainCommitStatus;
            if (status instanceof SvnCommitStatus) {
                allStatus.add(((SvnCommitStatus) status).svnStatus);
            }
            for (final Iterator<CommitStatus> statusWrapperIt = group.associatedCommitStatus.iterator(); statusWrapperIt.hasNext();) {
                final CommitStatus statusWrapper = statusWrapperIt.next();
                if (statusWrapper instanceof SvnCommitStatus) {
                    allStatus.add(((SvnCommitStatus) statusWrapper).svnStatus);
                }
            }
        }
        Collections.sort(allStatus, new Comparator<Status>() {

            @Override
            public int compare(final Status o1, final Status o2) {
                // Ascending by text status code: codes 3 and 5 give -1, 5 and 3 give 1, and equal
                // codes give 0. Collections.sort is stable, so statuses with the same code keep
                // their group order.
                return o1.getTextStatus() >= o2.getTextStatus() ? (o1.getTextStatus() == o2.getTextStatus() ? 0 : 1) : -1;
            }

        });
        changeListTable.init();
        changeListTable.setInputList(allStatus);

        item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Change list"); //$NON-NLS-1$
        // The third tab's control is the table itself, since it has no buttons beside it.
        item.setControl(changeListTable.getTable());
    }

    /**
     * Starts from the holder's stored message and replaces it with the commit helper's message for
     * the groups now selected on the selection page, when that page precedes this one. Needs
     * createControl to have run, since it writes into automaticLogText.
     */
    protected void computeAutomaticLogText() {
        String message = this.wizard.fileGroupCommitHolder.message;
        final IWizardPage previousPage = getPreviousPage();
        if (previousPage != null && previousPage instanceof SvnCommitWizardSelectionPage) {
            final SvnCommitWizardSelectionPage selectionPage = (SvnCommitWizardSelectionPage) previousPage;
            message = this.wizard.svnRepositoryFactory.getSvnCommitHelper().getMessage(selectionPage.getSelected());
        }
        this.automaticLogText.setText(message);
    }

    /**
     * Later rows overwrite earlier ones with the same key: rows (a,1) then (a,2) give {a=2}. Each
     * call returns a new HashMap.
     */
    private Map<String, String> toMap(final List<RevProp> revsProps) {
        final Map<String, String> result = new HashMap<String, String>();
        for (final RevProp revProp : revsProps) {
            result.put(revProp.key, revProp.value);
        }
        return result;
    }

    /**
     * An empty map gives an empty list; each entry becomes one new row.
     */
    private List<RevProp> fromMap(final Map<String, String> revsProps) {
        final List<RevProp> result = new ArrayList<RevProp>();
        for (final Iterator<String> it = revsProps.keySet().iterator(); it.hasNext();) {
            final String key = it.next();
            result.add(new RevProp(key, revsProps.get(key)));
        }
        return result;
    }

    /**
     * Joins the two texts with a line holding one dash: user text Fix and generated text Item A
     * give Fix, newline, dash, newline, Item A. Both parts are appended even when empty. It reads
     * the widgets directly, so they must exist and not be disposed.
     */
    public String getLog() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(this.userLogText.getText());
        buffer.append("\n-\n");
        buffer.append(this.automaticLogText.getText());
        return buffer.toString();
    }

    /**
     * Converts the list given to the table in createControl, so duplicate keys collapse as in
     * toMap.
     */
    public Map<String, String> getRevsProps() {
        return toMap(this.revsPropsList);
    }

}
