/*
 * Runs the system conflicts of one project through a fixed set of resolvers, six ordinary ones and
 * an auto-merge one, and gives those resolvers the project data they need by delegating to the
 * project conflict manager. Each phase asks getResolvers again, so the strategy the project
 * manager returns at that moment decides which resolvers act. The relationship and migration task
 * resolvers can be left out, and the auto-merge one joins only when the strategy asks for
 * auto-merge or its extensions. Resolvers keep their own state between phases, and clearStatus
 * resets it.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.ui.handler.ISystemConflictStrategy;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.ui.resolvers.AbstractSystemItemConflictResolver;
import org.talend.repository.gitmerge.ui.resolvers.AutoMergeConflictItemResolver;
import org.talend.repository.gitmerge.ui.resolvers.BuildInConflictItemResolver;
import org.talend.repository.gitmerge.ui.resolvers.ContextLinkConflictItemResolver;
import org.talend.repository.gitmerge.ui.resolvers.DotProjectConflictResolver;
import org.talend.repository.gitmerge.ui.resolvers.MigrationTaskConflictResolver;
import org.talend.repository.gitmerge.ui.resolvers.ProcessPomConflictItemResolver;
import org.talend.repository.gitmerge.ui.resolvers.RelationshipConflictResolver;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * The system conflicts of one project: files and items the user is not asked about (built-in items, .project, the
 * relationship and migration task indexes, context links, job poms, and what the auto-merge extensions can merge).
 * Each resolver claims its items when the conflicts are read, then does its part around the integrity check before the
 * merge is committed.
 */
public class SystemConflictItemsManager {

    /**
     * The source of the strategy, the conflict items and the project data the resolvers read back
     * through this manager's getters.
     */
    private final ProjectConflictManager projectConflictManager;

    /**
     * Kept out of the list so it can be added last and handled apart: it skips items already
     * claimed and checks integrity once rather than per item.
     */
    private final AutoMergeConflictItemResolver autoMergeResolver;

    /**
     * Filled in the constructor in a fixed order, which is the order every phase runs them in.
     */
    private final List<AbstractSystemItemConflictResolver> resolvers = new LinkedList<>();

    /**
     * Each resolver gets this manager to read project data back; the relationship and migration
     * task resolvers also get the project manager itself.
     */
    public SystemConflictItemsManager(ProjectConflictManager projectConflictManager) {
        this.projectConflictManager = projectConflictManager;
        resolvers.add(new BuildInConflictItemResolver(this));
        resolvers.add(new DotProjectConflictResolver(this));
        resolvers.add(new RelationshipConflictResolver(this, projectConflictManager));
        resolvers.add(new MigrationTaskConflictResolver(this, projectConflictManager));
        resolvers.add(new ContextLinkConflictItemResolver(this));
        resolvers.add(new ProcessPomConflictItemResolver(this));
        autoMergeResolver = new AutoMergeConflictItemResolver(this);
    }

    /** The resolvers the strategy of the current run lets act, the auto-merge one last. */
    private List<AbstractSystemItemConflictResolver> getResolvers() {
        // The strategy is read anew on each call, so a change to it between phases changes which
        // resolvers take part.
        ISystemConflictStrategy strategy = getSystemConflictStrategy();
        List<AbstractSystemItemConflictResolver> active = new LinkedList<>();
        for (AbstractSystemItemConflictResolver resolver : resolvers) {
            // As && binds tighter than ||, a resolver is skipped only when it is the relationship
            // one and the strategy turns relationships off, or the migration task one and
            // migration tasks are off; every other resolver always stays.
            if (resolver instanceof RelationshipConflictResolver && !strategy.shouldManageRelationship()
                    || resolver instanceof MigrationTaskConflictResolver && !strategy.shouldManageMigrationTask()) {
                continue;
            }
            active.add(resolver);
        }
        // Either flag is enough. The resolver is appended after the loop, so it is always the last
        // one active.
        if (strategy.shouldManageAutoMerge() || strategy.shouldManageAutoMergeExtensions()) {
            active.add(autoMergeResolver);
        }
        return active;
    }

