/*
 * Handles merge conflicts in a properties-style project preference file for two keys, the project
 * id and the stored branch name. analyse switches on the conflict key and builds an anonymous
 * solution whose doResolve writes into the ProjectPreferenceManager carried as the conflict's
 * model. Any other key gets null. The id conflict is resolved by taking the right-hand value when
 * it is not blank, and the branch conflict by clearing the value. Both solutions check for
 * cancellation before and after writing, and both are scheduled before the integrity check.
 */
package org.talend.repository.gitmerge.ui.analyser;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.automerge.analyser.AbsPropertiesConflictAnalyser;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IPropertiesConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.AbsPropertiesConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.ESolutionExecutionPoint;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class RepositoryPrefConflictAnalyser extends AbsPropertiesConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext mergeContext,
            Project currentProject, IPropertiesConflictInfo conflictInfo) throws Exception {
        IConflictResolveSolution solution = null;
        String key = conflictInfo.getKey();
        // A switch on a String throws NullPointerException when the key is null, so a conflict
        // without a key fails here rather than returning null.
        switch (key) {
        case "repository.project.id":
            solution = autoMergeProjectId(monitor, mergeContext, currentProject, conflictInfo);
            break;
        case "repository.project.branch":
            solution = autoMergeBranchName(monitor, mergeContext, currentProject, conflictInfo);
            break;
        default:
            break;
        }
        return solution;
    }

    private IConflictResolveSolution autoMergeProjectId(IProgressMonitor monitor, IAutoMergeContext mergeContext,
            Project currentProject, IPropertiesConflictInfo propertiesConflictInfo) throws Exception {
        // The solution is only built here and does nothing until its doResolve runs at the
        // execution point set below.
        AbsPropertiesConflictResolveSolution solution = new AbsPropertiesConflictResolveSolution(propertiesConflictInfo) {

            @Override
            protected void doResolve(IProgressMonitor monitor, Project currentProject, IAutoMergeContext mergeContext)
                    throws MergeException {
                try {
                    MergeUtils.checkCancel(monitor);
                    IPropertiesConflictInfo conflictInfo = getConflictInfo();
                    // The right-hand side wins. A null, empty or whitespace-only right value
                    // leaves the stored preference untouched, for example a right value of three
                    // spaces writes nothing.
                    String id = conflictInfo.getRightNode().getValue();
                    if (StringUtils.isNotBlank(id)) {
                        // The conflict's model must be a ProjectPreferenceManager; any other type
                        // throws ClassCastException, which the generic catch below turns into a
                        // MergeException.
                        ProjectPreferenceManager projectSettingManager = (ProjectPreferenceManager) conflictInfo.getModel();
                        projectSettingManager.setValue("repository.project.id", id);
                    }
                    MergeUtils.checkCancel(monitor);
                } catch (MergeException t) {
                    throw t;
                } catch (Throwable t) {
                    throw new MergeException(t);
                }
            }
        };
        // Scheduled before the integrity check, unlike the product-version placeholder, which runs
        // after it.
        solution.setExecutionPoint(ESolutionExecutionPoint.BEFORE_CHECK_INTEGRITY);
        return solution;
    }

    private IConflictResolveSolution autoMergeBranchName(IProgressMonitor monitor, IAutoMergeContext mergeContext,
            Project currentProject, IPropertiesConflictInfo propertiesConflictInfo) throws Exception {
        // Unlike the id solution, this one ignores both sides' values and always writes an empty
        // branch name when the keys match.
        AbsPropertiesConflictResolveSolution solution = new AbsPropertiesConflictResolveSolution(propertiesConflictInfo) {

            @Override
            protected void doResolve(IProgressMonitor monitor, Project currentProject, IAutoMergeContext mergeContext)
                    throws MergeException {
                try {
                    MergeUtils.checkCancel(monitor);
                    IPropertiesConflictInfo conflictInfo = getConflictInfo();
                    // The branch is cleared only when the solution's own conflict key equals the
                    // key of the conflict this method was given. A mismatch leaves the preference
                    // as it was.
                    if (StringUtils.equals(propertiesConflictInfo.getKey(), conflictInfo.getKey())) {
                        ProjectManager.getInstance();
                        ProjectPreferenceManager projectSettingManager = (ProjectPreferenceManager) conflictInfo.getModel();
                        // reset the stored branch name
                        projectSettingManager.setValue("repository.project.branch", "");
                    }
                    MergeUtils.checkCancel(monitor);
                } catch (MergeException t) {
                    throw t;
                } catch (Throwable t) {
                    throw new MergeException(t);
                }
            }
        };
        // Same execution point as the id solution, so both preference writes happen before the
        // integrity check.
        solution.setExecutionPoint(ESolutionExecutionPoint.BEFORE_CHECK_INTEGRITY);
        return solution;
    }
}
