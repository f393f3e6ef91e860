/*
 * Wizard page offering three radio buttons: initialize the branch system, create a branch from
 * trunk, or switch to a branch. When the entry list passed in is non-empty, initializing is
 * disabled and the other two options are enabled. When the list is null or empty, only
 * initializing is enabled. The getters report which button is selected, and SVNwizard reads them
 * in performFinish.
 */
package org.talend.repository.svnprovider.ui.wizards;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.general.Project;
import org.tigris.subversion.javahl.DirEntry;

public class SVNBranchPage extends WizardPage {

    private Button createBut;

    private Button switchBut;

    private Button initializeBut;

    private List<DirEntry> dirEntryList;

    /**
     * Only the entry list is kept, so that dominateButton can decide which buttons are enabled.
     */
    protected SVNBranchPage(String pageName, List<DirEntry> dirEntryList, Project project) {
        super(pageName);
        this.dirEntryList = dirEntryList;
    }

    public void createControl(Composite parent) {
        Composite parentArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.numColumns = 1;
        parentArea.setLayout(layout);

        // Each button gets its own GridData, filling the row horizontally in the single column.
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        initializeBut = new Button(parentArea, SWT.RADIO);
        initializeBut.setText("Initialize  branch system");
        data.horizontalSpan = 1;
        initializeBut.setLayoutData(data);

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        createBut = new Button(parentArea, SWT.RADIO);
        createBut.setText("Create branch from trunk");
        createBut.setLayoutData(data);

        data = new GridData(GridData.FILL_HORIZONTAL);
        switchBut = new Button(parentArea, SWT.RADIO);
        switchBut.setText("Switch to branch");
        data.horizontalSpan = 1;
        switchBut.setLayoutData(data);
        dominateButton();
        setControl(parentArea);
    }

    private void dominateButton() {
        if (dirEntryList != null && dirEntryList.size() > 0) {
            initializeBut.setEnabled(false);
        }
        // Create and switch take the enabled state opposite to initialize. For example, a null or
        // empty list leaves only initialize enabled.
        createBut.setEnabled(!initializeBut.getEnabled());
        switchBut.setEnabled(!initializeBut.getEnabled());
    }

    /**
     * No radio button is selected at first, so all three getters can return false.
     */
    public boolean getInitializeValue() {
        return initializeBut.getSelection();
    }

    public boolean getCreateBranchVlaue() {
        return createBut.getSelection();
    }

    public boolean getSwitchBranchVlaue() {
        return switchBut.getSelection();
    }
}
