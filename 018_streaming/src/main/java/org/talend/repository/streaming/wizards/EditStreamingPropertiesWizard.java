/*
 * Edits the properties of an existing streaming job through a single
 * EditStreamingPropertiesWizardPage. addPages builds that page from the inherited object, path,
 * read-only flag and lastVersionFound, and hands it the item and a converter service. On finish,
 * the job type and framework chosen on the page decide what happens. The item is either converted
 * through ConvertJobsUtil or saved through the parent's performFinish, in some cases with an
 * updated FRAMEWORK property. The view object is also kept in its own field so the page's
 * doConvert can read it.
 */
package org.talend.repository.streaming.wizards;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.utils.ConvertJobsUtil;
import org.talend.designer.core.convert.ProcessConvertManager;
import org.talend.designer.core.convert.ProcessConverterType;
import org.talend.metadata.managment.ui.wizard.PropertiesWizard;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingJobFramework;

public class EditStreamingPropertiesWizard extends PropertiesWizard {

    private EditStreamingPropertiesWizardPage mainPage;

    /**
     * Set from the constructor argument and replaceable through the setter;
     * EditStreamingPropertiesWizardPage.doConvert reads it from here rather than from the
     * inherited object.
     */
    private IRepositoryViewObject repositoryViewObject;

    public EditStreamingPropertiesWizard(IRepositoryViewObject repositoryViewObject, IPath path, boolean useLastVersion) {
        super(repositoryViewObject, path, useLastVersion);
        this.repositoryViewObject = repositoryViewObject;
        setWindowTitle(Messages.getString("EditStreamingPropertiesWizardPage.editWizard.title")); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        mainPage = new EditStreamingPropertiesWizardPage(Messages.getString("EditStreamingPropertiesWizardPage.pageName"), //$NON-NLS-1$
                object.getProperty(), path, isReadOnly(), false, lastVersionFound);
        mainPage.setItem(object.getProperty().getItem());
        mainPage.setConverter(
                ProcessConvertManager.getInstance().extractConvertService(ProcessConverterType.CONVERTER_FOR_MAPREDUCE));
        addPage(mainPage);
    }

    @Override
    public boolean performFinish() {
        Item item = object.getProperty().getItem();
        String sourceJobType = ConvertJobsUtil.getJobTypeFromFramework(item);
        String sourceFramework = null;
        Object frameworkObj = ConvertJobsUtil.getFramework(item);
        if (frameworkObj != null) {
            sourceFramework = frameworkObj.toString();
        }
        // The framework combo holds a display name, so it is first mapped through
        // convertFramework; only when that gives null is the raw text cleaned with
        // getCleanFrameworkName instead.
        String selectedFramework = StreamingJobFramework.convertFramework(this.mainPage.framework.getText(), false);
        if (selectedFramework == null) {
            selectedFramework = ConvertJobsUtil.getCleanFrameworkName(this.mainPage.framework.getText());
        }

        boolean isNeedConvert = ConvertJobsUtil.isNeedConvert(item, this.mainPage.jobTypeCCombo.getText(), selectedFramework, true);
        // A missing source job type, or a change that needs conversion, sends the item through
        // ConvertJobsUtil.convert instead of the normal save. If convert throws, the exception's
        // cause is shown in a message box and false keeps the wizard open. trackAction runs
        // whichever way the conversion ends.
        if (sourceJobType == null || isNeedConvert) {
            boolean convert = true;
            try {
                ConvertJobsUtil.convert(object.getLabel(), this.mainPage.jobTypeCCombo.getText(), selectedFramework, object);
            } catch (Exception e) {
                MessageBoxExceptionHandler.process(e.getCause());
                convert = false;
            }
            this.trackAction();
            return convert;
        } else if (sourceFramework == null || sourceFramework.equals(selectedFramework)) {
            return super.performFinish();
        } else {
            object.getProperty().getAdditionalProperties().put("FRAMEWORK", selectedFramework);
            return super.performFinish();
        }
    }

    public IRepositoryViewObject getRepositoryViewObject() {
        return repositoryViewObject;
    }

    public void setRepositoryViewObject(IRepositoryViewObject repositoryViewObject) {
        this.repositoryViewObject = repositoryViewObject;
    }

}
