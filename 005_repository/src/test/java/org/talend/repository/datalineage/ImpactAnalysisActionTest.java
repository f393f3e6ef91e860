/*
 * Builds ImpactAnalysisAction the way the host does, from the element registered under the
 * repository action extension point whose id matches. It then hands the action a selection of
 * repository nodes through init and checks when the action turns itself on. A single connection
 * node enables it with its label, while a folder, two nodes or an empty selection leave it
 * disabled.
 */
package org.talend.repository.datalineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.repository.datalineage.actions.ImpactAnalysisAction;

import host.Launcher;
import host.Registry;

/** The contextual action as the host makes it from its registration and asks it for a selection of nodes. */
class ImpactAnalysisActionTest {

    private static final String ID = "org.talend.repository.datalineage.actions.ImpactAnalysisAction"; //$NON-NLS-1$

    @BeforeAll
    static void project() throws Exception {
        LineageProject.open();
    }

    private static ImpactAnalysisAction action(Object... nodes) throws Exception {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.talend.core.repository.repository_action")) { //$NON-NLS-1$
            if (ID.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                ImpactAnalysisAction action = (ImpactAnalysisAction) e.createExecutableExtension("class"); //$NON-NLS-1$
                // Only the selection is passed; the first argument of init is left null.
                action.init(null, new StructuredSelection(nodes));
                return action;
            }
        }
        // Reaching this line means no registered element carries the action's id.
        throw new AssertionError("not registered"); //$NON-NLS-1$
    }

    @Test
    void enabledOnOneItemOfAnAnalysedType() throws Exception {
        ImpactAnalysisAction action = action(Launcher.findNode("Db Connections/crm")); //$NON-NLS-1$
        assertTrue(action.isEnabled());
        assertEquals("Impact Analysis", action.getText()); //$NON-NLS-1$
    }

    @Test
    void disabledOnFoldersAndOnSeveralNodes() throws Exception {
        assertFalse(action(Launcher.findNode("Db Connections")).isEnabled()); //$NON-NLS-1$
        assertFalse(action(Launcher.findNode("Db Connections/crm"), Launcher.findNode("Job Designs/other")).isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(action().isEnabled());
    }
}
