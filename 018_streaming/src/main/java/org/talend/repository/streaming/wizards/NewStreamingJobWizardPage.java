/*
 * Lays out label and field rows in a two-column grid, then fills them from the property, attaches
 * listeners, shows the icon of the chosen framework and validates the page. The framework combo
 * cannot be typed into and starts on its first entry. Each change to it revalidates the page and
 * swaps the wizard icon. Author, version and path are disabled, so they can be seen but not edited
 * here.
 */
package org.talend.repository.streaming.wizards;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.composite.MarkdownEditorComposite;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingJobFramework;

/**
 * Page of the new streaming job: name, purpose, description and framework (Spark Streaming, and Spark Structured
 * Streaming while that feature is on); author, version and folder are shown.
 */
public class NewStreamingJobWizardPage extends StreamingPropertiesWizardPage {

    public NewStreamingJobWizardPage(Property property, IPath destinationPath) {
        super("NewStreamingJobWizardPage", property, destinationPath); //$NON-NLS-1$
        setTitle(Messages.getString("NewStreamingJobWizardPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("NewStreamingJobWizardPage.description")); //$NON-NLS-1$
    }

    @Override
    protected void createCommonControl(Composite container) {
        // Each row is one label followed by its field, so the order of the calls sets the order of
        // the rows in the grid.
        label(container, "StreamingPropertiesWizardPage.Name"); //$NON-NLS-1$
        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label(container, "StreamingPropertiesWizardPage.Purpose"); //$NON-NLS-1$
        purposeText = new Text(container, SWT.BORDER);
        purposeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label(container, "StreamingPropertiesWizardPage.Description"); //$NON-NLS-1$
        descriptionEditor = new MarkdownEditorComposite(container, SWT.BORDER, false);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // A fixed height hint keeps the multi-line description editor from growing to fill the
        // page.
        data.heightHint = 80;
        descriptionEditor.setLayoutData(data);

        label(container, "EditStreamingPropertiesWizardPage.framework"); //$NON-NLS-1$
        framework = new CCombo(container, SWT.BORDER);
        framework.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Users can only pick from the list, and convertFramework(text, false) then turns the
        // shown name into the form that validation and the icon lookup use.
        framework.setEditable(false);
        framework.setItems(StreamingJobFramework.getStreamingJobFrameworkToDispaly());
        // Preselects the first framework, which requires getStreamingJobFrameworkToDispaly to
        // return at least one entry.
        framework.setText(framework.getItem(0));

        label(container, "StreamingPropertiesWizardPage.Author"); //$NON-NLS-1$
        authorText = new Text(container, SWT.BORDER);
        authorText.setEnabled(false);
        authorText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label(container, "StreamingPropertiesWizardPage.Version"); //$NON-NLS-1$
        versionText = new Text(container, SWT.BORDER);
        versionText.setEnabled(false);
        versionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label(container, "StreamingPropertiesWizardPage.Path"); //$NON-NLS-1$
        pathText = new Text(container, SWT.BORDER);
        pathText.setEnabled(false);
        pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Adds one label cell holding the translated text of the key.
     */
    private static void label(Composite container, String key) {
        new Label(container, SWT.NONE).setText(Messages.getString(key));
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Two columns: the label, then its field.
        container.setLayout(new GridLayout(2, false));
        createCommonControl(container);
        setControl(container);
        // updateContent runs before the listeners are attached, so filling the fields does not
        // fire validation. It may also replace the preset framework with the job's stored one,
        // which is why the icon and the status are computed after it.
        updateContent();
        addListeners();
        updateFrameworkIcon(StreamingJobFramework.convertFramework(framework.getText(), false));
        updatePageStatus();
    }

    @Override
    protected void addListeners() {
        // Keeps the inherited listeners and adds the one for the framework.
        super.addListeners();
        // An unknown framework makes the page incomplete, so every change to the framework
        // revalidates the page before the icon is updated.
        framework.addModifyListener(e -> {
            updatePageStatus();
            updateFrameworkIcon(StreamingJobFramework.convertFramework(framework.getText(), false));
        });
    }
}
