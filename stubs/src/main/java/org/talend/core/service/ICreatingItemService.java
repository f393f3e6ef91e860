// Stand-in for the host's service interface of the "Create New" wizard, opened from the welcome page.
package org.talend.core.service;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.IService;
import org.talend.core.runtime.Listener.IEventListener;

public interface ICreatingItemService extends IService {

    /** Opens the wizard of the product ("DI", "DQ" or "MAPPING"); the dialog's return code. */
    int openCreatingItemWizard(String prodId, IEventListener listener, IProgressMonitor monitor);
}
