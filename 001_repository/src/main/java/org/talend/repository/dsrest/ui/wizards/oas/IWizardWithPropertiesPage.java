package org.talend.repository.dsrest.ui.wizards.oas;

/**
 * Describes the common capabilities of the wizards that hold the Properties Page of a Data Service REST item.
 */
public interface IWizardWithPropertiesPage {

    /**
     * @return the page holding Properties Page.
     */
    public WizardPageOasProperties getPageOasProperties();
}
