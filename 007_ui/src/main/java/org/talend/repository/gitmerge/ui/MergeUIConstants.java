/*
 * Gathers the fixed values of the git merge UI in one place: the plugin id, icon paths, view and
 * perspective ids, file extensions, staging-view preference keys, and repository object types
 * looked up by name through ERepositoryObjectType.valueOf. Two helpers use those looked-up types
 * to find the parent types of a repository type. HCatalog, HDFS and Oozie map to the Hadoop
 * cluster type. The test-case type maps to every process and joblet type. Each nested holder class
 * is initialized on its first access, so its name lookups run at that moment rather than when this
 * class loads.
 */
package org.talend.repository.gitmerge.ui;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * Has only static members and nested holder classes; nothing here needs an instance.
 */
public class MergeUIConstants {

    /**
     * Returned by TalendGitMergeUIPlugin.getBundleId, so changing it changes the bundle id that
     * class reports.
     */
    public static final String PLUGIN_ID = "org.talend.repository.gitmerge.ui";
    
    public static final String IMAGE_DECORATOR_CONFLICTS = "/icons/decorators/conflict.png";
    
    public static final String IMAGE_DECORATOR_CONFLICTS_RESOLVED = "/icons/decorators/conflictResolved.png";
    
    public static final String IMAGE_DECORATOR_LOCK_GREEN = "/icons/decorators/lock_green.gif";

    public static final String IMAGE_DI_PERSPECTIVE = "/icons/diPerspective.png";

    public static final String IMAGE_DQ_PERSPECTIVE = "/icons/server_chart.png";

    public static final String IMAGE_MDM_PERSPECTIVE = "/icons/MDM-perspective_16px.png";
    
    public static final String IMAGE_MAPPER_PERSPECTIVE = "/icons/General_data_mapper_16.png";

    public static final String IMAGE_RESET_TO_LOCAL = "/icons/resetToLocal.gif";

    public static final String IMAGE_CONTINUE_MERGE = "/icons/continueMerge.gif";

    /**
     * The accept-ours, accept-theirs, open-editor and mark-as-resolved icons all point at the same
     * file, so editing one path leaves the others showing the old image.
     */
    public static final String IMAGE_ACCEPT_OURS = "/icons/circleGreen_16x16.png";

    public static final String IMAGE_ACCEPT_THEIRS = "/icons/circleGreen_16x16.png";

    public static final String IMAGE_OPEN_EDITOR = "/icons/circleGreen_16x16.png";

    public static final String IMAGE_FOLDER = "/icons/folder.png";

    public static final String IMAGE_MARK_AS_RESOLVED = "/icons/circleGreen_16x16.png";

    public static final String IMAGE_UNKNOWN_FILE = "/icons/unknownFile.png";

    public static final String IMAGE_UNKNOWN_TEXT_FILE = "/icons/textfile.png";

    public static final String IMAGE_UNKNOWN_BINARY_FILE = "/icons/binaryFile.gif";

    public static final String IMAGE_COLLAPSE = "/icons/collapseall.gif";

    public static final String IMAGE_COLLAPSE_ALL = "/icons/collapseall.png";

    public static final String IMAGE_EXPAND = "/icons/expandall.gif";

    public static final String IMAGE_EXPAND_ALL = "/icons/expandall.png";

    /**
     * The plain, local, theirs and both-side recycle-bin constants share one image; only the
     * restored and deleted variants use their own files.
     */
    public static final String IMAGE_RECYCLE_BIN = "/icons/recyclebinfull.png";

    public static final String IMAGE_RECYCLE_BIN_IN_LOCAL = "/icons/recyclebinfull.png";

    public static final String IMAGE_RECYCLE_BIN_IN_THEIRS = "/icons/recyclebinfull.png";

    public static final String IMAGE_RECYCLE_BIN_IN_BOTH_SIDE = "/icons/recyclebinfull.png";

    public static final String IMAGE_RECYCLE_BIN_RESTORED = "/icons/restored.gif";

    public static final String IMAGE_RECYCLE_BIN_DELETED = "/icons/deleted.gif";

    /**
     * The current, other and unknown project constants share the same image path.
     */
    public static final String IMAGE_CURRENT_PROJECT = "/icons/project.png";
    
    public static final String IMAGE_OTHER_PROJECT = "/icons/project.png";
    
    public static final String IMAGE_UNKNOWN_PROJECT = "/icons/project.png";

    public static final String IMAGE_PROJECT_SETTING = "/icons/projectsettings.png";
    
    public static final String IMAGE_REPOSITORY = "/icons/repository_rep.png";
    
    public static final String IMAGE_REPOSITORY_NAV = "/icons/repository_nav.png";

    public static final String IMAGE_UNSTAGE = "/icons/unstage.png";

    public static final String IMAGE_UNSTAGE_ALL = "/icons/unstage_all.png";

    public static final String IMAGE_ADD_TO_INDEX = "/icons/add.png";

    public static final String IMAGE_ADD_ALL_TO_INDEX = "/icons/add_all.png";

    public static final String IMAGE_AUTHOR = "/icons/author.png";

    public static final String IMAGE_COMMIT = "/icons/commit.png";

