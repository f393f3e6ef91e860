/*
 * Provides the export page for streaming jobs. It limits the export types to POJO and IMAGE and
 * limits the export tree to the streaming process repository type. createJobScriptsManager reads
 * the launcher and context from the page's combos and builds a StormJobJavaScriptsManager with -1
 * for its last two arguments. It stores that manager in the inherited manager field, sets the
 * destination path on it and returns it.
 */
package org.talend.repository.streaming.ui.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.core.language.ECodeLanguage;
import org.talend.core.language.LanguageManager;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.ui.wizards.exportjob.ExportTreeViewer;
import org.talend.repository.ui.wizards.exportjob.JavaJobScriptsExportWSWizardPage;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.StormJobJavaScriptsManager;

public class StreamingJobExportWizardPage
        extends
            JavaJobScriptsExportWSWizardPage {

    public StreamingJobExportWizardPage(IStructuredSelection selection,
            String exportType) {
        super(selection, exportType);
    }

    @Override
    public JobScriptsManager createJobScriptsManager() {
        Map<JobScriptsManager.ExportChoice, Object> exportChoiceMap = getExportChoiceMap();
        // The launcher combo is read only for POJO exports. Any other type, such as IMAGE, uses
        // "all".
        String launcher = getCurrentExportType1() == JobExportType.POJO
                ? launcherCombo.getText()
                : "all"; //$NON-NLS-1$

        // Falls back to "Default" when the context combo was never created or has already been
        // disposed.
        String context = contextCombo != null && !contextCombo.isDisposed()
                ? contextCombo.getText()
                : "Default"; //$NON-NLS-1$
        ECodeLanguage currentLanguage = LanguageManager.getCurrentLanguage();
        // Every branch, for either language and either export type, builds the same manager with
        // the same arguments, so the result does not depend on them. IMAGE falls through to
        // default.
        if (currentLanguage == ECodeLanguage.JAVA) {
            switch (getCurrentExportType1()) {
            case POJO:
                manager = new StormJobJavaScriptsManager(exportChoiceMap,
                        context, launcher, -1, -1);
                break;
            case IMAGE:
            default:
                manager = new StormJobJavaScriptsManager(exportChoiceMap,
                        context, launcher, -1, -1);
            }
        } else {
            manager = new StormJobJavaScriptsManager(exportChoiceMap, context,
                    launcher, -1, -1);
        }
        // The destination is set on the manager, which is also kept in the inherited manager
        // field, before it is returned.
        manager.setDestinationPath(getDestinationValue());
        return manager;

    }

    protected ExportTreeViewer getExportTree() {
        // An anonymous subclass overrides only getCheckingType, so the tree checks items of the
        // streaming process type. null is passed as the second constructor argument.
        ExportTreeViewer toReturn = new ExportTreeViewer(selection, null) {

            @Override
            protected ERepositoryObjectType getCheckingType() {
                return StreamingProcessRepositoryObjectType.streamingProcessType;
            }
        };
        return toReturn;
    }

    @Override
    protected List<JobExportType> extractExportJobTypes() {
        // Builds a fresh list each call, with POJO first and IMAGE second.
        List<JobExportType> list = new ArrayList<JobExportType>();
        list.add(JobExportType.POJO);
        list.add(JobExportType.IMAGE);
        return list;
    }

}
