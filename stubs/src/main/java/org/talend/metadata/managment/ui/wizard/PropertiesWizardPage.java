// Stand-in for the host's page of an item's properties: name, purpose, description, author, version, status and
// folder, written into the item's property as the user types. The split-pane layout puts purpose and
// description on the right. A name in use (one of the names in use of the page's wizard) is refused.
package org.talend.metadata.managment.ui.wizard;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.Status;
import org.talend.core.ui.composite.MarkdownEditorComposite;

public abstract class PropertiesWizardPage extends WizardPage {

    public enum LayoutMode {
        DEFAULT,
        SPLIT_PANE
    }

    /** Allowed item names: a letter or underscore, then letters, digits and underscores. */
    public static final String NAME_PATTERN = "[a-zA-Z_][a-zA-Z0-9_]*"; //$NON-NLS-1$

    protected Text nameText;

    protected Text purposeText;

    protected MarkdownEditorComposite descriptionEditor;

    protected Text authorText;

    protected Text versionText;

    protected Button versionMajorBtn;

    protected Button versionMinorBtn;

    protected CCombo statusText;

    protected Text pathText;

    protected StatusHelper statusHelper = new StatusHelper();

    protected Property property;

    protected IPath destinationPath;

    protected boolean readOnly;

    protected boolean editPath;

    protected boolean allowVerchange = true;

    protected String lastVersionFound;

    private LayoutMode layoutMode = LayoutMode.DEFAULT;

    private boolean nameModifiedByUser;

    protected PropertiesWizardPage(String pageName, Property property, IPath destinationPath) {
        this(pageName, property, destinationPath, false, true, null);
    }

    protected PropertiesWizardPage(String pageName, Property property, IPath destinationPath, boolean readOnly,
            boolean editPath, String lastVersionFound) {
        super(pageName);
        this.property = property;
        this.destinationPath = destinationPath;
        this.readOnly = readOnly;
        this.editPath = editPath;
        this.lastVersionFound = lastVersionFound;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        if (layoutMode == LayoutMode.SPLIT_PANE) {
            createSplitPaneControl(container);
        } else {
            createCommonControl(container);
            createBottomPart(container);
        }
        setControl(container);
        updateContent();
        addListeners();
        updatePageStatus();
    }

    /** The common fields on the left, purpose and description on the right. */
    protected void createSplitPaneControl(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        sash.setLayoutData(data);
        Composite left = new Composite(sash, SWT.NONE);
        left.setLayout(new GridLayout(2, false));
        createCommonControl(left);
        Composite right = new Composite(sash, SWT.NONE);
        right.setLayout(new GridLayout(1, false));
        new Label(right, SWT.NONE).setText("Purpose"); //$NON-NLS-1$
        purposeText = new Text(right, SWT.BORDER);
        purposeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        purposeText.setEnabled(!readOnly);
        new Label(right, SWT.NONE).setText("Description"); //$NON-NLS-1$
        Composite description = new Composite(right, SWT.NONE);
        description.setLayoutData(new GridData(GridData.FILL_BOTH));
        description.setLayout(new FillLayout());
        descriptionEditor = new MarkdownEditorComposite(description, SWT.BORDER, readOnly);
        createBottomPart(left);
    }

    protected void setInitialFocus() {
        if (nameText != null) {
            nameText.setFocus();
        }
    }

    protected void enableSplitLayout(boolean enable) {
        layoutMode = enable ? LayoutMode.SPLIT_PANE : LayoutMode.DEFAULT;
    }

    protected LayoutMode getLayoutMode() {
        return layoutMode;
    }

    /** The fields of the property, two columns: a label, then its control. */
    protected void createCommonControl(Composite container) {
        new Label(container, SWT.NONE).setText("Name"); //$NON-NLS-1$
        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.setEditable(!readOnly);
        new Label(container, SWT.NONE).setText("Purpose"); //$NON-NLS-1$
        purposeText = new Text(container, SWT.BORDER);
        purposeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(container, SWT.NONE).setText("Description"); //$NON-NLS-1$
        descriptionEditor = new MarkdownEditorComposite(container, SWT.BORDER, readOnly);
        descriptionEditor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(container, SWT.NONE).setText("Author"); //$NON-NLS-1$
        authorText = new Text(container, SWT.BORDER);
        authorText.setEnabled(false);
        // In this stub the version row is only a disabled text field. versionMajorBtn and
        // versionMinorBtn are never built, so the listeners that call nextVersion are never added.
        // The host's page puts major and minor version buttons beside this field.
        new Label(container, SWT.NONE).setText("Version"); //$NON-NLS-1$
        versionText = new Text(container, SWT.BORDER);
        versionText.setEnabled(false);
        new Label(container, SWT.NONE).setText("Status"); //$NON-NLS-1$
        // This stub gives the status combo no items, so the user can type any code and the
        // property takes it unchanged. The host's page fills the combo with the labels of the
        // statuses its StatusHelper lists.
        statusText = new CCombo(container, SWT.BORDER);
        new Label(container, SWT.NONE).setText("Path"); //$NON-NLS-1$
        pathText = new Text(container, SWT.BORDER);
        pathText.setEnabled(false);
    }

