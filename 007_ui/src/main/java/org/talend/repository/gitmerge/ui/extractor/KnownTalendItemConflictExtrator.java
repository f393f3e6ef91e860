/*
 * Extends the Talend item extractor to cover project technical files: the project, routines and
 * beans poms, talend.project, project settings, reference project settings and images. Each
 * override classifies the first conflict file with MergeUtils.matchTechnicalFile and uses that
 * file type to choose the handling. extract turns deletion conflicts into no infos and turns
 * images, and reference settings during a branch merge, into a single none-conflict info;
 * everything else goes to the parent. doExtractXml post-processes the parent's XML infos,
 * replacing modified values that hold JSON objects with JSON-level infos. loadModel and save read
 * and write the three poms as Maven models and save project settings through a repository work
 * unit.
 */
package org.talend.repository.gitmerge.ui.extractor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.maven.model.Model;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.maven.utils.PomUtil;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.IXmlNodeMatcher;
import org.talend.repository.gitmerge.automerge.extractor.JsonConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.ModelSupplier;
import org.talend.repository.gitmerge.automerge.extractor.PomNodeMatcher;
import org.talend.repository.gitmerge.automerge.extractor.ProjectSettingsNodeMatcher;
import org.talend.repository.gitmerge.automerge.extractor.TalendItemConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.TalendProjectNodeMatcher;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.INoneConflictInfo;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.repository.gitmerge.ui.items.talend.ProjectSettingConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.utils.MergeUtils;

import us.monoid.json.JSONObject;

public class KnownTalendItemConflictExtrator extends TalendItemConflictExtractor {

    private static final Logger log = Logger.getLogger(KnownTalendItemConflictExtrator.class);

    /**
     * Read once per instance from the system property
     * talend.studio.git.autoMerge.resolveProjectPom, defaulting to true; Boolean.valueOf gives
     * false for any value other than "true" in any case. It gates checkSupportManually for the
     * three poms and for reference_projects.settings.
     */
    private boolean resolveProjectPom = Boolean
            .valueOf(System.getProperty("talend.studio.git.autoMerge.resolveProjectPom", Boolean.TRUE.toString()));

    /**
     * @see org.talend.repository.gitmerge.automerge.extractor.TalendItemConflictExtractor#extract(org.eclipse.core.runtime.IProgressMonitor,
     * org.talend.repository.gitmerge.automerge.context.IAutoMergeContext, org.talend.repository.gitmerge.items.AbstractConflictItem)
     */
    @Override
    public List<IConflictInfo> extract(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem)
            throws MergeException {
        // A conflict that involves a deletion yields an empty list, so no automatic resolution is
        // attempted for it.
        if (conflictItem.getConflictType().hasDeletion()) {
            // Won't support delete
            return Collections.emptyList();
        }
        MergeUtils.checkCancel(monitor);

        // Only the first conflict file classifies the item; a null file type means no known
        // technical file and the code falls through to the parent.
        String fileType = matchTechnicalFile(conflictItem, conflictItem.getConflictFiles().get(0));
        if (fileType != null) {
            if (StringUtils.equals(".settings/reference_projects.settings", fileType)) { //$NON-NLS-1$
                // During an update the file comes from the remote branch, so nothing is extracted;
                // in a branch merge the whole file becomes one none-conflict info.
                if (context.getMergeInfo().isUpdate()) {
                    log.info("Can't automatically resolve conflicts of .settings/reference_projects.settings" //$NON-NLS-1$
                            + " , because it is pulled from remote branch instead of merging other branches"); //$NON-NLS-1$
                    return Collections.emptyList();
                } else {// Merge branch process only
                    List<IConflictInfo> conflictInfos = Arrays.asList(new IConflictInfo[] { this.createNoneConflictInfo(monitor,
                            context, conflictItem, conflictItem.getConflictFiles().get(0)) });
                    for (IConflictInfo info : conflictInfos) {
                        updateExtractorId(info);
                    }
                    return conflictInfos;
                }
            } else if (StringUtils.equals("images/", fileType)) { //$NON-NLS-1$
                List<IConflictInfo> conflictInfos = Arrays.asList(new IConflictInfo[] { this.createNoneConflictInfo(monitor,
                        context, conflictItem, conflictItem.getConflictFiles().get(0)) });
                for (IConflictInfo info : conflictInfos) {
                    updateExtractorId(info);
                }
                return conflictInfos;
            }
        }

        MergeUtils.checkCancel(monitor);
        return super.extract(monitor, context, conflictItem);
    }

