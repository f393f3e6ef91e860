/*
 * Turns the conflicts found in a repository item's files into resolve solutions, each tagged with
 * an execution point and sometimes an order. The overridden hooks analyseXml, analyseJson and
 * analyseFile choose a rule by file path. Properties, item, project pom, project file, process
 * pom, screenshot and link-settings files each get their own handling, and a null result leaves
 * that conflict without a solution from this class. analyse then reworks the list built by the
 * superclass: the project pom may get a regenerate-or-nothing plan, a both-added item may be
 * settled by accepting the remote copy, and process pom solutions are switched on or off. Two
 * flags read from system properties when the analyser is built tune the pom handling, and one
 * lazily created encryption helper is shared across calls until clear resets it.
 */
package org.talend.repository.gitmerge.ui.analyser;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.maven.model.Model;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.cwm.helper.ResourceHelper;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.automerge.analyser.AbsTalendItemConflictAnalyser;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IFileConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IJsonConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;
import org.talend.repository.gitmerge.automerge.node.IDomConflictNode;
import org.talend.repository.gitmerge.automerge.solution.AbsConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.AbsXmlConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.DummyConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.ESolutionExecutionPoint;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.extractor.KnownTalendItemConflictExtrator;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.utils.security.StudioEncryption;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every solution returned from analyse gets an analyse id stamped on it, and getOrder reports this
 * analyser 5000 below the base analyser's order.
 */
public class KnownTalendItemConflictAnalyser extends AbsTalendItemConflictAnalyser {

    private static Logger log = Logger.getLogger(KnownTalendItemConflictAnalyser.class);

    /**
     * Created on first use by getStudioEncryption with double-checked locking. volatile makes the
     * fully built instance visible to threads that read it without taking the lock. clear sets it
     * back to null under the same lock, so the next password check builds a new one.
     */
    private volatile StudioEncryption studioEncryption;

    /**
     * Repository types whose items get process pom validation in analyse. It is filled once per
     * analyser instance.
     */
    private List<ERepositoryObjectType> typesSupportPom = ERepositoryObjectType.getAllTypesOfProcess2();

    /**
     * Defaults to true when the system property is absent, and any value other than "true"
     * (case-insensitive) turns it off. It is read once per instance, so later property changes do
     * not affect an existing analyser. When off, process pom conflicts get a dummy solution
     * instead of a model removal.
     */
    private boolean resolveProcessPoms = Boolean.valueOf(
            System.getProperty("talend.studio.git.autoMerge.resolveProcessPoms", Boolean.TRUE.toString()));

    /**
     * Parsed the same way as above. When off, analyseProjectPom returns null for every conflict,
     * so module-list conflicts in the project pom get no solution from this class.
     */
    private boolean projectPomQuickResolve = Boolean.valueOf(
            System.getProperty("talend.studio.git.autoMerge.analyse.projectPom.quickResolve.enable", Boolean.TRUE.toString()));

    /**
     * The steps run in a fixed order: base analysis, project pom check, both-added check, then
     * process pom check. The both-added step returns early so the ignore flags it set on process
     * pom solutions are kept as they are. The finally block stamps an analyse id on each solution
     * in whatever list is returned. If any step throws, toReturn is still null and nothing is
     * stamped.
     */
    @Override
    protected List<IConflictResolveSolution> analyse(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, List<IConflictInfo> conflictInfos) throws Exception {
        List<IConflictResolveSolution> toReturn = null;
        try {
            List<IConflictResolveSolution> solutions = super.analyse(monitor, context, conflictItem, conflictInfos);

            // Only the first conflict file is used to classify the item, so the item must have at
            // least one conflict file; get(0) throws on an empty list.
            String fileType = KnownTalendItemConflictExtrator.matchTechnicalFile(conflictItem,
                    (ConflictFile) conflictItem.getConflictFiles().get(0));
            // StringUtils.equals is null-safe, so an unmatched file type simply skips the project
            // pom step. Any list that replaces the original here is what the both-added step sees
            // next.
            if (StringUtils.equals("poms/pom.xml", fileType)) {
                solutions = validateProjectPomSolutions(monitor, context, conflictItem, conflictInfos, solutions);
            }

            List<IConflictResolveSolution> newSolutions =
                    validateBothAdd(monitor, context, conflictItem, conflictInfos, solutions);
            // validateBothAdd returns either the list it received or a fresh copy with exactly one
            // extra solution, so a change in size is the signal. Example: 3 solutions in and 4 out
            // means the remote item will be accepted and process pom validation is skipped.
            if (newSolutions.size() != solutions.size()) {
                // an extra solution accepting the remote item was added
                toReturn = newSolutions;
                return toReturn;
            }

            if (isSupportProcessPom(conflictItem)) {
                solutions = validateProcessPomSolutions(monitor, context, conflictItem, conflictInfos, solutions);
            }

            toReturn = solutions;
            return toReturn;
        } finally {
            if (toReturn != null) {
                toReturn.stream().forEach((s) -> updateAnalyseId(s));
            }
        }
    }

