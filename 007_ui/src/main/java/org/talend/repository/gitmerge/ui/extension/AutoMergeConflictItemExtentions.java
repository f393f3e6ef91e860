package org.talend.repository.gitmerge.ui.extension;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.ConflictAnalyserBean;
import org.talend.repository.gitmerge.automerge.ConflictAutoMergeReader;
import org.talend.repository.gitmerge.automerge.ConflictExtractorBean;
import org.talend.repository.gitmerge.automerge.analyser.IConflictAnalyser;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.result.IConflictAnalyseResult;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

/**
 * The extractors and analysers contributed to the auto-merge extension point, put to work on one conflict item. The
 * item goes to the first extractor (lowest order) that takes it: one whose filters match (type "path": a file name
 * pattern matched against the paths of its files, such as *.json; type "repoType": the key of its repository type,
 * such as PROCESS), or, with no filters, one that says it supports it. Each conflict the extractor finds is then
 * given the solutions of the analysers (lowest order first) that read that extractor, or that say they support it.
 */
public class AutoMergeConflictItemExtentions {

    private final List<ConflictExtractorBean> extractors;

    private final List<ConflictAnalyserBean> analysers;

    public AutoMergeConflictItemExtentions(ConflictAutoMergeReader reader) {
        extractors = reader.getConflictExtractors().stream()
                .sorted(Comparator.comparingDouble(b -> b.getExtractor().getOrder())).collect(Collectors.toList());
        analysers = reader.getConflictAnalysers().stream()
                .sorted(Comparator.comparingDouble(b -> b.getAnalyser().getOrder())).collect(Collectors.toList());
    }

    /**
     * The conflicts of the item, each with the solutions found for it (an empty list when none); an empty map when no
     * extractor takes the item.
     */
    public Map<IConflictInfo, List<IConflictResolveSolution>> analyse(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws Exception {
        Map<IConflictInfo, List<IConflictResolveSolution>> solutionMap = new LinkedHashMap<>();
        ConflictExtractorBean extractorBean = findExtractor(monitor, context, conflictItem);
        if (extractorBean == null) {
            return solutionMap;
        }
        List<IConflictInfo> conflictInfos = extractorBean.getExtractor().extract(monitor, context, conflictItem);
        if (conflictInfos == null) {
            return solutionMap;
        }
        for (IConflictInfo conflictInfo : conflictInfos) {
            solutionMap.put(conflictInfo, MergeUtils.createResizeList(IConflictResolveSolution.class));
        }
        for (ConflictAnalyserBean analyserBean : analysers) {
            MergeUtils.checkCancel(monitor);
            IConflictAnalyser analyser = analyserBean.getAnalyser();
            List<IConflictInfo> unsolved = new LinkedList<>();
            for (IConflictInfo conflictInfo : conflictInfos) {
                if (solutionMap.get(conflictInfo).isEmpty() && supports(monitor, context, analyserBean, extractorBean, conflictInfo)) {
                    unsolved.add(conflictInfo);
                }
            }
            if (unsolved.isEmpty()) {
                continue;
            }
            IConflictAnalyseResult result = analyser.analyse(monitor, context, unsolved);
            if (result == null || result.getSolutions() == null) {
                continue;
            }
            for (IConflictResolveSolution solution : result.getSolutions()) {
                List<IConflictResolveSolution> solutions = solutionMap.get(solution.getConflictInfo());
                if (solutions != null) {
                    solutions.add(solution);
                }
            }
        }
        return solutionMap;
    }

    private ConflictExtractorBean findExtractor(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws Exception {
        for (ConflictExtractorBean bean : extractors) {
            MergeUtils.checkCancel(monitor);
            List<String> filters = bean.getFilters();
            if (filters == null || filters.isEmpty()) {
                if (bean.getExtractor().checkSupportManually(monitor, context, conflictItem)) {
                    return bean;
                }
            } else if (ConflictAutoMergeReader.ATTR_TYPE_VALUE_REPO_TYPE.equals(bean.getType())) {
                if (conflictItem.getRepositoryObjectType() != null
                        && filters.contains(conflictItem.getRepositoryObjectType().getKey())) {
                    return bean;
                }
            } else {
                for (ConflictFile conflictFile : conflictItem.getConflictFiles()) {
                    String name = FilenameUtils.getName(conflictFile.getConflictPath());
                    if (filters.stream().anyMatch(f -> FilenameUtils.wildcardMatch(name, f))) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    private static boolean supports(IProgressMonitor monitor, IAutoMergeContext context, ConflictAnalyserBean analyserBean,
            ConflictExtractorBean extractorBean, IConflictInfo conflictInfo) {
        List<String> extractorIds = analyserBean.getExtractorIDs();
        if (extractorIds == null || extractorIds.isEmpty()) {
            return analyserBean.getAnalyser().checkSupportManually(monitor, context, conflictInfo);
        }
        return extractorIds.contains(extractorBean.getId());
    }

    /** The contributed extractor of that id, or null. */
    public IConflictExtractor getExtractor(String id) {
        for (ConflictExtractorBean bean : extractors) {
            if (bean.getId() != null && bean.getId().equals(id)) {
                return bean.getExtractor();
            }
        }
        return null;
    }

    /** Lets every extractor and analyser drop what it kept from the analyses of the last merge. */
    public void clear() {
        extractors.forEach(b -> b.getExtractor().clear());
        analysers.forEach(b -> b.getAnalyser().clear());
    }
}
