/*
 * Builds, at construction, the lists of conflict extractors and conflict analysers registered
 * under one extension point, and callers read them through the two getters. Each configuration
 * element becomes a bean that holds its id, its description, its comma-split attribute lists and a
 * live instance created from its clazz attribute. That instance receives the same id and
 * description as the bean. Elements are handled one at a time in registry order, and a failure on
 * one element is logged and skips only that element.
 */
package org.talend.repository.gitmerge.automerge;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.talend.repository.gitmerge.automerge.analyser.AbsConflictAnalyser;
import org.talend.repository.gitmerge.automerge.extractor.AbsConflictExtractor;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class ConflictAutoMergeReader {
    private static final Logger log = Logger.getLogger(ConflictAutoMergeReader.class);

    private static final String EXTENTION_POINT_ID = "org.talend.repository.gitmerge.conflictAutoMerge";

    private static final String NAME_CONFLICT_EXTRACTOR = "conflictExtractor";

    private static final String NAME_CONFLICT_ANALYSER = "conflictAnalyser";

    private static final String ATTR_ID = "id";

    private static final String ATTR_TYPE = "type";

    public static final String ATTR_TYPE_VALUE_PATH = "path";

    public static final String ATTR_TYPE_VALUE_REPO_TYPE = "repoType";

    private static final String ATTR_FILTERS = "filters";

    private static final String ATTR_EXTRACTOR_IDS = "extractorIDs";

    private static final String ATTR_CLAZZ = "clazz";

    private static final String ATTR_DESCRIPTION = "description";

    /**
     * Filled only by the constructor. The getters hand out this same instance, so any change a
     * caller makes is seen by every later caller.
     */
    private Collection<ConflictExtractorBean> conflictExtractors = new LinkedList<>();

    private Collection<ConflictAnalyserBean> conflictAnalysers = new LinkedList<>();

    /**
     * Reads the conflict extractors and analysers registered at the extension point.
     */
    public ConflictAutoMergeReader() {
        // The registry is read once per reader, so extensions added later are seen only by a new
        // reader.
        IConfigurationElement[] adviserElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                EXTENTION_POINT_ID);
        for (IConfigurationElement element : adviserElements) {
            try {
                if (NAME_CONFLICT_EXTRACTOR.equals(element.getName())) {
                    ConflictExtractorBean bean = new ConflictExtractorBean();
                    bean.setId(element.getAttribute(ATTR_ID));
                    bean.setType(element.getAttribute(ATTR_TYPE));

                    String filterStr = element.getAttribute(ATTR_FILTERS);
                    // The filters come from one attribute string, which MergeUtils splits on the
                    // comma separator from getSeperator.
                    bean.setFilters(MergeUtils.convertParameterStr2List(filterStr, getSeperator()));

                    bean.setDescription(element.getAttribute(ATTR_DESCRIPTION));

                    // The bean is added only after this instantiation and cast succeed. If the
                    // class cannot be created or is not an AbsConflictExtractor, control jumps to
                    // the catch and the bean is dropped.
                    AbsConflictExtractor extractor = (AbsConflictExtractor) element
                            .createExecutableExtension(ATTR_CLAZZ);
                    extractor.setId(bean.getId());
                    extractor.setDescription(bean.getDescription());
                    bean.setExtractor(extractor);
                    conflictExtractors.add(bean);
                } else if (NAME_CONFLICT_ANALYSER.equals(element.getName())) {
                    ConflictAnalyserBean bean = new ConflictAnalyserBean();
                    bean.setId(element.getAttribute(ATTR_ID));

                    String extractorIds = element.getAttribute(ATTR_EXTRACTOR_IDS);
                    // extractorIDs is split the same way as filters. The interface's default
                    // checkSupportManually message ties analysers without this attribute to a
                    // manual support check.
                    bean.setExtractorIDs(MergeUtils.convertParameterStr2List(extractorIds, getSeperator()));

                    bean.setDescription(element.getAttribute(ATTR_DESCRIPTION));

                    AbsConflictAnalyser analyser = (AbsConflictAnalyser) element.createExecutableExtension(ATTR_CLAZZ);
                    analyser.setId(bean.getId());
                    analyser.setDescription(bean.getDescription());

                    bean.setAnalyser(analyser);
                    conflictAnalysers.add(bean);
                } else {
                    // Any other element name is reported through the same catch, so it is logged
                    // instead of stopping the loop.
                    throw new IllegalArgumentException("Unknown analyser: " + element.getName());
                }
            } catch (Exception e) {
                // Catching Exception here keeps one faulty contribution from blocking the elements
                // after it.
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Getter for conflictExtractors.
     * 
     * @return the conflictExtractors
     */
    public Collection<ConflictExtractorBean> getConflictExtractors() {
        return this.conflictExtractors;
    }

    /**
     * Getter for conflictAnalysers.
     * 
     * @return the conflictAnalysers
     */
    public Collection<ConflictAnalyserBean> getConflictAnalysers() {
        return this.conflictAnalysers;
    }

    /**
     * One separator is shared by the filters and extractorIDs attribute lists.
     */
    private String getSeperator() {
        return ","; //$NON-NLS-N$
    }

}
