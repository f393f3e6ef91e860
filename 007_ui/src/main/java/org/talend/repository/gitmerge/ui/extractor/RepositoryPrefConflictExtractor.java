/*
 * Resolves properties-file conflicts by treating the project's preferences under the
 * org.talend.repository node as the model. loadModel builds a ProjectPreferenceManager on the
 * conflict project taken from the item's project conflict manager. saveModel casts the model back
 * to that manager and calls save. Both methods check for cancellation and rethrow a MergeException
 * as it is. Any other Throwable is wrapped in a new MergeException.
 */
package org.talend.repository.gitmerge.ui.extractor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.PropertiesConflictExtractor;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class RepositoryPrefConflictExtractor extends PropertiesConflictExtractor {

    private static final String PREFERENCE_NODE = "org.talend.repository"; //$NON-NLS-1$

    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            Project conflictProject = conflictItem.getProjectConflictManager().getConflictProject();
            return new ProjectPreferenceManager(conflictProject, PREFERENCE_NODE, false);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    protected void saveModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            // A model that is not a ProjectPreferenceManager fails this cast, and the resulting
            // ClassCastException is wrapped in a MergeException below.
            ProjectPreferenceManager preferenceManager = (ProjectPreferenceManager) model;
            preferenceManager.save();
            // Cancellation is checked again after saving. A cancel that arrives during the save is
            // therefore reported only after the preferences have been written.
            MergeUtils.checkCancel(monitor);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

}
