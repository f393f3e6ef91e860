// Stand-in for the host's login task: a piece of work the host runs with progress once the user has logged on.
package org.talend.login;

import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class AbstractLoginTask implements IRunnableWithProgress {
}