    /**
     * Accept the remote item and ignore the process pom solutions if a both added item has no real conflict.
     */
    private List<IConflictResolveSolution> validateBothAdd(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, List<IConflictInfo> conflictInfos, List<IConflictResolveSolution> solutions) {
        // Three guards return the input list unchanged: an item that is not a TalendConflictItem,
        // a conflict type other than BOTH_ADDED, and no conflict infos. The last guard also keeps
        // conflictInfos.get(0) below from failing.
        if (!(conflictItem instanceof TalendConflictItem)) {
            return solutions;
        }

        if (!ConflictType.BOTH_ADDED.equals(conflictItem.getConflictType())) {
            return solutions;
        }

        if (conflictInfos == null || conflictInfos.isEmpty()) {
            return solutions;
        }

        // One pass both classifies and groups the solutions. Process pom solutions are collected
        // so they can be ignored later. Any solution that is neither a process pom nor a dummy
        // counts as a real conflict, including ContextInternalIdResolveSolution, which
        // validateProcessPomSolutions does not count as real. Every solution, pom and dummy ones
        // included, is grouped by its conflict info through MergeUtils.mergeResult.
        boolean hasRealConflict = false;
        Map<IConflictInfo, List<IConflictResolveSolution>> solutionMap = new HashMap();
        List<ProcessPomConflictResolveSolution> pomSolutions = MergeUtils.createResizeList(ProcessPomConflictResolveSolution.class);
        for (IConflictResolveSolution existingSolution : solutions) {
            if (existingSolution instanceof ProcessPomConflictResolveSolution) {
                pomSolutions.add((ProcessPomConflictResolveSolution) existingSolution);
            } else if (!(existingSolution instanceof DummyConflictResolveSolution)) {
                hasRealConflict = true;
            }
            IConflictInfo conflictInfo = existingSolution.getConflictInfo();
            MergeUtils.mergeResult(solutionMap, conflictInfo, Arrays.asList(existingSolution));
        }

        // has real conflict solution
        if (hasRealConflict) {
            return solutions;
        }

        boolean canNotMerge = false;
        // Every conflict info must be mergeable and have at least one solution from the pass
        // above, and the first gap stops the scan. Example: infos A and B with solutions only for
        // A set canNotMerge on B, and the input list is returned untouched.
        for (IConflictInfo conflictInfo : conflictInfos) {
            if (EAutoMergeStatus.CAN_NOT_MERGE.equals(conflictInfo.getAutoMergeStatus())) {
                canNotMerge = true;
                break;
            }
            List<IConflictResolveSolution> list = solutionMap.get(conflictInfo);
            if (list == null || list.isEmpty()) {
                canNotMerge = true;
                break;
            }
        }

        // has canNotMerge conflict info or not solution for part of conflict info.
        if (canNotMerge) {
            return solutions;
        }

        // add solution to accept the remote item.
        AbsConflictResolveSolution solution = new AbsConflictResolveSolution(conflictInfos.get(0)) {

            @Override
            protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
                    throws MergeException {
                try {
                    MergeUtils.checkCancel(monitor);

                    getConflictInfo().getConflictItem().acceptTheirs(monitor);
                    
                    MergeUtils.checkCancel(monitor);
                } catch (Throwable e) {
                    if (e instanceof MergeException) {
                        throw (MergeException) e;
                    } else {
                        throw new MergeException(e);
                    }
                }
            }

        };

        // Skip-if-resolved and automatic saving are both switched off for this solution. Its
        // relative order is moved 0.1 from its default so it does not tie with solutions left at
        // the default value.
        solution.setSkipIfResolved(false);
        solution.setSaveAutomatically(false);
        solution.setRelativeOrder(solution.getRelativeOrder() + 0.1d);
        // check integrity for bothAdd conflict
        solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);

        // A new list is built instead of appending to solutions. If the input list were grown in
        // place, analyse would compare the list with itself and never see the size change that
        // signals this path.
        List<IConflictResolveSolution> newSolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
        newSolutions.addAll(solutions);
        newSolutions.add(solution);

        // With the remote item accepted, every collected process pom solution is flagged so that
        // its doResolve returns at once.
        for (ProcessPomConflictResolveSolution pomSolution : pomSolutions) {
            pomSolution.setIgnore(true);
        }

