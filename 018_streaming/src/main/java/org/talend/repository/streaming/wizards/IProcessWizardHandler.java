package org.talend.repository.streaming.wizards;

import org.eclipse.jface.wizard.IWizard;

/**
 * Creation and display are separate calls; openWizardDialog is given a wizard such as the one
 * createWizard returns.
 */
public interface IProcessWizardHandler {
    /**
     * Create the wizard to create a process.
     *
     * @return the wizard.
     */
    public IWizard createWizard();

    /**
     * Open and run the wizard.
     * @param wizard
     */
    public void openWizardDialog(IWizard wizard);
}
