package org.talend.repository.gitmerge.ui.handler;

import org.talend.repository.gitmerge.context.strategy.IStrategyContext;

/**
 * Mutable holder: primitive flags start false, while the auto-merge extensions flag is a Boolean
 * so that an unset null can fall back to a system property.
 */
public class SystemConflictStrategy implements ISystemConflictStrategy {

    // in merge mode : the changelog and resource folder in file system need be managed after refresh
    private boolean shouldManageRecycleBin;

    // in merge mode : the folder project in workspace need be managed after refresh
    private boolean shouldManageTalendProject;

    // in merge mode : the jobScript archive in workspace need be managed after refresh
    private boolean shouldManageRelationship;

    // in merge mode : the migrationTask file in workspace need be managed after refresh
    private boolean shouldManageMigrationTask;

    // in merge mode : the $projectName.properties in workspace need be managed after refresh
    private boolean shouldManageDotProject;

    // in merge mode : the builtin job in workspace need be managed after refresh
    private boolean shouldManageBuiltInItem;

    // the package.json file in workspace need be managed after refresh
    private boolean shouldManageAutoMerge;

    // the autoMerge.useExtensions parameter in the talend.properties file need be managed after refresh
    private Boolean shouldManageAutoMergeExtensions;

    // in merge mode : need save the process pom if it is null in conflict rev commit and exist in other rev commit
    private boolean shouldManageProcessPom;
    
    /**
     * Backs shouldManageContextLink; like the other primitive flags it is false until set.
     */
    private boolean shouldManageContextLink;

    private IStrategyContext strategyContext;

    public boolean shouldManageRecycleBin() {
        return this.shouldManageRecycleBin;
    }

    public boolean shouldManageTalendProject() {
        return this.shouldManageTalendProject;
    }

    public boolean shouldManageRelationship() {
        return this.shouldManageRelationship;
    }

    public boolean shouldManageMigrationTask() {
        return this.shouldManageMigrationTask;
    }

    public boolean shouldManageDotProject() {
        return this.shouldManageDotProject;
    }

    public boolean shouldManageBuiltinItem() {
        return this.shouldManageBuiltInItem;
    }

    public boolean shouldManageAutoMerge() {
        return this.shouldManageAutoMerge;
    }

    /**
     * While the field is unset, the property talend.studio.git.autoMerge.useExtension is read on
     * every call, defaulting to "true". Boolean.valueOf is true only for "true" ignoring case, so
     * "yes" or "1" give false.
     */
    public boolean shouldManageAutoMergeExtensions() {
        return this.shouldManageAutoMergeExtensions != null ? this.shouldManageAutoMergeExtensions
                : Boolean.valueOf(System.getProperty("talend.studio.git.autoMerge.useExtension", Boolean.TRUE.toString()))
                        .booleanValue();
    }

    public boolean shouldManageProcessPom() {
        return this.shouldManageProcessPom;
    }
    
    public boolean shouldManageContextLink() {
        return this.shouldManageContextLink;
    }

    /**
     * Null until setStrategyContext is called.
     */
    public IStrategyContext getStrategyContext() {
        return this.strategyContext;
    }

    public void setStrategyContext(IStrategyContext strategyContext) {
        this.strategyContext = strategyContext;
    }

    public void setShouldManageRecycleBin(boolean shouldManageRecycleBin) {
        this.shouldManageRecycleBin = shouldManageRecycleBin;
    }

    public void setShouldManageTalendProject(boolean shouldManageTalendProject) {
        this.shouldManageTalendProject = shouldManageTalendProject;
    }

    public void setShouldManageRelationship(boolean shouldManageRelationship) {
        this.shouldManageRelationship = shouldManageRelationship;
    }

    public void setShouldManageMigrationTask(boolean shouldManageMigrationTask) {
        this.shouldManageMigrationTask = shouldManageMigrationTask;
    }

    public void setShouldManageDotProject(boolean shouldManageDotProject) {
        this.shouldManageDotProject = shouldManageDotProject;
    }

    public void setShouldManageBuiltInItem(boolean shouldManageBuiltInItem) {
        this.shouldManageBuiltInItem = shouldManageBuiltInItem;
    }

    public void setShouldManageAutoMerge(boolean shouldManageAutoMerge) {
        this.shouldManageAutoMerge = shouldManageAutoMerge;
    }

    /**
     * The parameter is primitive, so once this is called the field can never be null again and the
     * system property is no longer consulted.
     */
    public void setShouldManageAutoMergeExtensions(boolean shouldManageAutoMergeExtensions) {
        this.shouldManageAutoMergeExtensions = shouldManageAutoMergeExtensions;
    }

    public void setShouldManageProcessPom(boolean shouldManageProcessPom) {
        this.shouldManageProcessPom = shouldManageProcessPom;
    }
    
    public void setShouldManageContextLink(boolean shouldManageContextLink) {
        this.shouldManageContextLink = shouldManageContextLink;
    }

    
}
