// Stand-in for the host's editor input of a job: builds the job model of the item (createProcess), loads it from
// the stored job when asked, and saves it back into the item through the repository.
package org.talend.designer.core.ui.editor;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.model.IRepositoryNode;

public class ProcessEditorInput extends JobEditorInput {

    protected Process loadedProcess;

    private ProcessItem item;

    private IRepositoryNode repositoryNode;

    private final boolean lastVersion;

    private final boolean readOnly;

    public ProcessEditorInput(ProcessItem item, boolean load) throws PersistenceException {
        this(item, load, null, null);
    }

    public ProcessEditorInput(ProcessItem item, boolean load, Boolean lastVersion, Boolean readOnly) throws PersistenceException {
        this.item = item;
        this.lastVersion = lastVersion == null || lastVersion;
        this.readOnly = readOnly != null && readOnly;
        loadedProcess = createProcess();
        if (load) {
            loadedProcess.loadXmlFile();
        }
    }

    /** The job model of the item; job types give their own. */
    protected Process createProcess() {
        return new Process(getItem().getProperty());
    }

    @Override
    public ProcessItem getItem() {
        return item;
    }

    public Process getLoadedProcess() {
        return loadedProcess;
    }

    public boolean isLastVersion() {
        return lastVersion;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public IRepositoryNode getRepositoryNode() {
        return repositoryNode;
    }

    @Override
    public void setRepositoryNode(IRepositoryNode repositoryNode) {
        this.repositoryNode = repositoryNode;
    }

    /**
     * Takes the item again from the repository when it was unloaded since the editor opened; the job model takes its
     * property, so that the job is saved over the item as stored.
     */
    protected void resetItem() throws PersistenceException {
        if (item.eResource() == null && item.getProperty() != null) {
            IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(item.getProperty().getId());
            if (object != null && object.getProperty().getItem() instanceof ProcessItem) {
                item = (ProcessItem) object.getProperty().getItem();
                loadedProcess.setProperty(item.getProperty());
            }
        }
    }

    protected RelationshipItemBuilder getRelationshipItemBuilder(Item relatedItem) {
        return RelationshipItemBuilder.getInstance();
    }

    /** Writes the job into its item and saves the item; a path asks for a copy elsewhere, which this input does not do. */
    public boolean saveProcess(IProgressMonitor monitor, IPath path, boolean avoidSaveRelations) {
        if (path != null) {
            return true;
        }
        try {
            resetItem();
            item.setProcess(loadedProcess.saveXmlFile());
            ProxyRepositoryFactory.getInstance().save(item);
            loadedProcess.setProcessModified(false);
            if (!avoidSaveRelations) {
                getRelationshipItemBuilder(item).addOrUpdateItem(item);
            }
            return true;
        } catch (PersistenceException | IOException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return item.getProperty().getLabel();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getName() + " " + item.getProperty().getVersion(); //$NON-NLS-1$
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
