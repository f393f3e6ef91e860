// Stand-in for the host's library manager service interface: fetches the jar of a module into the libraries.
package org.talend.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.ModuleNeeded;

public interface ILibraryManagerService extends IService {

    /** Fetches the module's jar into the path (null for the libraries folder); whether it was found. */
    boolean retrieve(ModuleNeeded module, String pathToStore, boolean showDialog, IProgressMonitor... monitorWrap);
}