    public static final String IMAGE_COMMITTER = "/icons/committer.png";

    public static final String IMAGE_REFRESH = "/icons/refresh.png";

    public static final String IMAGE_SYNCED = "/icons/synced.png";

    public static final String IMAGE_COMPARE_VIEW = "/icons/compare_view.png";

    public static final String IMAGE_FLAT_LAYOUT = "/icons/flatLayout.png";

    public static final String IMAGE_HIERARCHICAL_LAYOUT = "/icons/hierarchicalLayout.png";

    public static final String IMAGE_COMPACT_LAYOUT = "/icons/compactLayout.png";

    public static final String IMAGE_GOTO_INPUT = "/icons/goto_input.png";

    public static final String IMAGE_ASSUME_UNCHANGED = "/icons/assume_unchanged.png";

    public static final String IMAGE_UNTRACKED = "/icons/untracked.png";

    public static final String IMAGE_IGNORE = "/icons/ignore.png";

    public static final String IMAGE_DELETE = "/icons/delete.png";

    public static final String IMAGE_STATE_SORT = "/icons/state_sort_co.png";

    public static final String IMAGE_DIFF_ADDED = "/icons/diff-added.png";

    public static final String IMAGE_DIFF_MODIFIED = "/icons/diff-modified.png";

    public static final String IMAGE_DIFF_REMOVED = "/icons/diff-removed.png";

    public static final String VIEW_ID_GIT_CONFLICT_TREE = "org.talend.repository.gitmerge.ui.views.GitConflictsTreeView";

    public static final String PERSPECTIVE_ID_GIT_CONFLICT = "org.talend.repository.gitmerge.ui.perspectives.MergePerspective";

    /**
     * The extension values carry no leading dot, so callers comparing against a file name must add
     * or strip the dot themselves.
     */
    public static final String EXTENTIONS_SCREEN_SHOT = "screenshot";
    
    public static final String EXTENTIONS_PROPERTIES = "properties";
    
    public static final String EXTENTIONS_ITEM = "item";
    
    public static final String TALEND_PROJECT_FILE_NAME = "talend.project";
    
    /**
     * All keys share the TalendStagingView prefix; the NON-NLS markers tell Eclipse string
     * externalization to leave these literals untranslated.
     */
    public static class Preferences {
        
        public static final String COMMIT_DIALOG_WARN_ABOUT_MESSAGE_SECOND_LINE = "TalendStagingView.commitDialogWarnAboutMessageSecondLine"; //$NON-NLS-1$

        public static final String STAGING_VIEW_COLUMN_LAYOUT = "TalendStagingView.ColumnLayout"; //$NON-NLS-1$

        public static final String STAGING_VIEW_SYNC_SELECTION = "TalendStagingView.SyncWithSelection"; //$NON-NLS-1$

        public static final String STAGING_VIEW_COMPARE_MODE = "TalendStagingView.CompareMode"; //$NON-NLS-1$

        public static final String STAGING_VIEW_SHOW_NEW_COMMITS = "TalendStagingView.ShowNewCommits"; //$NON-NLS-1$

        /**
         * used to save filename mode on staging view
         */
        public static final String STAGING_VIEW_FILENAME_MODE = "TalendStagingView.FileNameMode"; //$NON-NLS-1$

        public static final String STAGING_VIEW_PRESENTATION = "TalendStagingView.Presentation"; //$NON-NLS-1$

        public static final String STAGING_VIEW_PRESENTATION_CHANGED = "TalendStagingView.Presentation_Changed"; //$NON-NLS-1$

        public static final String STAGING_VIEW_MAX_LIMIT_LIST_MODE = "TalendStagingView.MaxLimitListMode"; //$NON-NLS-1$

        public static final String WARN_BEFORE_COMMITTING = "TalendStagingView.checkBeforeCommitting"; //$NON-NLS-1$

        public static final String WARN_BEFORE_COMMITTING_LEVEL = "TalendStagingView.warnBeforeCommitting"; //$NON-NLS-1$

        public static final String BLOCK_COMMIT = "TalendStagingView.blockCommit"; //$NON-NLS-1$

        public static final String BLOCK_COMMIT_LEVEL = "TalendStagingView.blockCommitCombo"; //$NON-NLS-1$

        public static final String COMMIT_DIALOG_SIGNED_OFF_BY = "TalendStagingView.commit_dialog_signed_off_by"; //$NON-NLS-1$

        public static final String AUTO_STAGE_ON_COMMIT = "TalendStagingView.auto_stage_on_commit"; //$NON-NLS-1$
    }
    
    /**
     * The first read of any constant here runs all five valueOf lookups, for example the first
     * call to findParentType or findPossibleParentTypes with a non-null type.
     */
    public static class BigDataRepoObjTypes {

        /**
         * Hadoop Cluster.
         */
        public static final ERepositoryObjectType REPO_TYPE_HADOOP_CLUSTER = ERepositoryObjectType.valueOf("HADOOPCLUSTER");

        /**
         * H Catalog.
         */
        public static final ERepositoryObjectType REPO_TYPE_HCATALOG = ERepositoryObjectType.valueOf("HCATALOG");

