package org.talend.repository.gitmerge.automerge.analyser;

/**
 * for conflicts spread over several files of one item, like: PROPERTIES
 */
public interface IMultiFilesConflictAnalyser extends IConflictAnalyser {

}
