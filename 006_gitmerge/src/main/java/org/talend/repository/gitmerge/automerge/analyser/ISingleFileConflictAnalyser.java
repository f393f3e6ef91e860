package org.talend.repository.gitmerge.automerge.analyser;

/**
 * for those end with "File": like one files->same result file(but file may have different content)
 */
public interface ISingleFileConflictAnalyser extends IConflictAnalyser {

}