        /**
         * HDFS.
         */
        public static final ERepositoryObjectType REPO_TYPE_HDFS = ERepositoryObjectType.valueOf("HDFS");

        /**
         * OOzie.
         */
        public static final ERepositoryObjectType REPO_TYPE_OOZIE = ERepositoryObjectType.valueOf("OOZIE");

        /**
         * NOSql.
         */
        public static final ERepositoryObjectType REPO_TYPE_NOSQL = ERepositoryObjectType
                .valueOf("METADATA_NOSQL_CONNECTIONS"); //$NON-NLS-1$
    }
    
    /**
     * Returns a single parent, or null for null input. HCatalog, HDFS and Oozie are matched by
     * reference identity and mapped to the Hadoop cluster type. Every other type is passed to
     * ERepositoryObjectType.findParentType. Unlike findPossibleParentTypes, it has no rule for the
     * test-case type.
     */
    @Deprecated
    public static ERepositoryObjectType findParentType(ERepositoryObjectType repObjType) {
        if (repObjType == null) {
            return null;
        }
        // Identity comparison works only if valueOf hands back the same object each time a name is
        // looked up.
        if (repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HCATALOG
                || repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HDFS
                || repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_OOZIE) {
            return MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER;
        }
        return ERepositoryObjectType.findParentType(repObjType);
    }
    
    /**
     * Always returns a new mutable list, never null. It is empty for null input and for any type
     * that matches none of the rules below. Unlike findParentType, it never falls back to
     * ERepositoryObjectType.findParentType. Example: HDFS gives a list holding only the Hadoop
     * cluster type, while the test-case type gives all process types followed by all joblet types.
     */
    public static List<ERepositoryObjectType> findPossibleParentTypes(ERepositoryObjectType repObjType) {
        List<ERepositoryObjectType> parentTypes = new ArrayList<ERepositoryObjectType>();
        if (repObjType == null) {
            return parentTypes;
        }
        if (repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HCATALOG
                || repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HDFS
                || repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_OOZIE) {
            ERepositoryObjectType hadoopClusterObjType = MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER;
            // The Hadoop cluster lookup is guarded, so when it yields null the big-data types get
            // an empty list instead of a list holding null.
            if (hadoopClusterObjType != null) {
                parentTypes.add(hadoopClusterObjType);
            }
        } else {
            // Null stands for the case where no test container provider is available.
            ERepositoryObjectType testContainerObjType = null;
            // When the service is absent, testContainerObjType stays null. Because repObjType was
            // already checked to be non-null, the comparison below is then false and the method
            // returns an empty list.
            ITestContainerProviderService testContainerProvService = GitMergeUtils.getTestContainerProviderService();
            if (testContainerProvService != null) {
                testContainerObjType = testContainerProvService.getTestCaseObjectType();
            }
            // Matched by reference identity against whatever type the provider reports for test
            // cases.
            if (repObjType == testContainerObjType) {
                List<ERepositoryObjectType> types;
                // The process types are added before the joblet types, and the list keeps that
                // order. A type present in both lists would appear twice, since no duplicates are
                // removed.
                types = ERepositoryObjectType.getAllTypesOfProcess();
                // A null or empty result from either lookup simply adds nothing, so the list stays
                // usable.
                if(types != null && !types.isEmpty()) {
                    parentTypes.addAll(types);
                }
                types = ERepositoryObjectType.getAllTypesOfJoblet();
                if(types != null && !types.isEmpty()) {
                    parentTypes.addAll(types);
                }
            }
        }
        return parentTypes;
    }
    
    /**
     * This lookup uses the two-argument valueOf with the class and the dotted name, unlike the
     * single-argument lookups in the other holders.
     */
    public static class MDMRepoObjTypes {

        /**
         * MDM.Workflow
         */
        public static final ERepositoryObjectType REPO_TYPE_WORKFLOW = ERepositoryObjectType.valueOf(ERepositoryObjectType.class,
                "MDM.Workflow"); //$NON-NLS-1$
    }

    /**
     * Resolved by name on first access to this holder, as with the other holder classes.
     */
    public static class HierarchicalMapper {

        public static final ERepositoryObjectType HIERARCHICAL_MAPPER = ERepositoryObjectType
                .valueOf("HIERARCHICAL_MAPPER"); //$NON-NLS-1$
    }

    /**
     * Only the route documentation type is resolved here; its lookup runs on first access to this
     * holder.
     */
    public static class DIRepoObjTypes {

        /**
         * Docs of ROUTE.
         */
        public static final ERepositoryObjectType ROUTE_DOC = ERepositoryObjectType.valueOf("ROUTE_DOC");
    }

    /**
     * Only the beans type is resolved here, and its name has the NON-NLS marker that the route doc
     * lookup lacks.
     */
    public static class ESBRepoObjTypes {

        /**
         * Beans.
         */
        public static final ERepositoryObjectType BEANS = ERepositoryObjectType.valueOf("BEANS"); //$NON-NLS-1$
    }
    
    public static String getDirrectorySeperator() {
        // Repository sub paths always use "/", whatever the OS
        return "/";
    }

}