        return newSolutions;
    }

    /**
     * Tests the item's repository type against typesSupportPom. Items of any other type never
     * reach validateProcessPomSolutions.
     */
    private boolean isSupportProcessPom(AbstractConflictItem conflictItem) {
        return typesSupportPom.contains(conflictItem.getRepositoryObjectType());
    }

    /**
     * At most one process pom solution stays active, and only when the item has a real conflict.
     * Dummy solutions and ContextInternalIdResolveSolution do not count as real here. If any
     * conflict info cannot merge or lacks a solution, the list is returned with the pom solutions'
     * ignore flags left as they were.
     */
    private List<IConflictResolveSolution> validateProcessPomSolutions(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, List<IConflictInfo> conflictInfos, List<IConflictResolveSolution> solutions)
            throws Exception {
        if (conflictInfos == null || conflictInfos.isEmpty()) {
            return solutions;
        }
        boolean hasRealConflict = false;
        Map<IConflictInfo, List<IConflictResolveSolution>> solutionMap = new HashMap();
        List<ProcessPomConflictResolveSolution> pomSolutions = MergeUtils.createResizeList(ProcessPomConflictResolveSolution.class);
        for (IConflictResolveSolution solution : solutions) {
            if (solution instanceof ProcessPomConflictResolveSolution) {
                pomSolutions.add((ProcessPomConflictResolveSolution) solution);
            } else if (!(solution instanceof DummyConflictResolveSolution) && !(solution instanceof ContextInternalIdResolveSolution)) {
                hasRealConflict = true;
            }
            IConflictInfo conflictInfo = solution.getConflictInfo();
            MergeUtils.mergeResult(solutionMap, conflictInfo, Arrays.asList(solution));
        }
        // has not solution for part of conflict info.
        boolean canNotMerge = false;
        for (IConflictInfo conflictInfo : conflictInfos) {
            if (EAutoMergeStatus.CAN_NOT_MERGE.equals(conflictInfo.getAutoMergeStatus())) {
                canNotMerge = true;
                break;
            }
            List<IConflictResolveSolution> list = solutionMap.get(conflictInfo);
            if (list == null || list.isEmpty()) {
                canNotMerge = true;
                break;
            }
        }
        if (canNotMerge) {
            return solutions;
        }
        // if has real conflict, it at least need to validate review settings
        if (hasRealConflict) {
            // at least need to validate to do merge pom review
            if (pomSolutions.isEmpty()) {
                // There is a real conflict but no process pom solution was produced, so one is
                // added for the first conflict info and the pom is still handled during the
                // integrity check. The input list is copied first so the caller's list is not
                // grown in place.
                List<IConflictResolveSolution> newSolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
                newSolutions.addAll(solutions);
                solutions = newSolutions;
                // conflictInfos.get(0) is reached only after the non-empty check at the top of the
                // method.
                ProcessPomConflictResolveSolution solution = new ProcessPomConflictResolveSolution(conflictInfos.get(0));
                solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);
                pomSolutions.add(solution);
                solutions.add(solution);
            }
        }
        // Only the first pom solution may run. It is active when there is a real conflict and
        // ignored otherwise, and every later one is ignored. Example: three pom solutions with a
        // real conflict end up active, ignored, ignored; without a real conflict, all three are
        // ignored.
        boolean isFirstOne = true;
        for (ProcessPomConflictResolveSolution solution : pomSolutions) {
            if (isFirstOne) {
                isFirstOne = false;
                solution.setIgnore(!hasRealConflict);
            } else {
                solution.setIgnore(true);
            }
        }

        return solutions;
    }

    /**
     * Keeps the solutions only if every conflict info is mergeable and has at least one solution.
     * Otherwise the whole list is replaced by the result of createRegenerateProjectPomSolutions,
     * which may be empty. A null solutions list is treated as having no solutions, but
     * conflictInfos is iterated directly and must not be null.
     */
    private List<IConflictResolveSolution> validateProjectPomSolutions(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, List<IConflictInfo> conflictInfos, List<IConflictResolveSolution> solutions)
            throws Exception {
        Map<IConflictInfo, List<IConflictResolveSolution>> solutionMap = new HashMap();
        boolean canResolveAll = true;
        if (solutions != null) {
            for (IConflictResolveSolution solution : solutions) {
                MergeUtils.mergeResult(solutionMap, solution.getConflictInfo(), Arrays.asList(solution));
            }
        }

        // has not solution for part of conflict info.
        for (IConflictInfo conflictInfo : conflictInfos) {
            if (EAutoMergeStatus.CAN_NOT_MERGE.equals(conflictInfo.getAutoMergeStatus())) {
                canResolveAll = false;
                break;
            }
            List<IConflictResolveSolution> list = solutionMap.get(conflictInfo);
            if (list == null || list.isEmpty()) {
                canResolveAll = false;
                break;
            }
        }
        if (!canResolveAll) {
            solutions = createRegenerateProjectPomSolutions(monitor, context, conflictItem, conflictInfos);
        }
        return solutions;
    }

    /**
     * Produces either no solutions or exactly one per conflict info. Only when the item's conflict
     * project equals the current logon project, and only after the user confirms, does it build a
     * removal solution for the first info and dummy solutions for the rest.
     */
    private List<IConflictResolveSolution> createRegenerateProjectPomSolutions(IProgressMonitor monitor,
            IAutoMergeContext context, AbstractConflictItem conflictItem, List<IConflictInfo> conflictInfos) throws Exception {
        // only the pom of the logon project can be regenerated
        if (!ProjectManager.getInstance().getCurrentProject()
                .equals(conflictItem.getProjectConflictManager().getConflictProject())) {
            log.warn("Can't regenerate the project pom for project which is not the logon one");
            // For a pom of another project no solutions are produced, so the conflict gets nothing
            // from this class.
            return Collections.EMPTY_LIST;
        }
        // 1. ask user whether to regenerate the whole pom.
        // if yes, continue
        // if no, nothing to do...
        final Boolean[] accept = new Boolean[1];
        // The dialog must open on the UI thread. syncExec blocks this thread until the user
        // answers, and the one-element array hands the answer back because the anonymous Runnable
        // can only capture effectively final locals.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                accept[0] = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                        Messages.getString("KnownTalendItemConflictAnalyser.regenerateProjectPom.confirm.title"),
                        Messages.getString("KnownTalendItemConflictAnalyser.regenerateProjectPom.confirm.message",
                                conflictItem.getFullPath()));
            }
        });
        // openQuestion returns a primitive boolean, so accept[0] is non-null by the time syncExec
        // returns. A declined prompt yields no solutions.
        if (!accept[0]) {
            log.info("User decide to resolve the project pom manually");
            return Collections.EMPTY_LIST;
        }
        // 2. create a solution to resolve by pom regeneration
        List<IConflictResolveSolution> solutions = MergeUtils.createResizeList(IConflictResolveSolution.class);

        boolean theFirstOne = true;
        IConflictInfo theFirstConflictInfo = null;
        // The first info carries the real solution. The others get dummy solutions run after the
        // integrity check, so they still count as solved. Example: three infos give two dummy
        // solutions plus one removal solution.
        for (IConflictInfo conflictInfo : conflictInfos) {
            if (theFirstOne) {
                theFirstOne = false;
                theFirstConflictInfo = conflictInfo;
            } else {
                // create a dummy solution to avoid the can't merge warning for other conflicts which will be ignored
                DummyConflictResolveSolution dummySolution = new DummyConflictResolveSolution(conflictInfo);
                dummySolution.setExecutionPoint(ESolutionExecutionPoint.AFTER_CHECK_INTEGRITY);
                solutions.add(dummySolution);
            }
        }
        // Resolves by removing the conflict item's model from the context's model factory, and no
        // pom content is edited in this method. Failures other than MergeException are wrapped in
        // one.
        AbsConflictResolveSolution solution =
                new AbsConflictResolveSolution(theFirstConflictInfo) {

                    @Override
                    protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
                            throws MergeException {
                        try {
                            MergeUtils.checkCancel(monitor);
                            context.getModelFactory().removeModel(getConflictInfo().getConflictItem());
                        } catch (Exception e) {
                            if (e instanceof MergeException) {
                                throw (MergeException) e;
                            } else {
                                throw new MergeException(e);
                            }
                        }
                    }

                };
        // Absolute order 9900 is the same order used by the quick-resolve solution in
        // analyseProjectPom. Like that solution, it runs after the integrity check.
        solution.setAbsoluteOrder(9900d);
        solution.setExecutionPoint(ESolutionExecutionPoint.AFTER_CHECK_INTEGRITY);
        solution.setSaveAutomatically(false);// no need to save
        solutions.add(solution);
        return solutions;
    }

    /**
     * Chooses the rule by file. The suffixes .properties and .item are checked first, then the
     * path relative to the project is compared with poms/pom.xml and talend.project. Any other XML
     * file gets null, meaning no solution from this class.
     */
    @Override
    protected IConflictResolveSolution analyseXml(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IXmlConflictInfo conflictInfo) throws Exception {
        ConflictFile conflictFile = conflictInfo.getConflictFile();
        String conflictPath = conflictFile.getConflictPath();
        if (conflictPath.endsWith(".properties")) {
            return analysePropertiesFile(monitor, context, project, conflictInfo);
        } else if (conflictPath.endsWith(".item")) {
            return analyseItemFile(monitor, context, project, conflictInfo);
        } else {
            String conflictPathWithoutProject = MergeUtils.getConflictPathWithoutProject(conflictFile, project.getTechnicalLabel());
            if (StringUtils.equals("poms/pom.xml", conflictPathWithoutProject)) {
                return analyseProjectPom(monitor, context, project, conflictInfo);
            } else if (StringUtils.equals("talend.project", conflictPathWithoutProject)) {
                return analyseTalendProject(monitor, context, project, conflictInfo);
            }
            return null;
        }
    }

    /**
     * JSON conflicts are resolved only when both sides hold the same password; otherwise the
     * result is null.
     */
    @Override
    protected IConflictResolveSolution analyseJson(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IJsonConflictInfo conflictInfo) throws Exception {
        IConflictResolveSolution solution = null;
        solution = checkWhetherPasswordConflict(monitor, context, project, conflictInfo);
        return solution;
    }

    /**
     * The checks run in order: screenshots first, then process pom names, then link settings. A
     * process pom is matched by a path ending in a slash plus one of the item's pom names. For a
     * name pom.xml, the path jobs/x/pom.xml matches while jobs/x/mypom.xml does not.
     */
    @Override
    protected IConflictResolveSolution analyseFile(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IFileConflictInfo conflictInfo) throws Exception {
        ConflictFile conflictFile = conflictInfo.getConflictFile();
        String conflictPath = conflictFile.getConflictPath();
        if (conflictPath.endsWith(".screenshot")) {
            return analyseScreenshotFile(monitor, context, project, conflictInfo);
        }
        Set<String> pomNames = MergeUtils.getProcessPomNames(conflictInfo.getConflictItem());
        for (String pomName : pomNames) {
            if (conflictPath.endsWith("/" + pomName)) {
                return analyseProcessPomFile(monitor, context, project, conflictInfo);
            }
        }
        String conflictPathWithoutProject = MergeUtils.getConflictPathWithoutProject(conflictFile, project.getTechnicalLabel());
        // The path without the project may be null, so it is checked before startsWith.
        // Link-settings conflicts get a dummy solution run after the integrity check.
        if (conflictPathWithoutProject != null && conflictPathWithoutProject.startsWith(".settings/links/")) {
            // ignore conflicts of the link settings files
            DummyConflictResolveSolution dummySolution = new DummyConflictResolveSolution(conflictInfo);
            dummySolution.setExecutionPoint(ESolutionExecutionPoint.AFTER_CHECK_INTEGRITY);
            return dummySolution;
        }
        return null;
    }

    /**
     * Handles only MODIFIED conflicts in a properties file. The author reference gets a real fix,
     * some keys are ignored through a dummy solution, and anything else yields null.
     */
    private IConflictResolveSolution analysePropertiesFile(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IConflictInfo conflictInfo) throws Exception {
        ENodeConflictType nodeConflictType = conflictInfo.getNodeConflictType();
        IXmlConflictInfo xmlConflictInfo = (IXmlConflictInfo) conflictInfo;
        boolean canIgnore = false;
        if (ENodeConflictType.MODIFIED.equals(nodeConflictType)) {// only handle the modified case
            String key = xmlConflictInfo.getKey();

            // set build-in ignored keys
            List<String> builtinIgnoredModifedAttrs = Arrays.asList("#document.xmi:XMI.TalendProperties:Property.additionalProperties.xmi:id",
                    "#document.xmi:XMI.CamelProperties:BeanItem.imports.xmi:id",
                    "#document.xmi:XMI.TalendProperties:Property.author.href");
            List<String> knownIgnoredModifiedAttrs = new LinkedList<>(builtinIgnoredModifedAttrs);
            // Extra keys come from a system property parsed by
            // MergeUtils.convertParameterStr2List. The property is read on every call, so a change
            // applies to the next conflict analysed.
            knownIgnoredModifiedAttrs.addAll(MergeUtils.convertParameterStr2List(
                    System.getProperty("talend.studio.git.autoMerge.analyse.properties.ignores.modified"), null));

            // The author key is also in the built-in ignore list above, but this branch is checked
            // first. Author conflicts therefore get this solution and never the dummy.
            if ("#document.xmi:XMI.TalendProperties:Property.author.href".equals(key)) {
                AbsConflictResolveSolution solution = new AbsXmlConflictResolveSolution(xmlConflictInfo) {

                    @Override
                    protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
                            throws MergeException {
                        try {
                            IXmlConflictInfo conflictInfo = (IXmlConflictInfo) getConflictInfo();
                            Item model = (Item) conflictInfo.getModel();
                            // Before the merge, the property's author is set to the user of the
                            // current repository context, whatever either side held.
                            model.getProperty().setAuthor(ProxyRepositoryFactory.getInstance().getRepositoryContext().getUser());
                        } catch (MergeException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw new MergeException(e);
                        }
                    }
                };
                solution.setExecutionPoint(ESolutionExecutionPoint.BEFORE_MERGE);
                return solution;
            } else {
                if (knownIgnoredModifiedAttrs.contains(key)) {
                    canIgnore = true;
                } else if (StringUtils.equals("#document.xmi:XMI.TalendProperties:Property.additionalProperties.value", key)) {
                    IDomConflictNode leftNode = xmlConflictInfo.getLeftNode();
                    // A conflict on an additional property value is ignored only for the six
                    // creation and modification keys listed below. The key is read from the "key"
                    // attribute of the value's parent, which must be an Element. Example: a parent
                    // key of modified_date is ignored, and any other key yields null.
                    String attrKey = ((Element) (leftNode.getParentDomNode())).getAttribute("key");
                    List<String> ignoredAttrs = Arrays.asList("created_date", "created_product_fullname", "created_product_version",
                            "modified_date", "modified_product_fullname", "modified_product_version");
                    if (ignoredAttrs.contains(attrKey)) {
                        canIgnore = true;
                    }
                } else {
                    AbstractConflictItem conflictItem = xmlConflictInfo.getConflictItem();
                    // check type
                    ConflictType conflictType = conflictItem.getConflictType();
                    // The long list of id, reference and state keys is ignored only for BOTH_ADDED
                    // items, and another system property can extend it. Other conflict types with
                    // these keys yield null.
                    if (ConflictType.BOTH_ADDED.equals(conflictType)) {
                        // set build-in ignored keys
                        List<String> builtinIgnoredBothAddAttrs = Arrays.asList("#document.xmi:XMI.TalendProperties:Property.xmi:id",
                                "#document.xmi:XMI.TalendProperties:Property.id", "#document.xmi:XMI.TalendProperties:Property.item",
                                "#document.xmi:XMI.TalendProperties:Property.author.href",
                                "#document.xmi:XMI.TalendProperties:Property.additionalProperties.xmi:id",
                                "#document.xmi:XMI.TalendProperties:ItemState.xmi:id",
                                "#document.xmi:XMI.TalendProperties:ProcessItem.xmi:id",
                                "#document.xmi:XMI.TalendProperties:ProcessItem.property",
                                "#document.xmi:XMI.TalendProperties:ProcessItem.state",
                                "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.xmi:id",
                                "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.connection.href",
                                "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.property",
                                "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.state",
                                "#document.xmi:XMI.TalendProperties:ContextItem.property",
                                "#document.xmi:XMI.TalendProperties:ContextItem.state",
                                "#document.xmi:XMI.TalendProperties:ContextItem.xmi:id",
                                "#document.xmi:XMI.TalendProperties:ContextItem.context.href",
                                "#document.xmi:XMI.TalendProperties:RoutineItem.xmi:id",
                                "#document.xmi:XMI.TalendProperties:RoutineItem.property",
                                "#document.xmi:XMI.TalendProperties:RoutineItem.state",
                                "#document.xmi:XMI.ResourcesProperties:ResourceItem.xmi:id",
                                "#document.xmi:XMI.ResourcesProperties:ResourceItem.property",
                                "#document.xmi:XMI.ResourcesProperties:ResourceItem.state",
                                "#document.xmi:XMI.CamelProperties:CamelProcessItem.xmi:id",
                                "#document.xmi:XMI.CamelProperties:CamelProcessItem.property",
                                "#document.xmi:XMI.CamelProperties:CamelProcessItem.state",
                                "#document.xmi:XMI.CamelProperties:CamelProcessItem.process.href",
                                "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem.property",
                                "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem.state",
                                "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem.xmi:id",
                                "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem.property",
                                "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem.state",
                                "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem.xmi:id",
                                "#document.xmi:XMI.dataquality.properties:TDQPatternItem.property",
                                "#document.xmi:XMI.dataquality.properties:TDQPatternItem.state",
                                "#document.xmi:XMI.dataquality.properties:TDQPatternItem.xmi:id",
                                "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem.property",
                                "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem.state",
                                "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem.xmi:id");
                        List<String> knownIgnoredBothAddAttrs = new LinkedList<>(builtinIgnoredBothAddAttrs);
                        knownIgnoredBothAddAttrs.addAll(MergeUtils.convertParameterStr2List(
                                System.getProperty("talend.studio.git.autoMerge.analyse.properties.ignores.bothAdd"), null));
                        if (knownIgnoredBothAddAttrs.contains(key)) {
                            canIgnore = true;
                        } else {
                            // Unknown both-added keys are only logged, and only when auto-merge
                            // logging is on. The conflict then gets no solution from this method.
                            if (MergeUtils.enableAutoMergeLog()) {
                                log.info("Unhandled conflict key for both added case: " + key);
                            }
                        }
                    }
                }
            }
        }
        // A dummy solution gives the info a solution, which the validators in analyse count when
        // they decide whether every info is covered.
        if (canIgnore) {// a dummy solution to canIgnore the conflictInfo
            DummyConflictResolveSolution solution = new DummyConflictResolveSolution(xmlConflictInfo);
            solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);
            return solution;
        }
        return null;
    }

    /**
     * Also handles MODIFIED conflicts only. For BOTH_ADDED items a known id key gets a dummy
     * solution at once, and an unknown key falls through to the general checks. Then come the
     * modified-key ignore list and, in order, the routine id, password and context internal id
     * checks. The first non-null solution is returned.
     */
    private IConflictResolveSolution analyseItemFile(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        ENodeConflictType nodeConflictType = conflictInfo.getNodeConflictType();
        IXmlConflictInfo xmlConflictInfo = (IXmlConflictInfo) conflictInfo;
        if (ENodeConflictType.MODIFIED.equals(nodeConflictType)) {// only handle the modified case
            String key = xmlConflictInfo.getKey();
            // check both add
            AbstractConflictItem conflictItem = conflictInfo.getConflictItem();
            ConflictType conflictType = conflictItem.getConflictType();
            if (ConflictType.BOTH_ADDED.equals(conflictType)) {
                // set build-in ignored keys
                List<String> builtinIgnoredBothAddKeys = Arrays.asList("#document.talendfile:ProcessType.xmi:id",
                        "#document.talendfile:ProcessType.context.xmi:id", "#document.talendfile:ProcessType.parameters.xmi:id",
                        "#document.talendfile:ProcessType.parameters.elementParameter.xmi:id",
                        "#document.talendfile:ProcessType.parameters.routinesParameter.id",
                        "#document.talendfile:ProcessType.parameters.routinesParameter.xmi:id",
                        "#document.talendfile:ContextType.xmi:id", "#document.TalendMetadata:DatabaseConnection.xmi:id",
                        "#document.TalendMetadata:DatabaseConnection.id",
                        "#document.TalendMetadata:DatabaseConnection.taggedValue.xmi:id");
                List<String> knownIgnoredBothAddKeys = new LinkedList<>(builtinIgnoredBothAddKeys);
                knownIgnoredBothAddKeys.addAll(MergeUtils.convertParameterStr2List(
                        System.getProperty("talend.studio.git.autoMerge.analyse.item.ignores.bothAdd"), null));
                if (knownIgnoredBothAddKeys.contains(key)) {
                    AbsConflictResolveSolution resolveSolution = new DummyConflictResolveSolution(xmlConflictInfo);
                    resolveSolution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);

                    return resolveSolution;
                } else {
                    if (MergeUtils.enableAutoMergeLog()) {
                        log.info("Unhandled conflict key for both added case: " + key);
                    }
                }
            }

            // set build-in ignored keys
            List<String> builtinIgnoredModifiedKeys = Arrays.asList("#document.talendfile:ProcessType.node.elementParameter.xmi:id",
                    "#document.testcontainer:TestContainer.context.contextParameter.xmi:id",
                    "#document.testcontainer:TestContainer.parameters.elementParameter.xmi:id",
                    "#document.testcontainer:TestContainer.node.elementParameter.xmi:id",
                    "#document.testcontainer:TestContainer.testInstanceList.testDatas.xmi:id",
                    "#document.testcontainer:TestContainer.parameters.routinesParameter.xmi:id",
                    "#document.TalendGenericMetadata:GenericConnection.ownedElement.xmi:id",
                    "#document.TalendGenericMetadata:GenericConnection.ownedElement.id",
                    "#document.TalendGenericMetadata:GenericConnection.ownedElement.taggedValue.xmi:id",
                    "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.xmi:id",
                    "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.taggedValue.xmi:id",
                    "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.initialValue.xmi:id");
            List<String> knownIgnoredModifiedKeys = new LinkedList<>(builtinIgnoredModifiedKeys);
            knownIgnoredModifiedKeys.addAll(MergeUtils.convertParameterStr2List(
                    System.getProperty("talend.studio.git.autoMerge.analyse.item.ignores.modified"), null));
            if (knownIgnoredModifiedKeys.contains(key)) {
                AbsConflictResolveSolution resolveSolution = new DummyConflictResolveSolution(xmlConflictInfo);
                resolveSolution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);

                return resolveSolution;
            }

            // The routine and internal id checks match fixed keys, while the password check
            // compares values. Because the routine check runs first, a routine id key never
            // reaches the password check.
            IConflictResolveSolution solution = null;
            solution = checkWhetherRoutineParameterConflict(monitor, context, project, xmlConflictInfo);
            if (solution != null) {
                return solution;
            }
            solution = checkWhetherPasswordConflict(monitor, context, project, xmlConflictInfo);
            if (solution != null) {
                return solution;
            }

            solution = checkWhetherContextInternalIdConflict(monitor, context, project, xmlConflictInfo);
            if (solution != null) {
                return solution;
            }
        }
        return null;
    }

    /**
     * Matches four internal id keys of context parameters. The resulting solution runs during the
     * integrity check and is the kind that validateProcessPomSolutions does not count as a real
     * conflict.
     */
    private IConflictResolveSolution checkWhetherContextInternalIdConflict(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IXmlConflictInfo xmlConflictInfo) throws Exception {
        AbsConflictResolveSolution solution = null;
        String key = xmlConflictInfo.getKey();
        List<String> internalIdKeys =
                Arrays.asList("#document.talendfile:ProcessType.context.contextParameter.internalId",
                        "#document.testcontainer:TestContainer.context.contextParameter.internalId",
                        "#document.talendfile:ContextType.contextParameter.internalId",
                        "#document.xmi:XMI.model:JobletProcess.context.contextParameter.internalId");
        if (internalIdKeys.contains(key)) {
            solution = new ContextInternalIdResolveSolution(xmlConflictInfo);

            solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);

            return solution;
        }
        return solution;
    }

    /**
     * For the two routine id keys, returns a solution that runs before the merge and copies the
     * right-hand id into the model. The routine is found by the name attribute of the left node's
     * parent element, and only the first routine with that name is updated. The model must be a
     * ProcessItem, and if no routine matches, a MergeException is thrown.
     */
    private IConflictResolveSolution checkWhetherRoutineParameterConflict(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IXmlConflictInfo xmlConflictInfo) throws Exception {
        AbsConflictResolveSolution solution = null;
        String key = xmlConflictInfo.getKey();
        List<String> routineKeys = Arrays.asList("#document.talendfile:ProcessType.parameters.routinesParameter.id",
                "#document.testcontainer:TestContainer.parameters.routinesParameter.id");
        if (routineKeys.contains(key)) {
            solution = new AbsXmlConflictResolveSolution(xmlConflictInfo) {

                @Override
                protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
                        throws MergeException {
                    MergeUtils.checkCancel(monitor);

                    IXmlConflictInfo conflictInfo = (IXmlConflictInfo) getConflictInfo();
                    Node parentDomNode = conflictInfo.getLeftNode().getParentDomNode();
                    String routineName = ((Element) parentDomNode).getAttribute("name");
                    ProcessItem model = null;
                    try {
                        model = (ProcessItem) conflictInfo.getModel();
                    } catch (MergeException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new MergeException(e);
                    }
                    ParametersType parameters = model.getProcess().getParameters();
                    EList<RoutinesParameterType> routinesParameter = parameters.getRoutinesParameter();
                    boolean found = false;
                    for (RoutinesParameterType routineType : routinesParameter) {
                        MergeUtils.checkCancel(monitor);
                        if (routineType.getName() != null) {
                            if (StringUtils.equals(routineName, routineType.getName())) {
                                found = true;
                                routineType.setId((String) conflictInfo.getRightNode().getValue());
                                break;
                            }
                        }
                    }
                    if (!found) {
                        throw new MergeException("Can't resolve conflict: " + conflictInfo);
                    }
                }
            };
            solution.setExecutionPoint(ESolutionExecutionPoint.BEFORE_MERGE);
            return solution;
        }
        return solution;
    }

    /**
     * Asks MergeUtils.isPasswordEquals, using the system-key encryption; equal passwords give a
     * dummy solution and unequal ones give null. Any exception is swallowed and null is returned,
     * with the error reported only when auto-merge logging is on.
     */
    private IConflictResolveSolution checkWhetherPasswordConflict(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IConflictInfo conflictInfo) throws Exception {
        try {
            boolean passwordEquals = MergeUtils.isPasswordEquals(conflictInfo, getStudioEncryption(monitor, context, project, conflictInfo));
            if (!passwordEquals) {
                return null;
            }
            DummyConflictResolveSolution solution = new DummyConflictResolveSolution(conflictInfo);
            solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);
            return solution;
        } catch (Exception e) {
            if (MergeUtils.enableAutoMergeLog()) {
                ExceptionHandler.process(e);
            }
        }
        return null;
    }

    /**
     * Double-checked locking on this. The unlocked read avoids the lock once the instance exists,
     * and the second read inside the lock keeps two threads from both creating one.
     */
    private StudioEncryption getStudioEncryption(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        if (studioEncryption == null) {
            synchronized (this) {
                if (studioEncryption == null) {
                    studioEncryption = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM);
                }
            }
        }
        return studioEncryption;
    }

    /**
     * Every conflict in the project file gets a solution, because ignore ends up true in all
     * cases. A MODIFIED user xmi:id is fixed by copying the right-hand id onto the matching user.
     * All other keys get a dummy solution before the integrity check.
     */
    private IConflictResolveSolution analyseTalendProject(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) {
        IXmlConflictInfo xmlConflictInfo = (IXmlConflictInfo) conflictInfo;
        boolean ignore = false;
        final String conflictKey = xmlConflictInfo.getKey();

        List<String> knownConflicts = Arrays.asList("#document.xmi:XMI.TalendProperties:Project.author",
                "#document.xmi:XMI.TalendProperties:Project.creationDate", "#document.xmi:XMI.TalendProperties:Project.productVersion",
                "#document.xmi:XMI.TalendProperties:Project.url", "#document.xmi:XMI.TalendProperties:Project.xmi:id");
        if (knownConflicts.contains(conflictKey)) {
            ignore = true;
        }

        // ignore talend.project fully for current
        ignore = true;

        if (ignore) {
            AbsConflictResolveSolution solution = null;
            if (ENodeConflictType.MODIFIED.equals(xmlConflictInfo.getNodeConflictType())
                    && "#document.xmi:XMI.TalendProperties:User.xmi:id".equals(conflictKey)) {
                solution = new AbsXmlConflictResolveSolution(xmlConflictInfo) {

                    @Override
                    protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
                            throws MergeException {
                        // update the model with their login
                        IXmlConflictInfo conflictInfo = (IXmlConflictInfo) getConflictInfo();
                        Project proj = null;
                        try {
                            proj = (Project) conflictInfo.getModel();
                        } catch (MergeException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw new MergeException(e);
                        }
                        IDomConflictNode rightNode = conflictInfo.getRightNode();
                        // The user is chosen by the login attribute of the right node's parent
                        // element. EcoreUtil.getObjectsByType only filters the top-level contents
                        // of the project resource, so users nested deeper are not searched.
                        String login = ((Element) rightNode.getParentDomNode()).getAttribute("login");
                        Collection<User> users = EcoreUtil.getObjectsByType(proj.getEmfProject().eResource().getContents(),
                                PropertiesPackage.eINSTANCE.getUser());
                        User theUser = null;
                        for (User user : users) {
                            if (StringUtils.equals(user.getLogin(), login)) {
                                theUser = user;
                                break;
                            }
                        }
                        ResourceHelper.setUUid(theUser, (String) rightNode.getValue());
                        // Marks the info MERGED and saves it through its extractor inside
                        // doResolve, which is why setSaveAutomatically(false) is used below.
                        conflictInfo.updateAutoMergeStatus(EAutoMergeStatus.MERGED);
                        conflictInfo.getExtractor().save(monitor, context, Arrays.asList(new IConflictInfo[] { conflictInfo }));
                    }
                };
                solution.setAbsoluteOrder(0d);// as earliest as possible
                solution.setSaveAutomatically(false);// saved explicitly in doResolve
                solution.setExecutionPoint(ESolutionExecutionPoint.BEFORE_MERGE);
            } else {
                solution = new DummyConflictResolveSolution(xmlConflictInfo);
                solution.setExecutionPoint(ESolutionExecutionPoint.BEFORE_CHECK_INTEGRITY);// should execute before the check integrity
                solution.setSaveAutomatically(true);// as no change, only save the conflict info status 
            }
            return solution;
        }
        return null;
    }

    /**
     * Only the module list of the project pom is handled, and only with quick resolve on. If a
     * side's module value starts with ../, the result is null. A missing node or value on a side
     * counts as not starting with ../. Example: left jobs and right ../shared give null.
     */
    private IConflictResolveSolution analyseProjectPom(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) {
        IXmlConflictInfo xmlConflictInfo = (IXmlConflictInfo) conflictInfo;
        final String conflictKey = xmlConflictInfo.getKey();
        List<String> moduleKeys = Arrays.asList("#document.project.modules.module", "#document.project.modules.module.#text");
        if (projectPomQuickResolve && moduleKeys.contains(conflictKey)) {
            if (Optional.ofNullable(xmlConflictInfo.getLeftNode()).map(n -> n.getValue()).map(v -> v.toString())
                    .map(v -> v.startsWith("../")).orElse(false)) {
                // don't support too specify the module deep
                return null;
            }
            if (Optional.ofNullable(xmlConflictInfo.getRightNode()).map(n -> n.getValue()).map(v -> v.toString())
                    .map(v -> v.startsWith("../")).orElse(false)) {
                // don't support too specify the module deep
                return null;
            }
            // Runs after the integrity check at absolute order 9900 and passes itself to
            // resolveProjectPomConflict as the source of the conflict info.
            AbsConflictResolveSolution solution = new AbsXmlConflictResolveSolution(xmlConflictInfo) {

                @Override
                protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
                        throws MergeException {
                    MergeUtils.checkCancel(monitor);
                    resolveProjectPomConflict(monitor, project, context, this);
                }
            };
            solution.setAbsoluteOrder(9900d);
            solution.setExecutionPoint(ESolutionExecutionPoint.AFTER_CHECK_INTEGRITY);
            return solution;
        }
        return null;
    }
    
    private IConflictResolveSolution analyseScreenshotFile(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        // Every screenshot conflict gets a dummy solution with the default execution point, unlike
        // the other dummy solutions here, which set one.
        return new DummyConflictResolveSolution(conflictInfo);
    }

    /**
     * Adds modules from either side to the merged model's module list. A module is added only if
     * it is not already listed and the folder of the self-version pom holds a subfolder of that
     * name with a pom.xml. Example: for self-version file /w/poms/pom.xml and an unlisted right
     * module jobs, jobs is appended if /w/poms/jobs/pom.xml exists. Blank names are skipped. Keys
     * other than the two module keys throw an exception, which is wrapped in MergeException.
     */
    private void resolveProjectPomConflict(IProgressMonitor monitor, Project project, IAutoMergeContext context,
            IConflictResolveSolution solution) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            IXmlConflictInfo conflictInfo = (IXmlConflictInfo) solution.getConflictInfo();
            ConflictFile conflictFile = conflictInfo.getConflictFile();
            File selfVersionFile = conflictFile.getSelfVersionFile();
            Path folderPath = selfVersionFile.toPath().getParent();
            String folderPathStr = folderPath.toString();

            Model model = (Model) conflictInfo.getModel();
            ENodeConflictType nodeConflictType = conflictInfo.getNodeConflictType();

            List<String> modules = model.getModules();

            List<String> subModules = new ArrayList<>();

            String key = conflictInfo.getKey();
            boolean getValueFromDom = false;
            // For the module element key, the text is read from the element's first child node,
            // which must exist. For the text-node key, the node value is used directly.
            if (StringUtils.equals("#document.project.modules.module", key)) {
                getValueFromDom = true;
            } else if (StringUtils.equals("#document.project.modules.module.#text", key)) {
                getValueFromDom = false;
            } else {
                throw new Exception("Unhandled conflict key: " + key);
            }

            if (nodeConflictType.hasLeft()) {
                IDomConflictNode leftNode = conflictInfo.getLeftNode();
                String module = null;
                if (getValueFromDom) {
                    module = leftNode.getDomNode().getChildNodes().item(0).getNodeValue();
                } else {
                    module = (String) leftNode.getValue();
                }
                if (!modules.contains(module)) {
                    subModules.add(module);
                }
            }
            if (nodeConflictType.hasRight()) {
                IDomConflictNode rightNode = conflictInfo.getRightNode();
                String module = null;
                if (getValueFromDom) {
                    module = rightNode.getDomNode().getChildNodes().item(0).getNodeValue();
                } else {
                    module = (String) rightNode.getValue();
                }
                if (!modules.contains(module)) {
                    subModules.add(module);
                }
            }
            // Maven's Model.getModules returns the model's own list, so add changes the merged
            // model. The file check keeps modules without a pom.xml in their folder out of the
            // list.
            for (String module : subModules) {
                MergeUtils.checkCancel(monitor);
                if (StringUtils.isBlank(module)) {
                    continue;
                }
                String modulePomPathStr = folderPathStr + "/" + module + "/pom.xml";
                File modulePomFile = new File(modulePomPathStr);
                if (modulePomFile.exists()) {
                    model.getModules().add(module);
                }
            }
            MergeUtils.checkCancel(monitor);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            } else {
                throw new MergeException(e);
            }
        }
    }

    /**
     * Only items whose conflict type has a self version get a pom solution; all others get null.
     * With resolveProcessPoms on, the solution removes the item's model unless a validator sets it
     * to ignore. With it off, a dummy solution is used instead. Both kinds run during the
     * integrity check.
     */
    private IConflictResolveSolution analyseProcessPomFile(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IConflictInfo conflictInfo) throws Exception {
        // only resolve the process pom when the conflict item has a self version
        AbstractConflictItem conflictItem = conflictInfo.getConflictItem();
        if (!conflictItem.getConflictType().hasSelfVersion()) {
            return null;
        }

        AbsConflictResolveSolution solution = null;
        if (resolveProcessPoms) {
            solution = new ProcessPomConflictResolveSolution(conflictInfo);
        } else {
            solution = new DummyConflictResolveSolution(conflictInfo);
        }
        solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);
        return solution;
    }

    /**
     * Drops the cached encryption under the same lock that getStudioEncryption uses, then lets the
     * base class clear its own state.
     */
    @Override
    public void clear() {
        synchronized (this) {
            this.studioEncryption = null;
        }
        super.clear();
    }

    @Override
    public double getOrder() {
        return super.getOrder() - 5000;
    }

    /**
     * Process pom solution whose ignore flag is set after creation by validateBothAdd and
     * validateProcessPomSolutions. When it runs and is not ignored, it removes the item's model
     * from the model factory. It skips system items of the self version and items whose model is
     * marked deleted. Automatic saving is always off.
     */
    private class ProcessPomConflictResolveSolution extends AbsConflictResolveSolution {

        private boolean ignore = false;

        public ProcessPomConflictResolveSolution(IConflictInfo conflictInfo) {
            super(conflictInfo);
            setSaveAutomatically(false);
        }

        @Override
        protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context) throws MergeException {
            try {
                if (isIgnore()) {
                    return;
                }
                IConflictInfo conflictInfo = getConflictInfo();
                AbstractConflictItem conflictItem = conflictInfo.getConflictItem();

                // The cast requires a TalendConflictItem. Any other item class fails here, and the
                // error is wrapped in a MergeException.
                TalendConflictItem ti = (TalendConflictItem) conflictItem;

                ImportItem selfVersionImportItem = ti.getImportItemSelfVersion();
                if (selfVersionImportItem != null) {
                    // system items are skipped
                    if(selfVersionImportItem.isSystemItem()) {
                        return;
                    }
                }

                Item item = (Item) conflictInfo.getModel();
                if (item.getState().isDeleted()) {
                    return;
                }

                context.getModelFactory().removeModel(conflictItem);
            } catch (Throwable e) {
                if (e instanceof MergeException) {
                    throw (MergeException) e;
                } else {
                    throw new MergeException(e);
                }
            }
        }

        public boolean isIgnore() {
            return ignore;
        }

        public void setIgnore(boolean ignore) {
            this.ignore = ignore;
        }

    }

    /**
     * Copies the right-hand internal id onto each context parameter of the model whose name equals
     * the name attribute of the left node's parent element.
     */
    private class ContextInternalIdResolveSolution extends AbsXmlConflictResolveSolution {

        public ContextInternalIdResolveSolution(IXmlConflictInfo conflictInfo) {
            super(conflictInfo);
        }

        @Override
        protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext autoMergeContext)
                throws MergeException {
            MergeUtils.checkCancel(monitor);

            IXmlConflictInfo conflictInfo = (IXmlConflictInfo) getConflictInfo();
            String rightInternalId = (String) conflictInfo.getRightNode().getValue();
            String contextName = conflictInfo.getLeftNode().getParentDomNode().getAttributes().getNamedItem("name").getNodeValue();

            boolean found = false;
            Object modelObj = null;
            try {
                modelObj = conflictInfo.getModel();
            } catch (MergeException e) {
                throw e;
            } catch (Throwable e) {
                throw new MergeException(e);
            }
            
            // Models that are not Items give an empty list, so found stays false and a
            // MergeException follows.
            List contextList = Collections.EMPTY_LIST;
            if (modelObj instanceof Item) {
                contextList = ContextUtils.getAllContextType((Item) modelObj);
            }
            
            // The inner break stops at the first match within one context, but the outer loop
            // keeps going, so every context holding that parameter is updated. Example: if
            // contexts Default and Prod both have a parameter host, both get the same right-hand
            // internal id.
            for (Object contextObj : contextList) {
                MergeUtils.checkCancel(monitor);

                if (contextObj instanceof ContextType) {
                    ContextType context = (ContextType) contextObj;
                    EList contextParameters = context.getContextParameter();

                    if (contextParameters != null && !contextParameters.isEmpty()) {
                        for (Object contextParamObj : contextParameters) {
                            MergeUtils.checkCancel(monitor);

                            if (!(contextParamObj instanceof ContextParameterType)) {
                                continue;
                            }
                            ContextParameterType ctxParam = (ContextParameterType) contextParamObj;
                            if (StringUtils.equals(contextName, ctxParam.getName())) {
                                found = true;
                                ctxParam.setInternalId(rightInternalId);
                                break;
                            }
                        }
                    }
                }
            }
            
            if (!found) {
                throw new MergeException("Can't resolve conflict: " + conflictInfo);
            }
        }
    }

}
