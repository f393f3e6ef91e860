// Stand-in for the host's repository actions helper: the contextual action registered under an id on the point
// org.talend.core.repository.repository_action (element Action, attributes id and class), made anew on each call.
package org.talend.core.ui.actions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;

public final class ActionsHelper {

    public static final String ACTION_POINT = "org.talend.core.repository.repository_action"; //$NON-NLS-1$

    private ActionsHelper() {
    }

    /** The action of that id, or null when none is registered or it cannot be made. */
    public static ITreeContextualAction getActionById(String id) {
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
            if (id != null && id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
                try {
                    Object action = element.createExecutableExtension("class"); //$NON-NLS-1$
                    if (action instanceof ITreeContextualAction) {
                        return (ITreeContextualAction) action;
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return null;
    }
}
