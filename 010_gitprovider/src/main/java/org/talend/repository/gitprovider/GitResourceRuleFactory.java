/*
 * Hands out Eclipse scheduling rules for workspace resource operations, so that work on resources
 * inside the current project's Git repository runs under one rule for the whole repository.
 * getRepositoryRule() finds the logged-on project through the repository context. Its overload
 * then returns a rule built over the project's repository when the project's Git handler is open,
 * or else the workspace root. Each override uses that rule when it contains every resource
 * involved, and otherwise falls back to the default factory's rule. Both paths pass through
 * GitSchedulingRuleManager's getDefaultGitSchedulingRule.
 */
package org.talend.repository.gitprovider;

import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.ResourceRuleFactory;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.model.provider.GitContentServiceProviderManager;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.schedulingrule.RealtimeWorkspaceProjectsRule;

/**
 * This {@link ResourceRuleFactory} will always return the GIT project scheduling rule.
 */
public class GitResourceRuleFactory extends ResourceRuleFactory {

    /**
     * Returns null, and so makes every override fall back to the per-resource rule, in two cases:
     * before full logon finishes, because currentProject stays null, and after logon when no
     * repository context is set.
     */
    public static ISchedulingRule getRepositoryRule() {
        // check first if the repositoryContext is already ok with a project or not.
        Project currentProject = null;
        if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            RepositoryContext repCtx = getRepositoryContext();
            if (repCtx == null) {
                return null;
            }
            currentProject = getRepositoryContext().getProject();
        }
        return getRepositoryRule(currentProject);
    }

    private static RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        // Reads the context property stored under the key "repositoryContext"; this is null when
        // nothing is stored there.
        return (RepositoryContext) ctx.getProperty("repositoryContext");
    }

    public static ISchedulingRule getRepositoryRule(Project project) {
        GitHandler gitHandler;
        if (project == null) {
            return null;
        }
        gitHandler = null;
        // A handler already registered for the project decides the rule. An opened handler yields
        // a rule built over its single repository; a closed one yields the workspace root.
        if (GitHandlerFactory.containsHandler(project)) {
            gitHandler = GitHandlerFactory.getHandler(project, false);
            if (gitHandler.isOpened()) {
                return RealtimeWorkspaceProjectsRule.create(Arrays.asList(gitHandler.getGit().getRepository()));
            }
            return ResourcesPlugin.getWorkspace().getRoot();
        }
        // No handler is registered for the project. The error is logged only when the workbench is
        // running, logon is complete and the Git content service reports Git mode. Any Throwable
        // raised while checking is only logged, so the workspace root is still returned.
        if (PlatformUI.isWorkbenchRunning() && ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            try {
                boolean isInGitMode = false;
                IGitContentService gitContentService = GitContentServiceProviderManager.getGitContentService();
                if (gitContentService == null) {
                    isInGitMode = false;
                } else {
                    isInGitMode = gitContentService.isGIT();
                }
                if (isInGitMode) {
                    ExceptionHandler.process(new Exception("Can't get gitHandler for project:" + project.getLabel()));
                }
            } catch (Throwable e) {
                ExceptionHandler.process(e);
            }
        }
        // The workspace root rule contains every resource, so an override that receives it takes
        // its first branch and schedules the operation against the whole workspace.
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    @Override
    public ISchedulingRule copyRule(IResource source, IResource destination) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        // Both source and destination must lie inside the repository rule; a copy that crosses its
        // border gets the parent factory's rule instead.
        if (repositoryRule != null && repositoryRule.contains(source) && repositoryRule.contains(destination)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.copyRule(source, destination));
    }

    @Override
    public ISchedulingRule createRule(IResource resource) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        if (repositoryRule != null && repositoryRule.contains(resource)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.createRule(resource));
    }

    @Override
    public ISchedulingRule deleteRule(IResource resource) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        if (repositoryRule != null && repositoryRule.contains(resource)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.deleteRule(resource));
    }

    @Override
    public ISchedulingRule modifyRule(IResource resource) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        if (repositoryRule != null && repositoryRule.contains(resource)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.modifyRule(resource));
    }

    @Override
    public ISchedulingRule moveRule(IResource source, IResource destination) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        // As for a copy, a move takes the repository rule only when both ends lie inside it.
        if (repositoryRule != null && repositoryRule.contains(source) && repositoryRule.contains(destination)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.moveRule(source, destination));
    }

    @Override
    public ISchedulingRule refreshRule(IResource resource) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        if (repositoryRule != null && repositoryRule.contains(resource)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.refreshRule(resource));
    }

    @Override
    public ISchedulingRule validateEditRule(IResource[] resources) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        // Combining the resources into one rule lets a single contains check require that every
        // resource lies inside the repository rule.
        ISchedulingRule multiRule = MultiRule.combine(resources);
        if (repositoryRule != null && repositoryRule.contains(multiRule)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.validateEditRule(resources));
    }

    @Override
    public ISchedulingRule charsetRule(IResource resource) {
        ISchedulingRule repositoryRule = getRepositoryRule();
        if (repositoryRule != null && repositoryRule.contains(resource)) {
            return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(repositoryRule);
        }
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(super.charsetRule(resource));
    }

}
