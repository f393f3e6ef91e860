package org.talend.repository.dsrest.ui.wizards.oas;

/**
 * List of modes available for wizards.
 */
public enum EWizardMode {
    /**
     * Creation of a data service mode.
     */
    CREATION,
    /**
     * Update of properties mode.
     */
    UPDATE_PROPERTIES,
    /**
     * Update of the API mode.
     */
    UPDATE_API;

}
