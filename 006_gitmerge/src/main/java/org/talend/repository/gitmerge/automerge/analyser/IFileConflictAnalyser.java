package org.talend.repository.gitmerge.automerge.analyser;

/**
 * for real file conflict like java/sql/... that compare most of content
 */
public interface IFileConflictAnalyser extends ISingleFileConflictAnalyser {

}
