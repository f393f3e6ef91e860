/*
 * Builds Eclipse scheduling rules for git work and pulls rules of a given type out of nested
 * multi-rules. getRule finds the workspace projects whose locations lie inside a repository's work
 * tree and combines them into a MultiRule. GitSchedulingRuleManager then wraps that MultiRule as
 * the default git rule; with no such project, getRule returns null. getSchedulingRules walks a
 * MultiRule depth-first and collects children of the requested type in encounter order.
 */
package org.talend.repository.gitprovider.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jgit.lib.Repository;
import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;

public class RuleUtil {

    public static ISchedulingRule getRule(Repository repository) {
        IProject[] projects = getProjects(repository);
        if (projects.length == 0) {
            return null;
        }
        // The set drops any repeated project. Its iteration order, not the depth order from
        // getProjects, decides the order inside the MultiRule.
        Set<IProject> allProjects = new HashSet<>();
        allProjects.addAll(Arrays.asList(projects));
        return GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(new MultiRule(allProjects.toArray(new IProject[0])));
    }

    private static Set<IProject> getRelatedProjects(IProject project) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        String projName = project.getName();
        Set<IProject> pSet = new HashSet<IProject>();
        for (IProject p : projects) {
            String pName = p.getName();
            if (pName != null && pName.startsWith(projName + "_")) { //$NON-NLS-1$
                pSet.add(p);
            }
        }
        return pSet;
    }

    public static IProject[] getProjects(Repository repository) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        List<IProject> result = new ArrayList<>();
        File parentFile = repository.getWorkTree();
        for (IProject p : projects) {
            // Example: for work tree /ws/repo, projects at /ws/repo and /ws/repo/p1 match, but
            // /ws/repo2 does not.
            IPath projectLocation = p.getLocation();
            // Projects with no location are skipped. A match is a path-segment prefix test on
            // absolute paths.
            if (projectLocation != null && //
                    projectLocation.toFile().getAbsoluteFile().toPath().startsWith(parentFile.getAbsoluteFile().toPath())) {
                result.add(p);
            }
        }
        // A parent folder sorts before its subfolders because shallower locations come first.
        // Equal depths compare equal, so List.sort, being stable, keeps their workspace order.
        result.sort((l, r) -> Integer.compare(locationDepth(l), locationDepth(r)));
        return result.toArray(new IProject[result.size()]);
    }

    /**
     * Depth is the segment count of the location, e.g. 2 for /ws/repo and 3 for /ws/repo/p1. A
     * null project or a project without a location counts as 0.
     */
    private static int locationDepth(IProject project) {
        IPath path = project == null ? null : project.getLocation();
        return path == null ? 0 : path.segmentCount();
    }

    public static List<ITalendSchedulingRule> getAllTalendSchedulingRules(MultiRule multiRule) {
        return getSchedulingRules(multiRule, ITalendSchedulingRule.class);
    }

    /**
     * Nested MultiRules are flattened recursively. A MultiRule itself is never added, only its
     * matching descendants. The unchecked cast holds because isInstance is tested just before it.
     * Null or missing children yield an empty list, never null.
     */
    public static <T extends ISchedulingRule> List<T> getSchedulingRules(MultiRule multiRule, Class<T> clazz) {
        List<T> talendRules = new LinkedList<>();
        ISchedulingRule[] rules = multiRule.getChildren();
        if (rules != null && rules.length > 0) {
            for (ISchedulingRule rule : rules) {
                if (rule instanceof MultiRule) {
                    List<T> subRules = getSchedulingRules((MultiRule) rule, clazz);
                    if (subRules != null && !subRules.isEmpty()) {
                        talendRules.addAll(subRules);
                    }
                } else if (clazz.isInstance(rule)) {
                    talendRules.add((T) rule);
                }
            }
        }
        return talendRules;
    }
}
