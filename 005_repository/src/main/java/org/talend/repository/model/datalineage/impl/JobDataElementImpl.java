/*
 * Models a job or joblet as a data-lineage element, built either from a process open in an editor
 * or from a stored repository item. setParameters is the entry point. It stores the source,
 * records whether it came from an editor, and copies the id, label, version and icon from its
 * property onto this element and the inherited fields. The create...String methods then read that
 * state to build optional text pieces for a label. Each returns null when it has nothing to show
 * and wraps its text through HtmlManager when html is true. eGet, eSet, eUnset and eIsSet route
 * the three features declared here by feature ID and pass every other ID to DataElementImpl.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.datalineage.analysis.tools.ColorHelper;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.JobDataElement;

/**
 * An implementation of the model object '<em><b>Job Data Element</b></em>'.
 */
public class JobDataElementImpl extends DataElementImpl implements JobDataElement {

    protected static final Object PROCESS_EDEFAULT = null;

    /**
     * The object given to setParameters: an IProcess2, an Item, or any other object, which is
     * stored but yields no property data.
     */
    protected Object process = PROCESS_EDEFAULT;

    protected static final boolean OPENED_EDEFAULT = false;

    /**
     * True only after setParameters gets an IProcess2; false after an Item; left as it was for any
     * other source.
     */
    protected boolean opened = OPENED_EDEFAULT;

    protected static final String VERSION_EDEFAULT = null;

    /**
     * Version string copied from the property; stays null until a property is found.
     */
    protected String version = VERSION_EDEFAULT;

    protected JobDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.JOB_DATA_ELEMENT;
    }

    @Override
    public Object getProcess() {
        return process;
    }

    @Override
    public void setProcess(Object newProcess) {
        // The old value is kept so the SET notification carries both values; eNotificationRequired
        // is false when nothing listens, so no notification object is built then.
        Object oldProcess = process;
        process = newProcess;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.JOB_DATA_ELEMENT__PROCESS, oldProcess,
                    process));
        }
    }

    @Override
    public boolean isOpened() {
        return opened;
    }

    @Override
    public void setOpened(boolean newOpened) {
        boolean oldOpened = opened;
        opened = newOpened;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.JOB_DATA_ELEMENT__OPENED, oldOpened,
                    opened));
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.JOB_DATA_ELEMENT__VERSION, oldVersion,
                    version));
        }
    }

    /**
     * An open process (from an editor) or a stored item. Either way the item becomes the job item, so the elements
     * below this one find it.
     */
    @Override
    public void setParameters(Object process) {
        // The source is stored before its type is checked, so even an unsupported object replaces
        // the previous process.
        setProcess(process);
        Property property = null;
        if (process instanceof IProcess2) {
            setOpened(true);
            property = ((IProcess2) process).getProperty();
        } else if (process instanceof Item) {
            setOpened(false);
            property = ((Item) process).getProperty();
        }
        // A source that is neither an IProcess2 nor an Item leaves property null, so the job item,
        // id, name, version, title and image keep whatever they held before.
        if (property != null) {
            Item item = property.getItem();
            setJobItem(item);
            setId(property.getId());
            setName(property.getLabel());
            setVersion(property.getVersion());
            // The title is the name just set, which is the property label.
            setTitle(getName());
            // Without an item no image type can be derived, so the earlier image is kept.
            if (item != null) {
                setImage(CoreImageProvider.getImage(ERepositoryObjectType.getItemType(item)));
            }
        }
    }

    @Override
    public String getTypeString() {
        // Any job item that is not a JobletProcessItem, including null, reports "Job".
        return getJobItem() instanceof JobletProcessItem ? "Joblet" : "Job"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String createVersionString(boolean html) {
        // No version means no version fragment, so callers can skip it rather than show an empty
        // string.
        if (getVersion() == null) {
            return null;
        }
        return html ? HtmlManager.calcHtmlFont(getVersion(), ColorHelper.getDakeColor()) : getVersion();
    }

    @Override
    public String createOpenedInfor(boolean html) {
        // Only editor-opened sources get the marker; a stored item returns null.
        if (!isOpened()) {
            return null;
        }
        String str = "(Opened)"; //$NON-NLS-1$
        return html ? HtmlManager.calcHtmlItalic(str) : str;
    }

    /**
     * Names the project of the job when it is not the current one, as for a job of a referenced project.
     */
    @Override
    public String createProjectInfor(boolean html) {
        Object item = getJobItem();
        // Without an Item there is no project to look up, so no fragment is produced.
        if (!(item instanceof Item)) {
            return null;
        }
        ProjectManager manager = ProjectManager.getInstance();
        Project project = manager.getProject((Item) item);
        org.talend.core.model.general.Project currentProject = manager.getCurrentProject();
        // Null is also returned when either project is unknown or when the job belongs to the
        // current project; only a job from another project gets text. For example, a project
        // labelled Shared gives "(Reference Project: Shared)".
        if (project == null || currentProject == null || project.equals(currentProject.getEmfProject())) {
            return null;
        }
        String str = "(Reference Project: " + project.getLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        return html ? HtmlManager.calcHtmlFont(str, ColorHelper.getDakeColor()) : str;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DatalineagePackage.JOB_DATA_ELEMENT__PROCESS:
            return getProcess();
        case DatalineagePackage.JOB_DATA_ELEMENT__OPENED:
            // The boolean is autoboxed to a Boolean for the reflective API.
            return isOpened();
        case DatalineagePackage.JOB_DATA_ELEMENT__VERSION:
            return getVersion();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.JOB_DATA_ELEMENT__PROCESS:
            setProcess(newValue);
            return;
        case DatalineagePackage.JOB_DATA_ELEMENT__OPENED:
            // The cast unboxes the value, so newValue must be a non-null Boolean or a
            // NullPointerException is thrown.
            setOpened((Boolean) newValue);
            return;
        case DatalineagePackage.JOB_DATA_ELEMENT__VERSION:
            setVersion((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.JOB_DATA_ELEMENT__PROCESS:
            // Unsetting writes the default through the setter, so listeners get a SET notification
            // back to null or false.
            setProcess(PROCESS_EDEFAULT);
            return;
        case DatalineagePackage.JOB_DATA_ELEMENT__OPENED:
            setOpened(OPENED_EDEFAULT);
            return;
        case DatalineagePackage.JOB_DATA_ELEMENT__VERSION:
            setVersion(VERSION_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DatalineagePackage.JOB_DATA_ELEMENT__PROCESS:
            return process != null;
        case DatalineagePackage.JOB_DATA_ELEMENT__OPENED:
            // The flag counts as set only when it is true, because false equals the default.
            return opened != OPENED_EDEFAULT;
        case DatalineagePackage.JOB_DATA_ELEMENT__VERSION:
            return version != null;
        }
        return super.eIsSet(featureID);
    }

} // JobDataElementImpl
