// Stand-in for the host's page exporting Java jobs: the jobs to export (tree), the export type, the launcher and
// context of the exported job, what goes in the archive, and the archive's path. Finishing writes the archive
// with the page's job exporter.
package org.talend.repository.ui.wizards.exportjob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * Builds a two-column grid: the export tree spanning both columns, an export-type combo listing
 * extractExportJobTypes (by default only the standalone type), a destination defaulting to
 * export.zip in the user's home, launchers all, Unix and Windows, one Default context, and a check
 * box per SETTINGS choice. A box starts checked when there are no dialog settings or no stored
 * value for its key; otherwise it takes the stored boolean. getExportChoiceMap reads the boxes
 * back. getCurrentExportType1 falls back to the first type before createControl or when nothing is
 * selected. finish exports the tree's checked jobs through createJobScriptsManager, giving it no
 * destination, and returns false after reporting an IOException.
 */
public abstract class JavaJobScriptsExportWSWizardPage extends WizardPage {

    public enum JobExportType {
        POJO("Standalone Job"), //$NON-NLS-1$
        IMAGE("Docker Image"); //$NON-NLS-1$

        private final String label;

        JobExportType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /** The dialog-settings keys of the choices, as the export wizards seed them. */
    private static final Map<ExportChoice, String> SETTINGS = new EnumMap<ExportChoice, String>(ExportChoice.class);

    static {
        SETTINGS.put(ExportChoice.needLauncher, "JavaJobScriptsExportWizardPage.STORE_SHELL_LAUNCHER_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.needSystemRoutine, "JavaJobScriptsExportWizardPage.STORE_SYSTEM_ROUTINE_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.needUserRoutine, "JavaJobScriptsExportWizardPage.STORE_USER_ROUTINE_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.needJobItem, "JavaJobScriptsExportWizardPage.STORE_JOB_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.needDependencies, "JavaJobScriptsExportWizardPage.STORE_DEPENDENCIES_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.needContext, "JavaJobScriptsExportWizardPage.STORE_CONTEXT_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.applyToChildren, "JavaJobScriptsExportWizardPage.APPLY_TO_CHILDREN_ID"); //$NON-NLS-1$
        SETTINGS.put(ExportChoice.needSourceCode, "JavaJobScriptsExportWizardPage.STORE_SOURCE_ID"); //$NON-NLS-1$
    }

    protected IStructuredSelection selection;

    protected String exportType;

    protected JobScriptsManager manager;

    protected Combo launcherCombo;

    protected Combo contextCombo;

    private Combo exportTypeCombo;

    private Text destinationText;

    private ExportTreeViewer treeViewer;

    private final Map<ExportChoice, Button> choiceButtons = new EnumMap<ExportChoice, Button>(ExportChoice.class);

    public JavaJobScriptsExportWSWizardPage(IStructuredSelection selection, String exportType) {
        super("JavaJobScriptsExportWSWizardPage"); //$NON-NLS-1$
        this.selection = selection;
        this.exportType = exportType;
        setTitle("Export job"); //$NON-NLS-1$
    }

    public abstract JobScriptsManager createJobScriptsManager();

    protected ExportTreeViewer getExportTree() {
        return new ExportTreeViewer(selection, this);
    }

    protected List<JobExportType> extractExportJobTypes() {
        List<JobExportType> types = new ArrayList<JobExportType>();
        types.add(JobExportType.POJO);
        return types;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        treeViewer = getExportTree();
        Composite tree = new Composite(container, SWT.NONE);
        tree.setLayout(new GridLayout(1, false));
        GridData span = new GridData(GridData.FILL_BOTH);
        span.horizontalSpan = 2;
        tree.setLayoutData(span);
        treeViewer.createContents(tree);
        new Label(container, SWT.NONE).setText("Export type"); //$NON-NLS-1$
        exportTypeCombo = new Combo(container, SWT.READ_ONLY);
        for (JobExportType type : extractExportJobTypes()) {
            exportTypeCombo.add(type.getLabel());
        }
        exportTypeCombo.select(0);
        new Label(container, SWT.NONE).setText("Destination"); //$NON-NLS-1$
        destinationText = new Text(container, SWT.BORDER);
        destinationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        destinationText.setText(new File(System.getProperty("user.home"), "export.zip").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        new Label(container, SWT.NONE).setText("Launcher"); //$NON-NLS-1$
        launcherCombo = new Combo(container, SWT.READ_ONLY);
        launcherCombo.setItems(new String[] { "all", "Unix", "Windows" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        launcherCombo.select(0);
        new Label(container, SWT.NONE).setText("Context"); //$NON-NLS-1$
        contextCombo = new Combo(container, SWT.READ_ONLY);
        contextCombo.setItems(new String[] { "Default" }); //$NON-NLS-1$
        contextCombo.select(0);
        IDialogSettings settings = getDialogSettings();
        for (Map.Entry<ExportChoice, String> choice : SETTINGS.entrySet()) {
            Button button = new Button(container, SWT.CHECK);
            button.setText(choice.getKey().name());
            button.setSelection(settings == null || settings.get(choice.getValue()) == null || settings.getBoolean(choice.getValue()));
            choiceButtons.put(choice.getKey(), button);
        }
        setControl(container);
    }

    /** What goes in the archive, as checked on the page. */
    protected Map<ExportChoice, Object> getExportChoiceMap() {
        Map<ExportChoice, Object> choices = new EnumMap<ExportChoice, Object>(ExportChoice.class);
        for (Map.Entry<ExportChoice, Button> choice : choiceButtons.entrySet()) {
            choices.put(choice.getKey(), choice.getValue().getSelection());
        }
        return choices;
    }

    protected JobExportType getCurrentExportType1() {
        return extractExportJobTypes().get(exportTypeCombo == null || exportTypeCombo.getSelectionIndex() < 0 ? 0
                : exportTypeCombo.getSelectionIndex());
    }

    protected String getDestinationValue() {
        return destinationText.getText();
    }

    public void setDestinationValue(String destination) {
        destinationText.setText(destination);
    }

    /** Writes the archive of the checked jobs. */
    public boolean finish() {
        try {
            createJobScriptsManager().export(treeViewer.getCheckedItems());
            return true;
        } catch (IOException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }
}
