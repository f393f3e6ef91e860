/*
 * Plugs a Kinesis form into the wizard page provider contract: each createConnectionForm call
 * builds a new KinesisConfigurationConnForm on the given parent composite for the given connection
 * item.
 */
package org.talend.repository.bigdataconfigurations.provider;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.repository.bigdataconfigurations.ui.form.AbstractBigdataConfigurationsConnForm;
import org.talend.repository.bigdataconfigurations.ui.form.KinesisConfigurationConnForm;
import org.talend.repository.bigdataconfigurations.ui.provider.AbstractWizardPageProvider;

public class KinesisConfigurationWizardPageProvider extends AbstractWizardPageProvider {

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.bigdataconfigurations.ui.provider.AbstractWizardPageProvider#createConnectionForm(org.
     * eclipse.swt.widgets.Composite, org.talend.core.model.properties.ConnectionItem, java.lang.String[], boolean,
     * org.eclipse.jface.wizard.WizardPage)
     */
    @Override
    public AbstractBigdataConfigurationsConnForm createConnectionForm(Composite parent, ConnectionItem connectionItem,
            String[] existingNames, boolean creation, WizardPage parentWizardPage) {
        // No form is cached; the existing names, creation flag and parent wizard page go straight
        // to the new form's constructor.
        return new KinesisConfigurationConnForm(parent, connectionItem, existingNames, creation, parentWizardPage);
    }

}
