/*
 * Extends the common properties page with a framework combo, a job type combo and a convert
 * service, which subclasses create or set. updateContent also shows the stored framework, and
 * updatePageStatus adds a name check and a framework check after the inherited ones. The name
 * check gathers all streaming jobs and, through the overridable loadRepViewObjectWithOtherTypes,
 * the jobs of every other process type, then compares labels ignoring case. Each status update
 * reads those jobs from the repository again.
 */
package org.talend.repository.streaming.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.custom.CCombo;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IStormProcessService;
import org.talend.designer.core.convert.IProcessConvertService;
import org.talend.metadata.managment.ui.wizard.PropertiesWizardPage;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingJobFramework;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;

/**
 * Properties page of a streaming job: the common properties plus the job type and the framework. The name must be
 * free among the jobs of every job type, and a framework must be chosen.
 */
public class StreamingPropertiesWizardPage extends PropertiesWizardPage {

    /**
     * Created by subclasses. Every use in this class first checks it for null, so a page without a
     * framework combo skips the framework logic.
     */
    protected CCombo framework;

    protected CCombo jobTypeCCombo;

    protected IProcessConvertService converter;

    private Item item;

    protected StreamingPropertiesWizardPage(String pageName, Property property, IPath destinationPath) {
        super(pageName, property, destinationPath);
    }

    protected StreamingPropertiesWizardPage(String pageName, Property property, IPath destinationPath, boolean readOnly,
            boolean editPath, String lastVersionFound) {
        super(pageName, property, destinationPath, readOnly, editPath, lastVersionFound);
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setConverter(IProcessConvertService converter) {
        this.converter = converter;
    }

    /** Shows the job's framework too, when it has one. */
    @Override
    protected void updateContent() {
        super.updateContent();
        // The framework is stored under the FRAMEWORK additional property and converted with the
        // true flag before it is shown.
        Object current = property == null ? null : property.getAdditionalProperties().get("FRAMEWORK"); //$NON-NLS-1$
        // A null property, a missing FRAMEWORK value or a value that cannot be converted all leave
        // the combo's current text, which for a new job is the preset first entry.
        if (framework != null && current != null && StreamingJobFramework.convertFramework(current.toString(), true) != null) {
            framework.setText(StreamingJobFramework.convertFramework(current.toString(), true));
        }
    }

    /**
     * Shows the wizard icon of the framework (an internal framework name); an unknown framework keeps the current
     * icon.
     */
    protected void updateFrameworkIcon(String frameworkName) {
        IStormProcessService service = GlobalServiceRegister.getDefault().getService(IStormProcessService.class);
        // Without a registered service there is no icon, and the current image stays.
        IImage icon = service == null ? null : service.getStormWizardIcon(frameworkName);
        if (icon != null) {
            setImageDescriptor(ImageProvider.getImageDesc(icon));
        }
    }

    @Override
    protected void updatePageStatus() {
        // The inherited checks run first. If they already made the page incomplete, their message
        // stands and the extra checks are skipped.
        super.updatePageStatus();
        if (!isPageComplete()) {
            return;
        }
        // A page without a name field checks the property's stored label instead.
        String name = nameText == null ? property.getLabel() : nameText.getText();
        try {
            for (IRepositoryViewObject object : getAllObjectsOfJobTypes()) {
                // Case is ignored, so "Clicks" clashes with an existing "clicks". The job's own id
                // is skipped, so keeping its current name passes.
                if (name.equalsIgnoreCase(object.getLabel()) && !object.getId().equals(property.getId())) {
                    setErrorMessage(Messages.getString("StreamingPropertiesWizardPage.ItemExistsError")); //$NON-NLS-1$
                    setPageComplete(false);
                    return;
                }
            }
        } catch (PersistenceException e) {
            // A repository read failure is reported and the name counts as free, and the framework
            // check below still runs.
            ExceptionHandler.process(e);
        }
        // convertFramework(text, false) gives null for text it does not recognise, which makes the
        // page incomplete.
        if (framework != null && StreamingJobFramework.convertFramework(framework.getText(), false) == null) {
            setErrorMessage(Messages.getString("StreamingPropertiesWizardPage.FrameworkError")); //$NON-NLS-1$
            setPageComplete(false);
        }
    }

    private List<IRepositoryViewObject> getAllObjectsOfJobTypes() throws PersistenceException {
        // A new list, so the jobs of the other types can be appended to the streaming ones.
        List<IRepositoryViewObject> objects = new ArrayList<IRepositoryViewObject>(
                ProxyRepositoryFactory.getInstance().getAll(StreamingProcessRepositoryObjectType.streamingProcessType, true, false));
        objects.addAll(loadRepViewObjectWithOtherTypes());
        return objects;
    }

    /** The jobs of the other job types (a streaming job's name must be free among them too). */
    protected List<IRepositoryViewObject> loadRepViewObjectWithOtherTypes() throws PersistenceException {
        // Subclasses can override this to change which other jobs the name is checked against. By
        // default it covers every process type except the streaming type.
        return getAllProcessTypeObjectsWithoutCurrentType();
    }

    protected List<IRepositoryViewObject> getAllProcessTypeObjectsWithoutCurrentType() throws PersistenceException {
        List<IRepositoryViewObject> objects = new ArrayList<IRepositoryViewObject>();
        for (ERepositoryObjectType type : ERepositoryObjectType.getAllTypesOfProcess()) {
            // The streaming type is skipped because getAllObjectsOfJobTypes already loaded its
            // jobs, so they are not counted twice.
            if (!type.equals(StreamingProcessRepositoryObjectType.streamingProcessType)) {
                objects.addAll(ProxyRepositoryFactory.getInstance().getAll(type, true, false));
            }
        }
        return objects;
    }
}