    @Override
    protected List<IConflictInfo> doExtractXml(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        // The result is always a resizable list, which stays empty when the parent returns null.
        // None-conflict infos and infos that are not MODIFIED pass through unchanged. A MODIFIED
        // info is swapped for its JSON-level infos when that split succeeds, and kept otherwise.
        List<IConflictInfo> newConflictInfos = MergeUtils.createResizeList(IConflictInfo.class);
        List<IConflictInfo> conflictInfos = super.doExtractXml(monitor, context, conflictItem, conflictFile, model);
        if (conflictInfos != null) {
            for (IConflictInfo conflictInfo : conflictInfos) {
                MergeUtils.checkCancel(monitor);

                // None-conflict infos are kept before the node type is read, so they are never
                // split further.
                if (INoneConflictInfo.class.isInstance(conflictInfo)) {
                    newConflictInfos.add(conflictInfo);
                    continue;
                }
                ENodeConflictType nodeConflictType = conflictInfo.getNodeConflictType();
                if (ENodeConflictType.MODIFIED.equals(nodeConflictType)) {
                    List<IConflictInfo> reformedConflictInfos = doExtractJsonConflictsIfHas(monitor, context,
                            conflictInfo, model);
                    // Null or empty means the values were not JSON objects or the JSON compare
                    // failed, so the XML-level info is kept as it was.
                    if (reformedConflictInfos == null || reformedConflictInfos.isEmpty()) {
                        newConflictInfos.add(conflictInfo);
                    } else {
                        newConflictInfos.addAll(reformedConflictInfos);
                    }
                } else {
                    newConflictInfos.add(conflictInfo);
                }
            }
            return newConflictInfos;
        }
        return newConflictInfos;
    }

