package org.talend.repository.bigdataconfigurations.ui.provider;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.repository.bigdataconfigurations.ui.form.AbstractBigdataConfigurationsConnForm;

/**
 * Base of the providers of the connection forms: each type's provider builds its own form.
 */
public abstract class AbstractWizardPageProvider implements IWizardPageProvider {

    @Override
    public abstract AbstractBigdataConfigurationsConnForm createConnectionForm(Composite parent, ConnectionItem connectionItem,
            String[] existingNames, boolean creation, WizardPage parentWizardPage);
}
