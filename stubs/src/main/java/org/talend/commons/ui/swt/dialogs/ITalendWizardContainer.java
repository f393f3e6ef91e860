// Stand-in for the host's styled wizard container: it can show a "more information" link for a page.
package org.talend.commons.ui.swt.dialogs;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;

public interface ITalendWizardContainer extends IWizardContainer {

    void showMoreInfoLink(IWizardPage page, String name, String link);
}
