package org.talend.repository.gitmerge.ui.handler;

import org.talend.repository.gitmerge.context.strategy.IStrategyContext;

/**
 * Each flag, read after a refresh, says whether that category of file needs managing; an
 * implementation returning false for all of them, as the commit handler's does, asks for none.
 */
public interface ISystemConflictStrategy {

    // in merge mode : the changelog and resource folder in file system need be managed after refresh
    public boolean shouldManageRecycleBin();

    // in merge mode : the folder project in workspace need be managed after refresh
    public boolean shouldManageTalendProject();

    // in merge mode : the jobScript archive in workspace need be managed after refresh
    public boolean shouldManageRelationship();

    // in merge mode : the migrationTask file in workspace need be managed after refresh
    public boolean shouldManageMigrationTask();

    // in merge mode : the $projectName.properties in workspace need be managed after refresh
    public boolean shouldManageDotProject();

    // in merge mode : the builtin job in workspace need be managed after refresh
    public boolean shouldManageBuiltinItem();

    // the package.json file in workspace need be managed after refresh
    public boolean shouldManageAutoMerge();

    // the autoMerge.useExtensions parameter in the talend.properties file need be managed after refresh
    public boolean shouldManageAutoMergeExtensions();

    // in merge mode : need save the process pom if it is null in conflict rev commit and exist in other rev commit
    public boolean shouldManageProcessPom();
    
    // in merge mode : the contextlink.xml in workspace need be managed after refreshing in the merge
    public boolean shouldManageContextLink();

    /**
     * Supplies the context that goes with these flags; SystemConflictStrategy returns null until
     * one is set.
     */
    public IStrategyContext getStrategyContext();
}