    /** Controls below the common fields; none by default. */
    protected void createBottomPart(Composite container) {
        // nothing below the common fields
    }

    /** Shows the property in the fields. */
    protected void updateContent() {
        if (property == null) {
            return;
        }
        setText(nameText, property.getLabel());
        setText(purposeText, property.getPurpose());
        if (descriptionEditor != null) {
            descriptionEditor.setText(property.getDescription());
        }
        setText(authorText, property.getAuthor() == null ? null : property.getAuthor().getLogin());
        setText(versionText, property.getVersion());
        if (statusText != null) {
            statusText.setText(property.getStatusCode() == null ? "" : property.getStatusCode()); //$NON-NLS-1$
        }
        setText(pathText, destinationPath == null ? "" : destinationPath.toString()); //$NON-NLS-1$
    }

    private static void setText(Text text, String value) {
        if (text != null) {
            text.setText(value == null ? "" : value); //$NON-NLS-1$
        }
    }

    /** Writes what the user types into the property. */
    protected void addListeners() {
        if (nameText != null) {
            nameText.addModifyListener(e -> {
                nameModifiedByUser = true;
                property.setLabel(nameText.getText());
                property.setDisplayName(nameText.getText());
                updatePageStatus();
            });
        }
        if (purposeText != null) {
            purposeText.addModifyListener(e -> {
                property.setPurpose(purposeText.getText());
                updatePageStatus();
            });
        }
        if (descriptionEditor != null) {
            descriptionEditor.getTextControl().addModifyListener(e -> property.setDescription(descriptionEditor.getText()));
        }
        if (statusText != null) {
            statusText.addModifyListener(e -> property.setStatusCode(statusText.getText()));
        }
        if (versionMajorBtn != null) {
            versionMajorBtn.addListener(SWT.Selection, e -> nextVersion(true));
        }
        if (versionMinorBtn != null) {
            versionMinorBtn.addListener(SWT.Selection, e -> nextVersion(false));
        }
    }

    private void nextVersion(boolean major) {
        String[] parts = (property.getVersion() == null ? "0.1" : property.getVersion()).split("\\."); //$NON-NLS-1$ //$NON-NLS-2$
        int majorPart = Integer.parseInt(parts[0]);
        int minorPart = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        property.setVersion(major ? (majorPart + 1) + ".0" : majorPart + "." + (minorPart + 1)); //$NON-NLS-1$ //$NON-NLS-2$
        setText(versionText, property.getVersion());
    }

    /** The page is complete with a valid name that no other item holds. */
    protected void updatePageStatus() {
        String name = nameText == null ? property.getLabel() : nameText.getText();
        if (name == null || name.isEmpty()) {
            setErrorMessage("Name is empty."); //$NON-NLS-1$
            setPageComplete(false);
        } else if (!name.matches(NAME_PATTERN)) {
            setErrorMessage("Name contains incorrect characters."); //$NON-NLS-1$
            setPageComplete(false);
        } else if (isNameInUse(name)) {
            setErrorMessage("Name is already in use."); //$NON-NLS-1$
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    /** Whether the name is one of the names in use that the wizard was given (its case aside). */
    private boolean isNameInUse(String name) {
        String[] existingNames = getWizard() instanceof CheckLastVersionRepositoryWizard
                ? ((CheckLastVersionRepositoryWizard) getWizard()).getExistingNames()
                : null;
        for (String existing : existingNames == null ? new String[0] : existingNames) {
            if (name.equalsIgnoreCase(existing)) {
                return true;
            }
        }
        return false;
    }

    /** Asks for the folder of the item (a path under the type's top folder); without the dialog, the top folder. */
    protected void openFolderSelectionDialog(boolean needOpenDialog) {
        String folder = ""; //$NON-NLS-1$
        if (needOpenDialog) {
            InputDialog dialog = new InputDialog(getShell(), "Folder", "Folder of the item", //$NON-NLS-1$ //$NON-NLS-2$
                    destinationPath == null ? "" : destinationPath.toString(), null); //$NON-NLS-1$
            if (dialog.open() != Window.OK) {
                return;
            }
            folder = dialog.getValue();
        }
        destinationPath = new Path(folder);
        setText(pathText, folder);
    }

    protected String[] toArray(List<Status> statusList) {
        return statusList.stream().map(Status::getLabel).toArray(String[]::new);
    }

    public IPath getDestinationPath() {
        return destinationPath;
    }

    public boolean isNameModifiedByUser() {
        return nameModifiedByUser;
    }

    public void setNameModifiedByUser(boolean nameModifiedByUser) {
        this.nameModifiedByUser = nameModifiedByUser;
    }
}