    /**
     * Resets every resolver, including those the current strategy leaves out and the auto-merge
     * one when it is inactive.
     */
    public void clearStatus() {
        for (AbstractSystemItemConflictResolver resolver : resolvers) {
            resolver.clearStatus();
        }
        autoMergeResolver.clearStatus();
    }

    /**
     * Every resolver is shown every item (some only note the items they act on later); the auto-merge one then takes
     * the items no other resolver made a system item. Then the auto-merge solutions meant before the merge run.
     */
    public void pickSystemConflictItems(IProgressMonitor monitor, List<AbstractConflictItem> conflictItems) throws Exception {
        // With no items or no strategy nothing is picked, and the auto-merge beforeMerge step does
        // not run either.
        if (conflictItems == null || getSystemConflictStrategy() == null) {
            return;
        }
        // Computed once, so every item meets the same set of resolvers.
        List<AbstractSystemItemConflictResolver> active = getResolvers();
        for (AbstractConflictItem conflictItem : conflictItems) {
            for (AbstractSystemItemConflictResolver resolver : active) {
                // Checked before each resolver and item pair, so a cancel stops the loop between
                // any two calls.
                resolver.checkCancel(monitor);
                // Because the auto-merge resolver is last in the list, the flag read here already
                // holds what every other resolver decided for this item.
                if (resolver != autoMergeResolver || !conflictItem.isSystemItem()) {
                    resolver.isSystemItem(monitor, conflictItem);
                }
            }
        }
        // Runs once, after all items were shown to every resolver, and only when auto-merge is
        // active.
        if (active.contains(autoMergeResolver)) {
            autoMergeResolver.beforeMerge(monitor);
        }
    }

    public void beforeCheckIntegrity(IProgressMonitor monitor) throws Exception {
        for (AbstractSystemItemConflictResolver resolver : getResolvers()) {
            resolver.beforeCheckIntegrity(monitor);
        }
    }

    public void checkIntegrity(IProgressMonitor monitor) throws Exception {
        // The items come fresh from the project manager, not from the list given to
        // pickSystemConflictItems.
        List<AbstractConflictItem> conflictItems = projectConflictManager.getConflictItems(monitor);
        for (AbstractSystemItemConflictResolver resolver : getResolvers()) {
            // The auto-merge resolver checks once over its own items. With a null item list, only
            // the auto-merge resolver does any checking.
            if (resolver == autoMergeResolver) {
                autoMergeResolver.checkIntegrity(monitor);
            } else if (conflictItems != null) {
                for (AbstractConflictItem conflictItem : conflictItems) {
                    resolver.checkIntegrity(conflictItem, monitor);
                }
            }
        }
    }

    public void afterCheckIntegrity(IProgressMonitor monitor) throws Exception {
        for (AbstractSystemItemConflictResolver resolver : getResolvers()) {
            resolver.afterCheckIntegrity(monitor);
        }
    }

    /**
     * May be null, in which case pickSystemConflictItems does nothing.
     */
    public ISystemConflictStrategy getSystemConflictStrategy() {
        return projectConflictManager.getSystemConflictStrategy();
    }

    public boolean isConflictPathContainsProjectName() {
        return projectConflictManager.isConflictPathContainsProjectName();
    }

    public Project getConflictProject() throws Exception {
        return projectConflictManager.getConflictProject();
    }

    public Map<String, ITalendObjectId> getConflictFileObjectMap(IProgressMonitor monitor, List<String> files,
            boolean isSelfVersion) throws Exception {
        return projectConflictManager.getConflictFileObjectMap(monitor, files, isSelfVersion);
    }

    public RelationshipItemBuilder getRelationshipItemBuilder() {
        return projectConflictManager.getRelationshipItemBuilder();
    }

    public IProxyRepositoryFactory getRepositoryFactory() throws Exception {
        return projectConflictManager.getProxyRepositoryFactory();
    }

    public void unloadItem(Item item) {
        projectConflictManager.unloadItem(item);
    }

    public void unloadRepoViewObj(IRepositoryViewObject object) {
        projectConflictManager.unloadRepoViewObject(object);
    }
}