    /**
     * Returns null when the info is not MODIFIED, either side's value is not a String, or either
     * string does not start with "{" and end with "}". For example, {"a":1} against {"a":2} goes
     * on to the JSON compare, while [1] against [2] returns null. The brace test is only a quick
     * filter; a string that still fails to parse throws and ends in the catch below.
     */
    private List<IConflictInfo> doExtractJsonConflictsIfHas(IProgressMonitor monitor, IAutoMergeContext context,
            IConflictInfo conflictInfo, ModelSupplier<?> model) throws MergeException {
        try {
            ENodeConflictType nodeConflictType = conflictInfo.getNodeConflictType();
            if (!ENodeConflictType.MODIFIED.equals(nodeConflictType)) {
                return null;
            }
            IConflictNode leftNode = conflictInfo.getLeftNode();
            IConflictNode rightNode = conflictInfo.getRightNode();
            Object leftObj = leftNode.getValue();
            Object rightObj = rightNode.getValue();
            if (!(leftObj instanceof String) || !(rightObj instanceof String)) {
                return null;
            }

            String leftValue = (String) leftObj;
            String rightValue = (String) rightObj;
            if (!leftValue.startsWith("{") || !leftValue.endsWith("}") //$NON-NLS-1$ //$NON-NLS-2$
                    || !rightValue.startsWith("{") || !rightValue.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            final JSONObject leftJson = new JSONObject(leftValue);
            final JSONObject rightJson = new JSONObject(rightValue);

            // compare both JSON values with a dedicated JSON extractor
            JsonConflictExtractor extractor = new JsonConflictExtractor() {

                @Override
                protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem,
                        ConflictFile conflictFile) {
                    return conflictInfo.getItemType();// keep same type
                }

                @Override
                protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
                        AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
                    return leftJson;
                }

                @Override
                protected Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
                        AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
                    return rightJson;
                }

            };
            // Gives the JSON infos this class's id, so they are attributed to this extractor
            // rather than to the anonymous one.
            extractor.setId(this.getClass().getCanonicalName());// copy id
            List<IConflictInfo> jsonConflictInfos = extractor.extract(monitor, context, conflictInfo.getConflictItem(),
                    conflictInfo.getConflictFile(), model);
            // When the JSON compare finds no conflicts, a single none-conflict info is returned,
            // so doExtractXml replaces the XML-level conflict with a resolved one.
            if (jsonConflictInfos == null || jsonConflictInfos.isEmpty()) {
                return Arrays.asList(new IConflictInfo[] { createNoneConflictInfo(monitor, context,
                        conflictInfo.getConflictItem(), conflictInfo.getConflictFile()) });
            } else {
                return jsonConflictInfos;
            }
        } catch (Throwable e) {
            // Every Throwable, including a MergeException, ends in a null result, so the caller
            // keeps the original info. The error is reported only when auto-merge logging is
            // enabled.
            if (MergeUtils.enableAutoMergeLog()) {
                ExceptionHandler.process(e);
            }
            return null;
        }
    }

    @Override
    protected boolean isXmlConflict(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        // Process poms named by MergeUtils.getProcessPomNames are checked before the technical
        // types and are never treated as XML. The check is a path-suffix match.
        String conflictPath = conflictFile.getConflictPath();
        // Skip the pom inside of job
        for (String pomName : MergeUtils.getProcessPomNames(conflictItem)) {
            // The leading slash makes only a whole last segment match, not a name that merely ends
            // with the same text.
            if (conflictPath.endsWith("/" + pomName)) { //$NON-NLS-1$
                return false;
            }
        }
        MergeUtils.checkCancel(monitor);

        // poms/pom.xml and talend.project are always XML. Other files, including the routines and
        // beans poms, are left to the parent's check.
        String fileType = matchTechnicalFile(conflictItem, conflictFile);
        if (StringUtils.equals("poms/pom.xml", fileType)) { //$NON-NLS-1$
            return true;
        } else if (StringUtils.equals("talend.project", fileType)) { //$NON-NLS-1$
            return true;
        }
        MergeUtils.checkCancel(monitor);
        return super.isXmlConflict(monitor, context, conflictItem, conflictFile, model);
    }

    @Override
    protected boolean isJsonConflict(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        // project.settings counts as JSON only when the item is a ProjectSettingConflictItem; any
        // other item with that file goes to the parent.
        if (conflictItem instanceof ProjectSettingConflictItem) {
            String fileType = matchTechnicalFile(conflictItem, conflictFile);
            if (".settings/project.settings".equals(fileType)) {//$NON-NLS-1$
                return true;
            }
        }
        return super.isJsonConflict(monitor, context, conflictItem, conflictFile, model);
    }

    @Override
    protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        // Each of the three known files gets its own node matcher, and any other file gets the
        // parent's matcher.
        String fileType = matchTechnicalFile(conflictItem, conflictFile);

        if (".settings/project.settings".equals(fileType)) {//$NON-NLS-1$
            return new ProjectSettingsNodeMatcher();
        }
        if ("talend.project".equals(fileType)) { //$NON-NLS-1$
            return new TalendProjectNodeMatcher();
        }
        if ("poms/pom.xml".equals(fileType)) { //$NON-NLS-1$
            return new PomNodeMatcher();
        }
        return super.createXmlNodeMatcher(context, conflictItem, conflictFile);
    }

    /**
     * Talend items and project setting items are accepted without looking at their files. The
     * three poms and reference_projects.settings are accepted only while resolveProjectPom is
     * true, and anything else is refused. Any Throwable is passed to ExceptionHandler and yields
     * false. This includes the IndexOutOfBoundsException raised when the item has no conflict
     * files.
     */
    public boolean checkSupportManually(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem) {
        try {
            if (conflictItem instanceof TalendConflictItem) {
                return true;
            } else if (conflictItem instanceof ProjectSettingConflictItem) {
                return true;
            }
            MergeUtils.checkCancel(monitor);

            String fileType = matchTechnicalFile(conflictItem, conflictItem.getConflictFiles().get(0));
            if (fileType != null) {
                if (StringUtils.equals("poms/pom.xml", fileType)) { //$NON-NLS-1$
                    if (this.resolveProjectPom) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (StringUtils.equals(".settings/reference_projects.settings", fileType)) { //$NON-NLS-1$
                    if (this.resolveProjectPom) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (StringUtils.equals("poms/code/routines/pom.xml", fileType)) { //$NON-NLS-1$
                    if (this.resolveProjectPom) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (StringUtils.equals("poms/code/beans/pom.xml", fileType)) { //$NON-NLS-1$
                    if (this.resolveProjectPom) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            MergeUtils.checkCancel(monitor);
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    @Override
    protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile) {
        // Project setting items and the four files listed here are technical files. Images and
        // talend.project are not in this list, so the parent decides their item type.
        if (conflictItem instanceof ProjectSettingConflictItem) {
            return EItemType.TECHNICAL_FILE;
        }
        String fileType = matchTechnicalFile(conflictItem, conflictFile);
        if (fileType != null) {
            if (StringUtils.equals("poms/pom.xml", fileType)) { //$NON-NLS-1$
                return EItemType.TECHNICAL_FILE;
            } else if (StringUtils.equals(".settings/reference_projects.settings", fileType)) { //$NON-NLS-1$
                return EItemType.TECHNICAL_FILE;
            } else if (StringUtils.equals("poms/code/routines/pom.xml", fileType)) { //$NON-NLS-1$
                return EItemType.TECHNICAL_FILE;
            } else if (StringUtils.equals("poms/code/beans/pom.xml", fileType)) { //$NON-NLS-1$
                return EItemType.TECHNICAL_FILE;
            }
        }
        return super.getItemType(context, conflictItem, conflictFile);
    }

    /**
     * Public and static so that other code can classify a conflict file the same way this
     * extractor does.
     */
    public static String matchTechnicalFile(AbstractConflictItem conflictItem, ConflictFile conflictFile) {
        return MergeUtils.matchTechnicalFile(conflictItem, conflictFile);
    }

    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem)
            throws MergeException {
        try {
            // For project setting items the model is the conflict Project held by the item's
            // project conflict manager, not a parsed file.
            if (conflictItem instanceof ProjectSettingConflictItem) {
                return ((ProjectSettingConflictItem) conflictItem).getProjectConflictManager().getConflictProject();
            }
            MergeUtils.checkCancel(monitor);

            List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
            ConflictFile conflictFile = conflictFiles.get(0);
            String fileType = matchTechnicalFile(conflictItem, conflictFile);
            if (StringUtils.equals("poms/pom.xml", fileType) //$NON-NLS-1$
                    || StringUtils.equals("poms/code/routines/pom.xml", fileType) //$NON-NLS-1$
                    || StringUtils.equals("poms/code/beans/pom.xml", fileType)) { //$NON-NLS-1$
                // The three poms are parsed from the self version file into a Maven Model using
                // m2e. Try-with-resources closes the stream on both success and failure.
                try (InputStream is = new FileInputStream(conflictFile.getSelfVersionFile())) {

                    return MavenPlugin.getMavenModelManager().readMavenModel(is);

                }
            }
            MergeUtils.checkCancel(monitor);

            return super.loadModel(monitor, context, conflictItem);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    @Override
    protected void save(IProgressMonitor monitor, IAutoMergeContext context, Object model,
            List<AbstractConflictItem> conflictItems, Map<AbstractConflictItem, List<IConflictInfo>> item2ConflictInfoMap)
            throws MergeException {
        try {
            // A call with an empty item list throws IndexOutOfBoundsException here, which the
            // catch below wraps in a MergeException.
            AbstractConflictItem conflictItem = conflictItems.get(0);
            if (model instanceof Model) {
                // A Maven model is written back to exactly one file, the first conflict file of
                // its item. More than one item for the same model is therefore refused.
                if (conflictItems.size() != 1) {
                    throw new MergeException("One model should only map to one pom file: " + conflictItems);
                }
                MergeUtils.checkCancel(monitor);
                MergeUtils.checkCancel(monitor);

                List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
                ConflictFile conflictFile = conflictFiles.get(0);
                String fileType = matchTechnicalFile(conflictItem, conflictFile);
                if (StringUtils.equals("poms/pom.xml", fileType) //$NON-NLS-1$
                        || StringUtils.equals("poms/code/routines/pom.xml", fileType) //$NON-NLS-1$
                        || StringUtils.equals("poms/code/beans/pom.xml", fileType)) { //$NON-NLS-1$
                    MergeUtils.checkCancel(monitor);

                    // After the pom is written, the method returns at once and skips the parent's
                    // save.
                    PomUtil.savePom(monitor, (Model) model, conflictFile.getSelfVersionFile());
                    return;
                }
                MergeUtils.checkCancel(monitor);
            }
            // The model is cast to Project inside the work unit; loadModel supplies the conflict
            // Project for these items. The work unit runs with an empty set of commit files and
            // with resource unloading and lock updates turned off. Afterwards
            // MergeUtils.updateNewloadedProject is given the conflict project and the Eclipse
            // project.
            if (conflictItem instanceof ProjectSettingConflictItem) {
                ProxyRepositoryFactory repoFactory = ProxyRepositoryFactory.getInstance();
                RepositoryWorkUnit<Project> repositoryWorkUnit = new RepositoryWorkUnit<Project>(
                        ((AbstractProjectConflictManager<Project>) conflictItem.getProjectConflictManager()).getConflictProject(),
                        "save project settings") { //$NON-NLS-1$

                    @Override
                    public void run() throws PersistenceException {
                        ProxyRepositoryFactory.getInstance().saveProject((Project) model);
                    }
                };
                repositoryWorkUnit.setSpecifiedCommitFiles(Collections.emptySet());
                repositoryWorkUnit.setAvoidUnloadResources(true);
                repositoryWorkUnit.setAvoidUpdateLocks(true);
                repoFactory.executeRepositoryWorkUnit(repositoryWorkUnit);
                AbstractProjectConflictManager<Project> projectConflictManager = (AbstractProjectConflictManager<Project>) conflictItem
                        .getProjectConflictManager();
                MergeUtils.updateNewloadedProject(projectConflictManager.getConflictProject(),
                        projectConflictManager.getEclipseProject());
                return;
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }

        // Models that match neither branch reach the parent's save. This call is outside the try,
        // so its exceptions are not wrapped here.
        super.save(monitor, context, model, conflictItems, item2ConflictInfoMap);
    }

    @Override
    public double getOrder() {
        // The order is 5000 below the parent's value, far from the +1 that
        // GeneralPomConflictExtractor uses.
        return super.getOrder() - 5000;
    }

}
