package org.talend.repository.dsrest.ui.wizards.oas;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.metadata.managment.ui.wizard.CheckLastVersionRepositoryWizard;

/**
 * Properties page of the REST API metadata: name, purpose and description of the item, with its version and the
 * folder it is stored in. Edits go straight to the property. A name in use (the names the wizard was given, the
 * edited item's own name aside) is refused.
 */
public class WizardPageOasProperties extends WizardPage {

    private final Property property;

    private final IPath destinationPath;

    private final ERepositoryObjectType type;

    private final boolean readOnly;

    private final boolean creation;

    /** The name of the edited item when the page opens; null on creation. */
    private final String originalLabel;

    private Text nameText;

    private Text purposeText;

    private Text descriptionText;

    private boolean nameModifiedByUser;

    private boolean updating;

    public WizardPageOasProperties(Property property, IPath destinationPath, ERepositoryObjectType type,
            boolean readOnly, boolean creation) {
        super("WizardPageOasProperties"); //$NON-NLS-1$
        this.property = property;
        this.destinationPath = destinationPath;
        this.type = type;
        this.readOnly = readOnly;
        this.creation = creation;
        this.originalLabel = creation ? null : property.getLabel();
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        nameText = addText(container, "Name", SWT.BORDER, property.getDisplayName()); //$NON-NLS-1$
        purposeText = addText(container, "Purpose", SWT.BORDER, property.getPurpose()); //$NON-NLS-1$
        descriptionText = addText(container, "Description", SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, //$NON-NLS-1$
                property.getDescription());
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 80).applyTo(descriptionText);
        new Label(container, SWT.NONE).setText("Version"); //$NON-NLS-1$
        new Label(container, SWT.NONE).setText(StringUtils.defaultString(property.getVersion()));
        new Label(container, SWT.NONE).setText("Path"); //$NON-NLS-1$
        String folder = type == null ? "" : type.getLabel(); //$NON-NLS-1$
        new Label(container, SWT.NONE).setText(getDestinationPath().isEmpty() ? folder
                : folder + "/" + getDestinationPath().toString()); //$NON-NLS-1$
        nameText.addModifyListener(e -> {
            if (!updating) {
                nameModifiedByUser = true;
            }
            property.setLabel(nameText.getText().trim());
            property.setDisplayName(nameText.getText().trim());
            updatePageStatus();
        });
        purposeText.addModifyListener(e -> property.setPurpose(purposeText.getText()));
        descriptionText.addModifyListener(e -> property.setDescription(descriptionText.getText()));
        setControl(container);
        updatePageStatus();
        if (creation) {
            setErrorMessage(null);
        }
    }

    private Text addText(Composite container, String label, int style, String value) {
        new Label(container, SWT.NONE).setText(label);
        Text text = new Text(container, style);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        text.setText(StringUtils.defaultString(value));
        text.setEditable(!readOnly);
        return text;
    }

    private void updatePageStatus() {
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            setErrorMessage("The name is required."); //$NON-NLS-1$
            setPageComplete(false);
        } else if (!name.matches("[\\p{L}\\p{N}_\\-. ]+")) { //$NON-NLS-1$
            setErrorMessage("The name may hold letters, digits, spaces and the characters _ - ."); //$NON-NLS-1$
            setPageComplete(false);
        } else if (isNameInUse(name)) {
            setErrorMessage("The name is already in use."); //$NON-NLS-1$
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    /** Whether another item has that name, its case aside, among the names in use the wizard was given. */
    private boolean isNameInUse(String name) {
        String[] existingNames = getWizard() instanceof CheckLastVersionRepositoryWizard
                ? ((CheckLastVersionRepositoryWizard) getWizard()).getExistingNames()
                : null;
        if (existingNames == null || name.equalsIgnoreCase(originalLabel)) {
            return false;
        }
        for (String existing : existingNames) {
            if (name.equalsIgnoreCase(existing)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder of the item, relative to the type's root folder.
     */
    public IPath getDestinationPath() {
        return destinationPath == null ? new Path("") : destinationPath; //$NON-NLS-1$
    }

    public Text getNameText() {
        return nameText;
    }

    public Text getPurposeText() {
        return purposeText;
    }

    public boolean isNameModifiedByUser() {
        return nameModifiedByUser;
    }

    /**
     * Fills the name, purpose and description from a loaded definition. Only on creation: an existing item keeps its
     * properties. A name the user typed is kept.
     */
    public void updateProperties(boolean creation, String name, String purpose, String description) {
        if (!creation) {
            return;
        }
        if (!nameModifiedByUser) {
            property.setLabel(StringUtils.trimToEmpty(name));
            property.setDisplayName(StringUtils.trimToEmpty(name));
        }
        property.setPurpose(purpose);
        property.setDescription(description);
        if (nameText != null && !nameText.isDisposed()) {
            updating = true;
            try {
                if (!nameModifiedByUser) {
                    nameText.setText(StringUtils.trimToEmpty(name));
                }
                purposeText.setText(StringUtils.defaultString(purpose));
                descriptionText.setText(StringUtils.defaultString(description));
            } finally {
                updating = false;
            }
            updatePageStatus();
        }
    }
}
