package org.talend.repository.sap.ui.wizards.function;

/**
 * The form listing the functions of a connection. The function details panel keeps a reference to the form it was
 * opened from and calls nothing on it.
 */
public class SAPFunctionListForm {
}
