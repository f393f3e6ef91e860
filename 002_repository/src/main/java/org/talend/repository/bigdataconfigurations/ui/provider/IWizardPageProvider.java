package org.talend.repository.bigdataconfigurations.ui.provider;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.repository.bigdataconfigurations.ui.form.AbstractBigdataConfigurationsConnForm;

/**
 * Gives the connection form of one type of big data configuration; registered for the type on the factory extension
 * point (attribute wizPageProvider).
 */
public interface IWizardPageProvider {

    AbstractBigdataConfigurationsConnForm createConnectionForm(Composite parent, ConnectionItem connectionItem,
            String[] existingNames, boolean creation, WizardPage parentWizardPage);
}
