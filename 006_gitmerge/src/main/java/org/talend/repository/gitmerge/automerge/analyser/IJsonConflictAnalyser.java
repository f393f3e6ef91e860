package org.talend.repository.gitmerge.automerge.analyser;

/**
 * for json file: readme/readme_md or repository.json or others
 */
public interface IJsonConflictAnalyser extends ISingleFileConflictAnalyser {

}
