/*
 * Opens the export wizard for streaming jobs, reusing the generic job scripts export wizard. The
 * constructor binds the workbench dialog settings section "JobScriptsExportWizard" as this
 * wizard's settings, writing default choices only when that section does not exist yet. addPages
 * then builds the streaming export page for Java projects and registers it as the main page.
 */
package org.talend.repository.streaming.ui.export;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.language.ECodeLanguage;
import org.talend.repository.ui.wizards.exportjob.JobScriptsExportWizard;

public class StreamingJobExportWizard extends JobScriptsExportWizard
        implements IExportWizard {

    public StreamingJobExportWizard() {
        super();

        // Uses the workbench plugin's dialog settings instead of a store of its own, so the
        // section is shared with any wizard that reads the same section name.
        final AbstractUIPlugin plugin = WorkbenchPlugin.getDefault();
        final IDialogSettings workbenchSettings = plugin.getDialogSettings();
        IDialogSettings section = workbenchSettings
                .getSection("JobScriptsExportWizard");//$NON-NLS-1$
        // Defaults are written only when the section is first created. Once it exists, the stored
        // values are left as they are, so changing a default here has no effect on a workspace
        // that already has the section.
        if (section == null) {
            section = workbenchSettings.addNewSection("JobScriptsExportWizard");//$NON-NLS-1$

            section.put("JavaJobScriptsExportWizardPage.STORE_SHELL_LAUNCHER_ID",//$NON-NLS-1$
                    true);
            section.put("JavaJobScriptsExportWizardPage.STORE_SYSTEM_ROUTINE_ID",//$NON-NLS-1$
                    true);
            section.put("JavaJobScriptsExportWizardPage.STORE_USER_ROUTINE_ID",//$NON-NLS-1$
                    true);
            section.put("JavaJobScriptsExportWizardPage.STORE_MODEL_ID", true);//$NON-NLS-1$
            section.put("JavaJobScriptsExportWizardPage.STORE_JOB_ID", true);//$NON-NLS-1$
            // Dependencies and apply-to-children are the only entries seeded as false; every other
            // entry starts as true.
            section.put("JavaJobScriptsExportWizardPage.STORE_DEPENDENCIES_ID",//$NON-NLS-1$
                    false);
            section.put("JavaJobScriptsExportWizardPage.STORE_CONTEXT_ID", true);//$NON-NLS-1$
            section.put("JavaJobScriptsExportWizardPage.APPLY_TO_CHILDREN_ID",//$NON-NLS-1$
                    false);

            section.put("JavaJobScriptsExportWizardPage.STORE_WEBXML_ID", true);//$NON-NLS-1$
            section.put("JavaJobScriptsExportWizardPage.STORE_CONFIGFILE_ID",//$NON-NLS-1$
                    true);
            section.put("JavaJobScriptsExportWizardPage.STORE_AXISLIB_ID", true);//$NON-NLS-1$
            section.put("JavaJobScriptsExportWizardPage.STORE_WSDD_ID", true);//$NON-NLS-1$
            section.put("JavaJobScriptsExportWizardPage.STORE_WSDL_ID", true);//$NON-NLS-1$

            section.put("JavaJobScriptsExportWizardPage.STORE_SOURCE_ID", true);//$NON-NLS-1$
        }
        // Binds the section, whether it was just created or already existed, as this wizard's
        // dialog settings.
        setDialogSettings(section);
    }

    @Override
    public void addPages() {
        // Reads the project language from the core context's "repositoryContext" property to
        // decide which page to build.
        ECodeLanguage codeLang = ((RepositoryContext) CorePlugin.getContext()
                .getProperty("repositoryContext")).getProject()//$NON-NLS-1$
                .getLanguage();
        switch (codeLang) {
        case JAVA:
            // The page is built from the inherited selection and exportType fields.
            mainPage = new StreamingJobExportWizardPage(selection, exportType);
            break;
        // For any language other than JAVA, mainPage is not reassigned here, so addPage receives
        // whatever value mainPage already held.
        default:
        }
        addPage(mainPage);
    }
}
