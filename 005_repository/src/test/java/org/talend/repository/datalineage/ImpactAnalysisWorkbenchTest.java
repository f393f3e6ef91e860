package org.talend.repository.datalineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;

import host.HostWindow;
import host.Launcher;

/** Impact Analysis on a stored connection, run from the repository view of the workbench window as the program does. */
@Tag("workbench")
class ImpactAnalysisWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        LineageProject.open();
        Launcher.startWorkbench();
    }

    @Test
    void theActionOpensTheViewOnTheAnalysisOfTheNode() throws Exception {
        String outline = Launcher.inWorkbench(() -> {
            assertTrue(HostWindow.runAction("org.talend.repository.datalineage.actions.ImpactAnalysisAction", "Db Connections/crm")); //$NON-NLS-1$ //$NON-NLS-2$
            ImpactAnalysisView view = (ImpactAnalysisView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(ImpactAnalysisView.ID);
            return Trees.outline(view.getBodyUI().getInput());
        });
        assertEquals("Job load_customers\n  Node tFileInputDelimited_1\n    Property crm\n", outline); //$NON-NLS-1$
    }
}
