/*
 * A wizard page split by a vertical sash. On top is an editable text for the user's log. Below is
 * a tab folder holding a gray read-only text with the wizard's default message and a two-column
 * table of the wizard's modified files. The wizard calls computeAutomaticLogText to fill the
 * read-only text and getLog to build the final message. Both use widgets and the wizard reference
 * that createControl sets up, so createControl must run first.
 */
package org.talend.repository.gitprovider.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreatorColumn;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;

public class GitCommitWizardLogPage extends WizardPage {
	private Text automaticLogText;
	private Text userLogText;
	private GitCommitWizard wizard;
	
	public GitCommitWizardLogPage() {
		super("Log");
		setTitle("User changelog");
	}

	public void createControl(Composite parent) {
		// The wizard is fetched here, not in the constructor, because a page only gets its wizard
		// once it is added to one. The cast requires the owner to be a GitCommitWizard.
		this.wizard = (GitCommitWizard) getWizard();
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setControl(sashForm);
		
		userLogText = new Text(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		userLogText.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));
		
		TabFolder tabFolder = new TabFolder(sashForm, 0);
		
		automaticLogText = new Text(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		automaticLogText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		automaticLogText.setForeground(ColorConstants.gray);
		automaticLogText.setEditable(false);

		TabItem item = new TabItem(tabFolder, 0);
		item.setText("Additional logs");
		item.setControl(automaticLogText);
				
		TableViewerCreator<IFile> changeListTable = new TableViewerCreator<IFile>(tabFolder);
		changeListTable.setCheckboxInFirstColumn(false);
		changeListTable.setBorderVisible(true);
		changeListTable.setColumnsResizableByDefault(true);
		changeListTable.setLayoutMode(TableViewerCreatorNotModifiable.LAYOUT_MODE.FILL_HORIZONTAL);

		TableViewerCreatorColumn<IFile, String> columnChangeList1 = new TableViewerCreatorColumn<IFile, String>(changeListTable);
		columnChangeList1.setTitle("File");
		columnChangeList1.setId("File");
		// The weights 15 and 85 split the table width, so File takes about 15 percent and Path
		// about 85 percent.
		columnChangeList1.setWeight(15);
		columnChangeList1.setMinimumWidth(20);
		columnChangeList1.setCellEditor(new TextCellEditor());
		columnChangeList1.setModifiable(false);
		columnChangeList1.setBeanPropertyAccessors(new IBeanPropertyAccessors<IFile, String>() {
			public String get(IFile bean) {
				return bean.getName();
			}
			
			public void set(IFile bean, String key) {
				// Not editable
			}
		});

		TableViewerCreatorColumn<IFile, String> columnChangeList2 = new TableViewerCreatorColumn<IFile, String>(changeListTable);
		columnChangeList2.setTitle("Path");
		columnChangeList2.setId("Path");
		columnChangeList2.setWeight(85);
    	columnChangeList2.setCellEditor(new TextCellEditor());
		columnChangeList2.setModifiable(false);
		columnChangeList2.setBeanPropertyAccessors(new IBeanPropertyAccessors<IFile, String>() {
			public String get(IFile bean) {
				// Shows the folder holding the file, not the file itself, as a workspace path with
				// forward slashes. For /P/process/job_0.1.item this gives /P/process.
				return bean.getParent().getFullPath().toPortableString();
			}
			
			public void set(IFile bean, String key) {
				// Not editable
			}
		});
		// init builds the table and its columns before any rows are given.
		changeListTable.init();
		// The cast requires the wizard's modified-files collection to be a List; any other
		// Collection type throws ClassCastException here.
		changeListTable.setInputList((List<IFile>) wizard.getFilesModified());
		
		item = new TabItem(tabFolder, 0);
		item.setText("Change list");
		item.setControl(changeListTable.getTable());
	}
	
	protected void computeAutomaticLogText() {
		// setText replaces the old content, so repeated calls do not pile up copies of the
		// message.
		automaticLogText.setText(wizard.getDefaultMessage());
	}

	public String getLog() {
		// The user text and the automatic text are joined by a line holding one dash. For example,
		// "Fix job" and "auto" give "Fix job\n-\nauto".
		StringBuffer buffer = new StringBuffer();
		buffer.append(userLogText.getText());
		buffer.append("\n-\n");
		buffer.append(automaticLogText.getText());
		return buffer.toString();
	}
}
