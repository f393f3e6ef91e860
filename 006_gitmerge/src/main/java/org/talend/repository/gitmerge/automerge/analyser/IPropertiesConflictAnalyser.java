package org.talend.repository.gitmerge.automerge.analyser;

/**
 * for repository_properties(.properties)
 */
public interface IPropertiesConflictAnalyser extends ISingleFileConflictAnalyser {

}
